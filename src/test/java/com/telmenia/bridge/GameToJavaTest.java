/*
 * Drives GameToJava.doCommand with JSON requests and checks three things: the replies, the Intents
 * started on a Robolectric-built GameActivity, and the events JavaToGame hands to a receiver that
 * collects them in a list. setUp builds the Activity, whose onCreate gives it to JNI, and installs
 * the list as the receiver. Replies carry a code, plus a result object for commands with an
 * answer, whose value field holds plain returns. Events are read back by parsing the last
 * collected message.
 */
package com.telmenia.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.util.Log;

import com.telmenia.example.GameConsole.GameActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Each command area through GameToJava.doCommand, on the game's Activity as the program joins it. */
@RunWith(RobolectricTestRunner.class)
public class GameToJavaTest {
    /**
     * JUnit makes a new test instance per method, so the list starts empty in each test. The ad
     * test relies on this when it counts one event.
     */
    private final List<String> events = new ArrayList<>();
    private GameActivity activity;

    @Before
    public void setUp() {
        // setup runs onCreate and the rest of the start sequence, and onCreate calls JNI.init, so
        // commands reach this Activity.
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        JavaToGame.setJavaToGame(events::add);
    }

    /** Requests are written in org.json's lenient form: unquoted names, single-quoted strings. */
    private static JSONObject call(String module, String cmd, String args) throws JSONException {
        // e.g. module device, cmd toast, args {msg:'hi'} becomes
        // {module:'device',cmd:'toast',args:{msg:'hi'}}. args is inserted raw, so it must itself
        // be a JSON value.
        return new JSONObject(GameToJava.doCommand("{module:'" + module + "',cmd:'" + cmd + "',args:" + args + "}"));
    }

    private static Object value(String module, String cmd, String args) throws JSONException {
        // opt yields null when result has no value key, where getJSONObject would throw.
        return call(module, cmd, args).getJSONObject("result").opt("value");
    }

    private JSONObject lastEvent() throws JSONException {
        // Events are kept as raw strings, and the newest one is parsed on each call. An empty list
        // throws IndexOutOfBoundsException.
        return new JSONObject(events.get(events.size() - 1));
    }

    @Test
    public void gameConfigNamesTheSdks() throws JSONException {
        JSONObject config = new JSONObject(GameToJava.getGameConfig());
        assertEquals("QttAd", config.getJSONObject("ad").getJSONArray("list").getJSONObject(0).getString("sdkName"));
        JSONObject auth = config.getJSONObject("auth").getJSONArray("list").getJSONObject(0);
        assertEquals("qtt", auth.getString("sdkName"));
        assertEquals(4, auth.getInt("authType"));
        // extendData is a JSON object stored as a string, so it is parsed a second time.
        String extendData = config.getJSONObject("share").getString("extendData");
        assertEquals("157", new JSONObject(extendData).getString("activity_id"));
    }

    @Test
    public void doCommandAnswersItsCodes() throws JSONException {
        // An unknown module answers a bare code 300, and so does an unknown cmd within each known
        // module.
        assertEquals("{\"code\":300}", GameToJava.doCommand("{module:'pay',cmd:'buy'}"));
        for (String module : new String[] {"ad", "auth", "share", "device"}) {
            assertEquals(300, call(module, "nope", "{}").getInt("code"));
        }
        // Unparseable input answers code 500 instead of throwing, and getArgs is null afterwards.
        assertEquals("{\"code\":500}", GameToJava.doCommand("{module:"));
        assertNull(GameToJava.getArgs());
    }

    @Test
    public void deviceFactsComeFromTheManifest() throws JSONException {
        assertEquals("1.0.0", value("device", "getVersionName", "{}"));
        // assertEquals(Object, Object) boxes 1 to Integer, so a version code held as a Long would
        // fail here.
        assertEquals(1, value("device", "getVersionCode", "{}"));
        assertEquals("Telmenia Game", value("device", "getAppName", "{}"));
        assertEquals("com.telmenia", value("device", "getAppPackageName", "{}"));
        // JNI.device_getChannelId reads this from the CHANNEL_ID meta-data entry.
        assertEquals("telmenia", value("device", "getChannelId", "{}"));
        assertNull(value("device", "getIDFA", "{}"));
    }

