/*
 * Drives MyWebView and OrientationHelper end to end through GameTest. fromGame sends a game
 * message and toGame collects the answers. Robolectric shadows expose the latest dialog, its web
 * view, and the bridge object registered as "js_call_app_android". The helpers press the close
 * button, send back keys, call the page bridge and follow links. Closes and answers travel as
 * messages posted to the main looper, so every check after such an action comes after idle(). The
 * orientation test waits in real time for OrientationHelper's own thread.
 */
package com.pelranor.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.pelranor.main.GameTest;
import com.pook.oceancrush.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;

/** The in-app web view and the screen orientation, opened by the game's messages. */
public class WebViewAndOrientationTest extends GameTest {
    MyWebView dialog;

    /**
     * Stores the dialog in the field, so that page(), closeButton() and the other helpers read the
     * one just opened.
     */
    MyWebView open(String message) {
        fromGame(message);
        dialog = (MyWebView) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    ShadowWebView page() {
        return shadowOf((WebView) dialog.findViewById(R.id.webView));
    }

    MyWebView pageScript() {
        // The bridge registered under that name is the dialog object itself.
        return (MyWebView) page().getJavascriptInterface("js_call_app_android");
    }

    /** Calls the page script's bridge as Android 4.2 and later do: annotated methods alone. */
    void fromPage(String method, String... args) throws Exception {
        // Every public method with that name and argument count must carry the annotation, or the
        // assertion fails and names the method. A name with no match calls nothing.
        for (Method m : MyWebView.class.getMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                assertTrue(method, m.isAnnotationPresent(JavascriptInterface.class));
                m.invoke(pageScript(), (Object[]) args);
            }
        }
    }

    Button closeButton() {
        return (Button) dialog.findViewById(R.id.btnForward);
    }

    void touch(int action) {
        // A touch at (1,1) with a down time and event time of 0 is enough to trigger the button's
        // pressed and released handling.
        closeButton().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
    }

    int background() {
        // Returns the drawable's resource id, so images are compared by id, not by pixels.
        return shadowOf(closeButton().getBackground()).getCreatedFromResId();
    }

