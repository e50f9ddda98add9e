/*
 * Popup (in-game ad page) config from the server: the page link, the ads (adList), the daily limit,
 * the minimum hours between two popups, the auto-close delay in seconds (0 = never), and whether
 * popups are triggered by TCA actions instead of event names.
 */
package com.lanrato.riversdk.core.popup;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PopupConfig {
    private String popupLink;
    @SerializedName("adList")
    private List<PopupAdInfo> adInfoList;
    private int maxTimesInDay;
    private int showInterval;
    private int autoDismiss;
    private boolean isTcaMode;

    public String getPopupLink() {
        return popupLink;
    }

    public List<PopupAdInfo> getAdInfoList() {
        return adInfoList;
    }

    public int getMaxTimesInDay() {
        return maxTimesInDay;
    }

    public int getShowInterval() {
        return showInterval;
    }

    public int getAutoDismiss() {
        return autoDismiss;
    }

    public boolean isTcaMode() {
        return isTcaMode;
    }
}
