/*
 * Signs the student in and opens the car-order list. It checks that the list shows the car deposit
 * order and its amount but leaves out a practice-driving order, then follows the customer-service
 * button through its confirm dialog to a dial Intent.
 */
package com.beldevex.yqz.car;

import static com.beldevex.yqz.car.CarTests.text;
import static com.beldevex.yqz.car.CarTests.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.p244860950.yqz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** My car orders, and calling customer service from one. */
@RunWith(RobolectricTestRunner.class)
public class CarOrdersTest {

    @Test
    public void ordersListsTheStudentsCarOrdersOnly() throws Exception {
        CarTests.login();
        Activity a = Robolectric.setupActivity(BuyCarListActivity.class);
        until(() -> text(a, "大众 朗逸 定金") != null);
        assertNotNull(text(a, "¥500.00"));
        // A practice-driving order title must be absent, since this list holds car orders only.
        assertNull(text(a, "考场模拟练车 1 小时"));

        text(a, "联系客服").performClick();
        // The confirm dialog's ok button leads to ACTION_DIAL, which only opens the dialer and
        // needs no call permission.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0123 4567890", dial.getData().toString());
    }
}
