/*
 * Shows first-run overlay guides with GuideBuilder, gated by the flags in GuideCache. The home and
 * edit-live entries each start a two-step chain: the first guide's onDismiss opens the second, and
 * only the second guide's onDismiss writes its flag to false. The recharge guide has a single
 * step, starts 500 ms after the call and clears its own flag when dismissed. Each entry returns
 * quietly on a null activity or when its flag is already false, and a null target view means
 * nothing is shown and the flag stays set.
 */
package com.brivatix.sqk.guide

import android.app.Activity
import android.view.View

import com.brivatix.sqk.R
import com.brivatix.sqk.uilibrary.guide.CreateLiveComponent
import com.brivatix.sqk.uilibrary.guide.DeleteLiveComponent
import com.brivatix.sqk.uilibrary.guide.EditLiveInfoComponent
import com.brivatix.sqk.uilibrary.guide.RechargeComponent
import com.brivatix.sqk.uilibrary.guide.SwitchVideoListComponent
import com.kongqw.guide.GuideBuilder

/**
 * 引导相关 UI 操作
 */

object GuideHelper {

    /**
     * 首页引导
     */
    fun showHomeGuide(
        targetActivity: Activity?,
        createLiveView: View?,
        switchVideoListView: View?
    ) {
        // Checks both the activity and its application context, which is then used for the
        // GuideCache lookup.
        if (null == targetActivity || null == targetActivity.applicationContext) return
        // The flag is only read here. It is written when the switch-video guide is dismissed, so
        // calling this again before that shows the home guide again.
        if (!GuideCache.getInstance(targetActivity.applicationContext).isFirstHomeGuide()) {
            return
        }
        // Builds the guide in a runnable posted to createLiveView, so it runs on a later
        // main-thread turn instead of during the current call.
        createLiveView?.post(object : Runnable {
            override fun run() {
                GuideBuilder()
                    .setTargetView(createLiveView)
                    .setAlpha(200)
                    .setHighTargetGraphStyle(1)
                    .setOnVisibilityChangedListener(object : GuideBuilder.OnVisibilityChangedListener {
                        override fun onShown() { }

                        override fun onDismiss() {
                            // Chains to the second home step. The flag stays true until that step
                            // is dismissed too.
                            showSwitchVideoListGuide(targetActivity, switchVideoListView)
                        }
                    })
                    .addComponent(CreateLiveComponent())
                    .createGuide()
                    .show(targetActivity)
            }
        })
    }

    /**
     * 切换视频流
     */
    internal fun showSwitchVideoListGuide(targetActivity: Activity?, switchVideoListView: View?) {
        // Does not check the flag itself; it relies on showHomeGuide having done so.
        if (null == targetActivity || null == targetActivity.applicationContext) return
        // Captures the application context for use in the dismiss callback.
        val context = targetActivity.applicationContext
        GuideBuilder()
            .setTargetView(switchVideoListView)
            .setAlpha(200)
            .setHighTargetCorner(20)
            .setHighTargetPadding(0)
            .setExitAnimationId(R.anim.guide_out)
            .setOnVisibilityChangedListener(object : GuideBuilder.OnVisibilityChangedListener {
                override fun onShown() { }

                override fun onDismiss() {
                    // From here on, isFirstHomeGuide returns false and showHomeGuide exits early.
                    GuideCache.getInstance(context).setFirstHomeGuide(false)
                }
            })
            .addComponent(SwitchVideoListComponent())
            .createGuide()
            .show(targetActivity)
    }

    /**
     * 引导充值
     */
    fun showRechargeGuideView(targetActivity: Activity?, rechargeView: View?) {
        if (null == targetActivity || null == targetActivity.applicationContext) return
        if (!GuideCache.getInstance(targetActivity.applicationContext).isFirstRechargeGuide()) {
            return
        }
        // Waits 500 ms after posting before building the guide. If rechargeView is null, no guide
        // appears.
        rechargeView?.postDelayed(object : Runnable {
            override fun run() {
                GuideBuilder()
                    .setTargetView(rechargeView)
                    .setAlpha(200)
                    .setHighTargetCorner(20)
                    .setHighTargetPadding(0)
                    .setOnVisibilityChangedListener(object : GuideBuilder.OnVisibilityChangedListener {
                        override fun onShown() { }

                        override fun onDismiss() {
                            // Single step, so dismissing this one guide marks the recharge guide
                            // as seen.
                            GuideCache.getInstance(targetActivity.applicationContext)
                                .setFirstRechargeGuide(false)
                        }
                    })
                    .setExitAnimationId(R.anim.guide_out)
                    .addComponent(RechargeComponent())
                    .createGuide()
                    .show(targetActivity)
            }
        }, 500)
    }

    /**
     * 编辑直播间
     */
    fun showEditLiveInfoGuide(
        targetActivity: Activity?,
        editLiveView: View?,
        deleteLiveView: View?
    ) {
        if (null == targetActivity || null == targetActivity.applicationContext) return
        if (!GuideCache.getInstance(targetActivity.applicationContext).isFirstEditLiveGuide()) {
            return
        }
        // Follows the same two-step pattern as the home guide, this time on editLiveView.
        editLiveView?.post(object : Runnable {
            override fun run() {
                GuideBuilder()
                    .setTargetView(editLiveView)
                    .setAlpha(200)
                    .setHighTargetGraphStyle(1)
                    .setOnVisibilityChangedListener(object : GuideBuilder.OnVisibilityChangedListener {
                        override fun onShown() { }

                        override fun onDismiss() {
                            // Chains to the delete step, leaving the edit-live flag unchanged
                            // until that step is dismissed.
                            showDeleteLiveGuide(targetActivity, deleteLiveView)
                        }
                    })
                    .addComponent(EditLiveInfoComponent())
                    .createGuide()
                    .show(targetActivity)
            }
        })
    }

    /**
     * 删除直播间
     */
    internal fun showDeleteLiveGuide(targetActivity: Activity?, deleteLiveView: View?) {
        // Like showSwitchVideoListGuide, this skips the flag check and relies on
        // showEditLiveInfoGuide.
        if (null == targetActivity || null == targetActivity.applicationContext) return
        val context = targetActivity.applicationContext
        GuideBuilder()
            .setTargetView(deleteLiveView)
            .setAlpha(200)
            .setHighTargetGraphStyle(1)
            .setExitAnimationId(R.anim.guide_out)
            .setOnVisibilityChangedListener(object : GuideBuilder.OnVisibilityChangedListener {
                override fun onShown() { }

                override fun onDismiss() {
                    // Closes the edit-live chain, so later calls to showEditLiveInfoGuide return
                    // early.
                    GuideCache.getInstance(context).setFirstEditLiveGuide(false)
                }
            })
            .addComponent(DeleteLiveComponent())
            .createGuide()
            .show(targetActivity)
    }

}
