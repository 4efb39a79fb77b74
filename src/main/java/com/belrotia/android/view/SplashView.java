package com.belrotia.android.view;

/**
 * What the presenter hands SplashActivity: the HTTP code and body of each call (the error body too).
 */
public interface SplashView {

    void getSplashResponse(int responseCode, String responseBody);
}
