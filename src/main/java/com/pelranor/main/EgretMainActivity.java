/*
 * Hosts an Egret native web game in the activity. The game's root frame layout is added over the
 * base activity's content, and a full-screen loading image covers it until the game reports it is
 * ready. Messages from JavaScript arrive through the sendToNative interface, which is registered
 * before initialize. Known prefixes hide the loading image and shrink the root by a 50 dp banner
 * strip, close the game, or query network state; all other messages go to MySdkLogic. Replies and
 * back-key presses travel to the game through sendToJS, and pause and resume reach the engine
 * alongside the base class's SDK hooks.
 */
package com.pelranor.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pelranor.common.AndroidApi;
import com.pook.oceancrush.R;
import com.sdk.MySdkLogic;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;

public class EgretMainActivity extends MyCocos2dxActivity
{
    /**
     * Static handle to the running instance, set in onCreate after the base class has already set
     * its own self field to the same object.
     */
    public static EgretMainActivity self;
    private final String logTag = "EgretMainActivity ";

    /**
     * Null until onCreate, where it is created before the GL check, so onPause and onResume find
     * an object even when setup failed.
     */
    private EgretNativeAndroid nativeAndroid;

    /**
     * Stays null when GL ES is unsupported or initialize fails, because initAppInfo returns before
     * assigning it; setMargin then does nothing.
     */
    private RelativeLayout.LayoutParams contentLayoutParams;

    /**
     * Set to null once hideLogo has removed it, which turns any later hidelogo message into a
     * no-op.
     */
    private ImageView loadingImage = null;
    

    // 重载activity的生命周期方法onCreate

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(logTag, "EgretMainActivity onCreate()");

