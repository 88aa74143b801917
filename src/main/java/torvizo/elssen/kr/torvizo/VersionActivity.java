/*
 * Compares the installed version with one published on a server. onCreate shows the version from a
 * string resource and starts ParsingTask, whose background thread fetches and pull-parses an XML
 * document into the version and version2 fields. Receive then posts message 2 to a main-thread
 * handler that writes version2 into tv_new_version2. Tapping the update row opens the store page
 * for this package, and the static app_check flag tracks whether this screen is in the foreground.
 */
package torvizo.elssen.kr.torvizo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class VersionActivity extends Activity {
    TextView tv_now_version,tv_now_version2,tv_new_version,tv_new_version2;
    LinearLayout lin_update;
    boolean pause_resume_check=false;
    String myVer="";
    String version="",version2="";
    private final String SERVER_ADDRESS = "http://versions.example/torvizo/torvizo_version_check.php?";
    /**
     * Static so other classes can read it; true only between onResume and onPause.
     */
    public static boolean app_check=false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_version);
        myVer=getResources().getString(R.string.version_check);
        // Starting the task before the views are looked up still works, because the result arrives
        // as a handler message handled on the main thread after onCreate returns.
        new ParsingTask().execute(SERVER_ADDRESS);
        tv_now_version= (TextView) findViewById(R.id.tv_now_version);
        tv_now_version2= (TextView) findViewById(R.id.tv_now_version2);
        tv_new_version= (TextView) findViewById(R.id.tv_new_version);
        tv_new_version2= (TextView) findViewById(R.id.tv_new_version2);
        tv_now_version2.setText("(v"+myVer+")");
        lin_update= (LinearLayout) findViewById(R.id.lin_update);
        lin_update.setOnClickListener(bHandler);
    }
    View.OnClickListener bHandler=new View.OnClickListener() {
        public void onClick(View v) {
            try {
                switch (v.getId()) {
                    // The catch below swallows any failure to start the store intent, such as no
                    // app handling the market URI.
                    case R.id.lin_update:
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=torvizo.elssen.kr.torvizo"));
                        startActivity(intent);
                        break;
                }
            } catch (Exception e) {
            }
        }
    };
    /**
     * Android does not allow network reads on the main thread, so Parsing runs inside
     * doInBackground with the URL passed as params[0].
     */
    public class ParsingTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {
            handler.sendEmptyMessage(1);
            Parsing(params[0]);
            return null;
        }
    }
    /**
     * If opening or parsing throws before Receive is reached, only the stack trace is printed and
     * message 2 is not sent, so the new-version text keeps its layout value.
     */
    public void Parsing(String site) {
        URL url = null;
        try {
            url = new URL(site);
            InputStream in = url.openStream();
            XmlPullParserFactory factory = XmlPullParserFactory
                    .newInstance();
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(in, "utf-8");
            Receive(parser);
            in.close();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
    /**
     * A start tag named version or version2 sets initem, and the next TEXT event stores its text
     * in the matching field and clears initem; for <version2>1.3</version2> version2 becomes
     * "1.3". Since flag starts at 0 and only grows, later version tags overwrite earlier ones.
     */
    public void Receive(XmlPullParser parser){
        try {
            int eventType = parser.getEventType();
            String sTag = "";
            boolean initem = false;
            int flag = 0;

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                    case XmlPullParser.END_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        sTag = parser.getName();
                        if (flag >= 0) {
                            if (sTag.equals("version") || sTag.equals("version2")) {
                                initem = true;
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        sTag = parser.getName();
                        if (sTag.equals("item")) {
                            flag++;
                        }
                        break;
                    case XmlPullParser.TEXT:
                        if (flag >= 0 && initem) {
                            if (sTag.equals("version")) {
                                version = parser.getText();
                            }
                            if (sTag.equals("version2")) {
                                version2 = parser.getText();
                            }
                            initem = false;
                        }

                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached even after an exception, since the catch above ends the loop instead of leaving
        // the method.
        handler.sendEmptyMessage(2);
    }
 /**
  * Constructed during field initialisation on the main thread, so handleMessage runs there and may
  * touch views.
  */
 Handler handler=new Handler() {
     @Override
     public void handleMessage(Message msg) {
         switch (msg.what) {

             case 2:
                 tv_new_version2.setText("(v"+version2+")");
                 break;
         }
     }
 };
    @Override
    protected void onResume() {
        super.onResume();
        app_check=true;
    }
    @Override
    protected void onPause() {
        pause_resume_check=true;
        app_check=false;
        super.onPause();
    }

}
