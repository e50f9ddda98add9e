/*
 * Shows reward tiers in a grid, each with its name, target text and a state mark. It also feeds
 * the tiers' target counts and the accepted-invite count into a dot progress bar. The constructor
 * copies the tiers, derives their target counts and then inflates the layout. setProgress must be
 * called separately to draw the bar. It uses the accepted count and target counts fixed at
 * construction.
 */
package com.lanrato.riversdk.core.facebook.social.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.facebook.social.adapter.CommonAdapter;
import com.lanrato.riversdk.core.facebook.social.adapter.ViewHolder;
import com.lanrato.riversdk.core.facebook.social.model.RewardItem;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ViewConstructor")
public class RewardCenterView extends BaseView implements AdapterView.OnItemClickListener {
    /**
     * Holds one target count per tier, in the same order as mRewardList, converted to Double for
     * the dot progress bar.
     */
    private List<Double> mDataList = new ArrayList<>();
    private int mAcceptNum = 0;
    private GridView mRewardsView;
    private Context mContext;
    private View mRewardCenterArea;
    private CommonAdapter<RewardItem> mAdapter;

    private List<RewardItem> mRewardList = new ArrayList<>();

    public RewardCenterView(Context context,int acceptNum,List<RewardItem> list) {
        super(context);
        this.mContext = context;
        this.mAcceptNum = acceptNum;
        this.mRewardList.clear();
        this.mRewardList.addAll(list);
        // Builds the target list from the copied tiers; setProgress relies on it being filled.
        initDoubleList();
        initView();
    }

    private void initDoubleList() {
        mDataList.clear();
        for (RewardItem param : mRewardList) {
            mDataList.add(Double.valueOf(param.getTargetCount()));
        }
    }

    private void initView() {
        mRewardCenterArea = View.inflate(mContext, ResourceUtils.getLayoutId(mContext, "i1_sdk_fb_social_rewards_center_layout"), this);
        mRewardsView = mRewardCenterArea.findViewById(ResourceUtils.getResourceId(mContext, "gw_rewards"));
        mAdapter = new CommonAdapter<RewardItem>(mContext, mRewardList, ResourceUtils.getLayoutId(mContext, "i1_sdk_fb_social_reward_item_view")) {

            @Override
            public void convert(ViewHolder helper, RewardItem item, int position) {
                TextView tvRewardName = helper.getView(ResourceUtils.getResourceId(mContext, "tv_reward_content"));
                TextView tvRewardTarget = helper.getView(ResourceUtils.getResourceId(mContext, "tv_target_content"));
                ImageView ivChecked = helper.getView(ResourceUtils.getResourceId(mContext, "iv_reward_checked"));
                ImageView ivBottomIcon = helper.getView(ResourceUtils.getResourceId(mContext, "iv_reward_got"));

                // Every whitespace character becomes a line break, so "Gold Coin" is drawn on two
                // lines.
                tvRewardName.setText(item.getName().replaceAll("\\s", "\n"));
                tvRewardTarget.setText(item.getRewardText().replaceAll("\\s", "\n"));

                int state = item.getRewardState();
                // State 0 hides both marks, 1 shows only the check, and 2 shows the check and the
                // got icon; any other value changes neither icon.
                switch (state) {
                    case 0:
                        ivChecked.setVisibility(View.GONE);
                        ivBottomIcon.setVisibility(View.GONE);
                        break;
                    case 1:
                        ivChecked.setVisibility(View.VISIBLE);
                        ivBottomIcon.setVisibility(View.GONE);
                        break;
                    case 2:
                        ivChecked.setVisibility(View.VISIBLE);
                        ivBottomIcon.setVisibility(View.VISIBLE);
                        break;

                }

            }

        };
        mRewardsView.setAdapter(mAdapter);
        mRewardsView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int postion, long id) {
        RewardItem rewardItem = mRewardList.get(postion);
    }

    public void setProgress() {
        // The dot bar is looked up again on every call, so the inflated layout must contain this
        // id.
        DotProgressBar dotProgressBar = mRewardCenterArea.findViewById(ResourceUtils.getResourceId(mContext, "progressbar_dot"));
        dotProgressBar.setCurrentInvitedNum(mAcceptNum);
        dotProgressBar.setAwardNumList(mDataList);
        dotProgressBar.invalidate();
    }

    /**
     * Only the grid is refreshed; mDataList and mAcceptNum keep their construction values, so
     * setProgress still draws the original targets.
     */
    public void updateData(List<RewardItem> list) {
        if (list != null && list.size() > 0) {
            mRewardList.clear();
            mRewardList.addAll(list);
            mAdapter.notifyDataSetChanged();
        }
    }
    @Override
    public void onClick(View view) {
        // Clicks are only reported to the monitor; nothing else happens.
        RiverDataMonitor.getInstance().trackViewClick(this, view);
    }
}
