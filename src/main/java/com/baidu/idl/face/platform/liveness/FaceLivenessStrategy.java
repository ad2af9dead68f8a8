/*
 * Runs a face liveness capture over camera frames, given either as NV21 preview bytes or as a
 * Bitmap. The first five calls are dropped, the next only plays a tip, and later frames go through
 * the face SDK detector and the quality checker. OK frames whose quality passes fill a cache of
 * crop and source images; after that the action tracker runs any configured actions until all pass
 * or time out. Other statuses play tips, and a long no-face spell or a quality timeout ends the
 * session. setConfig and setLivenessStrategyConfig must be called before frames arrive, because
 * detection reads config, previewRect, detectRect and callback.
 */
package com.baidu.idl.face.platform.liveness;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

import com.baidu.idl.face.platform.FaceConfig;
import com.baidu.idl.face.platform.FaceEnvironment;
import com.baidu.idl.face.platform.FaceSDKManager;
import com.baidu.idl.face.platform.FaceStatusNewEnum;
import com.baidu.idl.face.platform.ILivenessStrategy;
import com.baidu.idl.face.platform.ILivenessStrategyCallback;
import com.baidu.idl.face.platform.ILivenessViewCallback;
import com.baidu.idl.face.platform.LivenessTypeEnum;
import com.baidu.idl.face.platform.image.FaceImageProcessor;
import com.baidu.idl.face.platform.listener.ISecurityCallback;
import com.baidu.idl.face.platform.model.FaceDetectResult;
import com.baidu.idl.face.platform.model.FaceExtInfo;
import com.baidu.idl.face.platform.model.ImageInfo;
import com.baidu.idl.face.platform.sound.SoundPlayer;
import com.baidu.idl.face.platform.utils.EventTrackUtils;
import com.baidu.idl.main.facesdk.FaceInfo;
import com.baidu.idl.main.facesdk.model.BDFaceImageInstance;
import com.baidu.idl.main.facesdk.model.BDFaceSDKCommon;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FaceLivenessStrategy implements ILivenessStrategy {
    private Context context;
    private ISecurityCallback securityCallback;
    private ILivenessViewCallback viewCallback;

    private final FaceQualityChecker qualityChecker;
    private final SoundPlayer soundPlayer;
    private final FaceImageProcessor imageProcessor;
    private FaceConfig config;
    private ILivenessStrategyCallback callback;
    // 预览分辨率
    private Rect previewRect;
    // 检测范围
    private Rect detectRect;
    // 预览图像方向
    private int previewDegree;
    // 预览帧跳过
    private int frameSkipCount;

    private boolean tipShown = false;
    /**
     * Set on OK completion and on both timeouts; both frame entry points and handleDetectResult
     * drop work while it holds, and only reset() clears it.
     */
    private volatile boolean finished;
    private volatile boolean success = false;
    /**
     * Compared with each frame's live score to tell the action tracker whether the frame counts as
     * live; with the default 0, any score of 0 or more passes.
     */
    private float liveScoreThreshold;
    // 动作活体进度
    private final LivenessStateTracker stateTracker = new LivenessStateTracker();
    // 声音提示开关
    private volatile boolean soundEnabled = true;
    // 缓存图像个数
    private int cacheCount = 0;
    // 无人脸开始时间
    private long noFaceStartTime = 0;

    /**
     * Filled lazily by getTipText; only strings with a positive resource id are stored, so
     * unresolved statuses are looked up again on each call.
     */
    private Map<FaceStatusNewEnum, String> tipsCache = new HashMap<FaceStatusNewEnum, String>();
    /**
     * Keys take the form prefix_id_quality_millis, so entries for the same slot never replace each
     * other unless made in the same millisecond with the same score. On OK completion this map
     * object itself goes to the callback, so a later reset or face change clears what the callback
     * holds.
     */
    private HashMap<String, ImageInfo> bestCropImages = new HashMap<String, ImageInfo>();
    private HashMap<String, ImageInfo> bestSrcImages = new HashMap<String, ImageInfo>();

    /**
     * LivenessCrop collects the cached images; LivenessOK hands every OK frame to the action
     * tracker.
     */
    private volatile LivenessState state = LivenessState.LivenessCrop;

    /**
     * -1 means no face seen yet, so onFaceChanged skips clearing the cache for the first face.
     */
    private long lastFaceId = -1;

    private enum LivenessState {
        LivenessCrop,
        LivenessOK,
    }

    /**
     * Static, so one count is shared by all instances; the submit methods drop a frame while it is
     * above zero, and each task lowers it after detection.
     */
    private static volatile int runningTaskCount = 0;

    /**
     * Carries one bitmap into detectBitmap and then releases the running count.
     */
    private class BitmapTask implements Runnable {
        private Bitmap bitmap;

        public BitmapTask(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        @Override
        public void run() {
            detectBitmap(bitmap);
            runningTaskCount--;
        }
    }

    /**
     * Same as BitmapTask for NV21 preview bytes.
     */
    private class ByteArrayTask implements Runnable {
        private byte[] bytes;

        public ByteArrayTask(byte[] bytes) {
            this.bytes = bytes;
        }

        @Override
        public void run() {
            detectBytes(bytes);
            runningTaskCount--;
        }
    }

    public FaceLivenessStrategy(Context context) {
        this.context = context;
        qualityChecker = new FaceQualityChecker();
        soundPlayer = new SoundPlayer(context);
        imageProcessor = new FaceImageProcessor();
    }

    @Override
    public void livenessStrategy(byte[] bytes) {
        // Drops the first five calls; frameSkipCount is shared with the Bitmap entry point.
        if (frameSkipCount < 5) {
            frameSkipCount += 1;
            return;
        }
        // The first frame past the skip, and the first after each reset(), only logs the step
        // header and plays the beyond-frame tip; it is not detected.
        if (!tipShown) {
            EventTrackUtils.saveStringToFile("\n当前流程：");
            tipShown = true;
            // 超出预览框
            playTipSound(FaceStatusNewEnum.DetectRemindCodeBeyondPreviewFrame);
            return;
        }
        if (finished) {
            return;
        }
        submitBytes(bytes);
    }

    @Override
    public void livenessStrategy(Bitmap bitmap) {
        // Same gating as the byte entry point, sharing frameSkipCount and tipShown with it.
        if (frameSkipCount < 5) {
            frameSkipCount += 1;
            return;
        }

        if (!tipShown) {
            EventTrackUtils.saveStringToFile("\n当前流程：");
            tipShown = true;
            // 超出预览框
            playTipSound(FaceStatusNewEnum.DetectRemindCodeBeyondPreviewFrame);
            return;
        }

        if (finished) {
            return;
        }
        submitBitmap(bitmap);
    }

    @Override
    public void reset() {
        // Clears the cache, the tip and finish flags, the no-face clock and the action progress,
        // and returns to collecting. lastFaceId and frameSkipCount keep their values.
        cacheCount = 0;
        state = LivenessState.LivenessCrop;
        noFaceStartTime = 0;
        if (stateTracker.getCurrentType() != null) {
            stateTracker.reset();
        }
        if (soundPlayer != null) {
            soundPlayer.reset();
        }
        if (bestCropImages != null) {
            bestCropImages.clear();
        }
        if (bestSrcImages != null) {
            bestSrcImages.clear();
        }

        tipShown = false;
        finished = false;
    }

    public void setConfig(FaceConfig config) {
        this.config = config;
    }

    @Override
    public void setIsFrameExtraction(boolean isFrameExtraction) {

    }

    @Override
    public void setLiveScoreThreshold(float threshold) {
        this.liveScoreThreshold = threshold;
    }

    @Override
    public void setLivenessStrategyConfig(List<LivenessTypeEnum> list, Rect previewRect, Rect detectRect,
                                          ILivenessStrategyCallback callback) {
        // previewRect gives the width and height used to wrap NV21 bytes; detectRect is the region
        // given to the quality checks.
        this.previewRect = previewRect;
        this.detectRect = detectRect;
        this.callback = callback;
        stateTracker.setActionTypes(list);
    }

    @Override
    public void setLivenessStrategySoundEnable(boolean enable) {
        this.soundEnabled = enable;
    }

    @Override
    public void setPreviewDegree(int previewDegree) {
        this.previewDegree = previewDegree;
    }

    @Override
    public void setISecurityCallback(ISecurityCallback callback) {
        securityCallback = callback;
    }

    public void setViewCallback(ILivenessViewCallback callback) {
        this.viewCallback = callback;
    }

    /**
     * Only OK marks the session finished and attaches the two image maps; every other status,
     * including tips forwarded by playTipSound, is sent with null maps. Timeout callers set
     * finished themselves before calling.
     */
    private void notifyCompletion(FaceStatusNewEnum status) {
        if (callback != null) {
            HashMap<String, ImageInfo> images = null;
            HashMap<String, ImageInfo> bestImages = null;
            String title = null;
            if (status == FaceStatusNewEnum.OK) {
                finished = true;
                success = true;
                images = bestCropImages;
                bestImages = bestSrcImages;
                title = getTipText(status);

            } else {
                title = getTipText(status);
            }
            callback.onCollectCompletion(status, title, images, bestImages, -1);
        }
    }

    // 检测图片入口
    private void detectBitmap(Bitmap bitmap) {
        // The detected faces reach the security callback before any quality analysis runs.
        BDFaceImageInstance image = new BDFaceImageInstance(bitmap);
        FaceInfo[] faces = FaceSDKManager.getInstance().detect(image);
        if (securityCallback != null) {
            securityCallback.getFaceInfoForSecurity(faces);
        }
        FaceDetectResult result = buildDetectResult(faces, image);
        handleDetectResult(result, image);
    }

    // 检测预览帧入口
    private void detectBytes(byte[] bytes) {
        // Back camera uses 180 minus the preview degree and front uses 360 minus it; with
        // previewDegree 90 that is 90 and 270. The NV21 buffer must match previewRect's width and
        // height.
        int rotation = 0;
        if (config.isOpenBackCamera()) {
            rotation = 180 - previewDegree;
        } else {
            rotation = 360 - previewDegree;
        }
        BDFaceImageInstance image = new BDFaceImageInstance(bytes, previewRect.width(),
                previewRect.height(), BDFaceSDKCommon.BDFaceImageType.BDFACE_IMAGE_TYPE_YUV_NV21,
                rotation, config.getIsMirror());

        FaceInfo[] faces = FaceSDKManager.getInstance().detect(image);
        if (securityCallback != null) {
            securityCallback.getFaceInfoForSecurity(faces);
        }
        FaceDetectResult result = buildDetectResult(faces, image);

        handleDetectResult(result, image);
    }

    /**
     * Releases the frame image with destory() once the frame is handled; frames arriving after
     * completion are released at once.
     */
    private void handleDetectResult(FaceDetectResult result, BDFaceImageInstance image) {
        if (image == null) {
            return;
        }
        if (finished) {
            image.destory();
            return;
        }
        // An empty or missing face list restarts the quality state but leaves noFaceStartTime
        // alone and plays no tip.
        if (result == null || result.getFaceExtInfos() == null || result.getFaceExtInfos().length == 0) {
            image.destory();
            if (qualityChecker != null) {
                qualityChecker.resetState();
            }
            return;
        }

        FaceStatusNewEnum status = result.getStatus();
        // A face is back, so a later no-face spell is timed from its own start.
        if (status != FaceStatusNewEnum.DetectRemindCodeNoFaceDetected) {
            noFaceStartTime = 0;
        }
        // Only the first face is used when several are found.
        FaceExtInfo faceExtInfo = result.getFaceExtInfos()[0];
        if (status == FaceStatusNewEnum.OK) {
            if (faceExtInfo == null) {
                return;
            }
            if (viewCallback != null) {
                viewCallback.setFaceInfo(faceExtInfo);
            }
            EventTrackUtils.saveStringToFile("成功检测到人脸 ");
            // Each OK frame whose quality passes caches one crop and source pair. The switch to
            // LivenessOK happens on the next OK frame after the cache is full. With
            // getCacheImageNum() = 3, frames one to three fill the cache and frame four starts the
            // actions, or completes when there are none. With 0, the first OK frame does so with
            // empty maps.
            if (state == LivenessState.LivenessCrop) {
                onFaceChanged(faceExtInfo);
                if (cacheCount < config.getCacheImageNum()) {
                    if (processFace(image, faceExtInfo, cacheCount)) {
                        cacheCount++;
                    }
                } else {
                    EventTrackUtils.saveStringToFile("人脸质量校验通过 ");
                    // 进入通过状态
                    state = LivenessState.LivenessOK;
                }
            }
            if (state == LivenessState.LivenessOK) {
                if (stateTracker.getCurrentType() == null) {
                    notifyCompletion(FaceStatusNewEnum.OK);
                } else {
                    // The liveness flag is the score check; with a threshold of 0.8, a score of
                    // 0.75 gives false.
                    stateTracker.processFrame(faceExtInfo, image, faceExtInfo.getLiveScore() >= liveScoreThreshold);
                    if (stateTracker.isTimedOut()) {
                        // Set here because notifyCompletion marks only OK as finished.
                        finished = true;
                        notifyCompletion(FaceStatusNewEnum.FaceLivenessActionCodeTimeout);
                    } else if (stateTracker.isAllPassed()) {
                        notifyCompletion(FaceStatusNewEnum.OK);
                    } else {
                        // Moves on only when the current action has passed and another remains;
                        // the tip for the current action is then offered on every frame, and the
                        // sound player decides whether it plays and is forwarded.
                        if (stateTracker.isCurrentPassed() && stateTracker.hasNextAction()) {
                            stateTracker.advance();
                        }
                        playTipSound(stateTracker.getCurrentFaceStatus());
                    }
                }
            }

            image.destory();

        } else {
            // Checked before the status switch, so a quality timeout ends the session for any
            // non-OK status, no-face included.
            if (qualityChecker.isTimeout()) {
                image.destory();
                finished = true;
                notifyCompletion(FaceStatusNewEnum.DetectRemindCodeTimeout);
                return;
            }
            switch (status) {
                // 无脸
                case DetectRemindCodeNoFaceDetected:
                    // Set on the first no-face frame and cleared when a face returns or on reset,
                    // so the limit counts from the start of the current no-face spell.
                    if (noFaceStartTime == 0) {
                        noFaceStartTime = System.currentTimeMillis();
                    }
                    // With a limit of 10000 ms, a first no-face frame at time 0 starts the clock
                    // and one at 10001 ms ends the session; any face frame between them sets the
                    // start back to 0.
                    long pastTime = System.currentTimeMillis() - noFaceStartTime;
                    long limitTime = config.getTimeDetectModule();
                    image.destory();
                    // When the face disappears, enter the detection timeout logic
                    if (pastTime > limitTime) {
                        finished = true;
                        notifyCompletion(FaceStatusNewEnum.DetectRemindCodeTimeout);
                        return;
                    }
                    qualityChecker.resetState();
                    playTipSound(status);
                    break;
                // Other statuses play their tip and restart the quality state without ending the
                // session.
                default:
                    image.destory();
                    playTipSound(status);
                    qualityChecker.resetState();
                    break;
            }
        }
    }

    /**
     * Combines the checker's status for detectRect with the converted face infos and the current
     * time; returns null only when there is no image.
     */
    private FaceDetectResult buildDetectResult(FaceInfo[] faceInfos, BDFaceImageInstance image) {
        if (image == null) {
            return null;
        }
        FaceDetectResult detectResult = new FaceDetectResult();
        FaceExtInfo[] faceExtInfos = imageProcessor.toFaceExtInfos(faceInfos);
        FaceStatusNewEnum status = qualityChecker.detectStatus(detectRect, faceExtInfos, faceInfos, config);
        detectResult.setStatus(status);
        detectResult.setFaceExtInfos(faceExtInfos);
        detectResult.setTimestamp(System.currentTimeMillis());
        return detectResult;
    }

    /**
     * Returns true only when the quality check passes and the crop succeeds, which is what lets
     * handleDetectResult advance cacheCount. A failed check reports its status to the callback
     * with a last argument of 0 but does not finish the session.
     */
    private boolean processFace(BDFaceImageInstance srcImage, FaceExtInfo faceExtInfo, int id) {
        // 质量校验
        float qualityScore = 0f;
        FaceStatusNewEnum status = qualityChecker.checkQuality(faceExtInfo, config, detectRect);
        if (status != FaceStatusNewEnum.OK) {
            // 质量校验失败提示
            EventTrackUtils.saveStringToFile("人脸质量校验失败：" + getTipText(status) + " ");
            if (callback != null) {
                callback.onCollectCompletion(status, getTipText(status), null, null, 0);
            }
            return false;
        }
        // Read after a passing check; it becomes part of both image map keys.
        qualityScore = qualityChecker.getQualityScore();

        // 抠图方案选择
        imageProcessor.setConfig(config);

        // 裁剪图像
        BDFaceImageInstance cropImageInstance = FaceSDKManager.getInstance()
                .cropFace(srcImage, faceExtInfo.getmLandmarks(), config.getCropHeight(), config.getCropWidth());
        if (cropImageInstance == null) {
            return false;
        }
        // 保存裁剪图
        saveBestCropImage(faceExtInfo, cropImageInstance, id, qualityScore);
        // The crop instance is released right after its info is saved, while the source image
        // stays owned by handleDetectResult.
        cropImageInstance.destory();
        // 保存原图
        saveBestSrcImage(faceExtInfo, srcImage, id, qualityScore);
        return true;
    }

    private void saveBestSrcImage(FaceExtInfo faceExtInfo, BDFaceImageInstance image, int id, float quality) {
        // Only the first returned image is kept; for example id 2 and quality 0.85 give a key
        // starting with bestSrcSilenceImage_2_0.85_.
        ArrayList<ImageInfo> srcImages = imageProcessor.getSrcImages(faceExtInfo, image);
        if (srcImages != null && srcImages.size() > 0) {
            bestSrcImages.put("bestSrcSilenceImage_" + id + "_" + quality + "_"
                    + System.currentTimeMillis(), srcImages.get(0));
        }
    }

    private void saveBestCropImage(FaceExtInfo faceExtInfo, BDFaceImageInstance image, int id, float quality) {
        // Mirrors saveBestSrcImage for the cropped face.
        ArrayList<ImageInfo> cropImages = imageProcessor.getCropImages(faceExtInfo, image);
        if (cropImages != null && cropImages.size() > 0) {
            bestCropImages.put("bestCropSilenceImage_" + id + "_" + quality
                    + "_" + System.currentTimeMillis(), cropImages.get(0));
        }
    }

    /**
     * Returns an empty string when the status has no positive resource id or when the lookup
     * throws; the exception is printed, not rethrown.
     */
    private String getTipText(FaceStatusNewEnum status) {
        try {
            if (tipsCache.containsKey(status)) {
                return tipsCache.get(status);
            }
            int id = FaceEnvironment.getTipsId(status);
            if (id <= 0) {
                return "";
            }
            String tips = context.getResources().getString(id);
            tipsCache.put(status, tips);
            return tips;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The current sound switch is pushed to the player on every call, and the status goes to the
     * callback only when playSound returns true; a null status returns false with no effect.
     */
    private boolean playTipSound(FaceStatusNewEnum status) {
        if (status == null) {
            return false;
        }
        soundPlayer.setEnableSound(soundEnabled);
        boolean result = soundPlayer.playSound(status);
        if (result) {
            notifyCompletion(status);
        }
        return result;
    }

    /**
     * Runs the task on the calling thread; the counter check drops a frame while a task from any
     * instance is counted as running.
     */
    private void submitBitmap(Bitmap bitmap) {
        if (runningTaskCount > 0) {
            return;
        }
        runningTaskCount++;
        new BitmapTask(bitmap).run();
    }

    private void submitBytes(byte[] bytes) {
        if (runningTaskCount > 0) {
            return;
        }
        runningTaskCount++;
        new ByteArrayTask(bytes).run();
    }

    /**
     * A new face id restarts the quality state and the view. When a previous face existed, it also
     * drops the cached images, returns to collecting and calls initSecurityModule; the first face
     * only records its id. The action tracker is not reset here.
     */
    private void onFaceChanged(FaceExtInfo faceExtInfo) {
        if (faceExtInfo != null && faceExtInfo.getFaceId() != lastFaceId) {
            qualityChecker.resetState();
            if (lastFaceId != -1) {
                state = LivenessState.LivenessCrop;
                cacheCount = 0;
                initSecurityModule(context);
                if (bestCropImages != null) {
                    bestCropImages.clear();
                }
                if (bestSrcImages != null) {
                    bestSrcImages.clear();
                }
            }
            if (viewCallback != null) {
                viewCallback.viewReset();
            }
            lastFaceId = faceExtInfo.getFaceId();
        }
    }

    /**
     * Loads a class by name through reflection and invokes its public static no-argument method
     * wsd; any failure, such as the class being absent, is printed and ignored.
     */
    private void initSecurityModule(Context context) {
        if (context == null) {
            return;
        }
        try {
            Class<?> ascApi = Class.forName("com.baidu.liantian.jni.Asc");
            Method method = ascApi.getMethod("wsd");
            method.invoke(null);
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