    @Test
    public void deviceActionsReachAndroid() throws JSONException {
        call("device", "toast", "{msg:'hello'}");
        // Robolectric runs tests on the main thread, where runOnUiThread runs its task at once, so
        // the toast exists before this check.
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        call("device", "copyString", "{text:'copied'}");
        assertEquals("copied", value("device", "getPasteString", "{}"));
        call("device", "vibrate", "{dt:40}");
        // The shadow Vibrator records the last duration asked for, 40 ms here.
        assertEquals(40, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        call("device", "setOrientation", "{orientation:" + ActivityInfo.SCREEN_ORIENTATION_PORTRAIT + "}");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

        // getNextStartedActivity pops started Intents in order, so each check below must follow
        // its own call.
        ShadowActivity shadow = shadowOf(activity);
        call("device", "openMarketApp", "{appPkg:'com.telmenia',marketPkg:'com.market'}");
        Intent market = shadow.getNextStartedActivity();
        assertEquals("market://details?id=com.telmenia", market.getDataString());
        assertEquals("com.market", market.getPackage());
        call("device", "callService", "{uid:1,phoneNumber:'12345'}");
        Intent dial = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:12345", dial.getDataString());
        // showFeedback answers true and starts a dial Intent with no number, hence tel:.
        assertEquals(true, value("auth", "showFeedback", "{}"));
        assertEquals("tel:", shadow.getNextStartedActivity().getDataString());
        call("auth", "openQttQrGame", "{gameUrl:'https://game.example/qr'}");
        assertEquals("https://game.example/qr", shadow.getNextStartedActivity().getDataString());
    }

    @Test
    public void cameraResultReachesTheGame() throws JSONException {
        ShadowActivity shadow = shadowOf(activity);
        call("device", "camera", "{imageType:1}");
        Intent photo = shadow.getNextStartedActivityForResult().intent;
        // Null data makes JNI fall back to the EXTRA_OUTPUT Uri the camera Intent carried, so the
        // path must equal that Uri.
        shadow.receiveResult(photo, Activity.RESULT_OK, null);
        Uri output = photo.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri.class);
        assertEquals(output.toString(), lastEvent().getJSONObject("data").getString("path"));

        call("device", "camera", "{imageType:2}");
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        // A gallery pick returns its Uri in data, and that Uri becomes the path.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/7")));
        assertEquals("content://media/7", lastEvent().getJSONObject("data").getString("path"));

        call("device", "camera", "{imageType:2}");
        // A canceled pick ends with no image and is reported as a camera event with a non-200 code
        // and a message.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("camera", lastEvent().getString("eventKey"));
        assertTrue(lastEvent().getInt("code") != 200 && lastEvent().has("errorMsg"));
    }

    @Test
    public void adEventReachesTheReceiverOnly() throws JSONException {
        // QttSdk.showVideo calls back before returning, so the event is already in the list when
        // call returns.
        assertEquals(200, call("ad", "loadAndShowAD", "{positionId:7,optionIndex:'double'}").getInt("code"));
        JSONObject event = lastEvent();
        assertEquals("QttAd", event.getString("sdkName"));
        assertEquals("loadAndShowAD", event.getString("eventKey"));
        // positionId and optionIndex come from JNI adding them to the SDK data, not from QttSdk.
        assertEquals(7, event.getJSONObject("data").getInt("positionId"));
        assertEquals("double", event.getJSONObject("data").getString("optionIndex"));

        // With no receiver, the second ad event is not collected; JavaToGame logs an error under
        // its tag instead.
        JavaToGame.setJavaToGame(null);
        call("ad", "loadAndShowAD", "{positionId:8}");
        assertEquals(1, events.size());
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("JavaToGame");
        assertEquals(Log.ERROR, logs.get(logs.size() - 1).type);
    }

    @Test
    public void signInOpensTheAccountCalls() throws JSONException {
        // The result is the Authorize info object, expected empty before any sign-in.
        assertEquals(0, call("auth", "getAuthInfo", "{}").getJSONObject("result").length());
        // bindWithdraw and quickShare answer true only once QttSdk.login has set an open id, so
        // these values flip after the login call.
        assertEquals(false, value("auth", "showWithdrawAuth", "{wdType:1,amount:30}"));
        assertEquals(false, value("share", "shareQttQuick", "{actId:'1',actIndex:'a',count:1}"));

        call("auth", "login", "{authType:4}");
        JSONObject login = lastEvent();
        assertEquals("login", login.getString("eventKey"));
        String openId = login.getJSONObject("data").getString("openId");
        // Login stored the SDK's data in Authorize, so getAuthInfo returns the same openId that
        // the event carried.
        assertEquals(openId, call("auth", "getAuthInfo", "{}").getJSONObject("result").getString("openId"));
        assertEquals(true, value("auth", "showWithdrawAuth", "{wdType:1,amount:30}"));
        assertEquals(true, value("share", "shareQttQuick", "{actId:'1',actIndex:'a',count:1}"));

        call("auth", "showQttAuth", "{}");
        // QttSdk.login echoes the authType it was given, so 1 is the authType that showQttAuth
        // passes.
        assertEquals(1, lastEvent().getJSONObject("data").getInt("authType"));
    }

    @Test
    public void shareUsesTheSystemSheetOrWeChat() throws JSONException {
        String link = "{title:'Play',desc:'Join',link:'https://game.example',useSysShare:true}";
        // useSysShare true wraps the send Intent in a chooser, whose EXTRA_INTENT holds the
        // original Intent.
        assertEquals(true, value("share", "shareWXLink", link));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("https://game.example"));

        // checkActivities(true) makes startActivity throw when nothing resolves. The Intent pinned
        // to WECHAT_PACKAGE then finds no app, so start returns false.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertEquals(false, value("share", "shareWXLink", link.replace("true", "false")));
    }
}
