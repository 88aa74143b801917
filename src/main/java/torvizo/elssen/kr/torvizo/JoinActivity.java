/*
 * Signs the user in either with Facebook or with an email and password checked against a server,
 * then opens Splash2. On a Facebook login, the Graph "me" callback stores the name and email in
 * the "torvizo" preferences, posts them with SendPost and moves on. On an email login, ParsingTask
 * runs Parsing and Receive on a background thread. That fills the shared fields data, out_date,
 * server_check and server_text from the XML reply, then sends message 2. The handler reads those
 * fields on the main thread to decide between success, a failure toast or a server notice. Saved
 * credentials let onCreate log in again without input.
 */
package torvizo.elssen.kr.torvizo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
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
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class JoinActivity extends Activity {
    Context mContext;
    /**
     * Ends with '?' so callers can append "email=...&pw=..." directly.
     */
    private final String SERVER_ADDRESS = "https://server.example/torvizo/torvizo_applogin.php?";
    Handler handler;
    ProgressDialog mProgress;
    EditText et_email, et_pw;
    Button login_btn, membership_btn;
    String out_date = "";
    /**
     * Written by Receive from a server_check tag and never reset between attempts. A nonzero value
     * makes a failed login show server_text in a dialog instead of a toast.
     */
    int server_check = 0;
    String server_text = "";
    private CallbackManager callbackManager;
    /**
     * Parsing replaces this with a new three-slot array on every attempt, and only slot 0 is ever
     * filled. Null in slot 0 after parsing means the login was rejected.
     */
    String[] data;
    /**
     * Static, so they hold the credentials of the latest attempt. Handler case 2 saves them to
     * preferences on success.
     */
    static String login_email = "";
    static String login_pw = "";
    BluetoothAdapter mBluetoothAdapter;
    /**
     * Filled from the Graph reply or from preferences. A nonempty f_email is what onCreate treats
     * as an existing Facebook session.
     */
    String f_id = "", f_name = "", f_email = "";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getApplicationContext();
        // Initializes the SDK before the layout holding the LoginButton is inflated.
        FacebookSdk.sdkInitialize(getApplicationContext());
        setContentView(R.layout.activity_join);
        // May finish the activity or start the Bluetooth enable request with code 10, which
        // onActivityResult keeps away from callbackManager.
        checkBlueTooth();
        callbackManager = CallbackManager.Factory.create();
        LoginButton loginButton = (LoginButton) findViewById(R.id.login_button);
        // Requests the email permission so the Graph request below can return an email field.
        loginButton.setReadPermissions("email");

        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        try {
                            // JSONObject.get throws JSONException when a field is absent, for
                            // example when no email is granted. That skips saving and navigation
                            // entirely.
                            f_id = (String) response.getJSONObject().get("id");
                            f_name = (String) response.getJSONObject().get("name");
                            f_email = (String) response.getJSONObject().get("email");
                            Log.e("f_", response.getJSONObject().getString("id"));
                            Log.e("f_", response.getJSONObject().getString("name"));
                            Log.e("f_", response.getJSONObject().getString("email"));
                            SharedPreferences prefs = getSharedPreferences("torvizo", MODE_PRIVATE);
                            SharedPreferences.Editor editer = prefs.edit();
                            // The Facebook email goes under "id", "f_email" and "email". On the
                            // next launch the nonempty "f_email" sends onCreate straight to
                            // Splash2.
                            editer.putString("id", f_email);
                            editer.putString("f_email", f_email);
                            editer.putString("email", f_email);//자동로그인을위한 요소
                            editer.putString("f_name", f_name);
                            editer.commit();
                            // Runs in the background; Splash2 is started at once without waiting
                            // for the post to finish.
                            new SendPost().execute(f_email, f_name);
                            Intent intent = new Intent(JoinActivity.this, Splash2.class);
                            startActivity(intent);
                            finish();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
                Bundle parameters = new Bundle();
                // Of the requested fields, only id, name and email are read in the callback.
                parameters.putString("fields", "id,name,email,gender, birthday");
                request.setParameters(parameters);
                request.executeAsync();

            }

            @Override
            public void onCancel() {
                Toast.makeText(JoinActivity.this, "로그인을 취소 하였습니다!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(FacebookException exception) {
                Toast.makeText(JoinActivity.this, "에러가 발생하였습니다", Toast.LENGTH_SHORT).show();
            }
        });
        et_email = (EditText) findViewById(R.id.et_emanil);
        et_pw = (EditText) findViewById(R.id.et_pw);
        login_btn = (Button) findViewById(R.id.login_btn);
        membership_btn = (Button) findViewById(R.id.membership_btn);
        // Created on the main thread, so messages sent from ParsingTask's worker thread are
        // handled there. Codes: 1 shows progress, 2 means parsing finished, 3 means the request or
        // parser failed.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        mProgress = ProgressDialog.show(JoinActivity.this, "로그인", "잠시만 기다려 주세요.");
                        break;
                    case 2:
                        // Case 1 is always queued before 2 or 3 by the same task, so mProgress has
                        // been shown by now.
                        mProgress.cancel();
                        if (data[0] != null) {
                            Toast.makeText(JoinActivity.this, data[0] + "님 환영합니다.", Toast.LENGTH_SHORT).show();
                            SharedPreferences prefs = getSharedPreferences("torvizo", MODE_PRIVATE);
                            SharedPreferences.Editor editer = prefs.edit();
                            editer.putString("email", login_email);
                            editer.putString("pw", login_pw);
                            editer.commit();
                            Intent intent = new Intent(getApplicationContext(), Splash2.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            // Re-reads the value just committed, so login_email keeps what was
                            // typed.
                            login_email = getSharedPreferences("torvizo", Context.MODE_PRIVATE).getString("email", "");
                            startActivity(intent);
                            finish();
                        } else {
                            // A plain rejection clears the saved credentials so the automatic
                            // login in onCreate does not retry them. A nonempty out_date switches
                            // the toast to the withdrawn-account message.
                            if (server_check == 0) {
                                SharedPreferences prefs = getSharedPreferences("torvizo", MODE_PRIVATE);
                                SharedPreferences.Editor editer = prefs.edit();
                                editer.putString("email", "");
                                editer.putString("pw", "");
                                editer.commit();

                                if (out_date.equals("")) {
                                    Toast.makeText(JoinActivity.this, "이메일이 존재하지 않거나 비밀번호가 일치하지 않습니다", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(JoinActivity.this, out_date + "에 탈퇴한 계정입니다.", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                // A nonzero server_check shows the server's text in a dialog and
                                // leaves any saved credentials untouched.
                                buttonDig(server_text);
                            }
                        }
                        break;
                    // Sent from Parsing's catch blocks; it only closes the dialog and shows no
                    // message.
                    case 3:
                        mProgress.cancel();
                        break;
                }
            }
        };
        Log.v("test", "======oncreate======");

        SharedPreferences pref = getSharedPreferences("torvizo", MODE_PRIVATE);
        login_email = pref.getString("email", "");
        login_pw = pref.getString("pw", "");

        f_email = pref.getString("f_email", "");
        f_name = pref.getString("f_name", "");


        // A saved Facebook email wins over saved email credentials. The buttons get no listeners
        // here because the activity finishes.
        if (!f_email.isEmpty()) {
            Toast.makeText(this, f_name + "님 환영합니다.", Toast.LENGTH_SHORT).show();
            getSharedPreferences("torvizo", MODE_PRIVATE);
            Intent intent = new Intent(getApplicationContext(), Splash2.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
        } else {
            // Automatic login runs only when both values were saved. It sends the same request the
            // login button does.
            if (!login_email.isEmpty() && !login_pw.isEmpty()) {
                new ParsingTask().execute(SERVER_ADDRESS + "email=" + encodeParam(login_email) + "&pw=" + encodeParam(login_pw));
            }

            //로그인시
            login_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Typed values replace the static credentials before the request, so a success
                    // saves exactly what was entered.
                    login_email = et_email.getText().toString();
                    login_pw = et_pw.getText().toString();
                    new ParsingTask().execute(SERVER_ADDRESS + "email=" + encodeParam(login_email) + "&pw=" + encodeParam(login_pw));
                    Log.v("test", SERVER_ADDRESS + "email=" + encodeParam(login_email));

                }
            });
            //회원가입
            membership_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), Agree.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
            });

            // Logs the Base64 SHA digest of each signing signature; both exceptions are ignored.
            try {  //키해시 확인용
                PackageInfo info = getPackageManager().getPackageInfo(
                        getPackageName(),
                        PackageManager.GET_SIGNATURES);
                for (Signature signature : info.signatures) {
                    MessageDigest md = MessageDigest.getInstance("SHA");
                    md.update(signature.toByteArray());
                    Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
                }
            } catch (PackageManager.NameNotFoundException e) {

            } catch (NoSuchAlgorithmException e) {

            }
        }
    }

    // Encodes a query value so characters such as '&' or '#' stay part of it
    static String encodeParam(String value) {
        // Example: "a b&c" becomes "a+b%26c". UTF-8 is required on every Java platform, so the raw
        // fallback is not expected to run.
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * Posts the Facebook email and name as UTF-8 form fields to the member_join endpoint.
     */
    public class SendPost extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(final String... params) {
            excuteClient(params);
            return null;
        }

        public Void excuteClient(String[] data_arr) {
            ArrayList<NameValuePair> post = new ArrayList<NameValuePair>();
            // Fields are added only when f_email is set; data_arr holds the email then the name,
            // in the order passed to execute.
            if (!f_email.isEmpty()) {
                post.add(new BasicNameValuePair("f_email", data_arr[0]));
                post.add(new BasicNameValuePair("f_name", data_arr[1]));
            }
            HttpClient httpClient = new DefaultHttpClient();
            HttpParams httpParams = httpClient.getParams();

            // Five-second connect and read timeouts; on failure the exception is printed and
            // nothing else happens.
            HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
            HttpConnectionParams.setSoTimeout(httpParams, 5000);

            HttpPost httpPost = new HttpPost("https://server.example/torvizo/member_join.php");

            try {
                UrlEncodedFormEntity entityRequest = new UrlEncodedFormEntity(post, "UTF-8");

                httpPost.setEntity(entityRequest);
                HttpResponse responsePOST = httpClient.execute(httpPost);
                HttpEntity resEntity = responsePOST.getEntity();
                if (resEntity != null) {
                    String str = EntityUtils.toString(resEntity, "UTF-8");
                    Log.v("Membership", str);
                    if (str.equals("success")) {
                        handler.sendEmptyMessage(1000);
                    }
                }

            } catch (ClientProtocolException e) {

                e.printStackTrace();
            } catch (IOException e) {

                e.printStackTrace();
            }
            // Shuts down the client after every request, whether or not it succeeded.
            httpClient.getConnectionManager().shutdown();
            return null;
        }

    }


    //XML 다운로드 및 분석을 담당할AscnckTask
    public class ParsingTask extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... arg) {
            // Sent before the network call so the progress dialog appears first. Parsing then ends
            // with message 2 or 3.
            handler.sendEmptyMessage(1);
            Parsing(arg[0]);
            return null;
        }
    }

    //XML데이터 분석하기
    public void Parsing(String site) {

        // A GET on the full URL, with the query built by the callers; the server's reply is read
        // as UTF-8 XML.
        try {
            //주소에대한 URL객체 생성
            URL url = new URL(site);
            //URL로부터 스트림 데이터 얻기
            InputStream in = url.openStream();
            //XMLPullParser 객체 생성하기
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            //XMLPullParser에 스트림과 인코딩 정보 설정하기
            parser.setInput(in, "utf-8");
            //XMLPullParser에 Item을 파싱하기
            data = new String[3];
            // The fresh array keeps a previous attempt's email from counting as this one's
            // success.
            Receive(parser);
            in.close();
        } catch (XmlPullParserException e) { e.printStackTrace(); handler.sendEmptyMessage(3);
        } catch (MalformedURLException e) { e.printStackTrace(); handler.sendEmptyMessage(3);
        } catch (IOException e) { e.printStackTrace(); handler.sendEmptyMessage(3); }
    }

    /**
     * Scans parser events. A start tag named email, outdate, server_check, server_text or version
     * arms initem, so only the next text event is stored, according to the tag name. Then initem
     * is cleared. flag counts closing item tags, starts at 0 and only grows, so its >= 0 checks
     * always pass.
     */
    public void Receive(XmlPullParser parser) {
        boolean initem = false;
        int flag = 0;
        try {
            int eventType = parser.getEventType();
            String sTag="";
            //XmlPullParser의 시작태그에서 문서의 끝에 도달할 때까지 Loop를 돌면서 item태그 및 그 내부 태그의 값을 가져와 배열에 저장한다.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {

                    case XmlPullParser.START_TAG:
                        sTag = parser.getName();
                        if(flag >=0){
                            if (sTag.equals("email") || sTag.equals("outdate")||sTag.equals("server_check") || sTag.equals("server_text") || sTag.equals("version")) {
                                initem = true;
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        sTag = parser.getName();
                        if (sTag.equals("item")) {flag++;}
                        break;

                    case XmlPullParser.TEXT:
                        if(flag >=0){
                        if (initem) {
                            // Kept outside the else-if chain, so an outdate text matches none of
                            // the branches below.
                            if (sTag.equals("outdate")) {
                                out_date = parser.getText();
                            }if (sTag.equals("email")) {
                                String sValue = parser.getText();
                                Log.v("test","email_str : "+sValue);
                                data[0] = sValue;
                            } else if (sTag.equals("server_check")) {
                                // Non-numeric text throws NumberFormatException. The outer catch
                                // then stops the scan, but message 2 is still sent.
                                server_check = Integer.parseInt(parser.getText());
                            } else if(sTag.equals("server_text")) {
                                server_text = parser.getText();
                            }
                            initem = false;
                        }
                        }
                        break;
                }

                eventType = parser.next();
            }
        } catch (Exception e) { e.printStackTrace(); }
        // Sent even after an exception, so the handler always gets a result once parsing starts.
        handler.sendEmptyMessage(2);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 10 is the Bluetooth enable request. Every other result is forwarded so the
        // LoginButton's outcome reaches the FacebookCallback.
        if (requestCode != 10) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
            Log.d("myLog", "requestCode  " + requestCode);
            Log.d("myLog", "resultCode" + resultCode);
            Log.d("myLog", "data  " + data.toString());


        }
    }

    /**
     * Shows a dialog that can't be cancelled with back. Its only button just dismisses it.
     */
    void buttonDig(String str) {
        new AlertDialog.Builder(JoinActivity.this)
                .setTitle("TORVIZO")
                .setMessage(str)
                .setCancelable(false)
                .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {


                    }
                }).show();
    }


    /**
     * With no adapter the activity finishes. With Bluetooth off, the system enable prompt is
     * launched with request code 10, and its result is not acted on.
     */
    void checkBlueTooth() {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            // Device does not support Bluetooth
            finish();
        } else if (!mBluetoothAdapter.isEnabled()) {

            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, 10);
        }
    }


}
