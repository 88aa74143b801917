/*
 * Runs a graph screen laid out like Alarm: arrow buttons switch to MainActivity on the left and
 * Alarm on the right, and a side button opens a navigation drawer. Every clickable view shares the
 * one onClick, which dispatches on the view id. The back key uses the same two-step exit as Alarm,
 * with a hint on the first press.
 */
package torvizo.elssen.kr.torvizo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

public class Graph extends Activity implements View.OnClickListener {

    Button left_btn,right_btn,side_btn,ble_btn,alram_btn;
    DrawerLayout dlDrawer;
    View drawerView;
    LinearLayout lin_mail,lin_notice,lin_qna,lin_intro,lin_ver;
    /**
     * Back-press counter for the exit hint; it goes from 0 to 1 on the first BACK and returns to 0
     * when any other key is pressed.
     */
    int end = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_graph);

        drawerView = findViewById(R.id.drawer);
        dlDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // These rows live inside the drawer, so they are searched from drawerView rather than the
        // whole window.
        lin_mail = (LinearLayout)drawerView.findViewById(R.id.lin_mail);
        lin_notice = (LinearLayout)drawerView.findViewById(R.id.lin_notice);
        lin_qna = (LinearLayout)drawerView.findViewById(R.id.lin_qna);
        lin_intro = (LinearLayout)drawerView.findViewById(R.id.lin_intro);
        lin_ver = (LinearLayout)drawerView.findViewById(R.id.lin_ver);

        side_btn = (Button)findViewById(R.id.side_btn);
        ble_btn = (Button)findViewById(R.id.ble_btn);
        alram_btn = (Button)findViewById(R.id.alram_btn);
        left_btn = (Button)findViewById(R.id.left_btn);
        right_btn = (Button)findViewById(R.id.right_btn);
        side_btn.setOnClickListener(this);
        ble_btn.setOnClickListener(this);
        left_btn.setOnClickListener(this);
        right_btn.setOnClickListener(this);
        lin_mail.setOnClickListener(this);
        lin_notice.setOnClickListener(this);
        lin_qna.setOnClickListener(this);
        lin_intro.setOnClickListener(this);
        lin_ver.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.left_btn:
                Intent intent = new Intent(getApplicationContext(),MainActivity.class);
                // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity in the task instead of
                // stacking a new one, finishing anything above it.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                // Zero animation resources make the switch instant.
                overridePendingTransition(0, 0);
                break;
            case R.id.right_btn:
                Intent intent1 = new Intent(getApplicationContext(),Alarm.class);
                intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent1.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent1);
                overridePendingTransition(0, 0);
                break;
            case R.id.side_btn:
                dlDrawer.openDrawer(drawerView);
                break;
            case R.id.ble_btn:
                break;
            case R.id.lin_mail:
                break;
            case R.id.lin_notice:
                break;
            case R.id.lin_qna:
                break;
            case R.id.lin_intro:
                break;
            case R.id.lin_ver:
                break;
        }
    }

    // First back press only shows a hint; the next one is passed on.
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch(keyCode){
            case KeyEvent.KEYCODE_BACK:
                if(end == 0){
                    end = end+1;
                    Toast.makeText(getApplicationContext(), "한번더 누르면 종료됩니다.", Toast.LENGTH_SHORT).show();
                    // Not calling super here keeps the default back action from running, so the
                    // screen stays open after the hint.
                    return false;
                }
                // Once end is 1, this path reaches super on every later BACK, because the counter
                // is only cleared by other keys.
                break;
            default:
                end = 0;
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
}
