// Stand-in for the Facebook Android SDK: not the real library; what the stand-in GraphRequest
// answers: a connection that only reports the status code, the JSON body, or an error.
package com.facebook;

import org.json.JSONObject;

import java.net.HttpURLConnection;

public class GraphResponse {
    private final HttpURLConnection connection;
    private final JSONObject jsonObject;
    private final FacebookRequestError error;

    GraphResponse(HttpURLConnection connection, JSONObject jsonObject, FacebookRequestError error) {
        this.connection = connection;
        this.jsonObject = jsonObject;
        this.error = error;
    }

    public HttpURLConnection getConnection() {
        return connection;
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }

    public FacebookRequestError getError() {
        return error;
    }
}
