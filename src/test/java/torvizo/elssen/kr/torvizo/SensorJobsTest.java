/*
 * Robolectric tests of how MainActivity works with a sensor from the stubs package: connecting,
 * showing, saving and storing a reading, range colours, the wait when the sensor is silent, limits
 * on refreshes, settings passed both ways, alert notifications, renaming and reset, and
 * disconnecting. setUp calls Jobs.start and makes a new Sensor. A test either sets the sensor's
 * fields (temperature in tenths, humidity, LED level, ranges, battery, answering) before
 * connecting, or changes them and presses btn_live for a new reading. Commands the app sends are
 * read back from sensor.commands, where requests for a reading start with '+'.
 */
package torvizo.elssen.kr.torvizo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.florescu.android.rangeseekbar.RangeSeekBar;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import stubs.Sensor;

@RunWith(RobolectricTestRunner.class)
public class SensorJobsTest {
    Sensor sensor;
    Context app;

    @Before
    public void setUp() throws Exception {
        Jobs.start();
        app = RuntimeEnvironment.getApplication();
        sensor = new Sensor("C0:FF:EE:00:00:01");
    }

    /**
     * The app's preferences file torvizo, private mode 0, where readings and ranges are saved.
     */
    SharedPreferences pref() {
        return app.getSharedPreferences("torvizo", 0);
    }

    /**
     * Refresh tests compare this count before and after a press to see how many requests reached
     * the sensor.
     */
    int plusCommands() {
        int count = 0;
        for (byte[] command : sensor.commands) {
            if (command[0] == '+') count++;
        }
        return count;
    }

    /**
     * Returns null when nothing is posted under id. The tests use 1100 for the battery notice and
     * 110909 for alerts.
     */
    Notification notification(int id) {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getNotification(id);
    }

