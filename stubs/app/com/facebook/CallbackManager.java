// Stand-in for the Facebook SDK's callback manager: it turns the sign-in screen's result into a
// call of the registered callback. RESULT_OK with a "profile" extra (JSON with id, name, email)
// is a success, RESULT_CANCELED a cancel, anything else an error ("error" extra).
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginResult;

import org.json.JSONException;
import org.json.JSONObject;

public interface CallbackManager {
    int LOGIN_REQUEST_CODE = 0xface;

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    void registerCallback(FacebookCallback<LoginResult> callback);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                FacebookCallback<LoginResult> callback;

                @Override
                public void registerCallback(FacebookCallback<LoginResult> callback) {
                    this.callback = callback;
                }

                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    if (requestCode != LOGIN_REQUEST_CODE || callback == null) {
                        return false;
                    }
                    if (resultCode == Activity.RESULT_CANCELED) {
                        callback.onCancel();
                    } else if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("profile")) {
                        try {
                            callback.onSuccess(new LoginResult(new AccessToken(new JSONObject(data.getStringExtra("profile")))));
                        } catch (JSONException e) {
                            callback.onError(new FacebookException(e.getMessage()));
                        }
                    } else {
                        callback.onError(new FacebookException(data == null ? null : data.getStringExtra("error")));
                    }
                    return true;
                }
            };
        }
    }
}
