// Stand-in for the Facebook SDK's Graph API response (a sign-in service, not rebuilt here).
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    private final JSONObject jsonObject;

    GraphResponse(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    /** The parsed answer, or null when the request failed. */
    public JSONObject getJSONObject() {
        return jsonObject;
    }
}
