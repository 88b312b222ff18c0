/*
 * Bottom-edge share panel inflating dialog_recorder_share_portrait; setting type in the
 * constructor works because the base onCreate, which reads it, only runs once the dialog is first
 * created.
 */
package com.brivatix.sqk.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.brivatix.sqk.R;
import com.brivatix.sqk.network.bean.LiveInfo;

public class RecorderSharePortraitDialog extends BaseRecordShareDialog implements View.OnClickListener {

    public RecorderSharePortraitDialog(Context context, FragmentActivity fragmentActivity, LiveInfo liveInfo) {
        super(context, fragmentActivity, R.style.MenuDialogBottom, liveInfo);
        type = MENU_BOTTOM;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must carry all six share icon ids.
        setContentView(R.layout.dialog_recorder_share_portrait);

    }

}
