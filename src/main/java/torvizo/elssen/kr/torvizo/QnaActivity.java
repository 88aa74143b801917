/*
 * Lets a user send an inquiry with an email, a title and a text. The email is prefilled from the
 * "torvizo" preferences. Tapping the commit area posts the three fields from a background SendPost
 * task. The handler then shows the result on the main thread, and on success saves the email back
 * and returns to MainActivity. Pressing Back also saves the email and opens QnaList, so the email
 * stays stored while moving between these screens.
 */
package torvizo.elssen.kr.torvizo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class QnaActivity extends Activity {
   LinearLayout lin_commit;
   ProgressDialog mProgress;
   
   String login_email;
   String[] data;
   
   EditText et_email, et_title, et_text;
   
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_qna);
      initInstances();
      
      Log.v("QnaActivity", "======oncreate======");
      
      SharedPreferences pref = getSharedPreferences("torvizo", Activity.MODE_PRIVATE);
      // An empty string is used when no email was stored, which leaves the email field blank.
      login_email = pref.getString("email", "");
      Log.v("QnaActivity", "email="+login_email);
      
      
      et_email = (EditText) findViewById(R.id.et_email);
      et_title = (EditText) findViewById(R.id.et_title);
      et_text = (EditText) findViewById(R.id.et_text);
      
      // The prefilled email stays editable, and onClick sends whatever the field holds at tap
      // time.
      et_email.setText(login_email);
      
      lin_commit = (LinearLayout) findViewById(R.id.lin_commit);
      lin_commit.setOnClickListener(bHandler);
   }

   private void initInstances() {
      setTitle("문의사항");
   }

   View.OnClickListener bHandler = new View.OnClickListener() {
      
      public void onClick(View v) {
         try{
            switch (v.getId()) {
            case R.id.lin_commit:
               
               String email = et_email.getText().toString();
               String title = et_title.getText().toString();
               String text = et_text.getText().toString();
               
               // Only title and text are required; the email is sent even if empty.
               if(!title.isEmpty() && !text.isEmpty()) {
                  String msg = "title = " + title + "|text = " + text;
                  Log.v("Qna", msg);
                  // Argument order is email, title, text, matching the indexes excuteClient reads.
                  new SendPost().execute(email,title , text);
               }
               else Toast.makeText(getApplicationContext(), "제목과 내용을 입력해 주세요.", Toast.LENGTH_SHORT).show();
           
            }
         }catch(Exception e){}
      }
   };
   
   /**
    * Created on the main thread with the activity, so the result codes posted by SendPost are
    * handled where toasts and navigation may run.
    */
   Handler handler = new Handler(){

      public void handleMessage(Message msg) {
         switch(msg.what){
         case 1:
            mProgress = ProgressDialog.show(QnaActivity.this, "로딩중",
                  "잠시만 기다려 주세요.");
            break;
         case 1000:
            // Writes back the email read in onCreate, not the possibly edited field value.
            SharedPreferences pref = getSharedPreferences("torvizo", Activity.MODE_PRIVATE);
            SharedPreferences.Editor editer = pref.edit();
            editer.putString("email", login_email);
            editer.commit();
            Toast.makeText(getApplicationContext(), "문의사항 등록 성공", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(QnaActivity.this, MainActivity.class);
            // CLEAR_TOP with SINGLE_TOP returns to an existing MainActivity and drops the screens
            // above it instead of adding a new copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
            break;
            
         case 1001:
            Toast.makeText(getApplicationContext(), "문의 등록 실패!! 다시 시도해 주시고 계속되면 문의 바랍니다.", Toast.LENGTH_SHORT).show();
            break;
         }
      }
   };
   
   public class SendPost extends AsyncTask<String, Void, Void> {

      @Override
      protected Void doInBackground(String... params) {
         excuteClient(params);
         return null;
      }
      
      /**
       * Sends a UTF-8 form POST with 5000 ms connect and read limits. Only a body exactly equal to
       * "success" yields 1000; any other body or a caught protocol or I/O error yields 1001.
       */
      public Void excuteClient(String[] data_arr) {
          ArrayList<NameValuePair> post = new ArrayList<NameValuePair>();
          post.add(new BasicNameValuePair("email", data_arr[0]));
          post.add(new BasicNameValuePair("title", data_arr[1]));
          post.add(new BasicNameValuePair("text", data_arr[2]));
          HttpClient client = new DefaultHttpClient();
          HttpParams params = client.getParams();
          HttpConnectionParams.setConnectionTimeout(params, 5000);
          HttpConnectionParams.setSoTimeout(params, 5000);
          HttpPost httpPost = new HttpPost("https://service.example/torvizo/torvizo_qna_write.php");
          
          try { 
              final UrlEncodedFormEntity entity = new UrlEncodedFormEntity(post, "UTF-8"); 
              httpPost.setEntity(entity); 

              HttpResponse responsePOST = client.execute(httpPost); 
              HttpEntity resEntity = responsePOST.getEntity(); 
              // With no response entity, no code is posted to handler.
              if (resEntity != null) { 
                  String str = EntityUtils.toString(resEntity, "UTF-8");
                  Log.v("QnaActivity", str);
                  if(str.equals("success")){
                     handler.sendEmptyMessage(1000);
                  }
                  else {
                     handler.sendEmptyMessage(1001);
                  }
              }   
          } catch (ClientProtocolException e) { 
              e.printStackTrace(); 
              handler.sendEmptyMessage(1001);
          } catch (IOException e) { 
              e.printStackTrace(); 
              handler.sendEmptyMessage(1001);
          }
          // Runs after both the success path and the caught errors, releasing the client's
          // connections.
          client.getConnectionManager().shutdown();
		return null;  
      }
      
   }
   
	/**
	 * On Back, saves the email and opens QnaList with no transition animation, then finishes this
	 * screen. super is still called, so the default Back handling also runs.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event){   
	    if(keyCode == KeyEvent.KEYCODE_BACK) {   
	    	SharedPreferences pref = getSharedPreferences("torvizo", Activity.MODE_PRIVATE);
	        SharedPreferences.Editor editer = pref.edit();
	        editer.putString("email", login_email);
	        editer.commit();
	    	Intent intent_q = new Intent(getApplicationContext(), QnaList.class);
	    	intent_q.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    	intent_q.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	    	overridePendingTransition(0,0);
	    	startActivity(intent_q);
	    	finish();   
	    }
	    return super.onKeyDown(keyCode, event);   
	}
   
}
