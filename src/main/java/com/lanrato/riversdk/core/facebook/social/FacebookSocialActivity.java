/*
 * Runs a social screen where a signed-in player sees their avatar and name, shares to Facebook or
 * LINE for rewards, and switches among invite, reward-center, reward-history and gift pages inside
 * one content frame. onCreate binds the views, then init reads two intent bundles: the request
 * bundle configures both SocialPresenter and SocialWebRequestUtil, while the params bundle is
 * shared mutable state that every server call receives and that later results are merged into.
 * Only after presenter init succeeds does handleInitCallback fire the server-init, share-content
 * and red-point requests, so mSocialInfo and the share contents stay null until those responses
 * arrive. Every request reports errors and failures by toasting the message.
 */
package com.lanrato.riversdk.core.facebook.social;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.common.utils.ToastUtil;
import com.lanrato.riversdk.core.activity.BaseActivity;
import com.lanrato.riversdk.core.callback.BaseCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.facebook.social.model.Friend;
import com.lanrato.riversdk.core.facebook.social.model.RewardItem;
import com.lanrato.riversdk.core.facebook.social.model.RewardRecordItem;
import com.lanrato.riversdk.core.facebook.social.model.ShareContent;
import com.lanrato.riversdk.core.facebook.social.model.SocialInfo;
import com.lanrato.riversdk.core.facebook.social.model.SocialItemViewParams;
import com.lanrato.riversdk.core.facebook.social.presenter.SocialPresenter;
import com.lanrato.riversdk.core.facebook.social.utils.SocialWebRequestUtil;
import com.lanrato.riversdk.core.facebook.social.view.InviteFriendView;
import com.lanrato.riversdk.core.facebook.social.view.MyRewardView;
import com.lanrato.riversdk.core.facebook.social.view.PresentView;
import com.lanrato.riversdk.core.facebook.social.view.RewardCenterView;
import com.lanrato.riversdk.core.facebook.social.view.SocialItemListView;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.util.imageloader.ImageLoader;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Header button clicks arrive through onClick and side-list selections through onItemClick; both
 * end in showContentView or one of the share and like flows below.
 */
