package org.egret.egretnativeandroid;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import org.egret.runtime.launcherInterface.INativePlayer;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Egret native runtime, an engine that is not rebuilt here. It renders nothing:
 * it keeps the game URL, gives an empty root layout, and loops messages back between the Java
 * side and whoever plays the game's JS side. Java registers "sendToNative" and calls "sendToJS";
 * the JS side registers "sendToJS" and calls "sendToNative".
 */
public class EgretNativeAndroid {
    private static final String TAG = "EgretNativeAndroid";

    public static class Config {
        public boolean showFPS;
        public int fpsLogTime;
        public boolean disableNativeRender;
        public boolean clearCache;
        public long loadingTimeout;
    }

    public final Config config = new Config();
    public String url;
    private final Context context;
    private FrameLayout rootFrameLayout;
    private final Map<String, INativePlayer.INativeInterface> interfaces = new HashMap<>();

    public EgretNativeAndroid(Context context) {
        this.context = context;
    }

    public boolean checkGlEsVersion() {
        return true;
    }

    public boolean initialize(String url) {
        Log.d(TAG, "initialize(" + url + ")");
        this.url = url;
        rootFrameLayout = new FrameLayout(context);
        return true;
    }

    public FrameLayout getRootFrameLayout() {
        return rootFrameLayout;
    }

    public void pause() {
        Log.d(TAG, "pause()");
    }

    public void resume() {
        Log.d(TAG, "resume()");
    }

    public void exitGame() {
        Log.d(TAG, "exitGame()");
    }

    public void setExternalInterface(String name, INativePlayer.INativeInterface iface) {
        interfaces.put(name, iface);
    }

    public void callExternalInterface(String name, String message) {
        INativePlayer.INativeInterface iface = interfaces.get(name);
        if (iface == null) {
            Log.d(TAG, "callExternalInterface(" + name + "): nothing registered, dropped " + message);
            return;
        }
        iface.callback(message);
    }
}
