/*
 * Builds one social menu entry, with an icon, a name, a selection marker and a red-point badge,
 * all set once from its params when it is constructed. changeDisplayItemView and setRedPointState
 * later change only what is shown. The params object is never written back.
 */
package com.lanrato.riversdk.core.facebook.social.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.facebook.social.model.SocialItemViewParams;

public class SocialItemView extends FrameLayout {


    private ImageView mIvItemIcon;
    private TextView mtvItemName;
    private ImageView mIvItemSelectedIcon;
    private ImageView mIvRedPoint;
    private SocialItemViewParams mParams;

    public SocialItemView(Context context, SocialItemViewParams itemParams) {
        super(context);
        this.mParams = itemParams;
        initViewElement(context);
    }


    private void initViewElement(final Context context) {
        LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "i1_sdk_fb_social_item_view"), this);
        mIvItemIcon =  findViewById(ResourceUtils.getResourceId(context, "iv_social_item"));
        // The name view is cast to RadioButton, so the layout element under this id must be a
        // RadioButton or a subclass, or construction throws ClassCastException.
        mtvItemName = (RadioButton) findViewById(ResourceUtils.getResourceId(context, "tv_item_text"));
        mIvItemSelectedIcon =  findViewById(ResourceUtils.getResourceId(context, "iv_item_selector"));
        mIvRedPoint = findViewById(ResourceUtils.getResourceId(context, "iv_red_point"));

        // The icon and name come from resource names stored in the params, which are resolved to
        // ids through ResourceUtils.
        mIvItemIcon.setImageResource(ResourceUtils.getDrawableId(context, mParams.getItemIconRes()));
        mtvItemName.setText(ResourceUtils.getString(context,mParams.getItemNameRes()));

        if (mParams.getItemCheckState()) {
            mIvItemSelectedIcon.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the marker's space, so selecting an entry does not
            // shift its layout.
            mIvItemSelectedIcon.setVisibility(View.INVISIBLE);
        }

        if(mParams.isShowRedpoint()) {
            mIvRedPoint.setVisibility(View.VISIBLE);
        } else {
            mIvRedPoint.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 切换选择某项
     *
     * @param checked 是否选中
     */
    public void changeDisplayItemView(boolean checked) {
        // Checking recolours the name and shows the marker; unchecking reverses both.
        if (checked) {
            mtvItemName.setTextColor(getResources().getColor(ResourceUtils.getColorId(getContext(), "i1_sdk_fb_social_item_text_checked")));
            mIvItemSelectedIcon.setVisibility(View.VISIBLE);
        } else {
            mtvItemName.setTextColor(getResources().getColor(ResourceUtils.getColorId(getContext(), "i1_sdk_fb_social_item_text_normal")));
            mIvItemSelectedIcon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 设置是否显示红点标志
     * @param show true 显示 false 隐藏
     */
    public void setRedPointState(boolean show) {
        // Guards against the badge view being missing from the inflated layout.
        if(mIvRedPoint == null) {
            return ;
        }

        if(show) {
            mIvRedPoint.setVisibility(View.VISIBLE);
        } else {
            mIvRedPoint.setVisibility(View.INVISIBLE);
        }
    }
}
