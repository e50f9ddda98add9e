/*
 * Builds a square floating ball view from a FloatLogoParams: an outer FrameLayout of logoParams dp
 * holding a root FrameLayout with the ball image and a red-point image pinned to a top corner.
 * Instances come only from Builder, since the constructor is private. Afterwards setState swaps
 * the ball picture between the normal and edge-hidden drawables, refresh moves the content to the
 * left or right edge, and show, hide and setRedPointState change visibility. Every size is taken
 * in dp from the params and converted with DisPlayUtil.dpToPx.
 */
package com.lanrato.riversdk.core.floatview.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lanrato.riversdk.common.utils.DisPlayUtil;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.floatview.model.FloatLogoParams;

/**
 * 可以单独显示和隐藏的悬浮球
 */
public class FloatLogo extends FrameLayout {

    private Context mContext;
    private ImageView mSuspendIv;
    private ImageView mRedPointIv;
    private FrameLayout mRootView;
    private FloatLogoParams mFloatLogoParams;

    public static final int START = 1;
    public static final int END = 2;

    /**
     * LEFT and RIGHT are the side values refresh accepts.
     */
    public static final int LEFT = 1;
    public static final int RIGHT = 2;

    /**
     * Private, so Builder.build is the only way in; initView runs at once and reads every size and
     * drawable name from args.
     */
    private FloatLogo(Context context, FloatLogoParams args) {
        super(context);

        mContext = context;
        mFloatLogoParams = args;
        initView();
    }

    private void initView() {
        // Width and height both come from logoParams, so the outer view is a square, 50 dp by
        // default.
        setLayoutParams(new FrameLayout.LayoutParams(DisPlayUtil.dpToPx(mContext, mFloatLogoParams.getLogoParams()), DisPlayUtil.dpToPx(mContext, mFloatLogoParams.getLogoParams())));
        //根布局
        mRootView = new FrameLayout(mContext);
        LayoutParams rootViewParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mRootView.setLayoutParams(rootViewParams);
        addView(mRootView);

        //悬浮球初始化
        mSuspendIv = new ImageView(mContext);
        FrameLayout.LayoutParams suspendParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The ball keeps this gravity; refresh moves it by changing the root's gravity instead.
        suspendParams.gravity = Gravity.START;
        mSuspendIv.setLayoutParams(suspendParams);
        setNormalLogoRes();
        mSuspendIv.setVisibility(View.VISIBLE);
        mRootView.addView(mSuspendIv);

        //红点初始化
        mRedPointIv = new ImageView(mContext);
        FrameLayout.LayoutParams redPointParams = new FrameLayout.LayoutParams(DisPlayUtil.dpToPx(mContext, mFloatLogoParams.getRedPointParams()), DisPlayUtil.dpToPx(mContext, mFloatLogoParams.getRedPointParams()));
        // The red point starts in the top-right corner, inset by redPointMargin from the top and
        // right edges; with defaults it is 7 dp square and 5 dp in.
        redPointParams.gravity = Gravity.END | Gravity.TOP;
        redPointParams.setMargins(0, DisPlayUtil.dpToPx(mContext, mFloatLogoParams.getRedPointMargin()), DisPlayUtil.dpToPx(mContext, mFloatLogoParams.getRedPointMargin()), 0);
        mRedPointIv.setLayoutParams(redPointParams);
        mRedPointIv.setImageResource(ResourceUtils.getDrawableId(mContext, mFloatLogoParams.getRedPointPicResName()));
        mRedPointIv.setVisibility(View.VISIBLE);
        mRootView.addView(mRedPointIv);
    }

    public FloatLogoParams getParams() {
        return mFloatLogoParams;
    }

    public void hide() {
        setVisibility(View.GONE);
        if (mRootView != null) {
            mRootView.setVisibility(View.GONE);
        }
    }

    /**
     * Mirrors the layout for the edge the ball rests on: RIGHT pushes the root to the end and
     * moves the red point to the top-start corner, LEFT does the opposite. Any other value
     * re-applies the current params unchanged.
     */
    public void refresh(int side) {
        LayoutParams rootViewParams = (LayoutParams) mRootView.getLayoutParams();
        LayoutParams redPointViewParams = (LayoutParams) mRedPointIv.getLayoutParams();
        int margin = DisPlayUtil.dpToPx(mContext, mFloatLogoParams.getRedPointMargin());

        if (side == RIGHT) {
            rootViewParams.gravity = Gravity.END;
            redPointViewParams.gravity = Gravity.START | Gravity.TOP;
            // setMargins zeroes the left and right margins left by earlier calls, so only the
            // relative start margin applies; the top margin stays at redPointMargin.
            redPointViewParams.setMargins(0, margin, 0, 0);
            redPointViewParams.setMarginStart(margin);
        } else if (side == LEFT) {
            rootViewParams.gravity = Gravity.START;
            redPointViewParams.gravity = Gravity.END | Gravity.TOP;
            redPointViewParams.setMargins(0, margin, 0, 0);
            redPointViewParams.setMarginEnd(margin);
        }

        // Assigning the params again makes both views lay out with the new gravity and margins.
        mRootView.setLayoutParams(rootViewParams);
        mRedPointIv.setLayoutParams(redPointViewParams);
    }

