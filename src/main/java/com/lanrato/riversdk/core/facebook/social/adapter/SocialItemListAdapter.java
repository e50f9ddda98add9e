/*
 * Binds a list of SocialItemViewParams to rows inflated from the i1_sdk_fb_social_item_view
 * layout. Every layout, view id, drawable, string and colour is resolved by name through
 * ResourceUtils at runtime. The list is held by reference and getView reads each item's flags
 * afresh on every call, so a change to an item's check or red-point flag shows up the next time
 * that row is bound.
 */
package com.lanrato.riversdk.core.facebook.social.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.facebook.social.model.SocialItemViewParams;

import java.util.List;

public class SocialItemListAdapter extends BaseAdapter {
    public static final String TAG = "SocialItemListAdapter";
    private Context mContext;
    /**
     * Shared with the caller, not copied; getCount and getItem index straight into it, so
     * positions must stay within its current size.
     */
    private List<SocialItemViewParams> mItemViewParamsList;
    public SocialItemListAdapter(Context context,List<SocialItemViewParams> itemViewParamsList){
        mContext = context;
        mItemViewParamsList = itemViewParamsList;
    }
    @Override
    public int getCount() {
        return mItemViewParamsList.size();
    }
    @Override
    public Object getItem(int position) {
        return mItemViewParamsList.get(position);
    }
    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SocialItemViewParams itemViewParams = mItemViewParamsList.get(position);
        if (convertView == null) {
            // A recycled row is reused as it is. Every widget below is looked up again and every
            // visual state is set in both branches, so nothing from the row's previous item
            // carries over.
            convertView = View.inflate(mContext, ResourceUtils.getLayoutId(mContext,"i1_sdk_fb_social_item_view"), null);
        }
        //1.reference the widgets
        FrameLayout itemArea = (FrameLayout)convertView.findViewById(ResourceUtils.getResourceId(mContext,"fl_item"));
        ImageView itemIcon = (ImageView)convertView.findViewById(ResourceUtils.getResourceId(mContext,"iv_icon"));
        TextView itemNameText = (TextView)convertView.findViewById(ResourceUtils.getResourceId(mContext,"tv_item_text"));
        ImageView itemSelected = (ImageView)convertView.findViewById(ResourceUtils.getResourceId(mContext,"iv_item_selector"));
        ImageView redpointImage = (ImageView)convertView.findViewById(ResourceUtils.getResourceId(mContext,"iv_red_point"));
        //icon
        itemIcon.setImageResource(ResourceUtils.getDrawableId(mContext,itemViewParams.getItemIconRes()));
        //item name
        itemNameText.setText(ResourceUtils.getString(mContext,itemViewParams.getItemNameRes()));
        //item check state
        if(itemViewParams.getItemCheckState()){
            itemArea.setBackgroundColor(mContext.getResources().getColor(ResourceUtils.getColorId(mContext,"i1_sdk_fb_social_fl_fb_content_area_bg")));
            itemNameText.setTextColor(mContext.getResources().getColor(ResourceUtils.getColorId(mContext,"i1_sdk_fb_social_item_text_checked")));
            // A checked row gets the content-area background, the checked text colour and a
            // visible selector. The else branch resets all three, which recycling depends on.
            itemSelected.setVisibility(View.VISIBLE);
        }else{
            itemArea.setBackgroundColor(mContext.getResources().getColor(ResourceUtils.getColorId(mContext,"i1_sdk_fb_social_white")));
            itemNameText.setTextColor(mContext.getResources().getColor(ResourceUtils.getColorId(mContext,"i1_sdk_fb_social_item_text_normal")));
            itemSelected.setVisibility(View.INVISIBLE);
        }
        //red point
        if(itemViewParams.isShowRedpoint()){
            redpointImage.setVisibility(View.VISIBLE);
        }else{
            redpointImage.setVisibility(View.INVISIBLE);
        }
        // The row's tag becomes the item's viewTag string and replaces any earlier tag. Rows from
        // this adapter therefore cannot go through ViewHolder.get, which casts the tag to a
        // ViewHolder.
        convertView.setTag(itemViewParams.getViewTag());
        return convertView;
    }
}
