/*
 * Robolectric tests for the first-run guide, interval selection and device scanning, advancing the
 * main looper's clock through Jobs to fire delayed work. The first test follows splash, start
 * button, five help steps and the image guide to the scan screen, then checks the later-run and
 * early-exit splash paths. The second picks an interval in SelectView and hands the result to
 * MainActivity. The third feeds advertisements to the scan screen. setUp's Jobs.start() prepares
 * package signatures and the web server that the screens expect.
 */
package torvizo.elssen.kr.torvizo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubs.Sensor;

@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {
    Context app;

    @Before
    public void setUp() throws Exception {
        Jobs.start();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Pops the next started activity from the shadow, so each call consumes one intent; null when
     * none was started.
     */
    static String next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** A finger down at the first x, moved through the others and lifted at the last. */
    static void touch(View view, float... xs) {
        // One down time with events 100 ms apart and y fixed at 10, so only x moves; two x values
        // give a plain down and up.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, xs[0], 10, 0));
        for (int i = 1; i < xs.length; i++) {
            int action = i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100 * i, action, xs[i], 10, 0));
        }
        // Running the clock and drawing a frame lets the pager's scroll settle before its page is
        // read.
        Jobs.after(1000);
        Jobs.frame((Activity) view.getContext());
    }

    @Test
    public void firstRunGuideLeadsToTheScan() {
        Splash2 splash = Robolectric.buildActivity(Splash2.class).setup().get();
        // Nothing at 1900 ms but Splash3 at 2000 ms pins the splash delay between those two marks.
        Jobs.after(1900);
        assertNull(next(splash));
        Jobs.after(100);
        assertEquals(Splash3.class.getName(), next(splash));

        Splash3 start = Robolectric.buildActivity(Splash3.class).setup().get();
        start.findViewById(R.id.lin_start).performClick();
        assertEquals(Help.class.getName(), next(start));

        Help help = Robolectric.buildActivity(Help.class).setup().get();
        int[] steps = {R.id.step1, R.id.step2, R.id.step3, R.id.step4, R.id.step5};
        // Each of the first four steps must hide itself and show the next; clicking the fifth
        // opens Help2.
        for (int i = 0; i < 4; i++) {
            help.findViewById(steps[i]).performClick();
            assertEquals(View.INVISIBLE, help.findViewById(steps[i]).getVisibility());
            assertEquals(View.VISIBLE, help.findViewById(steps[i + 1]).getVisibility());
        }
        help.findViewById(R.id.step5).performClick();
        assertEquals(Help2.class.getName(), next(help));

        Help2 guide = Robolectric.buildActivity(Help2.class).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.view_pager);
        // A tap at x=10 and a drag from 300 to 20 must each advance one page.
        touch(pager, 10, 10);
        assertEquals(1, pager.getCurrentItem());
        touch(pager, 300, 200, 100, 20);
        assertEquals(2, pager.getCurrentItem());
        touch(pager, 10, 10);
        assertEquals(3, pager.getCurrentItem());
        // Reaching page index 3 shows a dialog; its positive button must store count 1 in the
        // check preferences and open DeviceScan.
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Jobs.after(10);
        assertEquals(1, app.getSharedPreferences("check", 0).getInt("count", 0));
        assertEquals(DeviceScan.class.getName(), next(guide));

        // A fresh guide set straight to the last page; the negative button must finish it.
        Help2 declined = Robolectric.buildActivity(Help2.class).setup().get();
        ((ViewPager) declined.findViewById(R.id.view_pager)).setCurrentItem(3);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Jobs.after(10);
        assertTrue(declined.isFinishing());

        // With count now 1, the splash must go to DeviceScan instead of Splash3.
        Splash2 later = Robolectric.buildActivity(Splash2.class).setup().get();
        Jobs.after(2000);
        assertEquals(DeviceScan.class.getName(), next(later));

        // Back and destroy before the 2000 ms mark must leave no activity started.
        ActivityController<Splash2> leaving = Robolectric.buildActivity(Splash2.class).setup();
        leaving.get().onBackPressed();
        leaving.pause().stop().destroy();
        Jobs.after(2000);
        assertNull(next(leaving.get()));
    }

    @Test
    public void intervalIsChosenFromTheList() {
        // The label reads 10 minutes before any choice is made.
        MainActivity main = Jobs.main(new Sensor("C0:FF:EE:00:00:05")).get();
        Button time = (Button) main.findViewById(R.id.time_btn);
        assertEquals("10 분", time.getText().toString());
        time.performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SelectView.class.getName(), request.intent.getComponent().getClassName());

        // Six choices with row 5 reading 60; clicking row 1 finishes SelectView, and its result
        // handed to MainActivity must set 20 both in the label and in the torvizo preferences.
        SelectView select = Robolectric.buildActivity(SelectView.class).setup().get();
        ListView list = (ListView) select.findViewById(R.id.list);
        assertEquals(6, list.getAdapter().getCount());
        assertEquals("60 분", ((TextView) list.getAdapter().getView(5, null, list).findViewById(R.id.tv_data)).getText().toString());
        shadowOf(list).performItemClick(1);
        assertTrue(select.isFinishing());
        shadowOf(main).receiveResult(request.intent, shadowOf(select).getResultCode(), null);
        assertEquals("20 분", time.getText().toString());
        assertEquals(20, app.getSharedPreferences("torvizo", 0).getInt("timeAlram", 0));

        // Back in SelectView yields result code -1, RESULT_OK, and the label must stay at 20.
        SelectView back = Robolectric.buildActivity(SelectView.class).setup().get();
        back.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(main).receiveResult(request.intent, shadowOf(back).getResultCode(), null);
        assertEquals(-1, shadowOf(back).getResultCode());
        assertEquals("20 분", time.getText().toString());
    }

    @Test
    public void scanListsEachSensorOnceAndOpensIt() throws Exception {
        // Only the second sensor is renamed; the first must appear under the name shown in row 0.
        Sensor first = new Sensor("C0:FF:EE:00:00:06");
        Sensor second = new Sensor("C0:FF:EE:00:00:07");
        second.name = "Kitchen";
        DeviceScan scan = Robolectric.buildActivity(DeviceScan.class).setup().get();
        // Two advertisements from one sensor and one from another thread leave only one entry at
        // first, so the second entry must reach the list through the looper and duplicates must
        // not be added.
        first.advertise();
        first.advertise();
        Thread binder = new Thread(second::advertise);
        binder.start();
        binder.join();
        assertEquals(1, scan.array_ble.size());
        Jobs.after(10);
        ListView list = (ListView) scan.findViewById(R.id.list_ble);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Torvizo", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("C0:FF:EE:00:00:06", ((TextView) row.findViewById(R.id.tv_address)).getText().toString());
        // Clicking row 1 must open MainActivity with that sensor's address and finish the scan.
        shadowOf(list).performItemClick(1);
        Intent open = shadowOf(scan).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("C0:FF:EE:00:00:07", open.getStringExtra("address"));
        assertTrue(scan.isFinishing());
    }
}
