/*
 * Bottom-edge variant of the settings panel, inflating dialog_setting_portrait, which must hold
 * the same control ids as the right-edge layout.
 */
package com.brivatix.sqk.dialog;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.brivatix.sqk.R;
import com.brivatix.sqk.network.bean.LiveInfo;

public class RecorderSettingPortraitDialog extends BaseRecorderSettingDialog {

    public RecorderSettingPortraitDialog(FragmentManager fragmentManager, Activity activity, LiveInfo liveInfo) {
        super(fragmentManager, activity, R.style.MenuDialogBottom, liveInfo);
        // Assigned after the super constructor returns but before onCreate reads it on first
        // creation.
        type = MENU_BOTTOM;
        mActivity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_setting_portrait);
    }
}
