/*
 * Receives Firebase Cloud Messaging data messages and posts each one as a system notification that
 * opens Splash, and stores every newly issued registration token in the "MyPrefs" shared
 * preferences under "refreshedToken". onMessageReceived copies the payload into the instance
 * fields and passes them to sendNotification. sendNotification picks intent extras by the "type"
 * value, wraps the intent in a pending intent and posts it. Each message overwrites the fields, so
 * they hold only the latest one.
 */
package com.dorrobex.taskty.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dorrobex.taskty.R;
import com.dorrobex.taskty.activities.Splash;

public class MyFirebaseMessagingService extends FirebaseMessagingService {


    String title;
    String body;
    String Code;
    String type;
    String offerId;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    String FCMServiceId;

    private static final String TAG = "MyFirebaseMsgService";
    private static String refreshedToken = FirebaseInstanceId.getInstance().getToken();

    /**
     * Firebase calls this when the app's registration token is issued or replaced, and the token
     * is persisted so other code can read it from "MyPrefs".
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        saveRefreshedToken(token);
    }




    /**
     * The parameter shadows the static field of the same name, so only the preference is written.
     * commit() blocks until the write finishes, so the token is stored before onNewToken returns.
     */
    private void saveRefreshedToken(String refreshedToken)
    {

        sharedPreferences=getApplicationContext().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        editor=sharedPreferences.edit();
        editor.putString("refreshedToken",refreshedToken);
        editor.commit();

    }


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Each key missing from the data payload yields null, and that null is passed on
        // unchanged.
        title = remoteMessage.getData().get("title");
        body = remoteMessage.getData().get("body");
        Code = remoteMessage.getData().get("code");
        type = remoteMessage.getData().get("type");
        offerId = remoteMessage.getData().get("offerId");
        FCMServiceId=remoteMessage.getData().get("FCMServiceId");

        sendNotification(Code, type, title, body, offerId,FCMServiceId);


    }



    private void sendNotification(String Code, String type, String messageTitle, String messageBody, String offerId,String FCMServiceId) {
        Intent intent = new Intent(this, Splash.class);

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // setFlags replaces every flag set before it, so the intent ends with only NEW_TASK and
        // CLEAR_TASK, which start Splash as the root of a fresh task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // With no "type" in the payload no extras are added, and Splash opens with a bare intent.
        if (type != null) {
            intent.putExtra("type", type);

            // This is a substring test: "1", "10" and "21" all take this branch, while "2" goes to
            // the else branch. Only the else branch also forwards offerId and FCMServiceId.
            if (type.contains("1")) {

                intent.putExtra("title", messageTitle);
                intent.putExtra("body", messageBody);
                intent.putExtra("Code", Code);



            }
            else {
                intent.putExtra("offerId", offerId);

                intent.putExtra("title", messageTitle);
                intent.putExtra("body", messageBody);
                intent.putExtra("Code", Code);
                intent.putExtra("FCMServiceId", FCMServiceId);

            }

        }
        // FLAG_ONE_SHOT lets this pending intent be sent only once. FLAG_UPDATE_CURRENT puts this
        // message's extras into a pending intent that an earlier notification left unsent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 , intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        Bitmap largeIcon = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.app_icon_background);

        // The same string serves as the channel ID and as the channel's visible name below.
        String NOTIFICATION_CHANNEL_ID = "fcm_default_channel";

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this,NOTIFICATION_CHANNEL_ID )
                .setSmallIcon(R.drawable.tasktylogo)
                .setContentTitle(messageTitle)
                .setContentText(messageBody)
                .setLargeIcon(largeIcon)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody))

                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        // Below Android 8 these defaults add vibration and lights to the sound; from Android 8 the
        // channel's settings govern them instead.
        notificationBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);


        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);


        // Channels exist only from Android 8 (API 26). Creating a channel whose ID already exists
        // leaves that channel as it is, so repeating this for every message changes nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_ID, importance);

            notificationManager.createNotificationChannel(notificationChannel);
        }


        if (notificationManager != null) {
            // The fixed ID 0 makes each new notification replace the one still shown, so two
            // messages in a row leave only the second visible.
            notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
        }

    }


}
