package com.belrotia.android.view;

/**
 * What the presenter hands PartyResultActivity: the HTTP code and body of each call (the error body too).
 */
public interface PartyResultView {

    void showLoader();

    void hideLoader();

    void getPartiesResponse(int responseCode, String responseBody);

    void getPartyResultResponse(int responseCode, String responseBody);
}
