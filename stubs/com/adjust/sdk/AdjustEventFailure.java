// Stand-in for the Adjust SDK: not the real library; the answer to an event that failed to track
// (the stand-in tracks every event, so it never gives one).
package com.adjust.sdk;

import org.json.JSONObject;

public class AdjustEventFailure {
    public String message;
    public String adid;
    public String callbackId;
    public JSONObject jsonResponse;
    public boolean willRetry;
}
