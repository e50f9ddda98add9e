// Stand-in for the Adjust SDK: not the real library; the listener of events that failed to track.
package com.adjust.sdk;

public interface OnEventTrackingFailedListener {
    void onFinishedEventTrackingFailed(AdjustEventFailure eventFailureResponseData);
}
