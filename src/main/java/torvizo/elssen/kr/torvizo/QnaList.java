/*
 * Shows the user's inquiry list as a web page in a WebView, using the email stored in the
 * "torvizo" preferences. The write button saves that email and opens QnaActivity on top of this
 * screen. Back saves nothing and returns to MainActivity, finishing this screen.
 */
package torvizo.elssen.kr.torvizo;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

public class QnaList extends Activity {
	
	String login_email;
	Button write_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qna_list);
		initInstances();
		

	      Log.v("QnaList", "======oncreate======");
	      
	      SharedPreferences pref = getSharedPreferences("torvizo", Activity.MODE_PRIVATE);
	      // An empty string is used when no email is stored, so the page is asked for an empty
	      // email parameter.
	      login_email = pref.getString("email", "");
	      Log.v("QnaList", "email="+login_email);
	     
		WebView myWebView = (WebView) findViewById(R.id.webView1);
	      myWebView.getSettings().setJavaScriptEnabled(true);
	      myWebView.loadUrl("https://service.example/torvizo/torvizo_qna.php" + "?email=" + Uri.encode(login_email));
	      
	      WebSettings webSettings = myWebView.getSettings();
	      webSettings.setJavaScriptEnabled(true);
	      // A plain WebViewClient keeps links loading inside this WebView instead of handing them
	      // to an external browser.
	      myWebView.setWebViewClient(new WebViewClient());
	      
	      write_btn = (Button)findViewById(R.id.write_btn);
	      // This screen is not finished here, so it stays under QnaActivity, whose Back handler
	      // returns to it.
	      write_btn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
		    	SharedPreferences pref = getSharedPreferences("torvizo", Activity.MODE_PRIVATE);
		        SharedPreferences.Editor editer = pref.edit();
		        editer.putString("email", login_email);
		        editer.commit();
				Intent intent = new Intent(getApplicationContext(), QnaActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				overridePendingTransition(0,0);
			}
		});

	}

	private void initInstances() {
		setTitle("문의사항");
	}
	
	/**
	 * Opens MainActivity without a transition animation and finishes; super is still called, so
	 * the default Back handling also runs.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event){   
	    if(keyCode == KeyEvent.KEYCODE_BACK) {   
	    	Intent intent = new Intent(getApplicationContext(), MainActivity.class);
	    	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    	intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);   
	    	overridePendingTransition(0,0);
	    	startActivity(intent);
	    	finish();   
	    }
	    return super.onKeyDown(keyCode, event);   
	}

  

}
