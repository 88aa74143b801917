/*
 * Runs the main screen for one BLE environment sensor. It binds to BluetoothLeService and reacts
 * to its broadcasts carrying temperature in tenths of a degree, humidity and lux. It shows these
 * on three swipeable pages (live values, limit settings, history graphs), stores every reading in
 * the torvizo_data SQLite table, and raises notifications when a reading leaves the saved limits
 * or a periodic interval passes. Limits, alarm switches and the last reading are shared through
 * the 'torvizo' SharedPreferences, which the range bars, the broadcast receiver and the GATT
 * callback all read and write. Connection setup, log clearing and alarm enabling are sequenced by
 * integer messages on a main-thread handler, and device commands are sent either through service
 * helpers or as byte writes to the SET_PARAMS characteristic.
 */
package torvizo.elssen.kr.torvizo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.NotificationCompat;
import android.text.InputFilter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import org.florescu.android.rangeseekbar.RangeSeekBar;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;
import java.util.UUID;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Implements View.OnClickListener for page buttons, drawer items and the two device dialogs, and
 * Observer so update() can refresh the live page; every other control is routed through bHandler.
 */
public class MainActivity extends Activity implements View.OnClickListener, Observer {
    // ------define-----
    public static final String UPDATE_WIDGET = "kr.mtj.torvizo.widget.update";
    /**
     * Action that mReceiver, registered in onCreate, answers by writing '+' to the SET_PARAMS
     * characteristic; UPDATE_WIDGET is the outgoing action that carries the formatted temperature
     * and humidity as string extras.
     */
    public static final String UPDATE_WIDGET_DATA = "kr.mtj.torvizo.widget.update.data";
    public static final String UPDATE_WIDGET_DATA_CALL = "kr.mtj.torvizo.widget.update.data.call";
    /**
     * Custom GATT service returned by getTorvizoService; the MEAS, SET_PARAMS, GET_PARAMS and
     * GET_LOGS characteristics below are fetched from it, so any of those lookups throws
     * NullPointerException while discovery has not yielded this service.
     */
    private static final UUID TORVIZO_SERV_UUID = UUID.fromString("0000181a-0000-1000-8000-00805f9b34fb");
    /**
     * Measurement characteristic: pair() enables its notifications, and each notification reaches
     * onCharacteristicChanged, which decodes bytes 0 to 13 of the packet.
     */
    private static final UUID TORVIZO_MEAS_UUID =
            UUID.fromString("00002AFC-0000-1000-8000-00805f9b34fb");
    /**
     * Command characteristic: every characteristic write in this class goes here, as a single
     * ASCII byte ('+', '*' or '@'), as 0x02 followed by a new name, or as 0x40 followed by four
     * packed date bytes.
     */
    private static final UUID TORVIZO_SET_PARAMS_UUID =
            UUID.fromString("00002AFD-0000-1000-8000-00805f9b34fb");
    /**
     * Parameter characteristic, read after each stored measurement packet; onCharacteristicRead
     * splits its value into serial bytes 1–4, LED level 5, limits 6–9 and two little-endian light
     * limits at 10–13.
     */
    private static final UUID TORVIZO_GET_PARAMS_UUID =
            UUID.fromString("00002AFE-0000-1000-8000-00805f9b34fb");
    private static final UUID TORVIZO_DATE_UUID =
            UUID.fromString("00002AFF-0000-1000-8000-00805f9b34fb");
    /**
     * Log characteristic read by getLogs; when that read completes, onCharacteristicRead schedules
     * delLogs five seconds later.
     */
    private static final UUID TORVIZO_GET_LOGS_UUID =
            UUID.fromString("00002B00-0000-1000-8000-00805f9b34fb");
    /**
     * Standard Client Characteristic Configuration descriptor; pair() writes
     * ENABLE_NOTIFICATION_VALUE to it, which the remote device needs in addition to the local
     * setCharacteristicNotification call before it sends notifications.
     */
    private static final UUID CLIENT_CHAR_CONFIG =
            UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Standard Battery service and its Battery Level characteristic, read through
     * request(BATT_LEVEL_UUID); the first byte of the returned value is taken as the percentage.
     */
    private static final UUID BATT_SERV_UUID = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
    private static final UUID BATT_LEVEL_UUID = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");
    /**
     * Standard Device Name characteristic; onCharacteristicRead returns early when a read of it
     * completes, so no other branch sees it.
     */
    private static final UUID UUID_CHAR_DEVICE_NAME = UUID
            .fromString("00002a00-0000-1000-8000-00805f9b34fb");

    private static final long READ_PERIOD = 5*1000;
    // ------Ble Setting------
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected and onDestroy; LED, limit,
     * reload, battery and parameter requests are all delegated to it, so those paths expect the
     * binding to have completed.
     */
    private BluetoothLeService mBluetoothLeService;
    /**
     * Taken from the launching intent's 'address' extra; used both to fetch the remote device in
     * onCreate and for the service's connect call once bound.
     */
    private String mDeviceAddress;
    private BluetoothManager mBluetoothManager;
    private BluetoothDevice mBluetoothTorvizo;
    /**
     * Copied from the service's mBluetoothGatt on ACTION_GATT_CONNECTED and null before that, so
     * direct reads and writes in this class either test it first or sit inside try blocks that
     * only log the resulting exception.
     */
    private BluetoothGatt mGatt;
    private ProgressBar mLoading;

    // 데이터
    int mTemp = 0;
    /**
     * Latest reading from ACTION_DATA_AVAILABLE: mTemp above is in tenths of a degree (267
     * displays as 26.7), mHum in percent and mLux as received; update() and viewChanger compare
     * them with the limits.
     */
    int mHum = 0;
    int mLux = 0;

    // 뷰페이저
    int linCheck = 0;
    // 노티
    NotificationCompat.Builder mCBuilder;
    /**
     * Notification IDs in use are 1100 for low battery and 110909 for both alarm kinds, so a newer
     * alarm replaces the previous one in the shade instead of adding another.
     */
    NotificationManager mNM;
    Notification mNoti;
    // 종료체크
    int end = 0;
    // led체크
    int ledChange = 0;
    // 데이터베이스
    final DBHelper dbm = new DBHelper(this, "torvizo.db", null, 4);

    // 알람설정값
    boolean alram = false;
    /**
     * Alarm switches mirrored in preferences: alram above is the master switch, sound true selects
     * vibrate-only defaults, y_alram enables out-of-range alerts and n_alram enables periodic
     * alerts.
     */
    boolean sound = false;
    boolean y_alram = false;
    boolean n_alram = false;
    /**
     * Comfort limits in whole degrees and whole percent; temperature checks compare them with
     * tenths by multiplying by 10, so tempMax 35 admits mTemp up to 350.
     */
    int tempMin = 0;
    int tempMax = 0;
    int humMin = 0;
    int humMax = 0;
    /**
     * Graph period: 0 is one day, 1 a seven-day window centred on the selected date, 2 a calendar
     * month; it selects both the query and the x-position formula.
     */
    int graphKind = 0;
    /**
     * Minutes between periodic alarms, set from SelectView's result and stored under 'timeAlram';
     * the notification code reads that preference rather than this field.
     */
    int timeAlram = 0;
    /**
     * Battery percentage reported by the device; above 90 the full icon shows, at 90 or below the
     * low icon shows and each report counts toward the low-battery notification.
     */
    short battery = 100;

    // 에디터
    SharedPreferences pref;
    /**
     * One editor shared by all handlers; each change is followed by commit(), which writes
     * synchronously, so values are stored before the next read of pref.
     */
    SharedPreferences.Editor editer;

    // 년-월-일 생성
    int year;
    /**
     * Date the graphs show, set to today in onCreate and replaced from the date picker; month is
     * 1-based here, so each Calendar.set subtracts 1 and the picker is opened with month - 1.
     */
    int month;
    int day;

    // 배열
    ArrayList<MyItem> array_temp = new ArrayList<MyItem>();
    /**
     * List rows for the graph currently drawn: temperGraph and temperGraph_month clear and refill
     * all three together, and the three list buttons hand these lists to new adapters.
     */
    ArrayList<MyItem> array_hum = new ArrayList<MyItem>();
    ArrayList<MyItem> array_lux = new ArrayList<MyItem>();

    // 로그로딩
    int logLoding = 0;
    /**
     * logLoding above is 1 between handler messages 1000 and 1001; while it is 1, update() does
     * nothing and both reading paths skip alarms.
     */
    String TAG = "mtj_new";

    // ------------View-----------
    RelativeLayout actionBar;
    LinearLayout lin1;
    LinearLayout lin2;
    LinearLayout lin3;
    LinearLayout lin_good;
    TextView tv_temp;
    TextView tv_hum;
    TextView tv_lux;
    TextView tv_text1;
    TextView tv_logo;
    ImageView img_circle_bg;
    /**
     * Circular LED picker with positions 0 to 7; position p stands for LED level 7 - p, so the
     * initial position 7 corresponds to level 0.
     */
    HoloCircleSeekBar picker;
    TextView tv_onoff;
    Button left_btn;
    Button right_btn;
    Button left_btn2;
    Button right_btn2;
    Button left_btn3;
    Button right_btn3;
    TextView img_onoff;
    TextView img_battery;
    TextView tv_battery;
    TextView tv_good;
    ProgressBar loding;
    Button side_btn;
    Button ble_btn;
    Button alram_btn;
    Button btn_live;
    // --------------SeekBar------------
    RangeSeekBar tempSeek;
    RangeSeekBar humSeek;
    // --------------Graph------------
    GraphView gvTemp;
    GraphView gvHum;
    GraphView gvLux;
    Button day_btn;
    Button week_btn;
    Button month_btn;
    LinearLayout lin_list;
    LinearLayout graph_bottom;
    ListView list;
    MyAdapter_list adapter;
    /**
     * Seven axis labels below the graphs: hours in day mode, the seven dates in week mode, and
     * days 1, 6, …, 31 in month mode.
     */
    TextView tv1;
    TextView tv2;
    TextView tv3;
    TextView tv4;
    TextView tv5;
    TextView tv6;
    TextView tv7;

    /**
     * Each of the three list buttons carries tag 0 or 1 for whether its list is open; listBtnSet
     * resets all three tags to 0.
     */
    Button temp_btn;
    Button hum_btn;
    Button light_btn;

