package com.belrotia.android.view;

/**
 * What the presenter hands ViewResultFragment: the HTTP code and body of each call (the error body too).
 */
public interface ViewResultView {

    void showLoader();

    void hideLoader();

    void getResultResponse(int responseCode, String responseBody);
}
