package com.belrotia.android.view;

/**
 * What the presenter hands ResetPasswordActivity: the HTTP code and body of each call (the error body too).
 */
public interface ResetPasswordView {

    void showLoader();

    void hideLoader();

    void resetPassResponse(int responseCode, String responseBody);
}
