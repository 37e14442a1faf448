/*
 * Carries out the game's native commands against one Activity. init stores the Activity, and each
 * command does one of three things: it reads a device or package fact, it starts an outside
 * Activity through start, or it hands the request to QttSdk. QttSdk answers and camera results
 * reach the game as JavaToGame.sendEvent events, not as return values. The ad and sign-in
 * callbacks add to the data or store it before sending. The commands that touch the device use
 * mActivity, so init must run before them.
 */
package com.telmenia.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.telmenia.authorize.Authorize;
import com.telmenia.bridge.JavaToGame;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;

import qtt.QttSdk;

/**
 * The native side of GameToJava's commands, run on the game's Activity handed in with init.
 */
public class JNI {
    /**
     * Request code for both the camera and the gallery Intents. onActivityResult ignores results
     * with any other code, so the Activity's other requests pass through untouched.
     */
    private static final int REQUEST_CAMERA = 0x7e1;
    /**
     * Package that share_thirdSdk targets when the system share sheet is not wanted. If no
     * installed app matches, the send does not resolve and the share returns false.
     */
    private static final String WECHAT_PACKAGE = "com.tencent.mm";
    /**
     * Eager single instance, so the Activity stored by init is shared by every call made through
     * getInstance.
     */
    private static final JNI sInstance = new JNI();
    private Activity mActivity;
    /** Where the camera writes the photo that device_camera asked for; null for the gallery. */
    private Uri mPhotoUri;

    public static JNI getInstance() {
        return sInstance;
    }

    /**
     * Must run before any command that touches the Activity, as GameActivity.onCreate does. A
     * later call replaces the stored Activity.
     */
    public void init(Activity activity) {
        mActivity = activity;
    }

