package com.belrotia.android.view;

/**
 * What the presenter hands SignUpActivity: the HTTP code and body of each call (the error body too).
 */
public interface SignUpView {

    void showLoader();

    void hideLoader();

    void signUpResponse(int responseCode, String responseBody);
}
