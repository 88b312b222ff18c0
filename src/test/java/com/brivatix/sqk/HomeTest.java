/*
 * Robolectric tests that drive MainActivity through its tab bar and its "+" menu, then check which
 * fragment is hidden, which activity is started next and which first-run guide overlay is showing.
 * Each test signs in and launches the activity, then works through the helpers at the bottom.
 * click taps a view and then calls idle(0) before anything is asserted. menu fetches the showing
 * "AddLiveDialog" fragment. guide and step search the window's decor view for the overlay and read
 * its current Component. The guide tests rely on GuideCache state outliving one launch, so their
 * order of steps (launch, dismiss, relaunch) matters.
 */
package com.brivatix.sqk;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.brivatix.sqk.activity.CreateLiveActivity;
import com.brivatix.sqk.activity.CreateMeetActivity;
import com.brivatix.sqk.activity.EnterMeetingActivity;
import com.brivatix.sqk.activity.MainActivity;
import com.brivatix.sqk.fragment.HomeFragment;
import com.brivatix.sqk.fragment.MineFragment;
import com.brivatix.sqk.guide.GuideCache;
import com.brivatix.sqk.uilibrary.guide.CreateLiveComponent;
import com.brivatix.sqk.uilibrary.guide.RechargeComponent;
import com.brivatix.sqk.uilibrary.guide.SwitchVideoListComponent;
import com.kongqw.guide.Component;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** B1: the Home/Mine tabs and the "+" menu; B2: the first-run guides. */
public class HomeTest extends AppHarness {

