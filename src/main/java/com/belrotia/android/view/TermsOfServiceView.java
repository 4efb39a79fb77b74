package com.belrotia.android.view;

/**
 * What the presenter hands TermsOfServiceActivity: the HTTP code and body of each call (the error body too).
 */
public interface TermsOfServiceView {

    void showLoader();

    void hideLoader();

    void getTermsOfServiceResp(int responseCode, String responseBody);
}
