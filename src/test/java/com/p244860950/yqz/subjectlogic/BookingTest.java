/*
 * Tests subject-2 practice booking both against the CybeNor service directly and through the
 * booking screens. call packs alternating key/value arguments into a DataObject and sends it as
 * the student signed in before each test. save and withdraw reduce a reply to "ok" or to the
 * server's msg, and day and slot find a slot id by its ifjs and yxnum. In serverKeepsBookingRules
 * the order of the saves and withdrawals matters, because each expected refusal depends on the
 * bookings made by the steps before it.
 */
package com.p244860950.yqz.subjectlogic;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.p244860950.myapp.utils.DataObject;
import com.p244860950.myapp.utils.DataStore;
import com.p244860950.yqz.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Subject 2/3 practice booking: the coach's days and slots, booking one, my bookings and
 * withdrawing, rating the coach; and the server's booking rules as the app's client meets them.
 */
@RunWith(RobolectricTestRunner.class)
public class BookingTest {

    @Before
    public void login() throws Exception {
        // Runs before each test, so every call and screen acts for this one student.
        Student.login("13800000001");
    }

    static DataObject call(String method, Object... kv) throws Exception {
        DataObject p = new DataObject();
        // Arguments alternate key and value. Keys must be Strings, and a trailing key without a
        // value makes the loop read past the end of the array.
        for (int i = 0; i < kv.length; i += 2) p.put((String) kv[i], kv[i + 1]);
        return Student.call("CybeNor", method, p);
    }

    /** The flag of a booking action, or its refusal text. */
    static String save(int courseid) throws Exception {
        DataObject r = call("saveCoachCourse", "km", 2, "coachid", 1, "courseid", courseid);
        // A flag of 1 becomes "ok"; any other flag gives the refusal text in msg.
        return r.getInt("flag") == 1 ? "ok" : r.getString("msg");
    }

    static String withdraw(String ddid) throws Exception {
        DataObject r = call("DelStuOrder", "ddid", ddid);
        return r.getInt("flag") == 1 ? "ok" : r.getString("msg");
    }

    /** The coach's slots on the i-th bookable day. */
    static DataObject day(int i) throws Exception {
        // The day list comes from getCoachCourseTitle with coachid 0, and the slots of the chosen
        // date are then asked for coach 1; i indexes the seven days returned.
        String date = call("getCoachCourseTitle", "km", 2, "coachid", 0).getDataStore("data").getString(i, "date");
        return call("getCoachCourseByCoachid", "date", date, "coachid", 1);
    }

    /** The id of the first slot with these ifjs and places. */
    static int slot(DataObject day, int ifjs, int yxnum) throws Exception {
        DataStore slots = day.getDataStore("data");
        for (int i = 0; i < slots.size(); i++) {
            // The first matching slot wins; when none matches, an AssertionError fails the test.
            if (slots.getInt(i, "ifjs") == ifjs && slots.getInt(i, "yxnum") == yxnum) return slots.getInt(i, "id");
        }
        throw new AssertionError("no such slot");
    }

    @Test
    public void serverKeepsBookingRules() throws Exception {
        DataObject title = call("getCoachCourseTitle", "km", 2, "coachid", 0);
        // The title must name coach 1 as the student's coach (ordercoach 1) and offer seven days.
        assertEquals(1, title.getInt("ordercoach"));
        assertEquals(1, title.getInt("coachid"));
        assertEquals(7, title.getDataStore("data").size());

        DataObject day = day(3);
        // On day 3: a regular slot with two places, a regular slot with one place, and an overtime
        // slot (ifjs 1) with one place.
        int regular = slot(day, 0, 2), single = slot(day, 0, 1), overtime = slot(day, 1, 1);
        assertEquals("ok", save(regular));
        // Booking the same slot again is refused. A second regular slot that day is refused too,
        // while the overtime slot is still allowed; once taken, its single place makes it full.
        // Slot id 1 is already past.
        assertEquals("您已预约该时段", save(regular));
        assertEquals("您当天已有预约，不能重复预约", save(single));
        assertEquals("ok", save(overtime));
        assertEquals("该时段已约满", save(overtime));
        assertEquals("该时段已过，不能预约", save(1));
        DataObject after = day(3);
        // After the two bookings, day 3 reports isyy 1 and lists two booked slot ids in yyids.
        assertEquals(1, after.getInt("isyy"));
        assertEquals(2, after.getDataStore("yyids").size());

        // The overtime slot's startdate is matched against the student's orders to find the ddid
        // to withdraw.
        String overtimeStart = null, held = null;
        for (int i = 0; i < after.getDataStore("data").size(); i++) {
            if (after.getDataStore("data").getInt(i, "id") == overtime) overtimeStart = after.getDataStore("data").getString(i, "startdate");
        }
        DataStore mine = call("getStuOrderlist").getDataStore("data");
        for (int i = 0; i < mine.size(); i++) {
            if (mine.getString(i, "startdate").equals(overtimeStart)) held = mine.getString(i, "ddid");
        }
        // A withdrawal succeeds once; a second try and an unknown ddid are both refused, and the
        // freed place lets the overtime slot be booked again.
        assertEquals("ok", withdraw(held));
        assertEquals("该预约不能退单", withdraw(held));
        assertEquals("该预约不能退单", withdraw("1"));
        assertEquals("ok", save(overtime));
    }

