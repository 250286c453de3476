/*
 * Checks BaseFragment's call order through Probe, a subclass that logs each hook as it is called.
 * Attaching Probe with commitNow runs initView and initData straight away. The test then refuses
 * one camera request and grants another, and expects each answer to reach the fragment with its
 * own request code.
 */
package com.p244860950.myapp.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The fragment base: views before data, and the permission flow answered to the fragment. */
@RunWith(RobolectricTestRunner.class)
public class BaseFragmentTest {

    public static class Probe extends BaseFragment {
        /**
         * Each hook appends one entry, so the final list shows both the order and the count of
         * calls.
         */
        final List<String> calls = new ArrayList<>();

        @Override
        public View initView(LayoutInflater inflater, ViewGroup container) {
            calls.add("view");
            return new FrameLayout(inflater.getContext());
        }

        @Override
        public void initData() {
            calls.add("data");
        }

        @Override
        public void permissionSuccess(int requestCode) {
            calls.add("granted " + requestCode);
        }

        @Override
        public void permissionFail(int requestCode) {
            calls.add("refused " + requestCode);
        }
    }

    @Test
    public void viewsThenDataThenPermissionAnswers() {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        Probe probe = new Probe();
        // commitNow attaches the fragment synchronously, so view and data are logged before any
        // permission call.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, probe).commitNow();
        String[] camera = {Manifest.permission.CAMERA};

        probe.requestPermission(camera, 546, activity, "需要相机权限");
        // The denial is fed in directly, with no system prompt. The fragment must answer it with a
        // dialog as well as with permissionFail.
        probe.onRequestPermissionsResult(546, camera, new int[]{PackageManager.PERMISSION_DENIED});
        assertNotNull(ShadowDialog.getLatestDialog());
        // Once the permission is held, the second request reaches permissionSuccess with 273
        // without any result callback being fed in.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        probe.requestPermission(camera, 273, activity, "需要相机权限");
        assertEquals(Arrays.asList("view", "data", "refused 546", "granted 273"), probe.calls);
    }
}