    //----datePick----
    private DatePickerDialog.OnDateSetListener dateSetListener =
            new DatePickerDialog.OnDateSetListener() {
                // Date picker result: stores and displays the chosen date, then redraws the graph
                // for the current graphKind without touching the axis labels or period-button
                // highlights.
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    // monthOfYear is 0-based, so 1 is added for display and for the month field,
                    // while Calendar.set below takes it unchanged.
                    String msg = String.format("%d / %d / %d", year, monthOfYear + 1, dayOfMonth);
                    tv_graph_date.setText(String.format("%d-%02d-%02d", year, monthOfYear + 1, dayOfMonth));
                    MainActivity.this.year = year;
                    month = monthOfYear + 1;
                    day = dayOfMonth;

                    Toast.makeText(MainActivity.this, msg, Toast.LENGTH_SHORT).show();

                    // Day and month modes both go to temperGraph, which itself branches on
                    // graphKind between per-reading rows and per-day averages.
                    if (graphKind == 0) {
                        temperGraph(year, monthOfYear + 1, dayOfMonth);
                    } else if (graphKind == 1) {
                        // Week window runs from three days before to three days after the picked
                        // date, with Calendar rolling over month and year ends; picking day 2 of
                        // month 5 gives day 29 of month 4 to day 5 of month 5, which
                        // temperGraph_month handles with its two-month query.
                        Calendar cal = Calendar.getInstance();
                        cal.set(year, monthOfYear, dayOfMonth);
                        cal.add(Calendar.DAY_OF_MONTH, -3);
                        int startY = cal.get(Calendar.YEAR);
                        int startM = cal.get(Calendar.MONTH) + 1;
                        int startD = cal.get(Calendar.DAY_OF_MONTH);
                        cal.add(Calendar.DAY_OF_MONTH, 6);
                        int endY = cal.get(Calendar.YEAR);
                        int endM = cal.get(Calendar.MONTH) + 1;
                        int endD = cal.get(Calendar.DAY_OF_MONTH);

                        temperGraph_month(startY, startM, startD, endY, endM, endD);
                    } else if (graphKind == 2) {
                        temperGraph(year, monthOfYear + 1, dayOfMonth);
                    }
                }
            };

    //-----드로워----
    View drawerView;
    DrawerLayout dlDrawer;
    AlertDialog.Builder alert;

    LinearLayout lin_mail;
    LinearLayout lin_notice;
    LinearLayout lin_qna;
    LinearLayout lin_intro;
    LinearLayout lin_ver;

    //-----날짜설정-----
    TextView tv_graph_date;

    //---알람설정----
    Button btn_alram_on;
    Button btn_alram_off;
    Button btn_y_check;
    Button btn_n_check;
    Button btn_sound_on;
    Button btn_sound_off;
    Button time_btn;

    /**
     * Connection dialog shown in onCreate; message 0 or 1001 closes it, and messages -1 and 445
     * make it cancellable, where cancelling opens DeviceScan.
     */
    ProgressDialog mProgress;
    BroadcastReceiver mReceiver;
    /**
     * Set to 1 in onDestroy so a late message 444 does not start DeviceScan after this activity is
     * gone.
     */
    int destroy = 0;
    /**
     * Guards onResume so mGattUpdateReceiver is registered only on the first resume; onDestroy is
     * the only place it is unregistered.
     */
    int check_receiver = 0;
    /**
     * Retries made by message -1 after notiON fails, capped at 3; message 445 checks it to choose
     * the dialog text.
     */
    int reStartCount = 0;
    /**
     * Plain handler for delayed BLE work (reloads, parameter and battery requests, '+' writes);
     * onDestroy clears it so none of these runnables run after teardown.
     */
    private Handler mHandler = new Handler();

    /**
     * Issues a GATT read chosen by UUID: battery level through the battery service, nothing but a
     * 2 ms pause for SET_PARAMS, and any other UUID from the custom service; reads are skipped
     * while mGatt is null.
     */
    private void request(UUID what) {
        if (what.equals(TORVIZO_SET_PARAMS_UUID)) {
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else if (what.equals(BATT_LEVEL_UUID)) {
            if (mGatt != null) {
                BluetoothGattCharacteristic batteryChar = getBatteryService().getCharacteristic(what);
                mGatt.readCharacteristic(batteryChar);
            }
        } else {
            if (mGatt != null) mGatt.readCharacteristic(getTorvizoService().getCharacteristic(what));
        }
        Log.v("mtj", "request() : UUID " + what);
    }
    // --------알람설정-----------

    void alram_set(boolean alram) {
        // Updates the on/off buttons and the header bell (one image on page 0, another on the
        // other pages) and persists the flag; it does not assign the alram field, so callers set
        // that themselves.
        if (alram) {
            btn_alram_on.setBackgroundResource(R.drawable.on_btn);
            btn_alram_off.setBackgroundResource(R.drawable.off_btn);
        } else {
            btn_alram_on.setBackgroundResource(R.drawable.on_btn2);
            btn_alram_off.setBackgroundResource(R.drawable.off_btn2);
        }
        if (alram) {
            if (linCheck == 0) {
                alram_btn.setBackgroundResource(R.drawable.alram_on);
            } else {
                alram_btn.setBackgroundResource(R.drawable.alram_on2);
            }
        } else {
            if (linCheck == 0) {
                alram_btn.setBackgroundResource(R.drawable.alram_off);
            } else {
                alram_btn.setBackgroundResource(R.drawable.alram_on2_off);
            }
        }
        // Stored under 'alram'; the reading handlers consult this preference, defaulting to true,
        // rather than the field.
        editer.putBoolean("alram", alram);
        editer.commit();
    }

    // --------소리설정----------
    void sound_set(boolean alram) {
        // true shows vibrate as selected and limits notification defaults to vibration; false
        // selects sound plus vibration. mCBuilder must already exist, which is why onCreate calls
        // this after building it.
        if (alram) {
            btn_sound_on.setBackgroundResource(R.drawable.vibe_btn2);
            btn_sound_off.setBackgroundResource(R.drawable.sound_btn);
            mCBuilder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
        } else {
            btn_sound_on.setBackgroundResource(R.drawable.vibe_btn);
            btn_sound_off.setBackgroundResource(R.drawable.sound_btn2);
            mCBuilder.setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE);
        }
        editer.putBoolean("sound", alram);
        editer.commit();
    }

    // ---------반환값-----------
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 10, the interval picker opened by time_btn, is handled, and the minute
        // count arrives as the result code itself.
        switch (requestCode) {
            case 10:
                // Only positive codes are taken as minutes, so RESULT_OK (-1) and RESULT_CANCELED
                // (0) both leave the interval unchanged.
                if (resultCode > 0) {
                    time_btn.setText(resultCode + " 분");
                    timeAlram = resultCode;

                    editer.putInt("timeAlram", timeAlram);
                    editer.commit();
                }
                break;
        }
    }

    /**
     * Clears the three period-button highlights, redraws the graph for the current graphKind and
     * closes any open list; callers highlight the chosen button afterwards and, for day and month,
     * set the axis labels beforehand.
     */
    void graphBtnSet() {
        day_btn.setBackgroundResource(R.drawable.g_btn);
        week_btn.setBackgroundResource(R.drawable.g_btn);
        month_btn.setBackgroundResource(R.drawable.g_btn);

        // Week mode uses the same ±3-day window as the date picker, then fills the seven labels
        // from the start date onwards.
        if (graphKind == 1) {
            Calendar cal = Calendar.getInstance();
            cal.set(year, month - 1, day);
            cal.add(Calendar.DAY_OF_MONTH, -3);
            int startY = cal.get(Calendar.YEAR);
            int startM = cal.get(Calendar.MONTH) + 1;
            int startD = cal.get(Calendar.DAY_OF_MONTH);
            cal.add(Calendar.DAY_OF_MONTH, 6);
            int endY = cal.get(Calendar.YEAR);
            int endM = cal.get(Calendar.MONTH) + 1;
            int endD = cal.get(Calendar.DAY_OF_MONTH);

            temperGraph_month(startY, startM, startD, endY, endM, endD);
            graph_bottom.setBackgroundResource(R.drawable.graph_week);
            // After the +6 step cal sits on the end date, so stepping back 6 returns to the start;
            // each following +1 moves one day on, giving tv1 the first day and tv7 the last.
            cal.add(Calendar.DAY_OF_MONTH, -6);
            int m = cal.get(Calendar.MONTH) + 1;
            int d = cal.get(Calendar.DAY_OF_MONTH);
            tv1.setText(String.format("%02d/%02d", m, d));
            cal.add(Calendar.DAY_OF_MONTH, 1);
            m = cal.get(Calendar.MONTH) + 1;
            d = cal.get(Calendar.DAY_OF_MONTH);
            tv2.setText(String.format("%02d/%02d", m, d));
            cal.add(Calendar.DAY_OF_MONTH, 1);
            m = cal.get(Calendar.MONTH) + 1;
            d = cal.get(Calendar.DAY_OF_MONTH);
            tv3.setText(String.format("%02d/%02d", m, d));
            cal.add(Calendar.DAY_OF_MONTH, 1);
            m = cal.get(Calendar.MONTH) + 1;
            d = cal.get(Calendar.DAY_OF_MONTH);
            tv4.setText(String.format("%02d/%02d", m, d));
            cal.add(Calendar.DAY_OF_MONTH, 1);
            m = cal.get(Calendar.MONTH) + 1;
            d = cal.get(Calendar.DAY_OF_MONTH);
            tv5.setText(String.format("%02d/%02d", m, d));
            cal.add(Calendar.DAY_OF_MONTH, 1);
            m = cal.get(Calendar.MONTH) + 1;
            d = cal.get(Calendar.DAY_OF_MONTH);
            tv6.setText(String.format("%02d/%02d", m, d));
            cal.add(Calendar.DAY_OF_MONTH, 1);
            m = cal.get(Calendar.MONTH) + 1;
            d = cal.get(Calendar.DAY_OF_MONTH);
            tv7.setText(String.format("%02d/%02d", m, d));

            cal.add(Calendar.DAY_OF_MONTH, 1);
        } else {
            // Day and month modes; temperGraph picks its query from graphKind.
            temperGraph(year, month, day);
        }
        listBtnSet();
    }

    /**
     * Restores the three list buttons to their unselected images and tag 0 and hides the list, so
     * opening one list first closes any other.
     */
    void listBtnSet() {
        temp_btn.setBackgroundResource(R.drawable.g_temp_bg);
        hum_btn.setBackgroundResource(R.drawable.g_hum_bg);
        light_btn.setBackgroundResource(R.drawable.g_light_bg);
        temp_btn.setTag(0);
        hum_btn.setTag(0);
        light_btn.setTag(0);
        lin_list.setVisibility(View.GONE);
    }

    // ---------Graph---------
    void temperGraph(int year, int month, int day) {
        // Draws day or month graphs: clears the plots and lists, queries torvizo_data, then adds
        // one point and one list row per accepted row. The x value is seconds since midnight in
        // day mode, or the day's index scaled into the same 0–86400 range in month mode; y is
        // temperature in tenths, humidity or lux.
        gvTemp.pointRemove();
        gvHum.pointRemove();
        gvLux.pointRemove();

        array_temp.clear();
        array_hum.clear();
        array_lux.clear();

        // A fresh readable handle per call, closed together with the cursor at the end of the
        // method.
        SQLiteDatabase db_read = dbm.getReadableDatabase();
        Cursor cursor;
        // Every query selects temper, humidity, lux, year, month, day, hour, minu, sec in that
        // order, which the index-based getters below rely on; rows come newest first.
        switch (graphKind) {
            case 0:
                graph_bottom.setBackgroundResource(R.drawable.graph_day);
                cursor = db_read.rawQuery("select temper,humidity,lux,year,month,day,hour,minu,sec from torvizo_data where " +
                        "year = '" + year + "' and " + "month = '" + month + "' and day = '" + day + "'" + " order by year desc, month desc,day desc,hour desc,minu desc,sec desc", null);

                Log.v("mtj", "sql - " + "select temper,humidity,lux,year,month,day,hour,minu,sec from torvizo_data where " +
                        "year = '" + year + "' and " + "month = '" + month + "' and day = '" + day + "'" + " order by year desc, month desc,day desc,hour desc,minu desc,sec desc");
                break;
            // Month mode returns one averaged row per day of the month; the hour, minute and
            // second columns then come from whichever row SQLite picks within each group.
            case 2:
                graph_bottom.setBackgroundResource(R.drawable.graph_month);
                // 일별 평균
                cursor = db_read.rawQuery("select AVG(temper) as avrt,AVG(humidity) as avrh,AVG(lux) as avrl,year,month,day,hour,minu,sec from torvizo_data where " +
                        "year = '" + year + "' and " + "month = '" + month + "' group by day order by year desc, month desc,day desc", null);
                Log.v("mtj", "sql - " + "select AVG(temper) as avrt,AVG(humidity) as avrh,AVG(lux) as avrl,year,month,day,hour,minu,sec from torvizo_data where " +
                        "year = '" + year + "' and " + "month = '" + month + "' group by day order by year desc, month desc,day desc");
                break;
            default:
                cursor = db_read.rawQuery("select temper,humidity,lux,year,month,day,hour,minu,sec from torvizo_data where " +
                        "year = '" + year + "' and " + "month = '" + month + "' and day = '" + day + "'" + " order by year desc, month desc,day desc,hour desc,minu desc,sec desc", null);
                break;
        }

        // Reused for every row; month mode resets it to the first of the month inside the loop.
        Calendar cal = Calendar.getInstance();
        int week = 0;
        String strW = "";

        // Hour and minute of the last accepted row; starting at -1 lets the first row through.
        int beforeH = -1;
        int beforeM = -1;

        while (cursor.moveToNext()) {
            float temper = cursor.getFloat(0);
            int hum = cursor.getInt(1);
            int lux = cursor.getInt(2);
            String dateStr = cursor.getInt(3) + "-" + cursor.getInt(4) + "-" + cursor.getInt(5) + " " + cursor
                    .getInt(6) + ":" + cursor.getInt(7) + ":" + cursor.getInt(8);
            // Month (1-based) converted to Calendar's 0-based month; only month mode uses this
            // starting point.
            cal.set(year, month - 1, 1);
            int time = 0;
            // Walks day by day from the 1st until the date equals the row's date; time is computed
            // before each step, so day 1 gives 0 and day 16 gives 86400*15/31 = 41806. Without a
            // match the walk stops after 32 passes with time 86400. week keeps the weekday of the
            // last date tested.
            if (graphKind == 2) {
                // 해당 날짜가 그 달의 몇 번째 날인지 찾아 x 위치를 정한다
                int dayCount = 0;
                int startY;
                int startM;
                int startD;
                do {
                    time = 24 * 60 * 60 * dayCount / 31;
                    startY = cal.get(Calendar.YEAR);
                    startM = cal.get(Calendar.MONTH) + 1;
                    startD = cal.get(Calendar.DAY_OF_MONTH);
                    week = cal.get(Calendar.DAY_OF_WEEK);
                    cal.add(Calendar.DAY_OF_MONTH, 1);
                    dayCount++;
                }
                while (dayCount <= 31 && !(cursor.getInt(3) == startY && cursor.getInt(4) == startM && cursor.getInt(5) == startD));
            } else {
                // Day-mode x value is seconds since midnight, e.g. 13:45:30 gives 49530.
                int h = cursor.getInt(6) * 60 * 60;
                int m = cursor.getInt(7) * 60;
                int s = cursor.getInt(8);
                time = h + m + s;
            }

            // Temperature as an integer in tenths, truncated toward zero, to fit the integer y
            // values the plots take.
            int temp = (int) (temper * 10);
            Log.v("mtj", "temper - " + temp + ", hum - " + hum + ", date - " + dateStr);
            MyItem item_temp = new MyItem();
            MyItem item_hum = new MyItem();
            MyItem item_lux = new MyItem();
            // week is set only in month mode; in day mode it stays 0, strW stays empty, and the
            // rows show the time instead.
            switch (week) {
                case 1:
                    strW = "Sun";
                    break;
                case 2:
                    strW = "Mon";
                    break;
                case 3:
                    strW = "Tue";
                    break;
                case 4:
                    strW = "Wed";
                    break;
                case 5:
                    strW = "Thu";
                    break;
                case 6:
                    strW = "Fri";
                    break;
                case 7:
                    strW = "Sat";
                    break;
            }
            // Day-mode rows show the date as MM/DD and the time as HH:mm.
            if (graphKind == 0) {
                item_temp.setData(temp / 10.0f + "C");
                item_temp.setYear(cursor.getInt(3));
                item_temp.setDate1(String.format("%02d", cursor.getInt(4)) + "/" +
                        String.format("%02d", cursor.getInt(5)));
                item_temp.setDate2(String.format("%02d", cursor.getInt(6)) + ":" +
                        String.format("%02d", cursor.getInt(7)));
                // check 1 marks a value at or beyond a limit; a value exactly equal to tempMin or
                // tempMax is marked too.
                if (tempMax <= temp / 10.0f || tempMin >= temp / 10.0f) {
                    item_temp.setCheck(1);
                } else {
                    item_temp.setCheck(0);
                }
                item_hum.setData(hum + "%");
                item_hum.setYear(cursor.getInt(3));
                item_hum.setDate1(String.format("%02d", cursor.getInt(4)) + "/" +
                        String.format("%02d", cursor.getInt(5)));
                item_hum.setDate2(String.format("%02d", cursor.getInt(6)) + ":" +
                        String.format("%02d", cursor.getInt(7)));
                if (humMax <= hum || humMin >= hum) {
                    item_hum.setCheck(1);
                } else {
                    item_hum.setCheck(0);
                }
                item_lux.setData(lux + "");
                item_lux.setYear(cursor.getInt(3));
                item_lux.setDate1(String.format("%02d", cursor.getInt(4)) + "/" +
                        String.format("%02d", cursor.getInt(5)));
                item_lux.setDate2(String.format("%02d", cursor.getInt(6)) + ":" +
                        String.format("%02d", cursor.getInt(7)));
            } else {
                // Week and month rows show the weekday name in place of the time; this temperature
                // date is not zero-padded, unlike the humidity and lux dates.
                item_temp.setData(temp / 10.0f + "C");
                item_temp.setYear(cursor.getInt(3));
                item_temp.setDate1(cursor.getInt(4) + "/" + cursor.getInt(5));
                item_temp.setDate2(strW);
                if (tempMax <= temp / 10.0f || tempMin >= temp / 10.0f) {
                    item_temp.setCheck(1);
                } else {
                    item_temp.setCheck(0);
                }
                item_hum.setData(hum + "%");
                item_hum.setYear(cursor.getInt(3));
                item_hum.setDate1(String.format("%02d", cursor.getInt(4)) + "/" +
                        String.format("%02d", cursor.getInt(5)));
                item_hum.setDate2(strW);
                if (humMax <= hum || humMin >= hum) {
                    item_hum.setCheck(1);
                } else {
                    item_hum.setCheck(0);
                }
                item_lux.setData(lux + "lux");
                item_lux.setYear(cursor.getInt(3));
                item_lux.setDate1(String.format("%02d", cursor.getInt(4)) + "/" +
                        String.format("%02d", cursor.getInt(5)));
                item_lux.setDate2(strW);
            }
            // 같은 시:분 데이터는 한 번만 추가 (월별 평균은 하루에 한 줄)
            if (graphKind == 2 || !(beforeH == cursor.getInt(6) && beforeM == cursor.getInt(7))) {
                // Outside month mode a row sharing the previous row's hour and minute is skipped;
                // since rows are newest first, the latest second within each minute is the one
                // kept.
                array_temp.add(item_temp);
                array_hum.add(item_hum);
                array_lux.add(item_lux);

                beforeH = cursor.getInt(6);
                beforeM = cursor.getInt(7);

                // Each point's label is the row's date text followed by its time or weekday.
                gvTemp.addPoint(time, temp, item_temp.getDate1() + " " + item_temp.getDate2());
                gvHum.addPoint(time, hum, item_hum.getDate1() + " " + item_hum.getDate2());
                gvLux.addPoint(time, lux, item_lux.getDate1() + " " + item_lux.getDate2());
            }
        }
        cursor.close();
        db_read.close();
    }

    /**
     * Draws the seven-day graph from per-day averages between the start and end dates, both
     * inclusive. Each day's x value is its offset from the start scaled as 86400*offset/6, so the
     * start lands at 0, the middle day at 43200 and the end at 86400.
     */
    void temperGraph_month(int year, int month, int day, int eY, int eM, int eD) {
        gvTemp.pointRemove();
        gvHum.pointRemove();
        gvLux.pointRemove();

        array_temp.clear();
        array_hum.clear();
        array_lux.clear();

        SQLiteDatabase db_read = dbm.getReadableDatabase();
        Cursor cursor;
        // Same-month window: plain range checks on year, month and day. When the window crosses a
        // month end the else branch instead matches day >= start in the first month or day <= end
        // in the second, binding the six values as parameters.
        if (month == eM) {
            cursor = db_read.rawQuery("select AVG(temper) as avrt,AVG(humidity) as avrh,AVG(lux) as avrl ,year,month,day,hour,minu,sec from torvizo_data where " +
                    "year >= '" + year + "' and year <= '" + eY + "' and " + "month >= '" + month + "' and month <= '" + eM + "' " +
                    "and day >= '" + day + "' and day <= '" + eD + "' " +
                    "group by day order by year desc, month desc,day desc", null);
            Log.v("mtj", "sql - " + "select AVG(temper) as avrt,AVG(humidity) as avrh,AVG(lux) as avrl ,year,month,day,hour,minu,sec from torvizo_data where " +
                    "year >= '" + year + "' and year <= '" + eY + "' and " + "month >= '" + month + "' and month <= '" + eM + "' " +
                    "and day >= '" + day + "' and day <= '" + eD + "' " +
                    "group by day order by year desc, month desc,day desc");
        } else {
            // 월이 바뀌는 주: 첫 달의 day 이후와 다음 달의 eD 까지
            cursor = db_read.rawQuery("select AVG(temper) as avrt,AVG(humidity) as avrh,AVG(lux) as avrl ,year,month,day,hour,minu,sec from torvizo_data where " +
                    "( year = ? and month = ? and day >= ? ) or ( year = ? and month = ? and day <= ? ) " +
                    "group by day order by year desc, month desc,day desc",
                    new String[]{"" + year, "" + month, "" + day, "" + eY, "" + eM, "" + eD});
            Log.v("mtj", "sql - " + "select AVG(temper) as avrt,AVG(humidity) as avrh,AVG(lux) as avrl ,year,month,day,hour,minu,sec from torvizo_data where " +
                    "( year = " + year + " and month = " + month + " and day >= " + day + " ) or ( year = " + eY + " and month = " + eM + " and day <= " + eD + " ) " +
                    "group by day order by year desc, month desc,day desc");
        }

        Calendar cal = Calendar.getInstance();
        Log.v("mtj", "cursor.getCount() - " + cursor.getCount());
        while (cursor.moveToNext()) {
            float temper = cursor.getFloat(0);
            int hum = cursor.getInt(1);
            int lux = cursor.getInt(2);
            String dateStr = cursor.getInt(3) + "-" + cursor.getInt(4) + "-" + cursor.getInt(5) + " " + cursor
                    .getInt(6) + ":" + cursor.getInt(7) + ":" + cursor.getInt(8);
            // Each row restarts the walk from the window's start date.
            cal.set(year, month - 1, day);
            int dayCount = 0;
            int startY;
            int startM;
            int startD;
            int week;
            String strW = "";
            int time;
            do {
                // Offset is computed before the step, so a row on the start date gets 0 and one
                // three days later gets 86400*3/6 = 43200; a row matching none of the seven dates
                // ends with 86400.
                time = 24 * 60 * 60 * dayCount / 6;
                startY = cal.get(Calendar.YEAR);
                startM = cal.get(Calendar.MONTH) + 1;
                startD = cal.get(Calendar.DAY_OF_MONTH);
                week = cal.get(Calendar.DAY_OF_WEEK);

                cal.add(Calendar.DAY_OF_MONTH, 1);
                Log.v("mtj", startY + "-" + startM + "-" + startD + " / " + week);
                dayCount++;
            }
            while (dayCount <= 6 && !(cursor.getInt(3) == startY && cursor.getInt(4) == startM && cursor
                    .getInt(5) == startD));
            switch (week) {
                case 1:
                    strW = "Sun";
                    break;
                case 2:
                    strW = "Mon";
                    break;
                case 3:
                    strW = "Tue";
                    break;
                case 4:
                    strW = "Wed";
                    break;
                case 5:
                    strW = "Thu";
                    break;
                case 6:
                    strW = "Fri";
                    break;
                case 7:
                    strW = "Sat";
                    break;
            }
            // Same tenths conversion and limit marking as temperGraph; every averaged row is kept,
            // as the query yields one per day.
            int temp = (int) (temper * 10);
            Log.v("mtj", "temper - " + temp + ", hum - " + hum + ", date - " + dateStr);
            MyItem item_temp = new MyItem();
            MyItem item_hum = new MyItem();
            MyItem item_lux = new MyItem();

            item_temp.setData(temp / 10.0f + "C");
            item_temp.setYear(cursor.getInt(3));
            item_temp.setDate1(String.format("%02d", cursor.getInt(4)) + "/" +
                    String.format("%02d", cursor.getInt(5)));
            item_temp.setDate2(strW);
            if (tempMax <= temp / 10.0f || tempMin >= temp / 10.0f) {
                item_temp.setCheck(1);
            } else {
                item_temp.setCheck(0);
            }
            item_hum.setData(hum + "%");
            item_hum.setYear(cursor.getInt(3));
            item_hum.setDate1(String.format("%02d", cursor.getInt(4)) + "/" +
                    String.format("%02d", cursor.getInt(5)));
            item_hum.setDate2(strW);
            if (humMax <= hum || humMin >= hum) {
                item_hum.setCheck(1);
            } else {
                item_hum.setCheck(0);
            }
            item_lux.setData(lux + "lux");
            item_lux.setYear(cursor.getInt(3));
            item_lux.setDate1(String.format("%02d", cursor.getInt(4)) + "/" +
                    String.format("%02d", cursor.getInt(5)));
            item_lux.setDate2(strW);

            // The three lists and three plots are filled in step, so list position n and point n
            // describe the same day.
            array_temp.add(item_temp);
            array_hum.add(item_hum);
            array_lux.add(item_lux);

            gvTemp.addPoint(time, temp, item_temp.getDate1() + " " + item_temp.getDate2());
            gvHum.addPoint(time, hum, item_hum.getDate1() + " " + item_hum.getDate2());
            gvLux.addPoint(time, lux, item_lux.getDate1() + " " + item_lux.getDate2());
        }
        cursor.close();
        db_read.close();
    }

    @Override
    protected void onDestroy() {
        // The flag comes first so message 444 no longer restarts scanning; then the service link
        // is torn down, both receivers are unregistered and pending messages and runnables on both
        // handlers are dropped so none fire against a finished activity.
        destroy = 1;
        mBluetoothLeService.disconnect();
        mBluetoothLeService.close();
        unregisterReceiver(mReceiver);
        unregisterReceiver(mGattUpdateReceiver);
        unbindService(mServiceConnection);
        mBluetoothLeService = null;
        mHandler.removeCallbacksAndMessages(null);
        handler.removeCallbacksAndMessages(null);

        // 'destroy' reads true from here on and false again once onCreate runs.
        editer.putBoolean("destroy", true);
        editer.commit();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (check_receiver == 0) {
            registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
            check_receiver = 1;
        }
    }

    /**
     * Actions mGattUpdateReceiver handles; the READ_RSSI action is accepted but its branch does
     * nothing.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothLeService.ACTION_GATT_CONNECTED);
        intentFilter.addAction(BluetoothLeService.ACTION_GATT_NOTION);
        intentFilter.addAction(BluetoothLeService.ACTION_GATT_DISCONNECTED);
        intentFilter.addAction(BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED);
        intentFilter.addAction(BluetoothLeService.ACTION_DATA_AVAILABLE);
        intentFilter.addAction("torvizo.elssen.kr.READ_RSSI");
        intentFilter.addAction(BluetoothLeService.EXTRAS_DEVICE_BATTERY);
        intentFilter.addAction(BluetoothLeService.ACTION_GET_PARAMS);
        return intentFilter;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Both getters return null when mGatt is null or discovery did not yield the service;
     * getCharacteristic called on that null result throws NullPointerException.
     */
    private BluetoothGattService getTorvizoService() {
        return (mGatt != null) ? mGatt.getService(TORVIZO_SERV_UUID) : null;
    }

    private BluetoothGattService getBatteryService() {
        return (mGatt != null) ? mGatt.getService(BATT_SERV_UUID) : null;
    }

    // ----------LED체크----------
    void ledCheck(){
        // Any level above 0 shows the lit styling (white texts, red ring, 'ON'); level 0 greys the
        // texts and ring and shows 'OFF'.
        if (ledChange > 0) {
            tv_lux.setTextColor(Color.rgb(255, 255, 255));
            tv_onoff.setTextColor(Color.rgb(255, 255, 255));
            tv_battery.setTextColor(Color.rgb(255, 255, 255));
            tv_text1.setTextColor(Color.rgb(255, 255, 255));

            img_circle_bg.setImageResource(R.drawable.seekbg);
            tv_onoff.setText("ON");
            picker.circleSet(Color.rgb(255, 0, 0));
            img_onoff.setBackgroundResource(R.drawable.led_on);
        } else {
            tv_lux.setTextColor(Color.rgb(194, 194, 194));
            tv_onoff.setTextColor(Color.rgb(194, 194, 194));
            tv_battery.setTextColor(Color.rgb(194, 194, 194));
            tv_text1.setTextColor(Color.rgb(194, 194, 194));

            picker.circleSet(Color.rgb(200, 200, 200));
            img_circle_bg.setImageResource(R.drawable.seekbg2);

            tv_onoff.setText("OFF");
            img_onoff.setBackgroundResource(R.drawable.led_off);
        }
    }

    /**
     * Observer callback whose view work is posted with runOnUiThread, so the notifying thread does
     * not matter. It reloads the limits from preferences (15 for any missing one), pushes the
     * current reading to the widget, recolours the page and values against the limits and, outside
     * the time-set phase, refreshes texts and the low-battery notice.
     */
    @Override
    public void update(Observable observable, Object data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Skipped entirely while logs are loading, that is between messages 1000 and 1001.
                if(logLoding==0){
                    tempMin = pref.getInt("tempMin", 15);
                    tempMax = pref.getInt("tempMax", 15);
                    humMin = pref.getInt("humMin", 15);
                    humMax = pref.getInt("humMax", 15);
                    tempSeek.setSelectedMinValue(tempMin);
                    tempSeek.setSelectedMaxValue(tempMax);
                    humSeek.setSelectedMinValue(humMin);
                    humSeek.setSelectedMaxValue(humMax);

                    Intent intent = new Intent(UPDATE_WIDGET);
                    intent.putExtra("temp", "" + mTemp / 10.f);
                    intent.putExtra("hum", "" + mHum);
                    sendBroadcast(intent);

                    if (linCheck == 0) {
                        // The good/bad background and header change only while the live page is
                        // shown; other pages keep their white header.
                        if (mTemp >= (tempMin * 10) && mTemp <= (tempMax * 10) && mHum >= humMin && mHum <= humMax) {
                            lin1.setBackgroundResource(R.drawable.good_bg);
                            actionBar.setBackgroundResource(R.drawable.good_top);
                            tv_good.setBackgroundResource(R.drawable.good);
                        } else {
                            lin1.setBackgroundResource(R.drawable.bad_bg);
                            actionBar.setBackgroundResource(R.drawable.bad_top);
                            tv_good.setBackgroundResource(R.drawable.bad);
                        }
                    }

                    if (mTemp >= (tempMin * 10) && mTemp <= (tempMax * 10)) {
                        tv_temp.setTextColor(Color.rgb(200, 200, 200));
                    } else {
                        tv_temp.setTextColor(Color.rgb(238, 148, 156));
                    }

                    if (mHum >= humMin && mHum <= humMax) {
                        tv_hum.setTextColor(Color.rgb(200, 200, 200));
                    } else {
                        tv_hum.setTextColor(Color.rgb(238, 148, 156));
                    }

                    // timeSetCheck is 1 during the wait before delLogs and after dateSet or
                    // getLogs; the texts and battery notice are held back while it is 1.
                    if (timeSetCheck != 1) {
                        Log.v("mtj_data", "update_ timeSetCheck!=1");
                        tv_temp.setText("" + (mTemp) / 10.f);
                        tv_hum.setText("" + mHum);
                        tv_lux.setText("" + mLux);
                        tv_battery.setText(battery + "%");

                        // Each update at 90% or below increments batteryNotiCount; from the third
                        // onwards the notification with ID 1100 is posted again.
                        if (battery <= 90) {
                            mCBuilder.setContentText("배터리가 부족합니다.");
                            mCBuilder.setTicker("배터리가 부족합니다.");

                            batteryNotiCount++;
                            if(batteryNotiCount>=3)
                            mNM.notify(1100, mCBuilder.build());
                        }
                    }
                    // Battery icon uses one image pair for LED level 0 and another for any lit
                    // level, in step with ledCheck's dark and lit styling.
                    if (battery > 90) {
                        if (ledChange == 0) {
                            img_battery.setBackgroundResource(R.drawable.battery_full2);
                        } else {
                            img_battery.setBackgroundResource(R.drawable.battery_full);
                        }
                    } else {
                        if (ledChange == 0) {
                            img_battery.setBackgroundResource(R.drawable.battery_low2);
                        } else {
                            img_battery.setBackgroundResource(R.drawable.battery_low);
                        }
                    }

                }}
        });
    }

    // ---------onTouch---------
    float downX;
    float upX;
    /**
     * Swipe detector on the three pages: a horizontal move of more than 100 px changes page,
     * wrapping round between pages 0 and 2.
     */
    View.OnTouchListener tHandler = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Any touch cancels a pending back-press exit.
            end = 0;
            float x = event.getX();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = x;
                    Log.v("mtj", "down - " + downX);
                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_UP:
                    upX = x;
                    Log.v("mtj", "up - " + upX);

                    // 좌우 스와이프로 페이지 전환
                    if(downX-upX>100){
                        // Finger moved left: next page, with 2 wrapping to 0.
                        if (linCheck >= 2) {
                            linCheck = 0;
                        } else {
                            linCheck += 1;
                        }
                        viewChanger(linCheck);
                    }else if(downX-upX<-100){
                        // Finger moved right: previous page, with 0 wrapping to 2.
                        if (linCheck <= 0) {
                            linCheck = 2;
                        } else {
                            linCheck -= 1;
                        }
                        viewChanger(linCheck);
                    }
                    break;
            }
            // Returning true consumes ACTION_DOWN, which is what lets this listener receive the
            // later ACTION_UP.
            return true;
        }
    };

    // ---------Seekbar---------
    HoloCircleSeekBar.OnCircleSeekBarChangeListener seekListener = new HoloCircleSeekBar.OnCircleSeekBarChangeListener() {
        // LED picker listener: each callback maps position p to level 7 - p, refreshes the battery
        // icon and styling, and sends the level through mBluetoothLeService.ledChange.
        @Override
        public void onProgressChanged(HoloCircleSeekBar picker, int progress, boolean fromUser) {
            // Acts only when the position disagrees with the current level; when message 10 moves
            // the picker to 7 - ledChange after a device report, this test fails and the level is
            // not sent back to the device.
            if((7 - ledChange) != progress){
                Log.v("mtj", "seek - " + progress);
                ledChange = 7 - progress;
                if (battery > 90) {
                    if (ledChange == 0) {
                        img_battery.setBackgroundResource(R.drawable.battery_full2);
                    } else {
                        img_battery.setBackgroundResource(R.drawable.battery_full);
                    }
                } else {
                    if (ledChange == 0) {
                        img_battery.setBackgroundResource(R.drawable.battery_low2);
                    } else {
                        img_battery.setBackgroundResource(R.drawable.battery_low);
                    }
                }

                ledCheck();
                mBluetoothLeService.ledChange(ledChange);

                try {
                    Thread.sleep(2);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onStartTrackingTouch(HoloCircleSeekBar picker) {
            // Touch start and touch end repeat the same steps without the equality test, so the
            // level is sent even when unchanged.
            int progress = picker.getValue();
            Log.v("mtj", "seek - " + progress);
            ledChange = 7 - progress;
            if (battery > 90) {
                if (ledChange == 0) {
                    img_battery.setBackgroundResource(R.drawable.battery_full2);
                } else {
                    img_battery.setBackgroundResource(R.drawable.battery_full);
                }
            } else {
                if (ledChange == 0) {
                    img_battery.setBackgroundResource(R.drawable.battery_low2);
                } else {
                    img_battery.setBackgroundResource(R.drawable.battery_low);
                }
            }

            ledCheck();
            mBluetoothLeService.ledChange(ledChange);

            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onStopTrackingTouch(HoloCircleSeekBar picker) {
            int progress = picker.getValue();
            Log.v("mtj", "seek - " + progress);
            ledChange = 7 - progress;

            if (battery > 90) {
                if (ledChange == 0) {
                    img_battery.setBackgroundResource(R.drawable.battery_full2);
                } else {
                    img_battery.setBackgroundResource(R.drawable.battery_full);
                }
            } else {
                if (ledChange == 0) {
                    img_battery.setBackgroundResource(R.drawable.battery_low2);
                } else {
                    img_battery.setBackgroundResource(R.drawable.battery_low);
                }
            }

            ledCheck();
            mBluetoothLeService.ledChange(ledChange);

            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    };

    // ---------btnHandler---------
    int btnDelay = 0;
    /**
     * Click handler for most controls; each click also cancels a pending back-press exit.
     */
    View.OnClickListener bHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            end = 0;
            switch (v.getId()) {
                case R.id.alram_btn:
                    alram = !alram;
                    alram_set(alram);
                    break;
                case R.id.tv_graph_date:
                case R.id.btn_date:
                    // DatePickerDialog takes a 0-based month, hence month - 1.
                    new DatePickerDialog(MainActivity.this, dateSetListener, year, month - 1, day).show();
                    break;
                case R.id.temp_btn:
                    // Tag 0 opens this list after closing any other; tag 1 closes it. Each opening
                    // builds a new adapter over the current array.
                    if ((int) temp_btn.getTag() == 0) {
                        listBtnSet();
                        adapter = new MyAdapter_list(MainActivity.this, R.layout.listitem2, array_temp);
                        list.setDivider(null);
                        list.setAdapter(adapter);
                        list.invalidate();
                        temp_btn.setBackgroundResource(R.drawable.g_temp_bg_on);
                        temp_btn.setTag(1);
                        lin_list.setVisibility(View.VISIBLE);
                    } else {
                        listBtnSet();
                    }
                    break;
                case R.id.hum_btn:
                    if ((int) hum_btn.getTag() == 0) {
                        listBtnSet();
                        hum_btn.setBackgroundResource(R.drawable.g_hum_bg_on);
                        adapter = new MyAdapter_list(MainActivity.this, R.layout.listitem2, array_hum);
                        list.setDivider(null);
                        list.setAdapter(adapter);
                        list.invalidate();
                        hum_btn.setTag(1);
                        lin_list.setVisibility(View.VISIBLE);
                    } else {
                        listBtnSet();
                    }
                    break;
                case R.id.light_btn:
                    if ((int) light_btn.getTag() == 0) {
                        listBtnSet();
                        light_btn.setBackgroundResource(R.drawable.g_light_bg_on);
                        adapter = new MyAdapter_list(MainActivity.this, R.layout.listitem2, array_lux);
                        list.setDivider(null);
                        list.setAdapter(adapter);
                        list.invalidate();
                        light_btn.setTag(1);
                        lin_list.setVisibility(View.VISIBLE);
                    } else {
                        listBtnSet();
                    }
                    break;
                // Opens SelectView with request 10; the chosen minutes come back as the result
                // code in onActivityResult.
                case R.id.time_btn:
                    Intent intent_select = new Intent(MainActivity.this, SelectView.class);
                    startActivityForResult(intent_select, 10);
                    break;
                case R.id.alram_off:
                    alram = false;
                    alram_set(alram);
                    break;
                case R.id.alram_on:
                    alram = true;
                    alram_set(alram);
                    break;
                // y_check and n_check toggle the out-of-range and periodic alarms and persist each
                // change immediately.
                case R.id.y_check:
                    if (!y_alram) {
                        y_alram = true;
                        btn_y_check.setBackgroundResource(R.drawable.check);
                    } else {
                        y_alram = false;
                        btn_y_check.setBackgroundResource(R.drawable.uncheck);
                    }
                    editer.putBoolean("y_alram", y_alram);
                    editer.commit();
                    break;
                case R.id.n_check:
                    if (!n_alram) {
                        n_alram = true;
                        btn_n_check.setBackgroundResource(R.drawable.check);
                    } else {
                        n_alram = false;
                        btn_n_check.setBackgroundResource(R.drawable.uncheck);
                    }
                    editer.putBoolean("n_alram", n_alram);
                    editer.commit();
                    break;
                case R.id.sound_on:
                    sound = true;
                    sound_set(sound);
                    break;
                case R.id.sound_off:
                    sound = false;
                    sound_set(sound);
                    break;
                // Day-axis labels are set before graphBtnSet, which fills labels itself only in
                // week mode.
                case R.id.day_btn:
                    tv1.setText("00:00");
                    tv2.setText("04:00");
                    tv3.setText("08:00");
                    tv4.setText("12:00");
                    tv5.setText("16:00");
                    tv6.setText("20:00");
                    tv7.setText("24:00");
                    graphKind = 0;
                    graphBtnSet();
                    day_btn.setBackgroundResource(R.drawable.g_btn_click);
                    break;
                case R.id.week_btn:
                    graphKind = 1;
                    graphBtnSet();
                    week_btn.setBackgroundResource(R.drawable.g_btn_click);
                    break;
                case R.id.month_btn:
                    // Month-axis labels pair the selected month with days 1, 6, …, 31 regardless
                    // of the month's length.
                    graphKind = 2;
                    tv1.setText(String.format("%d/%d", month, 1));
                    tv2.setText(String.format("%d/%d", month, 6));
                    tv3.setText(String.format("%d/%d", month, 11));
                    tv4.setText(String.format("%d/%d", month, 16));
                    tv5.setText(String.format("%d/%d", month, 21));
                    tv6.setText(String.format("%d/%d", month, 26));
                    tv7.setText(String.format("%d/%d", month, 31));
                    graphBtnSet();
                    month_btn.setBackgroundResource(R.drawable.g_btn_click);
                    break;
                case R.id.btn_live:
                case R.id.tv_good:
                case R.id.lin_good:
                    // 1초 안에 다시 누르면 무시
                    if (btnDelay == 0) {
                        // One-second debounce: message 1234 clears btnDelay, so further presses
                        // within that second do not request another reload.
                        btnDelay = 1;
                        handler.sendEmptyMessageDelayed(1234, 1000);

                        // Asks the service to re-read the sensor; the new values arrive later
                        // through ACTION_DATA_AVAILABLE.
                        mBluetoothLeService.dataReload();
                    }
                    break;
                case R.id.ble_btn:
                    if (bleConnect == 0) {
                    }
                    break;
            }
        }
    };

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Log.v("mtj", gvTemp.getWidth() + "," + gvTemp.getHeight());
    }

    // ---------생명주기---------

    // ---------onCreate()
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Builds the screen in dependency order: preferences first because later listeners use
        // editer, then the service binding, push token, views and listeners, the notification
        // builder that sound_set needs, stored settings, and finally the connection dialog and
        // widget receiver.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        pref = getSharedPreferences("torvizo", MODE_PRIVATE);
        editer = pref.edit();
        // 'destroy' stays false while this activity exists.
        editer.putBoolean("destroy", false);
        editer.commit();

        // A missing extra leaves this null, which getRemoteDevice further down rejects with
        // IllegalArgumentException.
        mDeviceAddress = getIntent().getStringExtra("address");

        Intent gattServiceIntent = new Intent(this, BluetoothLeService.class);
        // BIND_AUTO_CREATE starts the service if needed; the device connection itself begins in
        // onServiceConnected.
        bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);

        // Subscribes this install to the 'message' topic and passes whatever token exists to
        // tokenPost, which skips a null one.
        FirebaseMessaging.getInstance().subscribeToTopic("message");
        String token = FirebaseInstanceId.getInstance().getToken();
        Log.v("Main", "token - " + (token != null ? "received" : "null"));
        try {
            // Wraps the existing default handler: the stack trace is printed first and the
            // previous handler still receives the exception afterwards.
            final Thread.UncaughtExceptionHandler systemHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable ex) {
                    ex.printStackTrace();
                    if (systemHandler != null) systemHandler.uncaughtException(thread, ex);
                }
            });
        } catch (SecurityException e) {
            e.printStackTrace();
        }

        new tokenPost().execute(token);

        list = (ListView) findViewById(R.id.list_data);
        lin_list = (LinearLayout) findViewById(R.id.lin_list);
        // --------버튼------------
        // --------day--week--month---------
        day_btn = (Button) findViewById(R.id.day_btn);
        week_btn = (Button) findViewById(R.id.week_btn);
        month_btn = (Button) findViewById(R.id.month_btn);
        day_btn.setOnClickListener(bHandler);
        week_btn.setOnClickListener(bHandler);
        month_btn.setOnClickListener(bHandler);

        // --------뷰-------------

        actionBar = (RelativeLayout) findViewById(R.id.action_bar);
        tv_logo = (TextView) findViewById(R.id.tv_logo);
        img_circle_bg = (ImageView)  findViewById(R.id.img_circle_bg);
        tv_onoff = (TextView) findViewById(R.id.tv_onoff);
        img_onoff = (TextView) findViewById(R.id.img_onoff);
        img_battery = (TextView) findViewById(R.id.img_battery);
        tv_battery = (TextView) findViewById(R.id.tv_battery);
        tv_lux = (TextView) findViewById(R.id.tv_lux);
        tv_text1 = (TextView) findViewById(R.id.tv_text1);
        btn_live = (Button) findViewById(R.id.btn_live);
        btn_live.setOnClickListener(bHandler);
        tv_battery.setText("100%");

        picker = (HoloCircleSeekBar) findViewById(R.id.picker);

        //------날짜설정----------
        tv_graph_date = (TextView) findViewById(R.id.tv_graph_date);
        findViewById(R.id.btn_date).setOnClickListener(bHandler);
        tv_graph_date.setOnClickListener(bHandler);

        // Today's date, kept as zero-padded strings for the label and parsed into year, month and
        // day for the graphs.
        Date date = new Date(System.currentTimeMillis());
        String year = new SimpleDateFormat("yyyy").format(date);
        String month = new SimpleDateFormat("MM").format(date);
        String day = new SimpleDateFormat("dd").format(date);

        this.year = Integer.parseInt(year);
        this.month = Integer.parseInt(month);
        this.day = Integer.parseInt(day);

        tv_graph_date.setText(year + "." + month + "." + day);
        // --------드로워---------
        drawerView = findViewById(R.id.drawer);
        dlDrawer = (DrawerLayout)findViewById(R.id.drawer_layout);

        lin_mail = (LinearLayout) drawerView.findViewById(R.id.lin_mail);
        lin_notice = (LinearLayout) drawerView.findViewById(R.id.lin_notice);
        lin_qna = (LinearLayout) drawerView.findViewById(R.id.lin_qna);
        lin_intro = (LinearLayout) drawerView.findViewById(R.id.lin_intro);
        lin_ver = (LinearLayout) drawerView.findViewById(R.id.lin_ver);


        lin_good = (LinearLayout) findViewById(R.id.lin_good);
        // --------알람설정---------
        time_btn = (Button) findViewById(R.id.time_btn);
        findViewById(R.id.time_btn).setOnClickListener(bHandler);
        // The interval label defaults to 10 minutes, the same default the periodic alarm check
        // uses.
        int timebtnM = pref.getInt("timeAlram", 10);
        time_btn.setText(timebtnM + " 분");

        lin_good.setOnClickListener(bHandler);
        // --------그래프 데이터 종류------------
        temp_btn = (Button) findViewById(R.id.temp_btn);
        hum_btn = (Button) findViewById(R.id.hum_btn);
        light_btn = (Button) findViewById(R.id.light_btn);
        temp_btn.setOnClickListener(bHandler);
        hum_btn.setOnClickListener(bHandler);
        light_btn.setOnClickListener(bHandler);

        // Needs the three list buttons found just above; it sets their tags to 0 so the first
        // click opens a list.
        listBtnSet();

        lin1 = (LinearLayout) findViewById(R.id.lin1);
        lin2 = (LinearLayout) findViewById(R.id.lin2);
        lin3 = (LinearLayout) findViewById(R.id.lin3);
        graph_bottom = (LinearLayout) findViewById(R.id.lin_graph_bottom);

        // --------SEEKBAR---------
        tempSeek = (RangeSeekBar) findViewById(R.id.rsb_temp);
        humSeek = (RangeSeekBar) findViewById(R.id.rsb_hum);

        // Moving either end of a range bar updates the fields and preferences and sends the new
        // pair to the device through the service.
        tempSeek.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar bar, Integer minValue, Integer maxValue) {
                tempMin = minValue;
                tempMax = maxValue;
                editer.putInt("tempMin", minValue);
                editer.putInt("tempMax", maxValue);
                editer.commit();

                // The service must be bound by the time the user moves a bar, since this call is
                // not guarded.
                mBluetoothLeService.tempChange(tempMin, tempMax);

                try {
                    Thread.sleep(2);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        humSeek.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar bar, Integer minValue, Integer maxValue) {
                humMin = minValue;
                humMax = maxValue;
                editer.putInt("humMin", minValue);
                editer.putInt("humMax", maxValue);
                editer.commit();

                mBluetoothLeService.humChange(humMin, humMax);

                try {
                    Thread.sleep(2);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });

        // --------그래프---------
        gvTemp = (GraphView) findViewById(R.id.graph_temp);
        gvHum = (GraphView) findViewById(R.id.graph_hum);
        gvLux = (GraphView) findViewById(R.id.graph_lux);

        gvTemp.setKind(GraphView.GRAPH_TEMP);
        gvHum.setKind(GraphView.GRAPH_HUM);
        gvLux.setKind(GraphView.GRAPH_LUX);

        // Page 3 is made visible so the graphs get laid out; once gvTemp has a size, the posted
        // runnable sends message 100, which hides the page again.
        lin3.setVisibility(View.VISIBLE);
        gvTemp.post(new Runnable() {
            @Override
            public void run() {
                int w = gvTemp.getWidth();
                int h = gvTemp.getHeight();
                Log.v("mtj", "w-" + w + ",h-" + h);
                handler.sendEmptyMessage(100);
            }
        });

        loding = (ProgressBar) findViewById(R.id.laoding);
        loding.setVisibility(View.VISIBLE);

        picker.setOnSeekBarChangeListener(seekListener);
        // Position 7 means LED level 0, consistent with ledChange's initial 0 for the ledCheck
        // call below.
        picker.setInitPosition(7);   //0~7
        picker.setValue(7);

        ledCheck();

        // -------------센서 수치값----------------
        tv_good = (TextView) findViewById(R.id.tv_good);
        tv_temp = (TextView) findViewById(R.id.tv_temp);
        tv_hum = (TextView) findViewById(R.id.tv_hum);

        // --------버튼설정-------
        side_btn = (Button) findViewById(R.id.side_btn);
        ble_btn = (Button) findViewById(R.id.ble_btn);
        alram_btn = (Button) findViewById(R.id.alram_btn);

        left_btn = (Button) findViewById(R.id.left_btn);
        right_btn = (Button) findViewById(R.id.right_btn);
        left_btn2 = (Button) findViewById(R.id.left_btn2);
        right_btn2 = (Button) findViewById(R.id.right_btn2);
        left_btn3 = (Button) findViewById(R.id.left_btn3);
        right_btn3 = (Button) findViewById(R.id.right_btn3);

        tv_good.setOnClickListener(bHandler);
        alram_btn.setOnClickListener(bHandler);

        side_btn.setOnClickListener(this);
        ble_btn.setOnClickListener(bHandler);

        left_btn.setOnClickListener(this);
        right_btn.setOnClickListener(this);
        left_btn2.setOnClickListener(this);
        right_btn2.setOnClickListener(this);
        left_btn3.setOnClickListener(this);
        right_btn3.setOnClickListener(this);

        findViewById(R.id.lin_namechange).setOnClickListener(this);
        findViewById(R.id.lin_reset).setOnClickListener(this);

        lin_mail.setOnClickListener(this);
        lin_notice.setOnClickListener(this);
        lin_qna.setOnClickListener(this);
        lin_intro.setOnClickListener(this);
        lin_ver.setOnClickListener(this);
        //------알람설정---------
        btn_alram_on = (Button) findViewById(R.id.alram_on);
        btn_alram_off = (Button) findViewById(R.id.alram_off);
        btn_alram_on.setOnClickListener(bHandler);
        btn_alram_off.setOnClickListener(bHandler);

        btn_y_check = (Button) findViewById(R.id.y_check);
        btn_n_check = (Button) findViewById(R.id.n_check);
        btn_y_check.setOnClickListener(bHandler);
        btn_n_check.setOnClickListener(bHandler);

        btn_sound_off = (Button) findViewById(R.id.sound_off);
        btn_sound_on = (Button) findViewById(R.id.sound_on);
        btn_sound_on.setOnClickListener(bHandler);
        btn_sound_off.setOnClickListener(bHandler);

        mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        // getRemoteDevice throws IllegalArgumentException for a null or malformed address, so this
        // line depends on a valid 'address' extra.
        mBluetoothTorvizo = mBluetoothAdapter.getRemoteDevice(mDeviceAddress);

        mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Intent intent_main = new Intent(getApplicationContext(), MainActivity.class);
        intent_main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent_main.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Tapping a notification brings this activity back; CLEAR_TOP with SINGLE_TOP reuses the
        // running instance if one is in the task.
        PendingIntent pintent = PendingIntent.getActivity(getApplicationContext(), 0, intent_main, 0);

        // Shared builder: each notify path sets content text and ticker before calling build().
        mCBuilder = new NotificationCompat.Builder(this);
        mCBuilder.setSmallIcon(R.mipmap.ic_launcher);
        mCBuilder.setTicker("알림");
        mCBuilder.setContentTitle("Torvizo");
        mCBuilder.setContentText("온도:00 , 습도:00");
        mCBuilder.setContentIntent(pintent);
        mCBuilder.setAutoCancel(true);

        // Restores the sound and master alarm switches; alram_set applies the stored flag to views
        // and preferences only.
        sound_set(pref.getBoolean("sound", false));
        alram_set(pref.getBoolean("alram", true));

        // The assignment inside each condition loads the flag into its field and picks the
        // checkbox image in one step.
        if ((y_alram = pref.getBoolean("y_alram", false))) {
            btn_y_check.setBackgroundResource(R.drawable.check);
        } else {
            btn_y_check.setBackgroundResource(R.drawable.uncheck);
        }
        if ((n_alram = pref.getBoolean("n_alram", false))) {
            btn_n_check.setBackgroundResource(R.drawable.check);
        } else {
            btn_n_check.setBackgroundResource(R.drawable.uncheck);
        }

        // Defaults of 20–35 degrees and 30–80 percent apply until the device or a range bar stores
        // other limits.
        tempMin = pref.getInt("tempMin", 20);
        tempMax = pref.getInt("tempMax", 35);
        humMin = pref.getInt("humMin", 30);
        humMax = pref.getInt("humMax", 80);

        tempSeek.setSelectedMinValue(tempMin);
        tempSeek.setSelectedMaxValue(tempMax);
        humSeek.setSelectedMinValue(humMin);
        humSeek.setSelectedMaxValue(humMax);

        lin1.setOnTouchListener(tHandler);
        lin2.setOnTouchListener(tHandler);
        lin3.setOnTouchListener(tHandler);

        Log.v("mtj", "connecting...");
        // Connection dialog; message 445, due 15 seconds later, makes it cancellable if it is
        // still showing.
        mProgress = ProgressDialog.show(MainActivity.this, "Torvizo", "블루투스 연결중...", false);
        handler.sendEmptyMessageDelayed(445, 15000);

        tv1 = (TextView) findViewById(R.id.tv1);
        tv2 = (TextView) findViewById(R.id.tv2);
        tv3 = (TextView) findViewById(R.id.tv3);
        tv4 = (TextView) findViewById(R.id.tv4);
        tv5 = (TextView) findViewById(R.id.tv5);
        tv6 = (TextView) findViewById(R.id.tv6);
        tv7 = (TextView) findViewById(R.id.tv7);

        // Day-mode axis labels, matching the initial graphKind of 0.
        tv1.setText("00:00");
        tv2.setText("04:00");
        tv3.setText("08:00");
        tv4.setText("12:00");
        tv5.setText("16:00");
        tv6.setText("20:00");
        tv7.setText("24:00");

        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction(UPDATE_WIDGET_DATA);
        // On UPDATE_WIDGET_DATA, writes '+' to the command characteristic; before discovery has
        // produced the service the chained calls throw and the exception is only logged.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String sendString = intent.getAction();
                Log.d("widget_mtj", sendString);
                try {
                    BluetoothGattCharacteristic cmd = getTorvizoService().getCharacteristic(MainActivity.TORVIZO_SET_PARAMS_UUID);
                    cmd.setValue("+".getBytes());
                    mGatt.writeCharacteristic(cmd);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        registerReceiver(mReceiver, intentfilter);


        // Shows the last stored reading until the first new packet arrives.
        tv_temp.setText(pref.getString("temp","0.0"));
        tv_hum.setText(pref.getString("hum","0.0"));
        tv_lux.setText(""+pref.getInt("lux",0));
    }

    // --------서비스 연결-----------

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        // On binding: a failed initialize or connect sends the user back to DeviceScan and
        // finishes this activity; otherwise the connection proceeds and reports through
        // mGattUpdateReceiver.
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
            if (!mBluetoothLeService.initialize()) {
                Log.e(TAG, "Unable to initialize Bluetooth");
                Intent intent = new Intent(MainActivity.this, DeviceScan.class);
                startActivity(intent);
                finish();
            }
            if (!mBluetoothLeService.connect(mDeviceAddress)) {
                Intent intent = new Intent(MainActivity.this, DeviceScan.class);
                startActivity(intent);
                finish();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Log.e(TAG, "===BLE ServiceDisconnected=== and null change");
            mBluetoothLeService = null;
        }
    };

    /**
     * Counts battery reports at 90% or below; the low-battery notice is posted only from the third
     * such report onwards, and nothing in this class resets the count.
     */
    int batteryNotiCount = 0;


    /**
     * Main event path from BluetoothLeService. Connection, notification, parameter, battery and
     * measurement broadcasts each update the UI and trigger the next request, forming the chain
     * measurement → getParam → ACTION_GET_PARAMS → getbattery → battery broadcast.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            final String action = intent.getAction();
            if (BluetoothLeService.ACTION_GATT_CONNECTED.equals(action)) {
                Log.v(TAG, "=====connected=====");
                // mGatt is taken from the service's field so this class can issue direct reads and
                // writes; message -1 one second later asks the service to enable notifications.
                mGatt = mBluetoothLeService.mBluetoothGatt;
                handler.sendEmptyMessageDelayed(-1, 1000);
            } else if (BluetoothLeService.ACTION_GATT_NOTION.equals(action)) {
                Log.v(TAG,"=====ACTION_GATT_NOTION=====");
                // Notifications are on: mark as connected, close the dialog through message 0, and
                // request fresh data five times, one second apart.
                bleConnect=1;
                handler.sendEmptyMessage(0);
                for(int i=0;i<5;i++){
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mBluetoothLeService.dataReload();
                        }
                    },1000+i*1000);
                }
            } else if (BluetoothLeService.ACTION_GATT_DISCONNECTED.equals(action)) {
                Log.v(TAG, "=====disconnected=====");
                // Disconnection only changes the icon here; returning to DeviceScan is left to
                // handler messages.
                bleConnect = 0;
                if (linCheck == 0) {
                    ble_btn.setBackgroundResource(R.drawable.ble_off);
                } else {
                    ble_btn.setBackgroundResource(R.drawable.ble_off2);
                }
            } else if (BluetoothLeService.ACTION_GET_PARAMS.equals(action)) {
                Log.v(TAG, "=====ACTION_GET_PARAMS=====");
                // Device parameters: the LED level reaches the UI through message 10, the four
                // limits (20, 35, 30 and 80 if an extra is missing) replace the fields,
                // preferences and range bars, and a battery read follows 100 ms later.
                short ledLv = intent.getShortExtra("ledLv", (short) 0);
                Message msg = new Message();
                msg.what = 10;
                msg.arg1 = ledLv;
                handler.sendMessage(msg);

                tempMin = intent.getShortExtra("tempMin", (short) 20);
                tempMax = intent.getShortExtra("tempMax", (short) 35);
                humMin = intent.getShortExtra("humMin", (short) 30);
                humMax = intent.getShortExtra("humMax", (short) 80);

                editer.putInt("tempMin", tempMin);
                editer.putInt("tempMax", tempMax);
                editer.putInt("humMin", humMin);
                editer.putInt("humMax", humMax);
                editer.commit();

                tempSeek.setSelectedMinValue(tempMin);
                tempSeek.setSelectedMaxValue(tempMax);
                humSeek.setSelectedMinValue(humMin);
                humSeek.setSelectedMaxValue(humMax);

                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mBluetoothLeService.getbattery();
                    }
                }, 100);

            } else if (BluetoothLeService.EXTRAS_DEVICE_BATTERY.equals(action)) {
                Log.v(TAG, "=====EXTRAS_DEVICE_BATTERY=====");
                // A missing extra reads as 100%, which shows the full icon and does not count
                // toward the notification.
                battery = intent.getShortExtra("batt", (short) 100);
                if (timeSetCheck != 1) {
                    Log.v("mtj_new", "update_ timeSetCheck!=1");
                    if (battery <= 90) {
                        batteryNotiCount++;
                        if (batteryNotiCount >= 3) {
                            mCBuilder.setContentText("배터리가 부족합니다.");
                            mCBuilder.setTicker("배터리가 부족합니다.");
                            mNM.notify(1100, mCBuilder.build());
                        }
                    }
                }
                if (battery > 90) {
                    if (ledChange == 0) {
                        img_battery.setBackgroundResource(R.drawable.battery_full2);
                    } else {
                        img_battery.setBackgroundResource(R.drawable.battery_full);
                    }
                } else {
                    if (ledChange == 0) {
                        img_battery.setBackgroundResource(R.drawable.battery_low2);
                    } else {
                        img_battery.setBackgroundResource(R.drawable.battery_low);
                    }
                }
            } else if (BluetoothLeService.ACTION_DATA_AVAILABLE.equals(action)) {
                // Measurement broadcast: temp is in tenths, the date fields are shorts and the
                // time fields ints; the humidity limits for the alarm come from the broadcast, the
                // temperature limits from the fields.
                int temperature = intent.getIntExtra("temp", 0);
                int humidity = intent.getIntExtra("hum", 0);
                int illumination = intent.getIntExtra("lux", 0);
                short year = intent.getShortExtra("year", (short) 0);
                short month = intent.getShortExtra("month", (short) 0);
                short day = intent.getShortExtra("day", (short) 0);
                int h = intent.getIntExtra("h", 0);
                int m = intent.getIntExtra("m", 0);
                int s = intent.getIntExtra("s", 0);
                short sepMin = intent.getShortExtra("humMin", (short) 30);
                short sepMax = intent.getShortExtra("humMax", (short) 80);
                intent.getShortExtra("tempMin", (short) 20);
                intent.getShortExtra("tempMax", (short) 35);

                // Latest values kept for update() and viewChanger.
                mTemp = temperature;
                mHum = humidity;
                mLux = illumination;

                // Widget and preferences receive the temperature with one decimal, e.g. 267
                // becomes "26.7".
                Intent intent_widget = new Intent(UPDATE_WIDGET);
                intent_widget.putExtra("temp", String.format("%.01f", temperature / 10.f));
                intent_widget.putExtra("hum", "" + mHum);
                sendBroadcast(intent_widget);
                editer.putString("temp", String.format("%.01f", temperature / 10.f));
                editer.putString("hum", "" + mHum);
                editer.putInt("lux", mLux);
                editer.commit();

                Log.v("mtj_new", "temp-" + temperature + ",hum-" + humidity + ",lux-" + illumination);

                tv_temp.setText(String.format("%.01f", temperature / 10.f));
                tv_hum.setText(String.format("%d", humidity));
                tv_lux.setText(String.format("%d", illumination));

                if (linCheck == 0) {
                    // The good/bad check compares in degrees (temperature / 10) while the text
                    // colours below compare in tenths (limit * 10); both accept a value equal to a
                    // limit.
                    if ((temperature / 10.f >= tempMin && temperature / 10.f <= tempMax) && humidity >= humMin && humidity <= humMax) {
                        lin1.setBackgroundResource(R.drawable.good_bg);
                        actionBar.setBackgroundResource(R.drawable.good_top);
                        tv_good.setBackgroundResource(R.drawable.good);
                    } else {
                        lin1.setBackgroundResource(R.drawable.bad_bg);
                        actionBar.setBackgroundResource(R.drawable.bad_top);
                        tv_good.setBackgroundResource(R.drawable.bad);
                    }
                }
                if (temperature >= (tempMin * 10) && temperature <= (tempMax * 10)) {
                    tv_temp.setTextColor(Color.rgb(200, 200, 200));
                } else {
                    tv_temp.setTextColor(Color.rgb(238, 148, 156));
                }

                if (humidity >= humMin && humidity <= humMax) {
                    tv_hum.setTextColor(Color.rgb(200, 200, 200));
                } else {
                    tv_hum.setTextColor(Color.rgb(238, 148, 156));
                }

                // Stores the reading with the date and time carried in the broadcast, temperature
                // converted to degrees.
                insert_data(temperature / 10.0f, humidity, year, month, day, h, m, s, illumination);
                Log.v("mtj", String.format("%02d", year) + "-" + String.format("%02d", month) + "-" + String.format
                        ("%02d", day) + ",, " + h + ":" + m + ":" + s);

                // Alarms need logs not loading, firstAlram set (three seconds after delLogs),
                // timeSetCheck not 1, and the 'alram' preference on; an out-of-range alert takes
                // priority over a periodic one for the same reading.
                if (logLoding == 0) {
                    if (firstAlram == 1) {
                        if (timeSetCheck != 1) {
                            //알람설정 되어있니?
                            if (pref.getBoolean("alram", true)) {
                                // 범위를 벗어나면 이상감지 알림
                                if (y_alram && ((tempMin * 10) >= temperature || (tempMax * 10) <= temperature
                                        || sepMin >= humidity || sepMax <= humidity)) {
                                    // Out-of-range alert; here a reading equal to a limit already
                                    // counts as outside, e.g. exactly 35.0 degrees with tempMax 35
                                    // alerts.
                                    mCBuilder.setContentText("온도: " + temperature / 10.f + ", " + "습도: " + humidity);
                                    mCBuilder.setTicker("이상감지 알림");
                                    mNM.notify(110909, mCBuilder.build());
                                } else if (pref.getBoolean("n_alram", false)) {
                                    // 정기 알림: 설정한 분 간격이 바뀌면 알림
                                    int timebtnM = pref.getInt("timeAlram", 10);
                                    // Periodic alert: the minute of the day is split into interval
                                    // buckets, e.g. with 10 minutes 13:49 is bucket 82 and 13:50
                                    // bucket 83; a notification goes out when the bucket differs
                                    // from the last one seen.
                                    int nowSec = (h * 60) + m;
                                    int checkTime = (nowSec) / timebtnM;
                                    // Zero is taken to mean no bucket recorded yet, so the first
                                    // reading only seeds alramTime.
                                    if (alramTime == 0) {
                                        alramTime = checkTime;
                                    }
                                    Log.v("mtja", "alramTime - " + alramTime + ", checkTime - " + checkTime);
                                    if (alramTime == checkTime) {

                                    } else {
                                        mCBuilder.setContentText("온도: " + temperature / 10.f + ", " + "습도: " + humidity);
                                        mCBuilder.setTicker("정기 알림");
                                        mNM.notify(110909, mCBuilder.build());
                                    }
                                    // The bucket is recorded whether or not a notification went
                                    // out.
                                    alramTime = checkTime;
                                }
                            }
                        }
                    }
                }
                // First packet of the session: timeSetCheck becomes 1, holding back texts and
                // alarms, and delLogs runs 2.5 s later, moving it to 2.
                if (timeSetCheck == 0) {
                    timeSetCheck = 1;
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            delLogs();
                        }
                    }, 2500);
                }
                // Each measurement triggers a parameter read 100 ms later, continuing the chain to
                // the battery read.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mBluetoothLeService.getParam();
                    }
                }, 100);
            } else if ("torvizo.elssen.kr.READ_RSSI".equals(action)) {

            }
        }
    };

    /**
     * Main-thread handler, created with the activity, through which background callbacks reach the
     * views; each message code selects one UI step or state change.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Connected: close the dialog, show the connected icon in the variant for the
                // current page, and hide the spinner.
                case 0:
                    if(mProgress.isShowing()){
                        mProgress.cancel();
                    }
                    if (linCheck == 0) {
                        ble_btn.setBackgroundResource(R.drawable.ble_on);
                    } else {
                        ble_btn.setBackgroundResource(R.drawable.ble_on2);
                    }
                    loding.setVisibility(View.GONE);
                    break;
                case 1:
                    loding.setVisibility(View.VISIBLE);
                    break;
                // Asks the service to enable notifications; on failure it retries every 3 s up to
                // three times, updating the dialog title, then makes the dialog cancellable so
                // cancelling returns to DeviceScan.
                case -1:
                    // 알림 설정 실패 시 3번까지 재시도
                    if (!mBluetoothLeService.notiON()) {
                        if(reStartCount<3){
                            reStartCount++;
                            if(mProgress.isShowing()){
                                mProgress.setTitle("Torvizo 연결 재시도중 "+reStartCount+"/3");
                            }
                            handler.sendEmptyMessageDelayed(-1, 3000);
                        }else{
                            if(mProgress.isShowing()){
                                mProgress.setMessage("블루투스 연결실패 다시 시도해 주세요.");
                                mProgress.setCancelable(true);
                                mProgress.setOnCancelListener(cancelListener);
                            }
                        }
                    }
                    break;
                // Disconnect notice only; the activity stays open.
                case 400:
                        if (linCheck == 0) {
                            ble_btn.setBackgroundResource(R.drawable.ble_off);
                        } else {
                            ble_btn.setBackgroundResource(R.drawable.ble_off2);
                        }
                        Toast.makeText(getApplicationContext(), "연결이 끊어졌습니다. 다시 시도하시거나 기다려주세요.", Toast.LENGTH_SHORT).show();
                    break;
                // 403 and 444 both return to DeviceScan; 444 does so only while the activity is
                // not being destroyed.
                case 403:
                    Toast.makeText(getApplicationContext(), "연결이 끊어졌습니다.", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(MainActivity.this, DeviceScan.class);
                    startActivity(intent);
                    finish();
                    break;
                case 444:
                    if(destroy==0){
                    Toast.makeText(getApplicationContext(), "연결이 끊어졌습니다.", Toast.LENGTH_SHORT).show();
                    Intent intent2 = new Intent(MainActivity.this, DeviceScan.class);
                    startActivity(intent2);
                    finish();}
                    break;
                // Fifteen seconds after onCreate: if the dialog is still up, let the user cancel
                // it, with a failure text once all retries are used.
                case 445:
                    if(reStartCount>=3) {
                        if(mProgress.isShowing()){
                            mProgress.setMessage("블루투스 연결실패 다시 시도해 주세요.");
                            mProgress.setCancelable(true);
                            mProgress.setOnCancelListener(cancelListener);
                        }
                    }else{
                        if(mProgress.isShowing()){
                            mProgress.setMessage("블루투스 연결중...\n다시 시도하시려면 취소버튼을 눌러주세요.");
                            mProgress.setCancelable(true);
                            mProgress.setOnCancelListener(cancelListener);
                        }

                    }
                    break;
                // Applies a device-reported LED level; picker.setValue(7 - level) lines the picker
                // up, and the seek listener's equality test keeps that change from being sent
                // back.
                case 10:
                    ledChange = msg.arg1;
                    ledCheck();
                    picker.setValue(7-ledChange);
                    break;
                // Hides the graph page after its first layout, leaving the live page visible.
                case 100:
                    lin3.setVisibility(View.GONE);
                    break;
                // 1000 and 1001 bracket the log-loading phase; 1001 also closes the dialog.
                case 1000:
                    logLoding = 1;
                    break;
                case 1001:
                    logLoding = 0;
                    if(mProgress.isShowing()){
                        mProgress.cancel();
                    }
                    break;
                // Enables alarms; delLogs sends this three seconds after it runs.
                case 1002:
                    firstAlram = 1;
                    break;
                case 1234:
                    btnDelay = 0;
                    break;
                // 2000 and 2001 set the Bluetooth icon to connected or disconnected in the variant
                // for the current page.
                case 2000:
                    if(linCheck == 0) {
                        ble_btn.setBackgroundResource(R.drawable.ble_on);
                    }
                    else {
                        ble_btn.setBackgroundResource(R.drawable.ble_on2);
                    }
                    break;
                case 2001:
                    if (linCheck == 0) {
                        ble_btn.setBackgroundResource(R.drawable.ble_off);
                    } else {
                        ble_btn.setBackgroundResource(R.drawable.ble_off2);
                    }
                    break;
            }
        }
    };
    //진행바 취소...
    DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        // Cancelling the connection dialog returns to DeviceScan and finishes this screen.
        @Override
        public void onCancel(DialogInterface dialog) {
            Log.v("mtj","cancel");
            Intent intent = new Intent(MainActivity.this, DeviceScan.class);
            startActivity(intent);
            finish();
        }
    };


    /**
     * Session phase: 0 until the first measurement, 1 while waiting for delLogs and after dateSet
     * or getLogs, 2 after delLogs; while it is 1, text refresh, battery notices and alarms are
     * held back.
     */
    int timeSetCheck = 0;
    /**
     * 1 while connected; viewChanger uses it to choose the Bluetooth icon.
     */
    int bleConnect = 0;
    /**
     * Disconnections counted by mGattCallback, reset on each connection; the fifth sends message
     * 444.
     */
    int disconnectCount = 0;
    /**
     * Reset by each all-zero packet; the zero-reading branch logs 'zero0' and sets it to 1 when it
     * is 0, otherwise logs 'zero1'.
     */
    int zeroCheck = 0;
    /**
     * Last periodic-alarm bucket, shared by both reading paths; 0 means none recorded.
     */
    int alramTime = 0;
    /**
     * GATT callback that decodes raw measurement packets itself; its methods run off the main
     * thread, so most UI changes go through handler messages.
     */
    private BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        // Only logged in onCharacteristicRead.
        int state = 0;

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // After successful discovery, pair() runs 100 ms later on mHandler to enable
            // measurement notifications.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pair();
                    }
                }, 100);
                Log.v("mtj", "연결됨");
            } else if (status == BluetoothGatt.GATT_FAILURE) {

                Log.v("mtj", "실패");
            }
            Log.v("mtj", "status - " + status);
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, final int newState) {
            // Connected: start discovery, which leads to onServicesDiscovered and pair, and show
            // the connected state.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                gatt.discoverServices();
                handler.sendEmptyMessage(0);
                disconnectCount = 0;
                bleConnect = 1;
            }  else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                Log.v("mtj","끊어짐");
                handler.sendEmptyMessage(400);
                bleConnect = 0;
                disconnectCount++;
                // Five disconnections without a connection in between return the user to
                // DeviceScan through message 444.
                if(disconnectCount>=5){
                    handler.sendEmptyMessage(444);
                }
            } else if (newState == BluetoothProfile.STATE_CONNECTING) {
                loding.setVisibility(View.VISIBLE);
                handler.sendEmptyMessage(1);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Packet layout as decoded here: bytes 0–3 packed seconds, day, month and year (the
            // layout dateSet writes), 4–5 temperature in tenths, 6–7 humidity, 8–9 lux, and 10–13
            // temperature and humidity limits.
            byte[] data = characteristic.getValue();
            if (data != null && data.length > 0) {

                final StringBuilder stringBuilder = new StringBuilder(data.length);
                for (byte byteChar : data)
                    stringBuilder.append(String.format("%02X ", byteChar));
                Log.v("mtj", "characteristic.getValue() : " + stringBuilder.toString());

                // 4~5: 온도(x10), 6~7: 습도, 8~9: 조도 (little endian)
                int temper = 0;
                // Unsigned little-endian 16-bit value; bytes 0x0B, 0x01 give 0x010B = 267, shown
                // as 26.7 degrees.
                temper = (((data[5] & 0xFF) << 8) | temper);
                temper = ((data[4] & 0xFF) | temper);

                // Humidity is assembled from bytes 6 and 7 into a short.
                short hum = (short) (data[7] << 8 | data[6]);
                hum = (short) (((data[7] & 0xFF) << 8) | hum);
                hum = (short) (data[6] & 0xFF | hum);

                // Lux uses the same unsigned little-endian rule as temperature, so it ranges from
                // 0 to 65535.
                int lux = 0;
                lux = (((data[9] & 0xFF) << 8) | lux);
                lux = (data[8] & 0xFF | lux);

                Log.v("mtj_data","temp - "+temper+", hum - "+hum+", illu - "+lux);

                // These locals shadow the pref and editer fields but open the same 'torvizo' file.
                SharedPreferences pref = getSharedPreferences("torvizo", MODE_PRIVATE);
                SharedPreferences.Editor editer = pref.edit();

                if(temper == 0 && hum == 0 && lux == 0){
                    zeroCheck = 0;
                }

                // A packet is processed only when temperature and humidity are both non-zero;
                // otherwise only the zero-reading logging below runs.
                if (temper != 0 && hum != 0) {
                    editer.putString("temp", "" + temper / 10.f);
                    editer.putString("hum", "" + hum);
                    editer.putInt("lux", lux);
                    editer.commit();

                    // Limits taken from the packet; these locals shadow the fields and serve only
                    // the alarm check below.
                    short tempMin = data[10];
                    short tempMax = data[11];
                    short sepMin = data[12];
                    short sepMax = data[13];

                    Log.v("mtj", "data[0] - " +String.format("0x%02x", data[0]));
                    Log.v("mtj", "data[1] - " +String.format("0x%02x", data[1]));
                    Log.v("mtj", "data[2] - " +String.format("0x%02x", data[2]));
                    Log.v("mtj", "data[3] - " +String.format("0x%02x", data[3]));
                    // 0~3: 초(17bit), 일, 월, 년 비트 패킹
                    short month = (short) ((data[3]&0xFF) >> 2);
                    Log.v("mtj", "(((data[3]>>2)<<2)^data[3])<<2) - " +String.format("0x%02x", (data[3] >> 2 << 2 ^ data[3]) << 2));
                    Log.v("mtj", "((data[2]&0xff)>>6)  - " +String.format("0x%02x", ((data[2]&0xff) >> 6)));
                    // Month is the low two bits of byte 3 shifted up by two, joined with the top
                    // two bits of byte 2; with dateSet's bytes for month 6 (byte 2 = 0x9E, byte 3
                    // low bits 01) this gives (1 << 2) | 2 = 6.
                    month = (short) ((data[3] >> 2 << 2 ^ data[3]) << 2 | ((data[2]&0xff) >> 6));
                    Log.v("mtj", "month - " +String.format("0x%02x", month));
                    // Day is bits 1–5 of byte 2; 0x9E gives 0x1E >> 1 = 15.
                    short day = (short) ((data[2] >> 6 << 6 ^ data[2]) >> 1);
                    short sec = (short) (data[1]<<8|data[0]);
                    // Bit 0 of byte 2, the seventeenth bit of the seconds count, reduced to 0 or
                    // 1.
                    short sec2 = (short) (data[2] >> 1 << 1 ^ data[2]);
                    Log.v("mtj","r _ sec2 - "+sec2);
                    if(sec2!=0){
                        sec2 = 1;
                    }

                    // Rebuilds the seconds of the day: bytes 0x7A, 0xC1 with bit 16 clear give
                    // 0xC17A = 49530, i.e. 13:45:30.
                    int result = 0;
                    result = (((sec2&0xFF) << 16) | result);
                    result = (((data[1]&0xFF) << 8) | result);
                    result = ((data[0]&0xff) | result);
                    Log.v("mtj","result - "+result);

                    Log.v("mtj","sec - "+sec);
                    Log.v("mtj","sec2 - "+sec2);
                    Log.v("mtj","tempMin - "+tempMin);
                    Log.v("mtj","tempMax - "+tempMax);
                    Log.v("mtj","sepMin - "+sepMin);
                    Log.v("mtj","sepMax - "+sepMax);

                    // The row is stored with the phone's current clock; the month and day decoded
                    // above are overwritten here and only appear in the log.
                    Date date = new Date(System.currentTimeMillis());
                    String year_str = new SimpleDateFormat("yyyy").format(date);
                    String month_str = new SimpleDateFormat("MM").format(date);
                    String day_str = new SimpleDateFormat("dd").format(date);
                    String hour_str = new SimpleDateFormat("HH").format(date);
                    String minu_str = new SimpleDateFormat("mm").format(date);
                    String sec_str = new SimpleDateFormat("ss").format(date);


                    short year = (short) Integer.parseInt(year_str);
                    month = (short) Integer.parseInt(month_str);
                    day = (short) Integer.parseInt(day_str);
                    int h = Integer.parseInt(hour_str);
                    int m = Integer.parseInt(minu_str);
                    int s = Integer.parseInt(sec_str);
                    insert_data(temper / 10.0f, hum, year, month, day, h, m, s, lux);
                    Log.v("mtj", "20" + String.format("%02d", year) + "-" + String.format("%02d", month) + "-" + String.format
                            ("%02d", day) + ",, " + h + ":" + m + ":" + s);

                    // Alarms here also need non-zero lux and a non-zero date, on top of the same
                    // conditions as the broadcast path.
                    if(temper != 0 && hum != 0 && lux != 0){
                        if(year != 0 && month != 0 && day!=0){
                            if (logLoding == 0) {
                                if (firstAlram == 1) {
                                    if (timeSetCheck != 1) {
                                        //알람설정 되어있니?
                                        if (pref.getBoolean("alram", true)) {
                                            // 범위를 벗어나면 이상감지 알림
                                            if (y_alram && ((tempMin * 10) >= temper || (tempMax * 10) <= temper
                                                    || sepMin >= hum || sepMax <= hum)) {
                                                // Same inclusive comparison as the broadcast path,
                                                // but with temperature and humidity limits taken
                                                // from the packet.
                                                mCBuilder.setContentText("온도: " + temper / 10.f + ", " + "습도: " + hum);
                                                mCBuilder.setTicker("이상감지 알림");
                                                mNM.notify(110909, mCBuilder.build());
                                            } else if (pref.getBoolean("n_alram", false)) {
                                                // Same bucket scheme as the broadcast path, sharing
                                                // alramTime with it.
                                                int timebtnM = pref.getInt("timeAlram", 10);
                                                int nowSec = (h * 60) + m;
                                                int checkTime = (nowSec) / timebtnM;
                                                if (alramTime == 0) {
                                                    alramTime = checkTime;
                                                }
                                                Log.v("mtja", "alramTime - " + alramTime + ", checkTime - " + checkTime);
                                                if (alramTime == checkTime) {

                                                } else {
                                                    mCBuilder.setContentText("온도: " + temper / 10.f + ", " + "습도: " + hum);
                                                    mCBuilder.setTicker("정기 알림");
                                                    mNM.notify(110909, mCBuilder.build());
                                                }
                                                alramTime = checkTime;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // After each stored reading the parameters are read at once and the battery
                    // level five seconds later.
                    BluetoothGattCharacteristic cmd = getTorvizoService().getCharacteristic(TORVIZO_GET_PARAMS_UUID);
                    mGatt.readCharacteristic(cmd);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            request(BATT_LEVEL_UUID);
                        }
                    }, 5000);


                    // The first valid packet starts the same delLogs sequence as the broadcast
                    // path.
                    if (timeSetCheck == 0) {
                        timeSetCheck = 1;
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                delLogs();
                            }
                        }, 2500);
                    }
                }else{
                    // Packets with zero temperature or zero humidity store nothing; only logging
                    // happens.
                    if(zeroCheck==0){
                        Log.v("mtj_data", "zero0");
                        zeroCheck = 1;
                        Double.parseDouble(pref.getString("temp","0.0"));
                        Double.parseDouble(pref.getString("hum","0.0"));
                    }else{
                        Log.v("mtj_data", "zero1");
                    }
                }
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Handles read completions by UUID; the value array is indexed directly, so each
            // branch expects the device to send at least as many bytes as it reads.
            byte[] b = characteristic.getValue();
            Log.i(characteristic.getUuid().toString(), "state: " + state + " value:" + Arrays.toString(b));
            // The battery byte is taken as a signed value, which holds percentages up to 100.
            if (characteristic.getUuid().equals(BATT_LEVEL_UUID)) {
                battery = b[0];
                Log.v("battery", battery + "%");
            }
            // Completion of the log read schedules delLogs five seconds later.
            if (characteristic.getUuid().equals(TORVIZO_GET_LOGS_UUID)) {
                Log.v("mtj", "logGet END");
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        delLogs();
                    }
                }, 5000);
            }

            if (characteristic.getUuid().equals(UUID_CHAR_DEVICE_NAME)) {
                return;
            }

            if (characteristic.getUuid().equals(TORVIZO_GET_PARAMS_UUID)) {
                // Bytes 1–4 become a string in the platform default charset and are only logged.
                byte[] serialNum = {b[1], b[2], b[3], b[4]};
                String serial = new String(serialNum);
                // The LED level reaches the UI through message 10; the four limits are saved to
                // preferences but the fields and range bars stay as they are until update() or a
                // switch to page 1 reloads them.
                short ledLv = b[5];
                short tempMin = b[6];
                short tempMax = b[7];
                short sepMin = b[8];
                short sepMax = b[9];
                Message msg = new Message();
                msg.what = 10;
                msg.arg1 = ledLv;
                handler.sendMessage(msg);

                // Light limits are little-endian 16-bit values from bytes 10–11 and 12–13, only
                // logged.
                int lightMin = 0;
                lightMin = (((b[11] & 0xFF) << 8) | lightMin);
                lightMin = (b[10] & 0xFF | lightMin);

                int lightMax = 0;
                lightMax = (((b[13] & 0xFF) << 8) | lightMax);
                lightMax = (b[12] & 0xFF | lightMax);

                editer.putInt("tempMin", tempMin);
                editer.putInt("tempMax", tempMax);
                editer.putInt("humMin", sepMin);
                editer.putInt("humMax", sepMax);
                editer.commit();

                Log.v("mtj","serial - "+serial);
                Log.v("mtj","ledLv - "+ledLv);
                Log.v("mtj","tempMin - "+tempMin);
                Log.v("mtj","tempMax - "+tempMax);
                Log.v("mtj","sepMin - "+sepMin);
                Log.v("mtj","sepMax - "+sepMax);
                Log.v("mtj","lightMin - "+lightMin);
                Log.v("mtj","lightMax - "+lightMax);

                return;
            }
        }
    };
    /**
     * Stays 0 until message 1002, three seconds after delLogs; both reading paths send alarms only
     * once it is 1.
     */
    int firstAlram = 0;

    @Override  // 키 입력 이벤트 처리
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press shows a toast and is not passed to the default handling; a second
        // press with no touch, click or other key in between falls through to it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (end == 0) {
                end++;
                Toast.makeText(getApplicationContext(), "한번더 누르면 종료됩니다.", Toast.LENGTH_SHORT).show();
                return false;
            }
        } else {
            end = 0;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Handles page buttons, drawer items and the two device dialogs; the three right and three
     * left buttons are one pair per page.
     */
    @Override
    public void onClick(View v) {
        end = 0;
        switch (v.getId()) {
            case R.id.right_btn:
            case R.id.right_btn3:
            case R.id.right_btn2:
                // The page index cycles 0→1→2→0 forward and the reverse backward, the same as
                // swiping.
                if (linCheck >= 2) {
                    linCheck = 0;
                } else {
                    linCheck += 1;
                }
                viewChanger(linCheck);
                break;
            case R.id.left_btn:
            case R.id.left_btn3:
            case R.id.left_btn2:
                if(linCheck<=0){
                    linCheck=2;
                }else {
                    linCheck -= 1;
                }
                viewChanger(linCheck);
                break;
            case R.id.side_btn:
                dlDrawer.openDrawer(drawerView);
                break;

            case R.id.lin_notice:
                // Drawer pages open without animation; CLEAR_TOP with SINGLE_TOP reuses an
                // existing instance of the target if one is in the task.
                Intent intent = new Intent(getApplicationContext(), NoticeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                overridePendingTransition(0, 0);
                break;
            case R.id.lin_qna:
                Intent intent_q = new Intent(getApplicationContext(), QnaList.class);
                intent_q.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent_q.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent_q);
                overridePendingTransition(0, 0);
                break;
            case R.id.lin_ver:
                Intent intent_v = new Intent(getApplicationContext(), VersionActivity.class);
                intent_v.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent_v.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent_v);
                overridePendingTransition(0, 0);
                break;

            case R.id.lin_namechange:
                // Rename dialog: on OK the field's text is sent as a name command; Cancel does
                // nothing.
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setTitle("기기명 변경");
                alert.setMessage("변경할 기기명을 입력해주세요.(8글자 이내)");
                // Set an EditText view to get user input
                final EditText input = new EditText(this);
                // LengthFilter limits the name to 8 characters, not bytes; getBytes uses UTF-8 on
                // Android, so a non-ASCII name sends more than 8 bytes.
                InputFilter[] FilterArray = new InputFilter[1];
                FilterArray[0] = new InputFilter.LengthFilter(8);
                input.setFilters(FilterArray);
                alert.setView(input);
                alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String value = input.getText().toString();
                        byte[] nameByte = value.getBytes();
                        try {
                            BluetoothGattCharacteristic cmd = getTorvizoService().getCharacteristic(MainActivity.TORVIZO_SET_PARAMS_UUID);
                            // 0x02 + 기기명
                            byte[] nameCmd = new byte[nameByte.length+1];
                            // Command layout is 0x02 followed by the name bytes, e.g. "ABC" goes
                            // out as 02 41 42 43.
                            nameCmd[0] = (byte)0x02;
                            for(int i=0; i<nameByte.length; i++){
                                nameCmd[i+1] = nameByte[i];
                                Log.v("mtj","data - "+nameCmd[i+1]);
                            }

                            cmd.setValue(nameCmd);
                            mGatt.writeCharacteristic(cmd);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            Thread.sleep(2);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                });

                alert.setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        });
                alert.show();
                dlDrawer.closeDrawer(drawerView);
                break;
            case R.id.lin_reset:
                AlertDialog.Builder alert2 = new AlertDialog.Builder(this);

                alert2.setTitle("Torvizo 기기 초기화");
                alert2.setMessage("기기를 초기화 하시겠습니까?");
                alert2.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Log.v("mtj","===reset===");
                        try {
                            BluetoothGattCharacteristic cmd = getTorvizoService().getCharacteristic(MainActivity.TORVIZO_SET_PARAMS_UUID);
                            // Reset writes '*' now and '+' 500 ms later on mHandler; if the
                            // service or mGatt is unavailable, each write's exception is caught
                            // and logged.
                            cmd.setValue("*".getBytes());
                            mGatt.writeCharacteristic(cmd);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            Thread.sleep(2);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Log.v("mtj","+ send");
                                try {
                                    BluetoothGattCharacteristic cmd = getTorvizoService().getCharacteristic(MainActivity.TORVIZO_SET_PARAMS_UUID);
                                    cmd.setValue("+".getBytes());
                                    mGatt.writeCharacteristic(cmd);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 500);
                    }
                });

                alert2.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });

                alert2.show();
                dlDrawer.closeDrawer(drawerView);
                break;

        }
    }

    /**
     * Switches the visible page (0 live, 1 settings, 2 graphs) after refreshing the Bluetooth and
     * alarm icons; those icon choices read linCheck, so callers set linCheck before passing it.
     */
    void viewChanger(int linNum) {

        if(bleConnect==0){
            if (linCheck == 0) {
                ble_btn.setBackgroundResource(R.drawable.ble_off);
            }
            else {
                ble_btn.setBackgroundResource(R.drawable.ble_off2);
            }
        }else{
            if (linCheck == 0) {
                ble_btn.setBackgroundResource(R.drawable.ble_on);
            }
            else {
                ble_btn.setBackgroundResource(R.drawable.ble_on2);
            }
        }

        // Re-applies the stored alarm switch so the bell image takes the variant for the new page.
        alram_set(pref.getBoolean("alram", true));

        switch (linNum) {
            case 0:
                tv_logo.setBackgroundResource(R.drawable.logo);
                side_btn.setBackgroundResource(R.drawable.side_btn);
                // Live page: header and background show good or bad from the current reading, and
                // each value text is coloured by its own limit.
                if ((mTemp / 10.f >= tempMin && mTemp / 10.f <= tempMax) && mHum >= humMin && mHum <= humMax) {
                    lin1.setBackgroundResource(R.drawable.good_bg);
                    actionBar.setBackgroundResource(R.drawable.good_top);
                    tv_good.setBackgroundResource(R.drawable.good);
                } else {
                    lin1.setBackgroundResource(R.drawable.bad_bg);
                    actionBar.setBackgroundResource(R.drawable.bad_top);
                    tv_good.setBackgroundResource(R.drawable.bad);
                }
                if (mTemp >= (tempMin * 10) && mTemp <= (tempMax * 10)) {
                    tv_temp.setTextColor(Color.rgb(200, 200, 200));
                } else {
                    tv_temp.setTextColor(Color.rgb(238, 148, 156));
                }

                if (mHum >= humMin && mHum <= humMax) {
                    tv_hum.setTextColor(Color.rgb(200, 200, 200));
                } else {
                    tv_hum.setTextColor(Color.rgb(238, 148, 156));
                }
                lin1.setVisibility(View.VISIBLE);
                lin2.setVisibility(View.GONE);
                lin3.setVisibility(View.GONE);
                break;
            case 1:
                actionBar.setBackgroundColor(Color.WHITE);
                tv_logo.setBackgroundResource(R.drawable.logo2);
                side_btn.setBackgroundResource(R.drawable.side_btn2);
                // The settings page reloads the limits from preferences, picking up values stored
                // while the page was hidden.
                tempMin = pref.getInt("tempMin", 20);
                tempMax = pref.getInt("tempMax", 35);
                humMin = pref.getInt("humMin", 30);
                humMax = pref.getInt("humMax", 80);
                tempSeek.setSelectedMinValue(tempMin);
                tempSeek.setSelectedMaxValue(tempMax);
                humSeek.setSelectedMinValue(humMin);
                humSeek.setSelectedMaxValue(humMax);
                lin1.setVisibility(View.GONE);
                lin2.setVisibility(View.VISIBLE);
                lin3.setVisibility(View.GONE);
                break;
            case 2:
                actionBar.setBackgroundColor(Color.WHITE);
                tv_logo.setBackgroundResource(R.drawable.logo2);
                side_btn.setBackgroundResource(R.drawable.side_btn2);
                lin1.setVisibility(View.GONE);
                lin2.setVisibility(View.GONE);
                lin3.setVisibility(View.VISIBLE);
                gvTemp.post(new Runnable() {
                    @Override
                    public void run() {
                        int w = gvTemp.getWidth();
                        int h = gvTemp.getHeight();
                        Log.v("mtj", "w-" + w + ",h-" + h);
                    }
                });

                // The graph page redraws for the stored date each time it opens, using the week
                // window in week mode.
                if(graphKind==1){
                    Calendar cal = Calendar.getInstance();
                    cal.set(year, month - 1, day);
                    cal.add(Calendar.DAY_OF_MONTH, -3);
                    int startY = cal.get(Calendar.YEAR);
                    int startM = cal.get(Calendar.MONTH) + 1;
                    int startD = cal.get(Calendar.DAY_OF_MONTH);
                    cal.add(Calendar.DAY_OF_MONTH, 6);
                    int endY = cal.get(Calendar.YEAR);
                    int endM = cal.get(Calendar.MONTH) + 1;
                    int endD = cal.get(Calendar.DAY_OF_MONTH);

                    temperGraph_month(startY, startM, startD, endY, endM, endD);
                }else{
                    temperGraph(year, month, day);
                }



                break;
        }
    }

    /**
     * Writes '@' to the command characteristic; a missing service or mGatt ends in a logged
     * exception.
     */
    void setLogs() {
        Log.v("mtj", "setLogs");
        try {
            BluetoothGattCharacteristic cmd = getTorvizoService().getCharacteristic(MainActivity.TORVIZO_SET_PARAMS_UUID);
            cmd.setValue("@".getBytes());
            mGatt.writeCharacteristic(cmd);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ends the log phase: timeSetCheck becomes 2, message 1001 closes the dialog and clears
     * logLoding, five '+' writes follow 500 ms apart from 500 to 2500 ms, and message 1002 at 3000
     * ms enables alarms. It runs 2.5 s after the first measurement or 5 s after a log read.
     */
    void delLogs() {
        Log.v("mtj", "delLogs");
        timeSetCheck = 2;
        handler.sendEmptyMessage(1001);
        for(int i=0;i<5;i++){
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.v("mtj","+ send");
                    if(mGatt!=null) {
                        try {
                            BluetoothGattCharacteristic cmd = getTorvizoService().getCharacteristic(MainActivity.TORVIZO_SET_PARAMS_UUID);
                            cmd.setValue("+".getBytes());
                            mGatt.writeCharacteristic(cmd);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, 500+500*i);
        }
        handler.sendEmptyMessageDelayed(1002,3000);
    }

    /**
     * Sets timeSetCheck to 1 and reads the log characteristic; completion of that read schedules
     * delLogs.
     */
    void getLogs() {
        timeSetCheck = 1;
        Log.v("mtj", "getLogs");
        try {
            mGatt.readCharacteristic(getTorvizoService().getCharacteristic(TORVIZO_GET_LOGS_UUID));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Packs the phone's current date and time into four bytes and writes them after the prefix
     * 0x40. Seconds of the day occupy bits 0–16, day bits 1–5 of byte 2, month bits 6–7 of byte 2
     * and bits 0–1 of byte 3, and the two-digit year bits 2–7 of byte 3; onCharacteristicChanged
     * decodes the same layout.
     */
    void dateSet() {
        Date date = new Date(System.currentTimeMillis());
        String year_str = new SimpleDateFormat("yyyy").format(date);
        String month_str = new SimpleDateFormat("MM").format(date);
        String day_str = new SimpleDateFormat("dd").format(date);
        String hour_str = new SimpleDateFormat("HH").format(date);
        String minu_str = new SimpleDateFormat("mm").format(date);
        String sec_str = new SimpleDateFormat("ss").format(date);


        // Only the last two digits of the year are sent.
        int year = Integer.parseInt(year_str) % 100;
        int month = Integer.parseInt(month_str);
        int day = Integer.parseInt(day_str);
        int hour = Integer.parseInt(hour_str);
        int min = Integer.parseInt(minu_str);
        int sec = Integer.parseInt(sec_str);
        // Seconds since midnight, from 0 to 86399; 13:45:30 gives 49530 = 0xC17A.
        int sec_total = hour*60*60+min*60+sec;

        // 하루 중 초 + 일(<<1) + 월(<<6) + 년(<<2) 을 4바이트에 패킹
        byte[] intToByte = new byte[4];
        // Byte 3 is 0 at this stage and bit 0 of byte 2 carries bit 16, which is set from 18:12:16
        // onwards; 49530 gives bytes 0x7A, 0xC1, 0x00.
        intToByte[3] |=  (sec_total & 0xFF000000) >> 24;
        intToByte[2] |=  (sec_total & 0x00FF0000) >> 16;
        intToByte[1] |=  (sec_total & 0x0000FF00) >> 8;
        intToByte[0] |=  (sec_total & 0x000000FF);

        Log.v("mtj","intToByte[2] - "+String.format("0x%02x", intToByte[2]));
        Log.v("mtj","intToByte[1] - "+String.format("0x%02x", intToByte[1]));
        Log.v("mtj","intToByte[0] - "+String.format("0x%02x", intToByte[0]));
        // Day 15 adds 30 (0x1E) to byte 2, filling bits 1–5.
        intToByte[2] |= (day&0xFF)<<1;
        Log.v("mtj","((day&0xFF)) - "+String.format("0x%02x", (day&0xFF)));
        Log.v("mtj","intToByte[2] - "+String.format("0x%02x", intToByte[2]));

        // The compound assignment narrows to byte, so only the month's low two bits stay in byte
        // 2; month 6 sets bit 7 (byte 2 becomes 0x9E with day 15), and 6 >> 2 = 1 goes into byte
        // 3.
        intToByte[2] |= month<<6;
        intToByte[3] |= month >> 2;
        // The year is shifted into bits 2–7, which holds values up to 63.
        intToByte[3] |= year<<2;

        BluetoothGattCharacteristic cmd;
        try {
            cmd = getTorvizoService().getCharacteristic(MainActivity.TORVIZO_SET_PARAMS_UUID);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // Command bytes are 0x40 followed by the four packed bytes, least significant first.
        byte[] dateCmd = {0x40, intToByte[0], intToByte[1], intToByte[2], intToByte[3]};
        Log.v("mtj", "xx,"+String.format("%x",dateCmd[0])+","+String.format("%x",dateCmd[1])+","
                +String.format("%x",dateCmd[2])+","+String.format("%x",dateCmd[3])
                +","+String.format("%x",dateCmd[4]));

        cmd.setValue(dateCmd);
        mGatt.writeCharacteristic(cmd);
        // Marks the time as set, which also holds back text refresh and alarms until delLogs
        // changes it.
        timeSetCheck = 1;

        try {
            Thread.sleep(2);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Enables notifications on the measurement characteristic, sends '*' 800 ms later when the
     * 'check' preferences record no earlier pairing, and shows the connected icon.
     */
    private void pair() {

        if (getTorvizoService() == null) {
            Log.v("mtjj", "getTorvizoService is null");
        } else {
            final BluetoothGattCharacteristic mChrt = getTorvizoService().getCharacteristic(TORVIZO_MEAS_UUID);

            if (mChrt == null) {
                Log.v("mtjj", "mChrt is null");
            } else {
                Log.v("mtjj", "===pair===");
                // Both steps are needed: the local flag lets Android deliver notifications to the
                // callback, and the descriptor write tells the device to send them.
                mGatt.setCharacteristicNotification(mChrt, true);
                BluetoothGattDescriptor mDescriptor = mChrt.getDescriptor(CLIENT_CHAR_CONFIG);
                mDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                mGatt.writeDescriptor(mDescriptor);

                // 처음 연결이면 기기 초기화 명령 전송
                SharedPreferences shPref = getSharedPreferences("check", MODE_PRIVATE);
                // -100 marks that no earlier pairing is recorded in the 'check' file.
                int countValue = shPref.getInt("count", -100);
                if (countValue == -100) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                BluetoothGattCharacteristic cmd = getTorvizoService().getCharacteristic(MainActivity.TORVIZO_SET_PARAMS_UUID);

                                cmd.setValue("*".getBytes());
                                mGatt.writeCharacteristic(cmd);
                                SharedPreferences shPref = getSharedPreferences("check", MODE_PRIVATE);
                                SharedPreferences.Editor prefEditor = shPref.edit();
                                prefEditor.putInt("count", 1);
                                prefEditor.commit();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 800);
                }
                // Writes back the value just read, so on the first run the key holds -100 until
                // the delayed runnable stores 1 after 800 ms.
                SharedPreferences.Editor prefEditor = shPref.edit();
                prefEditor.putInt("count", countValue);
                prefEditor.commit();
                try {
                    Thread.sleep(2);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Connected icon via message 2000.
                handler.sendEmptyMessage(2000);
                System.out.println("client characteristic config. sent");
            }
        }
    }

    /**
     * Appends one row to torvizo_data, with every value inserted as a quoted literal and the
     * temperature in degrees (e.g. 26.7) rather than tenths; the writable handle is opened and
     * closed on each call.
     */
    void insert_data(float temper, int humidity, int year, int month, int day, int hour, int minu, int sec, int lux) {
        SQLiteDatabase db = dbm.getWritableDatabase();
        db.execSQL("insert into torvizo_data(temper," +
                "humidity,year,month,day,hour,minu,sec,lux) values(" +
                "'" + temper + "'," + "'" + humidity + "'," +
                "'" + year + "'," +
                "'" + month + "'," +
                "'" + day + "'," +
                "'" + hour + "'," +
                "'" + minu + "'," +
                "'" + sec + "'," +
                "'" + lux + "');");
        db.close();
    }

    /**
     * Sends the push token and the stored 'email' preference (empty if absent) as form fields to
     * the registration endpoint, off the main thread.
     */
    public class tokenPost extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            if (params[0] == null) {
                return null; // not issued yet: FirebaseInstanceIDService sends it once it is
            }
            OkHttpClient client = new OkHttpClient();

            RequestBody body = new FormBody.Builder()
                    .add("Token", params[0])
                    .add("id", pref.getString("email", ""))
                    .build();
            Request request = new Request.Builder()
                    .url("https://server.example/torvizo/register.php")
                    .post(body)
                    .build();

            try {
                // Synchronous call inside doInBackground; the response is closed without being
                // read, and network errors are only logged.
                client.newCall(request).execute().close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }
    }
}