    @Test
    public void myBookingsWithdrawOneAndRateTheDoneSession() throws Exception {
        DataObject day = day(5);
        // A regular slot on day 5 is booked first, so that row 0 of the list offers "退单"
        // (withdraw).
        assertEquals("ok", save(slot(day, 0, 2)));
        AppointmentPracticeCarActivity orders = Robolectric.setupActivity(AppointmentPracticeCarActivity.class);
        ListView list = orders.findViewById(R.id.practice_car_list);
        Student.until(() -> list.getAdapter() != null);
        int rows = list.getAdapter().getCount();
        View booked = list.getAdapter().getView(0, null, list);
        assertEquals("退单", ((TextView) booked.findViewById(R.id.online_car_operation)).getText().toString());
        booked.findViewById(R.id.online_about_car_rl).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
        Student.until(() -> "退单成功".equals(ShadowToast.getTextOfLatestToast()));
        // Withdrawing through the confirmation dialog removes exactly one row from the list.
        assertEquals(rows - 1, list.getAdapter().getCount());

        AppraiseActivity rate = Robolectric.buildActivity(AppraiseActivity.class, new Intent().putExtra("todayid", 1)).setup().get();
        TextView coach = rate.findViewById(R.id.username);
        // The rating screen for todayid 1 is used only after the coach's name has loaded.
        Student.until(() -> "王建国".equals(coach.getText().toString()));
        rate.findViewById(R.id.submit).performClick();
        // Submitting without stars is refused; three bars at 4.5 plus yes_ll then succeed, and a
        // second rating of the same session fails.
        assertEquals("请给教学评分", ShadowToast.getTextOfLatestToast());
        for (int bar : new int[]{R.id.star, R.id.professional_degree_star, R.id.car_health_star}) ((RatingBar) rate.findViewById(bar)).setRating(4.5f);
        rate.findViewById(R.id.yes_ll).performClick();
        rate.findViewById(R.id.submit).performClick();
        Student.until(rate::isFinishing);
        assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
        AppraiseActivity again = Robolectric.buildActivity(AppraiseActivity.class, new Intent().putExtra("todayid", 1)).setup().get();
        for (int bar : new int[]{R.id.star, R.id.professional_degree_star, R.id.car_health_star}) ((RatingBar) again.findViewById(bar)).setRating(5f);
        again.findViewById(R.id.submit).performClick();
        Student.until(() -> "评价失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void bookASlotOnTheSubjectTwoScreen() throws Exception {
        Activity screen = Robolectric.buildActivity(Student.ring("fragment.PracticeCarAppointment2Activity", Activity.class)).setup().get();
        RecyclerView grid = screen.findViewById(R.id.data_recyclerView);
        // The wait ends either when the slot grid gets an adapter or when the no-time view shows.
        Student.until(() -> grid.getAdapter() != null || screen.findViewById(R.id.no_time_list).getVisibility() == View.VISIBLE);
        RecyclerView.Adapter<?> first = grid.getAdapter();
        screen.findViewById(R.id.date_seven_tv).performClick();
        // Picking the seventh date replaces the adapter, and the wait is for a new one holding
        // five slots.
        Student.until(() -> grid.getAdapter() != first && grid.getAdapter().getItemCount() == 5);
        RecyclerView.Adapter<?> before = grid.getAdapter();
        // laidOut makes the grid create holders, so the holder at position 0 can be clicked.
        SignsTest.laidOut(grid).findViewHolderForAdapterPosition(0).itemView.performClick();
        screen.findViewById(R.id.make_appointment_practice_car).performClick();
        // A successful booking reloads the grid with a new adapter and shows "保存成功".
        Student.until(() -> grid.getAdapter() != before);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        SignsTest.laidOut(grid).findViewHolderForAdapterPosition(1).itemView.performClick();
        // Picking a second slot on the same day is refused by the screen in a dialog, whose text
        // differs from the server's message.
        assertEquals("您当天已有预约，不能再预约该天的时段", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content)).getText().toString());
    }
}
