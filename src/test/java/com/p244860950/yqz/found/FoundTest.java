package com.p244860950.yqz.found;

import static com.p244860950.yqz.Screens.call;
import static com.p244860950.yqz.Screens.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.p244860950.myapp.application.IApp;
import com.p244860950.myapp.utils.DataObject;
import com.p244860950.standin.StandIns;
import com.p244860950.yqz.R;
import com.p244860950.yqz.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Daily sign-in and its rewards, the tasks' points, the partner schools. */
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
        idleUntil(() -> "0".contentEquals(days.getText()));
        a.findViewById(R.id.sign_in).performClick();
        idleUntil(() -> "1".contentEquals(days.getText()));
        assertEquals("完成每日签到任务，积分+1", ShadowToast.getTextOfLatestToast());
        assertEquals(a.getString(R.string.already_signed_in), ((TextView) a.findViewById(R.id.sign_tv)).getText().toString());

        GridView rewards = a.findViewById(R.id.reward_list);
        rewards.getAdapter().getView(0, null, rewards).findViewById(R.id.raward_item_detail).performClick();
        assertEquals(a.getString(R.string.raward_item_getim1), ShadowToast.getTextOfLatestToast());

        SignInActivity again = Robolectric.setupActivity(SignInActivity.class);
        idleUntil(() -> "1".contentEquals(((TextView) again.findViewById(R.id.sign_in_num)).getText()));
        assertFalse(again.findViewById(R.id.sign_in).isClickable());
        assertEquals(0, call("NewsTreate", "todaySign").getInt("isok"));
    }

    @Test
    public void tasksAndRewardsPayTheirPointsWithinTheirLimits() throws Exception {
        Screens.signedIn("13700001102", "abc123");
        assertEquals(0, call("NewsTreate", "finishSignTask", "taskid", 1).getInt("isok"));
        call("NewsTreate", "todaySign");
        assertEquals(1, call("NewsTreate", "finishSignTask", "taskid", 1).getInt("isok"));
        assertEquals(0, call("NewsTreate", "finishSignTask", "taskid", 1).getInt("isok"));
        for (int i = 0; i < 3; i++) call("NewsTreate", "finishSignTask", "taskid", 3);
        assertEquals(0, call("NewsTreate", "finishSignTask", "taskid", 3).getInt("isok"));
        assertEquals(0, call("NewsTreate", "finishSignTask", "taskid", 101).getInt("isok"));
        DataObject tasks = call("NewsTreate", "getTaskList");
        assertEquals(1 + 3 * 2, tasks.getInt("jifen"));
        StringBuilder donot = new StringBuilder();
        for (int i = 0; i < 4; i++) donot.append(tasks.getDataStore("data").getInt(i, "donot"));
        assertEquals("0101", donot.toString());
    }

    @Test
    public void partnerSchoolsComeFromTheAsset() {
        CooperationWithSchoolActivity a = Robolectric.setupActivity(CooperationWithSchoolActivity.class);
        ListView list = a.findViewById(R.id.school_list);
        assertEquals(3, list.getAdapter().getCount());
        TextView region = list.getAdapter().getView(0, null, list).findViewById(R.id.school_region);
        assertEquals("红山区", region.getText().toString());
    }
}
