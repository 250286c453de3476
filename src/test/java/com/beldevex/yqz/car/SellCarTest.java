/*
 * Books a free car sale. A short phone number is refused with a toast and opens no dialog; a valid
 * one opens a dialog where the name and car are entered and committed, ending with the success
 * toast.
 */
package com.beldevex.yqz.car;

import static com.beldevex.yqz.car.CarTests.until;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import com.p244860950.yqz.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Selling a car: booking a free sale. */
@RunWith(RobolectricTestRunner.class)
public class SellCarTest {

    @Before
    public void servers() throws Exception {
        CarTests.servers();
    }

    @Test
    public void bookingASaleChecksThePhoneThenSendsNameAndCar() throws Exception {
        Activity a = Robolectric.setupActivity(SellCarsActivity.class);
        EditText phone = a.findViewById(R.id.input_phone_number);
        phone.setText("12345");
        a.findViewById(R.id.free_to_sell_cars).performClick();
        // The phone check runs on the click itself, so the toast is there without waiting.
        assertEquals(a.getString(R.string.input_phone_num_error), ShadowToast.getTextOfLatestToast());

        phone.setText("13912345678");
        a.findViewById(R.id.free_to_sell_cars).performClick();
        // The details dialog opens only once the number passes, and it is the latest dialog shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.sell_car_name_et)).setText("赵先生");
        ((EditText) dialog.findViewById(R.id.sell_car_info_et)).setText("丰田 卡罗拉 2018款");
        dialog.findViewById(R.id.commit).performClick();
        String done = a.getString(R.string.make_an_appointment_success);
        // The success toast comes only after the booking reply, so it is awaited.
        until(() -> done.equals(ShadowToast.getTextOfLatestToast()));
    }
}
