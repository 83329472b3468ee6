package com.pelranor.hkol;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.pelranor.main.MyCocos2dxActivity;

/**
 * The app's push service, started by action pelranor.service.hkddz. The push server it would
 * talk to is the game's server, which is not rebuilt here.
 */
public class PokerService extends Service {
    private static final String logTag = PokerService.class.getSimpleName() + " ";
    // The running service, or null.
    public static PokerService pushClient = null;

    /** True when the assets' config.txt says push=1. */
    public static boolean CheckIfNeedPush(Context context) {
        return "1".equals(MyCocos2dxActivity.self.GetConfValue("config.txt", "push"));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(logTag, "onCreate()");
        pushClient = this;
    }

    @Override
    public void onDestroy() {
        Log.d(logTag, "onDestroy()");
        pushClient = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