        self = this;
        initAppInfo();

    }

    private void initAppInfo(){
        nativeAndroid = new EgretNativeAndroid(this);
        // Both failure paths show a toast and return before any view is added, leaving only the
        // base content on screen.
        if (nativeAndroid.checkGlEsVersion()) {
            nativeAndroid.config.showFPS = false;
            nativeAndroid.config.fpsLogTime = 30;
            nativeAndroid.config.disableNativeRender = false;
            nativeAndroid.config.clearCache = false;
            nativeAndroid.config.loadingTimeout = 0;

            // Registered before initialize, so the handler is in place before the game page is
            // loaded.
            registerJsInterface();

            // 设置游戏的URL
            if (!nativeAndroid.initialize("https://tool.egret-labs.org/Weiduan/game/index.html")) {
                Toast.makeText(this, "Initialize native failed.",
                        Toast.LENGTH_LONG).show();
                return;
            }
        } else {
            Toast.makeText(this, "This device does not support OpenGL ES 2.0.",
                    Toast.LENGTH_LONG)
                    .show();
            return;
        }

        contentLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);

        // addContentView layers the game root over whatever the base activity set as content,
        // filling the window.
        addContentView(nativeAndroid.getRootFrameLayout(), contentLayoutParams);

        // Added last to the root frame, so the image draws above the game's own views.
        addLoadingImage();
    }

    /**
     * Holds the root frame layout's own params object, fetched and shortened by creatBannerView;
     * it is null until the first hidelogo.
     */
    ViewGroup.LayoutParams rootLayoutParams;
    /**
     * This applies the params set up in creatBannerView. The first hidelogo message runs
     * creatBannerView just before calling this.
     */
    public void setMargin(){
        if (nativeAndroid!=null && contentLayoutParams!=null)
            nativeAndroid.getRootFrameLayout().setLayoutParams(rootLayoutParams);
    }


    /**
     * Rounds dp to the nearest pixel: at density 3.0, 50 dp gives 150.5, which the cast truncates
     * to 150.
     */
    private static int dpToPx(Context context, float f) {
        return (int) (f * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    // 添加重载activity的生命周期方法onRestart
    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d(logTag, "EgretMainActivity onRestart()");

    }

    // 添加重载activity的生命周期方法onStart
    @Override
    public void onStart() {
        super.onStart();
        Log.d(logTag, "EgretMainActivity onStart()");

    }

    // 添加重载activity的生命周期方法onStop
    @Override
    public void onStop() {
        super.onStop();
        Log.d(logTag, "EgretMainActivity onStop()");

    }


    // 添加重载activity的生命周期方法onPause
    @Override
    public void onPause() {
        super.onPause();
        Log.d(logTag, "onPause()");

        nativeAndroid.pause();
    }

    // 添加重载activity的生命周期方法onResume
    @Override
    public void onResume() {
        super.onResume();
        Log.d(logTag, "onResume()");

        nativeAndroid.resume();
    }

    // 重写onKeyDown方法，返回键交给JS处理
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true stops the default back handling from finishing the activity, so the game
        // decides, for instance by sending closeGame.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            sendToJS("OnKeyDown_Back");
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the base call runs, which forwards the result to AndroidApiSdk.
        super.onActivityResult(requestCode, resultCode, data);


    }


    // 外部接口
    private void registerJsInterface() {
        Log.d(logTag, "setExternalInterfaces()");
        // 设置JS通过sendToNative发送的消息的处理方法
        nativeAndroid.setExternalInterface("sendToNative",
                new INativePlayer.INativeInterface() {
                    @Override
                    public void callback(String message) {
                        Log.d(logTag, "message from JS is " + message);
                        // Matching is by prefix and in this order, so text after a known command
                        // word is ignored and anything unmatched falls through to MySdkLogic.
                        if (message.startsWith( "hidelogo")){
                            hideLogo();
                            setMargin();
                        }else if(message.startsWith( "closeGame")){
                            // The engine is told to exit before the activity finishes.
                            nativeAndroid.exitGame();
                            EgretMainActivity.this.finish();
                        }else if(message.startsWith( "closeGooglePlay")){
                            AndroidApi.closeGooglePay("0");
                        }else if(message.startsWith( "getNetStatusName")){
                            // The reply is the command name, a '#' and the network status name.
                            sendToJS("getNetStatusName#"+AndroidApi.GetNetStatusName());
                        }else {
                            MySdkLogic.doMsgFromJS(message);
                        }
                    }
                });
    }

    public void sendToJS(String message)
    {
        Log.d(logTag, "sendToJS() message = " + message);
        // Calls the JS-side function registered as sendToJS with the raw string; nativeAndroid
        // must already exist, so this works only after onCreate.
        nativeAndroid.callExternalInterface("sendToJS", message);
    }

    @Override
    protected void onDestroy() {
        Log.d(logTag, "onDestroy()");

        super.onDestroy(); // Always call the superclass method first
    }

    private void addLoadingImage() {
        loadingImage = new ImageView(this);
        // CENTER_CROP fills the whole screen and crops the image edges instead of letterboxing.
        loadingImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Drawable draw = getResources().getDrawable(R.drawable.loadus);
        loadingImage.setImageDrawable(draw);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        nativeAndroid.getRootFrameLayout().addView(loadingImage, params);

    }
    /**
     * The view removal is posted to the UI thread, while creatBannerView runs at once on the
     * calling thread, so the new height is measured before the image is removed.
     */
    private void hideLogo() {
        Log.d(logTag, "hideLogo()");
        if (null != loadingImage) {
            runOnUiThread(new Runnable() {
                public void run() {
                    // A second hidelogo queued before this ran finds the image already gone.
                    if (null == loadingImage)
                        return;
                    nativeAndroid.getRootFrameLayout().removeView(loadingImage);
                    Drawable d = loadingImage.getDrawable();
                    loadingImage.setImageDrawable(null);
                    // Detaching the drawable's callback drops its reference back to the removed
                    // view.
                    d.setCallback(null);
                    loadingImage = null;
                }
            });
            // Only while the loading image is up: a repeated hidelogo would take another banner
            // height off the already shortened root.
            creatBannerView();
        }
    }

    public void creatBannerView() {
        int px = dpToPx(this, 50.0f);
        Log.d(logTag, "setMargin() px="+px);
        // The height change below edits the root layout's own params in place.
        rootLayoutParams=nativeAndroid.getRootFrameLayout().getLayoutParams();
        Log.d(logTag, "setMargin() nativeAndroid.getRootFrameLayout().getHeight()="+nativeAndroid.getRootFrameLayout().getHeight());
        // If the root measures 1920 px at density 3.0, the stored height becomes 1920 - 150 = 1770
        // px; setMargin passes these params back through setLayoutParams, which requests a new
        // layout.
        rootLayoutParams.height = nativeAndroid.getRootFrameLayout().getHeight() - px;
    }
}
