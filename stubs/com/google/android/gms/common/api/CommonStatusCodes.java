// Stand-in for Google Play services: not the real library; names the status codes the stand-ins
// hand out (only success has a name; any other code reads "unknown status code: <code>").
package com.google.android.gms.common.api;

public class CommonStatusCodes {
    public static final int SUCCESS = 0;

    public static String getStatusCodeString(int statusCode) {
        if (statusCode == SUCCESS) {
            return "SUCCESS";
        }
        return "unknown status code: " + statusCode;
    }
}
