/*
 * Each of the three methods shows the loader, sends the bearer through the shared Retrofit client
 * and, when the answer reaches the main thread through ViewCallback, hides the loader before
 * passing the HTTP code and body to its own view method. A call that gets no answer arrives as
 * ViewCallback.TIME_OUT (408), with the exception message as the body.
 */
package com.belrotia.android.presenter;

import android.app.Activity;

import com.belrotia.android.rest.ApiClientOffline;
import com.belrotia.android.rest.ApiInterface;
import com.belrotia.android.view.MyReportView;

/**
 * Calls the server for MyReportsFragment and hands it each answer, with the loader shown meanwhile.
 */
public class MyReportPresenter {

    private MyReportView mView;
    /**
     * Used only as the Context for ApiClientOffline.getClient, which reads it only when the client
     * has to be built.
     */
    private Activity mActivity;

    public MyReportPresenter(MyReportView view, Activity activity) {
        this.mView = view;
        this.mActivity = activity;
    }

    public void getMyReport(String bearer) {
        mView.showLoader();
        ApiClientOffline.getClient(mActivity).create(ApiInterface.class).getMyIncidents(bearer).enqueue(new ViewCallback() {
            @Override
            public void deliver(int responseCode, String responseBody) {
                mView.hideLoader();
                // Hiding the loader first means the view's handler already finds it gone, whether
                // the code is a success or an error.
                mView.getMyReportResponse(responseCode, responseBody);
            }
        });
    }

    public void getMyResultPresidential(String bearer) {
        mView.showLoader();
        ApiClientOffline.getClient(mActivity).create(ApiInterface.class).getMyPresidentialResult(bearer).enqueue(new ViewCallback() {
            @Override
            public void deliver(int responseCode, String responseBody) {
                mView.hideLoader();
                mView.getMyResultPreResponse(responseCode, responseBody);
            }
        });
    }

    public void getMyResultGovernor(String bearer) {
        mView.showLoader();
        ApiClientOffline.getClient(mActivity).create(ApiInterface.class).getMyGovernorshipResult(bearer).enqueue(new ViewCallback() {
            @Override
            public void deliver(int responseCode, String responseBody) {
                mView.hideLoader();
                mView.getMyResultGovResponse(responseCode, responseBody);
            }
        });
    }
}
