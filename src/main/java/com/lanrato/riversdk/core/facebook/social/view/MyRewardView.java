/*
 * Lists the user's reward records, one row per RewardRecordItem, with its date, name, reward type
 * text and state text. The adapter is bound to this view's own list, so updateData replaces the
 * contents in place and notifies the adapter. Tapping a row whose reward type is 2 copies that
 * row's state text to the clipboard and shows a confirmation toast.
 */
package com.lanrato.riversdk.core.facebook.social.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.ToastUtil;
import com.lanrato.riversdk.core.facebook.social.adapter.CommonAdapter;
import com.lanrato.riversdk.core.facebook.social.adapter.ViewHolder;
import com.lanrato.riversdk.core.facebook.social.model.RewardRecordItem;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户查看自己的奖励记录列表界面
 * 
 */
public class MyRewardView extends BaseView {

    /**
     * 奖励列表
     */
    private ListView mRewardsView;

    private CommonAdapter<RewardRecordItem> mAdapter;
    private Context mContext;
    /**
     * Set up here and afterwards only cleared and refilled, so it is never null and the adapter
     * keeps pointing at it.
     */
    private List<RewardRecordItem> mRewardRecordItemList = new ArrayList<RewardRecordItem>();

    public MyRewardView(Context context, List<RewardRecordItem> list) {
        super(context);
        mContext = context;
        mRewardRecordItemList.clear();
        // Copies the entries so later edits to the caller's list do not affect the rows.
        mRewardRecordItemList.addAll(list);
        initView();
    }

    public void initView() {
        View viewRoot = View.inflate(mContext,
                ResourceUtils.getLayoutId(mContext, "i1_sdk_fb_social_rewards_myself_layout"), this);
        mRewardsView = (ListView) viewRoot.findViewById(ResourceUtils.getResourceId(mContext, "lv_my_rewards"));
        mAdapter = new CommonAdapter<RewardRecordItem>(mContext, mRewardRecordItemList,
                ResourceUtils.getLayoutId(mContext, "i1_sdk_fb_social_myreward_item_view")) {
            @Override
            public void convert(ViewHolder helper, RewardRecordItem item, int position) {
                TextView tvTime = (TextView) helper.getView(ResourceUtils.getResourceId(mContext, "tv_time"));
                TextView tvName = (TextView) helper.getView(ResourceUtils.getResourceId(mContext, "tv_name"));
                TextView tvGotType = (TextView) helper.getView(ResourceUtils.getResourceId(mContext, "tv_gottype"));
                TextView tvStatus = (TextView) helper.getView(ResourceUtils.getResourceId(mContext, "tv_status"));
                tvTime.setText(item.getDate());
                tvName.setText(item.getName());
                tvGotType.setText(item.getRewardTypeDisplay());
                tvStatus.setText(item.getStateDisplay());
            }
        };
        mRewardsView.setAdapter(mAdapter);
        mRewardsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @SuppressLint("NewApi")
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The click position indexes the backing list directly; this holds because no
                // header rows are added to this ListView here.
                RewardRecordItem r = mRewardRecordItemList.get(position);
                if (r.getRewardType() == 2) {
                    // For these rows the state text is what gets copied, not the reward name.
                    String cdk = r.getStateDisplay();
                    CommonUtils.copy2Clipboard(mContext, cdk);
                    ToastUtil.toastByResName(mContext, "i1_sdk_fb_social_copy_serial_num_success");
                }
            }

        });

    }

    /**
     * 更新数据
     * 
     * @param list 需要更新的新的数据
     */
    public void updateData(List<RewardRecordItem> list) {
        // This check always passes, so the contents are always replaced; the new list must itself
        // be non-null for addAll.
        if (mRewardRecordItemList != null) {
            mRewardRecordItemList.clear();
            mRewardRecordItemList.addAll(list);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        // Only records the click for monitoring and takes no other action.
        RiverDataMonitor.getInstance().trackViewClick(this, v);

    }

}
