/*
 * Routes the app's start: two seconds after showing its layout, it reads an int "count" from the
 * private "check" preferences and opens Splash3 when none is stored or DeviceScan otherwise,
 * finishing itself either way. The des flag, cleared in onDestroy, stops the delayed message from
 * starting a screen once this activity has gone.
 */
package torvizo.elssen.kr.torvizo;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class Splash2 extends Activity {
    boolean des=true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash2);
        handler.sendEmptyMessageDelayed(1,2000);
    }

    Handler handler= new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (!des) return; // left before the delay ran out
            SharedPreferences sp = getSharedPreferences("check", MODE_PRIVATE);
            int count = sp.getInt("count", -100);
            // -100 is only the getInt default, so this branch means no count has been stored yet.
            if(count==-100){
                Intent intent=new Intent(Splash2.this, Splash3.class);
                startActivity(intent);
                Splash2.this.finish();
            }else {
                count++;
                Intent intent=new Intent(Splash2.this,DeviceScan.class);
                startActivity(intent);
                Splash2.this.finish();
            }
        }
    };
    @Override
    protected void onDestroy() {
        des = false;
        super.onDestroy();
    }

}
