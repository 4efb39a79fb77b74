/*
 * getSponsors sends the bearer on the shared Retrofit client. On the main thread it hides the
 * loader, then passes the HTTP code and raw body, error body included, to getSponsorsResponse. A
 * call with no answer arrives as ViewCallback.TIME_OUT.
 */
package com.belrotia.android.presenter;

import android.app.Activity;

import com.belrotia.android.rest.ApiClientOffline;
import com.belrotia.android.rest.ApiInterface;
import com.belrotia.android.view.SponsorView;

/**
 * Calls the server for SponsorActivity and hands it each answer, with the loader shown meanwhile.
 */
public class SponsorPresenter {

    private SponsorView mView;
    private Activity mActivity;

    public SponsorPresenter(SponsorView view, Activity activity) {
        this.mView = view;
        this.mActivity = activity;
    }

    public void getSponsors(String bearer) {
        mView.showLoader();
        ApiClientOffline.getClient(mActivity).create(ApiInterface.class).getSponsors(bearer).enqueue(new ViewCallback() {
            @Override
            public void deliver(int responseCode, String responseBody) {
                mView.hideLoader();
                mView.getSponsorsResponse(responseCode, responseBody);
            }
        });
    }
}
