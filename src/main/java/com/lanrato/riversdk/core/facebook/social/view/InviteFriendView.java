/*
 * Shows invitable friends in a grid with a checkbox each, collects the tokens of checked friends
 * and passes them to an OnInviteListener when the invite button is pressed. Selection lives in two
 * places that are updated together: the adapter's per-position flags, which drive the checkbox
 * states, and the inviteFriendsToken list, which is what gets sent. Select-all marks at most the
 * first 50 friends. After an invite, update removes the invited friends by token and resets both
 * selections, while updateData replaces the whole list.
 */
package com.lanrato.riversdk.core.facebook.social.view;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.ToastUtil;
import com.lanrato.riversdk.core.facebook.social.adapter.FriendsListAdapter;
import com.lanrato.riversdk.core.facebook.social.adapter.ViewHolder;
import com.lanrato.riversdk.core.facebook.social.model.Friend;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.util.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class InviteFriendView extends BaseView {

    private Activity mActivity;
    private FriendsListAdapter mAdapter;
    /**
     * The adapter is built on this same list, so the grid refreshes by mutating it and calling
     * notifyDataSetChanged.
     */
    private List<Friend> mFriendList = new ArrayList<Friend>();
    private TextView mTvFirendsEmpty;
    private GridView mGvInviteFriList;
    private Button mInviteButton;
    private CheckedTextView mCheckTextView;

    /**
     * 需要邀请的好友的列表
     */
    private List<String> inviteFriendsToken = new ArrayList<String>();

    /**
     * 好友邀请界面回调接口
     */
    public interface OnInviteListener {
        /**
         * Receives the token list field of this view itself, not a copy, so it reflects any later
         * selection changes.
         */
        void onInvite(List<String> invitableIds);
    }

    /**
     * 好友邀请界面回调接口
     *
     * @see OnInviteListener
     */
    private OnInviteListener mListener;

    public InviteFriendView(Activity act, List<Friend> friends, OnInviteListener inviteListener) {
        super(act);
        mActivity = act;
        // Clearing and then copying means later changes to the caller's list are not seen here.
        mFriendList.clear();
        mFriendList.addAll(friends);
        mListener = inviteListener;
        initView();
    }

    public void initView() {
        View viewRoot = View.inflate(mActivity,
                ResourceUtils.getLayoutId(mActivity, "i1_sdk_fb_social_invite_friends_layout"), this);

        mGvInviteFriList =
                (GridView) viewRoot.findViewById(ResourceUtils.getResourceId(mActivity, "gw_invitable_firends"));
        mTvFirendsEmpty = (TextView) viewRoot.findViewById(ResourceUtils.getResourceId(mActivity, "tv_firends_empty"));
        // The adapter is created only once, so a repeated initView keeps the existing selection
        // flags.
        if (mAdapter == null) {
            mAdapter = new FriendsListAdapter(mActivity, mFriendList,
                    ResourceUtils.getLayoutId(mActivity, "i1_sdk_fb_social_friends_item_view")) {
                @Override
                public void convert(ViewHolder holder, final Friend friend, final int position) {
                    TextView fName = (TextView) holder
                            .getView(ResourceUtils.getResourceId(mActivity, "tv_friends_name"));
                    ImageView favtar =
                            (ImageView) holder.getView(ResourceUtils.getResourceId(mActivity, "iv_friends_avtar"));
                    ImageLoader.getInstance(mActivity).load(friend.getPicture(), favtar);
                    fName.setText(friend.getName());
                    final int checkBoxId = ResourceUtils.getResourceId(mActivity, "cb_friends_selector");
                    final CheckBox checkBox = (CheckBox) holder.getView(checkBoxId);
                    // Rows are recycled, so the checked state is restored from the adapter's flag
                    // for this position on every bind.
                    checkBox.setChecked(getIsSelected(position));
                    checkBox.setTag(friend);
                    // The friend and the position are stored as tags, the position keyed by the
                    // checkbox resource id. The click handler therefore reads the row's current
                    // binding, not values captured at an earlier bind.
                    checkBox.setTag(checkBoxId, position);
                    checkBox.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            RiverDataMonitor.getInstance().trackViewClick(this, view);
                            Friend f = (Friend) view.getTag();
                            int position = (Integer) view.getTag(checkBoxId);
                            // When onClick runs, the CheckBox has already toggled itself, so
                            // isChecked is the new state; the token list and the adapter flag are
                            // updated to match.
                            if (checkBox.isChecked()) {
                                updateInvitableFriendsList(true, f.getToken());
                                setIsSelected(position, true);
                            } else {
                                updateInvitableFriendsList(false, f.getToken());
                                setIsSelected(position, false);
                            }
                        }
                    });
                }
            };
        }
        mGvInviteFriList.setAdapter(mAdapter);
        updateEmptyTips();

        mInviteButton = (Button) findViewById(ResourceUtils.getResourceId(mActivity, "btn_social_invite"));
        mCheckTextView = (CheckedTextView) findViewById(ResourceUtils.getResourceId(mActivity, "ctv_select_all"));
        // This view is the click listener for both controls, and onClick tells them apart by
        // identity.
        mInviteButton.setOnClickListener(this);
        mCheckTextView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        RiverDataMonitor.getInstance().trackViewClick(this, v);
        if (v.equals(mInviteButton)) {
            invite();
        } else if (v.equals(mCheckTextView)) {
            checkedAll();
        }

    }

    private void checkedAll() {
        // The token list is cleared first in both branches, so select-all never leaves duplicates
        // from earlier manual picks.
        inviteFriendsToken.clear();
        if (mCheckTextView.isChecked()) {
            mCheckTextView.setChecked(false);
            inviteFriendsToken.clear();
            mAdapter.clearAllSelectedState();
        } else {
            mCheckTextView.setChecked(true);
            mAdapter.clearAllSelectedState();
            // Select-all is capped at 50. With 80 friends only indexes 0 to 49 are selected; with
            // 12 friends all 12 are.
            int length = 50;
            if (mFriendList.size() < 50) {
                length = mFriendList.size();
            }
            for (int i = 0; i < length; i++) {
                inviteFriendsToken.add(mFriendList.get(i).getToken());
                mAdapter.setIsSelected(i, true);
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    private void invite() {
        // An empty selection shows a toast and never reaches the listener; a missing listener
        // shows the same toast.
        if (inviteFriendsToken == null || inviteFriendsToken.size() <= 0) {
            ToastUtil.toastByResName(mActivity, "i1_sdk_fb_social_toast_no_choose_friend");
        } else {
            if (mListener != null) {
                mListener.onInvite(inviteFriendsToken);
            } else {
                ToastUtil.toastByResName(mActivity, "i1_sdk_fb_social_toast_no_choose_friend");
            }
        }
    }

    /**
     * 修改可邀请好友列表
     *
     * @param checked 是否选择了好友
     * @param id 好友的token
     */
    private void updateInvitableFriendsList(boolean checked, String id) {
        if (checked) {
            inviteFriendsToken.add(id);
        } else {
            // remove(Object) drops only the first matching token.
            inviteFriendsToken.remove(id);
        }
    }

    private void updateEmptyTips() {
        if (mFriendList == null || mFriendList.size() == 0) {
            mGvInviteFriList.setVisibility(View.GONE);
            mTvFirendsEmpty.setVisibility(View.VISIBLE);
        } else {
            mGvInviteFriList.setVisibility(View.VISIBLE);
            mTvFirendsEmpty.setVisibility(View.GONE);
        }
    }

    /**
     * remove invited friends and update UI
     *
     * @param request request tokens
     */
    public void update(List<String> request) {
        // Every friend whose token matches any request token is removed, repeats included.
        // Positions shift afterwards, which is why all selection flags are cleared here, not kept.
        for (String localTokens : request) {
            Iterator<Friend> iterator = mFriendList.iterator();
            while (iterator.hasNext()) {
                Friend friend = iterator.next();
                if (localTokens.equals(friend.getToken())) {
                    iterator.remove();
                }
            }
        }
        inviteFriendsToken.clear();
        mAdapter.clearAllSelectedState();
        mCheckTextView.setChecked(false);
        updateEmptyTips();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * update data
     *
     * @param friendList invitable friends list
     */

    public void updateData(List<Friend> friendList) {
        // A null or empty list is ignored, so the current friends and the empty tip stay as they
        // were.
        if (friendList != null && friendList.size() > 0) {
            mFriendList.clear();
            mFriendList.addAll(friendList);
            inviteFriendsToken.clear();
            mAdapter.clearAllSelectedState();
            mCheckTextView.setChecked(false);
            updateEmptyTips();
            mAdapter.notifyDataSetChanged();
        }
    }

}
