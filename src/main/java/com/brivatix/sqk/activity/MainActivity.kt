/*
 * Hosts the home and mine pages as two fragments in one container, switched by the bottom
 * navigation bar. It also routes the add-live dialog's choices to the create-live, create-meeting
 * and join-meeting screens. onCreate adds the fragments on a fresh start or looks them up by tag
 * after recreation, wires up the navigation bar and dialog, and posts the home guide once the add
 * button is laid out. Meeting entries are gated by LoginCache's isSupportMeeting. Back presses go
 * through BackPressedHelper while the activity is resumed, and super.onBackPressed is reached only
 * from onDoubleClick.
 */
package com.brivatix.sqk.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import com.brivatix.sqk.MyApplication
import com.brivatix.sqk.R
import com.brivatix.sqk.common.FastToast
import com.brivatix.sqk.dialog.CommonAlertDialog
import com.brivatix.sqk.fragment.HomeFragment
import com.brivatix.sqk.fragment.MineFragment
import com.brivatix.sqk.guide.GuideHelper
import com.brivatix.sqk.network.cache.LoginCache
import com.brivatix.sqk.uilibrary.view.AddLiveDialog
import com.brivatix.sqk.uilibrary.view.BasicBottomDialogFragment
import com.brivatix.sqk.uilibrary.view.BottomNavigationView
import com.brivatix.sqk.utils.BackPressedHelper
import com.brivatix.update.UpdateIntentService

class MainActivity : BaseActivity(),
    AddLiveDialog.OnItemClickListener,
    BackPressedHelper.OnBackPressedClickListener,
    BottomNavigationView.OnBottomNavigationViewClickListener {

    /**
     * On recreation this instance is replaced by the restored fragment looked up by tag, so the
     * one created here is then discarded.
     */
    private var mHomeFragment = HomeFragment()

    private var mMineFragment = MineFragment()

    private var mAddLiveDialog: AddLiveDialog? = null

    override fun onCheckLogin(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        setNavigationBarColor(Color.parseColor("#20242F"))

        // Passes the cached user's uid, falling back to an empty string when no user info is
        // cached.
        MyApplication.getApplication().initEvSDk(LoginCache.getInstance(applicationContext).userInfo?.uid ?: "")

        // Recreated with saved state, the fragment manager has brought both pages back; those are
        // used instead of adding new ones over them.
        if (savedInstanceState == null) {
            // commitAllowingStateLoss does not throw if state has already been saved, but such a
            // change can be lost on restore; the same holds for the page switches below.
            supportFragmentManager.beginTransaction()
                .add(R.id.frame_layout, mHomeFragment, TAG_HOME)
                .add(R.id.frame_layout, mMineFragment, TAG_MINE)
                .show(mHomeFragment)
                .commitAllowingStateLoss()
        } else {
            // The casts rely on both fragments having been added under TAG_HOME and TAG_MINE; a
            // missing tag gives null and the cast throws.
            mHomeFragment = supportFragmentManager.findFragmentByTag(TAG_HOME) as HomeFragment
            mMineFragment = supportFragmentManager.findFragmentByTag(TAG_MINE) as MineFragment
        }

        findViewById<BottomNavigationView>(R.id.mBottomNavigationView).setOnBottomNavigationViewClickListener(this)
        findViewById<BottomNavigationView>(R.id.mBottomNavigationView).init()
        mAddLiveDialog = AddLiveDialog(supportFragmentManager, this)

        // Posting defers the guide until the button has been laid out, so it has a position to
        // point at.
        findViewById<BottomNavigationView>(R.id.mBottomNavigationView)?.addLiveButton
            ?.post {
                GuideHelper.showHomeGuide(
                    this@MainActivity,
                    findViewById<BottomNavigationView>(R.id.mBottomNavigationView)?.addLiveButton,
                    mHomeFragment.tabLayout
                )
            }

        UpdateIntentService.startUpdateIntentService(applicationContext, 23, "1.1.1")
    }

    override fun onDestroy() {
        mAddLiveDialog = null
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Registered in onResume and removed in onPause, so the helper only reports presses while
        // this screen is in front.
        BackPressedHelper.addOnBackPressedClickListener(this)
    }

    override fun onPause() {
        BackPressedHelper.removeOnBackPressedClickListener()
        super.onPause()
    }

    override fun onBackPressed() {
        // super is not called here; leaving the screen happens only through onDoubleClick.
        BackPressedHelper.backPressed()
    }

    override fun onHomePage() {
        supportFragmentManager.beginTransaction()
            .show(mHomeFragment)
            .hide(mMineFragment)
            .commitAllowingStateLoss()
    }

    /**
     * Called from the navigation bar; the dialog's own onCreateLive(dialog) below is what starts
     * CreateLiveActivity.
     */
    override fun onCreateLive() {
        mAddLiveDialog?.show()
    }

    override fun onMinePage() {
        supportFragmentManager.beginTransaction()
            .show(mMineFragment)
            .hide(mHomeFragment)
            .commitAllowingStateLoss()

        // The recharge guide is requested on every switch to the mine page, anchored to the
        // fragment's actionView.
        GuideHelper.showRechargeGuideView(this@MainActivity, mMineFragment.actionView)
    }

    override fun onCreateLive(dialog: BasicBottomDialogFragment) {
        CreateLiveActivity.startActivity(this@MainActivity)
    }

    override fun onCreateMeeting(dialog: BasicBottomDialogFragment) {
        // Without meeting support, an alert with the permission prompt is shown instead of the
        // screen; onJoinMeeting applies the same check.
        if (LoginCache.getInstance(applicationContext).isSupportMeeting()) {
            CreateMeetActivity.startActivity(this@MainActivity)
        } else {
            CommonAlertDialog.showCommonAlertDialog(
                this@MainActivity,
                R.drawable.vertical_pic_hint_limits,
                R.string.prompt_permission
            )
        }
    }

    override fun onJoinMeeting(dialog: BasicBottomDialogFragment) {
        if (LoginCache.getInstance(applicationContext).isSupportMeeting()) {
            EnterMeetingActivity.start(this@MainActivity)
        } else {
            CommonAlertDialog.showCommonAlertDialog(
                this@MainActivity,
                R.drawable.vertical_pic_hint_limits,
                R.string.prompt_permission
            )
        }
    }

    override fun onSingleClick() {
        FastToast.show(applicationContext, "再按一次退出")
    }

    override fun onDoubleClick() {
        super.onBackPressed()
    }

    companion object {
        private const val TAG_HOME = "home"
        private const val TAG_MINE = "mine"

        @JvmStatic
        fun startActivity(context: Context) {
            val intent = Intent(context, MainActivity::class.java)
            // CLEAR_TASK together with NEW_TASK empties the task first, so pressing back from here
            // does not return to LoginActivity or any earlier screen.
            intent.flags =
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
            context.startActivity(intent)
        }
    }
}
