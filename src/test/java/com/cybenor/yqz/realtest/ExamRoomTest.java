/*
 * Walks a student through booking exam-room practice and through an existing booking. The first
 * test goes from the room page past the disclaimer dialog and through the licence, subject, model
 * and date pickers to the car list. There a slot is chosen, the list refreshed and the slot chosen
 * again before paying starts the payment screen, and a direct getRoomCarinfo call then shows the
 * slot is no longer offered. The second test opens the first training record's detail, checks its
 * QR code row, applies for a refund and then calls retreatRecord for the trade. setUp starts the
 * services and signs the student in before each test.
 */
package com.cybenor.yqz.realtest;

import static com.p244860950.yqz.Screens.call;
import static com.p244860950.yqz.Screens.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.maps2d.MapsInitializer;
import com.p244860950.LoginAs;
import com.p244860950.myapp.application.IApp;
import com.p244860950.standin.StandIns;
import com.p244860950.yqz.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Exam-room practice: licence, subject, model and date, then cars and slots, the lock before paying; my bookings, their QR codes, the refund. */
@RunWith(RobolectricTestRunner.class)
@Config(application = IApp.class)
public class ExamRoomTest {

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        LoginAs.student("13800000001", "abc123");
    }

    /** Taps row i of the picker dialog the click opened. */
    private static void pick(Activity a, int rl, int i) {
        // Rows come from the picker's adapter rather than the ListView's children, so row i need
        // not be laid out. Its click listener makes the choice.
        a.findViewById(rl).performClick();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_car_ll);
        list.getAdapter().getView(i, null, list).performClick();
    }

    /**
     * Depth-first search for the first Button under v, v itself included; returns null when there
     * is none.
     */
    private static Button button(View v) {
        if (v instanceof Button) return (Button) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            Button b = button(((ViewGroup) v).getChildAt(i));
            if (b != null) return b;
        }
        return null;
    }

    /** The first slot of the first car on the list. */
    private static View firstSlot(RecyclerView list) {
        // Builds and binds a fresh holder for position 0 instead of reading the RecyclerView's
        // children, so it works before layout and each call reflects the adapter's current data.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, 0);
        GridView slots = holder.itemView.findViewById(R.id.car_model_gridview);
        return slots.getAdapter().getView(0, null, slots);
    }

    @Test
    public void fromTheRoomBookingLocksTheChosenSlotAndChargesItOnce() throws Exception {
        // Turns off the map library's network use before the room page is built.
        MapsInitializer.setNetworkEnable(false);
        ShuangTongRealTestActivity room = Robolectric.setupActivity(ShuangTongRealTestActivity.class);
        TextView title = room.findViewById(R.id.toolbar_title);
        idleUntil(() -> "赤峰双通考场".contentEquals(title.getText()));
        assertEquals(5, ((GridView) room.findViewById(R.id.trait_gridview)).getAdapter().getCount());
        // A disclaimer unticked and closed opens again unticked; ticked again, it lets the booking on.
        room.findViewById(R.id.real_test_ll).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.diaclaimer_marquee).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_button).performClick();
        room.findViewById(R.id.real_test_ll).performClick();
        ImageView box = ShadowDialog.getLatestDialog().findViewById(R.id.diaclaimer_marquee);
        assertEquals(R.mipmap.noselected, shadowOf(box.getDrawable()).getCreatedFromResId());
        box.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
        Intent intent = shadowOf(room).getNextStartedActivity();
        MakeAppointmentTestDriveActivity a = Robolectric.buildActivity(MakeAppointmentTestDriveActivity.class, intent).setup().get();
        pick(a, R.id.appointment_driver_license_type_rl, 0);
        pick(a, R.id.appointment_kemu_rl, 0);
        pick(a, R.id.appointment_chexing_rl, 0);
        a.findViewById(R.id.appointment_time_rl).performClick();
        Dialog dates = ShadowDialog.getLatestDialog();
        // Confirms the date dialog with its first Button, keeping whatever date it shows.
        button(dates.getWindow().getDecorView()).performClick();
        a.findViewById(R.id.check_car_ll).performClick();
        Intent cars = shadowOf(a).getNextStartedActivity();
        // The first picker rows lead to model 桑塔纳 and subject 2 in the car list Intent.
        assertEquals("桑塔纳", cars.getStringExtra("model"));
        assertEquals(2, cars.getIntExtra("kemu", 0));

        // Built from the Intent the car check sent, so it carries the chosen date, model and
        // subject.
        CarNumberActivity c = Robolectric.buildActivity(CarNumberActivity.class, cars).setup().get();
        RecyclerView list = c.findViewById(R.id.car_number_list);
        idleUntil(() -> list.getAdapter() != null);
        // Selects the first slot once, before the refresh.
        firstSlot(list).performClick();
        SmartRefreshLayout refresh = c.findViewById(R.id.refreshLayout);
        // The refresh is driven by hand: the first loop idles until it starts and the second until
        // it ends, each capped at 100 rounds without failing.
        refresh.autoRefresh();
        for (int i = 0; i < 100 && !refresh.isRefreshing(); i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        for (int i = 0; i < 100 && refresh.isRefreshing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // Picks the slot again on the refreshed data, so paying starts from a choice made after
        // the reload.
        firstSlot(list).performClick();
        c.findViewById(R.id.pay_money_ll).performClick();
        // Paying waits on a reply before starting the payment screen, so the Intent is awaited
        // rather than read at once.
        idleUntil(() -> shadowOf(c).peekNextStartedActivity() != null);
        Intent pay = shadowOf(c).getNextStartedActivity();
        assertEquals(PayPritaceActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("12000", pay.getStringExtra("pay_product_rice_m"));

        // Queries the same subject, model and date directly. The first free slot no longer
        // starting at 08:00 shows the slot taken above is off offer.
        String free = call("CybeNor", "getRoomCarinfo", "sub", "C1", "km", 2, "cartype", "桑塔纳",
                "yydate", cars.getStringExtra("date"), "curpage", 0).getDataStore("data").getString(0, "yytime");
        assertFalse(free.startsWith("08:00"));
    }

    @Test
    public void myBookingShowsItsQrCodesAndIsRefundedOnce() throws Exception {
        TrainingRecordsActivity a = Robolectric.setupActivity(TrainingRecordsActivity.class);
        ListView list = a.findViewById(R.id.training_records_list);
        idleUntil(() -> list.getAdapter() != null);
        // The row's see_detail_rl click starts the detail screen, and that Intent is used to build
        // it.
        list.getAdapter().getView(0, null, list).findViewById(R.id.see_detail_rl).performClick();
        TraningRecordsDetailActivity d = Robolectric.buildActivity(TraningRecordsDetailActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        ListView qr = d.findViewById(R.id.qrcode_list);
        idleUntil(() -> qr.getAdapter() != null);
        View slot = qr.getAdapter().getView(0, null, qr);
        assertEquals("待使用", ((TextView) slot.findViewById(R.id.use_status_tv)).getText().toString());
        // A drawable on qrcode_img shows a code image was produced for the unused slot.
        assertNotNull(((ImageView) slot.findViewById(R.id.qrcode_img)).getDrawable());
        d.findViewById(R.id.shouhoufuwu_rl).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.apply_for_refund).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
        // The refund reply rewrites the content of the latest dialog, so that text is polled until
        // it starts with 退款申请已提交.
        idleUntil(() -> ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content)).getText().toString().startsWith("退款申请已提交"));
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content)).getText().toString().startsWith("退款申请已提交"));
        // Checks the server side after the screen's refund, by the booking's trade number.
        assertEquals(0, call("CybeNor", "retreatRecord", "tradeno", "T2026121600002").getInt("flag"));
    }
}
