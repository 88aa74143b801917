/*
 * Steps through five stacked help images. Tapping the visible one hides every image and shows the
 * next, so only one is visible after each tap. Tapping the fifth opens the Help2 guide and closes
 * this screen without a transition animation.
 */
package torvizo.elssen.kr.torvizo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

public class Help extends Activity {
ImageView step1, step2, step3, step4, step5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		
		step1 =(ImageView) findViewById(R.id.step1); 
		step2 =(ImageView) findViewById(R.id.step2); 
		step3 =(ImageView) findViewById(R.id.step3); 
		step4 =(ImageView) findViewById(R.id.step4); 
		step5 =(ImageView) findViewById(R.id.step5); 

		// Each handler sets all five visibilities explicitly rather than toggling two, so the
		// result does not depend on the previous state.
		step1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				step1.setVisibility(View.INVISIBLE);
				step2.setVisibility(View.VISIBLE);
				step3.setVisibility(View.INVISIBLE);
				step4.setVisibility(View.INVISIBLE);
				step5.setVisibility(View.INVISIBLE);
			}
		});
        step2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				step1.setVisibility(View.INVISIBLE);
				step2.setVisibility(View.INVISIBLE);
				step3.setVisibility(View.VISIBLE);
				step4.setVisibility(View.INVISIBLE);
				step5.setVisibility(View.INVISIBLE);

			}
		});
		
		step3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				step1.setVisibility(View.INVISIBLE);
				step2.setVisibility(View.INVISIBLE);
				step3.setVisibility(View.INVISIBLE);
				step4.setVisibility(View.VISIBLE);
				step5.setVisibility(View.INVISIBLE);

			}
		});
		
		step4.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				step1.setVisibility(View.INVISIBLE);
				step2.setVisibility(View.INVISIBLE);
				step3.setVisibility(View.INVISIBLE);
				step4.setVisibility(View.INVISIBLE);
				step5.setVisibility(View.VISIBLE);

			}
		});

		step5.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), Help2.class);
				// CLEAR_TOP with SINGLE_TOP reuses an existing Help2 instance on the back stack
				// instead of stacking a new one, and finish() removes this screen so Back does not
				// return to it.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				finish();
				// Called right after finish so that no exit or enter animation plays.
				overridePendingTransition(0, 0);
				
			}
		});
        
	}
  
}
