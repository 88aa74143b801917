/*
 * Second widget provider built like widget but drawn with the appwidget2 layout: the UPDATE_WIDGET
 * broadcast and onUpdate fill every widget2 instance with stored temperature, humidity and the
 * refresh time, while ACTION_APPWIDGET_UPDATE also lets initUI wire btn_update to an
 * UPDATE_WIDGET_DATA broadcast. Because getAppWidgetIds is called with this class, its instances
 * are refreshed apart from those of widget.
 */
package torvizo.elssen.kr.torvizo;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.RemoteViews;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class widget2 extends AppWidgetProvider {
    String TAG = "widget_mtj";

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class turns ACTION_APPWIDGET_UPDATE into an onUpdate call here, so its full
        // view replacement happens before initUI adds the click action; swapping the order would
        // let the full update drop that action.
        super.onReceive(context, intent);

        String action = intent.getAction();
        Log.d(TAG, "onReceive() action = " + action);
        if (MainActivity.UPDATE_WIDGET.equals(action)){
            AppWidgetManager awm = AppWidgetManager.getInstance(context);
            // Ids come from this class's ComponentName, so only widget2 instances are touched.
            int[] appWidgetIds = awm.getAppWidgetIds(new ComponentName(context, getClass()));
            for (int i=0; i<appWidgetIds.length; i++)
                updateAppWidget(context, awm, appWidgetIds[i]);
        }else if(AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)){
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            ComponentName widget = new ComponentName(context, this.getClass());
            int[] appWidgetIds = manager.getAppWidgetIds(widget);

            initUI(context, manager, appWidgetIds);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Log.v("widget_mtj","=========onUpdate=========");
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        // Every widget2 instance is refreshed, not only the ids handed to onUpdate.
        int[] appWidgetIds1 = appWidgetManager.getAppWidgetIds(new ComponentName(context, getClass()));
        for (int i=0; i<appWidgetIds1.length; i++) {
            updateAppWidget(context, appWidgetManager, appWidgetIds1[i]);
        }
    }

    /**
     * Reads "temp" and "hum" as strings on each call; the int cast after parseDouble drops the
     * fraction, so "21.9" shows 21℃ while a stored "65" humidity shows 65%. With nothing stored
     * the defaults show 0℃ and 0%, and a non-numeric temp throws NumberFormatException before any
     * view is set.
     */
    public static void updateAppWidget(Context context,AppWidgetManager appWidgetManager,int appWidgetId){

        String temp,hum;
        SharedPreferences pref = context.getSharedPreferences("torvizo", Context.MODE_PRIVATE);
        temp = pref.getString("temp","0.0");
        hum = pref.getString("hum","0");
        int temp_int=(int)Double.parseDouble(temp);
        Log.v("widget_mtj","temp - "+temp+"/hum - "+hum);
        Calendar mCalendar = Calendar.getInstance();   //지금 날짜와 시간을 셋팅
        // yyyy-MM-dd HH:mm:ss gives a 24-hour timestamp in the device's default time zone.
        SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA);

        RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.appwidget2);
        updateViews.setTextViewText(R.id.tv_temp,temp_int+"℃");
        updateViews.setTextViewText(R.id.tv_hum,hum+"%");
        updateViews.setTextViewText(R.id.tv_time,mFormat.format(mCalendar.getTime()));

        appWidgetManager.updateAppWidget(appWidgetId, updateViews);

    }

    static void UpdateWidget(Context context, AppWidgetManager appWidgetManager, int widgetId){
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.appwidget2);

        // 클릭 이벤트 연결
        Intent intent = new Intent(context, widget2.class);
        intent.setAction(MainActivity.UPDATE_WIDGET_DATA_CALL);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        PendingIntent pending = PendingIntent.getBroadcast(context, widgetId, intent, PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.btn_update, pending);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    /**
     * Only the click action is sent, and as a partial update it leaves the texts from
     * updateAppWidget in place; with an empty id array nothing is updated.
     */
    public void initUI(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds){
        Log.i(TAG, "======================= initUI() =======================");

        // 위젯 클릭 이벤트 추가
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.appwidget2);

        // A broadcast to this package with request code 0, shared by every widget2 instance.
        Intent eventIntent = new Intent();
        eventIntent.setAction(MainActivity.UPDATE_WIDGET_DATA);
        eventIntent.setPackage(context.getPackageName());
        // FLAG_IMMUTABLE keeps the launcher that fires this intent from changing its action or
        // package.
        PendingIntent eventPIntent = PendingIntent.getBroadcast(context, 0, eventIntent, PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.btn_update, eventPIntent);

        for (int widgetId : appWidgetIds) {
            appWidgetManager.partiallyUpdateAppWidget(widgetId, views);
        }
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }
}
