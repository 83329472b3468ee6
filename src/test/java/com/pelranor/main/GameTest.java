/*
 * Base for Robolectric tests that launch EgretMainActivity through its lifecycle, read its private
 * engine by reflection, and act as the game's JS side: replies reach toGame, and fromGame sends
 * input.
 */
package com.pelranor.main;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pelranor.hkol.PokerService;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Starts EgretMainActivity as Android does; the engine stand-in's loop-back plays the game. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
    /**
     * Holds, in order, each message the activity sends through sendToJS; JUnit builds a new
     * instance per test, so it starts empty.
     */
    protected final List<String> toGame = new ArrayList<>();
    protected ActivityController<EgretMainActivity> controller;
    protected EgretMainActivity activity;
    protected EgretNativeAndroid engine;

    @Before
    public void startGame() throws Exception {
        // Static state lives on between tests in one JVM: make this the process's first launch.
        Field firstLaunch = MyCocos2dxActivity.class.getDeclaredField("firstLaunch");
        firstLaunch.setAccessible(true);
        firstLaunch.set(null, true);
        PokerService.pushClient = null;

        controller = Robolectric.buildActivity(EgretMainActivity.class).setup();
        activity = controller.get();
        Field nativeAndroid = EgretMainActivity.class.getDeclaredField("nativeAndroid");
        nativeAndroid.setAccessible(true);
        engine = (EgretNativeAndroid) nativeAndroid.get(activity);
        engine.setExternalInterface("sendToJS", toGame::add);
    }

    protected void fromGame(String message) {
        engine.callExternalInterface("sendToNative", message);
        // Runs the tasks queued on the main looper, so work the message triggered is finished
        // before fromGame returns.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
