/*
 * A Facebook friend in the social screens: Facebook id or invite token, name, picture URL, and the
 * gift state the server reports for it.
 */
package com.lanrato.riversdk.core.facebook.social.model;

public class Friend {
    private String fbId;
    private String token;
    private String name;
    private String picture;
    private int state;

    public String getFbId() {
        return fbId;
    }

    public void setFbId(String fbId) {
        this.fbId = fbId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
