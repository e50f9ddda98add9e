/*
 * Shows the player's in-game friends in a grid with a gift-state icon each, and tracks how many
 * gifts can still be received or sent. The constructor copies the friends into its own list and
 * builds the grid adapter over that list. It then sets both counts to zero, so both buttons start
 * with the disabled background until the caller passes real counts through setProgress or
 * updateData. A button click goes through onClick to present or receive. Each checks its remaining
 * count with judgeStatus, then hands the listener up to that many friend ids picked by state
 * through getFriendListFromStatus.
 */
package com.lanrato.riversdk.core.facebook.social.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.ToastUtil;
import com.lanrato.riversdk.core.facebook.social.adapter.FriendsListAdapter;
import com.lanrato.riversdk.core.facebook.social.adapter.ViewHolder;
import com.lanrato.riversdk.core.facebook.social.model.Friend;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.util.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ViewConstructor")
public class PresentView extends BaseView {
    private Context mContext;
    private GridView mGvFriends;
    private TextView mTvFirendsEmpty;
    private FriendsListAdapter mAdapter;
    private Button mPresentBtn, mReceiveBtn;
    private ProgressBar mPbReceiveProgress;
    private TextView mTvReceiveProgress;
    private OnPresentListener mListener;

    /**
     * The adapter is built over this same list object, so it must be refilled with clear and
     * addAll rather than reassigned, or the grid would keep showing the old friends.
     */
    private List<Friend> mInGameFriendsList = new ArrayList<>();
    /**
     * Receive cap used as the progress denominator; with 10 and 3 receives left the bar is set to
     * 7 and the text reads "7/10".
     */
    private int mMaxReceive = 10;
    /**
     * Remaining receive and send counts; both stay 0 until setProgress is called, which keeps both
     * actions unavailable.
     */
    private int mResidueReceive = 0;
    private int mResidueSend = 0;

    public PresentView(Context context, List<Friend> mInGameFriendsList, OnPresentListener mListener) {
        super(context);
        this.mContext = context;
        // The caller's list is copied into the field list, so later changes to the caller's list
        // do not reach the grid.
        this.mInGameFriendsList.clear();
        this.mInGameFriendsList.addAll(mInGameFriendsList);
        this.mListener = mListener;
        initView();
    }

    /**
     * @param status 当前获取状态 1 可发送状态 0 可接收状态
     * @return 对应状态下的好友 fbId 列表,数量不超过剩余次数
     */
    private List<String> getFriendListFromStatus(int status) {
        List<String> sendList = new ArrayList<>();
        int friendSize = mInGameFriendsList.size();
        // The remaining count caps the result size; a count of 0 makes the loop break at once and
        // return an empty list.
        int statusNum = status == 1 ? mResidueSend : mResidueReceive;
        if (friendSize == 0) {
            return sendList;
        }
        // Friends are scanned in list order and the first matches win; with mResidueSend 2 and
        // states 3, 1, 2, 3 the send list gets friends 0 and 2, then stops at friend 3.
        for (int i = 0; i < friendSize; i++) {
            Friend friend = mInGameFriendsList.get(i);
            if (sendList.size() < statusNum) {
                int friendState = friend.getState();
                if (status == 1) {
                    // State 2 qualifies for both sending and receiving, state 3 only for sending,
                    // state 1 only for receiving.
                    if (3 == friendState || 2 == friendState) {
                        sendList.add(friend.getFbId());
                    }
                } else {
                    if (1 == friendState || 2 == friendState) {
                        sendList.add(friend.getFbId());
                    }
                }
            } else {
                break;
            }
        }
        return sendList;
    }

    private void initView() {
        View presentView = View.inflate(mContext, ResourceUtils.getLayoutId(mContext, "i1_sdk_fb_social_present_friends_layout"), this);
        mGvFriends = presentView.findViewById(ResourceUtils.getResourceId(mContext, "gv_sendable_firends"));
        mTvFirendsEmpty = presentView.findViewById(ResourceUtils.getResourceId(mContext, "tv_firends_empty"));

        if (mAdapter == null) {
            mAdapter = new FriendsListAdapter(mContext, mInGameFriendsList, ResourceUtils.getLayoutId(mContext, "i1_sdk_fb_social_friends_item_view")) {
                @Override
                public void convert(ViewHolder helper, Friend item, int position) {
                    TextView tvName = helper.getView(ResourceUtils.getResourceId(mContext, "tv_friends_name"));
                    tvName.setText(item.getName());

                    ImageView ivPhoto = helper.getView(ResourceUtils.getResourceId(mContext, "iv_friends_avtar"));
                    ImageLoader.getInstance(mContext).load(item.getPicture(), ivPhoto);

                    CheckBox checkBox = helper.getView(ResourceUtils.getResourceId(mContext, "cb_friends_selector"));
                    // This screen has no per-friend selection, so the checkbox is hidden and the
                    // state icon is shown instead.
                    checkBox.setVisibility(GONE);

                    ImageView ivState = helper.getView(ResourceUtils.getResourceId(mContext, "iv_friends_state"));
                    ivState.setVisibility(View.VISIBLE);
                    setFriendViewFromState(item.getState(), ivState);
                }
            };
        }
        mGvFriends.setAdapter(mAdapter);
        updateEmptyTips();

        mPresentBtn = findViewById(ResourceUtils.getResourceId(mContext, "btn_social_present_gift"));
        mReceiveBtn = findViewById(ResourceUtils.getResourceId(mContext, "btn_social_receive_gift"));
        mPresentBtn.setOnClickListener(this);
        mReceiveBtn.setOnClickListener(this);

        mPbReceiveProgress = (ProgressBar) findViewById(ResourceUtils.getResourceId(mContext, "pb_receive_progress"));
        mTvReceiveProgress = (TextView) findViewById(ResourceUtils.getResourceId(mContext, "tv_receive_progress"));

        // With both counts still 0, this shows "10/10" and gives both buttons the disabled
        // background.
        setProgress(mResidueReceive, mResidueSend);
    }

