/*
 * Opens the camera, sets JPEG picture format, display rotation and a preview size, starts the
 * preview on a TextureView, then prepares a MediaRecorder that shares the same camera and writes
 * an MP4 into a "vrecord" folder under the app's files directory. startPreview calls
 * initMediaRecorder as its last step, so true means the preview is running and the recorder is
 * prepared. The preview degree stored during setup is reused for the recorder's orientation hint.
 * The save path is built once and cached in currentSaveName. The texture and media-listener
 * callbacks are empty or return fixed values.
 */
package com.baidu.idl.face.platform.ui;

import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Build;
import android.text.TextUtils;
import android.view.TextureView;

import com.baidu.idl.face.platform.manager.TimeManager;
import com.baidu.idl.face.platform.ui.task.MediaListener;
import com.baidu.idl.face.platform.ui.utils.CameraPreviewUtils;
import com.baidu.idl.face.platform.ui.utils.CameraUtils;
import com.baidu.idl.face.platform.utils.FileUtils;
import com.baidu.idl.facelive.api.FaceLiveManager;

import java.io.File;
import java.io.IOException;

public class BaseRecordActivity extends BaseCameraActivity 
        implements TextureView.SurfaceTextureListener, MediaListener {

    /**
     * Created in initMediaRecorder and set back to null by releaseMediaRecorder; while it is
     * non-null the camera is unlocked for its use.
     */
    protected MediaRecorder mMediaRecorder;
    /**
     * 保存视频的文件夹路径
     */
    private static final String VIDEO_FILE_DIC = "/vrecord";
    /**
     * 当次录制视频的文件名称
     */
    protected String currentSaveName = null;
    /**
     * 视频后缀
     **/
    protected String videoExName = null;

    /**
     * 开启预览 添加录视频相关初始化
     */
    protected boolean startPreview(TextureView view) {
        // An already open camera is reused; open failures are only logged, which leaves mCamera
        // null so the check below returns false.
        if (mCamera == null) {
            try {
                mCamera = open();
            } catch (RuntimeException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (mCamera == null) {
            return false;
        }
        // Parameters are fetched once and cached, so later calls change the same object instead of
        // rereading the camera.
        if (mCameraParam == null) {
            mCameraParam = mCamera.getParameters();
        }
        mCameraParam.setPictureFormat(ImageFormat.JPEG);

        final int displayOrientation = displayOrientation(this);
        mCamera.setDisplayOrientation(displayOrientation);
        // The "rotation" parameter gives captured JPEGs the same angle as the display, and
        // mPreviewDegree keeps it for the recorder's orientation hint.
        mCameraParam.set("rotation", displayOrientation);
        mPreviewDegree = displayOrientation;

        Point point;
        // 适配异常机型
        if (Build.MODEL.equals("M5 Note")) {
            point = CameraPreviewUtils.getBestVideoForSameSize(mCameraParam);
        } else {
            point = CameraPreviewUtils.getBestPreview(mCameraParam, new Point(640, 480));
        }
        mPreviewWidth = point.x;
        mPreviewHight = point.y;
        // Width and height are swapped here, so a 640x480 preview gives a rect 480 wide and 640
        // tall.
        mPreviewRect.set(0, 0, mPreviewHight, mPreviewWidth);

        mCameraParam.setPreviewSize(mPreviewWidth, mPreviewHight);
        mCamera.setParameters(mCameraParam);
        // If the preview cannot start, the camera is released and nulled so the next startPreview
        // opens it afresh.
        try {
            mCamera.setPreviewTexture(view.getSurfaceTexture());
            mCamera.startPreview();
        } catch (RuntimeException e) {
            e.printStackTrace();
            CameraUtils.releaseCamera(mCamera);
            mCamera = null;
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            CameraUtils.releaseCamera(mCamera);
            mCamera = null;
            return false;
        }
        return initMediaRecorder(mCameraParam, view);
    }

    /**
     * The frame size starts from the 480p time-lapse profile with width and height overwritten;
     * the named model reuses the preview size so recording and preview match.
     */
    protected boolean initMediaRecorder(Camera.Parameters parameters, TextureView view) {
        Point point;
        if (Build.MODEL.equals("M5 Note")) {
            point = new Point(mPreviewWidth, mPreviewHight);
        } else {
            point = CameraPreviewUtils.getBestVideoPreview(parameters);
        }
        CamcorderProfile camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_TIME_LAPSE_480P);
        camcorderProfile.videoFrameWidth = point.x;
        camcorderProfile.videoFrameHeight = point.y;
        mMediaRecorder = new MediaRecorder();
        // The camera must be unlocked before MediaRecorder.setCamera can take it;
        // releaseMediaRecorder locks it again.
        mCamera.unlock();
        mMediaRecorder.setCamera(mCamera);
        mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        try {
            // A profile the device rejects is only logged, and setup continues to prepare.
            mMediaRecorder.setProfile(camcorderProfile);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The hint follows the camera facing, kept within 0..359 as the recorder requires. For
        // example, with mPreviewDegree 90 the front camera gives 360-90=270 and the back camera
        // gives 180-90=90; with 0 the front camera gives 0, and with 270 the back camera gives 270.
        if (!FaceLiveManager.getInstance().getFaceConfig().isOpenBackCamera()) {
            mMediaRecorder.setOrientationHint((360 - mPreviewDegree) % 360);
        } else {
            mMediaRecorder.setOrientationHint((540 - mPreviewDegree) % 360);
        }
        // getCurrentSaveName caches its path, so repeated setups in one session write to the same
        // file.
        mMediaRecorder.setOutputFile(getCurrentSaveName());
        try {
            // The activity registers as texture listener only after a successful prepare; on
            // failure the recorder is released and false returned while the preview keeps running.
            mMediaRecorder.prepare();
            view.setSurfaceTextureListener(this);
            return true;
        } catch (IllegalStateException e) {
            releaseMediaRecorder();
            return false;
        } catch (IOException e) {
            releaseMediaRecorder();
            return false;
        }
    }

    /**
     * 停止预览并释放相机
     */
    protected void stopPreview() {
        // The finally block releases and nulls the camera even when stopPreview throws.
        if (mCamera != null) {
            try {
                mCamera.stopPreview();
            } catch (RuntimeException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                CameraUtils.releaseCamera(mCamera);
                mCamera = null;
            }
        }
    }

    /**
     * 释放录制相机
     */
    protected void releaseMediaRecorder() {
        // reset before release returns the recorder to its idle state; lock hands the camera back
        // to this process after recording.
        if (mMediaRecorder != null) {
            mMediaRecorder.reset();
            mMediaRecorder.release();
            mMediaRecorder = null;
            mCamera.lock();
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        
    }

    /**
     * Returning false leaves releasing the SurfaceTexture to the app instead of the TextureView.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        
    }

    /**
     * 保存录制视频的路径
     */
    protected String getCurrentSaveName() {
        // An empty string counts as unset too; once set, the same path is returned until
        // currentSaveName is cleared.
        if (TextUtils.isEmpty(currentSaveName)) {
            File file = getFilesDir();
            if (file == null) {
                return null;
            }
            file = new File(file.toString() + VIDEO_FILE_DIC);
            if (!file.exists()) {
                // mkdir creates only the last level, which is enough because getFilesDir already
                // exists.
                file.mkdir();
            }
            // videoExName keeps the "/name.mp4" part, built from TimeManager.getDate(), for
            // callers needing just the file name.
            videoExName = "/" + TimeManager.getDate() + ".mp4";
            currentSaveName = file + videoExName;
        }
        return currentSaveName;
    }

    /**
     * 删除录制完成的视频
     */
    protected void deleteVideo() {
        // Removes the whole vrecord folder, so every saved video goes; currentSaveName is not
        // cleared and still points at the deleted path.
        File file = new File(getFilesDir() + VIDEO_FILE_DIC);
        FileUtils.deleteDir(file);
    }

    /**
     * Always returns 0 whatever isCompressFinish is.
     */
    @Override
    public int doInBackground(boolean isCompressFinish) {
        return 0;
    }

    @Override
    public void onPostExecute(Integer result) {
    }
}
