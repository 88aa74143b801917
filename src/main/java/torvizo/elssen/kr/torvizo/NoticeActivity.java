/*
 * Shows a web page in a WebView with JavaScript enabled, keeps link navigation inside the view,
 * and maps the Back key to a return to MainActivity.
 */
package torvizo.elssen.kr.torvizo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The notice board: the server's notice page, Back to MainActivity.
 */
public class NoticeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice);
		setTitle("공지사항");

		WebView myWebView = (WebView) findViewById(R.id.webView1);
		myWebView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient makes links open in this WebView instead of an external browser.
		myWebView.setWebViewClient(new WebViewClient());
		myWebView.loadUrl("http://service.example/torvizo/torvizo_notice.php");
	}

	public boolean onKeyDown(int keyCode, KeyEvent event){
	    if(keyCode == KeyEvent.KEYCODE_BACK) {
	    	Intent intent = new Intent(getApplicationContext(), MainActivity.class);
	    	// CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity below this one rather than
	    	// stacking a new one; finish() then closes this screen.
	    	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    	intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	    	overridePendingTransition(0,0);
	    	startActivity(intent);
	    	finish();
	    }
	    return super.onKeyDown(keyCode, event);
	}
}
