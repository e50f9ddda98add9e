// Stand-in for the Facebook Android SDK: not the real library; no request leaves the device. The
// stand-in answers from what was asked and from the access token given:
//   GET /me                          -> the fields asked for ("id", "name", "picture": {"data":
//                                       {"url": "", "is_silhouette": true}}: the stand-in user has
//                                       no picture); the name is "Facebook User <last 4 of id>"
//   GET me/friends, me/invitable_friends -> {"data": [], "summary": {"total_count": 0}}
//   DELETE /me/permissions/          -> {"success": true}
// A missing or expired token gives error 190 (HTTP 400), any other path error 2500 (HTTP 400).
// executeAsync answers the callback on the main thread (at once when called there); executeAndWait
// answers it on the calling thread.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final Bundle parameters;
    private final HttpMethod httpMethod;
    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters != null ? parameters : new Bundle();
        this.httpMethod = httpMethod != null ? httpMethod : HttpMethod.GET;
        this.callback = callback;
    }

    public GraphResponse executeAndWait() {
        GraphResponse response = answer();
        if (callback != null) {
            callback.onCompleted(response);
        }
        return response;
    }

    public void executeAsync() {
        final GraphResponse response = answer();
        if (callback == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            callback.onCompleted(response);
        } else {
            new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(response));
        }
    }

    private GraphResponse answer() {
        String path = graphPath == null ? "" : graphPath.replaceAll("^/+|/+$", "");
        if (accessToken == null || accessToken.isExpired()) {
            return failure(path, 190, "OAuthException",
                    "An active access token must be used to query information about the current user.");
        }
        try {
            JSONObject body;
            if (httpMethod == HttpMethod.DELETE && "me/permissions".equals(path)) {
                body = new JSONObject().put("success", true);
            } else if (httpMethod == HttpMethod.GET && "me".equals(path)) {
                body = profile();
            } else if (httpMethod == HttpMethod.GET && ("me/friends".equals(path) || "me/invitable_friends".equals(path))) {
                body = new JSONObject()
                        .put("data", new JSONArray())
                        .put("summary", new JSONObject().put("total_count", 0));
            } else {
                return failure(path, 2500, "OAuthException", "Unknown path components: /" + path);
            }
            return new GraphResponse(connection(path, HttpURLConnection.HTTP_OK), body, null);
        } catch (JSONException e) {
            return failure(path, 1, "GraphMethodException", e.toString());
        }
    }

    private JSONObject profile() throws JSONException {
        String userId = accessToken.getUserId();
        JSONObject body = new JSONObject().put("id", userId);
        String fields = parameters.getString("fields", "id,name");
        for (String field : fields.split(",")) {
            field = field.trim();
            if ("name".equals(field)) {
                body.put("name", "Facebook User " + userId.substring(Math.max(0, userId.length() - 4)));
            } else if (field.startsWith("picture")) {
                body.put("picture", new JSONObject().put("data",
                        new JSONObject().put("url", "").put("is_silhouette", true)));
            }
        }
        return body;
    }

    private GraphResponse failure(String path, int errorCode, String errorType, String message) {
        int status = HttpURLConnection.HTTP_BAD_REQUEST;
        return new GraphResponse(connection(path, status), null,
                new FacebookRequestError(status, errorCode, errorType, message));
    }

    /** A connection that is never opened: it only reports the status code of the answer. */
    private static HttpURLConnection connection(String path, final int status) {
        URL url;
        try {
            url = new URL("https://graph.facebook.com/" + path);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return new HttpURLConnection(url) {
            @Override
            public int getResponseCode() {
                return status;
            }

            @Override
            public void connect() {
            }

            @Override
            public void disconnect() {
            }

            @Override
            public boolean usingProxy() {
                return false;
            }
        };
    }
}
