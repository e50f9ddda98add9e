/*
 * Lists social menu entries, each described by a SocialItemViewParams, and keeps at most one entry
 * checked through each entry's check flag. init must run before hideItem, selectItem or update,
 * since those call the adapter it creates. Clicking an unchecked entry checks it, clears the
 * others and then calls the registered callback with its position and tag. Clicking the entry that
 * is already checked does nothing.
 */
package com.lanrato.riversdk.core.facebook.social.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.facebook.social.adapter.SocialItemListAdapter;
import com.lanrato.riversdk.core.facebook.social.model.SocialItemViewParams;

import java.util.ArrayList;
import java.util.List;

public class SocialItemListView extends ListView implements AdapterView.OnItemClickListener {
    public static final String TAG = "SocialItemListView";
    private OnItemClickCallback mOnItemClickCallback;
    private List<SocialItemViewParams> mViewParamsList = new ArrayList<SocialItemViewParams>();
    private SocialItemListAdapter mAdapter;

    public SocialItemListView(Context context) {
        super(context);
    }

    public SocialItemListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 通过 ViewTag 移除某项视图,只能移除一项
     *
     * @param viewTag
     */
    public void hideItem(String viewTag) {
        // A null or empty tag is ignored.
        if (!StringVerifyUtil.isNotEmpty(viewTag)) {
            return;
        }

        for (SocialItemViewParams item : mViewParamsList) {
            if (viewTag.equals(item.getViewTag())) {
                // Only the first entry with this tag is removed; the break right after it is
                // needed, because continuing a for-each after remove would throw
                // ConcurrentModificationException.
                mViewParamsList.remove(item);
                mAdapter.notifyDataSetChanged();
                break;
            }
        }
    }


    /**
     * 设置Adapter和数据列表
     *
     * @param paramsList
     */
    public void init(List<SocialItemViewParams> paramsList) {
        // The list is kept by reference, not copied, so hideItem and selectItem change the
        // caller's list.
        mViewParamsList = paramsList;
        mAdapter = new SocialItemListAdapter(getContext(), mViewParamsList);
        setAdapter(mAdapter);
        setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mViewParamsList != null && mViewParamsList.size() > position) {
            if (mOnItemClickCallback != null) {
                SocialItemViewParams itemParams = mViewParamsList.get(position);
                // Only a change of selection triggers the callback; selectItem runs first, so the
                // list is already updated when the callback fires.
                if (!itemParams.getItemCheckState()) {
                    selectItem(itemParams.getViewTag());
                    mOnItemClickCallback.onItemClick(position, itemParams.getViewTag());
                }
            }
        }
    }

    /**
     * 以 viewtag 为标识选择某个视图项
     *
     * @param viewTag 视图项的 tag 参数
     */
    public void selectItem(String viewTag) {
        // Every entry whose tag differs is unchecked, so a tag that matches nothing leaves no
        // entry checked.
        for (int i = 0; i < mViewParamsList.size(); i++) {
            SocialItemViewParams socialItemViewParams = mViewParamsList.get(i);
            if (viewTag.equals(socialItemViewParams.getViewTag())) {
                socialItemViewParams.setItemCheckState(true);
            } else {
                socialItemViewParams.setItemCheckState(false);
            }
        }

        mAdapter.notifyDataSetChanged();
    }

    public void setOnItemClickCallback(OnItemClickCallback mOnItemClickCallback) {
        this.mOnItemClickCallback = mOnItemClickCallback;
    }

    /**
     * 设置红点消失
     *
     * @param viewTag
     */
    public void setRedPointState(String viewTag) {
        if (!StringVerifyUtil.isNotEmpty(viewTag)) {
            return;
        }

        // Only a row currently attached to the list can be found; if no view has this tag, or it
        // is not a ViewGroup, nothing changes.
        View v = findViewWithTag(viewTag);
        if (v instanceof ViewGroup) {
            ImageView ivRedPoint = v.findViewById(ResourceUtils.getResourceId(getContext(), "iv_red_point"));
            ivRedPoint.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 动态配置本视图
     *
     * @param paramsList
     */
    public void update(List<SocialItemViewParams> paramsList) {
        // The new list reference is stored without a null check and handed to a new adapter.
        mViewParamsList = paramsList;
        mAdapter = new SocialItemListAdapter(getContext(), mViewParamsList);
        setAdapter(mAdapter);
    }

    public interface OnItemClickCallback {
        /**
         * ListView中单条目点击事件回调方法
         *
         * @param position 在列表中的index
         */
        void onItemClick(int position, String viewTag);
    }
}
