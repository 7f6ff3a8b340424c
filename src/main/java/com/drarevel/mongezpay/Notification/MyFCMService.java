/*
 * Handles each incoming push by parsing the JSON in its message data entry into a Notification. It
 * saves the title and description for the user held in the userinfo preferences, then shows a
 * system notification. assign runs at the start of every message and must come before the parse
 * and save, because it creates the Gson instance and the database helper those steps use.
 */
package com.drarevel.mongezpay.Notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.drarevel.mongezpay.R;
import com.drarevel.mongezpay.activities.Notification.NotificationDescription;
import com.drarevel.mongezpay.model.Notification;

public class MyFCMService extends FirebaseMessagingService {

    Gson gson;
    DateBaseNotification dateBaseNotification;
    SharedPreferences preferences;
    String userID ;

    public MyFCMService() {

    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // Rereading userid on each message picks up the current user; when none is stored, rows
        // are saved under "0".
        assign();
        Log.e("** message", "" + (String) remoteMessage.getData().get("message"));
        String notification = (String) remoteMessage.getData().get("message");
        Notification notification1 = gson.fromJson(notification, Notification.class);
        String title = notification1.getAddress();
        String desc = notification1.getDescription();

        dateBaseNotification.addNotification(userID,title,desc);
        sendNotfy(title,desc);
    }

    /**
     * The title becomes the notification text beneath the app name. The description reaches the
     * screen only through the intent extras opened on tap.
     */
    private void sendNotfy(String title , String desc){
        String channelId = "Default";
        Intent intent = new Intent(this, NotificationDescription.class);

        intent.putExtra("titleNotification",title);
        intent.putExtra("descNotification",desc);

        // CLEAR_TOP clears any activities above an existing NotificationDescription in the task
        // rather than stacking a new copy over them.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets the tap intent be used only once; FLAG_UPDATE_CURRENT gives it this
        // push's extras rather than an earlier one's.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.app_logo)
                        .setContentText(title)
                        .setAutoCancel(true)
                        .setContentTitle(getResources().getString(R.string.app_name))
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from Android O on; creating the same Default id again leaves the
        // existing channel in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Default channel",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // The fixed id 0 makes each new push replace the one still shown. Request code 0 with
        // FLAG_UPDATE_CURRENT likewise reuses a single pending intent.
        notificationManager.notify(0,notificationBuilder.build());


    }

    private void assign() {
        gson = new Gson();
        dateBaseNotification = new DateBaseNotification(MyFCMService.this);
        preferences = getSharedPreferences("userinfo", 0);
        userID = preferences.getString("userid", "0");
    }
}
