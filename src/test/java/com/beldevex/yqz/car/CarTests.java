package com.beldevex.yqz.car;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.p244860950.myapp.application.IApp;
import com.p244860950.myapp.utils.SerializableMap;
import com.p244860950.LoginAs;
import com.p244860950.standin.StandIns;

import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** What the car-market tests share: the stand-ins, a logged-in student, the screens' views, waiting for replies. */
public final class CarTests {

    public static void servers() throws Exception {
        StandIns.start();
        IApp.putStringValue("yunautoUSP", "pttype", "1");
    }

    /** Signs student 1001 (13800000001) in, as LoginActivity leaves it. */
    public static void login() throws Exception {
        servers();
        LoginAs.student("13800000001", "abc123");
    }

    /** Runs the main looper until the condition holds (the client answers from worker threads); fails after 6 s. */
    public static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; !done.getAsBoolean(); i++) {
            if (i == 300) throw new AssertionError("not reached in time");
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The first view under root showing this text. */
    public static View text(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = text(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    public static View text(Activity a, String text) {
        return text(a.getWindow().getDecorView(), text);
    }

    /** Taps the view showing this text as a finger would: the first clickable view under it, else its adapter row's item click. */
    public static void tap(Activity a, String label) {
        tap(a.getWindow().getDecorView(), label);
    }

    public static void tap(View root, String label) {
        for (View v = text(root, label); v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.isClickable()) {
                v.performClick();
                return;
            }
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                list.performItemClick(v, list.getPositionForView(v), 0);
                return;
            }
        }
    }

    /** The extras the filter screens get from their list screen. */
    public static Intent filterIntent(Class<?> screen, String parameter, Map<String, Object> shown) {
        SerializableMap map = new SerializableMap();
        map.setMap(new HashMap<>(shown));
        Bundle bundle = new Bundle();
        bundle.putSerializable("map", map);
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("total", 0)
                .putExtra("parameter", parameter).putExtras(bundle);
    }
}
