package com.pelranor.main;

import android.app.Application;

import androidx.startup.AppInitializer;
import androidx.work.WorkManagerInitializer;

public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // WorkManager is started here, as the library's merged manifest would start it on a device.
        // Repeating it is safe: AppInitializer initializes each component once.
        AppInitializer.getInstance(this).initializeComponent(WorkManagerInitializer.class);
    }
}
