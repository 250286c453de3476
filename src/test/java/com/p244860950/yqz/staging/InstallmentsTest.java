/*
 * Drives the installment, checkout, enrolment and payment-record screens under Robolectric. Each
 * test signs in with LoginAs.student or Screens.signedIn and builds its screen, in some tests from
 * an intent made the way the app makes it. It waits with idleUntil for the server's replies and
 * reads list rows through row. Server data for the setup and the checks comes from Screens.call.
 */
package com.p244860950.yqz.staging;

import static com.p244860950.yqz.Screens.call;
import static com.p244860950.yqz.Screens.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.p244860950.LoginAs;
import com.p244860950.myapp.application.IApp;
import com.p244860950.myapp.utils.DataObject;
import com.p244860950.myapp.utils.JsonUtil;
import com.p244860950.standin.StandIns;
import com.p244860950.yqz.R;
import com.p244860950.yqz.Screens;
import com.p244860950.yqz.adapter.PaymentRecordAdapter;
import com.p244860950.yqz.payactivate.PayActivity;
import com.p244860950.yqz.payactivate.PaymentRecordActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Installment packages, the student's plan, paying a period (which stays unpaid), enrolment details, payment records. */
@RunWith(RobolectricTestRunner.class)
@Config(application = IApp.class)
public class InstallmentsTest {

    @Before
    public void setUp() throws Exception {
        StandIns.start();
    }

    /** The installment screen as the found page opens it, with the packages of Pay.getTaoCanImg. */
    private static LearningInstallmentsActivity installments() throws Exception {
        DataObject list = new DataObject();
        // The packages are sorted by sindex and wrapped under "list", then passed as JSON in
        // sta_levellist, the extra the installment screen reads.
        list.put("list", call("Pay", "getTaoCanImg").getDataStore("list").sort("sindex"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LearningInstallmentsActivity.class)
                .putExtra("sta_levellist", JsonUtil.toJson(list));
        return Robolectric.buildActivity(LearningInstallmentsActivity.class, intent).setup().get();
    }

    private static View row(RecyclerView list, int position) {
        // Creating and binding a holder directly lets any position be read even when the
        // RecyclerView has laid out no rows.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(position));
        list.getAdapter().bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** The dialog holding view id, once the server's answer has opened it. */
    static Dialog dialogWith(int id) throws Exception {
        // The check for the view id matters, because an earlier dialog may still be the latest one
        // until the server's answer opens the new one.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void payingTheNextPeriodOpensTheCheckoutWhichStaysUnpaid() throws Exception {
        LoginAs.student("13800000001", "abc123");
        LearningInstallmentsActivity a = installments();
        RecyclerView list = a.findViewById(R.id.recyclerView);
        idleUntil(() -> list.getAdapter() != null);
        // The plan has five periods. Row 1's pay button is not clickable, and row 2 holds the
        // period that can be paid next.
        assertEquals(5, list.getAdapter().getItemCount());
        assertTrue(!row(list, 1).findViewById(R.id.pay_the_bills).isClickable());
        row(list, 2).findViewById(R.id.pay_the_bills).performClick();
        Dialog dialog = dialogWith(R.id.pay_money);
        // The dialog uses the full-width yen sign "￥" while the checkout uses "¥", so each check
        // compares the exact character.
        assertEquals("￥600.00", ((TextView) dialog.findViewById(R.id.pay_money)).getText().toString());
        dialog.findViewById(R.id.pay_topay).performClick();
        Intent pay = shadowOf(a).getNextStartedActivity();
        // The price travels in cents: ￥600.00 becomes "60000", and the package id is "12100".
        assertEquals("12100", pay.getStringExtra("pay_product_id"));
        assertEquals("60000", pay.getStringExtra("pay_product_rice_m"));

        PayActivity checkout = Robolectric.buildActivity(PayActivity.class, pay).setup().get();
        assertEquals("¥600.00", ((TextView) checkout.findViewById(R.id.pay_rice)).getText().toString());
        checkout.findViewById(R.id.pay_submit).performClick();
        // Submitting only shows the paying overlay and starts no screen, so the period stays
        // unpaid.
        assertEquals("支付中...", ((TextView) checkout.findViewById(R.id.pay_floating_layer_tv)).getText().toString());
        assertNull(shadowOf(checkout).getNextStartedActivity());
    }

    @Test
    public void planShowsTheNextPeriodAndItsPrice() throws Exception {
        LoginAs.student("13800000001", "abc123");
        StageManagementActivity a = Robolectric.setupActivity(StageManagementActivity.class);
        TextView term = a.findViewById(R.id.stage_management_term);
        // The plan screen shows the next period as "第2期" once its data arrives, and its pay button
        // opens the same ￥600.00 dialog.
        idleUntil(() -> "第2期".contentEquals(term.getText()));
        a.findViewById(R.id.pay_cost).performClick();
        assertEquals("￥600.00", ((TextView) dialogWith(R.id.pay_money).findViewById(R.id.pay_money)).getText().toString());
    }

    @Test
    public void checkoutWithoutAPriceAsksTheServerForThePackage() throws Exception {
        LoginAs.student("13800000001", "abc123");
        // Only pay_p_id 3 is given, with no price extras, so the price must come from the server.
        // It shows as "¥99.0", with one decimal, unlike the "¥600.00" built from the intent.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayActivity.class).putExtra("pay_p_id", 3);
        PayActivity a = Robolectric.buildActivity(PayActivity.class, intent).setup().get();
        TextView price = a.findViewById(R.id.pay_rice);
        idleUntil(() -> "¥99.0".contentEquals(price.getText()));
        assertEquals("¥99.0", price.getText().toString());
    }

    @Test
    public void enrolmentNeedsAPaidPlanAndAnIdCardOfNoOtherStudent() throws Exception {
        Screens.signedIn("13700001201", "abc123");
        // Another account first checks a name and ID card directly and must get flag 3. The screen
        // test then runs as the student with a different name and card.
        assertEquals(3, call("Pay", "checkStuinfo", "Stuname", "赵六", "cardid", "150402199901011234").getInt("flag"));
        LoginAs.student("13800000001", "abc123");
        RegistrationInformationActivity a = Robolectric.setupActivity(RegistrationInformationActivity.class);
        ((EditText) a.findViewById(R.id.ri_name)).setText("张伟");
        ((EditText) a.findViewById(R.id.ri_idcard)).setText("150702200003154321");
        a.findViewById(R.id.ri_submit).performClick();
        // The refusal appears as the ri_02 text in a dialog whose su_content view is waited for.
        assertEquals(a.getString(R.string.ri_02), ((TextView) dialogWith(R.id.su_content).findViewById(R.id.su_content)).getText().toString());
    }

    @Test
    public void paymentRecordsListThePaidOrders() throws Exception {
        LoginAs.student("13800000001", "abc123");
        PaymentRecordActivity a = Robolectric.setupActivity(PaymentRecordActivity.class);
        RecyclerView list = a.findViewById(R.id.recyclerView);
        idleUntil(() -> list.getAdapter() != null);
        assertTrue(list.getAdapter() instanceof PaymentRecordAdapter);
        // Three paid orders are expected; the last row shows the C1 first-period enrolment fee of
        // ¥800.00.
        assertEquals(3, list.getAdapter().getItemCount());
        View last = row(list, 2);
        assertEquals("C1 普通班分期 第一期 报名费", ((TextView) last.findViewById(R.id.payment_purpose)).getText().toString());
        assertEquals("¥800.00", ((TextView) last.findViewById(R.id.pay_money)).getText().toString());
    }
}