    /**
     * 判断是否可用
     *
     * @return 剩余次数不为 0 时返回 true
     */
    private boolean judgeStatus(int status) {
        // Status 1 checks the send count and any other value checks the receive count; any nonzero
        // count means available.
        return status == 1 ? mResidueSend != 0 : mResidueReceive != 0;
    }

    /**
     * 赠送
     */
    private void present() {
        if (judgeStatus(1)) {
            if (mListener != null) {
                // The list can be empty even when the count is nonzero, if no friend is in state 2
                // or 3.
                mListener.onPresent(getFriendListFromStatus(1));
            }
        } else {
            ToastUtil.toastByResName(mContext, "i1_sdk_fb_social_toast_no_send_gift");
        }
    }

    /**
     * 接收
     */
    private void receive() {
        if (judgeStatus(0)) {
            if (mListener != null) {
                mListener.onReceive(getFriendListFromStatus(0));
            }
        } else {
            ToastUtil.toastByResName(mContext, "i1_sdk_fb_social_toast_no_receive_gift");
        }
    }

    private void setButtonStatus(boolean isEnable, Button btn) {
        if (btn == null) return;

        if (isEnable) {
            btn.setBackgroundResource(ResourceUtils.getDrawableId(mContext, "i1_sdk_fb_social_btn"));
        } else {
            btn.setBackgroundResource(ResourceUtils.getDrawableId(mContext, "i1_sdk_fb_social_btn_disable"));
        }
    }

    /**
     * 设置好友view的显示内容
     *
     * @param state    好友状态值
     * @param ivFriend
     */
    private void setFriendViewFromState(final int state, final ImageView ivFriend) {
        if (ivFriend == null) return;
        // States 1 and 2 both show the receivable icon, state 3 the sendable one, and every other
        // value the invalid one.
        switch (state) {
            case 1:
            case 2:
                ivFriend.setImageResource(ResourceUtils.getDrawableId(mContext, "i1_sdk_fb_social_gift_receivable"));
                break;
            case 3:
                ivFriend.setImageResource(ResourceUtils.getDrawableId(mContext, "i1_sdk_fb_social_gift_sendable"));
                break;
            default:
                ivFriend.setImageResource(ResourceUtils.getDrawableId(mContext, "i1_sdk_fb_social_gift_invaild"));
                break;
        }
    }

    private void updateEmptyTips() {
        if (mInGameFriendsList == null || mInGameFriendsList.size() == 0) {
            mGvFriends.setVisibility(GONE);
            mTvFirendsEmpty.setVisibility(VISIBLE);
        } else {
            mGvFriends.setVisibility(VISIBLE);
            mTvFirendsEmpty.setVisibility(GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // Every click is reported to the monitor before it is dispatched, including clicks that
        // match neither button.
        RiverDataMonitor.getInstance().trackViewClick(this, view);
        if (view.equals(mReceiveBtn)) { //接收
            receive();
        } else if (view.equals(mPresentBtn)) { //赠送
            present();
        }
    }

    public void setProgress(int residue_receive, int residue_send) {
        // The counts are stored before the null check, so judgeStatus sees them even if the views
        // are not bound yet.
        mResidueReceive = residue_receive;
        mResidueSend = residue_send;

        if (mPbReceiveProgress == null || mTvReceiveProgress == null) return;

        // The bar shows gifts already received, not gifts remaining.
        mPbReceiveProgress.setProgress(mMaxReceive - residue_receive);
        String text = (mMaxReceive - mResidueReceive) + "/" + mMaxReceive;
        mTvReceiveProgress.setText(text);
        setButtonStatus(judgeStatus(0), mReceiveBtn);
        setButtonStatus(judgeStatus(1), mPresentBtn);
    }

    public void updateData(int residue_receive, int residue_send, List<Friend> list) {
        setProgress(residue_receive, residue_send);
        // A null or empty list keeps the current friends and empty-state view, while the counts
        // above are still applied.
        if (list != null && list.size() > 0) {
            mInGameFriendsList.clear();
            mInGameFriendsList.addAll(list);
            updateEmptyTips();
            mAdapter.notifyDataSetChanged();
        }
    }

    public interface OnPresentListener {
        void onPresent(List<String> resiveFriends);

        void onReceive(List<String> sendFriends);
    }
}
