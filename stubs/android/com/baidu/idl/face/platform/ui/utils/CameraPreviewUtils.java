package com.baidu.idl.face.platform.ui.utils;

import android.graphics.Point;
import android.hardware.Camera;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the face-detection library's preview size helper.
 */
public class CameraPreviewUtils {
    // 视频期望尺寸
    private static final int VIDEO_WIDTH = 640;
    private static final int VIDEO_HEIGHT = 480;

    /**
     * The supported preview size nearest to the wanted one.
     */
    public static Point getBestPreview(Camera.Parameters parameters, Point wanted) {
        return nearest(parameters.getSupportedPreviewSizes(), wanted.x, wanted.y, parameters.getPreviewSize());
    }

    /**
     * The supported video size nearest to 640x480; the preview sizes stand in when the camera
     * lists no video sizes.
     */
    public static Point getBestVideoPreview(Camera.Parameters parameters) {
        List<Camera.Size> sizes = parameters.getSupportedVideoSizes();
        if (sizes == null || sizes.isEmpty()) {
            sizes = parameters.getSupportedPreviewSizes();
        }
        return nearest(sizes, VIDEO_WIDTH, VIDEO_HEIGHT, parameters.getPreviewSize());
    }

    /**
     * The size nearest to 640x480 that is both a preview and a video size; the best preview size
     * when there is none.
     */
    public static Point getBestVideoForSameSize(Camera.Parameters parameters) {
        List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
        List<Camera.Size> videoSizes = parameters.getSupportedVideoSizes();
        List<Camera.Size> sameSizes = new ArrayList<Camera.Size>();
        if (previewSizes != null && videoSizes != null) {
            for (Camera.Size size : previewSizes) {
                if (videoSizes.contains(size)) {
                    sameSizes.add(size);
                }
            }
        }
        if (sameSizes.isEmpty()) {
            return getBestPreview(parameters, new Point(VIDEO_WIDTH, VIDEO_HEIGHT));
        }
        return nearest(sameSizes, VIDEO_WIDTH, VIDEO_HEIGHT, parameters.getPreviewSize());
    }

    private static Point nearest(List<Camera.Size> sizes, int width, int height, Camera.Size fallback) {
        Camera.Size best = fallback;
        long bestDistance = Long.MAX_VALUE;
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                long dx = size.width - width;
                long dy = size.height - height;
                long distance = dx * dx + dy * dy;
                if (distance < bestDistance) {
                    bestDistance = distance;
                    best = size;
                }
            }
        }
        if (best == null) {
            return new Point(width, height);
        }
        return new Point(best.width, best.height);
    }
}
