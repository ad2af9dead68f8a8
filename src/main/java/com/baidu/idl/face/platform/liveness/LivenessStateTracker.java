/*
 * Tracks progress through an ordered list of liveness actions (blink, open mouth, head turns and
 * nods) for one face session. setActionTypes must be called first with a non-empty list; it makes
 * the first entry the current action and marks every action as not passed. Each processFrame call
 * asks FaceSDKManager to score the frame against the current action and records a pass in
 * actionResults. Callers step through the list with isCurrentPassed, hasNextAction and advance,
 * and finish with isAllPassed. Two clocks run beside this: a detection clock checked inside
 * processFrame that latches timedOut, and a course clock checked by isCourseTimeout; zero in
 * either start field means not started, so the next check restarts it.
 */
package com.baidu.idl.face.platform.liveness;

import com.baidu.idl.face.platform.FaceConfig;
import com.baidu.idl.face.platform.FaceSDKManager;
import com.baidu.idl.face.platform.FaceStatusNewEnum;
import com.baidu.idl.face.platform.LivenessTypeEnum;
import com.baidu.idl.face.platform.model.FaceExtInfo;
import com.baidu.idl.main.facesdk.model.BDFaceImageInstance;
import com.baidu.idl.main.facesdk.model.BDFaceSDKCommon;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

class LivenessStateTracker {
    /**
     * Position of currentType in actionTypes; only advance and reset move it.
     */
    private volatile int actionIndex = 0;
    /**
     * Set by processFrame once the detection window is exceeded, and cleared only by reset.
     */
    private boolean timedOut = false;
    private volatile LivenessTypeEnum currentType = null;
    private long faceId = -1;
    private List<LivenessTypeEnum> actionTypes;
    /**
     * Pass flag per action type; once an entry is true it stays true until resetResults rebuilds
     * the map.
     */
    private HashMap<LivenessTypeEnum, Boolean> actionResults = new HashMap<>();
    private long lastActionTime = 0;
    /**
     * Start of the course clock, set lazily by isCourseTimeout; 0 means not yet started.
     */
    private long courseStartTime = 0;
    /**
     * Start of the detection clock, set lazily by processFrame and zeroed whenever a pass is
     * reported, so each action gets a fresh window.
     */
    private long detectStartTime = 0;

    /**
     * Rebuilds the map with one false entry per configured action, and duplicate types in the list
     * collapse to a single entry. Requires actionTypes to be set.
     */
    private void resetResults() {
        actionResults.clear();
        for (int i = 0; i < actionTypes.size(); i++) {
            actionResults.put(actionTypes.get(i), false);
        }
    }

