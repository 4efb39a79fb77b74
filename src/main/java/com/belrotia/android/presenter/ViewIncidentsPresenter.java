/*
 * getIncidents passes the bearer and both parameter maps straight to ApiInterface.getIncidents.
 * The answer comes back on the main thread, where the loader is hidden first and the view then
 * gets the HTTP code and body. A failure without an HTTP answer arrives as ViewCallback.TIME_OUT,
 * with the exception message.
 */
package com.belrotia.android.presenter;

import android.app.Activity;

import com.belrotia.android.rest.ApiClientOffline;
import com.belrotia.android.rest.ApiInterface;
import com.belrotia.android.view.ViewIncidentsView;

import java.util.Map;

/**
 * Calls the server for ViewIncidentFragment and hands it each answer, with the loader shown meanwhile.
 */
public class ViewIncidentsPresenter {

    private ViewIncidentsView mView;
    private Activity mActivity;

    public ViewIncidentsPresenter(ViewIncidentsView view, Activity activity) {
        this.mView = view;
        this.mActivity = activity;
    }

    public void getIncidents(String bearer, Map<String, String> stringMap, Map<String, Integer> intMap) {
        mView.showLoader();
        ApiClientOffline.getClient(mActivity).create(ApiInterface.class).getIncidents(bearer, stringMap, intMap).enqueue(new ViewCallback() {
            @Override
            public void deliver(int responseCode, String responseBody) {
                mView.hideLoader();
                mView.getIncidentsResponse(responseCode, responseBody);
            }
        });
    }
}
