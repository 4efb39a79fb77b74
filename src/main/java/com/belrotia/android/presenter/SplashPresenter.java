/*
 * getSplash enqueues one request with no bearer argument and hands the view its HTTP code and body
 * on the main thread. The loader is never touched, and a call that gets no answer arrives as
 * ViewCallback.TIME_OUT, with the exception message.
 */
package com.belrotia.android.presenter;

import android.app.Activity;

import com.belrotia.android.rest.ApiClientOffline;
import com.belrotia.android.rest.ApiInterface;
import com.belrotia.android.view.SplashView;

/**
 * Calls the server for SplashActivity and hands it each answer.
 */
public class SplashPresenter {

    private SplashView mView;
    private Activity mActivity;

    public SplashPresenter(SplashView view, Activity activity) {
        this.mView = view;
        this.mActivity = activity;
    }

    public void getSplash() {
        ApiClientOffline.getClient(mActivity).create(ApiInterface.class).getSplash().enqueue(new ViewCallback() {
            @Override
            public void deliver(int responseCode, String responseBody) {
                mView.getSplashResponse(responseCode, responseBody);
            }
        });
    }
}
