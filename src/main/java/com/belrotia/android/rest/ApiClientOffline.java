package com.belrotia.android.rest;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.belrotia.android.util.AppConstants;
import com.belrotia.android.util.AppSession;

import java.io.IOException;
import java.util.concurrent.Executor;

import okhttp3.Authenticator;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.Route;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit client on the base URL setting: the JVM system property belrotia.baseUrl, or AppConstants.BASE_URL when it
 * is unset. Callbacks run on the main thread. A bearer request answered 401 (expired access token) is sent again once
 * after the tokens were refreshed through ApiInterface.refreshToken and stored with AppSession.setTokens.
 */
public class ApiClientOffline {

    public static final String BASE_URL_PROPERTY = "belrotia.baseUrl";

    private static Retrofit retrofit;

    public static Retrofit getClient(Context context) {
        final String baseUrl = System.getProperty(BASE_URL_PROPERTY, AppConstants.BASE_URL);
        if (retrofit == null || !retrofit.baseUrl().toString().equals(baseUrl)) {
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            final Retrofit plain = new Retrofit.Builder().baseUrl(baseUrl).build();
            OkHttpClient client = new OkHttpClient.Builder()
                    .authenticator(new TokenRefresher(AppSession.getMySession(context),
                            plain.create(ApiInterface.class)))
                    .build();
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(new Executor() {
                        @Override
                        public void execute(Runnable command) {
                            mainHandler.post(command);
                        }
                    })
                    .build();
        }
        return retrofit;
    }

    /**
     * Called by OkHttp for a 401. Only a first answer to a bearer request is retried, so a refused refresh or a second
     * 401 reaches the caller as it came. One refresh at a time: a request sent with a bearer that another refresh has
     * replaced since is sent again with the stored one.
     */
    private static class TokenRefresher implements Authenticator {
        private final AppSession appSession;
        private final ApiInterface apiInterface;

        TokenRefresher(AppSession appSession, ApiInterface apiInterface) {
            this.appSession = appSession;
            this.apiInterface = apiInterface;
        }

        @Override
        public synchronized Request authenticate(Route route, Response response) throws IOException {
            String authorization = response.request().header("Authorization");
            if (response.priorResponse() != null || authorization == null || !authorization.startsWith("Bearer ")
                    || appSession.getKeyRefreshToken() == null) {
                return null;
            }
            if (!authorization.equals(appSession.getKeyBearerToken())) {
                return response.request().newBuilder().header("Authorization", appSession.getKeyBearerToken()).build();
            }
            retrofit2.Response<ResponseBody> refresh = apiInterface.refreshToken(AppConstants.AUTHORIZATION_TOKEN,
                    "refresh_token", appSession.getKeyRefreshToken()).execute();
            if (refresh.code() != AppConstants.SUCCESS || refresh.body() == null) {
                return null;
            }
            try {
                JSONObject tokens = new JSONObject(refresh.body().string());
                appSession.setTokens(tokens.getString("access_token"), tokens.getString("refresh_token"));
            } catch (JSONException e) {
                return null;
            }
            return response.request().newBuilder().header("Authorization", appSession.getKeyBearerToken()).build();
        }
    }
}
