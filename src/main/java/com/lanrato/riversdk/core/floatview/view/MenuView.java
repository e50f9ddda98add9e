/*
 * Holds the floating-button submenu: a full-size FrameLayout wrapping an inflated container to
 * which addMenuChild appends one inflated item per entry, each with a remotely loaded icon, a
 * label and an optional red dot. Each item is tagged with its name and sends its clicks back to
 * this view. A click is recorded with RiverDataMonitor, clears that item's red dot and is then
 * passed on, as the item view, to the OnMenuItemClickListener given at construction. The listener
 * can read the item's tag to tell entries apart. show and hide switch the whole menu between
 * VISIBLE and GONE.
 */
package com.lanrato.riversdk.core.floatview.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;

/**
 * 浮标子菜单视图
 */
public class MenuView extends FrameLayout implements View.OnClickListener {

    public static final String TAG = "MenuView";

    /**
     * Tag placed on each item's red-dot ImageView so setRedPointState can find it again with
     * findViewWithTag, without keeping references to the dots.
     */
    public static final String RED_POINT = "RED_POINT";

    private Context mContext;

    private ViewGroup mContentView; //菜单项

    private OnMenuItemClickListener mListener;

    public MenuView(Context context, OnMenuItemClickListener listener) {
        super(context);
        this.mContext = context;
        this.mListener = listener;
        // initView must run here so mContentView exists before any addMenuChild call; addMenuChild
        // silently does nothing while it is null.
        initView();
    }

    /**
     * 构建子菜单扇形按钮视图
     */
    private View buildMenuItem(String imgUrl, String name, boolean isAddRedPoint) {
        /**
         * 扇形按钮 layout
         */
        ViewGroup viewItem = (ViewGroup) View.inflate(mContext, ResourceUtils.getLayoutId(mContext, "a1_floatview_circle_menu_item"), null);
        // Tagging the dot lets a later click find it by tag, searching only inside this item.
        ImageView redPoint = (ImageView) viewItem.findViewById(ResourceUtils.getResourceId(mContext, "iv_red_point"));
        redPoint.setTag(RED_POINT);
        /**
         * 扇形按钮图标ImageView
         */
        ImageView iv_icon = (ImageView) viewItem.findViewById(ResourceUtils.getResourceId(mContext, "iv_icon"));
        /**
         * 扇形按钮文本描述
         */
        TextView tv_name = (TextView) viewItem.findViewById(ResourceUtils.getResourceId(mContext, "tv_name"));

        // Glide loads the icon asynchronously with the application context, so the request is not
        // tied to the Activity's lifecycle.
        Glide.with(mContext.getApplicationContext()).load(imgUrl)
                .into(iv_icon);

        tv_name.setText(name);

        if (isAddRedPoint) {
            redPoint.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the dot's space reserved in the item layout.
            redPoint.setVisibility(View.INVISIBLE);
        }

        // The name tag is what identifies the item when the listener receives the clicked view.
        viewItem.setTag(name);
        viewItem.setOnClickListener(this);
        return viewItem;
    }

    private void initView() {
        // Inflated with a null parent, so the root layout params from the XML are not applied when
        // it is added below.
        mContentView = (ViewGroup) View.inflate(mContext, ResourceUtils.getLayoutId(mContext, "a1_floatview_circle_menu"), null);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.addView(mContentView);
        this.setLayoutParams(params);
    }

    /**
     * 设置红点显示状态
     */
    private void setRedPointState(View view) {

        if (null == view && !(view instanceof ViewGroup)) {
            return;
        }

        ViewGroup viewGroup = (ViewGroup) view;

        View redPointView = viewGroup.findViewWithTag(RED_POINT);

        // Only a visible dot is changed, and this class never makes a dot visible again after a
        // click hides it.
        if (null != redPointView && redPointView.getVisibility() == View.VISIBLE) { // show --> invisible
            redPointView.setVisibility(View.INVISIBLE);
        }

        return;
    }

    public void addMenuChild(String imgUrl, String name, boolean isAddRedPoint) {

        LogHelper.i(TAG, "addMenuChild url = " + imgUrl + " tag = " + name + " isAddedRP = " + isAddRedPoint);

        if (null != mContentView) {
            View menuItemView = buildMenuItem(imgUrl, name, isAddRedPoint);
            mContentView.addView(menuItemView);
            mContentView.invalidate();
            this.invalidate();
        }
    }

    /**
     * This counts the items added via addMenuChild plus any children the inflated container layout
     * already holds.
     */
    public int getMenuItemCount() {
        return mContentView.getChildCount();
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Tracking runs before the dot is cleared and the listener is called, so the click is
        // recorded even if the listener throws.
        RiverDataMonitor.getInstance().trackViewClick(this, v);
        setRedPointState(v);
        if (null != mListener) {
            mListener.onMenuItemClick(v);
        }
    }

    public interface OnMenuItemClickListener {
        void onMenuItemClick(View v);
    }

}
