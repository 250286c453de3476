/*
 * Covers the found section: the daily sign-in screen and its reward grid, task points checked with
 * direct Screens.call requests, the found page reached from the bottom bar, and the partner school
 * list. StandIns is started before every test. The first two tests each sign in an account of
 * their own, so their counts start at zero. Screens fill from asynchronous replies, so reads wait
 * through idleUntil.
 */
package com.p244860950.yqz.found;

import static com.p244860950.yqz.Screens.call;
import static com.p244860950.yqz.Screens.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.p244860950.LoginAs;
import com.p244860950.myapp.application.IApp;
import com.p244860950.myapp.utils.JsonUtil;
import com.p244860950.standin.StandIns;
import com.p244860950.yqz.R;
import com.p244860950.yqz.Screens;
import com.p244860950.yqz.bottomtab.TestBottomTabBaseActivity;
import com.p244860950.yqz.fragment.FoundFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The found page, daily sign-in and its rewards, the tasks' points, the partner schools. */
@RunWith(RobolectricTestRunner.class)
@Config(application = IApp.class)
public class FoundTest {

    @Before
    public void setUp() throws Exception {
        StandIns.start();
    }

    @Test
    public void signingInCountsTheDayOnceAndTheRewardWaitsForItsDays() throws Exception {
        Screens.signedIn("13700001101", "abc123");
        SignInActivity a = Robolectric.setupActivity(SignInActivity.class);
        TextView days = a.findViewById(R.id.sign_in_num);
        // The count is shown only after the reply arrives, and it starts at 0 for this account.
        idleUntil(() -> "0".contentEquals(days.getText()));
        a.findViewById(R.id.sign_in).performClick();
        // One click raises the count to 1 and shows the toast for the +1 sign-in points.
        idleUntil(() -> "1".contentEquals(days.getText()));
        assertEquals("完成每日签到任务，积分+1", ShadowToast.getTextOfLatestToast());
        assertEquals(a.getString(R.string.already_signed_in), ((TextView) a.findViewById(R.id.sign_tv)).getText().toString());

        GridView rewards = a.findViewById(R.id.reward_list);
        // After one signed day, the first reward's detail only shows a waiting message instead of
        // granting the reward.
        rewards.getAdapter().getView(0, null, rewards).findViewById(R.id.raward_item_detail).performClick();
        assertEquals(a.getString(R.string.raward_item_getim1), ShadowToast.getTextOfLatestToast());

        // A second screen opened on the same day must still show 1 and must no longer accept
        // clicks on the sign-in button.
        SignInActivity again = Robolectric.setupActivity(SignInActivity.class);
        idleUntil(() -> "1".contentEquals(((TextView) again.findViewById(R.id.sign_in_num)).getText()));
        assertFalse(again.findViewById(R.id.sign_in).isClickable());
        // Signing in again directly through the server is refused as well, with isok 0.
        assertEquals(0, call("NewsTreate", "todaySign").getInt("isok"));
    }

    @Test
    public void tasksPayTheirPointsWithinTheirDailyLimits() throws Exception {
        Screens.signedIn("13700001102", "abc123");
        // Task 1 pays nothing before the day's sign-in and pays once after it, so the calls return
        // 0, then 1, then 0.
        assertEquals(0, call("NewsTreate", "finishSignTask", "taskid", 1).getInt("isok"));
        call("NewsTreate", "todaySign");
        assertEquals(1, call("NewsTreate", "finishSignTask", "taskid", 1).getInt("isok"));
        assertEquals(0, call("NewsTreate", "finishSignTask", "taskid", 1).getInt("isok"));
        // Task 3 pays on its first three calls of the day, and the fourth call returns 0.
        for (int i = 0; i < 3; i++) call("NewsTreate", "finishSignTask", "taskid", 3);
        assertEquals(0, call("NewsTreate", "finishSignTask", "taskid", 3).getInt("isok"));
        // A task id the server does not know returns 0.
        assertEquals(0, call("NewsTreate", "finishSignTask", "taskid", 101).getInt("isok"));
        DoTheTaskActivity a = Robolectric.setupActivity(DoTheTaskActivity.class);
        TextView points = a.findViewById(R.id.experience_num);
        // The expected 7 matches 1 point for the sign-in plus 3 × 2 for the three paid task 3
        // calls, going by the +1 and +2 labels.
        idleUntil(() -> "7".contentEquals(points.getText()));
        ListView tasks = a.findViewById(R.id.experience_list);
        // A row whose points are used up for the day hides its go-to link, while row 1 still shows
        // it.
        assertEquals(View.GONE, tasks.getAdapter().getView(0, null, tasks).findViewById(R.id.experience_item_travel_to).getVisibility());
        View post = tasks.getAdapter().getView(2, null, tasks);
        assertEquals("每日前三次积分+2", ((TextView) post.findViewById(R.id.experience_item_add_value)).getText().toString());
        assertEquals(View.GONE, post.findViewById(R.id.experience_item_travel_to).getVisibility());
        View share = tasks.getAdapter().getView(1, null, tasks);
        assertEquals(View.VISIBLE, share.findViewById(R.id.experience_item_travel_to).getVisibility());
    }

    @Test
    public void theCentreTabOpensTheFoundPageWithItsCarsAndEntries() throws Exception {
        LoginAs.student("13800000001", "abc123");
        TestBottomTabBaseActivity a = Robolectric.setupActivity(TestBottomTabBaseActivity.class);
        ((ViewGroup) a.findViewById(R.id.bottomTabView)).getChildAt(2).performClick();
        assertEquals(4, ((ViewPager) a.findViewById(R.id.viewPager)).getCurrentItem());
        FoundFragment found = null;
        // Scans every attached fragment and keeps the last FoundFragment it sees.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (f instanceof FoundFragment) found = (FoundFragment) f;
        ListView list = found.getView().findViewById(R.id.found_list);
        // Waits for all 6 rows before reading any row by position.
        idleUntil(() -> list.getAdapter().getCount() == 6);
        View cars = list.getAdapter().getView(2, null, list);
        assertEquals("大众 朗逸", ((TextView) cars.findViewById(R.id.new_car_title)).getText().toString());
        assertEquals("12.0万", ((TextView) cars.findViewById(R.id.new_car_price)).getText().toString());
        // Row 1's down-payment button opens the next screen, passing a JSON string whose list
        // holds 3 levels.
        list.getAdapter().getView(1, null, list).findViewById(R.id.down_payment).performClick();
        Intent installments = shadowOf(a).getNextStartedActivity();
        assertEquals(3, JsonUtil.jsonStringToDataObject(installments.getStringExtra("sta_levellist")).getDataStore("list").size());
    }

    @Test
    public void partnerSchoolsComeFromTheAsset() {
        // Needs no sign-in, because the school list is read from a bundled asset.
        CooperationWithSchoolActivity a = Robolectric.setupActivity(CooperationWithSchoolActivity.class);
        ListView list = a.findViewById(R.id.school_list);
        assertEquals(3, list.getAdapter().getCount());
        TextView region = list.getAdapter().getView(0, null, list).findViewById(R.id.school_region);
        assertEquals("红山区", region.getText().toString());
    }
}