    /** The Activity forwards its results here; the camera's picked image goes to the game as an event. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CAMERA) {
            return;
        }
        // The gallery returns its pick in data, while the camera writes to the EXTRA_OUTPUT Uri
        // and may return no data, so mPhotoUri is the fallback. After a gallery request it is
        // null, so a pick with no data ends with uri null.
        Uri uri = data != null && data.getData() != null ? data.getData() : mPhotoUri;
        // A canceled or failed result, or one with no image, is reported as code 400 with a
        // message instead of being dropped, so each camera result that arrives yields exactly one
        // event.
        if (resultCode != Activity.RESULT_OK || uri == null) {
            JavaToGame.sendEvent("device", "device", "camera", 400, null, "no image picked");
            return;
        }
        JavaToGame.sendEvent("device", "device", "camera", 200,
                new JSONObject(Collections.singletonMap("path", uri.toString())), null);
    }

    /**
     * Returns false instead of throwing when no installed app handles the Intent. Commands that
     * return boolean pass this on; the others drop it.
     */
    private boolean start(Intent intent) {
        try {
            mActivity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    private PackageInfo packageInfo() throws PackageManager.NameNotFoundException {
        return mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);
    }

    private TelephonyManager telephony() {
        return (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
    }

    private ClipboardManager clipboard() {
        return (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    /**
     * The callback adds positionId and optionIndex to the SDK's data before forwarding it as a
     * loadAndShowAD event, so the game can tell which placement the answer is for. code and
     * errorMsg pass through unchanged.
     */
    public void ad_loadAndShowVideo(int positionId, int type, int style, String adId, String optionIndex)
            throws JSONException {
        QttSdk.showVideo(positionId, type, style, adId, optionIndex, (code, data, errorMsg) -> {
            data.put("positionId", positionId).put("optionIndex", optionIndex);
            JavaToGame.sendEvent("ad", "QttAd", "loadAndShowAD", code, data, errorMsg);
        });
    }

    public void app_authorizeLoginWithType(int authType) throws JSONException {
        // Only a 200 answer stores the data as the signed-in user's info. The login event is sent
        // for every code, so failures reach the game too and leave any earlier info in place.
        QttSdk.login(authType, (code, data, errorMsg) -> {
            if (code == 200) {
                Authorize.getInstance().setAuthInfo(data);
            }
            JavaToGame.sendEvent("auth", "qtt", "login", code, data, errorMsg);
        });
    }

    public boolean cash_quttBind(int wdType, int amount) {
        return QttSdk.bindWithdraw(wdType, amount);
    }

    public void report_qutt_info(String infoType, String openId, String extStr) {
        QttSdk.report(infoType, openId, extStr);
    }

    public boolean share_qtt_quick(String actId, String actIndex, int count, JSONObject attach) {
        return QttSdk.quickShare(actId, actIndex, count, attach);
    }

    /** The system share sheet when useSysShare, else the same share sent to WeChat; false when nothing takes it. */
    public boolean share_thirdSdk(String title, String desc, String iconUrl, String link, boolean useSysShare) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, title)
                .putExtra(Intent.EXTRA_TEXT, desc + "\n" + link);
        // The chooser lets the user pick any app that takes text. The other branch pins one
        // package, so start fails and false comes back when that app is absent.
        return start(useSysShare ? Intent.createChooser(send, title) : send.setPackage(WECHAT_PACKAGE));
    }

    public void app_openQrGame(String gameUrl) {
        start(new Intent(Intent.ACTION_VIEW, Uri.parse(gameUrl)));
    }

    public void rateToMarketApp(String appPkg, String marketPkg) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPkg));
        if (!TextUtils.isEmpty(marketPkg)) {
            intent.setPackage(marketPkg);
        }
        start(intent);
    }

    public String device_getVersion() {
        try {
            return packageInfo().versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public int device_getVersionCode() {
        try {
            // getLongVersionCode packs versionCodeMajor above versionCode in a long. The cast
            // keeps the low 32 bits, which are versionCode. Returns 0 if the package lookup fails.
            return (int) packageInfo().getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public String device_getOperator() {
        return telephony().getSimOperatorName();
    }

    public String device_getApnType() {
        // getActiveNetworkInfo gives null when no network is connected, and that null is returned
        // as is.
        NetworkInfo info = ((ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        if (info == null) {
            return null;
        }
        int type = info.getType();
        // Wi-Fi and mobile get fixed short names. Any other type falls back to the system's type
        // name.
        return type == ConnectivityManager.TYPE_WIFI ? "wifi"
                : type == ConnectivityManager.TYPE_MOBILE ? "mobile" : info.getTypeName();
    }

    public String device_getDeviceName() {
        return Build.MODEL;
    }

    public String device_getDeviceInfo() {
        return Build.BRAND + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
    }

    public String device_getUserDataSavePath() {
        return mActivity.getFilesDir().getAbsolutePath();
    }

    /**
     * ANDROID_ID is a per-device value; on recent Android it also differs per app signing key.
     */
    public String device_getUDID() {
        return Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String device_getIMEI() {
        try {
            // Without the needed phone permission getImei throws SecurityException, which is
            // answered as null.
            return telephony().getImei();
        } catch (SecurityException e) {
            return null;
        }
    }

    /** An iOS identifier that Android does not have. */
    public String device_getIDFA() {
        return null;
    }

    public String device_getChannelId() {
        try {
            // Reads the CHANNEL_ID meta-data entry from the application's manifest. GET_META_DATA
            // is needed, or metaData is not filled in.
            return mActivity.getPackageManager().getApplicationInfo(mActivity.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("CHANNEL_ID");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public String app_getAppName() {
        return mActivity.getPackageManager().getApplicationLabel(mActivity.getApplicationInfo()).toString();
    }

    public String app_getPackageName() {
        return mActivity.getPackageName();
    }

    public void device_setOrientation(int orientation) {
        // Takes an ActivityInfo.SCREEN_ORIENTATION_* value as is, e.g.
        // SCREEN_ORIENTATION_PORTRAIT.
        mActivity.setRequestedOrientation(orientation);
    }

    public boolean device_callService(int uid, String phoneNumber) {
        // ACTION_DIAL only fills in the dialer, so no call permission is needed. The number is
        // appended unencoded, and an empty one gives tel:.
        return start(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber)));
    }

    public void device_toast(String msg) {
        // A toast must be shown from the UI thread, while commands may arrive on another thread.
        mActivity.runOnUiThread(() -> Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show());
    }

    public void device_copyString(String text) {
        // Replaces the clipboard's primary clip with a plain-text clip labelled text.
        clipboard().setPrimaryClip(ClipData.newPlainText("text", text));
    }

    public String device_getPasteString() {
        ClipData clip = clipboard().getPrimaryClip();
        // Only the first item is read. No clip, an empty clip, or a first item without text all
        // give null.
        CharSequence text = clip == null || clip.getItemCount() == 0 ? null : clip.getItemAt(0).getText();
        return text == null ? null : text.toString();
    }

    /** imageType 1 takes a photo with the camera; any other picks an image from the gallery. */
    public void device_camera(int imageType) {
        Intent intent;
        // mPhotoUri is set before the Intent starts so that onActivityResult can find the camera's
        // file. The gallery branch clears it so that an old photo Uri is not reported for a pick.
        if (imageType == 1) {
            // Inserts an empty image row and gets its content Uri. The camera app writes the
            // picture there through EXTRA_OUTPUT.
            mPhotoUri = mActivity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new ContentValues());
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
        } else {
            mPhotoUri = null;
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        // The result comes back through the Activity's onActivityResult, which must forward it
        // here. Only one request is tracked, so a second call before the first returns replaces
        // mPhotoUri.
        mActivity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    /**
     * dt is the duration in milliseconds.
     */
    public void device_vibrate(int dt) {
        ((Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(dt);
    }
}
