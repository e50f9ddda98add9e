/*
 * How a web view screen looks and behaves: transparent background, toolbar hidden, back key closes
 * the screen, and the exit animation (0 for none). Passed to WebViewActivity as a Parcelable.
 */
package com.lanrato.riversdk.core.webveiew.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A new instance starts with every flag false and exitAnimId 0.
 */
public class WebviewOptions implements Parcelable {
    private boolean transparent;
    private boolean hideToolbar;
    private boolean backToFinish;
    private int exitAnimId;

    public WebviewOptions() {
    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them: three bytes, then one
     * int. A new field has to go into both methods at the same position, or every value after it
     * is misread.
     */
    protected WebviewOptions(Parcel in) {
        // A nonzero byte means true, matching the 1 or 0 written for each flag.
        transparent = in.readByte() != 0;
        hideToolbar = in.readByte() != 0;
        backToFinish = in.readByte() != 0;
        exitAnimId = in.readInt();
    }

    /**
     * Parcelable needs this static CREATOR to rebuild the object, for example when it is read back
     * from Intent extras.
     */
    public static final Creator<WebviewOptions> CREATOR = new Creator<WebviewOptions>() {
        @Override
        public WebviewOptions createFromParcel(Parcel in) {
            return new WebviewOptions(in);
        }

        @Override
        public WebviewOptions[] newArray(int size) {
            return new WebviewOptions[size];
        }
    };

    public boolean isTransparent() {
        return transparent;
    }

    public void setTransparent(boolean transparent) {
        this.transparent = transparent;
    }

    public boolean isHideToolbar() {
        return hideToolbar;
    }

    public void setHideToolbar(boolean hideToolbar) {
        this.hideToolbar = hideToolbar;
    }

    public boolean isBackToFinish() {
        return backToFinish;
    }

    public void setBackToFinish(boolean backToFinish) {
        this.backToFinish = backToFinish;
    }

    public int getExitAnimId() {
        return exitAnimId;
    }

    public void setExitAnimId(int exitAnimId) {
        this.exitAnimId = exitAnimId;
    }

    /**
     * No file descriptors are written, so there are no special contents to report.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each boolean is written as one byte, 1 or 0, and exitAnimId as an int.
        dest.writeByte((byte) (transparent ? 1 : 0));
        dest.writeByte((byte) (hideToolbar ? 1 : 0));
        dest.writeByte((byte) (backToFinish ? 1 : 0));
        dest.writeInt(exitAnimId);
    }
}
