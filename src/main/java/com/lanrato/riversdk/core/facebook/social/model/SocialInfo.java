/*
 * Snapshot of the social page settings parsed from one server JSON object: the fan page, the
 * invite and notice texts, the accepted-invite count and one share status per platform. Only the
 * count and the two statuses have setters, so these are the values that can be updated locally
 * after parsing.
 */
package com.lanrato.riversdk.core.facebook.social.model;

import org.json.JSONObject;

/**
 * 分享信息类
 */
public class SocialInfo {
    private String fansPage;
    private String inviteTitle;
    private String inviteMessage;
    private String noticeTitle;
    private String noticeMessage;
    /**
     * Filled from the ACCEPT_TOTAL key.
     */
    private int acceptNum;
    /**
     * Meant to be compared with GET_STATE and GOT_STATE. A missing status key parses as 0, which
     * matches neither constant.
     */
    private int fbShareStatus;
    private int lineShareStatus;

    public static final int GET_STATE = 1;// 可以分享
    public static final int GOT_STATE = 2;// 已分享过
    public SocialInfo(JSONObject socialInfoJson) {
        fansPage = socialInfoJson.optString("FANS_PAGE");
        inviteTitle = socialInfoJson.optString("INVITE_TITLE");
        inviteMessage = socialInfoJson.optString("INVITE_MESSAGE");
        noticeTitle = socialInfoJson.optString("NOTICE_TITLE");
        noticeMessage = socialInfoJson.optString("NOTICE_MESSAGE");
        acceptNum = socialInfoJson.optInt("ACCEPT_TOTAL");
        fbShareStatus = socialInfoJson.optInt("FACEBOOK_SHARE_STATUS");
        lineShareStatus = socialInfoJson.optInt("LINE_SHARE_STATUS");
    }

    public int getAcceptNum() {
        return acceptNum;
    }
    public String getFansPage() {
        return fansPage;
    }
    public int getFbShareStatus() {
        return fbShareStatus;
    }
    public String getInviteMessage() {
        return inviteMessage;
    }
    public String getInviteTitle() {
        return inviteTitle;
    }
    public int getLineShareStatus() {
        return lineShareStatus;
    }
    public String getNoticeMessage() {
        return noticeMessage;
    }
    public String getNoticeTitle() {
        return noticeTitle;
    }

    // ===============设置属性==========
    public void setAcceptNum(int acceptNum) {
        this.acceptNum = acceptNum;
    }
    public void setFBShareStatus(int fbShareStatus) {
        this.fbShareStatus = fbShareStatus;
    }
    public void setLineShareStatus(int lineShareStatus) {
        this.lineShareStatus = lineShareStatus;
    }

    /**
     * Prints only the texts and the count; the two share statuses are left out.
     */
    @Override
    public String toString() {
        return "ShareContent [fansPage=" + fansPage
                + ", inviteTitle=" + inviteTitle
                + ", inviteMessage=" + inviteMessage
                + ", noticeTitle=" + noticeTitle
                + ", noticeMessage=" + noticeMessage
                + ", acceptNum=" + acceptNum
                + "]";
    }
}
