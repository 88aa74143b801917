/*
 * Runs the signup screen: an email duplicate check first, then account creation on the server. The
 * check button puts the email into a GET query. ParsingTask_check fetches and parses the XML reply
 * off the main thread, and Receive_check posts a code to handler, which sets check_email. Submit
 * goes ahead only when check_email is 1, all three fields are filled and the passwords match.
 * SendPost then posts email and pw as a form and sends 1000 or 1001 back to handler. The handler
 * does every toast, flag change and screen change on the main thread, so neither background task
 * touches a view.
 */
package torvizo.elssen.kr.torvizo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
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
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class Membership extends Activity {
	
	ProgressDialog mProgress;
	Button emailcheck_btn, btn_submit;
	EditText et_email, et_pw, et_pwcheck;
   
	/**
	 * Base of the duplicate-check URL; it ends in "?" so query parameters are appended directly
	 * after it.
	 */
	private final String SERVER_ADDRESS = "https://service.example/torvizo/torvizo_appjoin_check.php?";
	   
	/**
	 * Last <kind> value read by Receive_check on the background thread; it is multiplied by 100 to
	 * build the handler code.
	 */
	int kind = 0;
	/**
	 * Becomes 1 only when handler gets code 100 (email free). Codes 101, a text edit or a fresh
	 * screen leave or reset it to 0, and 0 blocks submit.
	 */
	int check_email = 0;
   TextWatcher textWatcher = new TextWatcher() {
      
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
         
      }
      
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
         
      }
      
      // editing the email invalidates the previous duplicate check
      @Override
      public void afterTextChanged(Editable s) {
         // The focus test means only edits made while the email field has focus reset the flag.
         if(et_email.isFocused()) check_email = 0;
      }
   };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_membership);
		emailcheck_btn = (Button)findViewById(R.id.emailcheck_btn);
		btn_submit = (Button)findViewById(R.id.btn_submit);
		et_email = (EditText)findViewById(R.id.et_email);
		et_pw = (EditText)findViewById(R.id.et_pw);
		et_pwcheck = (EditText)findViewById(R.id.et_pwcheck);
      et_email.addTextChangedListener(textWatcher);
      
		emailcheck_btn.setOnClickListener(bHandler);
		btn_submit.setOnClickListener(bHandler);
	}
   
   /**
    * One listener serves both buttons and branches on the clicked view's id.
    */
   View.OnClickListener bHandler = new View.OnClickListener() {
      
      public void onClick(View v) {
         try{
            String site;
            switch (v.getId()) {
            case R.id.emailcheck_btn:
               String str = et_email.getText().toString();
               int email_check = 0;
               if(email_check == 0){
                  site = SERVER_ADDRESS +  "kind=" + 1 + "&email="
                        + URLEncoder.encode(str, "UTF-8");
                  // The fetch runs on an AsyncTask because Android rejects network calls on the
                  // main thread.
                  new ParsingTask_check().execute(site);
               }
               break;
            case R.id.btn_submit:
               String email = et_email.getText().toString();
               String pw = et_pw.getText().toString();
               String pw_check = et_pwcheck.getText().toString();

            	   // This break leaves the switch, so nothing is posted until a duplicate check
            	   // has succeeded.
            	   if(check_email == 0){
                     Toast.makeText(Membership.this, "아이디 중복체크를 해주세요.", Toast.LENGTH_SHORT).show();
            		   break;
                  }
               
               // Emptiness is tested before matching, so a blank field gets the fill-in toast even
               // when the passwords differ.
               if(!email.isEmpty() && !pw.isEmpty() && !pw_check.isEmpty()) {
                  if(pw.equals(pw_check)) {
                     String msg = "email = " + email;
                     Log.v("MainActivity", msg);
                     // The argument order matters: excuteClient reads the email from index 0 and
                     // the password from index 1.
                     new SendPost().execute(email, pw);
                     
                  }
                  else Toast.makeText(Membership.this, "비밀번호가 일치하지 않습니다.", Toast.LENGTH_SHORT).show();
               }
               else Toast.makeText(Membership.this, "빈곳이 없이 입력해 주세요.", Toast.LENGTH_SHORT).show();
            }
         }catch(Exception e){}
      }
   };
   
   /**
    * Created while the activity is built on the main thread, so handleMessage runs there even
    * though the codes are sent from background threads.
    */
   Handler handler = new Handler(){
      String str = "";
      public void handleMessage(Message msg) {
         switch(msg.what){
         case 1:
            mProgress = ProgressDialog.show(Membership.this, "로딩중",
                  "잠시만 기다려 주세요.");
            break;

         case 3:
            mProgress.cancel();
            break;
            
         case 100:
            Toast.makeText(Membership.this, "해당 아이디를 사용합니다.", Toast.LENGTH_SHORT).show();
            check_email = 1;
            break;
            
         case 101:
            Toast.makeText(Membership.this, "이미 사용중인 아이디입니다.", Toast.LENGTH_SHORT).show();
            check_email = 0;
            break;
            
         case 1000:
            Toast.makeText(Membership.this, "회원 가입 성공!! 로그인 화면으로 넘어갑니다.", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(getApplicationContext(), JoinActivity.class);
            // CLEAR_TOP with SINGLE_TOP reuses an existing JoinActivity in the task and drops the
            // activities above it instead of stacking a new copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);   
            startActivity(intent);
            // Finishing removes the signup screen, so Back does not return to a completed form.
            finish();
            break;
            
         case 1001:
            Toast.makeText(Membership.this, "회원 가입 실패!! 첫 화면으로 넘어갑니다. 다시 시도해 주시고 계속되면 문의 바람니다.", Toast.LENGTH_SHORT).show();
            break;
         }
      }
   };
   
   /**
    * Runs on the ParsingTask_check thread. Parse and network errors are only printed, so no code
    * reaches handler and check_email keeps its value.
    */
   public void Parsing_check(String site) {
      try {
         URL url = new URL(site);
         InputStream in = url.openStream();
         XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
         XmlPullParser parser = factory.newPullParser();
         parser.setInput(in, "utf-8");
         Receive_check(parser);
         in.close();
      } catch (XmlPullParserException e) {
         e.printStackTrace();
      } catch (MalformedURLException e) {
         e.printStackTrace();
      } catch (IOException e) {
         e.printStackTrace();
      }
   }
   
   // reads <kind> and <size> of the first item; sends kind*100 when size is 0, otherwise kind*100+1
   public void Receive_check(XmlPullParser parser) {
      // Counts closed <item> elements; only values inside the first item (flag 0) are acted on.
      int flag = 0;
      String sTag = "";
      boolean initem = false;
      String sValue = "";
      try {
         int eventType = parser.getEventType();
         
            while (eventType != XmlPullParser.END_DOCUMENT) {
               switch (eventType) {
               case XmlPullParser.START_DOCUMENT:
                  break;
               case XmlPullParser.START_TAG:
                  
                  sTag = parser.getName();
                  
                  if (flag >= 0) {
                     if (sTag.equals("kind")) {
                        // initem marks that the next TEXT event belongs to kind or size. It is
                        // cleared after one read, so whitespace between tags is never parsed as a
                        // number.
                        initem = true;
                     }
                     if (sTag.equals("size")) {
                        initem = true;
                     }
                  }
                  break;
               case XmlPullParser.TEXT:
                  
                  if (flag >= 0 && initem) {
                     
                     if (flag == 0) {
                        
                        if (sTag.equals("kind")) {
                           sValue = parser.getText();
                           // kind must come before size inside the item, because the size branch
                           // builds its code from whatever kind holds at that moment.
                           kind = Integer.parseInt(sValue);
                        }
                        
                        if (sTag.equals("size")) {
                           sValue = parser.getText();
                           int size = Integer.parseInt(sValue);
                           // Worked example: kind 1 with size 0 sends 100 (email free); kind 1
                           // with size 2 sends 101 (taken). Codes that match no case in handler
                           // are ignored.
                           if(size == 0) handler.sendEmptyMessage(kind * 100);
                           else handler.sendEmptyMessage(kind * 100 + 1);
                        }
                     }
                     initem = false;
                  }
                  
                  break;
               case XmlPullParser.END_TAG:
                  
                  sTag = parser.getName();
                  if (sTag.equals("item")) {
                     
                     flag++;
                     
                  }
                  break;
               }
               
               eventType = parser.next();
            }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }
   
   /**
    * Its single argument is the full check URL built in onClick.
    */
   public class ParsingTask_check extends AsyncTask<String, Void, Void> {
      @Override
      protected Void doInBackground(String... params) {
         Parsing_check(params[0]);
         return null;
      }
      
   }

   public class SendPost extends AsyncTask<String, Void, Void> {

      @Override
      protected Void doInBackground(String... params) {
         excuteClient(params);
         return null;
      }
      
      /**
       * Posts email and pw as a UTF-8 form, with 5000 ms limits on both connecting and reading. A
       * body of exactly "success" maps to 1000; any other body or a caught protocol or I/O error
       * maps to 1001.
       */
      public Void excuteClient(String[] data_arr) {
          ArrayList<NameValuePair> post = new ArrayList<NameValuePair>();
          post.add(new BasicNameValuePair("email", data_arr[0]));
          post.add(new BasicNameValuePair("pw", data_arr[1]));
          HttpClient client = new DefaultHttpClient();
          HttpParams params = client.getParams();
          HttpConnectionParams.setConnectionTimeout(params, 5000);
          HttpConnectionParams.setSoTimeout(params, 5000);
          HttpPost httpPost = new HttpPost("https://service.example/torvizo/member_join.php"); 
          try { 
              final UrlEncodedFormEntity entity = new UrlEncodedFormEntity(post, "UTF-8"); 
              httpPost.setEntity(entity); 

              HttpResponse responsePOST = client.execute(httpPost); 
              HttpEntity resEntity = responsePOST.getEntity(); 
              // With no response entity, no code is sent to handler.
              if (resEntity != null) { 
                  String str = EntityUtils.toString(resEntity, "UTF-8");
                  Log.v("Membership", str);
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
}
