/*
 * Handles Firebase Cloud Messaging callbacks. A data payload queues a MyWorker job through
 * WorkManager, and a notification payload becomes a system notification that opens
 * MyCocos2dxActivity. A message carrying both payloads does both. A refreshed token is passed to
 * the game through AndroidApi.sendToJS.
 */
package com.pelranor.firebase;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.pelranor.common.AndroidApi;
import com.pelranor.main.MyCocos2dxActivity;
import com.pook.oceancrush.R;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("MyFirebaseMsgService", "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d("MyFirebaseMsgService", "Message data payload: " + remoteMessage.getData());

            // Data payloads are handed to WorkManager.
            enqueueWork();
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d("MyFirebaseMsgService", "Message Notification Body: " + remoteMessage.getNotification().getBody());

            showNotification(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody());
        }
    }

    @Override
    public void onNewToken(String token) {
        Log.d("MyFirebaseMsgService", "Refreshed token: " + token);
        handleToken(token);
    }

    // The game gets the token while it runs.
    private void handleToken(String token) {
        // The string sent is "pushToken#" followed by the raw token.
        AndroidApi.sendToJS("pushToken#" + token);
    }


    private void enqueueWork() {
        // No input data is attached, so the message payload itself never reaches MyWorker.
        OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(MyWorker.class).build();
        WorkManager.getInstance().beginWith(workRequest).enqueue();
    }

    private void showNotification(String title, String body) {
        Intent intent = new Intent(this, MyCocos2dxActivity.class);
        // If MyCocos2dxActivity is already in the task, the activities above it are closed instead
        // of a new copy being stacked on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // FLAG_ONE_SHOT lets this PendingIntent be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this /* Context */, 0 /* Request code */, intent, PendingIntent.FLAG_ONE_SHOT);

        // The same id is used for the builder and for the channel created below, so the
        // notification is posted to that channel.
        String channelId = getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // setOngoing keeps the notification from being swiped away, while setAutoCancel removes it
        // when tapped. The vibration pattern waits 0 ms, vibrates for 500, pauses for 500 and then
        // vibrates for 1000.
        NotificationCompat.Builder notificationBuilder =new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.ic_stat_ic_notification)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(),R.drawable.icon))
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)
                .setVibrate(new long[] { 0, 500, 500, 1000 })
                .setOngoing(true)
                .setDefaults(Notification.DEFAULT_ALL);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Re-creating an existing channel only updates its name and description, so the
            // importance and vibration set here take effect when the channel is first created.
            NotificationChannel channel = new NotificationChannel(channelId, "Channel human readable title", NotificationManager.IMPORTANCE_HIGH);
            channel.enableVibration(true);
            channel.setVibrationPattern(new long[] { 0, 500, 500, 1000 });
            notificationManager.createNotificationChannel(channel);
        }
        Notification notification =  notificationBuilder.build();
        // Replaces the DEFAULT_ALL set on the builder, leaving only sound and lights before the
        // ringer check adds vibration.
        notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS;

        AudioManager audiomanager= (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        Log.d("MyFirebaseMsgService", "audiomanager.getRingerMode()=" + audiomanager.getRingerMode());
        // On Android O and later the channel's settings govern sound and vibration, so this switch
        // mainly affects older versions.
        switch (audiomanager.getRingerMode()){
            // 震动 & 铃声：加上振动
            case AudioManager.RINGER_MODE_VIBRATE:
            case AudioManager.RINGER_MODE_NORMAL:
                notification.defaults = notification.defaults| Notification.DEFAULT_VIBRATE;
                break;
            // 静音
            default:
                break;
        }

        // The fixed id 1 makes each new notification replace the previous one from this service.
        notificationManager.notify(1, notification);
    }
}
