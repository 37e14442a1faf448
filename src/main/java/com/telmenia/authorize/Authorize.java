package com.telmenia.authorize;

import org.json.JSONObject;

/**
 * Holds the signed-in user's info; an empty object before any sign-in.
 */
public class Authorize {
    private static final Authorize sInstance = new Authorize();
    private JSONObject mAuthInfo = new JSONObject();

    public static Authorize getInstance() {
        return sInstance;
    }

    public JSONObject getAuthInfo() {
        return mAuthInfo;
    }

    public void setAuthInfo(JSONObject authInfo) {
        mAuthInfo = authInfo;
    }
}
