// Stand-in for the Adjust SDK: not the real library; the answer to a tracked event.
package com.adjust.sdk;

import org.json.JSONObject;

public class AdjustEventSuccess {
    public String message;
    public String adid;
    public String callbackId;
    public JSONObject jsonResponse;
}
