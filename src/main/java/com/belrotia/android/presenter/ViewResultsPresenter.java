/*
 * The two result requests, governorship and presidential, each send the bearer and one parameter
 * map and show the loader while pending. On the main thread each hides the loader before handing
 * the HTTP code and body to the shared getResultResponse. A failure with no answer arrives as
 * ViewCallback.TIME_OUT (408).
 */
package com.belrotia.android.presenter;

import android.app.Activity;

import com.belrotia.android.rest.ApiClientOffline;
import com.belrotia.android.rest.ApiInterface;
import com.belrotia.android.view.ViewResultView;

import java.util.Map;

/**
 * Calls the server for ViewResultFragment and hands it each answer, with the loader shown meanwhile.
 */
public class ViewResultsPresenter {

    private ViewResultView mView;
    /**
     * Passed only to ApiClientOffline.getClient, as its Context.
     */
    private Activity mActivity;

    public ViewResultsPresenter(ViewResultView view, Activity activity) {
        this.mView = view;
        this.mActivity = activity;
    }

    public void getResultsGovernor(String bearer, Map<String, String> stringMap) {
        mView.showLoader();
        ApiClientOffline.getClient(mActivity).create(ApiInterface.class).getResultsGovernor(bearer, stringMap).enqueue(new ViewCallback() {
            @Override
            public void deliver(int responseCode, String responseBody) {
                mView.hideLoader();
                mView.getResultResponse(responseCode, responseBody);
            }
        });
    }

    /**
     * This matches getResultsGovernor except for the endpoint, and the view receives both answers
     * through the same method.
     */
    public void getResultsPresidential(String bearer, Map<String, String> stringMap) {
        mView.showLoader();
        ApiClientOffline.getClient(mActivity).create(ApiInterface.class).getResultsPresidential(bearer, stringMap).enqueue(new ViewCallback() {
            @Override
            public void deliver(int responseCode, String responseBody) {
                mView.hideLoader();
                mView.getResultResponse(responseCode, responseBody);
            }
        });
    }
}
