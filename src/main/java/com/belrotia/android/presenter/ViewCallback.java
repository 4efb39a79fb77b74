package com.belrotia.android.presenter;

import android.support.annotation.NonNull;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Hands a view the HTTP code and body of a call, the error body too. A call that fails without an answer is handed
 * on as TIME_OUT, which the views treat as a time-out.
 */
public abstract class ViewCallback implements Callback<ResponseBody> {

    public static final int TIME_OUT = 408;

    public abstract void deliver(int responseCode, String responseBody);

    @Override
    public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
        ResponseBody body = response.isSuccessful() ? response.body() : response.errorBody();
        String text = "";
        try {
            if (body != null) {
                text = body.string();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        deliver(response.code(), text);
    }

    @Override
    public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
        deliver(TIME_OUT, String.valueOf(t.getMessage()));
    }
}
