/*
 * Holds one entry of the reward claim history, filled from a server JSON object and editable
 * afterwards through setters. The display fields hold text ready to show, and rewardType keeps the
 * numeric kind next to its display text.
 */
package com.lanrato.riversdk.core.facebook.social.model;

import org.json.JSONObject;

/**
 * 领取记录
 */
public class RewardRecordItem {
    private String date;
    private String name;
    private String rewardTypeDisplay;
    private String stateDisplay;
    /**
     * Numeric counterpart of rewardTypeDisplay; it is 0 when REWARD_TYPE is absent or not a
     * number.
     */
    private int rewardType;
    /**
     * Every key is optional. A missing string key becomes an empty string, not null, so the
     * getters return non-null strings until a setter stores null.
     */
    public RewardRecordItem(JSONObject reacordJson) {
        date = reacordJson.optString("DATE");
        name = reacordJson.optString("NAME");
        rewardTypeDisplay = reacordJson.optString("REWARD_TYPE_DISPLAY");
        stateDisplay = reacordJson.optString("STATE_DISPLAY");
        rewardType = reacordJson.optInt("REWARD_TYPE");
    }
    public String getDate() {
        return date;
    }
    public String getName() {
        return name;
    }
    public int getRewardType() {
        return rewardType;
    }
    public String getRewardTypeDisplay() {
        return rewardTypeDisplay;
    }
    public String getStateDisplay() {
        return stateDisplay;
    }

    public void setDate(String date) {
        this.date = date;
    }
    public void setName(String name) {
        this.name = name;
    }
    public void setRewardType(int rewardType) {
        this.rewardType = rewardType;
    }
    public void setRewardTypeDisplay(String rewardTypeDisplay) {
        this.rewardTypeDisplay = rewardTypeDisplay;
    }
    public void setStateDisplay(String stateDisplay) {
        this.stateDisplay = stateDisplay;
    }

    @Override
    public String toString() {
        return "RewardRecordItem{" +
                "date='" + date + '\'' +
                ", name='" + name + '\'' +
                ", rewardTypeDisplay='" + rewardTypeDisplay + '\'' +
                ", stateDisplay='" + stateDisplay + '\'' +
                ", rewardType=" + rewardType +
                '}';
    }
}
