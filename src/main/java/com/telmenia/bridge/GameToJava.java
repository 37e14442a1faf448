/*
 * Routes JSON commands from the game to native device, ad, auth and share operations, and returns
 * a JSON reply as a string. doCommand parses the request and keeps it in the static sArgs while
 * the call runs. It picks a handler by the "module" field, and each handler picks a branch by
 * "cmd", reads inputs from "args" and calls into JNI or Authorize. Handlers answer
 * {"code","result"}, while parse failures and unknown modules yield a bare {"code"}. getGameConfig
 * separately reports a fixed description of the available modules.
 */
package com.telmenia.bridge;

import android.util.Log;

import com.telmenia.authorize.Authorize;
import com.telmenia.utils.JNI;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameToJava {
    private static final String CMD_NAME = "cmd";
    private static final String ARGS = "args";
    private static final String SDK_NAME = "sdkName";

    /**
     * The parsed request of the doCommand call in progress; it is set on entry and reset to null
     * at the end of doCommand, so getArgs yields null outside a call.
     */
    private static JSONObject sArgs;

    /**
     * Lets code reached from a handler read request fields the handler was not passed; only
     * meaningful while doCommand is running.
     */
    public static JSONObject getArgs() {
        return sArgs;
    }

    /**
     * Builds a fixed module description keyed by module name: "ad" and "auth" each hold a
     * one-entry "list", four others carry only an sdkName, and "pay" stays an empty object. No
     * input affects the result.
     */
    public static String getGameConfig() {
        JSONObject ret = new JSONObject();
        JSONObject ad = new JSONObject();
        JSONObject auth = new JSONObject();
        JSONObject balance = new JSONObject();
        JSONObject device = new JSONObject();
        JSONObject pay = new JSONObject();
        JSONObject update = new JSONObject();
        JSONObject share = new JSONObject();
        try {
            JSONArray adList = new JSONArray();
            JSONObject adItem = new JSONObject();
            adItem.putOpt("name", "趣头条广告");
            adItem.putOpt("sdkName", "QttAd");
            adList.put(adItem);
            ad.putOpt("list", adList);

            balance.putOpt("sdkName", "balance");
            device.putOpt("sdkName", "device");
            update.putOpt("sdkName", "update");

            share.putOpt("sdkName", "share");
            share.putOpt("appId", "YOUR_SHARE_APP_ID");
            // extendData is stored as a JSON-formatted string rather than a nested object, so the
            // reader must parse it a second time.
            share.putOpt("extendData", "{\"activity_id\": \"157\", \"button_index\": \"jili_share\"}");

            JSONArray authList = new JSONArray();
            JSONObject authItem = new JSONObject();
            authItem.putOpt("name", "趣头条授权");
            authItem.putOpt("sdkName", "qtt");
            authItem.putOpt("authType", 4);
            authList.put(authItem);
            auth.putOpt("list", authList);

            ret.putOpt("ad", ad);
            ret.putOpt("auth", auth);
            ret.putOpt("balance", balance);
            ret.putOpt("share", share);
            ret.putOpt("update", update);
            ret.putOpt("pay", pay);
            ret.putOpt("device", device);
        } catch (Exception e) {
        }
        return ret.toString();
    }

    /**
     * Expects a JSON object with "module", "sdkName", "cmd" and optional "args". Codes are 200
     * when a handler ran, 300 for an unknown module or command, and 500 for invalid JSON or a
     * throwing handler. For example {"module":"device","cmd":"getVersionName"} returns
     * {"code":200,"result":{"value":...}}, while {"module":"pay"} returns {"code":300}.
     */
    public static String doCommand(String json) {
        Log.i("GameToJava", "########" + "doCommand json = " + json);
        int code = 200;
        JSONObject ret = null;
        try {
            sArgs = new JSONObject(json);
            // optString returns "" for a missing key, so the String switches never see null; a
            // missing module or cmd falls to default and gives 300.
            String module = sArgs.optString("module");
            String sdkName = sArgs.optString(SDK_NAME);
            String cmd = sArgs.optString(CMD_NAME);
            JSONObject args = sArgs.optJSONObject(ARGS);
            // Handlers read args without null checks, so a missing or non-object "args" becomes an
            // empty object and every read returns its default (0, "" or false).
            if (args == null) {
                args = new JSONObject();
            }
            switch (module) {
                case "ad":
                    ret = doAdCommand(sdkName, cmd, args);
                    break;
                case "auth":
                    ret = doAuthCommand(sdkName, cmd, args);
                    break;
                case "share":
                    ret = doShareCommand(sdkName, cmd, args);
                    break;
                case "device":
                    ret = doDeviceCommand(sdkName, cmd, args);
                    break;
                default:
                    // No handler ran, so ret stays null and the reply is built below with code 300
                    // and no result.
                    code = 300;
                    break;
            }
        } catch (JSONException e) {
            // Also reached when a handler's put throws; either way ret is still null, so the reply
            // is {"code":500}.
            code = 500;
            e.printStackTrace();
        }

        // Only the default and exception paths arrive here with null; handler replies already
        // carry their own code and are returned unchanged.
        if (ret == null) {
            ret = new JSONObject();
            try {
                ret.putOpt("code", code);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Log.i("GameToJava", "ret: " + ret);
        // Clears the shared request so getArgs cannot return data from a finished call.
        sArgs = null;
        return ret.toString();
    }

    /**
     * Both share commands put the JNI return value under result.value; any other cmd gives code
     * 300 with an empty result.
     */
    private static JSONObject doShareCommand(String sdkName, String cmd, JSONObject args) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        JSONObject result = new JSONObject();
        int code = 200;
        switch (cmd) {
            case "shareWXLink":
                String title = args.optString("title");
                String desc = args.optString("desc");
                String link = args.optString("link");
                String iconUrl = args.optString("iconUrl");
                boolean useSysShare = args.optBoolean("useSysShare", false);
                // The JNI call takes iconUrl before link, the reverse of the order they are read
                // above.
                result.putOpt("value", JNI.getInstance().share_thirdSdk(title, desc, iconUrl, link, useSysShare));
                break;
            case "shareQttQuick":
                String actId = args.optString("actId");
                String actIndex = args.optString("actIndex");
                int count = args.optInt("count");
                // optJSONObject yields null when "attach" is missing or not an object, and that
                // null is passed straight to the JNI call.
                JSONObject attach = args.optJSONObject("attach");
                result.putOpt("value", JNI.getInstance().share_qtt_quick(actId, actIndex, count, attach));
            break;
            default:
                code = 300;
                break;
        }
        jsonObject.putOpt("code", code);
        jsonObject.putOpt("result", result);
        return jsonObject;
    }

    /**
     * Only "loadAndShowAD" calls native code here; the other listed commands are accepted with
     * code 200 and an empty result.
     */
    private static JSONObject doAdCommand(String sdkName, String cmd, JSONObject args) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        JSONObject result = new JSONObject();
        int code = 200;
        switch (cmd) {
            case "canSeeAd":
                break;
            case "loadAndShowAD":
                int positionId = args.optInt("positionId");
                String optionIndex = args.optString("optionIndex");
                // positionId and optionIndex come from args (0 and "" when absent); the remaining
                // arguments are fixed.
                JNI.getInstance().ad_loadAndShowVideo(positionId, 1, 8, "adId", optionIndex);
                break;
            case "clearAD":
                break;
            case "clearAllAD":
                break;
            case "setADVisible":
                break;
            default:
                code = 300;
                break;
        }
        jsonObject.putOpt("code", code);
        jsonObject.putOpt("result", result);
        return jsonObject;
    }

    /**
     * Auth commands either start a native flow and reply with an empty result or put a native
     * return value under result.value; an unrecognized cmd gives 300.
     */
    private static JSONObject doAuthCommand(String sdkName, String cmd, JSONObject args) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        JSONObject result = new JSONObject();
        int code = 200;
        switch (cmd) {
            case "getAuthInfo":
                // result is replaced by the object Authorize returns rather than wrapped under
                // "value"; putOpt skips null values, so a null here leaves "result" out of the
                // reply.
                result = Authorize.getInstance().getAuthInfo();
                break;
            case "logout":
                break;
            case "login":
                int authType = args.optInt("authType");
                JNI.getInstance().app_authorizeLoginWithType(authType);
                break;
            case "showExitAlert":
                result.putOpt("value", false);
                break;
            case "showFeedback":
                // Reuses the device service call with a zero id and empty number, and reports its
                // return value.
                result.putOpt("value",JNI.getInstance().device_callService(0,""));
                break;
            case "showWithdrawAuth":
                int wdType = args.optInt("wdType");
                int amount = args.optInt("amount");
                result.putOpt("value", JNI.getInstance().cash_quttBind(wdType,amount));
                break;
            case "showQttAuth":
                // Same native call as "login", but with the type fixed instead of read from args.
                JNI.getInstance().app_authorizeLoginWithType(1);
                break;
            case "reportQttInfo":
                String infoType = args.optString("infoType");
                String openId = args.optString("openId");
                String extStr = args.optString("extStr");
                JNI.getInstance().report_qutt_info(infoType,openId,extStr);
                break;
            case "setGameHotFixedVersion":
                break;
            case "isSupportRealName":
                break;
            case "requestRealNameInfo":
                break;
            case "isSupportOpenRealNameAlert":
                break;
            case "openRealNameAlert":
                break;
            case "faceVerify":
                break;
            case "openQttQrGame":
                String gameUrl = args.optString("gameUrl");
                JNI.getInstance().app_openQrGame(gameUrl);
                break;
            default:
                code = 300;
                break;
        }
        jsonObject.putOpt("code", code);
        jsonObject.putOpt("result", result);
        return jsonObject;
    }

    /**
     * Device commands split into getters that report a native value under result.value and actions
     * that pass args to native code and reply with an empty result; an unknown cmd gives 300.
     */
    private static JSONObject doDeviceCommand(String sdkName, String cmd, JSONObject args) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        JSONObject result = new JSONObject();
        int code = 200;
        switch (cmd) {
            case "isApplicationExist":
                break;
            case "openMarketApp":
                String appPkg = args.optString("appPkg");
                String marketPkg = args.optString("marketPkg");
                JNI.getInstance().rateToMarketApp(appPkg,marketPkg);
                break;
            case "getVersionName":
                result.putOpt("value",JNI.getInstance().device_getVersion());
                break;
            case "getVersionCode":
                result.putOpt("value",JNI.getInstance().device_getVersionCode());
                break;
            case "getOperator":
                result.putOpt("value",JNI.getInstance().device_getOperator());
                break;
            case "getApnType":
                result.putOpt("value",JNI.getInstance().device_getApnType());
                break;
            case "getDeviceName":
                result.putOpt("value",JNI.getInstance().device_getDeviceName());
                break;
            case "getDeviceInfo":
                result.putOpt("value",JNI.getInstance().device_getDeviceInfo());
                break;
            case "getUserDataSavePath":
                result.putOpt("value",JNI.getInstance().device_getUserDataSavePath());
                break;
            case "getUDID":
                result.putOpt("value",JNI.getInstance().device_getUDID());
                break;
            case "getIMEI":
                result.putOpt("value",JNI.getInstance().device_getIMEI());
                break;
            case "getIDFA":
                result.putOpt("value",JNI.getInstance().device_getIDFA());
                break;
            case "getChannelId":
                result.putOpt("value",JNI.getInstance().device_getChannelId());
                break;
            case "getAppName":
                result.putOpt("value",JNI.getInstance().app_getAppName());
                break;
            case "getAppPackageName":
                result.putOpt("value",JNI.getInstance().app_getPackageName());
                break;
            case "setOrientation":
                int orientation = args.optInt("orientation");
                JNI.getInstance().device_setOrientation(orientation);
                break;
            case "callService":
                int uid = args.optInt("uid");
                String phoneNumber = args.optString("phoneNumber");
                // Unlike showFeedback in the auth handler, the return value is discarded here.
                JNI.getInstance().device_callService(uid,phoneNumber);
                break;
            case "toast":
                String msg = args.optString("msg");
                JNI.getInstance().device_toast(msg);
                break;
            case "copyString":
                String text = args.optString("text");
                JNI.getInstance().device_copyString(text);
                break;
            case "getPasteString":
                result.putOpt("value",JNI.getInstance().device_getPasteString());
                break;
            case "getSharedPreferencesForKey":
                break;
            case "setSharedPreferencesForKey":
                break;
            case "camera":
                int imageType = args.optInt("imageType");
                JNI.getInstance().device_camera(imageType);
                break;
            case "vibrate":
                int dt = args.optInt("dt");
                JNI.getInstance().device_vibrate(dt);
                break;
            case "requestLocation":
                break;
            default:
                code = 300;
                break;
        }
        jsonObject.putOpt("code", code);
        jsonObject.putOpt("result", result);
        return jsonObject;
    }
}
