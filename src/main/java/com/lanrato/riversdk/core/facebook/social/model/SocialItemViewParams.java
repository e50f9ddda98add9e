/*
 * UI state for one entry in the social item list: a tag, drawable and string resource names, a
 * checked flag and a red-point flag. SocialItemListAdapter reads all of them on every getView.
 */
package com.lanrato.riversdk.core.facebook.social.model;

/**
 * 类描述：邀请有礼item的ui参数
 */
public class SocialItemViewParams {
    private String viewTag;
    /**
     * A resource name, not an id; the adapter resolves it through ResourceUtils.getDrawableId.
     */
    private String itemIconRes;
    private boolean itemCheckState;
    private String itemNameRes;
    private boolean showRedpoint;
    /**
     * Both flags default to false, as in the other constructor; the three strings stay null until
     * they are set.
     */
    public SocialItemViewParams(){}
    public SocialItemViewParams(String viewTag,String iconRes,String nameRes){
        this.viewTag = viewTag;
        this.itemIconRes = iconRes;
        this.itemNameRes = nameRes;
        this.itemCheckState = false;
        this.showRedpoint = false;
    }

    public boolean getItemCheckState(){
        return itemCheckState;
    }

    public String getItemIconRes(){
        return itemIconRes;
    }

    public String getItemNameRes(){
        return itemNameRes;
    }

    public String getViewTag(){
        return viewTag;
    }

    public boolean isShowRedpoint(){
        return showRedpoint;
    }

    public void setItemCheckState(boolean checked){
        itemCheckState = checked;
    }
    public void setItemIcon(String iconRes){
        itemIconRes = iconRes;
    }
    public void setItemNameRes(String nameRes){
        itemNameRes = nameRes;
    }

    public void setShowRedpoint(boolean showRedpoint){
        this.showRedpoint = showRedpoint;
    }

    public void setViewTag(String tag){
        viewTag = tag;
    }
}
