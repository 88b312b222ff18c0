/*
 * Stream settings panel whose controls take effect in two ways. Video quality and the watermark
 * image are edited in a RecordConfig loaded from preferences in onCreate, and are written back,
 * with an UpdateRecordConfigEvent, only when save is pressed while not streaming. The mute-all and
 * visitor-chat switches instead call the server on each tap and flip back if the call does not
 * succeed. Subclasses supply the layout through setContentView after super.onCreate, and must set
 * mActivity for the watermark picker.
 */
package com.brivatix.sqk.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;

import androidx.fragment.app.FragmentManager;

import com.brivatix.sqk.R;
import com.brivatix.sqk.activity.BaseActivity;
import com.brivatix.sqk.common.FastToast;
import com.brivatix.sqk.db.Preferences;
import com.brivatix.sqk.event.UpdateRecordConfigEvent;
import com.brivatix.sqk.model.RecordConfig;
import com.brivatix.sqk.network.MyObserver;
import com.brivatix.sqk.network.RetrofitManager;
import com.brivatix.sqk.network.bean.LiveInfo;
import com.brivatix.sqk.network.bean.base.BaseResponse;
import com.brivatix.sqk.network.bean.enums.ResponseStatus;
import com.brivatix.sqk.network.builder.LiveParamsBuilder;
import com.brivatix.sqk.uilibrary.view.BottomListDialog;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class BaseRecorderSettingDialog extends BaseMenuDialog implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    protected static final String TAG = "RecorderSettingDialog";
    /**
     * Set by subclass constructors; the watermark picker starts the camera or gallery through it,
     * so the result comes back to that activity.
     */
    protected Activity mActivity;
    protected RecordConfig mRecordConfig;
    protected ImageView mIvLogo;
    private boolean mIsStreaming;
    private FragmentManager mFragmentManager;
    private CheckBox checkboxVisitorChat;
    private CheckBox checkboxShutupAll; /*全员禁言*/
    private LiveInfo mLiveInfo;

    protected Preferences mPreferences;

    public BaseRecorderSettingDialog(FragmentManager fragmentManager, Context context, int theme, LiveInfo liveInfo) {
        super(context, theme);
        mFragmentManager = fragmentManager;
        mLiveInfo = liveInfo;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRecordConfig = new RecordConfig();
        mPreferences = Preferences.getInstance();
        // A missing or empty stored JSON keeps the default RecordConfig; otherwise the stored JSON
        // replaces it. This runs once per dialog instance, so unsaved edits stay in memory across
        // later shows of the same dialog.
        String json = mPreferences.getString(RecordConfig.KEY_RECORDER_CONFIG, "");

        if (TextUtils.isEmpty(json)) {
            mRecordConfig = new RecordConfig();
        } else {
            mRecordConfig = new Gson().fromJson(json, RecordConfig.class);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // initView reads mRecordConfig and mLiveInfo, so subclasses must call this after
        // super.onCreate has loaded the config.
        initView();
    }

    private void initView() {

        findViewById(R.id.btn_save).setOnClickListener(this);
        ((RadioButton) findViewById(R.id.rb_good)).setOnCheckedChangeListener(this);
        ((RadioButton) findViewById(R.id.rb_high)).setOnCheckedChangeListener(this);
        ((RadioButton) findViewById(R.id.rb_standard)).setOnCheckedChangeListener(this);
        checkboxVisitorChat = findViewById(R.id.checkboxVisitorChat);
        checkboxShutupAll = findViewById(R.id.checkboxShutupAll);
        checkboxVisitorChat.setOnCheckedChangeListener(this);
        checkboxShutupAll.setOnCheckedChangeListener(this);
        // Checks the radio matching the stored quality; a stored value matching none of the three
        // leaves every radio unchecked. These setChecked calls are not presses, so
        // onCheckedChanged ignores them.
        if (mRecordConfig.quality == RecordConfig.QUALITY_GOOD) {
            ((RadioButton) findViewById(R.id.rb_good)).setChecked(true);
            mRecordConfig.setQuality(RecordConfig.QUALITY_GOOD);
        } else if (mRecordConfig.quality == RecordConfig.QUALITY_HIGH) {
            ((RadioButton) findViewById(R.id.rb_high)).setChecked(true);
            mRecordConfig.setQuality(RecordConfig.QUALITY_HIGH);
        } else if (mRecordConfig.quality == RecordConfig.QUALITY_STANDARD) {
            mRecordConfig.setQuality(RecordConfig.QUALITY_STANDARD);
            ((RadioButton) findViewById(R.id.rb_standard)).setChecked(true);
        }
        //拿到水印Icon
        mIvLogo = findViewById(R.id.iv_logo);
        mIvLogo.setOnClickListener(this);
        // An empty stored path shows the default logo and leaves the config path as it is.
        setWaterMark(mRecordConfig.getWatarMarkPath());

        // The switches start from the server-side state held in LiveInfo, not from RecordConfig;
        // like the radios above, setting them here sends no request.
        checkboxShutupAll.setChecked(mLiveInfo.isBannedSpeakAll());
        checkboxVisitorChat.setChecked(mLiveInfo.isAllowedChatForVisitor());
    }

    /**
     * Must be called before the dialog is shown for onStart to lock the controls; it also makes
     * the save button skip saving.
     */
    public void setPushStreamStatus(boolean isStreaming) {
        mIsStreaming = isStreaming;
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every show, so a status set between shows is picked up; the two chat switches
        // are never disabled here.
        findViewById(R.id.rb_good).setEnabled(!mIsStreaming);
        findViewById(R.id.rb_high).setEnabled(!mIsStreaming);
        findViewById(R.id.rb_standard).setEnabled(!mIsStreaming);

        findViewById(R.id.iv_logo).setEnabled(!mIsStreaming);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_save:
                // While streaming, save only closes the dialog and leaves preferences and the
                // event untouched; edits stay in mRecordConfig.
                if (!mIsStreaming) {
                    saveConfig();
                }
                dismiss();
                break;
            case R.id.iv_logo:
                showSetWatermarkDialog();
                break;
        }
    }


    /**
     * Stores the config in preferences
     * and posts an UpdateRecordConfigEvent
     */
    private void saveConfig() {

        // Uses the same key onCreate reads, so the next dialog instance starts from these values;
        // the chat switch states are not part of this config.
        mPreferences.putString(RecordConfig.KEY_RECORDER_CONFIG, new Gson().toJson(mRecordConfig));

        EventBus.getDefault().post(new UpdateRecordConfigEvent(mRecordConfig));
    }


    @Override
    public void setWaterMark(String path) {
        // A non-empty path with a bound logo view is kept in the config and its decoded file is
        // shown.
        if (mIvLogo != null && !TextUtils.isEmpty(path)) {
            mRecordConfig.setWatarMarkPath(path);
            mIvLogo.setImageBitmap(BitmapFactory.decodeFile(path));
        } else {
            mIvLogo.setImageResource(R.drawable.living_icon_logo);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // only react to user taps, not programmatic changes
        if (!buttonView.isPressed())
            return;
        // Only the newly checked radio updates quality; the radio being unchecked fires with
        // isChecked false and falls through.
        if (buttonView.getId() == R.id.rb_good && isChecked) {
            mRecordConfig.setQuality(RecordConfig.QUALITY_GOOD);
        } else if (buttonView.getId() == R.id.rb_high && isChecked) {
            mRecordConfig.setQuality(RecordConfig.QUALITY_HIGH);
        } else if (buttonView.getId() == R.id.rb_standard && isChecked) {
            mRecordConfig.setQuality(RecordConfig.QUALITY_STANDARD);
        }

        // Each user tap on a switch sends one request; the revert in the callbacks is a
        // programmatic setChecked, not a press, so it does not send another.
        if (buttonView.getId() == R.id.checkboxShutupAll) {
            setShutupState(isChecked);
        }
        if (buttonView.getId() == R.id.checkboxVisitorChat) {
            setVisitorState(isChecked);

        }

    }

    private void showSetWatermarkDialog() {
        // RecorderActivity.onActivityResult crops the photo or the picked image.
        ArrayList<String> list = new ArrayList<>();
        list.add("拍照");
        list.add("本地相册");
        new BottomListDialog.Builder(mFragmentManager)
                .setItems(list)
                .setOnItemClickListener(new BottomListDialog.OnItemClickListener() {
                    @Override
                    public void onItemClick(BottomListDialog dialog, int position) {
                        if (position == 0) {
                            // The camera writes its photo to waterMark.jpg in the external storage
                            // root, where it can be read once REQUEST_CODE_CAMERA returns.
                            File file = new File(Environment.getExternalStorageDirectory(), "waterMark.jpg");
                            mActivity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                                    .putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file)), BaseActivity.REQUEST_CODE_CAMERA);
                        } else {
                            mActivity.startActivityForResult(new Intent(Intent.ACTION_PICK).setType("image/*"), BaseActivity.REQUEST_CODE_IMAGE);
                        }
                    }
                }).create().show();
    }

    /**
     * @param isBannedSpeakAll true to mute everyone, false to lift the mute
     */
    private void setShutupState(boolean isBannedSpeakAll) {

        // The checkbox already shows the new state when this runs; the request asks the server to
        // apply it to the stream identified by its vid.
        Context ctx = getContext().getApplicationContext();
        RetrofitManager.bannedSpeakAll(ctx, new LiveParamsBuilder(ctx)
                .putVid(mLiveInfo.getVid())
                .isBannedSpeakAll(isBannedSpeakAll)
                .build())
                .subscribe(new MyObserver<BaseResponse<Object>>() {
                    @Override
                    public void onSuccess(BaseResponse<Object> response) {

                        // Example: a tap that checks the box sends true, and a success reply shows
                        // the mute toast while the box stays checked.
                        if (response.getStatus() == ResponseStatus.SUCCESS) {
                            if (isBannedSpeakAll) {
                                FastToast.show(ctx, "禁言成功");
                            } else {
                                FastToast.show(ctx, "解除禁言");
                            }
                        } else {
                            // A non-success reply puts the box back to the state it had before the
                            // tap, as a network failure does.
                            checkboxShutupAll.setChecked(!isBannedSpeakAll);
                        }
                    }

                    @Override
                    public void onFail(Throwable t) {
                        t.printStackTrace();
                        // On a transport failure the toast names the action that failed, then the
                        // box is reverted.
                        if (isBannedSpeakAll) {
                            FastToast.show(ctx, "禁言失败");
                        } else {
                            FastToast.show(ctx, "解除禁言失败");
                        }
                        checkboxShutupAll.setChecked(!isBannedSpeakAll);
                    }
                });
    }

    /**
     * @param isAllowVisitorChat true to let visitors chat, false to forbid it
     */
    private void setVisitorState(boolean isAllowVisitorChat) {
        // Same flow as setShutupState: the box already shows the tapped state and the server call
        // confirms or reverts it.
        Context ctx = getContext().getApplicationContext();
        RetrofitManager.allowVisitorChat(ctx, new LiveParamsBuilder(ctx)
                .putVid(mLiveInfo.getVid())
                .isAllowVisitorChat(isAllowVisitorChat)
                .build())
                .subscribe(new MyObserver<BaseResponse<Object>>() {
                    @Override
                    public void onSuccess(BaseResponse<Object> response) {

                        if (response.getStatus() == ResponseStatus.SUCCESS) {
                            // Success shows one message whether visitor chat was allowed or
                            // forbidden.
                            FastToast.show(ctx, "设置成功");
                        } else {
                            // Same revert as the mute switch, here and in onFail.
                            checkboxVisitorChat.setChecked(!isAllowVisitorChat);
                        }
                    }

                    @Override
                    public void onFail(Throwable t) {
                        t.printStackTrace();
                        FastToast.show(ctx, "设置失败");
                        checkboxVisitorChat.setChecked(!isAllowVisitorChat);
                    }
                });
    }
}
