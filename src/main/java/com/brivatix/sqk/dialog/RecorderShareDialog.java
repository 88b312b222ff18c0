/*
 * Right-edge share panel: the constructor picks the right-side style and edge, and onCreate
 * inflates dialog_recorder_share, whose icons the base class wires to its share actions when the
 * layout is set.
 */
package com.brivatix.sqk.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.brivatix.sqk.R;
import com.brivatix.sqk.network.bean.LiveInfo;

public class RecorderShareDialog extends BaseRecordShareDialog implements View.OnClickListener {

    public RecorderShareDialog(Context context, FragmentActivity fragmentActivity, LiveInfo liveInfo) {
        super(context, fragmentActivity, R.style.MenuDialogRight, liveInfo);
        type = MENU_RIGHT;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_recorder_share);

    }

}
