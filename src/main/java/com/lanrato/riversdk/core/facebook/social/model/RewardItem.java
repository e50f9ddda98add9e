/*
 * Holds one invite-reward tier parsed from a server JSON object. Only the state can be changed
 * after parsing, through setRewardState.
 */
package com.lanrato.riversdk.core.facebook.social.model;

import org.json.JSONObject;

/**
 * 邀请有礼奖励项
 */
public class RewardItem {
    private int id;
    private String name;
    private int targetCount;
    private int rewardState;// 奖励状态，取值见 RewardState
    private String rewardText;
    /**
     * Values for rewardState. A missing REWARD_STATE key parses as 0, which is NONE.
     */
    public final class RewardState {
        public static final int NONE = 0;
        public static final int GOT = 1;
        public static final int GET = 2;
    }

    /**
     * optInt and optString do not throw: absent keys give 0 and an empty string. For example,
     * {"ID":3} yields id 3, an empty name and text, targetCount 0 and state NONE.
     */
    public RewardItem(JSONObject itemJson) {
        id = itemJson.optInt("ID");
        name = itemJson.optString("NAME");
        targetCount = itemJson.optInt("TARGET");
        rewardState = itemJson.optInt("REWARD_STATE");
        rewardText = itemJson.optString("REWARD_STATE_DISPLAY");
    }

    public int getId() {
        return id;
    }
    public String getName() {
        return name;
    }
    public int getRewardState() {
        return rewardState;
    }
    public String getRewardText() {
        return rewardText;
    }
    public int getTargetCount() {
        return targetCount;
    }
    public void setRewardState(int rewardState) {
        this.rewardState = rewardState;
    }
    @Override
    public String toString() {
        return "RewardItem{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", targetCount=" + targetCount +
                ", rewardState=" + rewardState +
                ", rewardText='" + rewardText + '\'' +
                '}';
    }
}
