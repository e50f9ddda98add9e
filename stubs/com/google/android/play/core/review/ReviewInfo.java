// Stand-in for Play In-App Review: not the real library; review flow info whose text says the flow
// shows nothing (isNoOp=true), since there is no Play Store here.
package com.google.android.play.core.review;

public final class ReviewInfo {
    ReviewInfo() {
    }

    @Override
    public String toString() {
        return "ReviewInfo{isNoOp=true}";
    }
}
