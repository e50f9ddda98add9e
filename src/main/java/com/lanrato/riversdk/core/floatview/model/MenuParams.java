/*
 * Plain holder of menu appearance settings: a background drawable name, a red-point size and
 * drawable name, an item margin in dp with a default of 3, and a click listener. Defaults apply
 * until a setter runs, and no value is checked.
 */
package com.lanrato.riversdk.core.floatview.model;

import android.view.View;

public class MenuParams {

    private String           bgResName;          // resource name
    private int              redPointParams = 5; //小红点尺寸  dp
    private String           redPointPicResName; //小红点图标
    private int              itemMargin     = 3; //间距 dp
    /**
     * Kept by reference, so every caller of getClickListener receives the same listener object.
     */
    private View.OnClickListener clickListener;

    public String getBgResName() {
        return bgResName;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    public int getItemMargin() {
        return itemMargin;
    }

    public int getRedPointParams() {
        return redPointParams;
    }

    public String getRedPointPicResName() {
        return redPointPicResName;
    }

    public void setBgResName(String bgResName) {
        this.bgResName = bgResName;
    }

    public void setClickListener(View.OnClickListener clicklistener) {
        this.clickListener = clicklistener;
    }

    public void setItemMargin(int itemMargin) {
        this.itemMargin = itemMargin;
    }

    /**
     * 设置小红点尺寸
     *
     * @param redPointParams 单位 dp
     */
    public void setRedPointParams(int redPointParams) {
        this.redPointParams = redPointParams;
    }

    public void setRedPointPicResName(String redPointPicResName) {
        this.redPointPicResName = redPointPicResName;
    }
}