    @Test
    public void tabsSwitchAndThePlusMenuOpensEachScreen() {
        signIn(true, false, false);
        MainActivity main = launch(MainActivity.class);
        Fragment home = fragment(main, HomeFragment.class);
        Fragment mine = fragment(main, MineFragment.class);
        // At launch both fragments are already added and only Home is visible. Tabs switch by
        // hiding, and fragment() throws if either one was never added.
        assertFalse(home.isHidden());
        assertTrue(mine.isHidden());

        // The switch is checked in both directions, so a tab that works only on its first tap
        // still fails.
        click(main.findViewById(R.id.ll_tab_mine));
        assertTrue(home.isHidden());
        assertFalse(mine.isHidden());
        click(main.findViewById(R.id.ll_tab_home));
        assertFalse(home.isHidden());
        assertTrue(mine.isHidden());

        // Each choose call opens the menu afresh, because tapping an entry closes it.
        assertEquals(CreateLiveActivity.class.getName(), choose(main, R.id.btn_create_live));
        assertEquals(CreateMeetActivity.class.getName(), choose(main, R.id.btn_create_meeting));
        assertEquals(EnterMeetingActivity.class.getName(), choose(main, R.id.btn_join_meeting));

        // Cancel must close the menu and start nothing. The null proves no start is pending after
        // the three choices above.
        click(main.findViewById(R.id.btn_add_live));
        click(menu(main).getDialog().findViewById(R.id.btn_cancel));
        assertNull(main.getSupportFragmentManager().findFragmentByTag("AddLiveDialog"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void recreatedHomeKeepsOnePageOfEachAndSwitchesThem() {
        signIn(true, false, false);
        // recreate() rebuilds the activity after setup, so the fragment manager restores its
        // fragments. fragment() takes the first match of each type, so duplicates left by a
        // restore would make these hidden-state checks hit a stale page.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();
        click(main.findViewById(R.id.ll_tab_mine));
        assertTrue(fragment(main, HomeFragment.class).isHidden());
        assertFalse(fragment(main, MineFragment.class).isHidden());
    }

    @Test
    public void meetingEntriesWithoutThePrivilegeExplainInsteadOfOpening() {
        // Same sign-in as the other tests except for the first flag, which here leads to the
        // permission prompt instead of a meeting screen.
        signIn(false, false, false);
        MainActivity main = launch(MainActivity.class);
        // The menu is reopened for each button. The alert is dismissed at the end of each pass so
        // the next pass reads a new latest dialog.
        for (int button : new int[]{R.id.btn_create_meeting, R.id.btn_join_meeting}) {
            click(main.findViewById(R.id.btn_add_live));
            click(menu(main).getDialog().findViewById(button));
            Dialog alert = ShadowDialog.getLatestDialog();
            assertTrue(alert.isShowing());
            assertTrue(textView(alert.getWindow().getDecorView(), app.getString(R.string.prompt_permission)).isShown());
            assertNull(shadowOf(app).getNextStartedActivity());
            alert.dismiss();
        }
    }

    @Test
    public void homeGuideShowsItsTwoStepsOnceAndIsRememberedAfterDismiss() throws Exception {
        signIn(true, false, false);
        MainActivity main = launch(MainActivity.class);
        // The guide appears asynchronously, so the test waits for its first step rather than
        // asserting right away.
        waitUntil(() -> step(main) instanceof CreateLiveComponent);

        click(guide(main));
        assertTrue(step(main) instanceof SwitchVideoListComponent);
        // Moving to step two doesn't yet mark the guide as seen; the flag is still true until the
        // overlay is dismissed.
        assertTrue(GuideCache.getInstance(app).isFirstHomeGuide());

        click(guide(main));
        waitUntil(() -> guide(main) == null);

        // The static singleton is cleared by reflection, so the next getInstance has to reload its
        // flag. A missing overlay afterwards then shows the flag was stored, not just held in
        // memory.
        field(GuideCache.class, "instance").set(null, null);
        MainActivity again = launch(MainActivity.class);
        idle(0);
        assertNull(guide(again));
    }

    @Test
    public void rechargeGuideShowsOnTheFirstMineVisitOnly() {
        signIn(true, false, false);
        // The home guide is switched off so its overlay can't be the one found on the Mine tab.
        GuideCache.getInstance(app).setFirstHomeGuide(false);
        MainActivity main = launch(MainActivity.class);
        click(main.findViewById(R.id.ll_tab_mine));
        // Gives the Mine tab 500 ms of idle time to post its guide before looking.
        idle(500);
        assertTrue(step(main) instanceof RechargeComponent);

        click(guide(main));
        waitUntil(() -> guide(main) == null);
        // Leaving and returning to Mine in the same activity is a second visit, and it must not
        // bring the recharge guide back.
        click(main.findViewById(R.id.ll_tab_home));
        click(main.findViewById(R.id.ll_tab_mine));
        idle(500);
        assertNull(guide(main));
    }

    /** Opens the "+" menu, taps one entry and returns the screen it starts; the menu closes. */
    private String choose(MainActivity main, int button) {
        click(main.findViewById(R.id.btn_add_live));
        click(menu(main).getDialog().findViewById(button));
        // Picking an entry must remove the menu fragment before the started screen is read.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("AddLiveDialog"));
        return nextStarted().getComponent().getClassName();
    }

    private static DialogFragment menu(MainActivity main) {
        DialogFragment menu = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("AddLiveDialog");
        assertTrue(menu.getDialog().isShowing());
        return menu;
    }

    private static void click(View view) {
        // performClick returns true only when a click listener handled the tap, so a button
        // without a listener fails here.
        assertTrue(view.performClick());
        idle(0);
    }

    private static <F extends Fragment> F fragment(MainActivity main, Class<F> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        // Fails with the missing fragment type's name, rather than returning null to the caller.
        throw new AssertionError(type.getSimpleName() + " not added");
    }

    /** The guide overlay on the activity's window, or null. */
    private static View guide(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            View child = decor.getChildAt(i);
            // The overlay is recognised by shape: a ViewGroup child of the decor whose own first
            // child is tagged with a Component. The first such child wins.
            if (child instanceof ViewGroup && ((ViewGroup) child).getChildCount() > 0
                    && ((ViewGroup) child).getChildAt(0).getTag() instanceof Component) {
                return child;
            }
        }
        return null;
    }

    /** The component the guide overlay shows, or null. */
    private static Object step(Activity activity) {
        View guide = guide(activity);
        // The tag is the Component itself, so tests compare steps by their Component subclass.
        return guide == null ? null : ((ViewGroup) guide).getChildAt(0).getTag();
    }
}
