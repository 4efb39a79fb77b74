/*
 * Keeps the signed-in user's profile, location, role and auth tokens, plus cached list strings, in
 * one private SharedPreferences file. getMySession creates a single instance lazily and reuses it.
 * That instance holds one Editor that every writer fills and then commits, while getters read
 * straight from the preferences with per-key defaults. Login writes every entry at once, setTokens
 * replaces only the three token values, and logoutUser blanks identity and tokens and clears the
 * login flag.
 */
package com.belrotia.android.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

/**
 * Session class sets and gets values for shared preferences
 */

public class AppSession {
    // Shared Preferences
    SharedPreferences pref;

    // Editor for Shared preferences
    SharedPreferences.Editor editor;

    // Context
    Context _context;

    // Shared pref mode
    int PRIVATE_MODE = Context.MODE_PRIVATE;

    // Sharedpref file name
    private static final String PREF_NAME = "MyPref";

    // All Shared Preferences Keys
    private static final String IS_LOGIN = "IsLoggedIn";

    /**
     * Public key names let other code read the same entries. The stored strings, not these
     * constant names, must stay stable for previously saved data to be found.
     */
    public static final String KEY_ID = "id";
    public static final String KEY_ANONYMOUS = "anonymous";
    public static final String KEY_FIRSTNAME = "first_name";
    public static final String KEY_LASTNAME = "last_name";
    public static final String KEY_ROLE = "role";
    public static final String KEY_EMAIL = "email";
    public static final String KEY_MOBILE = "mobile";
    public static final String KEY_USER_STATE_ID = "user_state_id";
    public static final String KEY_USER_STATE_NAME = "user_state_name";
    public static final String KEY_USER_LGA_ID = "user_lga__id";
    public static final String KEY_USER_LGA_NAME = "user_lga_name";
    public static final String KEY_USER_WARD_ID = "user_ward__id";
    public static final String KEY_USER_WARD_NAME = "user_ward_name";

    public static final String KEY_IS_USER_WARD_AGENT = "is_user_ward_agent";

    public static final String KEY_ACCESS_TOKEN = "access_token";
    public static final String KEY_REFRESH_TOKEN = "refresh_token";
    public static final String KEY_BEARER_TOKEN = "bearer_token";

    public static final String KEY_INCIDENT_TYPE = "incident_type";
    public static final String KEY_PARTY = "party";
    public static final String KEY_PRESIDENTIAL_STATE = "presidential_state";
    public static final String KEY_GOVERNORSHIP_STATE = "governorship_state";

    /**
     * Process-wide instance. It keeps the context it was first built with, and later calls ignore
     * their context argument.
     */
    private static AppSession appSession;

    private AppSession(Context context) {
        this._context = context;
        // MODE_PRIVATE restricts the file to this app's user ID.
        pref = this._context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        // One Editor is kept and reused by every setter, so pending edits from different methods
        // pile up in it until the next commit.
        editor = pref.edit();
    }

    public static AppSession getMySession(Context context) {
        if (appSession == null)
            appSession = new AppSession(context);
        return appSession;
    }

    /**
     * Create login session
     */
    public void createLoginSession(String id, String first_name, String last_name, String anonymous, int role, String email, String mobile, String stateId, String stateName, String lgaId, String lgaName, String wardId, String wardName, boolean is_user_ward_agent, String token, String refreshToken) {
        // Storing login value as TRUE
        editor.putBoolean(IS_LOGIN, true);

        // Storing id in pref
        editor.putString(KEY_ID, id);

        // Storing firstname in pref
        editor.putString(KEY_FIRSTNAME, first_name);

        // Storing lastname in pref
        editor.putString(KEY_LASTNAME, last_name);

        // Storing anonymous in pref
        editor.putString(KEY_ANONYMOUS, anonymous);

        // Storing role in pref
        editor.putInt(KEY_ROLE, role);

        // Storing email in pref
        editor.putString(KEY_EMAIL, email);

        // Storing mobile in pref
        editor.putString(KEY_MOBILE, mobile);

        // Storing state id in pref
        editor.putString(KEY_USER_STATE_ID, stateId);

        // Storing state name in pref
        editor.putString(KEY_USER_STATE_NAME, stateName);

        // Storing lga id in pref
        editor.putString(KEY_USER_LGA_ID, lgaId);

        // Storing lga name in pref
        editor.putString(KEY_USER_LGA_NAME, lgaName);

        // Storing ward id in pref
        editor.putString(KEY_USER_WARD_ID, wardId);

        // Storing ward name in pref
        editor.putString(KEY_USER_WARD_NAME, wardName);

        // Storing ward agent flag in pref
        editor.putBoolean(KEY_IS_USER_WARD_AGENT, is_user_ward_agent);

        // Storing token in pref
        editor.putString(KEY_ACCESS_TOKEN, token);

        // Storing refresh token in pref
        editor.putString(KEY_REFRESH_TOKEN, refreshToken);

        // Storing bearer token in pref
        editor.putString(KEY_BEARER_TOKEN, "Bearer " + token);

        // commit changes
        editor.commit();
    }

