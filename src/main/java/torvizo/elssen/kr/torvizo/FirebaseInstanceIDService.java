/*
 * Reacts to Firebase token refreshes by posting the new token, together with the stored login
 * email, to a registration endpoint. onTokenRefresh fetches the token and passes it straight to
 * registerToken, which builds a form body and sends it with OkHttp.
 */
package torvizo.elssen.kr.torvizo;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class FirebaseInstanceIDService extends FirebaseInstanceIdService {
    private static final String TAG = "FirebaseIIDService";
   String login_id;
    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token");

        registerToken(refreshedToken);
    }

    private void registerToken(String token) {
        // Email from the "torvizo" preferences; an empty string is sent if none is stored.
        login_id = getSharedPreferences("torvizo", MODE_PRIVATE).getString("email", "");
        OkHttpClient client = new OkHttpClient();
        RequestBody body = new FormBody.Builder()
                .add("Token", token)
                .add("id", login_id)
                .build();
        Request request = new Request.Builder()
                .url("https://api.example/torvizo/register.php")
                .post(body)
                .build();
        try {
            Log.v("mtj_new","====register====");
            // execute is synchronous and blocks the calling thread; closing the response frees its
            // connection, and an IOException is only printed, with no retry.
            client.newCall(request).execute().close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
