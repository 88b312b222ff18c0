/*
 * Builds and shows a modal alert made entirely in code: a picture, a centred message and one
 * confirm button stacked on a white rounded card. Callers use the static showCommonAlertDialog
 * overloads, where the resource-id overload resolves the text and hands it to the String overload.
 * That overload creates the dialog, shows it and only then sizes its window. Each call builds a
 * fresh dialog with its own views, and tapping outside or on the button closes it.
 */
package com.brivatix.sqk.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.brivatix.sqk.R;
import com.brivatix.sqk.utils.ViewUtil;

/**
 * 图片提示框
 * <p>
 * A picture on top, a message below it and a single confirm button that closes the dialog.
 */
public class CommonAlertDialog extends BaseDialog {

    private CommonAlertDialog(Context context, @DrawableRes int imageResId, String message) {
        super(context, R.style.BasicDialog);
        // The whole view tree is built here, so a dialog is complete before show() is called.
        setContentView(createContentView(context, imageResId, message));
        setCanceledOnTouchOutside(true);
    }

    public static void showCommonAlertDialog(Context context, @DrawableRes int imageResId, @StringRes int messageResId) {
        // getString throws if messageResId is not a string resource, before any dialog is created.
        showCommonAlertDialog(context, imageResId, context.getString(messageResId));
    }

    public static void showCommonAlertDialog(Context context, @DrawableRes int imageResId, String message) {
        // A finishing activity has no window left to show the dialog on.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        CommonAlertDialog dialog = new CommonAlertDialog(context, imageResId, message);
        dialog.show();
        // Sizing runs after show(), so the width is written onto the window of a dialog already
        // showing and replaces the width the style gave.
        dialog.setWidth();
    }

    /**
     * The window takes 80% of the screen width; the height follows the content.
     */
    private void setWidth() {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        // On a 1080 px wide screen this is (int) (1080 × 0.8) = 864 px. The cast truncates, so
        // 1079 px gives 863.
        lp.width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.8f);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
    }

    private View createContentView(Context context, int imageResId, String message) {
        // At density 3, 20 dp is 60 px. The same value pads the card and spaces the message and
        // the button from what is above them.
        int padding = (int) ViewUtil.dp2Px(context, 20);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(ViewUtil.dp2Px(context, 8));
        root.setBackground(background);

        ImageView imageView = new ImageView(context);
        // With adjustViewBounds and FIT_CENTER the picture keeps its aspect ratio inside its
        // wrap-content bounds.
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageResource(imageResId);
        root.addView(imageView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView messageView = new TextView(context);
        messageView.setText(message);
        messageView.setTextColor(Color.parseColor("#333333"));
        // The size is in sp, so it follows the user's font scale.
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        messageView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        messageParams.topMargin = padding;
        root.addView(messageView, messageParams);

        Button confirmButton = new Button(context);
        confirmButton.setText(R.string.button_text_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonParams.topMargin = padding;
        root.addView(confirmButton, buttonParams);
        return root;
    }
}
