/*
 * Sharing panel for a live stream: once a layout is set, six icon views are wired to onClick,
 * which reads the play URL, cover and title from the LiveInfo given at construction and either
 * passes them to a ShareHelper for the chosen target or copies the URL. Subclasses pick the layout
 * and panel edge, and must call setContentView so the icons get their listener.
 */
package com.brivatix.sqk.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.brivatix.sqk.MyApplication;
import com.brivatix.sqk.R;
import com.brivatix.sqk.ShareHelper;
import com.brivatix.sqk.common.ClipboardUtil;
import com.brivatix.sqk.common.FastToast;
import com.brivatix.sqk.common.Logger;
import com.brivatix.sqk.network.bean.LiveInfo;

public class BaseRecordShareDialog extends BaseMenuDialog implements View.OnClickListener {

    /**
     * Built in the constructor from both contexts; used by the four social share icons but not by
     * Weibo or copy.
     */
    private ShareHelper mShareHelper;
    private LiveInfo mLiveInfo;
    private Activity mActivity;

    public BaseRecordShareDialog(Context context, FragmentActivity fragmentActivity, int theme, LiveInfo liveInfo) {
        super(context, theme);
        mActivity = (Activity) context;
        mLiveInfo = liveInfo;
        mShareHelper = new ShareHelper(context, fragmentActivity);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Wiring runs right after inflation because findViewById needs the layout; every layout
        // given here must contain all six icon ids, or setOnClickListener is called on null.
        initView();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        initView();
    }

    private void initView() {
        findViewById(R.id.iv_circle).setOnClickListener(this);
        findViewById(R.id.iv_wechat).setOnClickListener(this);
        findViewById(R.id.iv_qq).setOnClickListener(this);
        findViewById(R.id.iv_qq_zone).setOnClickListener(this);
        findViewById(R.id.iv_weibo).setOnClickListener(this);
        findViewById(R.id.iv_copy).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // If the LiveInfo or any of its play URL, cover or title is null, the click does nothing
        // and the dialog stays open; this holds for the copy icon too, though it only uses the
        // URL.
        if (mLiveInfo == null) return;
        String playUrl = mLiveInfo.getPlayurl();
        String liveThumb = mLiveInfo.getCover();
        String title = mLiveInfo.getTitle();
        if (playUrl == null) return;
        if (liveThumb == null) return;
        if (title == null) return;
        Logger.d("playurl = " + playUrl + "  cover = " + liveThumb);
        switch (v.getId()) {
            case R.id.iv_circle:
                // The title is passed twice, as both the title and the description of the shared
                // item.
                mShareHelper.shareWeChatTimeline(playUrl, liveThumb, title, title);
                dismiss();
                break;
            case R.id.iv_wechat:
                mShareHelper.shareWeChatSession(playUrl, liveThumb, title, title);
                dismiss();
                break;
            case R.id.iv_qq:
                mShareHelper.shareToQQ(playUrl, liveThumb, title, title);
                dismiss();
                break;
            case R.id.iv_qq_zone:
                mShareHelper.shareToQZone(playUrl, liveThumb, title, title);
                dismiss();
                break;
            case R.id.iv_weibo:
                FastToast.show(MyApplication.application, "敬请期待");
                dismiss();
                break;
            case R.id.iv_copy:
                ClipboardUtil.putTextIntoClip(MyApplication.application, mLiveInfo.getPlayurl());
                FastToast.show(MyApplication.application, "复制成功");
                dismiss();
                break;
            default:
                break;
        }
    }
}
