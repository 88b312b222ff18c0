// Stand-in for kongqw guide (older release): a dimming overlay with a hole at the target view and the
// components placed around it; a tap anywhere dismisses it.
package com.kongqw.guide;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

public class Guide {

    private final GuideBuilder mConfig;
    private MaskView mMaskView;

    Guide(GuideBuilder config) {
        mConfig = config;
    }

    public void show(Activity activity) {
        if (mMaskView != null) {
            return;
        }
        mMaskView = new MaskView(activity, mConfig);
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (Component component : mConfig.components) {
            View view = component.getView(inflater);
            view.setTag(component);
            mMaskView.addView(view, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        mMaskView.setOnClickListener(v -> dismiss());
        ((ViewGroup) activity.getWindow().getDecorView()).addView(mMaskView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (mConfig.onVisibilityChangedListener != null) {
            mConfig.onVisibilityChangedListener.onShown();
        }
    }

    public void dismiss() {
        final MaskView maskView = mMaskView;
        if (maskView == null || maskView.dismissing) {
            return;
        }
        maskView.dismissing = true;
        if (mConfig.exitAnimationId == -1) {
            remove(maskView);
            return;
        }
        Animation animation = AnimationUtils.loadAnimation(maskView.getContext(), mConfig.exitAnimationId);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                remove(maskView);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        maskView.startAnimation(animation);
    }

    private void remove(MaskView maskView) {
        if (maskView.getParent() instanceof ViewGroup) {
            ((ViewGroup) maskView.getParent()).removeView(maskView);
        }
        mMaskView = null;
        if (mConfig.onVisibilityChangedListener != null) {
            mConfig.onVisibilityChangedListener.onDismiss();
        }
    }

    private static final class MaskView extends FrameLayout {

        private final GuideBuilder mConfig;
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path mPath = new Path();
        private final Rect mTarget = new Rect();
        boolean dismissing;

        MaskView(Context context, GuideBuilder config) {
            super(context);
            mConfig = config;
            setWillNotDraw(false);
            mPaint.setColor(Color.argb(config.alpha, 0, 0, 0));
        }

        private int dp(int value) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            mTarget.setEmpty();
            View target = mConfig.targetView;
            if (target != null) {
                int[] targetLocation = new int[2];
                int[] ownLocation = new int[2];
                target.getLocationInWindow(targetLocation);
                getLocationInWindow(ownLocation);
                int x = targetLocation[0] - ownLocation[0];
                int y = targetLocation[1] - ownLocation[1];
                mTarget.set(x, y, x + target.getWidth(), y + target.getHeight());
                int padding = dp(mConfig.paddingDp);
                mTarget.inset(-padding, -padding);
            }
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                Component component = (Component) child.getTag();
                int w = child.getMeasuredWidth();
                int h = child.getMeasuredHeight();
                int x;
                int y;
                switch (component.getAnchor()) {
                    case Component.ANCHOR_LEFT:
                        x = mTarget.left - w;
                        y = fit(component.getFitPosition(), mTarget.top, mTarget.bottom, h);
                        break;
                    case Component.ANCHOR_RIGHT:
                        x = mTarget.right;
                        y = fit(component.getFitPosition(), mTarget.top, mTarget.bottom, h);
                        break;
                    case Component.ANCHOR_TOP:
                        x = fit(component.getFitPosition(), mTarget.left, mTarget.right, w);
                        y = mTarget.top - h;
                        break;
                    case Component.ANCHOR_BOTTOM:
                        x = fit(component.getFitPosition(), mTarget.left, mTarget.right, w);
                        y = mTarget.bottom;
                        break;
                    default:
                        x = fit(component.getFitPosition(), mTarget.left, mTarget.right, w);
                        y = fit(component.getFitPosition(), mTarget.top, mTarget.bottom, h);
                        break;
                }
                x += dp(component.getXOffset());
                y += dp(component.getYOffset());
                child.layout(x, y, x + w, y + h);
            }
        }

        private static int fit(int fitPosition, int start, int end, int size) {
            switch (fitPosition) {
                case Component.FIT_START:
                    return start;
                case Component.FIT_END:
                    return end - size;
                default:
                    return (start + end - size) / 2;
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            mPath.reset();
            mPath.setFillType(Path.FillType.EVEN_ODD);
            mPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            if (!mTarget.isEmpty()) {
                if (mConfig.graphStyle == Component.CIRCLE) {
                    mPath.addCircle(mTarget.exactCenterX(), mTarget.exactCenterY(),
                            Math.max(mTarget.width(), mTarget.height()) / 2f, Path.Direction.CW);
                } else {
                    float corner = dp(mConfig.cornerDp);
                    mPath.addRoundRect(new RectF(mTarget), corner, corner, Path.Direction.CW);
                }
            }
            canvas.drawPath(mPath, mPaint);
        }
    }
}
