/*
 * Opens the new-car and used-car detail screens for given ids and checks what the server data
 * fills in: dealers, same-type and similar cars, the model list, the picture banner, collecting,
 * calling the seller and sending a bargain offer. Each test logs in first through CarTests.login,
 * builds the screen from an intent that carries the car id, and waits with CarTests.until until
 * CarTests.text finds the expected text. smsCode reads the verification code from the log at
 * Store.LOG.
 */
package com.beldevex.yqz.car;

import static com.beldevex.yqz.car.CarTests.text;
import static com.beldevex.yqz.car.CarTests.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.p244860950.myapp.view.CycleViewPager;
import com.p244860950.standin.Store;
import com.p244860950.yqz.R;
import com.p244860950.yqz.subjectlogic.DragPhotoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/** New and used car details: dealers, same-type and similar cars, models, collecting, calling and bargaining. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h4000dp")
public class CarDetailTest {

    @Before
    public void login() throws Exception {
        // Runs before each test, so every screen opens as a logged-in user.
        CarTests.login();
    }

    private static Intent car(Class<?> screen, int id) {
        // The detail screens take the car from the int extra id.
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("id", id);
    }

    @Test
    public void newCarShowsDealersSameTypeModelsAndCollects() throws Exception {
        Activity a = Robolectric.buildActivity(CarNewDetailActivity.class, car(CarNewDetailActivity.class, 1)).setup().get();
        // Waits until both a dealer name and a same-type car show, then checks the guide price and
        // a second dealer.
        until(() -> text(a, "赤峰鑫源二手车行") != null && text(a, "奥迪 A4L") != null);
        assertNotNull(text(a, "指导价：¥11.99-13.59万"));
        assertNotNull(text(a, "赤峰恒通汽车销售"));

        a.findViewById(R.id.new_car_collection_ll).performClick();
        // Collecting is confirmed by the collection_success toast.
        until(() -> a.getString(R.string.collection_success).equals(ShadowToast.getTextOfLatestToast()));

        a.findViewById(R.id.new_car_configuration).performClick();
        // new_car_configuration opens a dialog listing models, and tapping one starts a detail
        // screen for that model's id, 1002 here.
        until(() -> text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "大众 朗逸 2024款 1.5L 自动满逸版") != null);
        CarTests.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "大众 朗逸 2024款 1.5L 自动满逸版");
        assertEquals(1002, shadowOf(a).getNextStartedActivity().getIntExtra("id", 0));
    }

    @Test
    public void aTapOnTheCarsPictureOpensThePhotoViewer() throws Exception {
        FragmentActivity a = Robolectric.buildActivity(CarNewDetailActivity.class, car(CarNewDetailActivity.class, 1)).setup().get();
        until(() -> text(a, "大众 朗逸") != null);
        ViewPager banner = ((CycleViewPager) a.getSupportFragmentManager().findFragmentById(R.id.new_car_cycleViewPager)).getViewPager();
        // A DOWN followed by an UP at the banner's centre, with no movement between them, is
        // delivered as a tap rather than a swipe.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            banner.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, banner.getWidth() / 2f, banner.getHeight() / 2f, 0));
        }
        // The viewer is started through the main looper, so the looper is idled first. The started
        // intent then builds the viewer, which pages through the car's two pictures.
        shadowOf(Looper.getMainLooper()).idle();
        DragPhotoActivity viewer = Robolectric.buildActivity(DragPhotoActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ((ViewPager) viewer.findViewById(R.id.viewpager)).getAdapter().getCount());
    }

    /** The code the stand-in "sent" to the phone: the SMS line of its log. */
    private static String smsCode(String phone) throws Exception {
        List<String> log = Files.readAllLines(Store.LOG.toPath(), StandardCharsets.UTF_8);
        for (int i = log.size() - 1; i >= 0; i--) {
            // Reads the latest line first and takes its last six characters as the code. With no
            // such line it returns an empty code instead of failing here.
            if (log.get(i).contains("SMS to " + phone)) return log.get(i).substring(log.get(i).length() - 6);
        }
        return "";
    }

    @Test
    public void usedCarShowsSimilarCarsCallsTheSellerAndTakesABargain() throws Exception {
        Activity a = Robolectric.buildActivity(SecondCarDetailActivity.class, car(SecondCarDetailActivity.class, 9)).setup().get();
        until(() -> text(a, "本田 雅阁 2016款 2.0L 舒适版") != null && text(a, "¥16.80万") != null);
        assertNotNull(text(a, "赤峰鑫源二手车行"));

        // The call dialog refuses ok until the disclaimer is ticked, showing a tick_diaclaimer
        // toast; clicking diaclaimer_marquee ticks it.
        a.findViewById(R.id.second_car_consulting_ll).performClick();
        Dialog call = ShadowDialog.getLatestDialog();
        call.findViewById(R.id.ok_button).performClick();
        assertEquals(a.getString(R.string.tick_diaclaimer), ShadowToast.getTextOfLatestToast());
        call.findViewById(R.id.diaclaimer_marquee).performClick();
        call.findViewById(R.id.ok_button).performClick();
        // Once ticked, ok starts a dial intent with the seller's tel: number.
        assertEquals("tel:04768332211", shadowOf(a).getNextStartedActivity().getData().toString());

        a.findViewById(R.id.second_car_bargain_ll).performClick();
        Dialog bargain = ShadowDialog.getLatestDialog();
        ((EditText) bargain.findViewById(R.id.phone_num_et)).setText("13912340000");
        TextView send = bargain.findViewById(R.id.get_verification_code);
        send.performClick();
        // The countdown text shows that the code was sent, so the log now has its line.
        until(() -> send.getText().toString().endsWith("秒后重发"));
        ((EditText) bargain.findViewById(R.id.verification_code_et)).setText(smsCode("13912340000"));
        ((EditText) bargain.findViewById(R.id.desired_price_et)).setText("15.5");
        // A correct code and a price submit the bargain, which is confirmed by a 提交成功！ toast.
        bargain.findViewById(R.id.commit).performClick();
        until(() -> "提交成功！".equals(ShadowToast.getTextOfLatestToast()));
    }
}
