/*
 * Shared string keys for the floating menu: the lower-case values name each menu function or
 * link-opening mode, and the _STR constants hold the Chinese label shown for each function.
 */
package com.lanrato.riversdk.core.floatview.constant;

public class FloatViewConstant {
    /**
     * EXT_FLOATVIEW and ID share the value "1", so an equality check on the value alone cannot
     * tell them apart.
     */
    public static final String EXT_FLOATVIEW = "1";
    public static final String ID = "1";
    public static final String SUPPORT = "support";
    public static final String BIND_AWARD = "bind_award";
    public static final String SERIAL_EXCHANGE = "serial_exchange";
    public static final String USER_CENTER = "user_center";
    public static final String USER_POLICY = "user_policy"; //用户协议
    public static final String OPEN_WINDOW = "open_window";
    public static final String HIDE_WINDOW = "hide_window";
    /**
     * Each function id pairs with its label below through the shared name prefix, for example
     * HIDE_WINDOW with HIDE_WINDOW_STR.
     */
    public static final String SHOW_WINDOW = "show_window";
    public static final String CUSTOM = "custom";

    /**
     * 打开webview方式
     */
    public static final String OPEN_WEBVIEW = "webview";
    public static final String OPEN_BROWSER = "browser";

    public static final String RIVERSDK_FLOATVIEW_SP_STORAGE = "RIVERSDK_FLOATVIEW_SP_STORAGE";

    public static final String LAST_X_POSITION = "LAST_X_POSITION";
    public static final String LAST_Y_POSITION = "LAST_Y_POSITION";

    /****************每个参数对应的文本*************************/
    public static final String BIND_AWARD_STR = "绑定发奖";
    // 客户服务
    public static final String SUPPORT_STR = "游戏客服";
    // 兑换码
    public static final String SERIAL_EXCHANGE_STR = "序号兑换";
    // 用户中心
    public static final String USER_CENTER_STR = "用户中心";
    //用户协议
    public static final String USER_POLICY_STR = "用户协议";
    //打开浮层
    public static final String OPEN_WINDOW_STR = "打开浮层";
    //隐藏图标
    public static final String HIDE_WINDOW_STR = "隐藏图标";
    //显示悬浮
    public static final String SHOW_WINDOW_STR = "显示浮层";

    //自定义
    public static final String CUSTOM_STR = "自定义";
}
