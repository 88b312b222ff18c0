/*
 * Right-edge settings panel: the constructor sets the edge and mActivity before onCreate runs,
 * then onCreate loads the config through super.onCreate and inflates dialog_setting, whose
 * controls the base class wires.
 */
package com.brivatix.sqk.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import androidx.fragment.app.FragmentManager;

import com.brivatix.sqk.R;
import com.brivatix.sqk.network.bean.LiveInfo;

public class RecorderSettingDialog extends BaseRecorderSettingDialog implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    public RecorderSettingDialog(FragmentManager fragmentManager, Activity activity, LiveInfo liveInfo) {
        super(fragmentManager, activity, R.style.MenuDialogRight, liveInfo);
        type = MENU_RIGHT;
        mActivity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must follow super.onCreate, which loads the config that the wiring reads.
        setContentView(R.layout.dialog_setting);

    }

}
