/*
 * Robolectric tests that drive the app's screens through their views: the three pages of
 * MainActivity, the day, week and month graphs with their list, saved alarm choices, home-screen
 * widgets, the lock screen, and the Graph and Alarm tab screens with their drawer. setUp calls
 * Jobs.start and makes a new Sensor for each test. Each test then gets a MainActivity either from
 * Jobs.connected, where a live reading is needed, or from Jobs.main(sensor).get(). Readings are
 * put in with insert_data and read back through GraphView.before and the axis label views. The
 * shared helpers pickDate and back both finish with Jobs.after before the caller checks anything.
 */
package torvizo.elssen.kr.torvizo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import stubs.Sensor;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    Context app;
    /**
     * Each test gets a new Sensor with the same address; tests change its fields, such as
     * temperature in tenths of a degree, to set what it reports.
     */
    Sensor sensor;

    @Before
    public void setUp() throws Exception {
        Jobs.start();
        app = RuntimeEnvironment.getApplication();
        sensor = new Sensor("C0:FF:EE:00:00:10");
    }

    /**
     * True only for VISIBLE, so INVISIBLE and GONE both count as hidden; an id missing from the
     * layout throws NullPointerException.
     */
    static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * month is 1-based and the picker's is 0-based, so pickDate(main, 2020, 2, 3) calls
     * updateDate(2020, 1, 3) for February 3. The picker is taken as the latest dialog, so the date
     * button's click has to open it.
     */
    static void pickDate(MainActivity main, int year, int month, int day) {
        main.findViewById(R.id.btn_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month - 1, day);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        Jobs.after(10);
    }

    /**
     * Joins the seven axis labels tv1 to tv7 with single spaces and trims the trailing one, giving
     * strings like "00:00 04:00 ... 24:00".
     */
    static String labels(MainActivity main) {
        int[] ids = {R.id.tv1, R.id.tv2, R.id.tv3, R.id.tv4, R.id.tv5, R.id.tv6, R.id.tv7};
        StringBuilder all = new StringBuilder();
        for (int id : ids) all.append(Jobs.text(main, id)).append(' ');
        return all.toString().trim();
    }

    @Test
    public void pagesMoveByButtonsAndSwipesAndWrap() {
        MainActivity main = Jobs.connected(sensor);
        assertTrue(shown(main, R.id.lin1));
        main.findViewById(R.id.right_btn).performClick();
        assertTrue(shown(main, R.id.lin2));
        main.findViewById(R.id.right_btn2).performClick();
        assertTrue(shown(main, R.id.lin3));
        main.findViewById(R.id.right_btn3).performClick();
        assertTrue(shown(main, R.id.lin1));
        main.findViewById(R.id.left_btn).performClick();
        assertTrue(shown(main, R.id.lin3));
        main.findViewById(R.id.left_btn3).performClick();
        main.findViewById(R.id.left_btn2).performClick();
        assertTrue(shown(main, R.id.lin1));
        View lin1 = main.findViewById(R.id.lin1);
        long now = SystemClock.uptimeMillis();
        // A drag from x 250 to x 90, 160 px to the left, turns to the next page just as the right
        // button does.
        lin1.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 250, 100, 0));
        lin1.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 90, 100, 0));
        assertTrue(shown(main, R.id.lin2));
        View lin2 = main.findViewById(R.id.lin2);
        // A 50 px drag to the right, from 100 to 150, leaves lin2 shown.
        lin2.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        lin2.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 150, 100, 0));
        assertTrue(shown(main, R.id.lin2));
    }

    @Test
    public void dayGraphAndItsList() {
        MainActivity main = Jobs.connected(sensor);
        Calendar today = Calendar.getInstance();
        // Arguments are temperature, humidity, year, 1-based month, day, hour, minute, second and
        // one more value. Here the reading is 36.0 at 00:05 today. The 23.5 reading taken on
        // connecting is also stored, so the day has at least two points.
        main.insert_data(36.0f, 50, today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1,
                today.get(Calendar.DAY_OF_MONTH), 0, 5, 0, 120);
        main.findViewById(R.id.right_btn).performClick();
        main.findViewById(R.id.right_btn2).performClick();
        main.findViewById(R.id.day_btn).performClick();
        // The day view labels the 24 hours in steps of four.
        assertEquals("00:00 04:00 08:00 12:00 16:00 20:00 24:00", labels(main));
        assertEquals(R.drawable.g_btn_click, Jobs.background(main.findViewById(R.id.day_btn)));
        GraphView temp = (GraphView) main.findViewById(R.id.graph_temp);
        // Both graphs hold one point per stored reading, so the temperature and lux graphs have
        // the same size.
        int points = temp.before.size();
        assertTrue(points >= 2);
        assertEquals(points, ((GraphView) main.findViewById(R.id.graph_lux)).before.size());

        // temp_btn toggles the list of readings; the second tap further down hides it again.
        main.findViewById(R.id.temp_btn).performClick();
        assertTrue(shown(main, R.id.lin_list));
        ListView list = (ListView) main.findViewById(R.id.list_data);
        assertEquals(points, list.getAdapter().getCount());
        // The list is newest first. The last row is the 36.0 reading from 00:05, shown in yellow;
        // row 0 is the 23.5 reading, shown in white.
        View oldest = list.getAdapter().getView(points - 1, null, list);
        assertEquals("36.0C", ((TextView) oldest.findViewById(R.id.tv_data)).getText().toString());
        assertEquals(Color.YELLOW, ((TextView) oldest.findViewById(R.id.tv_data)).getCurrentTextColor());
        View newest = list.getAdapter().getView(0, null, list);
        assertEquals("23.5C", ((TextView) newest.findViewById(R.id.tv_data)).getText().toString());
        assertEquals(Color.WHITE, ((TextView) newest.findViewById(R.id.tv_data)).getCurrentTextColor());
        main.findViewById(R.id.temp_btn).performClick();
        assertFalse(shown(main, R.id.lin_list));

        // A date with no stored readings empties the graph, and the date appears as yyyy-MM-dd.
        pickDate(main, 2020, 2, 3);
        assertEquals(0, temp.before.size());
        assertEquals("2020-02-03", Jobs.text(main, R.id.tv_graph_date));
    }

    @Test
    public void weekGraphAcrossTheEndOfAMonth() {
        MainActivity main = Jobs.main(sensor).get();
        // Noon readings on November 25 to 30, 2026, with temperature 20 + day / 10: 22.5 on the
        // 25th up to 23.0 on the 30th.
        for (int day = 25; day <= 30; day++) main.insert_data(20 + day / 10f, 40, 2026, 11, day, 12, 0, 0, 100);
        // November 2 lies outside the week picked below and must not appear.
        main.insert_data(30.0f, 40, 2026, 11, 2, 12, 0, 0, 100);
        main.insert_data(21.0f, 40, 2026, 12, 1, 12, 0, 0, 100);
        main.insert_data(22.0f, 40, 2026, 12, 2, 12, 0, 0, 100);
        main.insert_data(23.0f, 40, 2026, 12, 3, 12, 0, 0, 100);
        main.findViewById(R.id.week_btn).performClick();
        pickDate(main, 2026, 11, 29);
        main.findViewById(R.id.week_btn).performClick();
        // The picked day, 11/29, sits fourth of seven, with three days on each side, so the week
        // runs over into December.
        assertEquals("11/26 11/27 11/28 11/29 11/30 12/01 12/02", labels(main));
        GraphView temp = (GraphView) main.findViewById(R.id.graph_temp);
        // Seven points fall in range: November 26 to 30 (five) plus December 1 and 2. November 25
        // and December 3 are outside it.
        assertEquals(7, temp.before.size());
        assertEquals("12/02 Wed", temp.before.get(0).getDate());
        // x comes from the day's index in the week, not its hour: December 2 is index 6, giving 6
        // * 86400 / 6 = 86400, the right end of the axis.
        assertEquals(6 * 86400 / 6, temp.before.get(0).getX());
        // y is the temperature times ten: 22.0 gives 220.
        assertEquals(220, temp.before.get(0).getY());

        main.insert_data(19.0f, 40, 2026, 12, 30, 12, 0, 0, 100);
        main.insert_data(18.0f, 40, 2027, 1, 2, 12, 0, 0, 100);
        // Picking December 31 gives a week that crosses the year, 12/28 to 01/03. Only the
        // December 30 and January 2 readings fall inside it, and the newest, January 2, comes
        // first.
        pickDate(main, 2026, 12, 31);
        main.findViewById(R.id.week_btn).performClick();
        assertEquals("12/28 12/29 12/30 12/31 01/01 01/02 01/03", labels(main));
        assertEquals(2, temp.before.size());
        assertEquals("01/02 Sat", temp.before.get(0).getDate());
    }

    @Test
    public void monthGraphAveragesEachDay() {
        MainActivity main = Jobs.main(sensor).get();
        // The date is picked first; the month graph then covers the month of that date.
        pickDate(main, 2026, 11, 10);
        main.insert_data(20.0f, 40, 2026, 11, 1, 8, 0, 0, 100);
        // Two readings on November 1 are averaged into one point: temperature (20 + 22) / 2 = 21.0
        // gives y 210, and humidity (40 + 60) / 2 = 50.
        main.insert_data(22.0f, 60, 2026, 11, 1, 20, 0, 0, 300);
        main.insert_data(25.0f, 50, 2026, 11, 30, 12, 0, 0, 100);
        main.insert_data(24.0f, 50, 2026, 11, 29, 12, 0, 0, 100);
        // October 31 belongs to the previous month and is left out, leaving three points: November
        // 1, 29 and 30, newest first.
        main.insert_data(30.0f, 50, 2026, 10, 31, 12, 0, 0, 100);
        main.findViewById(R.id.month_btn).performClick();
        // Labels step by five days from 1 to 31, even though November has 30 days.
        assertEquals("11/1 11/6 11/11 11/16 11/21 11/26 11/31", labels(main));
        GraphView temp = (GraphView) main.findViewById(R.id.graph_temp);
        assertEquals(3, temp.before.size());
        // Index 1 is November 29, day index 28, so x = 86400 * 28 / 31. The month axis divides by
        // 31 whatever the month's length.
        assertEquals(86400 * 28 / 31, temp.before.get(1).getX());
        GraphPoint first = temp.before.get(2);
        assertEquals(210, first.getY());
        assertEquals(0, first.getX());
        assertEquals(50, ((GraphView) main.findViewById(R.id.graph_hum)).before.get(2).getY());
        assertEquals(86400 * 29 / 31, temp.before.get(0).getX());
    }

    @Test
    public void touchingAGraphShowsThePointUnderIt() {
        MainActivity main = Jobs.main(sensor).get();
        pickDate(main, 2026, 11, 10);
        main.insert_data(23.5f, 40, 2026, 11, 10, 12, 0, 0, 100);
        main.findViewById(R.id.day_btn).performClick();
        GraphView temp = (GraphView) main.findViewById(R.id.graph_temp);
        long now = SystemClock.uptimeMillis();
        // The only reading that day is at noon; a touch at x 301 picks it.
        temp.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 301, 10, 0));
        List<String> texts = new ArrayList<String>();
        // The canvas records every string drawText is given, so the test can see what the graph
        // paints: the touched point's value and its MM/dd HH:mm time.
        temp.draw(new Canvas(Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        });
        assertTrue(texts.toString(), texts.contains("23.5℃"));
        assertTrue(texts.toString(), texts.contains("11/10 12:00"));
    }

    @Test
    public void settingsAreKeptAcrossARestart() {
        MainActivity main = Jobs.main(sensor).get();
        // Sets alarm off, sound_on, and both check boxes. The second MainActivity below reads
        // these choices back.
        main.findViewById(R.id.alram_off).performClick();
        main.findViewById(R.id.sound_on).performClick();
        main.findViewById(R.id.y_check).performClick();
        main.findViewById(R.id.n_check).performClick();
        assertEquals(R.drawable.off_btn2, Jobs.background(main.findViewById(R.id.alram_off)));
        assertEquals(R.drawable.alram_off, Jobs.background(main.findViewById(R.id.alram_btn)));
        // alram_btn switches between its off and on images; the second click puts it back before
        // the screen is rebuilt.
        main.findViewById(R.id.alram_btn).performClick();
        assertEquals(R.drawable.alram_on, Jobs.background(main.findViewById(R.id.alram_btn)));
        main.findViewById(R.id.alram_btn).performClick();

        MainActivity again = Jobs.main(sensor).get();
        assertEquals(R.drawable.on_btn2, Jobs.background(again.findViewById(R.id.alram_on)));
        assertEquals(R.drawable.off_btn2, Jobs.background(again.findViewById(R.id.alram_off)));
        assertEquals(R.drawable.vibe_btn2, Jobs.background(again.findViewById(R.id.sound_on)));
        assertEquals(R.drawable.sound_btn, Jobs.background(again.findViewById(R.id.sound_off)));
        assertEquals(R.drawable.check, Jobs.background(again.findViewById(R.id.y_check)));
        assertEquals(R.drawable.check, Jobs.background(again.findViewById(R.id.n_check)));
        // y_check is a toggle: clicking it again clears the check.
        again.findViewById(R.id.y_check).performClick();
        assertEquals(R.drawable.uncheck, Jobs.background(again.findViewById(R.id.y_check)));
    }

    /** Robolectric's widget host, taking partial updates too: as a launcher does, it applies them to the shown view. */
    @Implements(AppWidgetManager.class)
    public static class WidgetHost extends ShadowAppWidgetManager {
        /**
         * reapply changes the view the shadow already holds for appWidgetId in place, rather than
         * inflating a new one.
         */
        @Implementation
        protected void partiallyUpdateAppWidget(int appWidgetId, RemoteViews views) {
            views.reapply(RuntimeEnvironment.getApplication(), getViewFor(appWidgetId));
        }
    }

    @Test
    @Config(shadows = WidgetHost.class)
    public void widgetsShowReadingsAndAskForFreshOnes() {
        // Two widgets, one for each provider class, each with its own layout.
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int small = widgets.createWidget(widget.class, R.layout.appwidget);
        int large = widgets.createWidget(widget2.class, R.layout.appwidget2);
        // Before any reading arrives, the small widget shows 0℃.
        assertEquals("0℃", ((TextView) widgets.getViewFor(small).findViewById(R.id.tv_temp)).getText().toString());

        // Connecting sends the reading to both widgets. 23.5 shows as 23℃: the fraction is
        // dropped, not rounded.
        MainActivity main = Jobs.connected(sensor);
        for (int id : new int[] {small, large}) {
            View view = widgets.getViewFor(id);
            assertEquals("23℃", ((TextView) view.findViewById(R.id.tv_temp)).getText().toString());
            assertEquals("45%", ((TextView) view.findViewById(R.id.tv_hum)).getText().toString());
            assertTrue(((TextView) view.findViewById(R.id.tv_time)).getText().toString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        }

        // the system's periodic update; each full update lays the widget out anew, as after a launcher restart
        widgets.setAlwaysRecreateViewsDuringUpdate(true);
        // After a full update that lays the widget out again, the large widget still shows the
        // last reading.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {small, large}));
        Jobs.after(10);
        assertEquals("23℃", ((TextView) widgets.getViewFor(large).findViewById(R.id.tv_temp)).getText().toString());
        // FLAG_NO_CREATE returns only a PendingIntent for UPDATE_WIDGET_DATA that already exists;
        // if the widget registered none, the result is null and shadowOf fails.
        PendingIntent click = PendingIntent.getBroadcast(app, 0, new Intent(MainActivity.UPDATE_WIDGET_DATA)
                .setPackage(app.getPackageName()), PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        assertTrue(shadowOf(click).isImmutable());
        // The refresh button sends a command starting with '+'. The sensor's 189 tenths arrive as
        // 18.9 on the main screen and as 18℃ on the small widget.
        int before = sensor.commands.size();
        sensor.temperature = 189;
        widgets.getViewFor(large).findViewById(R.id.btn_update).performClick();
        Jobs.after(100);
        assertEquals('+', sensor.commands.get(before)[0]);
        assertEquals("18.9", Jobs.text(main, R.id.tv_temp));
        assertEquals("18℃", ((TextView) widgets.getViewFor(small).findViewById(R.id.tv_temp)).getText().toString());
    }

    @Test
    public void lockScreenFollowsTheReadings() {
        // The preferences file torvizo is opened with mode 0, private. The lock screen reads temp
        // and hum from it when it opens; the broadcast afterwards replaces both values.
        app.getSharedPreferences("torvizo", 0).edit().putString("temp", "21.5").putString("hum", "40").commit();
        LockScreenActivity lock = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
        assertEquals("21.5", Jobs.text(lock, R.id.tv_temp));
        assertEquals("40", Jobs.text(lock, R.id.tv_hum));
        app.sendBroadcast(new Intent("kr.mtj.screen.data").putExtra("temp", "22.0").putExtra("hum", "41"));
        Jobs.after(10);
        assertEquals("22.0", Jobs.text(lock, R.id.tv_temp));
        assertEquals("41", Jobs.text(lock, R.id.tv_hum));
    }

    /**
     * Sends a full back press, key down then key up.
     */
    static void back(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Jobs.after(10);
    }

    /**
     * The first back only shows the exit toast and keeps the activity open; the second back
     * finishes it.
     */
    static void backTwice(Activity activity) {
        back(activity);
        assertEquals("한번더 누르면 종료됩니다.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        back(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tabScreensSwitchOpenTheDrawerAndCloseOnSecondBack() {
        Graph graph = Robolectric.buildActivity(Graph.class).setup().get();
        graph.findViewById(R.id.left_btn).performClick();
        // The three screens form a ring: Graph goes left to MainActivity and right to Alarm, and
        // Alarm goes left to Graph and right to MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(graph).getNextStartedActivity().getComponent().getClassName());
        graph.findViewById(R.id.right_btn).performClick();
        assertEquals(Alarm.class.getName(), shadowOf(graph).getNextStartedActivity().getComponent().getClassName());
        graph.findViewById(R.id.side_btn).performClick();
        // isDrawerOpen is checked only after Jobs.after(1000) and a Jobs.frame, once the drawer's
        // opening has had time to run.
        Jobs.after(1000);
        Jobs.frame(graph);
        assertTrue(((DrawerLayout) graph.findViewById(R.id.drawer_layout)).isDrawerOpen(graph.findViewById(R.id.drawer)));
        backTwice(graph);

        Alarm alarm = Robolectric.buildActivity(Alarm.class).setup().get();
        alarm.findViewById(R.id.left_btn).performClick();
        assertEquals(Graph.class.getName(), shadowOf(alarm).getNextStartedActivity().getComponent().getClassName());
        alarm.findViewById(R.id.right_btn).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(alarm).getNextStartedActivity().getComponent().getClassName());
        alarm.findViewById(R.id.side_btn).performClick();
        Jobs.after(1000);
        Jobs.frame(alarm);
        assertTrue(((DrawerLayout) alarm.findViewById(R.id.drawer_layout)).isDrawerOpen(alarm.findViewById(R.id.drawer)));
        backTwice(alarm);

        // MainActivity also needs two back presses to finish.
        backTwice(Jobs.main(sensor).get());
    }
}
