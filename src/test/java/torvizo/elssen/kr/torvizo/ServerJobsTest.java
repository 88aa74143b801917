/*
 * Robolectric tests of the screens that use the web service: sign-up with its agreement page,
 * log-in and its refusals, writing and listing questions, the version and notice pages, and
 * sending the messaging token. setUp keeps the WebServer that Jobs.start returns. Tests fill it
 * through join, notices, version2, serverCheck and down, then read back what the app sent through
 * members and tokens. Answers that arrive in the background are awaited with Jobs.until on a
 * condition, such as a toast's text or an activity finishing. Several tests also check that the
 * server's cleartext collection is empty.
 */
package torvizo.elssen.kr.torvizo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stubs.Sensor;
import stubs.WebServer;

@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
    WebServer server;
    Context app;

    @Before
    public void setUp() throws Exception {
        server = Jobs.start();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * getNextStartedActivity removes the intent from the shadow's queue, so two calls see two
     * separate starts. If nothing was started, the call throws NullPointerException.
     */
    static String next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Reads the whole response at url as UTF-8. The tests use it to read the pages the WebViews
     * were pointed at.
     */
    static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void signUp() {
        JoinActivity join = Robolectric.buildActivity(JoinActivity.class).setup().get();
        join.findViewById(R.id.membership_btn).performClick();
        assertEquals(Agree.class.getName(), next(join));
        Agree agree = Robolectric.buildActivity(Agree.class).setup().get();
        agree.findViewById(R.id.no_btn).performClick();
        assertEquals(JoinActivity.class.getName(), next(agree));
        agree.findViewById(R.id.agree_btn).performClick();
        assertEquals(Membership.class.getName(), next(agree));

        // This address is already a member, so the check reports it taken. Submitting after a
        // failed check is refused with a request to run the check.
        server.join("taken@example.com", "pw", null);
        Membership form = Robolectric.buildActivity(Membership.class).setup().get();
        type(form, R.id.et_email, "taken@example.com");
        form.findViewById(R.id.emailcheck_btn).performClick();
        Jobs.until(() -> "이미 사용중인 아이디입니다.".equals(ShadowToast.getTextOfLatestToast()));
        type(form, R.id.et_pw, "pass1");
        type(form, R.id.et_pwcheck, "pass1");
        form.findViewById(R.id.btn_submit).performClick();
        assertEquals("아이디 중복체크를 해주세요.", ShadowToast.getTextOfLatestToast());

        // A new address passes the check. Then an empty confirmation, and then mismatched
        // passwords, are each refused by toast, and the member count stays at 1.
        type(form, R.id.et_email, "new@example.com");
        form.findViewById(R.id.emailcheck_btn).performClick();
        Jobs.until(() -> "해당 아이디를 사용합니다.".equals(ShadowToast.getTextOfLatestToast()));
        type(form, R.id.et_pwcheck, "");
        form.findViewById(R.id.btn_submit).performClick();
        assertEquals("빈곳이 없이 입력해 주세요.", ShadowToast.getTextOfLatestToast());
        type(form, R.id.et_pwcheck, "pass2");
        form.findViewById(R.id.btn_submit).performClick();
        assertEquals("비밀번호가 일치하지 않습니다.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.members.size());

        // Matching passwords submit the form: it finishes, the member is stored with pass1, and
        // JoinActivity opens next.
        type(form, R.id.et_pwcheck, "pass1");
        form.findViewById(R.id.btn_submit).performClick();
        Jobs.until(form::isFinishing);
        assertEquals("pass1", server.members.get("new@example.com").pw);
        assertEquals(JoinActivity.class.getName(), next(form));
        assertTrue(server.cleartext.isEmpty());
    }

    @Test
    public void logInWithMemberCredentials() {
        server.join("kim@example.com", "secret", null);
        JoinActivity join = Robolectric.buildActivity(JoinActivity.class).setup().get();
        type(join, R.id.et_emanil, "kim@example.com");
        type(join, R.id.et_pw, "secret");
        join.findViewById(R.id.login_btn).performClick();
        // A good login finishes JoinActivity, greets the user by email, opens Splash2 and saves
        // the password.
        Jobs.until(join::isFinishing);
        assertEquals("kim@example.com님 환영합니다.", ShadowToast.getTextOfLatestToast());
        assertEquals(Splash2.class.getName(), next(join));
        assertEquals("secret", app.getSharedPreferences("torvizo", 0).getString("pw", ""));

        // With the login saved in preferences, a new JoinActivity finishes by itself and opens
        // Splash2 again.
        JoinActivity again = Robolectric.buildActivity(JoinActivity.class).setup().get();
        Jobs.until(again::isFinishing);
        assertEquals(Splash2.class.getName(), next(again));
        assertTrue(server.cleartext.isEmpty());
    }

    @Test
    public void logInRefusals() {
        server.join("kim@example.com", "secret", null);
        server.join("gone@example.com", "secret", null).outdate = "2026-03-01";
        JoinActivity join = Robolectric.buildActivity(JoinActivity.class).setup().get();
        type(join, R.id.et_emanil, "kim@example.com");
        type(join, R.id.et_pw, "wrong");
        join.findViewById(R.id.login_btn).performClick();
        // A wrong password and a left account, whose date is its outdate, each give their own
        // toast.
        Jobs.until(() -> "이메일이 존재하지 않거나 비밀번호가 일치하지 않습니다".equals(ShadowToast.getTextOfLatestToast()));

        type(join, R.id.et_emanil, "gone@example.com");
        type(join, R.id.et_pw, "secret");
        join.findViewById(R.id.login_btn).performClick();
        Jobs.until(() -> "2026-03-01에 탈퇴한 계정입니다.".equals(ShadowToast.getTextOfLatestToast()));

        // serverCheck 1 shows the server's text in an AlertDialog titled TORVIZO, and the login
        // screen stays open.
        server.serverCheck = 1;
        server.serverText = "점검중입니다";
        type(join, R.id.et_emanil, "kim@example.com");
        join.findViewById(R.id.login_btn).performClick();
        Jobs.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && "점검중입니다".equals(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString()));
        assertEquals("TORVIZO", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
        assertFalse(join.isFinishing());

        // With the server down, the progress dialog closes and the screen stays.
        server.down = true;
        join.findViewById(R.id.login_btn).performClick();
        Jobs.until(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(join.isFinishing());
    }

    @Test
    public void questionsAreWrittenAndListed() throws Exception {
        app.getSharedPreferences("torvizo", 0).edit().putString("email", "kim@example.com").commit();
        MainActivity main = Jobs.main(new Sensor("C0:FF:EE:00:00:02")).get();
        main.findViewById(R.id.lin_qna).performClick();
        assertEquals(QnaList.class.getName(), next(main));
        QnaList list = Robolectric.buildActivity(QnaList.class).setup().get();
        // The question list loads the page for the saved email, URL-encoded so that @ becomes %40.
        String page = shadowOf((WebView) list.findViewById(R.id.webView1)).getLastLoadedUrl();
        assertEquals("https://service.example/torvizo/torvizo_qna.php?email=kim%40example.com", page);
        list.findViewById(R.id.write_btn).performClick();
        assertEquals(QnaActivity.class.getName(), next(list));

        QnaActivity write = Robolectric.buildActivity(QnaActivity.class).setup().get();
        assertEquals("kim@example.com", ((TextView) write.findViewById(R.id.et_email)).getText().toString());
        type(write, R.id.et_title, "센서");
        // A title alone is refused. With text added, the question posts, a success toast shows,
        // and MainActivity opens.
        write.findViewById(R.id.lin_commit).performClick();
        assertEquals("제목과 내용을 입력해 주세요.", ShadowToast.getTextOfLatestToast());
        type(write, R.id.et_text, "연결이 안 됩니다");
        write.findViewById(R.id.lin_commit).performClick();
        Jobs.until(write::isFinishing);
        assertEquals("문의사항 등록 성공", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), next(write));
        // The new question appears on this email's page and not on another email's page.
        assertTrue(fetch(page).contains("연결이 안 됩니다"));
        assertFalse(fetch("https://service.example/torvizo/torvizo_qna.php?email=lee%40example.com").contains("센서"));
        assertTrue(server.cleartext.isEmpty());

        QnaActivity back = Robolectric.buildActivity(QnaActivity.class).setup().get();
        // Back on the writing screen returns to the question list.
        back.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(QnaList.class.getName(), next(back));
    }

    @Test
    public void versionAndNotices() throws Exception {
        server.version2 = "1.2";
        server.notices.add("펌웨어 업데이트 안내");
        MainActivity main = Jobs.main(new Sensor("C0:FF:EE:00:00:03")).get();
        main.findViewById(R.id.lin_ver).performClick();
        assertEquals(VersionActivity.class.getName(), next(main));
        VersionActivity version = Robolectric.buildActivity(VersionActivity.class).setup().get();
        // The installed version shows as (v1.0); the server's version2 appears once its answer
        // arrives.
        assertEquals("(v1.0)", ((TextView) version.findViewById(R.id.tv_now_version2)).getText().toString());
        Jobs.until(() -> "(v1.2)".equals(((TextView) version.findViewById(R.id.tv_new_version2)).getText().toString()));
        version.findViewById(R.id.lin_update).performClick();
        Intent store = shadowOf(version).getNextStartedActivity();
        // Update opens the store page for the app's package.
        assertEquals("market://details?id=torvizo.elssen.kr.torvizo", store.getDataString());

        main.findViewById(R.id.lin_notice).performClick();
        assertEquals(NoticeActivity.class.getName(), next(main));
        NoticeActivity notice = Robolectric.buildActivity(NoticeActivity.class).setup().get();
        String page = shadowOf((WebView) notice.findViewById(R.id.webView1)).getLastLoadedUrl();
        assertTrue(fetch(page).contains("펌웨어 업데이트 안내"));
        notice.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(MainActivity.class.getName(), next(notice));
    }

    @Test
    public void messagingTokenReachesTheServer() throws Exception {
        app.getSharedPreferences("torvizo", 0).edit().putString("email", "kim@example.com").commit();
        String token = FirebaseInstanceId.getInstance().getToken();
        MainActivity main = Jobs.main(new Sensor("C0:FF:EE:00:00:04")).get();
        // Opening MainActivity sends the token under the saved email and subscribes to the message
        // topic.
        Jobs.until(() -> token.equals(server.tokens.get("kim@example.com")));
        assertTrue(FirebaseMessaging.getInstance().topics.contains("message"));
        assertTrue(server.cleartext.isEmpty());

        server.tokens.clear();
        // Starting the token service sends the token again, and nothing is stored under an empty
        // email.
        Robolectric.buildService(FirebaseInstanceIDService.class).create().startCommand(0, 1);
        Jobs.until(() -> token.equals(server.tokens.get("kim@example.com")));
        assertNull(server.tokens.get(""));

        // on a first start the token may not be issued yet: nothing is sent, the service sends it later
        server.tokens.clear();
        // get() waits for the task to finish, so the empty check below runs after tokenPost has
        // handled the null token.
        main.new tokenPost().execute((String) null).get();
        assertTrue(server.tokens.isEmpty());
    }
}
