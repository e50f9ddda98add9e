/*
 * Draws an invitation progress bar from the measured width of the background bar: the filled
 * width, the count label, the threshold dots and the current-position marker. The XML constructor
 * inflates the layout into this view and looks up its children. The owner then supplies the
 * current count and the threshold list. setAwardNumList registers a one-time pre-draw listener, so
 * all positions are computed once the children have real widths, not at call time.
 */
package com.lanrato.riversdk.core.facebook.social.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;

import java.util.List;

public class DotProgressBar extends RelativeLayout {

    private List<Double> mNumList;
    private Context mContext;
    private double mCurrentCount;
    private RelativeLayout progressBarContainer;
    private ImageView loadingView;
    private ImageView loadingViewBg;
    private ImageView currentView;
    private ImageView reachView;
    private TextView reachText;

    public DotProgressBar(Context context) {
        super(context);
        mContext = context;
        setWillNotDraw(false);
        LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(mContext, "i1_sdk_fb_social_dot_progress_view"), this);
        initViewElement(context);
    }

    public DotProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // ViewGroups skip onDraw by default; clearing this flag lets onDraw run for this layout.
        setWillNotDraw(false);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(ResourceUtils.getLayoutId(mContext, "i1_sdk_fb_social_dot_progress_view"), this);

        initViewElement(context);
    }

    private void initViewElement(Context context) {
        loadingView = (ImageView) findViewById(ResourceUtils.getResourceId(context, "iv_loading"));
        loadingViewBg = (ImageView) findViewById(ResourceUtils.getResourceId(context, "iv_loading_bg"));
        currentView = (ImageView) findViewById(ResourceUtils.getResourceId(context, "iv_current"));
        reachView = (ImageView) findViewById(ResourceUtils.getResourceId(context, "iv_hover"));
        reachText = (TextView) findViewById(ResourceUtils.getResourceId(context, "tv_reach_text"));
        progressBarContainer = (RelativeLayout) findViewById(ResourceUtils.getResourceId(context, "rl_container"));
    }

    private void updateProgressBarView() {
        ViewTreeObserver vto = loadingView.getViewTreeObserver();
        // Positions are computed in a pre-draw callback because getWidth returns 0 until layout
        // has run; the listener removes itself after one pass that has a threshold list.
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @SuppressLint("NewApi")
            @Override
            public boolean onPreDraw() {
                if (mNumList != null) {
                    int progressbarWidth = loadingViewBg.getWidth();
                    int reachImageWidth = reachView.getWidth();
                    int currentImageWidth = currentView.getWidth();
                    int reachTextWidth = reachText.getWidth();
                    // The last element is taken as the total, so the list must be non-empty and
                    // hold the largest threshold last.
                    double totalCount = mNumList.get(mNumList.size() - 1);
                    // Example: count 10, thresholds [5, 10, 20] and bar width 300 give 10 / 20 *
                    // 300 = 150, so the filled image is set 150 px wide.
                    double reachDotX = mCurrentCount / totalCount * progressbarWidth;
                    ViewGroup.LayoutParams lp = loadingView.getLayoutParams();
                    int dotX = (int) reachDotX;
                    lp.width = dotX;
                    loadingView.setLayoutParams(lp);

                    loadingView.setVisibility(View.VISIBLE);
                    // The count is shown as a whole number followed by a fixed suffix.
                    reachText.setText((int) mCurrentCount + "人");
                    // The label is centred on the end of the fill unless it would run past the
                    // right edge. With label width 40, an end at 150 gives x = 130, while an end
                    // at 300 clamps x to 260.
                    if (reachDotX + reachTextWidth / 2 >= progressbarWidth) {
                        reachText.setX(progressbarWidth - reachTextWidth);
                    } else {
                        reachText.setX(dotX - reachTextWidth / 2);
                    }
                    boolean needShowCurrentImage = false;
                    for (double i : mNumList) {
                        // Dots use totalCount + 1 as the denominator. With thresholds [5, 10, 20]
                        // and width 300, the dot for 5 sits at 5 / 21 * 300, about 71 px, less
                        // half the reach image width.
                        double dotX2 = i / (totalCount + 1);
                        ImageView dotView = new ImageView(mContext);
                        // Thresholds below or equal to the count use the reached drawable; an
                        // exact match also flags that the current marker should be shown.
                        if (i < mCurrentCount) {
                            dotView.setImageResource(
                                    ResourceUtils.getDrawableId(mContext, "i1_sdk_fb_social_progressbar_dot_hover"));
                        } else if (i > mCurrentCount) {
                            dotView.setImageResource(
                                    ResourceUtils.getDrawableId(mContext, "i1_sdk_fb_social_progressbar_dot_unreach"));
                        } else if (i == mCurrentCount) {
                            dotView.setImageResource(
                                    ResourceUtils.getDrawableId(mContext, "i1_sdk_fb_social_progressbar_dot_hover"));
                            needShowCurrentImage = true;
                        }
                        RelativeLayout.LayoutParams params =
                                new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                        params.addRule(RelativeLayout.CENTER_VERTICAL);
                        dotView.setLayoutParams(params);
                        dotView.setX((int) (dotX2 * progressbarWidth) - reachImageWidth / 2);
                        // Each dot is inserted at child index 3. The container must already hold
                        // at least three children, and dots are drawn after those three and before
                        // the rest.
                        progressBarContainer.addView(dotView, 3);
                    }
                    // 初始状态，当前邀请人数为0,图片不显示
                    if (mCurrentCount == 0) {
                        currentView.setVisibility(View.INVISIBLE);
                        reachText.setVisibility(View.INVISIBLE);
                    } else { // 有邀请人数，根据当前需要邀请的最大人数，计算位置
                        // The marker uses the same totalCount + 1 scale as the dots, so when the
                        // count equals a threshold it lands on that dot.
                        double currentCountX = mCurrentCount / (totalCount + 1);
                        int currentX = (int) (progressbarWidth * currentCountX);
                        currentView.setX(currentX - currentImageWidth / 2);
                        if (needShowCurrentImage) {
                            currentView.setVisibility(View.VISIBLE);
                        } else {
                            currentView.setVisibility(View.GONE);
                        }
                    }
                    loadingView.getViewTreeObserver().removeOnPreDrawListener(this);
                }
                // Returning false cancels this drawing pass, so the rearranged views appear on a
                // later pass.
                return false;
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 实际进度条的宽度
        int progressbarWidth = loadingViewBg.getWidth();
    }

    /**
     * Only stores the thresholds and schedules the pre-draw layout; nothing is measured until the
     * next pre-draw pass.
     */
    public void setAwardNumList(List<Double> numList) {
        mNumList = numList;
        updateProgressBarView();
    }

    /**
     * Kept as a double so the ratio against the last threshold is floating-point. Setting it
     * triggers no redraw; it takes effect only in a pre-draw pass scheduled by setAwardNumList, so
     * it must be set before that pass runs.
     */
    public void setCurrentInvitedNum(int num) {
        mCurrentCount = num;
    }
}
