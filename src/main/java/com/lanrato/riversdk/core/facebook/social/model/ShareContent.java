/*
 * Read-only share payload parsed from JSON. SocialPresenter copies its four fields into the core
 * share model for Facebook and LINE sharing.
 */
package com.lanrato.riversdk.core.facebook.social.model;

import org.json.JSONObject;

/**
 * 类描述：分享的内容
 */
public class ShareContent {
    private String title;
    private String link;
    private String thumb;
    private String description;
    /**
     * Absent keys become empty strings rather than null.
     */
    public ShareContent(JSONObject contentJson) {
        title = contentJson.optString("TITLE");
        link = contentJson.optString("LINK");
        thumb = contentJson.optString("THUMB");
        description = contentJson.optString("DESCRIPTION");
    }
    public String getTitle()            {  return title;    }
    public String getLink()             {   return link;    }
    public String getThumb()            {   return thumb;   }
    public String getDescription()      {  return description;  }
}
