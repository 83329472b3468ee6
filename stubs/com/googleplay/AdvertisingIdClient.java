package com.googleplay;

import android.content.Context;
import android.util.Log;

/** Stand-in for an ad service that is not rebuilt here: each call only logs itself. */
public class AdvertisingIdClient {
    private static final String TAG = "AdvertisingIdClient";

    public static void getGoogleAdvertising_id(Context context) {
        Log.d(TAG, "getGoogleAdvertising_id()");
    }
}
