/*
 * Turns each incoming Firebase data message into a system notification. onMessageReceived takes
 * the "message" entry from the data map and hands it to showNotification, which picks the screen
 * to open on tap, wraps it in a PendingIntent and posts the notification.
 */
package torvizo.elssen.kr.torvizo;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService{
    private static final String TAG = "FirebaseMsgService";
    private static PowerManager.WakeLock sCpuWakeLock;
    private static KeyguardManager.KeyguardLock mKeyguardLock;
    private MediaPlayer siren;
    Vibrator vide;
    String pre_choice = "";
    String fire_choice = "";
    String sound_choice = "";
    String vibe_choice = "";
    public FirebaseMessagingService() {
    }
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // A payload without a "message" key gives null, and the notification then has no body
        // text.
        showNotification(remoteMessage.getData().get("message"));
        Log.d(TAG, "From: " + remoteMessage.getFrom());
        Log.d(TAG, "message: " + remoteMessage.getData().get("message"));


    }

    private static boolean isScreenLock;

    private void showNotification(String message) {
        Intent intent;
        // The "destroy" flag defaults to true when unset; true opens the app through its launch
        // intent, false goes straight to MainActivity.
        boolean destroy = getSharedPreferences("torvizo", MODE_PRIVATE).getBoolean("destroy",true);
        if(destroy){
             intent= getPackageManager().getLaunchIntentForPackage("torvizo.elssen.kr.torvizo");
        }else{
             intent = new Intent(this, MainActivity.class);
        }

        // These flags let a tap reuse an instance already in the task instead of starting a
        // duplicate.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
        // intent each time.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setAutoCancel(true)
                .setContentTitle("Torvizo")
                .setContentText(message)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentIntent(pendingIntent)
                .setDefaults(Notification.DEFAULT_SOUND |
                        Notification.DEFAULT_VIBRATE);
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Id 0 is used for every post, so a new message replaces the previous notification instead
        // of adding another.
        notificationManager.notify(0 , notificationBuilder.build());
    }
}