    /**
     * Rewrites the access, refresh and bearer values together, so the derived Bearer string (the
     * prefix plus the access token) stays in step with the raw token.
     */
    public void setTokens(String token, String refreshToken) {
        editor.putString(KEY_ACCESS_TOKEN, token);
        editor.putString(KEY_REFRESH_TOKEN, refreshToken);
        editor.putString(KEY_BEARER_TOKEN, "Bearer " + token);
        // commit writes synchronously on the calling thread and returns a success flag, which is
        // ignored here.
        editor.commit();
    }

    public void setKeyIncidentType(String list) {
        // Cached lists are stored as plain strings. Their getters fall back to "[]", empty JSON
        // array text, when nothing has been saved.
        editor.putString(KEY_INCIDENT_TYPE, list);
        editor.commit();
    }

    public void setKeyParty(String list) {
        editor.putString(KEY_PARTY, list);
        editor.commit();
    }

    public void setKeyPresidentialState(String list) {
        editor.putString(KEY_PRESIDENTIAL_STATE, list);
        editor.commit();
    }

    public void setKeyGovernorshipState(String list) {
        editor.putString(KEY_GOVERNORSHIP_STATE, list);
        editor.commit();
    }


    /**
     * Get stored session data
     */
    public HashMap<String, String> getUserDetails() {
        // Builds a new map with only email, id and mobile, each defaulting to an empty string when
        // absent.
        HashMap<String, String> user = new HashMap<>();
        // user email
        user.put(KEY_EMAIL, pref.getString(KEY_EMAIL, ""));

        // user id
        user.put(KEY_ID, pref.getString(KEY_ID, ""));

        // user mobile
        user.put(KEY_MOBILE, pref.getString(KEY_MOBILE, ""));

        // return user
        return user;
    }

    /**
     * Clear session details
     */
    public void logoutUser() {
        // Storing login value as FALSE
        editor.putBoolean(IS_LOGIN, false);

        // Identity and token entries are overwritten with empty strings rather than removed, so
        // getters whose default is null return an empty string after logout.
        editor.putString(KEY_ID, "");

        editor.putString(KEY_FIRSTNAME, "");

        editor.putString(KEY_LASTNAME, "");

        editor.putString(KEY_ANONYMOUS, "");

        editor.putString(KEY_EMAIL, "");

        editor.putString(KEY_MOBILE, "");

        editor.putString(KEY_ACCESS_TOKEN, "");

        editor.putString(KEY_REFRESH_TOKEN, "");

        editor.putString(KEY_BEARER_TOKEN, "");

        // Role, location, the ward-agent flag and the cached lists are not touched here. They
        // survive logout until the next login overwrites them.
        editor.commit();
    }

    /**
     * Quick check for login
     **/
    public boolean isLoggedIn() {
        // Defaults to false, so a fresh install counts as logged out.
        return pref.getBoolean(IS_LOGIN, false);
    }

    public boolean isUserWardAgent() {
        return pref.getBoolean(KEY_IS_USER_WARD_AGENT, false);
    }

    public String getKeyMobile() {
        // This getter and several below default to null, while the location getters default to an
        // empty string, so callers must handle both.
        return pref.getString(KEY_MOBILE, null);
    }

    public String getKeyIncidentType() {
        return pref.getString(KEY_INCIDENT_TYPE, "[]");
    }

    public String getKeyParty() {
        return pref.getString(KEY_PARTY, "[]");
    }

    public String getKeyPresidentialState() {
        return pref.getString(KEY_PRESIDENTIAL_STATE, "[]");
    }

    public String getKeyGovernorshipState() {
        return pref.getString(KEY_GOVERNORSHIP_STATE, "[]");
    }

    public String getKeyFirstname() {
        return pref.getString(KEY_FIRSTNAME, null);
    }

    public String getKeyUserStateId() {
        return pref.getString(KEY_USER_STATE_ID, "");
    }

    public String getKeyUserStateName() {
        return pref.getString(KEY_USER_STATE_NAME, "");
    }

    public String getKeyUserLgaId() {
        return pref.getString(KEY_USER_LGA_ID, "");
    }

    public String getKeyUserLgaName() {
        return pref.getString(KEY_USER_LGA_NAME, "");
    }

    public String getKeyUserWardId() {
        return pref.getString(KEY_USER_WARD_ID, "");
    }

    public String getKeyUserWardName() {
        return pref.getString(KEY_USER_WARD_NAME, "");
    }

    public String getKeyLastname() {
        return pref.getString(KEY_LASTNAME, null);
    }

    public int getKeyRole() {
        // Returns 0 when no role is stored, which matches neither ROLE_APP_USER nor
        // ROLE_SUPER_AGENT.
        return pref.getInt(KEY_ROLE, 0);
    }

    public String getKeyAccessToken() {
        return pref.getString(KEY_ACCESS_TOKEN, null);
    }

    public String getKeyBearerToken() {
        // Returns the access token already prefixed with Bearer and a space, as written by login
        // and setTokens.
        return pref.getString(KEY_BEARER_TOKEN, null);
    }

    public String getKeyRefreshToken() {
        return pref.getString(KEY_REFRESH_TOKEN, null);
    }

    public String getKeyEmail() {
        return pref.getString(KEY_EMAIL, null);
    }

    public String getKeyId() {
        return pref.getString(KEY_ID, null);
    }
}
