package com.googleplay;

import android.app.Activity;
import android.util.Log;

/** Stand-in for an ad service that is not rebuilt here: each call only logs itself. */
public class GoogleAdsSdk {
    private static final String TAG = "GoogleAdsSdk";

    public static void init(Activity activity) {
        Log.d(TAG, "init()");
    }

    public static void onResume() {
        Log.d(TAG, "onResume()");
    }

    public static void onPause() {
        Log.d(TAG, "onPause()");
    }

    public static void onDestroy() {
        Log.d(TAG, "onDestroy()");
    }
}
