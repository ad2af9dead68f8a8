package com.baidu.idl.face.platform.ui.utils;

import android.hardware.Camera;

/**
 * Stand-in for the face-detection library's camera helper.
 */
public class CameraUtils {

    /**
     * Stops the preview callbacks and releases the camera.
     */
    public static void releaseCamera(Camera camera) {
        if (camera == null) {
            return;
        }
        try {
            camera.setPreviewCallback(null);
            camera.release();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }
}
