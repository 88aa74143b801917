/*
 * Intro screen whose whole lin_start layout acts as the start button, opening Help.
 */
package torvizo.elssen.kr.torvizo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

public class Splash3 extends Activity {
    LinearLayout lin_start;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash3);
        lin_start= (LinearLayout) findViewById(R.id.lin_start);
        lin_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(Splash3.this, Help.class);
                startActivity(intent);
                // Finishing here takes this screen off the back stack, so Back from Help does not
                // return to it.
                finish();
            }
        });
    }


}
