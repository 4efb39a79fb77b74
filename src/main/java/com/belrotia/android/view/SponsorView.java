package com.belrotia.android.view;

/**
 * What the presenter hands SponsorActivity: the HTTP code and body of each call (the error body too).
 */
public interface SponsorView {

    void showLoader();

    void hideLoader();

    void getSponsorsResponse(int responseCode, String responseBody);
}
