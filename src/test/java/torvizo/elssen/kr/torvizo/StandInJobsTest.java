package torvizo.elssen.kr.torvizo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubs.WebServer;

@RunWith(RobolectricTestRunner.class)
public class StandInJobsTest {
    WebServer server;
    Context app;

    @Before
    public void setUp() throws Exception {
        server = Jobs.start();
        app = RuntimeEnvironment.getApplication();
    }

    String pushAndTap(String text) {
        // The Firebase stub turns every extra except "from" into message data, so the app sees
        // data {"message": text} sent from "/topics/message".
        Intent message = new Intent(app, FirebaseMessagingService.class).putExtra("message", text).putExtra("from", "/topics/message");
        // The stub service passes the message to onMessageReceived inside onStartCommand, so the
        // notification is already posted when the next lines read it.
        Robolectric.buildService(FirebaseMessagingService.class, message).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads the notification posted with id 0; if the service used another id, this lookup
        // would not find it.
        Notification notification = shadowOf(nm).getNotification(0);
        assertEquals(text, notification.extras.getString(Notification.EXTRA_TEXT));
        // Gives the class of the activity a tap would open, taken from the content PendingIntent's
        // saved intent without tapping.
        return shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName();
    }

    @Test
    public void pushMessageIsShownAndOpensTheApp() {
        assertEquals(JoinActivity.class.getName(), pushAndTap("온도가 너무 높습니다"));
        // Once "destroy" is false, the same kind of push must open MainActivity instead of
        // JoinActivity.
        app.getSharedPreferences("torvizo", 0).edit().putBoolean("destroy", false).commit();
        assertEquals(MainActivity.class.getName(), pushAndTap("습도가 너무 낮습니다"));
    }

    /** Presses the sign-in button and answers as the sign-in service would. */
    static void signIn(JoinActivity join, int resultCode, Intent answer) {
        join.findViewById(R.id.login_button).performClick();
        // Takes the request that the button stub started with LOGIN_REQUEST_CODE off the queue, so
        // each call answers its own press.
        ShadowActivity.IntentForResult request = shadowOf(join).getNextStartedActivityForResult();
        shadowOf(join).receiveResult(request.intent, resultCode, answer);
        Jobs.until(() -> true);
    }

    @Test
    public void facebookSignIn() {
        JoinActivity join = Robolectric.buildActivity(JoinActivity.class).setup().get();
        // Result codes follow the CallbackManager stub: CANCELED calls onCancel, OK with a
        // "profile" extra calls onSuccess, and anything else calls onError, so RESULT_FIRST_USER
        // with an "error" extra lands in onError.
        signIn(join, Activity.RESULT_CANCELED, new Intent());
        assertEquals("로그인을 취소 하였습니다!", ShadowToast.getTextOfLatestToast());
        signIn(join, Activity.RESULT_FIRST_USER, new Intent().putExtra("error", "network"));
        assertEquals("에러가 발생하였습니다", ShadowToast.getTextOfLatestToast());

        signIn(join, Activity.RESULT_OK, new Intent().putExtra("profile",
                "{\"id\":\"1001\",\"name\":\"Lee\",\"email\":\"lee@example.com\"}"));
        // The profile reaches the app through the me-request, which is posted to the main looper,
        // so the member appears only after that posted work runs.
        Jobs.until(() -> server.members.containsKey("lee@example.com"));
        assertEquals("Lee", server.members.get("lee@example.com").name);
        assertEquals("lee@example.com", app.getSharedPreferences("torvizo", 0).getString("f_email", ""));
        assertEquals(Splash2.class.getName(), shadowOf(join).getNextStartedActivity().getComponent().getClassName());

        // A fresh JoinActivity, with f_email now stored, greets by name and moves to Splash2 with
        // no button press.
        JoinActivity again = Robolectric.buildActivity(JoinActivity.class).setup().get();
        assertEquals("Lee님 환영합니다.", ShadowToast.getTextOfLatestToast());
        assertEquals(Splash2.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
