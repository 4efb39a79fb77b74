/*
 * getTermsOfService calls ApiInterface.getTermsAndCondition with the bearer. On the main thread it
 * hides the loader before handing getTermsOfServiceResp the HTTP code and body, error body
 * included. With no answer at all, the view gets ViewCallback.TIME_OUT (408) and the exception
 * message.
 */
package com.belrotia.android.presenter;

import android.app.Activity;

import com.belrotia.android.rest.ApiClientOffline;
import com.belrotia.android.rest.ApiInterface;
import com.belrotia.android.view.TermsOfServiceView;

/**
 * Calls the server for TermsOfServiceActivity and hands it each answer, with the loader shown meanwhile.
 */
public class TermsOfServicePresenter {

    private TermsOfServiceView mView;
    private Activity mActivity;

    public TermsOfServicePresenter(TermsOfServiceView view, Activity activity) {
        this.mView = view;
        this.mActivity = activity;
    }

    public void getTermsOfService(String bearer) {
        mView.showLoader();
        ApiClientOffline.getClient(mActivity).create(ApiInterface.class).getTermsAndCondition(bearer).enqueue(new ViewCallback() {
            @Override
            public void deliver(int responseCode, String responseBody) {
                mView.hideLoader();
                mView.getTermsOfServiceResp(responseCode, responseBody);
            }
        });
    }
}
