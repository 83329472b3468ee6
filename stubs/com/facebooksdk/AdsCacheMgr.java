package com.facebooksdk;

import android.app.Activity;
import android.util.Log;

/** Stand-in for an ad service that is not rebuilt here: each call only logs itself. */
public class AdsCacheMgr {
    private static final String TAG = "AdsCacheMgr";

    public static void init(Activity activity) {
        Log.d(TAG, "init()");
    }

    public static void Update() {
        Log.d(TAG, "Update()");
    }

    public static void onDestroy() {
        Log.d(TAG, "onDestroy()");
    }
}
