/*
 * Feeds MyFirebaseMessagingService the messages and tokens that Firebase would deliver, built from
 * bundles. It checks the outcome in the notification manager, in WorkManager's records and in the
 * game's answers. The game is not running unless a test starts it, as when a notification opens
 * the app.
 */
package com.pelranor.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.firebase.messaging.RemoteMessage;
import com.pelranor.main.EgretMainActivity;
import com.pelranor.main.GameTest;
import com.pelranor.main.MyCocos2dxActivity;
import com.pook.oceancrush.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

/** Push messages and tokens as Firebase delivers them. */
public class MyFirebaseMessagingServiceTest extends GameTest {
    /**
     * JUnit creates a new test object for each test, so each test gets its own freshly created
     * service.
     */
    final MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    final Context context = RuntimeEnvironment.getApplication();

    @Before
    @Override
    public void startGame() {
        // The game starts only in the test that needs it; a notification opens the app without it.
        EgretMainActivity.self = null;
    }

    /**
     * The arguments are key, value pairs, so an odd count runs past the end of the array.
     */
    static RemoteMessage message(String... keysAndValues) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            bundle.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        return new RemoteMessage(bundle);
    }

    static RemoteMessage notification(String title, String body) {
        // The gcm.n. keys carry the notification fields that RemoteMessage reads, here the title
        // and the body.
        return message("gcm.n.e", "1", "gcm.n.title", title, "gcm.n.body", body);
    }

    List<WorkInfo> workerRuns() throws Exception {
        // WorkManager tags each request with its worker's class name, so this lists every MyWorker
        // run, finished or not.
        return WorkManager.getInstance(context).getWorkInfosByTag(MyWorker.class.getName()).get();
    }

    @Test
    public void notificationMessage_postsOneNotificationThatOpensTheApp() {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        service.onMessageReceived(notification("活动", "新活动开始了"));
        service.onMessageReceived(notification("奖励", "奖励已发放"));

        List<Notification> posted = shadowOf(manager).getAllNotifications();
        // Two notification messages leave one notification, because the second replaces the first.
        assertEquals(1, posted.size());
        Notification shown = posted.get(0);
        assertEquals("奖励", shadowOf(shown).getContentTitle());
        assertEquals("奖励已发放", shadowOf(shown).getContentText());
        String channel = context.getString(R.string.default_notification_channel_id);
        assertEquals(channel, shown.getChannelId());
        // The channel that the notification names must exist.
        assertNotNull(manager.getNotificationChannel(channel));

        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MyCocos2dxActivity.class.getName(), tap.getComponent().getClassName());
        // Opening the tap intent makes MyCocos2dxActivity the self instance, while the game
        // activity stays absent.
        MyCocos2dxActivity app = Robolectric.buildActivity(MyCocos2dxActivity.class, tap).setup().get();
        assertEquals(app, MyCocos2dxActivity.self);
        assertTrue(EgretMainActivity.self == null);
    }

    @Test
    public void dataMessage_runsMyWorker_andAnEmptyMessageDoesNothing() throws Exception {
        int before = workerRuns().size();
        // A message with only the sender and no data fields queues no work and shows nothing.
        service.onMessageReceived(message("from", "sender"));
        assertEquals(before, workerRuns().size());
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());

        service.onMessageReceived(message("from", "sender", "gift", "100"));
        long end = System.nanoTime() + 10_000_000_000L; // real time: WorkManager runs on its own threads
        List<WorkInfo> runs = workerRuns();
        // Polls until a new run exists and has finished, idling the main looper between polls, up
        // to the time limit.
        while (System.nanoTime() < end && (runs.size() == before || !runs.get(runs.size() - 1).getState().isFinished())) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            runs = workerRuns();
        }
        assertEquals(before + 1, runs.size());
        assertEquals(WorkInfo.State.SUCCEEDED, runs.get(runs.size() - 1).getState());
    }

    @Test
    public void newToken_goesToTheRunningGame() throws Exception {
        // This test needs the running game from GameTest's own setup, because the token is
        // answered through sendToJS.
        super.startGame();
        service.onNewToken("token-1");
        assertEquals(Collections.singletonList("pushToken#token-1"), toGame);
    }
}
