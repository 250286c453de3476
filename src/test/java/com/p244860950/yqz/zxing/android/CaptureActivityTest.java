/*
 * Drives CaptureActivity for subject 2 (kmtype 2) under Robolectric, with native graphics and the
 * FaceCamera shadow. Each code is built as underscore-joined fields in Base64 and drawn by zxing
 * into a 640x480 NV21 preview frame. That frame is handed to the shadowed Camera's preview
 * callback as if the camera had seen it. BaseActivity.socketManager is static and outlives each
 * screen: scan() connects it only when it is null, and tearDown stops and clears it so the next
 * test connects again. await() idles the main looper until a condition holds, since scans, socket
 * replies and screen changes finish after the call that starts them.
 */
package com.p244860950.yqz.zxing.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.EncodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.p244860950.LoginAs;
import com.p244860950.myapp.application.BaseActivity;
import com.p244860950.myapp.application.IApp;
import com.p244860950.standin.StandIns;
import com.p244860950.yqz.FaceCamera;
import com.p244860950.yqz.R;
import com.p244860950.yqz.Screens;
import com.p244860950.yqz.subjectlogic.GetPicLocationActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/** Scan to train: the car's QR code from the camera (or the album), checked, then the sign-in on the platform. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = FaceCamera.class)
public class CaptureActivityTest {

    /** The training car of coach 王建国 (device 1504100001, in base 32 on its code). */
    private static final String PLATE = "蒙D·A1234学", DEVICE = new BigInteger("1504100001").toString(32);

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        FaceCamera.install();
        LoginAs.student("13800000001", "abc123");
        IApp.putStringValue("yunautoUSP", "phonenumber", "13800000001");
        IApp.putStringValue("yunautoUSP", "studystunum", "1504000000001001");
        IApp.putStringValue("yunautoUSP", "studycoachnum", "1504000000003201");
    }

    @After
    public void tearDown() {
        // Stops the socket left by this test. Setting the field to null makes the next test's
        // scan() connect again.
        if (BaseActivity.socketManager != null) BaseActivity.socketManager.stopSocketManager();
        BaseActivity.socketManager = null;
    }

    @Test
    public void coachAndStudentScanTheCarAndSignIn() throws Exception {
        // The car's coach scans the code the car shows and signs in.
        IApp.putIntValue("yunautoUSP", "iscoach", 1);
        // The coach flag is set to 1 first. A JRC code carries only the plate, the training type
        // C1, the type and the device in base 32.
        CaptureActivity coach = scan(code(PLATE, "C1", "JRC", DEVICE));
        // The screen finishes once the coach's sign-in has gone through; await fails after about
        // 300 rounds.
        await(coach::isFinishing);
        // The student scans its fresh code next to the car: his face is checked, then he signs in.
        IApp.putIntValue("yunautoUSP", "iscoach", 0);
        // The stored position differs from the code's by 0.0001 degree on each axis. The last
        // field is the current time in epoch seconds, so the code is fresh. In the refused table
        // the same code 60 seconds old is rejected as expired.
        IApp.putDoubleValue("yunautoUSP", "lo", 118.8891);
        IApp.putDoubleValue("yunautoUSP", "la", 42.2571);
        CaptureActivity student = scan(code(PLATE, "C1", "JRZ", DEVICE, "118.889", "42.257", "" + System.currentTimeMillis() / 1000));
        // The face check is started for a result, and that can happen after the scan returns.
        await(() -> shadowOf(student).peekNextStartedActivityForResult() != null);
        Intent check = shadowOf(student).getNextStartedActivityForResult().intent;
        assertEquals(GetPicLocationActivity.class.getName(), check.getComponent().getClassName());
        GetPicLocationActivity face = Robolectric.buildActivity(GetPicLocationActivity.class, check).setup().get();
        SurfaceView surface = face.findViewById(R.id.gp_surface);
        // The screen registers its surface callback later, so surfaceCreated is only fired once
        // the holder has one.
        await(() -> !shadowOf(surface).getFakeSurfaceHolder().getCallbacks().isEmpty());
        FaceCamera.surfaceCreated(surface);
        face.findViewById(R.id.gp_getpic).performClick();
        await(face::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(face).getResultCode());
        // The face screen's result is handed to the scanner by hand with receiveResult.
        shadowOf(student).receiveResult(check, Activity.RESULT_OK, new Intent());
        await(student::isFinishing);
        // The platform keeps the session: the server tells it as the session screen asks for it.
        assertEquals(PLATE, Screens.call("cybeNor", "getCybeNor", "id", 1).getString("plantnum"));
        assertEquals("王建国", Screens.call("cybeNor", "getCybeNor", "id", 1).getString("coachname"));
        // Message 0x8605 with 18 goes out on the shared socket; the wait that follows ends when
        // the record's plate reads empty.
        BaseActivity.socketManager.sendLoginOrLogoutMsg(18, 0x8605);
        await(() -> Screens.call("cybeNor", "getCybeNor", "id", 1).getString("plantnum").isEmpty());
        // The coach flag is set before the 0x8602 message goes out, and nothing is asserted after
        // it.
        IApp.putIntValue("yunautoUSP", "iscoach", 1);
        BaseActivity.socketManager.sendLoginOrLogoutMsg(2, 0x8602);
    }

    @Test
    public void refusesWhatTheRulesReject() throws Exception {
        IApp.putIntValue("yunautoUSP", "iscoach", 0);
        // Each row pairs a code with the dialog text it must produce. The rows cover a B2 car for
        // a C1 student, an unknown type "XYZ", a device that is not the car's, a JRZ code 60
        // seconds old, and text that is not Base64.
        String[][] refused = {
                {code(PLATE, "B2", "JRC", DEVICE), "该车机培训类型与您的学车类型不匹配：车机培训类型：B2。您的学车类型：C1。"},
                {code(PLATE, "C1", "XYZ", DEVICE), "二维码不正确！请扫描正确的二维码！"},
                {code(PLATE, "C1", "JRC", "wxyz"), "二维码不正确！请扫描正确的二维码！"},
                {code(PLATE, "C1", "JRZ", DEVICE, "118.889", "42.257", "" + (System.currentTimeMillis() / 1000 - 60)), "二维码已过期！请重新扫码！"},
                {"not a code", "二维码不正确！请扫描正确的二维码！"}};
        // Every row builds a new screen, but the socket connected by the first scan() is reused.
        for (String[] code : refused) {
            CaptureActivity screen = scan(code[0]);
            // From the second row on, the latest dialog may still be the previous row's, so the
            // check also requires that it is showing.
            await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            assertEquals(code[1], ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content)).getText().toString());
            ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
            // Pressing OK on any refusal closes the scanner.
            assertTrue(screen.isFinishing());
        }
        // A code picked from the album is never taken.
        File picture = File.createTempFile("car", ".png");
        // The album picture is a 300-pixel code saved as a PNG in a temporary file.
        ImageIO.write(image(qr(code(PLATE, "C1", "JRC", DEVICE), 300)), "png", picture);
        // Built without scan(), so no socket is waited for and no preview frame is given.
        CaptureActivity screen = Robolectric.buildActivity(CaptureActivity.class, new Intent().putExtra("kmtype", 2)).setup().get();
        screen.findViewById(R.id.albumLayout).performClick();
        // The album button starts an ACTION_PICK for a result; this line throws if nothing was
        // started.
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertEquals("二维码不正确，请重新扫描", ShadowToast.getTextOfLatestToast());
        // Unlike a camera scan, the album's code leaves only a toast and the screen stays open.
        assertTrue(!screen.isFinishing());
    }

    /** Opens the scanner (subject 2) on the app's platform link and shows its camera the code. */
    private static CaptureActivity scan(String code) throws Exception {
        // kmtype 2 selects subject 2 on the screen.
        CaptureActivity screen = Robolectric.buildActivity(CaptureActivity.class, new Intent().putExtra("kmtype", 2)).setup().get();
        // Connects only when no manager is left from an earlier scan() in the same test.
        if (BaseActivity.socketManager == null) screen.connectSocket();
        await(() -> BaseActivity.socketManager.getSocketConnect());
        // Firing surfaceCreated on the preview view starts the camera before the frame is given.
        FaceCamera.surfaceCreated(screen.findViewById(R.id.preview_view));
        // Reflection reads the camera manager's private field "camera" to reach the Camera that
        // Robolectric shadows. Renaming that field breaks this line.
        Field open = screen.getCameraManager().getClass().getDeclaredField("camera");
        open.setAccessible(true);
        // A 400-pixel code drawn into one NV21 frame goes to the preview callback, exactly once
        // per scan.
        shadowOf((Camera) open.get(screen.getCameraManager())).invokePreviewCallback(frame(qr(code, 400)));
        return screen;
    }

    private static String code(String... fields) {
        // Joins the fields with "_" and encodes the UTF-8 bytes in Base64; for example, code("a",
        // "b") gives "YV9i".
        return Base64.getEncoder().encodeToString(String.join("_", fields).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The code of text, drawn with the encoder's mask unless zxing's detector cannot find it on the
     * camera's frame, then with the first mask it can: in a few codes (some in a thousand of the JRZ
     * codes, which hold the time) the data looks like a finder pattern, and the screen waits for
     * another frame that the test never gives.
     */
    public static BitMatrix qr(String text, int size) throws Exception {
        // The first try uses the encoder's own mask choice.
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
        // Masks 0 to 7 are tried in order until readable() decodes the frame. If none works, the
        // code drawn with mask 7 is returned.
        for (int mask = 0; mask < 8 && !readable(qr); mask++) {
            qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, Map.of(EncodeHintType.QR_MASK_PATTERN, mask));
        }
        return qr;
    }

    private static boolean readable(BitMatrix qr) {
        try {
            // The frame is decoded the same way the camera would see it: the luminance plane of
            // the 640x480 NV21 frame. Any ReaderException, whether a missed finder, a bad checksum
            // or a bad format, counts as unreadable.
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(frame(qr), 640, 480, 0, 0, 640, 480, false)))) != null;
        } catch (ReaderException e) {
            return false;
        }
    }

    /** A 640x480 NV21 preview frame showing the code on white. */
    public static byte[] frame(BitMatrix qr) {
        // 640*480*3/2 = 460800 bytes: 307200 of luminance, then the chroma. Filling with 0xff
        // leaves the background white.
        byte[] nv21 = new byte[640 * 480 * 3 / 2];
        java.util.Arrays.fill(nv21, (byte) 0xff);
        for (int y = 0; y < qr.getHeight(); y++) {
            for (int x = 0; x < qr.getWidth(); x++) {
                // The code is placed 40 rows down and 120 columns in. It stays in the luminance
                // plane only while its height is at most 440 and its width at most 520, so 300 and
                // 400 both fit.
                if (qr.get(x, y)) nv21[(y + 40) * 640 + x + 120] = 0;
            }
        }
        return nv21;
    }

    private static BufferedImage image(BitMatrix qr) {
        // Dark modules become black (0) and light ones white (0xffffff), for the PNG the album
        // test saves.
        BufferedImage image = new BufferedImage(qr.getWidth(), qr.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < qr.getHeight(); y++) {
            for (int x = 0; x < qr.getWidth(); x++) image.setRGB(x, y, qr.get(x, y) ? 0 : 0xffffff);
        }
        return image;
    }

    /**
     * Up to 300 rounds of idling the main looper and sleeping 10 ms, so at least 3 seconds. The
     * final call asserts the condition, so a timeout fails the test.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 300 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }
}
