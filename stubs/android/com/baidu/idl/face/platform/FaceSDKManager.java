/*
 * Imitates the library's face manager with grey-level statistics, where the library locates faces
 * with its detection models. detect reports a single centred face whenever the frame's grey values
 * vary, and derives blur, brightness and liveness from that box. a marks an action done when the
 * face region's mean grey change since the last call passes a threshold, whatever the action.
 */
package com.baidu.idl.face.platform;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.baidu.idl.face.platform.model.FaceExtInfo;
import com.baidu.idl.main.facesdk.FaceInfo;
import com.baidu.idl.main.facesdk.model.BDFaceImageInstance;
import com.baidu.idl.main.facesdk.model.BDFaceSDKCommon;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the face-detection library's manager; detection and action scoring are plain stand-ins.
 */
public class FaceSDKManager {
    // 整帧灰度标准差低于此值视为无人脸
    private static final float NO_FACE_STD = 2f;
    // 人脸框占短边的比例
    private static final float FACE_RATIO = 0.6f;
    // 相邻像素最大灰度差（最清楚的边缘）达到此值时模糊度为 0
    private static final float SHARP_EDGE = 64f;
    // 框内灰度标准差达到此值时活体分为 1
    private static final float LIVE_STD = 50f;
    // 人脸区域平均灰度变化超过此值算完成动作
    private static final float ACTION_DIFF = 10f;

    private static FaceSDKManager instance;

    private FaceConfig faceConfig = new FaceConfig();
    private int faceId = 0;
    private boolean faceSeen = false;
    // 上一次动作检测的人脸区域灰度
    private int[] lastRegion;

    public static synchronized FaceSDKManager getInstance() {
        if (instance == null) {
            instance = new FaceSDKManager();
        }
        return instance;
    }

    public FaceConfig getFaceConfig() {
        return faceConfig;
    }

    public void setFaceConfig(FaceConfig faceConfig) {
        this.faceConfig = faceConfig;
    }

    /**
     * Forgets the tracked face and the last action region, so a new capture starts afresh.
     */
    public void resetTrack() {
        faceSeen = false;
        lastRegion = null;
    }

    /**
     * A frame whose grey values hardly vary holds no face. Any other holds one face in its centre,
     * whose id stays the same until a frame with no face.
     */
    public FaceInfo[] detect(BDFaceImageInstance image) {
        int[] pixels = image == null ? null : image.getPixels();
        if (pixels == null || pixels.length == 0) {
            resetTrack();
            return new FaceInfo[0];
        }
        double sum = 0;
        double sumSq = 0;
        for (int pixel : pixels) {
            int g = grey(pixel);
            sum += g;
            sumSq += g * g;
        }
        double mean = sum / pixels.length;
        if (Math.sqrt(Math.max(0, sumSq / pixels.length - mean * mean)) < NO_FACE_STD) {
            resetTrack();
            return new FaceInfo[0];
        }
        if (!faceSeen) {
            faceId++;
            faceSeen = true;
        }
        int width = image.getWidth();
        int height = image.getHeight();
        int side = Math.max(1, (int) (Math.min(width, height) * FACE_RATIO));
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        double boxSum = 0;
        double boxSq = 0;
        int maxDiff = 0;
        for (int y = top; y < top + side; y++) {
            for (int x = left; x < left + side; x++) {
                int g = grey(pixels[y * width + x]);
                boxSum += g;
                boxSq += g * g;
                if (x + 1 < left + side) {
                    maxDiff = Math.max(maxDiff, Math.abs(g - grey(pixels[y * width + x + 1])));
                }
                if (y + 1 < top + side) {
                    maxDiff = Math.max(maxDiff, Math.abs(g - grey(pixels[(y + 1) * width + x])));
                }
            }
        }
        int count = side * side;
        float illum = (float) (boxSum / count);
        float std = (float) Math.sqrt(Math.max(0, boxSq / count - illum * illum));
        float bluriness = Math.max(0f, 1f - maxDiff / SHARP_EDGE);
        float liveScore = Math.min(1f, std / LIVE_STD);
        float[] landmarks = new float[]{left, top, left + side, top, left + side, top + side, left, top + side};
        return new FaceInfo[]{new FaceInfo(faceId, left, top, side, side, landmarks, bluriness, illum, liveScore)};
    }

    /**
     * Cuts the box around the landmarks out of the image and scales it to width x height.
     */
    public BDFaceImageInstance cropFace(BDFaceImageInstance image, float[] landmarks, int height, int width) {
        int[] pixels = image == null ? null : image.getPixels();
        if (pixels == null || pixels.length == 0 || landmarks == null || landmarks.length < 2
                || width <= 0 || height <= 0) {
            return null;
        }
        float minX = landmarks[0];
        float minY = landmarks[1];
        float maxX = landmarks[0];
        float maxY = landmarks[1];
        for (int i = 0; i + 1 < landmarks.length; i += 2) {
            minX = Math.min(minX, landmarks[i]);
            maxX = Math.max(maxX, landmarks[i]);
            minY = Math.min(minY, landmarks[i + 1]);
            maxY = Math.max(maxY, landmarks[i + 1]);
        }
        Rect box = new Rect((int) minX, (int) minY, (int) Math.ceil(maxX), (int) Math.ceil(maxY));
        if (!box.intersect(0, 0, image.getWidth(), image.getHeight()) || box.isEmpty()) {
            return null;
        }
        Bitmap frame = Bitmap.createBitmap(pixels, image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        Bitmap face = Bitmap.createBitmap(frame, box.left, box.top, box.width(), box.height());
        return new BDFaceImageInstance(Bitmap.createScaledBitmap(face, width, height, true));
    }

    /**
     * Action scoring: the action counts as done (score 1) when isLivenessSuccess and the face
     * region's grey values changed clearly since the previous call. The action type is not looked
     * at.
     */
    public void a(BDFaceSDKCommon.BDFaceActionLiveType type, BDFaceImageInstance image, FaceExtInfo faceExtInfo,
                  boolean isLivenessSuccess, AtomicInteger score) {
        int[] pixels = image == null ? null : image.getPixels();
        if (pixels == null || faceExtInfo == null) {
            return;
        }
        Rect box = faceExtInfo.getFaceRect();
        if (!box.intersect(0, 0, image.getWidth(), image.getHeight()) || box.isEmpty()) {
            return;
        }
        int[] region = new int[box.width() * box.height()];
        int index = 0;
        for (int y = box.top; y < box.bottom; y++) {
            for (int x = box.left; x < box.right; x++) {
                region[index++] = grey(pixels[y * image.getWidth() + x]);
            }
        }
        if (isLivenessSuccess && lastRegion != null && lastRegion.length == region.length) {
            long diff = 0;
            for (int i = 0; i < region.length; i++) {
                diff += Math.abs(region[i] - lastRegion[i]);
            }
            if ((float) diff / region.length > ACTION_DIFF) {
                score.set(1);
            }
        }
        lastRegion = region;
    }

    private static int grey(int argb) {
        return (((argb >> 16) & 0xff) * 299 + ((argb >> 8) & 0xff) * 587 + (argb & 0xff) * 114) / 1000;
    }
}
