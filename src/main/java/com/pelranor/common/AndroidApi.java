/*
 * Passes device queries and web view events between the app and the game. IniAndroidApi stores the
 * activity and builds handlerMsg on the main looper. The web view and OrientationHelper post coded
 * messages to handlerMsg, and handleMessage turns each known code into a "name#value" string for
 * sendToJS, which passes it to the running EgretMainActivity or drops it. OpenWebView gives its
 * settings to MyWebView first and then builds the dialog on the UI thread, keeping it in myWebView
 * so that the close code can dismiss it. IniAndroidApi must run before any method that reads the
 * activity or posts to handlerMsg.
 */
package com.pelranor.common;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.pelranor.main.EgretMainActivity;

import java.util.Locale;

/**
 * Device information for the game, and the handler through which the web view and the
 * orientation helper report back to it.
 */
public class AndroidApi {
    private static final String logTag = AndroidApi.class.getSimpleName() + " ";
    /**
     * Set only by IniAndroidApi. The web view, package, network, resource and MAC methods read it,
     * so they need that call first.
     */
    private static Activity activity;
    /**
     * Null until IniAndroidApi runs, and each call replaces it. It is bound to the main looper, so
     * handleMessage runs on the UI thread, where the dialog may be dismissed.
     */
    public static Handler handlerMsg;
    /**
     * The dialog shown last, or null. It is written by showWebView's UI-thread task and cleared by
     * the close code, and both of these run on the main thread.
     */
    private static MyWebView myWebView;

    public static void IniAndroidApi(Activity act) {
        activity = act;
        handlerMsg = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Log.d(logTag, "handlerMsg what=" + msg.what);
                switch (msg.what) {
                    case 163: // back in the game once the orientation is set
                        // The orientation is read when the message is handled, so the game gets
                        // "initInfo#0" if the configuration is landscape by then and "initInfo#1"
                        // otherwise.
                        sendToJS("initInfo#" + GetScreenOrientation());
                        break;
                    case 165: // the web view is closed
                        // With no tracked dialog only the dismiss is skipped, and the game is
                        // still told closeWebView.
                        if (myWebView != null) {
                            myWebView.dismiss();
                            myWebView = null;
                        }
                        sendToJS("closeWebView");
                        break;
                    case 169: // from the web page, handed on as it is
                    case 178:
                        // The sender must put a String in msg.obj, because any other type fails
                        // the cast.
                        sendToJS((String) msg.obj);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Answers the game in the "name#value" form, while the game runs: a notification can open
     * MyCocos2dxActivity without it.
     */
    public static void sendToJS(String message) {
        if (EgretMainActivity.self != null) {
            EgretMainActivity.self.sendToJS(message);
        } else {
            Log.d(logTag, "sendToJS() no game running, dropped " + message);
        }
    }

    public static void OpenWebView(String url, String title, String rotate) {
        MyWebView.InitInfo(url, title, rotate);
        showWebView();
    }

    public static void OpenWebView(String url, String title, String width, String height) {
        MyWebView.InitInfo(url, title, width, height);
        showWebView();
    }

    private static void showWebView() {
        // A Dialog must be created and shown on a thread with a looper, and the game's calls can
        // come from another thread, so the building is posted to the UI thread.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                myWebView = new MyWebView(activity);
                myWebView.show();
            }
        });
    }

    public static void InitInfo(String appId, String channelId, String orientation, String userId, String serverHost) {
        OrientationHelper.init(activity, appId, channelId, orientation, userId, serverHost);
    }

    public static void closeGooglePay(String code) {
        sendToJS("closeGooglePay#" + code);
    }

    public static String GetMacAddr() {
        return MacUtils.getMac(activity);
    }

    public static String GetCountry() {
        return Locale.getDefault().getCountry();
    }

    public static String GetLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String GetPhoneBrand() {
        return Build.BRAND;
    }

    public static String GetDeviceUserName() {
        return Build.USER;
    }

    public static String GetSelfVersion() {
        try {
            // The manifest's versionName, or null if the package lookup throws.
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(logTag, "GetSelfVersion() ex=" + e.toString());
            return null;
        }
    }

    public static String GetSelfPackageName() {
        return activity.getPackageName();
    }

    /** The active network's type name ("WIFI", "MOBILE", ...), or "NONE" when none is connected. */
    public static String GetNetStatusName() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // This is null when there is no default network. A network that exists but is not yet
        // connected also gives NONE.
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        return info.getTypeName();
    }

    /** "0" in landscape, else "1": the coding that OrientationHelper's conditions rest on. */
    public static String GetScreenOrientation() {
        // Anything but landscape, such as portrait or undefined, gives "1".
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? "0" : "1";
    }
}
