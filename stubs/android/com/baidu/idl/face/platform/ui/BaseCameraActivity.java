package com.baidu.idl.face.platform.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.Surface;
import android.view.WindowManager;

import com.baidu.idl.facelive.api.FaceLiveManager;

/**
 * Stand-in for the face-detection library's camera screen base: opens the camera, works out orientation.
 */
public class BaseCameraActivity extends Activity {
    protected Camera mCamera;
    protected Camera.Parameters mCameraParam;
    protected int mCameraId;
    // 预览帧尺寸（相机方向）
    protected int mPreviewWidth;
    protected int mPreviewHight;
    protected int mPreviewDegree;
    protected Rect mPreviewRect = new Rect();

    /**
     * Opens the front camera, or the back one when the config says so; camera 0 when there is
     * none facing that way. Null when the device has no camera.
     */
    protected Camera open() {
        int count = Camera.getNumberOfCameras();
        if (count == 0) {
            return null;
        }
        int facing = FaceLiveManager.getInstance().getFaceConfig().isOpenBackCamera()
                ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
        Camera.CameraInfo info = new Camera.CameraInfo();
        int index = 0;
        while (index < count) {
            Camera.getCameraInfo(index, info);
            if (info.facing == facing) {
                break;
            }
            index++;
        }
        mCameraId = index < count ? index : 0;
        return Camera.open(mCameraId);
    }

    /**
     * Degrees the preview must turn for the display rotation, from the opened camera's
     * orientation; the front camera's preview is mirrored, so its result is turned back.
     */
    protected int displayOrientation(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int degrees = 0;
        switch (windowManager.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                break;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(mCameraId, info);
        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360;
        } else {
            result = (info.orientation - degrees + 360) % 360;
        }
        return result;
    }
}
