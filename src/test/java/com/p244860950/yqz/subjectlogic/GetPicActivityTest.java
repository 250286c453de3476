/*
 * Runs the face-photo screen of subject-1 study under the FaceCamera shadow and checks three
 * outcomes: a passing photo, a covered lens followed by a bad signature, and a photo taken outside
 * study hours. setUp moves the JVM default time zone so that local time is a chosen hour. It also
 * logs in, writes the study keys and records the actions of the two broadcasts the screen may
 * send; tearDown restores the zone. takePhoto opens the screen, waits for the preview surface and
 * presses the shutter. Each test then reads the result, broadcasts, toasts, dialogs or services.
 */
package com.p244860950.yqz.subjectlogic;

import static com.p244860950.yqz.subjectlogic.Student.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.SurfaceView;
import android.widget.TextView;

import com.p244860950.LoginAs;
import com.p244860950.myapp.application.IApp;
import com.p244860950.standin.StandIns;
import com.p244860950.yqz.FaceCamera;
import com.p244860950.yqz.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/** The face photo during subject-1 study: taken with the front camera, checked by the server, which may end the study. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = FaceCamera.class)
public class GetPicActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Actions received by the receiver registered in setUp, in arrival order; each test instance
     * starts with an empty list.
     */
    private final List<String> sent = new ArrayList<>();
    /**
     * The default zone as it was when the instance was built, before setUp moves it, so tearDown
     * can put it back.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        FaceCamera.install();
        // The phone plays the screen's prompt (picsound) as a half-second sound.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.picsound),
                new ShadowMediaPlayer.MediaInfo(500, 0));
        // Local noon: the server's time then lies in the study hours (05:00-22:00).
        int hour = ZonedDateTime.now(ZoneOffset.UTC).getHour();
        // The offset always makes the local hour 12: local = hour + (48 - hour) % 24 - 12. For
        // example, UTC 03 gives 45 % 24 - 12 = +9, so local 12; UTC 20 gives 4 - 12 = -8, also
        // local 12. 48 - hour stays positive, so % never goes negative, and offsets stay within
        // -12 to +11. Minutes keep their UTC value.
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours((48 - hour) % 24 - 12)));
        LoginAs.student("13800000001", "abc123");
        IApp.putIntValue("yunautoUSP", "kmid", 1);
        IApp.putStringValue("yunautoUSP", "xskm_1", "7");
        IApp.putStringValue("yunautoUSP", "secret_key", "");
        // Both actions go to one receiver that stores only the action name, so the tests check
        // which broadcasts were sent, not their extras.
        IntentFilter filter = new IntentFilter("getpicsuccess.action");
        filter.addAction("validationtime.action");
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sent.add(intent.getAction());
            }
        }, filter);
    }

    @After
    public void tearDown() {
        // Put back because setUp and the out-of-hours test change the JVM-wide default zone.
        TimeZone.setDefault(zone);
    }

    @Test
    public void photoPassesAndStudyGoesOn() throws Exception {
        GetPicActivity screen = takePhoto();
        until(screen::isFinishing);
        // The screen must finish with RESULT_OK and close_page false. The default of true makes a
        // missing extra fail the check.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertFalse(shadowOf(screen).getResultIntent().getBooleanExtra("close_page", true));
        assertTrue(sent.contains("getpicsuccess.action"));
        assertEquals("拍照验证成功", ShadowToast.getTextOfLatestToast());
        // The study timer runs on: the service's last start is not paused.
        Intent service = null;
        // Drains every recorded service start and keeps the last one. If none was started, service
        // stays null and the next line throws.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) service = i;
        assertFalse(service.getBooleanExtra("pause", true));
    }

    @Test
    public void aCoveredLensIsRetriedAndAFailedSignEndsTheStudy() throws Exception {
        FaceCamera.covered = true;
        GetPicActivity screen = takePhoto();
        until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("未检测到人脸，请正对摄像头重新拍照", ShadowToast.getTextOfLatestToast());
        // With the lens covered, the screen stays open and the shutter is clickable again, so the
        // same screen takes the second photo.
        assertFalse(screen.isFinishing());
        assertTrue(screen.findViewById(R.id.gp_getpic).isClickable());
        // A request signed with another key than the server's (flag 7) ends the study.
        FaceCamera.covered = false;
        // Only the key changes before the next click. The test then waits for
        // validationtime.action, not for a finish.
        IApp.putStringValue("yunautoUSP", "secret_key", "not-the-server-key");
        screen.findViewById(R.id.gp_getpic).performClick();
        until(() -> sent.contains("validationtime.action"));
        assertEquals("验签失败！请退出重新学习！", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content)).getText().toString());
        // Confirming the dialog both finishes the screen and stops MyService, which is the next
        // stopped service the shadow reports.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(MyService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void aPhotoOutsideStudyHoursEndsTheStudy() throws Exception {
        // Local 23:00: the server's time lies outside the study hours.
        int hour = ZonedDateTime.now(ZoneOffset.UTC).getHour();
        // Same rule as in setUp with 59 in place of 48: local = hour + (59 - hour) % 24 - 12,
        // which is 23 mod 24. For example, UTC 05 gives 54 % 24 - 12 = -6, so local 23 of the
        // previous day. This overrides setUp's zone for this test only.
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours((59 - hour) % 24 - 12)));
        GetPicActivity screen = takePhoto();
        until(screen::isFinishing);
        // close_page must be true here; the default of false makes a missing extra fail. No
        // success broadcast may have gone out.
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("close_page", false));
        assertFalse(sent.contains("getpicsuccess.action"));
    }

    /** Opens the photo screen as the subject-1 practice does, lets its camera start and takes the picture. */
    private static GetPicActivity takePhoto() throws Exception {
        // kmtime 300, ispicfirst true and questions_type 0 are the extras the screen reads.
        // setup() creates and resumes it before the camera is touched.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GetPicActivity.class)
                .putExtra("kmtime", 300).putExtra("ispicfirst", true).putExtra("questions_type", 0);
        GetPicActivity screen = Robolectric.buildActivity(GetPicActivity.class, intent).setup().get();
        SurfaceView surface = screen.findViewById(R.id.gp_surface);
        // The wait ends once the surface holder has at least one callback registered. Only then is
        // FaceCamera.surfaceCreated called and the shutter pressed.
        until(() -> !shadowOf(surface).getFakeSurfaceHolder().getCallbacks().isEmpty());
        FaceCamera.surfaceCreated(surface);
        screen.findViewById(R.id.gp_getpic).performClick();
        return screen;
    }
}