    /**
     * Sends one touch event at (x, y) with its down time and event time both set to now.
     */
    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void connectsAndShowsTheLiveReading() {
        // the system's handler, which ends the app on an uncaught exception, still gets it
        Thread.UncaughtExceptionHandler system = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> ended = new ArrayList<Throwable>();
        // The test handler is installed before connecting. The handler that is default afterwards
        // is called once and must reach the test handler exactly once, so any handler the app
        // installs has to pass the exception on. The finally block puts the system handler back
        // even if connecting throws.
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> ended.add(ex));
        MainActivity main;
        try {
            main = Jobs.connected(sensor);
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(system);
        }
        assertEquals(1, ended.size());
        // Connecting closes the progress dialog.
        assertFalse(((ProgressDialog) ShadowDialog.getLatestDialog()).isShowing());
        assertEquals(R.drawable.ble_on, Jobs.background(main.findViewById(R.id.ble_btn)));
        // The sensor's default reading, 23.5, 45 and 300, is in range, so the page gets good_bg.
        assertEquals("23.5", Jobs.text(main, R.id.tv_temp));
        assertEquals("45", Jobs.text(main, R.id.tv_hum));
        assertEquals("300", Jobs.text(main, R.id.tv_lux));
        assertEquals(R.drawable.good_bg, Jobs.background(main.findViewById(R.id.lin1)));
        assertEquals("23.5", pref().getString("temp", ""));
        assertEquals("45", pref().getString("hum", ""));
        assertEquals(300, pref().getInt("lux", 0));
        // DBHelper with database name torvizo.db and version 4 opens the app's store; its first
        // row must hold the same reading.
        try (Cursor row = new DBHelper(app, "torvizo.db", null, 4).getReadableDatabase()
                .rawQuery("select temper, humidity, lux from torvizo_data", null)) {
            assertTrue(row.moveToFirst());
            assertEquals(23.5, row.getDouble(0), 0.001);
            assertEquals(45, row.getInt(1));
            assertEquals(300, row.getInt(2));
        }
        // Keeps the last UPDATE_WIDGET broadcast sent. If there is none, the next assertion throws
        // NullPointerException.
        Intent widget = null;
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (MainActivity.UPDATE_WIDGET.equals(sent.getAction())) widget = sent;
        }
        assertEquals("23.5", widget.getStringExtra("temp"));
    }

    @Test
    public void readingOutsideTheRangeShowsBad() {
        // 412 tenths is 41.2 degrees, past the range. The page turns bad_bg, the temperature text
        // turns pink-red, and the in-range humidity text stays grey.
        sensor.temperature = 412;
        MainActivity main = Jobs.connected(sensor);
        assertEquals(R.drawable.bad_bg, Jobs.background(main.findViewById(R.id.lin1)));
        assertEquals(Color.rgb(238, 148, 156), ((TextView) main.findViewById(R.id.tv_temp)).getCurrentTextColor());
        assertEquals(Color.rgb(200, 200, 200), ((TextView) main.findViewById(R.id.tv_hum)).getCurrentTextColor());
    }

    @Test
    public void silentSensorLetsTheUserGoBackToTheScan() {
        // The sensor does not answer. The progress dialog stays non-cancellable at 14 s, becomes
        // cancellable by 15 s, and its message asks the user to try again. Cancelling it opens
        // DeviceScan and finishes MainActivity.
        sensor.answering = false;
        MainActivity main = Jobs.main(sensor).get();
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        Jobs.after(14000);
        assertFalse(shadowOf(dialog).isCancelable());
        Jobs.after(1000);
        assertTrue(shadowOf(dialog).isCancelable());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("다시 시도하시려면"));
        dialog.cancel();
        Jobs.after(10);
        assertEquals(DeviceScan.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void refreshAsksTheSensorAtMostOnceASecond() {
        MainActivity main = Jobs.connected(sensor);
        int before = plusCommands();
        sensor.temperature = 250;
        // Two presses in a row give one '+' request, so taps within a second are merged. After 1.1
        // s in all (500 + 600), a further tap sends a second request.
        main.findViewById(R.id.btn_live).performClick();
        main.findViewById(R.id.tv_good).performClick();
        Jobs.after(500);
        assertEquals(before + 1, plusCommands());
        assertEquals("25.0", Jobs.text(main, R.id.tv_temp));
        Jobs.after(600);
        main.findViewById(R.id.lin_good).performClick();
        assertEquals(before + 2, plusCommands());
    }

    @Test
    public void readingWithoutTemperatureAndHumidityIsDropped() {
        MainActivity main = Jobs.connected(sensor);
        // A reading with 0 temperature and 0 humidity is dropped: the screen and the saved temp
        // keep 23.5. The wait of one second lets the refresh go through.
        sensor.temperature = 0;
        sensor.humidity = 0;
        Jobs.after(1000);
        main.findViewById(R.id.btn_live).performClick();
        Jobs.after(500);
        assertEquals("23.5", Jobs.text(main, R.id.tv_temp));
        assertEquals("23.5", pref().getString("temp", ""));
    }

    @Test
    public void sensorSettingsReachTheScreen() {
        sensor.ledLv = 3;
        sensor.tempMin = 18;
        sensor.tempMax = 28;
        sensor.humMin = 35;
        sensor.humMax = 70;
        sensor.battery = 80;
        MainActivity main = Jobs.connected(sensor);
        // The wheel shows 7 minus the sensor's LED level, so ledLv 3 appears as 4.
        assertEquals(4, ((HoloCircleSeekBar) main.findViewById(R.id.picker)).getValue());
        assertEquals("ON", Jobs.text(main, R.id.tv_onoff));
        RangeSeekBar<?> temp = (RangeSeekBar<?>) main.findViewById(R.id.rsb_temp);
        RangeSeekBar<?> hum = (RangeSeekBar<?>) main.findViewById(R.id.rsb_hum);
        assertEquals(18, temp.getSelectedMinValue());
        assertEquals(28, temp.getSelectedMaxValue());
        assertEquals(35, hum.getSelectedMinValue());
        assertEquals(70, hum.getSelectedMaxValue());
        assertEquals(18, pref().getInt("tempMin", 0));
        assertEquals(70, pref().getInt("humMax", 0));
        // Battery 80 counts as low here: the low-battery image is shown and notification 1100 is
        // posted.
        assertEquals(R.drawable.battery_low, Jobs.background(main.findViewById(R.id.img_battery)));
        assertEquals("배터리가 부족합니다.", notification(1100).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void ledWheelAndRangeBarsReachTheSensor() {
        MainActivity main = Jobs.connected(sensor);
        HoloCircleSeekBar picker = (HoloCircleSeekBar) main.findViewById(R.id.picker);
        // a quarter turn clockwise from the top: level 7 * 90 / 360, about 2
        float cx = picker.getWidth() / 2f, cy = picker.getHeight() / 2f;
        touch(picker, MotionEvent.ACTION_DOWN, cx + 50, cy);
        touch(picker, MotionEvent.ACTION_UP, cx + 50, cy);
        // Wheel level 2 goes to the sensor as 7 - 2 = 5 once btn_live has asked again.
        assertEquals(2, picker.getValue());
        assertEquals("ON", Jobs.text(main, R.id.tv_onoff));
        assertEquals(R.drawable.led_on, Jobs.background(main.findViewById(R.id.img_onoff)));
        main.findViewById(R.id.btn_live).performClick();
        Jobs.after(500);
        assertEquals(5, sensor.ledLv);

        // The range bars are on the second page.
        main.findViewById(R.id.right_btn).performClick();
        RangeSeekBar<?> temp = (RangeSeekBar<?>) main.findViewById(R.id.rsb_temp);
        Jobs.after(10);
        float y = temp.getHeight() / 2f;
        // The left thumb is dragged from 20 to 15. The new minimum is saved as tempMin and sent to
        // the sensor.
        float left = thumbX(temp, 20);
        touch(temp, MotionEvent.ACTION_DOWN, left, y);
        touch(temp, MotionEvent.ACTION_MOVE, thumbX(temp, 15), y);
        touch(temp, MotionEvent.ACTION_UP, thumbX(temp, 15), y);
        assertEquals(15, pref().getInt("tempMin", 0));
        assertEquals(15, sensor.tempMin);
    }

    /** Where the range bar draws a value, -10 .. 50 across its width less the thumb padding. */
    static float thumbX(RangeSeekBar<?> bar, int value) {
        // The 16 dp thumb padding converted to pixels. Value 20 then lands at padding + 30 / 60 of
        // the width left, the middle of the bar.
        float padding = 16 * RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density;
        return padding + (value + 10) / 60f * (bar.getWidth() - 2 * padding);
    }

    @Test
    public void alertsFollowTheAlarmSettings() {
        MainActivity main = Jobs.connected(sensor);
        main.findViewById(R.id.y_check).performClick();
        main.findViewById(R.id.sound_on).performClick();
        Jobs.after(5000);
        sensor.temperature = 412;
        main.findViewById(R.id.btn_live).performClick();
        Jobs.after(500);
        // With y_check and sound_on, an out-of-range 41.2 reading posts alert 110909 with the
        // anomaly ticker, vibrating only.
        Notification alert = notification(110909);
        assertEquals("이상감지 알림", alert.tickerText.toString());
        assertEquals(Notification.DEFAULT_VIBRATE, alert.defaults);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
        // With alarms off, the same reading posts nothing.
        main.findViewById(R.id.alram_off).performClick();
        Jobs.after(1000);
        main.findViewById(R.id.btn_live).performClick();
        Jobs.after(500);
        assertNull(notification(110909));

        main.findViewById(R.id.alram_on).performClick();
        main.findViewById(R.id.y_check).performClick();
        main.findViewById(R.id.n_check).performClick();
        main.findViewById(R.id.sound_off).performClick();
        sensor.temperature = 235;
        // the phone's clock reads about noon, then an hour later: six 10-minute intervals on
        TimeZone zone = TimeZone.getDefault();
        // toNoon is the hour shift that makes the default zone read 12 o'clock now; at 03 GMT it
        // is +9, giving GMT+09:00. The %+03d format always writes a sign and two digits.
        int toNoon = 12 - Calendar.getInstance(TimeZone.getTimeZone("GMT")).get(Calendar.HOUR_OF_DAY);
        try {
            TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", toNoon)));
            Jobs.after(1000);
            main.findViewById(R.id.btn_live).performClick();
            Jobs.after(500);
            // At noon, with 23.5 in range, no regular alert is posted yet. An hour later one is
            // posted with both sound and vibration.
            assertNull(notification(110909));
            TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", toNoon + 1)));
            Jobs.after(1000);
            main.findViewById(R.id.btn_live).performClick();
            Jobs.after(500);
        } finally {
            // Restores the zone even if an assertion fails, so later tests see the real clock.
            TimeZone.setDefault(zone);
        }
        alert = notification(110909);
        assertEquals("정기 알림", alert.tickerText.toString());
        assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE, alert.defaults);
    }

    @Test
    public void drawerRenamesAndResetsTheSensor() {
        MainActivity main = Jobs.connected(sensor);
        // tempMin is set to 10 so that the reset can be seen bringing it back to 20.
        sensor.tempMin = 10;
        main.findViewById(R.id.lin_namechange).performClick();
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = (EditText) shadowOf(rename).getView();
        // The name is cut to its first eight characters: Bedroom123 becomes Bedroom1, on both the
        // sensor and its device.
        input.setText("Bedroom123");
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Jobs.after(10);
        assertEquals("Bedroom1", sensor.name);
        assertEquals("Bedroom1", sensor.device.getName());

        main.findViewById(R.id.lin_reset).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Jobs.after(10);
        assertEquals(20, sensor.tempMin);
        // After the reset, one new '+' request follows within 600 ms.
        int before = plusCommands();
        Jobs.after(600);
        assertEquals(before + 1, plusCommands());
    }

    @Test
    public void disconnectTurnsTheBleButtonOff() {
        MainActivity main = Jobs.connected(sensor);
        // A disconnect from the sensor's side turns the BLE button image off.
        sensor.disconnect();
        Jobs.after(10);
        assertEquals(R.drawable.ble_off, Jobs.background(main.findViewById(R.id.ble_btn)));

        // leaving the screen while the first readings are still being asked for
        ActivityController<MainActivity> left = Jobs.main(new Sensor("C0:FF:EE:00:00:08"));
        Jobs.after(1500);
        // The activity is torn down 1.5 s after it opens, and then 6 s more are run with it gone.
        left.pause().stop().destroy();
        Jobs.after(6000);
    }
}
