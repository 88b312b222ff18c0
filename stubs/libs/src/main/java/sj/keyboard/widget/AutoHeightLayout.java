// Stand-in for XhsEmoticonsKeyboard (sj.keyboard): a layout that watches the soft keyboard's height.
package sj.keyboard.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

/**
 * Measures, after each layout of the window, how much of it the soft keyboard covers; reports a
 * new height through {@link #onSoftKeyboardHeightChanged(int)} and the keyboard closing through
 * {@link #OnSoftClose()}.
 */
public abstract class AutoHeightLayout extends RelativeLayout {

    private final Rect mVisibleFrame = new Rect();
    private int mSoftKeyboardHeight;
    private boolean mSoftKeyboardPop;

    public AutoHeightLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                View root = getRootView();
                root.getWindowVisibleDisplayFrame(mVisibleFrame);
                int covered = root.getHeight() - mVisibleFrame.bottom;
                // Less than a fifth of the window is taken to be system bars, not a keyboard.
                if (covered > root.getHeight() / 5) {
                    mSoftKeyboardPop = true;
                    if (covered != mSoftKeyboardHeight) {
                        mSoftKeyboardHeight = covered;
                        onSoftKeyboardHeightChanged(covered);
                    }
                } else if (mSoftKeyboardPop) {
                    OnSoftClose();
                }
            }
        });
    }

    public abstract void onSoftKeyboardHeightChanged(int height);

    /** The keyboard went away; subclasses that override this call super. */
    public void OnSoftClose() {
        mSoftKeyboardPop = false;
    }

}
