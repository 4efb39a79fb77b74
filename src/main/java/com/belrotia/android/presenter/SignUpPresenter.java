/*
 * doSignUp passes the six form strings, anonymous among them as a string, to ApiInterface.doSignUp
 * in the given order. On the main thread it hides the loader, then hands the view the HTTP code
 * and body, error bodies included. A call that gets no answer reaches signUpResponse as
 * ViewCallback.TIME_OUT.
 */
package com.belrotia.android.presenter;

import android.app.Activity;

import com.belrotia.android.rest.ApiClientOffline;
import com.belrotia.android.rest.ApiInterface;
import com.belrotia.android.view.SignUpView;

/**
 * Calls the server for SignUpActivity and hands it each answer, with the loader shown meanwhile.
 */
public class SignUpPresenter {

    private SignUpView mView;
    private Activity mActivity;

    public SignUpPresenter(SignUpView view, Activity activity) {
        this.mView = view;
        this.mActivity = activity;
    }

    public void doSignUp(String firstName, String lastName, String anonymous, String email, String mobileNumber, String password) {
        mView.showLoader();
        ApiClientOffline.getClient(mActivity).create(ApiInterface.class).doSignUp(firstName, lastName, anonymous, email, mobileNumber, password).enqueue(new ViewCallback() {
            @Override
            public void deliver(int responseCode, String responseBody) {
                mView.hideLoader();
                mView.signUpResponse(responseCode, responseBody);
            }
        });
    }
}
