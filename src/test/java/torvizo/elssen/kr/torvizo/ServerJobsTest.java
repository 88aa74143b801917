package torvizo.elssen.kr.torvizo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.WebServer;

@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
    WebServer server;

    @Before
    public void setUp() throws Exception {
        Jobs.device();
        server = WebServer.start();
    }

    @Test
    public void logInWithMemberCredentials() {
        server.join("kim@example.com", "secret", null);
        JoinActivity join = Robolectric.buildActivity(JoinActivity.class).setup().get();
        ((EditText) join.findViewById(R.id.et_emanil)).setText("kim@example.com");
        ((EditText) join.findViewById(R.id.et_pw)).setText("secret");
        join.findViewById(R.id.login_btn).performClick();
        Jobs.until(() -> join.isFinishing());
        assertEquals("kim@example.com님 환영합니다.", ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(join).getNextStartedActivity();
        assertEquals(Splash2.class.getName(), next.getComponent().getClassName());
    }
}
