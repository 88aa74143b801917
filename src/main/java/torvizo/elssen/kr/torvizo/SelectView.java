/*
 * Lets the user pick one of six minute values. Each value becomes a MyItem row, and a tap returns
 * that value as the result code and finishes. Back, pause and destroy each set the result to -1.
 */
package torvizo.elssen.kr.torvizo;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

public class SelectView extends Activity {
	ArrayList<MyItem> array = new ArrayList<MyItem>();
	ListView list;
	MyAdapter adapter;
	/**
	 * List positions match these indexes because onCreate adds the items in array order.
	 */
	int min[] = {10, 20, 30, 40, 50, 60};
	// returns the chosen minute value as the result code
	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

	      public void onItemClick(AdapterView<?> parent, View view, int position,
	            long id) {
	    	  // Position picks the value directly, e.g. the third row returns 30.
	    	  setResult(min[position]);
	    	  finish();
	      }
	   };
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selectview);
		
		for(int i = 0; i < min.length; i++){
	      MyItem item = new MyItem();
	      item.setMin(min[i]);
	      array.add(item);
	    }
		adapter = new MyAdapter(this, R.layout.listitem, array);
	    list = (ListView) findViewById(R.id.list);
	    // A null divider removes the line between rows.
	    list.setDivider(null);
	    list.setAdapter(adapter);
	    
	    list.setOnItemClickListener(listener);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Set before super handles Back, so a dismissed picker reports -1 instead of a minute.
			setResult(-1);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	 @Override
	   protected void onDestroy() {
		 setResult(-1);
		 super.onDestroy();
	 }
	 
	 @Override
		protected void onPause() {
			 setResult(-1);
			 super.onPause();
	     }
	
	
	

	
}
