package com.belrotia.android.view;

/**
 * What the presenter hands MyReportsFragment: the HTTP code and body of each call (the error body too).
 */
public interface MyReportView {

    void showLoader();

    void hideLoader();

    void getMyReportResponse(int responseCode, String responseBody);

    void getMyResultPreResponse(int responseCode, String responseBody);

    void getMyResultGovResponse(int responseCode, String responseBody);
}
