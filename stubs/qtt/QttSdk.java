/*
 * Stand-in for the outside Qutoutiao services: rewarded-video ads, sign-in, withdraw binding, info
 * report and quick share. It is not the real SDK; it answers plainly from its inputs so that the
 * bridge can run without those services.
 */
package qtt;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class QttSdk {
    /** Receives a service's answer, as the real SDK's listeners would. */
    public interface Callback {
        void onResult(int code, JSONObject data, String errorMsg) throws JSONException;
    }

    private static String sOpenId;

    /** Plays no video: reports that the video for the position was watched to the end. */
    public static void showVideo(int positionId, int type, int style, String adId, String optionIndex, Callback callback)
            throws JSONException {
        callback.onResult(200, new JSONObject().put("adId", adId).put("completed", true), null);
    }

    /** Signs a new user in under a freshly made open id. */
    public static void login(int authType, Callback callback) throws JSONException {
        sOpenId = UUID.randomUUID().toString();
        callback.onResult(200, new JSONObject().put("openId", sOpenId).put("authType", authType), null);
    }

    public static boolean bindWithdraw(int wdType, int amount) {
        return sOpenId != null;
    }

    public static boolean quickShare(String actId, String actIndex, int count, JSONObject attach) {
        return sOpenId != null;
    }

    public static void report(String infoType, String openId, String extStr) {
        Log.i("QttSdk", "report accepted: " + infoType + " " + openId + " " + extStr);
    }
}