public class FacebookSocialActivity extends BaseActivity implements View.OnClickListener,
        SocialItemListView.OnItemClickCallback {
    public static final String TAG = "FacebookSocialActivity";

    /**
     * Intent extra key for the bundle handed to the SocialWebRequestUtil and SocialPresenter
     * constructors.
     */
    public static final String REQUEST_BUNDLE = "REQUEST_BUNDLE";
    /**
     * Intent extra key for the bundle sent with every server request and extended with later
     * results such as presenter init data and the time difference.
     */
    public static final String PARAMS_BUNDLE = "PARAMS_BUNDLE";
    /**
     * Tags that identify side-list entries and that showContentView switches on; PRESENT_GIFT only
     * enters the list when the red-point response enables gifting.
     */
    public static final String INVITE_FRIEND = "INVITE_FRIEND";
    public static final String REWARD_CENTER = "REWARD_CENTER";
    public static final String MY_REWARD = "MY_REWARD";
    public static final String PRESENT_GIFT = "PRESENT_GIFT";

    private ImageView mIvClose;
    private ImageView mIvQuestion;
    private ImageView mIvUserAvtar;
    private TextView mTvUsername;
    private ImageView mIvFBLike;
    private TextView mTvInviteInfo;
    private SocialItemListView mLvSocialItem;
    private ImageView mIvFBShare;
    private ImageView mIvLineShare;

    private FrameLayout mFlContentArea;

    private SocialPresenter mPresenter;
    private SocialInfo mSocialInfo;
    private List<SocialItemViewParams> mItemViewParams;

    private Bundle mParamsBundle;
    private ShareContent mFBContent;
    private ShareContent mLineContent;
    /**
     * Server time minus client time, in seconds, written by requestServerGetTimestamp and also
     * copied into mParamsBundle under "difference".
     */
    private long mDifferenceTime = 0L;  // 客户端和服务器端的时间差

    private InviteFriendView mInviteView;
    /**
     * The same list instance is passed to InviteFriendView, so it is cleared and refilled in place
     * rather than reassigned.
     */
    private List<Friend> mInviteFriendList;
    private RewardCenterView mRewardCenterView;
    /**
     * Backing list of RewardCenterView; initRewardCenter refills it in place on each visit.
     */
    private List<RewardItem> mRewardItemList;
    private MyRewardView mMyRewardView;
    private List<RewardRecordItem> mRewardRecordItemList;
    private PresentView mPresentView;
    /**
     * Backing list of PresentView; mergeList replaces its contents with the server-ordered friends
     * after each status response.
     */
    private List<Friend> mPresentFriendList;
    /**
     * Keyed by fbId and rebuilt on every successful sendable-friends load, so mergeList can still
     * fill in the name and picture of a friend who no longer appears in mPresentFriendList.
     */
    private HashMap<String, Friend> mPresentFriendMap; // 好友信息的内存缓存
    /**
     * Both flags come from the red-point response, where 1 means yes and a missing key gives 0.
     */
    private int mCanReceive; // 是否有可收取未收取的礼物
    private int mExistFunstion; // 是否允许送礼物

    /**
     * LINE sharing yields no post id, so a successful share only sets this flag and onResume
     * reports it to the server when the user comes back.
     */
    private boolean mLineShareStatus = false; // 是否点击了Line分享
    private SocialWebRequestUtil mRequestUtil;

    /**
     * Lists are allocated up front and never reassigned, because the page views are built with
     * these same instances and rely on in-place updates.
     */
    public FacebookSocialActivity() {
        mInviteFriendList = new ArrayList<>();
        mRewardItemList = new ArrayList<>();
        mRewardRecordItemList = new ArrayList<>();
        mPresentFriendList = new ArrayList<>();
        mPresentFriendMap = new HashMap<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layoutId = ResourceUtils.getLayoutId(this, "i1_sdk_fb_social_main_activity");
        setContentView(layoutId);
        // initView must run before init, since the async callbacks started in init write into the
        // bound views.
        initView();
        init(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mLineShareStatus) {
            // The flag is cleared before the request so a later resume does not report the same
            // LINE share again.
            mLineShareStatus = false;
            requestServerShared(this, "", "LINE");
        }
    }

    @Override
    protected void setScreenOrientation(int orientation) {
        // Whatever orientation is requested, 1 is always passed to the base class.
        super.setScreenOrientation(1);
    }

    @Override
    public void onClick(View view) {
        // 调用behavirordanaly
        RiverDataMonitor.getInstance().trackViewClick(this, view);

        if (view.equals(mIvClose)) { // Activity的关闭
            if (mPresenter != null) {
                mPresenter.closeActivity(this);
            }
        } else if (view.equals(mIvQuestion)) { // Help的点击
            // Help does nothing until server init has delivered mSocialInfo with the notice title
            // and message.
            if (mPresenter != null && mSocialInfo != null) {
                mPresenter.openFaq(this, mSocialInfo.getNoticeTitle(), mSocialInfo.getNoticeMessage());
            }
        } else if (view.equals(mIvFBLike)) { // FB的粉丝页
            // The like and share handlers read mSocialInfo, which is only set once server init has
            // returned.
            fbLike();
        } else if (view.equals(mIvFBShare)) { // 领取Facebook奖励
            fbShare(this);
        } else if (view.equals(mIvLineShare)) { // 领取Line的奖励
            lineShare(this);
        }
    }

    @Override
    public void onItemClick(int number, String tag) {
        // Only the tag chooses the page; the item position is not used.
        showContentView(tag);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // mPresenter is created in init, so only the base class sees results that arrive before
        // then.
        if (mPresenter != null) {
            mPresenter.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Presenter teardown runs after the base class has finished its own destroy handling.
        if (mPresenter != null) {
            mPresenter.onDestroy(this);
        }
    }

    /**
     * 初始化界面组件
     */
    private void initView() {
        // Views are looked up by resource name through ResourceUtils, so the layout must define
        // every name below; a missing one gives null and the setOnClickListener calls that follow
        // would throw.
        mIvClose = findViewById(ResourceUtils.getResourceId(this, "iv_close"));
        mIvQuestion = findViewById(ResourceUtils.getResourceId(this, "iv_question"));
        mIvUserAvtar = findViewById(ResourceUtils.getResourceId(this, "iv_user_avtar"));
        mIvFBLike = findViewById(ResourceUtils.getResourceId(this, "iv_fb_like"));
        mTvUsername = findViewById(ResourceUtils.getResourceId(this, "tv_username"));
        mTvInviteInfo = findViewById(ResourceUtils.getResourceId(this, "tv_invited_info"));
        mLvSocialItem = findViewById(ResourceUtils.getResourceId(this, "lv_social_item"));
        mIvFBShare = findViewById(ResourceUtils.getResourceId(this, "iv_facebook_share"));
        mIvLineShare = findViewById(ResourceUtils.getResourceId(this, "iv_line_share"));
        mFlContentArea = findViewById(ResourceUtils.getResourceId(this, "fl_content_area"));

        // 设置按钮的点击事件
        mIvClose.setOnClickListener(this);
        mIvQuestion.setOnClickListener(this);
        mIvFBLike.setOnClickListener(this);
        mIvFBShare.setOnClickListener(this);
        mIvLineShare.setOnClickListener(this);

        // The side list is built only after its view has been found above.
        initSocialListView();
    }

    /**
     * 初始化SocialListView
     */
    private void initSocialListView() {
        // Each entry pairs a page tag with two resource names; the tag is what onItemClick later
        // passes back to showContentView.
        SocialItemViewParams inviteItem = new SocialItemViewParams(
                INVITE_FRIEND, "i1_sdk_fb_social_friends_pic", "i1_sdk_fb_social_invite_friend");
        SocialItemViewParams rewardItem = new SocialItemViewParams(
                REWARD_CENTER, "i1_sdk_fb_social_awards_pic", "i1_sdk_fb_social_reward_center");
        SocialItemViewParams myRewardItem = new SocialItemViewParams(
                MY_REWARD, "i1_sdk_fb_social_myself_pic", "i1_sdk_fb_social_reward");

        // Kept as a field because showPresentItem appends the gift entry later and pushes the
        // whole list back with update.
        mItemViewParams = new ArrayList<>();
        mItemViewParams.add(inviteItem);
        mItemViewParams.add(rewardItem);
        mItemViewParams.add(myRewardItem);
        mLvSocialItem.init(mItemViewParams);
        mLvSocialItem.setOnItemClickCallback(this);
        // Invite is preselected to match the INVITE_FRIEND page that handleServerInitCallback
        // shows.
        mLvSocialItem.selectItem(INVITE_FRIEND);
    }

    /**
     * 初始化数据
     */
    private void init(final Activity activity) {
        // mParamsBundle must be present in the intent, because the callbacks below call putAll and
        // putLong on it.
        Bundle requestParams = activity.getIntent().getBundleExtra(REQUEST_BUNDLE);
        mParamsBundle = activity.getIntent().getBundleExtra(PARAMS_BUNDLE);
        mRequestUtil = new SocialWebRequestUtil(requestParams);
        // The timestamp request runs alongside presenter init, so requests sent before it returns
        // go out without the "difference" entry.
        requestServerGetTimestamp(activity);

        // The presenter's init result decides whether the rest of the screen loads; on error or
        // failure only a toast appears.
        mPresenter = new SocialPresenter(requestParams);
        mPresenter.init(
                this,
                new ResultCallback<Bundle>() {
                    @Override
                    public void onSuccess(int statusCode, Bundle data) {
                        // putAll overwrites keys already present, so "picture" and "name" in the
                        // returned bundle replace any intent-supplied values before
                        // handleInitCallback reads them.
                        mParamsBundle.putAll(data);
                        handleInitCallback();
                    }

                    @Override
                    public void onError(int statusCode, String errorMsg) {
                        ToastUtil.toastByData(activity, errorMsg);
                    }

                    @Override
                    public void onFailure(int statusCode, String errorMsg) {
                        ToastUtil.toastByData(activity, errorMsg);
                    }
                }
        );
    }

    /**
     * 处理SDK的初始化结果后的处理
     */
    private void handleInitCallback() {
        String userPicture = mParamsBundle.getString("picture");
        // Avatar and display name come from the merged params bundle.
        ImageLoader.getInstance(this).load(userPicture, mIvUserAvtar);
        String name = mParamsBundle.getString("name");
        mTvUsername.setText(name);

        // 设置界面内容
        requestServerInit(this);
        // These three requests are independent and their responses can arrive in any order.
        requestServerGetShareContent(this);

        // 获取送礼物的红点显示
        requestRedPointStatus(this);
    }

    /*********************
     * Server 封装请求
     *********************/
    /**
     * 向服务器请求初始化数据
     */
    private void requestServerInit(final Activity activity) {
        // A successful response hands the parsed SocialInfo to handleServerInitCallback.
        mRequestUtil.requestServerSocialInitial(activity, mParamsBundle, new ResultCallback<SocialInfo>() {
            @Override
            public void onSuccess(int statusCode, SocialInfo socialInfo) {
                handleServerInitCallback(socialInfo);
            }

            @Override
            public void onError(int statusCode, String errorMsg) {
                ToastUtil.toastByData(activity, errorMsg);
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                ToastUtil.toastByData(activity, errorMsg);
            }
        });
    }

    // 处理Server返回的初始化数据
    private void handleServerInitCallback(SocialInfo socialInfo) {
        // Stored before the updateShareImageView calls, because those calls write each status back
        // into mSocialInfo.
        mSocialInfo = socialInfo;
        setInviteText(socialInfo.getAcceptNum());
        updateShareImageView("FACEBOOK", mSocialInfo.getFbShareStatus());
        updateShareImageView("LINE", mSocialInfo.getLineShareStatus());

        // The invite page is shown once mSocialInfo exists, since inviting uses its title and
        // message.
        showContentView(INVITE_FRIEND);
    }

    /**
     * 向服务器请求收藏ROW粉丝页面
     */
    private void requestServerLiked(final Activity activity) {
        // The success result is ignored; fbLike opens the fan page without waiting for this call.
        mRequestUtil.requestServerLiked(activity, mParamsBundle, new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject data) {
                // do nothing
            }

            @Override
            public void onError(int statusCode, String errorMsg) {
                ToastUtil.toastByData(activity, errorMsg);
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                ToastUtil.toastByData(activity, errorMsg);
            }
        });
    }

    /**
     *向服务器请求FaceBook和Line的Share后的内容
     */
    private void requestServerGetShareContent(final Activity activity) {
        mRequestUtil.requestServerShareContent(activity, mParamsBundle, new ResultCallback<ShareContent[]>() {
            @Override
            public void onSuccess(int statusCode, ShareContent[] data) {
                // Index 0 is the Facebook content and index 1 the LINE content, so the array needs
                // at least two entries.
                mFBContent = data[0];
                mLineContent = data[1];
            }

            @Override
            public void onError(int statusCode, String errorMsg) {
                ToastUtil.toastByData(activity, errorMsg);
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                ToastUtil.toastByData(activity, errorMsg);
            }
        });
    }

    /**
     * 向服务器请求Facebook和Line的分享后获得奖励内容，并且发送给服务器
     */
    private void requestServerShared(final Activity activity, String id, String type) {
        // On success the server returns the platform name, and status 1 switches that button to
        // its claim image; for example "FACEBOOK" selects the Facebook get image.
        mRequestUtil.requestServerShared(activity, id, type, mParamsBundle, new ResultCallback<String>() {
            @Override
            public void onSuccess(int statusCode, String data) {
                updateShareImageView(data, SocialInfo.GET_STATE);
            }

            @Override
            public void onError(int statusCode, String errorMsg) {
                ToastUtil.toastByData(activity, errorMsg);
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                ToastUtil.toastByData(activity, errorMsg);
            }
        });

    }

    /**
     * 向服务器请求获得Facebook和Line的分享后的奖励内容
     */
    private void requestServerGetReward(final Activity activity, String id, String type) {
        // Status 2 marks the reward as claimed, which also makes the matching button unclickable
        // in updateShareImageView.
        mRequestUtil.requestServerGetReward(activity, id, type, mParamsBundle, new ResultCallback<String>() {
            @Override
            public void onSuccess(int statusCode, String data) {
                updateShareImageView(data, SocialInfo.GOT_STATE);
            }

            @Override
            public void onError(int statusCode, String errorMsg) {
                ToastUtil.toastByData(activity, errorMsg);
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                ToastUtil.toastByData(activity, errorMsg);
            }
        });
    }

    /*********************
     * 界面处理
     *********************/
    // 显示指定Item对应的页面
    private void showContentView(String tag) {
        // Unknown tags are ignored; the reward center is attached only after its list arrives,
        // while the other pages attach immediately and fill in later.
        if (INVITE_FRIEND.equals(tag)) {
            // 显示邀请好友页面
            initInviteView(this);
        } else if (REWARD_CENTER.equals(tag)) {
            // 显示奖励中心页面
            requestServerRewardList(this);
        } else if (MY_REWARD.equals(tag)) {
            // 显示我的奖励记录
            initMyRewardView(this);
        } else if (PRESENT_GIFT.equals(tag)) {
            // 显示送礼物页面
            initPresentView(this);
        }
    }

    /*****************************
     * Invite Friend Page 处理
     *****************************/
    // 设置邀请文本
    private void setInviteText(int inviteNum) {
        // The count is formatted into the resource string, then characters from offset 6 to 6 plus
        // the digit count are coloured red; with inviteNum 25 the span covers offsets 6 to 8.
        String text = String.format(
                ResourceUtils.getString(this, "i1_sdk_fb_social_invite_string"), inviteNum);
        String number = String.valueOf(inviteNum);
        SpannableStringBuilder spannable = new SpannableStringBuilder(text);
        spannable.setSpan(new ForegroundColorSpan(Color.RED), 6, 6 + number.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        mTvInviteInfo.setText(spannable);
    }

    private void initInviteView(final Activity activity) {
        // The view is built once and reused; later visits only reattach it and reload the friend
        // list.
        if (mInviteView == null) {
            mInviteView = new InviteFriendView(activity, mInviteFriendList, new InviteFriendView.OnInviteListener() {
                @Override
                public void onInvite(List<String> friends) {
                    requestFBInvite(activity, friends);
                }
            });
            mInviteView.setTag(INVITE_FRIEND);
        }

        if (mFlContentArea != null) {
            // removeAllViews detaches the reused view first, since adding a view that already has
            // a parent throws IllegalStateException.
            mFlContentArea.removeAllViews();
            mFlContentArea.addView(mInviteView);
        }

        // Friends are reloaded on every visit to the invite page.
        loadInviteFriend(activity);
    }

    private void fbLike() {
        if (mSocialInfo == null) {
            return;
        }
        // 记录点击的信息
        requestServerLiked(this);
        // 打开 fans page
        WebViewUtil.openWebView(this, mSocialInfo.getFansPage());
    }

    private void fbShare(final Activity activity) {
        // 判断当前的状况（分享中，没有分享，已获得奖励）
        if (mSocialInfo == null) {
            return;
        }
        if (mSocialInfo.getFbShareStatus() == SocialInfo.GET_STATE) { // 领取Server排队的FB的Reward
            requestServerGetReward(activity, "0", "FACEBOOK");
        } else { // 请求FB的Share
            // Otherwise a Facebook share starts, and the returned post id is reported so the
            // server can move the button to status 1.
            mPresenter.fbShare(this, mFBContent, new ResultCallback<String>() {
                @Override
                public void onSuccess(int statusCode, String postId) {
                    requestServerShared(activity, postId, "FACEBOOK");
                }

                @Override
                public void onError(int statusCode, String errorMsg) {
                    ToastUtil.toastByData(activity, errorMsg);
                }

                @Override
                public void onFailure(int statusCode, String errorMsg) {
                    ToastUtil.toastByData(activity, errorMsg);
                }
            });
        }
    }

    private void lineShare(final Activity activity) {
        // 判断当前的状况（分享中，没有分享，已获得奖励）
        if (mSocialInfo == null) {
            return;
        }
        if (mSocialInfo.getLineShareStatus() == SocialInfo.GET_STATE) { // 领取Server排队的Line的Reward
            requestServerGetReward(activity, "0", "LINE");
        } else { // 请求LineShare
            // A successful LINE share only sets mLineShareStatus; any failure is reported as the
            // LINE app not being found.
            mPresenter.lineShare(this, mLineContent, new ResultCallback<Boolean>() {
                @Override
                public void onSuccess(int statusCode, Boolean data) {
                    // 保存本地的Line的分享状态
                    mLineShareStatus = true;
                }

                @Override
                public void onError(int statusCode, String errorMsg) {
                    ToastUtil.toastByData(activity, errorMsg);
                }

                @Override
                public void onFailure(int statusCode, String errorMsg) {
                    mLineShareStatus = false;
                    ToastUtil.toastByResName(activity, "i1_sdk_fb_social_not_found_line_app");
                }
            });
        }
    }

    /**
     * 获得邀请好友的列表
     */
    private void loadInviteFriend(final Activity activity) {
        mPresenter.loadInviteFriend(activity, new ResultCallback<List<Friend>>() {
            @Override
            public void onSuccess(int statusCode, List<Friend> data) {
                // A null or empty result leaves the previous list and view unchanged.
                if (data != null && data.size() > 0) {
                    mInviteFriendList.clear();
                    mInviteFriendList.addAll(data);
                    mInviteView.updateData(data);
                }
            }

            @Override
            public void onError(int statusCode, String errorMsg) {
                ToastUtil.toastByData(activity, errorMsg);
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                ToastUtil.toastByData(activity, errorMsg);
            }
        });
    }

    /**
     * 请求邀请好友
     */
    private void requestFBInvite(final Activity activity, final List<String> inviteFriendsToken) {
        // An empty or null selection only shows a toast and never reaches the presenter.
        if (inviteFriendsToken == null || inviteFriendsToken.size() == 0) {
            ToastUtil.toastByResName(activity, "i1_sdk_fb_social_toast_no_choose_friend");
            return;
        }
        if (mSocialInfo == null) {
            return;
        }

        mPresenter.requestFacebookInviteFriends(
                activity,
                mSocialInfo.getInviteTitle(),
                mSocialInfo.getInviteMessage(),
                inviteFriendsToken,
                mParamsBundle,
                new ResultCallback<JSONObject>() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject data) {
                        // On success the invited tokens are passed to the view's update.
                        if (mInviteView != null) {
                            mInviteView.update(inviteFriendsToken);
                        }
                    }

                    @Override
                    public void onError(int statusCode, String errorMsg) {
                        ToastUtil.toastByData(activity, errorMsg);
                    }

                    @Override
                    public void onFailure(int statusCode, String errorMsg) {
                        ToastUtil.toastByData(activity, errorMsg);
                    }
                }
        );
    }

    /*****************************
     * Reward center Page 处理
     *****************************/
    // 向服务器请求最新的或者刷新的Reward Center的信息
    private void requestServerRewardList(final Activity activity) {
        // The reward list is fetched fresh each time the reward center is selected.
        mRequestUtil.requestServerRewardList(activity, mParamsBundle, new ResultCallback<List<RewardItem>>() {
            @Override
            public void onSuccess(int statusCode, List<RewardItem> data) {
                initRewardCenter(activity, data);
            }

            @Override
            public void onError(int statusCode, String errorMsg) {
                ToastUtil.toastByData(activity, errorMsg);
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                ToastUtil.toastByData(activity, errorMsg);
            }
        });
    }

    // 初始化Reward Center部分
    private void initRewardCenter(final Activity activity, List<RewardItem> data) {
        if (mSocialInfo == null) {
            return;
        }
        // Refilling in place keeps the instance shared with RewardCenterView; data must be
        // non-null or addAll throws.
        mRewardItemList.clear();
        mRewardItemList.addAll(data);
        if (mRewardCenterView == null) {
            // The accept count is read only when the view is first created, and reused views keep
            // that value.
            mRewardCenterView = new RewardCenterView(activity, mSocialInfo.getAcceptNum(), mRewardItemList);
            mRewardCenterView.setTag(REWARD_CENTER);
        }

        if (mFlContentArea != null) {
            mFlContentArea.removeAllViews();
            mFlContentArea.addView(mRewardCenterView);
        }
        // setProgress runs after the view has been attached to the content frame.
        mRewardCenterView.setProgress();
    }

    /***************************
     * MyReward Page 处理
     ************************/
    // 初始化My Reward部分
    private void initMyRewardView(Activity activity) {
        // Built once and reused; records are not kept here but pushed straight into the view by
        // requestServerRewardRecord.
        if (mMyRewardView == null) {
            mMyRewardView = new MyRewardView(activity, mRewardRecordItemList);
            mMyRewardView.setTag(MY_REWARD);
        }
        if (mFlContentArea != null) {
            mFlContentArea.removeAllViews();
            mFlContentArea.addView(mMyRewardView);
        }

        // The record list is requested again on every visit.
        requestServerRewardRecord(activity);
    }

    // 获取奖励的领取记录
    private void requestServerRewardRecord(final Activity activity) {
        mRequestUtil.requestServerRewardRecord(activity, mParamsBundle, new ResultCallback<List<RewardRecordItem>>() {
            @Override
            public void onSuccess(int statusCode, List<RewardRecordItem> data) {
                mMyRewardView.updateData(data);
            }

            @Override
            public void onError(int statusCode, String errorMsg) {
                ToastUtil.toastByData(activity, errorMsg);
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                ToastUtil.toastByData(activity, errorMsg);
            }
        });
    }

    /***************************
     * PresentView Page 处理
     ************************/
    private void initPresentView(final Activity activity) {
        if (mPresentView == null) {
            // Sending and collecting both go to the server and, on success, refresh every friend's
            // gift status.
            mPresentView = new PresentView(activity, mPresentFriendList, new PresentView.OnPresentListener() {
                @Override
                public void onPresent(List<String> presentList) {
                    requestPresentGift(activity, presentList);
                }

                @Override
                public void onReceive(List<String> receiveList) {
                    requestReceiveGift(activity, receiveList);
                }
            });
            mPresentView.setTag(PRESENT_GIFT);
        }

        if (mFlContentArea != null) {
            mFlContentArea.removeAllViews();
            mFlContentArea.addView(mPresentView);
        }

        loadPresentFriends(activity);
    }

    /**
     * 获取可以赠送的好友列表
     */
    private void loadPresentFriends(final Activity activity) {
        mPresenter.loadSendableFriends(activity, new ResultCallback<List<Friend>>() {
            @Override
            public void onSuccess(int statusCode, List<Friend> data) {
                // A non-empty result replaces the list, rebuilds the fbId cache and then asks the
                // server for gift states; an empty result sends no status request.
                if (data != null && data.size() > 0) {
                    mPresentFriendList.clear();
                    mPresentFriendList.addAll(data);
                    // 后续的拉取好友列表时，对于后台没有记载但是fb的列表中有的，从缓存中获取对应的信息
                    mPresentFriendMap.clear();
                    for (Friend friend : mPresentFriendList) {
                        mPresentFriendMap.put(friend.getFbId(), friend);
                    }
                    requestFriendStatus(activity, data);
                }
            }

            @Override
            public void onError(int statusCode, String errorMsg) {
                ToastUtil.toastByData(activity, errorMsg);
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                ToastUtil.toastByData(activity, errorMsg);
            }
        });
    }

    /**
     * 请求赠送礼物
     */
    private void requestPresentGift(final Activity activity, List<String> friends) {
        mRequestUtil.requestServerPresentGift(activity, friends, mParamsBundle, new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject data) {
                // By now mPresentFriendList holds the merged server list from the previous status
                // response, so that list is what gets re-queried.
                requestFriendStatus(activity, mPresentFriendList);
            }

            @Override
            public void onError(int statusCode, String errorMsg) {
                ToastUtil.toastByData(activity, errorMsg);
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                ToastUtil.toastByData(activity, errorMsg);
            }
        });
    }

    /**
     * 请求收集礼物
     */
    private void requestReceiveGift(final Activity activity, List<String> tokenIds) {
        mRequestUtil.requestServerReceiveGift(activity, tokenIds, mParamsBundle, new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject data) {
                requestFriendStatus(activity, mPresentFriendList);
            }

            @Override
            public void onError(int statusCode, String errorMsg) {
                ToastUtil.toastByData(activity, errorMsg);
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                ToastUtil.toastByData(activity, errorMsg);
            }
        });
    }

    /**
     * 请求好友的礼物状态
     */
    private void requestFriendStatus(final Activity activity, List<Friend> friends) {
        // The server response goes to handleFriendStatus, which rebuilds the gift list.
        mRequestUtil.requestFriendsStatus(activity, friends, mParamsBundle, new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject data) {
                handleFriendStatus(activity, data);
            }

            @Override
            public void onError(int statusCode, String errorMsg) {
                ToastUtil.toastByData(activity, errorMsg);
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                ToastUtil.toastByData(activity, errorMsg);
            }
        });
    }

    /**
     * 请求是否收取的红点
     */
    private void requestRedPointStatus(final Activity activity) {
        mRequestUtil.requestRedPointStatus(activity, mParamsBundle, new ResultCallback<JSONObject>(){

            @Override
            public void onError(int statusCode, String errorMsg) {
                ToastUtil.toastByData(activity, errorMsg);
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                ToastUtil.toastByData(activity, errorMsg);
            }

            @Override
            public void onSuccess(int statusCode, JSONObject data) {
                // A null response is ignored, so neither the gift entry nor the game callback is
                // triggered.
                if (data != null) {
                    mCanReceive = data.optInt("can_receive", 0);
                    mExistFunstion = data.optInt("exist_function", 0);
                    showPresentItem(mExistFunstion, mCanReceive);
                }
            }
        });
    }

    /**
     * 处理返回的礼物列表
     *
     * @param data 服务器返回的好友状态数据
     */
    private void handleFriendStatus(Activity activity, JSONObject data) {
        // The try covers getJSONObject, which can throw for a non-object entry; on any exception
        // the present view is left as it was.
        try {
            int canReceive = data.optInt("can_receive", 0);
            int canSend = data.optInt("can_send", 0);

            JSONArray friendArray = data.optJSONArray("data");
            List<Friend> list = new ArrayList<>();
            if (friendArray != null) {
                for (int i = 0; i < friendArray.length(); i++) {
                    JSONObject object = friendArray.getJSONObject(i);
                    Friend f = new Friend();
                    // Each entry supplies only SENDER as fbId and COLOR as state; optString
                    // returns "" for a missing key, so mergeList never sees a null id.
                    f.setFbId(object.optString("SENDER"));
                    f.setState(object.optInt("COLOR"));
                    list.add(f);
                }
            }

            // 将从FB Server拿到的friens和缓存的friends组合在一起
            mergeList(activity, list);
            // mergeList has replaced mPresentFriendList by now, so the view receives the
            // server-ordered friends with names and pictures filled in.
            mPresentView.updateData(canReceive, canSend, mPresentFriendList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 为服务器返回的好友补全名字和头像，并替换当前的好友列表
     *
     * @param friendList 服务器返回的好友列表
     */
    private void mergeList(Activity activity, List<Friend> friendList) {
        // Ids are matched first against the current list, then the cache, then given placeholders;
        // for server ids A, B and C with A listed, B only cached and C in neither, C shows the
        // unknown-friend name and default avatar.
        boolean existFlag;
        for (int i = 0; i < friendList.size(); i++) {
            Friend friend = friendList.get(i);
            String fbId = friend.getFbId();
            // 首先查询SDK从FB获取的Friend列表中是否存在当前的id
            existFlag = false;
            for (int j = 0; j < mPresentFriendList.size(); j++) {
                Friend temp = mPresentFriendList.get(j);
                // The linear scan makes this quadratic in list size; the first match wins.
                if (fbId.equals(temp.getFbId())) {
                    existFlag = true;
                    friend.setName(temp.getName());
                    friend.setPicture(temp.getPicture());
                    break;
                }
            }

            // 如果之前的SDK的好友列表中查找不到当前的好友，则判断之前的内存缓存中是否含有该好友信息
            if (!existFlag) {
                if (mPresentFriendMap.containsKey(fbId)) {
                    Friend temp = mPresentFriendMap.get(fbId);
                    friend.setName(temp.getName());
                    friend.setPicture(temp.getPicture());
                } else { // 没有对应的Friend信息，则显示默认的信息
                    friend.setName(ResourceUtils.getString(activity, "i1_sdk_fb_social_unknown_friend"));
                    friend.setPicture("drawable://" + ResourceUtils.getDrawableId(activity, "i1_sdk_fb_social_default_avatar"));
                }
            }
        }

        // 将最新的赋值给全局的Friends实例
        mPresentFriendList.clear();
        // Friends missing from the server response drop out of the list here but stay in
        // mPresentFriendMap until the next successful load.
        mPresentFriendList.addAll(friendList);
    }

    // 设置礼物Item的显示界面
    private void showPresentItem(int existFunction, int canReceive) {
        // Only existFunction 1 adds the gift entry, and the red point is shown only when
        // canReceive is also 1.
        if (existFunction == 1) {
            // 显示分享送礼功能
            SocialItemViewParams presentItem = new SocialItemViewParams(
                    PRESENT_GIFT, "i1_sdk_fb_social_present_pic", "i1_sdk_fb_social_present_gift");
            if (canReceive == 1) {
                presentItem.setShowRedpoint(true);
            }
            mItemViewParams.add(presentItem);
            mLvSocialItem.update(mItemViewParams);
        }
        // 将当前是否有可接收的礼物返回给游戏
        BaseCallback callback = SDKCallbackInstance.getInstance().getCallback(
                SDKCallbackInstance.SDKCallbackType.FB_SOCIAL);
        // The game is told canReceive through the FB_SOCIAL callback whenever one is registered,
        // even if gifting is disabled.
        if (callback != null) {
            callback.onResult(canReceive, null);
        }
    }

    /**
     * 更新分享和获奖后的文本信息
     */
    private void updateShareImageView(String type, int status) {
        // Type is matched case-insensitively; any other type leaves imageView and drawable null,
        // so nothing changes.
        ImageView imageView = null;
        String drawable = null;
        if ("LINE".equalsIgnoreCase(type)) {
            imageView = mIvLineShare;
            mSocialInfo.setLineShareStatus(status);
            // Status 0 or an unknown value is still stored in mSocialInfo but leaves the image
            // unchanged.
            if (status == SocialInfo.GET_STATE) {
                drawable = "i1_sdk_fb_social_line_get_btn";
            } else if (status == SocialInfo.GOT_STATE) {
                // Status 2 disables the button so a claimed reward cannot be requested again.
                imageView.setClickable(false);
                drawable = "i1_sdk_fb_social_line_got_btn";
            }
        } else if ("FACEBOOK".equalsIgnoreCase(type)) {
            imageView = mIvFBShare;
            mSocialInfo.setFBShareStatus(status);
            if (status == SocialInfo.GET_STATE) {
                drawable = "i1_sdk_fb_social_facebook_get_btn";
            } else if (status == SocialInfo.GOT_STATE) {
                imageView.setClickable(false);
                drawable = "i1_sdk_fb_social_facebook_got_btn";
            }
        }

        if (StringVerifyUtil.isNotEmpty(drawable)) {
            imageView.setImageResource(ResourceUtils.getDrawableId(this, drawable));
        }
    }

    /**
     * 向服务器请求Server时间，保存和客户端时间差
     */
    private void requestServerGetTimestamp(final Activity activity) {
        mRequestUtil.getServerTimestamp(activity, mParamsBundle, new ResultCallback<Long>() {
            @Override
            public void onSuccess(int statusCode, Long data) {
                // Client time is taken in seconds, so the server value is treated as seconds;
                // server 1000100 against client 1000000 gives a difference of 100.
                long currentMillis = System.currentTimeMillis() / 1000L;
                mDifferenceTime = data.longValue() - currentMillis;
                // Requests built after this point carry the offset under "difference".
                mParamsBundle.putLong("difference", mDifferenceTime);
            }

            @Override
            public void onError(int statusCode, String errorMsg) {
                ToastUtil.toastByData(activity, errorMsg);
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                ToastUtil.toastByData(activity, errorMsg);
            }
        });
    }
}
