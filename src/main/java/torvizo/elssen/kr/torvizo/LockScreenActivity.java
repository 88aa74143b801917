/*
 * Shows temperature and humidity over the lock screen. Starting values come from the "torvizo"
 * preferences, and broadcasts with action "kr.mtj.screen.data" update them live. The receiver is
 * registered in onCreate and unregistered in onDestroy.
 */
package torvizo.elssen.kr.torvizo;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TextView;

public class LockScreenActivity extends Activity {
    TextView tv_temp,tv_hum;
    String temp,hum;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lockscreen);
        SharedPreferences pref = getSharedPreferences("torvizo", MODE_PRIVATE);
        temp = pref.getString("temp", "");
        hum = pref.getString("hum", "");
        tv_temp=(TextView)findViewById(R.id.tv_temp);
        tv_hum=(TextView)findViewById(R.id.tv_hum);
        tv_temp.setText(temp);
        tv_hum.setText(hum);
        // Lets the window appear above the lock screen and dismiss a non-secure keyguard.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        registerReceiver(mDataReceiver, new IntentFilter("kr.mtj.screen.data"));
    }
    BroadcastReceiver mDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra arrives as null, which clears that TextView.
            if (intent.getAction().equals("kr.mtj.screen.data")) {
                tv_temp.setText(intent.getStringExtra("temp"));
                tv_hum.setText(intent.getStringExtra("hum"));
            }
        }
    };
    @Override
    protected void onDestroy() {
        super.onDestroy();

        unregisterReceiver(mDataReceiver);
    }
}
