/*
 * resetPassword shows the loader and sends the email. On the main thread it hides the loader
 * before giving the view the HTTP code and body. A network failure arrives as
 * ViewCallback.TIME_OUT (408), with the exception message as the body.
 */
package com.belrotia.android.presenter;

import android.app.Activity;

import com.belrotia.android.rest.ApiClientOffline;
import com.belrotia.android.rest.ApiInterface;
import com.belrotia.android.view.ResetPasswordView;

/**
 * Calls the server for ResetPasswordActivity and hands it each answer, with the loader shown meanwhile.
 */
public class ResetPasswordPresenter {

    private ResetPasswordView mView;
    private Activity mActivity;

    public ResetPasswordPresenter(ResetPasswordView view, Activity activity) {
        this.mView = view;
        this.mActivity = activity;
    }

    public void resetPassword(String email) {
        mView.showLoader();
        ApiClientOffline.getClient(mActivity).create(ApiInterface.class).resetPassword(email).enqueue(new ViewCallback() {
            @Override
            public void deliver(int responseCode, String responseBody) {
                mView.hideLoader();
                mView.resetPassResponse(responseCode, responseBody);
            }
        });
    }
}
