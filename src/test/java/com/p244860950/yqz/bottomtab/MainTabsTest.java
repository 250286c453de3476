/*
 * Drives the activity with the bottom tab bar and checks what each tab shows. Each test first
 * registers and signs in a fresh phone number through Screens.signedIn, then builds
 * TestBottomTabBaseActivity. Asynchronous results are waited for with Screens.idleUntil, which
 * pumps the main looper for at most about 3 s. The two private helpers find a fragment or a tab in
 * the live view tree and throw an AssertionError rather than return null, so a missing screen
 * fails at the lookup.
 */
package com.p244860950.yqz.bottomtab;

import static com.p244860950.yqz.Screens.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.p244860950.myapp.application.IApp;
import com.p244860950.myapp.application.Keys;
import com.p244860950.myapp.view.BottomTabView;
import com.p244860950.standin.StandIns;
import com.p244860950.yqz.R;
import com.p244860950.yqz.Screens;
import com.p244860950.yqz.fragment.HomeFragment;
import com.p244860950.yqz.fragment.MineFragment;
import com.p244860950.yqz.setting.SettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The main tabs: switching, the unread badge, the update prompt and the profile header of "mine". */
@RunWith(RobolectricTestRunner.class)
@Config(application = IApp.class)
public class MainTabsTest {

    /**
     * Runs before each test. Both storage permissions are granted up front, so code that checks
     * them finds them held and no permission request is raised.
     */
    @Before
    public void setUp() throws Exception {
        StandIns.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Returns the first attached fragment of that type. A tab whose fragment has not been added to
     * the support fragment manager yet is not found and fails the test.
     */
    private static <T extends Fragment> T fragment(TestBottomTabBaseActivity a, Class<T> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Tab i of the bar (the found view in the middle is not a tab). */
    private static View tab(TestBottomTabBaseActivity a, int i) {
        BottomTabView bar = a.findViewById(R.id.bottomTabView);
        // Non-tab children are skipped without counting, because the instanceof check fails before
        // i-- runs. For i = 2, the first tab leaves i at 1, the second leaves it at 0, and the
        // third matches 0 == 0 and is returned.
        for (int c = 0; c < bar.getChildCount(); c++) {
            if (bar.getChildAt(c) instanceof BottomTabView.TabItemView && i-- == 0) return bar.getChildAt(c);
        }
        throw new AssertionError("no tab");
    }

    @Test
    public void tabsSwitchShowTheBadgeAndMinesProfile() throws Exception {
        Screens.signedIn("13700000501", "abc123");
        TestBottomTabBaseActivity a = Robolectric.setupActivity(TestBottomTabBaseActivity.class);
        ViewPager pager = a.findViewById(R.id.viewPager);
        // After setup the pager starts on page 1, not on the first tab.
        assertEquals(1, pager.getCurrentItem());
        tab(a, 0).performClick();
        assertEquals(0, pager.getCurrentItem());
        assertTrue(tab(a, 0).isSelected());

        // The badge is the tab view's second child.
        TextView badge = (TextView) ((ViewGroup) tab(a, 2)).getChildAt(1);
        // The messages tab's own getNewMsgCount reply sets the badge too: let it come first, or it overwrites the 5.
        idleUntil(() -> badge.getVisibility() == View.VISIBLE);
        a.sendBroadcast(new Intent("msgcount.action").putExtra("mesageCount", 5).putExtra("messageIsShow", true));
        // The condition never holds, so this always runs the full 60 rounds. That gives the
        // broadcast and any late reply time to land before the badge is read.
        idleUntil(() -> false);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("5", badge.getText().toString());

        tab(a, 3).performClick();
        View mine = fragment(a, MineFragment.class).getView();
        final TextView name = mine.findViewById(R.id.username);
        idleUntil(() -> name.getText().length() > 0);
        // The expected name ends with the last four digits of the phone that signed in.
        assertEquals("学员0501", name.getText().toString());
        assertEquals("0", ((TextView) mine.findViewById(R.id.user_point)).getText().toString());
        assertEquals(View.GONE, mine.findViewById(R.id.stage_management_ll).getVisibility());
        mine.findViewById(R.id.toolbar_right_btn).performClick();
        // getNextStartedActivity removes the intent it returns, so only the launch made by the
        // click is checked.
        assertEquals(SettingActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theMainScreenClosesAfterTheFoundPageAndTheCircle() throws Exception {
        Screens.signedIn("13700000503", "abc123");
        // Clicks the bar's raw child 2, counting every child and not only tabs as tab() does, then
        // tab 0. It then drives the activity through pause, stop and destroy. There is no
        // assertion: the test passes if none of these steps throws.
        ActivityController<TestBottomTabBaseActivity> c = Robolectric.buildActivity(TestBottomTabBaseActivity.class).setup();
        ((ViewGroup) c.get().findViewById(R.id.bottomTabView)).getChildAt(2).performClick();
        tab(c.get(), 0).performClick();
        c.pause().stop().destroy();
    }

    @Test
    public void optionalUpdateCanWaitForcedOneCannot() throws Exception {
        Screens.signedIn("13700000502", "abc123");
        // This build is older than the release the server names.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("com.p244860950.yqz").versionCode = 0;
        TestBottomTabBaseActivity a = Robolectric.setupActivity(TestBottomTabBaseActivity.class);
        // Waits for a dialog that has an update_now button, which marks the update prompt rather
        // than some other dialog.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.update_now) != null);
        Dialog optional = ShadowDialog.getLatestDialog();
        assertEquals("修复已知问题，提升稳定性", ((TextView) optional.findViewById(R.id.content)).getText().toString());
        optional.findViewById(R.id.temporarily_not_update).performClick();
        assertTrue(!optional.isShowing());
        // The default of 3 is returned only when the key is absent, so reading 0 shows that
        // dismissing the prompt wrote the value.
        assertEquals(0, IApp.getIntValue("yunautoUSP", "update_verson_tips_statistics", 3));

        // The second argument 1 opens the prompt in its forced form. The checks below expect no
        // "later" button and a back press that leaves the dialog open.
        fragment(a, HomeFragment.class).showVersonTipsDialog(a, 1, Keys.App_Policy, "重要更新");
        Dialog forced = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, forced.findViewById(R.id.temporarily_not_update).getVisibility());
        forced.onBackPressed();
        assertTrue(forced.isShowing());
        forced.findViewById(R.id.update_now).performClick();
        final Intent[] install = new Intent[1];
        // Each poll pops one started intent. Intents that are not ACTION_VIEW are dropped, and
        // waiting continues until the install view intent appears.
        idleUntil(() -> (install[0] = shadowOf(a).getNextStartedActivity()) != null && Intent.ACTION_VIEW.equals(install[0].getAction()));
        assertEquals("application/vnd.android.package-archive", install[0].getType());
    }
}
