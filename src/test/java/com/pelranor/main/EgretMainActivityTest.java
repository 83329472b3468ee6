/*
 * Launches the game shell through GameTest and checks what it starts and how it answers. Messages
 * go in through fromGame or the engine's callExternalInterface and come back in toGame. Other
 * checks read the shell's side effects: the root layout's children and height, the permission
 * request, the started push service, log lines, threads, GlobalMethod's fields and mac.txt. Tests
 * that wait on real threads poll up to a time limit.
 */
package com.pelranor.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pelranor.common.GlobalMethod;
import com.pelranor.common.MacUtils;
import com.pelranor.common.Tools;
import com.pelranor.hkol.PokerService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The game shell's launch and messages. */
public class EgretMainActivityTest extends GameTest {
    /**
     * The permissions that MySdkLogic.init requests, in its order.
     */
    static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};

    @Test
    public void launch_startsTheGameAndTheAppServices() {
        assertEquals("https://tool.egret-labs.org/Weiduan/game/index.html", engine.url);
        FrameLayout root = engine.getRootFrameLayout();
        assertEquals(activity.findViewById(android.R.id.content), root.getParent());
        assertTrue(root.getChildAt(root.getChildCount() - 1) instanceof ImageView);
        // AppInfo is six '|'-separated fields.
        assertEquals(6, MyCocos2dxActivity.InfoSet.getInfo().split("\\|").length);

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // 100 is the app's request code, the one that onRequestPermissionsResult later accepts.
        assertEquals(100, request.requestCode);
        assertEquals(Arrays.asList(PERMISSIONS), Arrays.asList(request.requestedPermissions));

        // The push service is started by its action and the app's package, and it must resolve to
        // PokerService.
        Intent push = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals("pelranor.service.hkddz", push.getAction());
        assertEquals("com.pook.oceancrush", push.getPackage());
        assertEquals(PokerService.class.getName(),
                activity.getPackageManager().resolveService(push, 0).serviceInfo.name);
    }

    @Test
    public void gameMessages_areAnsweredInNameValueForm() {
        FrameLayout root = engine.getRootFrameLayout();
        int height = root.getHeight();
        assertTrue(height > 0);
        // hidelogo empties the root and shrinks it by 50 dp, rounded: at density 1.5, 50 × 1.5 +
        // 0.5 = 75.5, which gives 75 px.
        fromGame("hidelogo");
        assertEquals(0, root.getChildCount());
        int px = (int) (50 * activity.getResources().getDisplayMetrics().density + 0.5f);
        assertEquals(height - px, root.getLayoutParams().height);

        // The message is closeGooglePlay, and its answer is closeGooglePay#0.
        fromGame("closeGooglePlay");
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI"); // as Android names it
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        fromGame("getNetStatusName");
        shadowOf(connectivity).setActiveNetworkInfo(null);
        fromGame("getNetStatusName");
        // An unknown command gets no answer, so these five messages give four answers, in order.
        fromGame("noSuchCommand#1");
        fromGame("getAppInfo");
        assertEquals(4, toGame.size());
        assertEquals("closeGooglePay#0", toGame.get(0));
        assertEquals("getNetStatusName#WIFI", toGame.get(1));
        assertEquals("getNetStatusName#NONE", toGame.get(2));
        assertTrue(toGame.get(3).startsWith("getAppInfo#"));
        // The -1 limit keeps trailing empty fields, so all six are counted even when the last ones
        // are empty.
        assertEquals(6, toGame.get(3).substring("getAppInfo#".length()).split("\\|", -1).length);

        assertFalse(activity.isFinishing());
        fromGame("closeGame");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void hidelogo_twiceFromTheEngineThread_removesTheLogoOnce() throws Exception {
        engine.getRootFrameLayout().requestLayout(); // a layout is pending, as while the game starts
        // Both calls come from a thread other than the main one. After the join, the main looper
        // runs whatever they posted, and the root must end up empty.
        Thread engineThread = new Thread(() -> {
            engine.callExternalInterface("sendToNative", "hidelogo");
            engine.callExternalInterface("sendToNative", "hidelogo");
        });
        engineThread.start();
        engineThread.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, engine.getRootFrameLayout().getChildCount());
    }

    @Test
    public void backKey_goesToTheGameAndTheActivityStays() {
        // Back is passed to the game as OnKeyDown_Back, and the activity is not finished.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(Arrays.asList("OnKeyDown_Back"), toGame);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void lifecycle_pausesAndResumesTheEngine() throws Exception {
        ShadowLog.clear();
        controller.pause();
        controller.resume();
        List<String> engineLog = new ArrayList<>();
        // The engine logs pause() and resume() under its tag, and their order must match the
        // lifecycle.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EgretNativeAndroid")) {
            engineLog.add(item.msg);
        }
        assertEquals(Arrays.asList("pause()", "resume()"), engineLog);

        int adsThreads = adsUpdateThreads();
        // Destroying the activity must end one AdsUpdateTask thread, and the thread only shows as
        // gone once it wakes from its sleep.
        controller.pause().stop().destroy();
        long end = System.nanoTime() + 3_000_000_000L; // real time: the thread really sleeps
        while (adsUpdateThreads() == adsThreads && System.nanoTime() < end) {
            Thread.sleep(100);
        }
        assertEquals(adsThreads - 1, adsUpdateThreads());
    }

    /**
     * Counts stack frames whose class name ends in $AdsUpdateTask across all threads, so a thread
     * with several such frames counts more than once.
     */
    static int adsUpdateThreads() {
        int count = 0;
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().endsWith("$AdsUpdateTask")) {
                    count++;
                }
            }
        }
        return count;
    }

    @Test
    public void permissionResult_setsTheWriteFlagAndAnswersThePhoneState() {
        // The same results array is passed both times, so the write flag and the answer follow the
        // actual permission state, not these results.
        int[] results = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED};
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        GlobalMethod.m_strSdPath = "/old/";
        activity.onRequestPermissionsResult(100, PERMISSIONS, results);
        assertTrue(GlobalMethod.isHavePermission_WriteExternalStorage);
        // A write grant clears the SD path, so the path is looked up again.
        assertEquals("", GlobalMethod.m_strSdPath);
        assertEquals("requestPermissions#0", toGame.get(0));

        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        activity.onRequestPermissionsResult(100, PERMISSIONS, results);
        assertFalse(GlobalMethod.isHavePermission_WriteExternalStorage);
        assertEquals("requestPermissions#1", toGame.get(1));

        // Another request code is not this app's request and changes nothing.
        GlobalMethod.m_strSdPath = "/old/";
        // A request code other than 100 is ignored.
        activity.onRequestPermissionsResult(7, PERMISSIONS, results);
        assertEquals("/old/", GlobalMethod.m_strSdPath);
        assertEquals(2, toGame.size());
    }

    @Test
    public void pushService_isThePushClientWhileItRuns() {
        // The test assets' config.txt has push=1.
        assertTrue(PokerService.CheckIfNeedPush(activity));
        ServiceController<PokerService> service = Robolectric.buildService(PokerService.class).create();
        // pushClient holds the service from onCreate until onDestroy.
        assertEquals(service.get(), PokerService.pushClient);
        service.destroy();
        assertNull(PokerService.pushClient);
    }

    @Test
    public void macAddress_isLoggedToMacTxtOnlyWithWritePermission() throws Exception {
        File macTxt = new File(Tools.getSdRootPath(), "mac.txt");
        macTxt.delete();
        GlobalMethod.isHavePermission_WriteExternalStorage = false;
        // Without write permission, nothing is written.
        MacUtils.getMac(activity);
        assertFalse(macTxt.exists());

        GlobalMethod.isHavePermission_WriteExternalStorage = true;
        GlobalMethod.m_strSdPath = "";
        MacUtils.getMac(activity);
        List<String> lines = Files.readAllLines(macTxt.toPath(), StandardCharsets.UTF_8);
        // Each line starts with a yyyy-MM-dd HH:mm:ss time, and the empty SD path is filled with
        // the SD root along the way.
        assertTrue(lines.get(0).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d 7.0以上 mac1=.*"));
        assertEquals(Tools.getSdRootPath(), GlobalMethod.m_strSdPath);
    }

    @Test
    public void confValue_takesTheFirstMatchingLineAfterEquals() {
        // Gives the value after '=' on the first line with that key. A missing key or a missing
        // file gives null.
        assertEquals("1", activity.GetConfValue("config.txt", "push"));
        assertNull(activity.GetConfValue("config.txt", "server"));
        assertNull(activity.GetConfValue("missing.txt", "push"));
    }

    @Test
    public void appInfo_writesNullForMissingFieldsAndAMacWithoutColons() {
        MyCocos2dxActivity.AppInfo info = activity.new AppInfo();
        info.macAddress = "020000000000";
        info.country = null;
        info.language = "en";
        info.phoneBrand = "Brand";
        info.deviceUserName = "user";
        info.selfVersion = "1.0";
        // A null field is written as "null", and so is a MAC given without colons. A MAC with
        // colons is kept as it is.
        assertEquals("null|null|en|Brand|user|1.0", info.getInfo());
        info.macAddress = "02:00:00:00:00:00";
        assertEquals("02:00:00:00:00:00|null|en|Brand|user|1.0", info.getInfo());
    }
}
