package com.p244860950.yqz;

import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import javax.imageio.ImageIO;

/**
 * The phone's cameras for the photo and scan tests: Robolectric's camera (a back one, id 0, and a
 * front one, id 1), whose picture is a JPEG of a face in front of it (Robolectric's own hands the
 * picture callback no bytes), or of nothing when the lens is covered. Use with
 * {@code @Config(shadows = FaceCamera.class)}.
 */
@Implements(Camera.class)
public class FaceCamera extends ShadowCamera {

    /** The lens is covered: the picture is one flat colour. */
    public static boolean covered;

    /** The camera opened last: the one whose preview the screen shows. */
    public static Camera opened;

    @RealObject
    private Camera camera;

    @Implementation
    protected static Camera open() {
        return open(0);
    }

    @Implementation
    protected static Camera open(int id) {
        return opened = ShadowCamera.open(id);
    }

    public static void install() {
        covered = false;
        ShadowCamera.clearCameraInfo();
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            ShadowCamera.addCameraInfo(id, info);
        }
    }

    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        BufferedImage picture = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = picture.createGraphics();
        g.setColor(new Color(200, 200, 190));
        g.fillRect(0, 0, 640, 480);
        if (!covered) {
            g.setColor(new Color(225, 180, 150));
            g.fillOval(220, 90, 200, 260);
            g.setColor(Color.DARK_GRAY);
            g.fillOval(270, 180, 30, 18);
            g.fillOval(340, 180, 30, 18);
            g.fillRect(290, 290, 60, 10);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(picture, "jpg", out);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        jpeg.onPictureTaken(out.toByteArray(), camera);
    }

    /** The surface of the screen's SurfaceView appears, as the system creates it. */
    public static void surfaceCreated(SurfaceView view) {
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
    }
}
