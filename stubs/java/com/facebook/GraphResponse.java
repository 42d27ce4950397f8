// Stand-in for the Facebook SDK's GraphResponse: Graph answers here hold no data.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

    GraphResponse() {
    }

    public JSONObject getJSONObject() {
        return null;
    }
}