    void idle() {
        // Runs the tasks queued on the main looper, which is where handlerMsg delivers closes and
        // answers.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void openWebView_showsThePageAndEachWayClosesItOnce() {
        open("openWebView#https://example.com/help#帮助#0");
        assertEquals("帮助", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals("https://example.com/help", page().getLastLoadedUrl());
        // Pressing shows the _1 image, and releasing shows the _0 image and closes the dialog.
        touch(MotionEvent.ACTION_DOWN);
        assertEquals(R.drawable.ad_btn_other_1, background());
        touch(MotionEvent.ACTION_UP);
        assertEquals(R.drawable.ad_btn_other_0, background());
        idle();
        assertFalse(dialog.isShowing());
        // The button's close and this later close request from the page together leave exactly one
        // closeWebView for the game.
        pageScript().callbackByJs("closeWebView", "");
        idle();
        assertEquals(Collections.singletonList("closeWebView"), toGame);

        open("openWebView#https://example.com/help#帮助#0");
        // While the page has history, Back navigates once inside it and the dialog stays open.
        // Without history, Back closes the dialog.
        page().setCanGoBack(true);
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        assertEquals(1, page().getGoBackInvocations());
        assertTrue(dialog.isShowing());
        page().setCanGoBack(false);
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        assertFalse(dialog.isShowing());

        open("openWebView#https://example.com/help#帮助#0");
        pageScript().callbackByJs("closeWebView", "");
        idle();
        assertFalse(dialog.isShowing());
        // Three openings give three closes and one closeWebView answer for each.
        assertEquals(Arrays.asList("closeWebView", "closeWebView", "closeWebView"), toGame);
    }

    @Test
    public void pageCallbacks_reachTheGame() throws Exception {
        open("openWebView#https://example.com/pay#充值#0");
        // infullFail reaches the game as infullResult#fail. refreshUserInfo and share pass through
        // as they are, and none of the three closes the dialog.
        pageScript().callbackByJs("infullFail", "");
        pageScript().callbackByJs("refreshUserInfo", "");
        pageScript().callbackByJs("share", "");
        idle();
        assertTrue(dialog.isShowing());
        // With "close", a success closes the dialog, and the game hears closeWebView before
        // infullResult#success.
        pageScript().callbackByJs("infullSuccess", "close");
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("infullResult#fail", "refreshUserInfo", "share", "closeWebView", "infullResult#success"), toGame);

        toGame.clear();
        open("openWebView#https://example.com/pay#充值#0");
        // Called through reflection, as a device would call it: "false" keeps the dialog open,
        // while startFunction closes it.
        fromPage("CallbackByJS", "refreshUserInfo", "false");
        idle();
        assertTrue(dialog.isShowing());
        fromPage("startFunction");
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("refreshUserInfo", "closeWebView"), toGame);
    }

    @Test
    public void links_stayInTheViewOnTheOpenedSiteAlone() {
        open("openWebView#https://example.com/help#帮助#0");
        WebView view = (WebView) dialog.findViewById(R.id.webView);
        // A link on the same scheme and host loads inside the view and is reported as handled.
        assertTrue(page().getWebViewClient().shouldOverrideUrlLoading(view, "https://example.com/help/2"));
        assertEquals("https://example.com/help/2", page().getLastLoadedUrl());
        // A different host, or http instead of https, leaves the page unchanged and becomes an
        // ACTION_VIEW intent for the system to open.
        for (String other : Arrays.asList("https://other.example/pay", "http://example.com/help/3")) {
            assertTrue(page().getWebViewClient().shouldOverrideUrlLoading(view, other));
            assertEquals("https://example.com/help/2", page().getLastLoadedUrl());
            Intent outside = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, outside.getAction());
            assertEquals(other, outside.getDataString());
        }
    }

    @Test
    public void sizedWebView_usesTheDialogStyleAndTheSmallCloseButtonForItselfAlone() {
        open("openWebView#https://example.com/notice#公告#500#600");
        // Four fields select the width-and-height form, which uses the dialog theme and the small
        // close images.
        assertEquals(R.style.dialog, ((ContextThemeWrapper) dialog.getContext()).getThemeResId());
        assertEquals(R.drawable.close_small_web, background());
        touch(MotionEvent.ACTION_DOWN);
        assertEquals(R.drawable.close_small_web2, background());
        dialog.dismiss();

        // A full web view after it is full screen again.
        open("openWebView#https://example.com/help#帮助#0");
        // The sized settings do not carry over, so the rotate form is full screen again.
        assertEquals(android.R.style.Theme_NoTitleBar_Fullscreen, ((ContextThemeWrapper) dialog.getContext()).getThemeResId());
    }

    @Test
    public void initInfo_turnsTheScreenThenAnswersTheGame() throws Exception {
        // Orientation "0" leaves the requested orientation unspecified and answers at once with
        // the current portrait configuration, "1".
        fromGame("initInfo#a#c#0#u#h");
        assertEquals(Collections.singletonList("initInfo#1"), toGame);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());

        toGame.clear();
        // Orientation "1" stores all five fields and requests landscape, and the answer waits for
        // the configuration to follow.
        fromGame("initInfo#a#c#1#u#h");
        assertEquals(Arrays.asList("a", "c", "1", "u", "h"), Arrays.asList(OrientationHelper.appId,
                OrientationHelper.channelId, OrientationHelper.orientation, OrientationHelper.userId, OrientationHelper.serverHost));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        Thread.sleep(700);
        idle();
        // The configuration is still portrait after 700 ms, so nothing has been sent yet.
        assertTrue(toGame.isEmpty());

        // Once the configuration is landscape, the helper's thread reports back and AndroidApi
        // answers with "0".
        RuntimeEnvironment.setQualifiers("+land");
        long end = System.nanoTime() + 3_000_000_000L; // real time: the helper thread really sleeps
        while (toGame.isEmpty() && System.nanoTime() < end) {
            Thread.sleep(100);
            idle();
        }
        assertEquals(Collections.singletonList("initInfo#0"), toGame);
    }
}
