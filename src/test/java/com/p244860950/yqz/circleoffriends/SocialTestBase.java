package com.p244860950.yqz.circleoffriends;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.p244860950.LoginAs;
import com.p244860950.standin.StandIns;

import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Starts the stand-ins and signs a seeded student in; waits for the screens' server answers. */
public abstract class SocialTestBase {

    /** 张伟 (1001) unless a test signs another student in. */
    @Before
    public void signIn() throws Exception {
        StandIns.start();
        LoginAs.student("13800000001", "abc123");
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        if (!done.getAsBoolean()) throw new AssertionError("timed out");
    }

    /** The texts shown under a view, joined by "|". */
    static String texts(View v) {
        StringBuilder out = new StringBuilder();
        if (v.getVisibility() == View.VISIBLE && v instanceof TextView) out.append(((TextView) v).getText()).append('|');
        if (v.getVisibility() == View.VISIBLE && v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out.toString();
    }

    /** The texts of every row a list's adapter makes, visible or not. */
    static String rows(AdapterView<?> list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) out.append(texts(list.getAdapter().getView(i, null, list)));
        return out.toString();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }
}
