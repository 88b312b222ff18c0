/*
 * Base for dialogs shown as a side or bottom panel: subclass constructors set the protected type,
 * and onCreate later reads it to pin the window to one screen edge, full length along that edge
 * and sized to its content across it.
 */
package com.brivatix.sqk.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

public class BaseMenuDialog extends BaseDialog {
    public static final int MENU_LEFT = 1;
    public static final int MENU_RIGHT = 2;
    public static final int MENU_BOTTOM = 3;
    /**
     * Defaults to MENU_LEFT; any value other than the three constants leaves the window's gravity
     * and size as the theme set them.
     */
    protected int type = MENU_LEFT;

    public BaseMenuDialog(Context context) {
        this(context, 0);
    }

    public BaseMenuDialog(Context context, int styleId) {
        super(context, styleId);
    }

    /**
     * Does nothing here; BaseRecorderSettingDialog overrides it to show and record a watermark
     * image.
     */
    public void setWaterMark(String path) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 获取Dialog的window对象
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();

        window.getDecorView().setPadding(0, 0, 0, 0);

        if (type == MENU_LEFT) {
            lp.gravity = Gravity.LEFT;
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        } else if (type == MENU_RIGHT) {
            lp.gravity = Gravity.RIGHT;
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        } else if (type == MENU_BOTTOM) {
            lp.gravity = Gravity.BOTTOM;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        }

        // Hands the edited attributes back to the dialog so the window applies the new gravity and
        // size.
        onWindowAttributesChanged(lp);
    }
}
