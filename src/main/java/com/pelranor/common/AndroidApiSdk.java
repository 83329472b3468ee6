/*
 * Holds the activity and a main-looper handler that acts on a single code: it passes the web
 * page's payment result to the game as "infullResult#" followed by the message object. The
 * lifecycle callbacks only log. Ini must run before anything posts to handlerMsg.
 */
package com.pelranor.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

/**
 * Receives the activity's lifecycle, and the payment results that the web view reports.
 */
public class AndroidApiSdk {
    private static final String logTag = AndroidApiSdk.class.getSimpleName() + " ";
    private static Activity activity;
    /**
     * Null until Ini runs, and each Ini replaces it.
     */
    public static Handler handlerMsg;

    public static void Ini(Activity act) {
        activity = act;
        handlerMsg = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Log.d(logTag, "handlerMsg what=" + msg.what);
                if (msg.what == 162) { // the web page's payment result: "success" or "fail"
                    // msg.obj is joined by string conversion, so "fail" gives "infullResult#fail"
                    // and a null object gives "infullResult#null".
                    AndroidApi.sendToJS("infullResult#" + msg.obj);
                }
            }
        };
    }

    public static void onNewIntent(Intent intent) {
        Log.d(logTag, "onNewIntent()");
    }

    public static void onRestart() {
        Log.d(logTag, "onRestart()");
    }

    public static void onStart() {
        Log.d(logTag, "onStart()");
    }

    public static void onStop() {
        Log.d(logTag, "onStop()");
    }

    public static void onResume() {
        Log.d(logTag, "onResume()");
    }

    public static void onPause() {
        Log.d(logTag, "onPause()");
    }

    public static void onDestroy() {
        Log.d(logTag, "onDestroy()");
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(logTag, "onActivityResult() requestCode=" + requestCode + ",resultCode=" + resultCode);
    }
}