    /**
     * Null bitmaps are ignored; returns this for chaining. A later setNormalLogoRes or setState
     * call replaces the picture.
     */
    public FloatLogo setBitmap(Bitmap bitmap) {
        if (bitmap != null && mSuspendIv != null) {
            mSuspendIv.setImageBitmap(bitmap);
        }
        return this;
    }

    public void setNormalLogoRes() {
        if (mSuspendIv != null) {
             // With a URL, Glide loads it through the application context and shows the
             // logoResName drawable while loading or on error; the request is resized to a fixed
             // 50 dp square whatever logoParams is.
             if (StringVerifyUtil.isNotEmpty(mFloatLogoParams.getLogoImgUrl())) {
                 final int err =ResourceUtils.getDrawableId(mContext, mFloatLogoParams.getLogoResName());
                 RequestOptions requestOptions = new RequestOptions()
                         .placeholder(err)
                         .error(err)
                         .fallback(err)
                         .centerCrop()
                         .fitCenter()
                         .override(DisPlayUtil.dpToPx(mContext, 50), DisPlayUtil.dpToPx(mContext, 50));
                   Glide.with(mContext.getApplicationContext())
                          .load(mFloatLogoParams.getLogoImgUrl())
                          .apply(requestOptions)
                          .into(mSuspendIv);

             }else {
                 // Without a URL the drawable named by logoResName is shown directly.
                 mSuspendIv.setImageResource(ResourceUtils.getDrawableId(mContext, mFloatLogoParams.getLogoResName()));
             }
        }
    }

    public void setRedPointState(boolean show) {
        if (mRedPointIv != null) {
            if (show) {
                mRedPointIv.setVisibility(View.VISIBLE);
            } else {
                mRedPointIv.setVisibility(View.GONE);
            }
        }
    }

    /**
     * HIDE_LEFT and HIDE_RIGHT show the half-hidden drawables; NORMAL and any other value restore
     * the normal logo, which repeats the Glide load when a URL is set.
     */
    public void setState(int state) {
        if (mSuspendIv != null) {
            switch (state) {
                case State.HIDE_LEFT:
                    mSuspendIv.setImageResource(ResourceUtils.getDrawableId(mContext, mFloatLogoParams.getHideLeftLogoResName()));
                    break;
                case State.HIDE_RIGHT:
                    mSuspendIv.setImageResource(ResourceUtils.getDrawableId(mContext, mFloatLogoParams.getHideRightLogoResName()));
                    break;
                default:
                    setNormalLogoRes();
                    break;
            }
        }
    }


    /**
     * Both this view and the root are toggled, so show must also restore the root that hide made
     * GONE.
     */
    public void show() {
        setVisibility(View.VISIBLE);
        if (mRootView != null) {
            mRootView.setVisibility(View.VISIBLE);
        }
    }

    public static final class Builder {

        /**
         * Static: every Builder writes into this one FloatLogoParams, settings carry over from one
         * build to the next, and every FloatLogo built holds this same object, so a later setter
         * changes what existing logos read in setState, refresh and setNormalLogoRes.
         */
        private static FloatLogoParams params = new FloatLogoParams();

        public FloatLogo build(Context ctx) {
            return new FloatLogo(ctx, params);
        }

        public Builder setHideLeftLogoResName(String hideLeftLogoResName) {
            params.setHideLeftLogoResName(hideLeftLogoResName);
            return this;
        }

        public Builder setHideRightLogoResName(String hideRightLogoResName) {
            params.setHideRightLogoResName(hideRightLogoResName);
            return this;
        }

        public Builder setLogoImgUrl(String logoUrl) {
            params.setLogoImgUrl(logoUrl);
            return this;
        }

        public Builder setLogoParams(int logoParams) {
            params.setLogoParams(logoParams);
            return this;
        }

        public Builder setLogoResName(String logoResName) {
            params.setLogoResName(logoResName);
            return this;
        }

        public Builder setRedPointMargin(int redPointMargin) {
            params.setRedPointMargin(redPointMargin);
            return this;
        }

        public Builder setRedPointParams(int redPointParams) {
            params.setRedPointParams(redPointParams);
            return this;
        }

        public Builder setRedPointPicResName(String redPointPicResName) {
            params.setRedPointPicResName(redPointPicResName);
            return this;
        }

    }

    public static final class State {

        public static final int HIDE_LEFT = 0x0002;
        public static final int HIDE_RIGHT = 0x0003;
        public static final int NORMAL = 0x0001;
    }
}
