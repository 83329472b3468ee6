/*
 * Requests the write-storage and phone-state permissions in init and reports the phone-state grant
 * back once the request ends. It also dispatches the game's '#'-separated messages to AndroidApi
 * according to their first field. All answers go through AndroidApi.sendToJS. init must run first,
 * because the permission answer reads the stored activity.
 */
package com.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.pelranor.common.AndroidApi;
import com.pelranor.common.Tools;
import com.pelranor.main.MyCocos2dxActivity;

/**
 * The game's messages that EgretMainActivity does not handle itself, and the permissions the app
 * asks for.
 */
public class MySdkLogic {
    private static final String logTag = MySdkLogic.class.getSimpleName() + " ";
    private static Activity activity;

    public static void init(Activity act) {
        activity = act;
        // If either permission is missing, both are requested together, in this order, under the
        // activity's request code.
        if (ActivityCompat.checkSelfPermission(act, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(act, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(act,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE},
                    MyCocos2dxActivity.REQUESTCODE_requestPermissions);
        }
    }

    public static void onRequestPermissionsResult() {
        // The answer is read from the current permission state, not from the request's results,
        // and only the phone-state permission decides it.
        boolean granted = ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
        AndroidApi.sendToJS("requestPermissions#" + (granted ? "1" : "0"));
    }

    public static void onResume() {
        Log.d(logTag, "onResume()");
    }

    public static void doMsgFromJS(String message) {
        String[] params = Tools.splitStr(message, "#");
        // Tools.splitStr drops a leading '#', so "#getAppInfo" and "getAppInfo" both match, and
        // any extra fields are ignored. openWebView with exactly four fields takes the rotate
        // form. Any other length is taken as the sized form, which reads fields 1 to 4. initInfo
        // reads fields 1 to 5.
        if (params[0].equals("getAppInfo")) {
            AndroidApi.sendToJS("getAppInfo#" + MyCocos2dxActivity.InfoSet.getInfo());
        } else if (params[0].equals("openWebView") && params.length == 4) {
            // openWebView#url#title#rotate
            AndroidApi.OpenWebView(params[1], params[2], params[3]);
        } else if (params[0].equals("openWebView")) {
            // openWebView#url#title#width#height
            AndroidApi.OpenWebView(params[1], params[2], params[3], params[4]);
        } else if (params[0].equals("initInfo")) {
            // initInfo#appId#channelId#orientation#userId#serverHost
            AndroidApi.InitInfo(params[1], params[2], params[3], params[4], params[5]);
        } else {
            // An unknown name is only logged, and the game gets no answer.
            Log.d(logTag, "doMsgFromJS() unknown message " + message);
        }
    }
}