    /**
     * Scores one frame against the current action. The timeout check runs before the null-face
     * check, so frames without a face still count toward the detection window. Example: with
     * getTimeDetectModule of 5000 ms, a call 5001 ms after the window started sets timedOut and
     * returns without scoring.
     */
    public void processFrame(FaceExtInfo faceExtInfo, BDFaceImageInstance instance,
                             boolean isLivenessSuccess) {
        if (detectStartTime == 0) {
            detectStartTime = System.currentTimeMillis();
        }
        FaceConfig faceConfig = FaceSDKManager.getInstance().getFaceConfig();
        long timePassed = System.currentTimeMillis() - detectStartTime;
        if (timePassed > faceConfig.getTimeDetectModule()) {
            timedOut = true;
            return;
        }
        if (faceExtInfo == null) {
            return;
        }
        if (faceExtInfo.getFaceId() != faceId) {
            faceId = faceExtInfo.getFaceId();
        }
        // The SDK call fills this with 1 when the frame completes the requested action; it stays 0
        // in the default case.
        AtomicInteger score = new AtomicInteger();
        switch (currentType) {
            case HeadUpDown:
                FaceSDKManager.getInstance().a(BDFaceSDKCommon.BDFaceActionLiveType.BDFACE_ACTION_LIVE_UP_DOWN,
                        instance, faceExtInfo, isLivenessSuccess, score);
                break;
            case HeadShake:
                FaceSDKManager.getInstance().a(BDFaceSDKCommon.BDFaceActionLiveType.BDFACE_ACTION_LIVE_SHAKE_HEAD,
                        instance, faceExtInfo, isLivenessSuccess, score);
                break;
            case HeadRight:
                // Left and right turns are swapped unless the preview is mirrored
                if (faceConfig.getIsMirror() == 1) {
                    FaceSDKManager.getInstance().a(BDFaceSDKCommon.BDFaceActionLiveType.BDFACE_ACTION_LIVE_TURN_RIGHT,
                            instance, faceExtInfo, isLivenessSuccess, score);
                } else {
                    FaceSDKManager.getInstance().a(BDFaceSDKCommon.BDFaceActionLiveType.BDFACE_ACTION_LIVE_TURN_LEFT,
                            instance, faceExtInfo, isLivenessSuccess, score);
                }
                break;
            case HeadLeft:
                if (faceConfig.getIsMirror() == 1) {
                    FaceSDKManager.getInstance().a(BDFaceSDKCommon.BDFaceActionLiveType.BDFACE_ACTION_LIVE_TURN_LEFT,
                            instance, faceExtInfo, isLivenessSuccess, score);
                } else {
                    FaceSDKManager.getInstance().a(BDFaceSDKCommon.BDFaceActionLiveType.BDFACE_ACTION_LIVE_TURN_RIGHT,
                            instance, faceExtInfo, isLivenessSuccess, score);
                }
                break;
            case HeadDown:
                FaceSDKManager.getInstance().a(BDFaceSDKCommon.BDFaceActionLiveType.BDFACE_ACTION_LIVE_NOD,
                        instance, faceExtInfo, isLivenessSuccess, score);
                break;
            case HeadUp:
                FaceSDKManager.getInstance().a(BDFaceSDKCommon.BDFaceActionLiveType.BDFACE_ACTION_LIVE_LOOK_UP,
                        instance, faceExtInfo, isLivenessSuccess, score);
                break;
            case Mouth:
                FaceSDKManager.getInstance().a(BDFaceSDKCommon.BDFaceActionLiveType.BDFACE_ACTION_LIVE_OPEN_MOUTH,
                        instance, faceExtInfo, isLivenessSuccess, score);
                break;
            case Eye:
                FaceSDKManager.getInstance().a(BDFaceSDKCommon.BDFaceActionLiveType.BDFACE_ACTION_LIVE_BLINK,
                        instance, faceExtInfo, isLivenessSuccess, score);
                break;
            default:
                break;
        }
        // The score belongs to the current action only. A configured type missing from the map is
        // seeded from it; otherwise only the current type is updated, and only to true, so a
        // failed frame never clears an earlier pass. Example: with Mouth current and a score of 1,
        // Mouth becomes true and Eye is untouched.
        if (actionTypes.contains(LivenessTypeEnum.Eye) && !actionResults.containsKey(LivenessTypeEnum.Eye)) {
            actionResults.put(LivenessTypeEnum.Eye, score.get() == 1);
        } else if (currentType == LivenessTypeEnum.Eye && score.get() == 1) {
            actionResults.put(LivenessTypeEnum.Eye, score.get() == 1);
        }
        if (actionTypes.contains(LivenessTypeEnum.Mouth) && !actionResults.containsKey(LivenessTypeEnum.Mouth)) {
            actionResults.put(LivenessTypeEnum.Mouth, score.get() == 1);
        } else if (currentType == LivenessTypeEnum.Mouth && score.get() == 1) {
            actionResults.put(LivenessTypeEnum.Mouth, score.get() == 1);
        }
        if (actionTypes.contains(LivenessTypeEnum.HeadUp) && !actionResults.containsKey(LivenessTypeEnum.HeadUp)) {
            actionResults.put(LivenessTypeEnum.HeadUp, score.get() == 1);
        } else if (currentType == LivenessTypeEnum.HeadUp && score.get() == 1) {
            actionResults.put(LivenessTypeEnum.HeadUp, score.get() == 1);
        }
        if (actionTypes.contains(LivenessTypeEnum.HeadDown) && !actionResults.containsKey(LivenessTypeEnum.HeadDown)) {
            actionResults.put(LivenessTypeEnum.HeadDown, score.get() == 1);
        } else if (currentType == LivenessTypeEnum.HeadDown && score.get() == 1) {
            actionResults.put(LivenessTypeEnum.HeadDown, score.get() == 1);
        }
        if (actionTypes.contains(LivenessTypeEnum.HeadLeft) && !actionResults.containsKey(LivenessTypeEnum.HeadLeft)) {
            actionResults.put(LivenessTypeEnum.HeadLeft, score.get() == 1);
        } else if (currentType == LivenessTypeEnum.HeadLeft && score.get() == 1) {
            actionResults.put(LivenessTypeEnum.HeadLeft, score.get() == 1);
        }
        if (actionTypes.contains(LivenessTypeEnum.HeadRight) && !actionResults.containsKey(LivenessTypeEnum.HeadRight)) {
            actionResults.put(LivenessTypeEnum.HeadRight, score.get() == 1);
        } else if (currentType == LivenessTypeEnum.HeadRight && score.get() == 1) {
            actionResults.put(LivenessTypeEnum.HeadRight, score.get() == 1);
        }
        if (actionTypes.contains(LivenessTypeEnum.HeadShake) && !actionResults.containsKey(LivenessTypeEnum.HeadShake)) {
            actionResults.put(LivenessTypeEnum.HeadShake, score.get() == 1);
        } else if (currentType == LivenessTypeEnum.HeadShake && score.get() == 1) {
            actionResults.put(LivenessTypeEnum.HeadShake, score.get() == 1);
        }
        if (actionTypes.contains(LivenessTypeEnum.HeadUpDown) && !actionResults.containsKey(LivenessTypeEnum.HeadUpDown)) {
            actionResults.put(LivenessTypeEnum.HeadUpDown, score.get() == 1);
        } else if (currentType == LivenessTypeEnum.HeadUpDown && score.get() == 1) {
            actionResults.put(LivenessTypeEnum.HeadUpDown, score.get() == 1);
        }
    }

