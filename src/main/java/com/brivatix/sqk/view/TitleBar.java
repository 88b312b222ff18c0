package com.brivatix.sqk.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brivatix.sqk.R;

/**
 * 标题栏
 * <p>
 * A bar with a back arrow at its left; the screen decides what the arrow does.
 */
public class TitleBar extends RelativeLayout {
    private final ImageView mLeftImageView;

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLeftImageView = new ImageView(context);
        // The back arrow of the current theme.
        TypedArray typedArray = context.obtainStyledAttributes(new int[]{R.attr.homeAsUpIndicator});
        // Null if the theme doesn't define the attribute, which leaves the arrow blank.
        mLeftImageView.setImageDrawable(typedArray.getDrawable(0));
        // Recycled once the drawable is read; the TypedArray must not be used after this.
        typedArray.recycle();
        mLeftImageView.setScaleType(ImageView.ScaleType.CENTER);
        // 48 dp square, e.g. 144 px at density 3, with the icon centred in it.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
                getResources().getDisplayMetrics());
        LayoutParams layoutParams = new LayoutParams(size, size);
        layoutParams.addRule(ALIGN_PARENT_START);
        layoutParams.addRule(CENTER_VERTICAL);
        addView(mLeftImageView, layoutParams);
    }

    /**
     * 左侧返回按钮
     */
    public ImageView getLeftImageView() {
        return mLeftImageView;
    }
}
