/*
 * Tests FaceLivenessStrategy frame by frame under Robolectric, recording each status it reports,
 * and then tests the full capture screen started through UmsFaceSDKManager. Before each test a
 * fresh FaceConfig is handed to FaceSDKManager and tracking is reset. start builds the strategy
 * from that config, and show feeds it NV21 frames built from one picture. The class itself serves
 * as the strategy's view callback.
 */
package com.baidu.idl.face.platform.liveness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.Base64;

import com.baidu.idl.face.platform.FaceConfig;
import com.baidu.idl.face.platform.FaceSDKManager;
import com.baidu.idl.face.platform.FaceStatusNewEnum;
import com.baidu.idl.face.platform.ILivenessViewCallback;
import com.baidu.idl.face.platform.LivenessTypeEnum;
import com.baidu.idl.face.platform.model.FaceExtInfo;
import com.baidu.idl.facelive.api.callback.LivenessCallback;
import com.baidu.idl.facelive.api.entity.LivenessResult;
import com.chinaums.face.sdk.manager.UmsFaceSDKManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import demo.Device;

@RunWith(RobolectricTestRunner.class)
public class FaceLivenessStrategyTest implements ILivenessViewCallback {

    /**
     * Every status the strategy reports, in order, because the result callback given in start adds
     * each one.
     */
    private final List<FaceStatusNewEnum> statuses = new ArrayList<>();
    private FaceConfig config;
    private FaceLivenessStrategy strategy;
    private final Bitmap face = Device.picture("person1.png");

    /**
     * Tests that change the time limit set it on this config before start hands the config to the
     * strategy.
     */
    @Before
    public void setUp() {
        config = new FaceConfig();
        FaceSDKManager.getInstance().setFaceConfig(config);
        FaceSDKManager.getInstance().resetTrack();
    }

    /**
     * With no actions the strategy gets an empty action list. The second rectangle is the first
     * with width and height swapped.
     */
    private void start(LivenessTypeEnum... actions) {
        strategy = new FaceLivenessStrategy(RuntimeEnvironment.getApplication());
        strategy.setConfig(config);
        strategy.setViewCallback(this);
        strategy.setPreviewDegree(90);
        strategy.setLiveScoreThreshold(config.getLiveScoreThreshold());
        strategy.setLivenessStrategyConfig(Arrays.asList(actions), new Rect(0, 0, 640, 480), new Rect(0, 0, 480, 640),
                (status, message, crop, src, count) -> statuses.add(status));
    }

    /**
     * Frames alternate between the unchanged picture and one built with the given lift, starting
     * with the unchanged one: show(3, 40) sends plain, lifted, plain. With lift 0 both frames are
     * the same.
     */
    private void show(int frames, int lift) {
        byte[][] views = {Device.nv21(face, 640, 480, 0), Device.nv21(face, 640, 480, lift)};
        for (int i = 0; i < frames; i++) {
            strategy.livenessStrategy(views[i % 2]);
        }
    }

    @Test
    public void actionsAreAskedForInTurnAndAllMustPass() {
        start(LivenessTypeEnum.Eye, LivenessTypeEnum.Mouth);
        show(10, 0);
        // Ten identical frames leave the strategy on the eye action.
        assertEquals(FaceStatusNewEnum.FaceLivenessActionTypeLiveEye, statuses.get(statuses.size() - 1));
        show(3, 40);
        // The full list shows the callback ran only four times across thirteen frames, ending with
        // OK once both actions passed in the given order.
        assertEquals(Arrays.asList(FaceStatusNewEnum.DetectRemindCodeBeyondPreviewFrame,
                FaceStatusNewEnum.FaceLivenessActionTypeLiveEye, FaceStatusNewEnum.FaceLivenessActionTypeLiveMouth,
                FaceStatusNewEnum.OK), statuses);
    }

    @Test
    public void withoutAViewItCollectsAndAfterAResetCollectsAnew() {
        start();
        // With the view callback removed, twelve identical frames still reach OK.
        strategy.setViewCallback(null);
        show(12, 0);
        assertEquals(FaceStatusNewEnum.OK, statuses.get(statuses.size() - 1));
        statuses.clear();
        strategy.reset();
        // The tip, then two of the three pictures to keep.
        show(3, 0);
        assertFalse(statuses.contains(FaceStatusNewEnum.OK));
        show(3, 0);
        assertEquals(FaceStatusNewEnum.OK, statuses.get(statuses.size() - 1));
    }

    @Test
    public void anActionNotDoneInTimeEndsTheCapture() throws InterruptedException {
        // A 300 ms limit and a 350 ms wait put the next frame past the limit while the head-left
        // action is still pending.
        config.setTimeDetectModule(300);
        start(LivenessTypeEnum.HeadLeft);
        show(12, 0);
        Thread.sleep(350);
        show(1, 0);
        assertEquals(FaceStatusNewEnum.FaceLivenessActionCodeTimeout, statuses.get(statuses.size() - 1));
    }

    @Test
    public void aFaceThatNeverPassesTheChecksTimesOut() throws InterruptedException {
        config.setTimeDetectModule(300);
        start();
        // Frames built with lift -90 draw a poor-illumination status; after the wait, the next
        // frames report the detection timeout.
        show(8, -90);
        assertTrue(statuses.contains(FaceStatusNewEnum.DetectRemindCodePoorIllumination));
        Thread.sleep(350);
        show(2, -90);
        assertEquals(FaceStatusNewEnum.DetectRemindCodeTimeout, statuses.get(statuses.size() - 1));
    }

    @Test
    public void theCaptureScreenAnswersTheBestImageOrACancel() throws Exception {
        Device device = new Device();
        // A one-element array and a list, because the anonymous callback can only write into final
        // locals.
        LivenessResult[] result = new LivenessResult[1];
        List<String> cancels = new ArrayList<>();
        LivenessCallback callback = new LivenessCallback() {
            @Override
            public void onLivenessResult(LivenessResult livenessResult) {
                result[0] = livenessResult;
            }

            @Override
            public void onLivenessCancle() {
                cancels.add("cancel");
            }
        };
        android.app.Activity host = device.start(android.app.Activity.class, null);
        UmsFaceSDKManager.getInstance().startFaceLiveness(host, callback);
        device.next();
        device.showFace(face, 40, 40);
        // The best image comes back as a Base64 JPEG whose decoded width is 480.
        assertEquals(FaceStatusNewEnum.OK, result[0].getStatus());
        byte[] jpeg = Base64.decode(UmsFaceSDKManager.getInstance().getImageData(result[0]), Base64.DEFAULT);
        Bitmap best = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertNotNull(best);
        assertEquals(480, best.getWidth());

        device.settle();
        UmsFaceSDKManager.getInstance().startFaceLiveness(host, callback);
        // Pressing back on the capture screen answers one cancel.
        device.next().onBackPressed();
        assertEquals(1, cancels.size());

        // A front camera mounted at 0 degrees records as well.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // The third run starts with this front camera registered and is again cancelled.
        ShadowCamera.addCameraInfo(1, front);
        device.settle();
        UmsFaceSDKManager.getInstance().startFaceLiveness(host, callback);
        device.next().onBackPressed();
        assertEquals(2, cancels.size());
        device.close();
    }

    /**
     * View callbacks are ignored; the tests check only statuses and results.
     */
    @Override
    public void setFaceInfo(FaceExtInfo faceExtInfo) {
    }

    @Override
    public void viewReset() {
    }
}
