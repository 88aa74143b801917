// Stand-in for the Facebook SDK's access token: it carries the signed-in profile, which the
// me-request answers with.
package com.facebook;

import org.json.JSONObject;

public class AccessToken {
    final JSONObject profile;

    AccessToken(JSONObject profile) {
        this.profile = profile;
    }
}