    /**
     * Null or empty lists are ignored, leaving the previous list, current action and results
     * unchanged. This does not reset actionIndex or the clocks; reset does that.
     */
    public void setActionTypes(List<LivenessTypeEnum> actionTypes) {
        if (actionTypes != null && actionTypes.size() > 0) {
            this.actionTypes = actionTypes;
            currentType = actionTypes.get(0);
            resetResults();
        }
    }

    /**
     * Starts the course clock on the first call and returns true only once elapsed time strictly
     * exceeds getTimeLivenessCourse. Example: with a limit of 10000 ms, a call at exactly 10000 ms
     * returns false and one at 10001 ms returns true. advance, reset and resetCourseTimer zero the
     * start, so the next call restarts the clock.
     */
    public boolean isCourseTimeout(FaceConfig faceConfig) {
        if (courseStartTime == 0) {
            courseStartTime = System.currentTimeMillis();
        }
        long timePassed = System.currentTimeMillis() - courseStartTime;
        if (timePassed > faceConfig.getTimeLivenessCourse()) {
            return true;
        }
        return false;
    }

    /**
     * Maps the current action to the status used to prompt the user, or returns null when no
     * action is current.
     */
    public FaceStatusNewEnum getCurrentFaceStatus() {
        if (currentType != null) {
            switch (currentType) {
                case HeadUpDown:
                    return FaceStatusNewEnum.FaceLivenessActionTypeLivePitch;
                case HeadShake:
                    return FaceStatusNewEnum.FaceLivenessActionTypeLiveYaw;
                case HeadRight:
                    return FaceStatusNewEnum.FaceLivenessActionTypeLiveYawRight;
                case HeadLeft:
                    return FaceStatusNewEnum.FaceLivenessActionTypeLiveYawLeft;
                case HeadDown:
                    return FaceStatusNewEnum.FaceLivenessActionTypeLivePitchDown;
                case HeadUp:
                    return FaceStatusNewEnum.FaceLivenessActionTypeLivePitchUp;
                case Mouth:
                    return FaceStatusNewEnum.FaceLivenessActionTypeLiveMouth;
                case Eye:
                    return FaceStatusNewEnum.FaceLivenessActionTypeLiveEye;
                default:
                    break;
            }
        }
        return null;
    }

    public LivenessTypeEnum getCurrentType() {
        return currentType;
    }

    /**
     * Missing entries, including a null current type, count as not passed. A pass zeroes the
     * detection clock so that processFrame opens a new window for the next action.
     */
    public boolean isCurrentPassed() {
        boolean passed = false;
        if (actionResults.containsKey(currentType)) {
            passed = actionResults.get(currentType);
        }
        if (passed) {
            detectStartTime = 0;
        }
        return passed;
    }

    /**
     * Returns the index advance would move to, without moving; callers must check hasNextAction
     * before using it.
     */
    protected int peekNextIndex() {
        return actionIndex + 1;
    }

    /**
     * Example: with three actions, index 1 gives true and index 2 gives false.
     */
    protected boolean hasNextAction() {
        return actionIndex + 1 < actionTypes.size();
    }

    /**
     * An empty result map counts as all passed. As in isCurrentPassed, a true result zeroes the
     * detection clock.
     */
    public boolean isAllPassed() {
        boolean allPassed = true;
        for (Map.Entry<LivenessTypeEnum, Boolean> entry : actionResults.entrySet()) {
            if (!entry.getValue()) {
                allPassed = false;
                break;
            }
        }
        if (allPassed) {
            detectStartTime = 0;
        }
        return allPassed;
    }

    public boolean isTimedOut() {
        return timedOut;
    }

    /**
     * Restarts the whole sequence: the first action again, every result false, both clocks and the
     * timeout flag cleared. Needs actionTypes set, since resetResults iterates over it.
     */
    public void reset() {
        actionIndex = 0;
        resetResults();
        if (actionTypes != null && actionIndex < actionTypes.size()) {
            currentType = actionTypes.get(actionIndex);
        }
        courseStartTime = 0;
        timedOut = false;
        detectStartTime = 0;
    }

    /**
     * Restarts only the course clock; the detection clock, results and position stay as they are.
     */
    public void resetCourseTimer() {
        courseStartTime = 0;
    }

    /**
     * Moves to the next action and restarts the course clock but not the detection clock. Must be
     * guarded by hasNextAction, otherwise the list lookup throws IndexOutOfBoundsException.
     */
    protected void advance() {
        actionIndex++;
        currentType = actionTypes.get(actionIndex);
        courseStartTime = 0;
    }
}
