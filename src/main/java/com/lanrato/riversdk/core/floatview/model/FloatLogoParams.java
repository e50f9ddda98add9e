/*
 * Carries the appearance settings FloatLogo reads when it is built and when its state changes:
 * drawable resource names for the normal, left-hidden and right-hidden ball and for the red point,
 * an optional remote image URL, and sizes in dp. Fields start with defaults of 50 for the ball, 7
 * for the red point and 5 for its margin.
 */
package com.lanrato.riversdk.core.floatview.model;

public class FloatLogoParams {

    /**
     * Drawable name for the normal ball; when logoImgUrl is set it is also the placeholder, error
     * and fallback image of the remote load.
     */
    private String logoResName;
    /**
     * A non-empty value makes FloatLogo load the ball image from this URL instead of showing
     * logoResName directly.
     */
    private String logoImgUrl;
    /**
     * This and the next field name the drawables FloatLogo.setState shows for State.HIDE_LEFT and
     * State.HIDE_RIGHT.
     */
    private String hideLeftLogoResName;
    private String hideRightLogoResName;
    private int logoParams = 50; //// Logo 尺寸 dp
    /**
     * Drawable name for the red point, looked up once when the FloatLogo view is built.
     */
    private String redPointPicResName;
    private int redPointParams = 7;// 球红点尺寸 dp
    private int redPointMargin = 5;// 球红点间距 dp

    public String getHideLeftLogoResName() {
        return hideLeftLogoResName;
    }

    public String getHideRightLogoResName() {
        return hideRightLogoResName;
    }

    public String getLogoImgUrl() {
        return logoImgUrl;
    }

    public int getLogoParams() {
        return logoParams;
    }

    public String getLogoResName() {
        return logoResName;
    }

    public int getRedPointMargin() {
        return redPointMargin;
    }

    public int getRedPointParams() {
        return redPointParams;
    }

    public String getRedPointPicResName() {
        return redPointPicResName;
    }

    public void setHideLeftLogoResName(String hideLeftLogoResName) {
        this.hideLeftLogoResName = hideLeftLogoResName;
    }

    public void setHideRightLogoResName(String hideRightLogoResName) {
        this.hideRightLogoResName = hideRightLogoResName;
    }

    public void setLogoImgUrl(String logoImgUrl) {
        this.logoImgUrl = logoImgUrl;
    }

    /**
     * 设置悬浮球大小
     *
     * @param params 单位 dp
     */
    public void setLogoParams(int params) {
        logoParams = params;
    }

    /**
     * 设置悬浮球logo图片
     *
     * @param logoResName 资源名
     */
    public void setLogoResName(String logoResName) {
        this.logoResName = logoResName;
    }

    /**
     * 设置小红点距离悬浮球边缘距离 单位 dp
     */
    public void setRedPointMargin(int redPointMargin) {
        this.redPointMargin = redPointMargin;
    }

    /**
     * 设置小红点大小 单位 dp
     */
    public void setRedPointParams(int redPointParams) {
        this.redPointParams = redPointParams;
    }

    /**
     * 设置小红点图片
     */
    public void setRedPointPicResName(String redPointPicResName) {
        this.redPointPicResName = redPointPicResName;
    }

    @Override
    public String toString() {
        return "FloatLogoParams{" +
                "logoResName='" + logoResName + '\'' +
                ", logoImgUrl='" + logoImgUrl + '\'' +
                ", hideLeftLogoResName='" + hideLeftLogoResName + '\'' +
                ", hideRightLogoResName='" + hideRightLogoResName + '\'' +
                ", logoParams=" + logoParams +
                ", redPointPicResName='" + redPointPicResName + '\'' +
                ", redPointParams=" + redPointParams +
                ", redPointMargin=" + redPointMargin +
                '}';
    }
}
