/*
 * Shows help pages in a ViewPager and, on reaching page index 3, asks whether to start. A tap
 * release advances one page by incrementing mPosition, while the page-change listener writes the
 * real position back into mPosition, so swipes and taps stay in step. Confirming stores a flag in
 * shared preferences and replaces this screen with DeviceScan; cancelling just closes it.
 */
package torvizo.elssen.kr.torvizo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

public class Help2 extends Activity {
	ViewPager viewPager;
	/**
	 * Index of the current page, corrected by onPageSelected whenever the page actually changes.
	 */
	int mPosition = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help2);
		
		// Adapter supplying the help page images
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        ImageAdapter adapter = new ImageAdapter(this);
        viewPager.setAdapter(adapter);
        
        viewPager.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent e) {
				if(e.getAction() == MotionEvent.ACTION_UP){
					viewPager.setCurrentItem(++mPosition, true);
					Log.v("mtj_new", "mPosition - " + mPosition);
				}
				
				// Returning false lets the ViewPager still handle the event, so swipes keep
				// working alongside tap-to-advance.
				return false;
			}
        });
        
        // 마지막 페이지로 간다면(images 계열) 그러면 끝내라
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				mPosition = position;
            	// setCancelable(false) means the dialog can only be left through its two buttons,
            	// and both of them end this activity.
            	if(position == 3){
            		AlertDialog.Builder alert_confirm = new AlertDialog.Builder(Help2.this);
            		alert_confirm.setMessage("미나엘을 시작 하시겠습니까?").setCancelable(false).setPositiveButton("확인",
            		        new DialogInterface.OnClickListener() {
            		            public void onClick(DialogInterface dialog, int which) {
            		                // 'YES'
            		            	//스캔으로 넘어가기
            		            	Toast.makeText(Help2.this, "미나엘을 시작합니다.", Toast.LENGTH_SHORT).show();
            		            	Intent intent = new Intent(getApplicationContext(), DeviceScan.class);
            		        		// CLEAR_TOP with SINGLE_TOP reuses an existing DeviceScan on
            		        		// the back stack rather than adding another.
            		        		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            		        		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            		        		SharedPreferences shPref = getSharedPreferences("check", MODE_PRIVATE);
            		        		SharedPreferences.Editor prefEditor = shPref.edit();
            		        		// commit writes synchronously, so the value is stored before
            		        		// DeviceScan starts.
            		        		prefEditor.putInt("count", 1);
            		        		prefEditor.commit();
            		        		startActivity(intent);
            		        		finish();
            		        		overridePendingTransition(0, 0);
            		            }
            		        }).setNegativeButton("취소",
            		        new DialogInterface.OnClickListener() {
            		            public void onClick(DialogInterface dialog, int which) {
            		                // 'No': close the guide without starting the scan
            		               finish();
            		            }
            		        });
            		AlertDialog alert = alert_confirm.create();
            		alert.show();
            	}
            }
			
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
        
	}
	
	/**
	 * Advances one page the same way as the tap release, relying on onPageSelected to correct
	 * mPosition.
	 */
	View.OnClickListener bHandler = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
        	viewPager.setCurrentItem(++mPosition, true);
        	
        	
        	Log.v("mtj_new", "mPosition - " + mPosition);
        	
		}
	};
}
