/*
 * Mutable holder for the fields of one share request: title, description, link, image and two
 * integer slots plus an untyped object. Callers set the public fields directly or through the
 * constructors. Text fields default to empty strings rather than null.
 */
package com.lanrato.riversdk.core.social.model;

import android.net.Uri;

/**
 * 融合分享参数.
 */
public class ShareContent{
    public String title="";
    public String description="";
    @Deprecated
    public String imageUrl="";
    public String contentUrl="";
    public Uri imgUri;

    public Object obj;
    /**
     * Both integer slots start at -1, and the image Uri starts null when not supplied.
     */
    public int arg1=-1;
    public int arg2=-1;

    public ShareContent(){}

    public ShareContent(String title,String contentUrl){
        this.title=title;
        this.contentUrl=contentUrl;
    }

    public ShareContent(String title,String description,String imageUrl,
                        String contentUrl){
        this.title=title;
        this.description=description;
        this.imageUrl=imageUrl;
        this.contentUrl=contentUrl;
    }

    /**
     * Only the four string fields appear; imgUri, obj, arg1 and arg2 are left out of the text.
     */
    @Override
    public String toString() {
        return "ShareContent{" +
                "title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", contentUrl='" + contentUrl + '\'' +
                '}';
    }
}
