package com.obmelor.xianxia;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Takes one still picture and saves it as filepath/filename, then finishes. Extras: type ("front"
 * picks the front camera, anything else the back one), filepath, filename, and cam_width and
 * cam_height, the wanted picture size (the closest size the camera offers is used). The preview
 * runs into an off-screen texture, so nothing is shown. Without the CAMERA grant the camera does
 * not open and the screen just finishes.
 */
public class WebcamActivity extends Activity {
    /** Set when the screen has been created; startWebcamService clears it first. */
    public static boolean isCreate;

    private Camera camera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isCreate = true;
        Intent in = getIntent();
        final File file = new File(in.getStringExtra("filepath"), in.getStringExtra("filename"));
        try {
            camera = Camera.open(cameraId("front".equals(in.getStringExtra("type"))
                    ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK));
            Camera.Parameters p = camera.getParameters();
            Camera.Size size = closest(p.getSupportedPictureSizes(), in.getIntExtra("cam_width", 0), in.getIntExtra("cam_height", 0));
            if (size != null) {
                p.setPictureSize(size.width, size.height);
                camera.setParameters(p);
            }
            camera.setPreviewTexture(new SurfaceTexture(0));
            camera.startPreview();
            camera.takePicture(null, null, (data, cam) -> {
                save(file, data);
                finish();
            });
        } catch (Exception e) {
            Log.e("WebcamActivity", "camera failed", e);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
        super.onDestroy();
    }

    /** The first camera facing that way; camera 0 when none does. */
    private static int cameraId(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return 0;
    }

    /** The offered size nearest width x height; null when no size was asked for or none is offered. */
    private static Camera.Size closest(List<Camera.Size> sizes, int width, int height) {
        Camera.Size best = null;
        if (width <= 0 || height <= 0 || sizes == null) {
            return null;
        }
        for (Camera.Size s : sizes) {
            if (best == null || Math.abs(s.width - width) + Math.abs(s.height - height)
                    < Math.abs(best.width - width) + Math.abs(best.height - height)) {
                best = s;
            }
        }
        return best;
    }

    private static void save(File file, byte[] jpeg) {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(jpeg);
        } catch (IOException e) {
            Log.e("WebcamActivity", "cannot save " + file, e);
        }
    }
}
