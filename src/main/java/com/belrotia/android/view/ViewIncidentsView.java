package com.belrotia.android.view;

/**
 * What the presenter hands ViewIncidentFragment: the HTTP code and body of each call (the error body too).
 */
public interface ViewIncidentsView {

    void showLoader();

    void hideLoader();

    void getIncidentsResponse(int responseCode, String responseBody);
}
