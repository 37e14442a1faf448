/*
 * Delivers JSON messages from Java to the game through a single registered IJavaToGame receiver.
 * sendEvent wraps an event's fields into one object and passes it to sendToGame, which serializes
 * and forwards it.
 */
package com.telmenia.bridge;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class JavaToGame {
    private static IJavaToGame sJavaToGame;

    public static void setJavaToGame(IJavaToGame javaToGame) {
        sJavaToGame = javaToGame;
    }

    public static void sendToGame(JSONObject jo) {
        Log.i("JavaToGame", jo.toString());
        // setJavaToGame must be called first; until then each message is logged and dropped.
        if (sJavaToGame != null) {
            sJavaToGame.sendToGame(jo.toString());
        } else {
            Log.e("JavaToGame", "please call JavaToGame.setJavaToGame() first");
        }
    }

    /**
     * 事件回调
     */
    public static void sendEvent(String module, String sdkName, String eventKey, int code, JSONObject data, String errorMsg) {
        // putOpt skips null values, so a null data or errorMsg is omitted from the event.
        JSONObject jo = new JSONObject();
        try {
            jo.putOpt("module", module);
            jo.putOpt("sdkName", sdkName);
            jo.putOpt("eventKey", eventKey);
            jo.putOpt("code", code);
            jo.putOpt("data", data);
            jo.putOpt("errorMsg", errorMsg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendToGame(jo);
    }
}
