package demo;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.os.Looper;
import android.widget.ScrollView;

import com.baidu.idl.face.platform.FaceConfig;
import com.baidu.idl.face.platform.FaceSDKManager;
import com.baidu.idl.face.platform.ui.BaseCameraActivity;
import com.chinaums.face.sdk.R;
import com.chinaums.face.sdk.config.Common;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.function.BooleanSupplier;

import stubs.openplatform.OpenPlatformServer;

/**
 * A phone under Robolectric for the examples and tests: its cameras, the open platform stand-in
 * at 127.0.0.1, and a user who opens the screens one app starts, shows a face to the camera and
 * goes back with each screen's result.
 */
public class Device {

    public static final String APP_ID = "demoApp";
    public static final String APP_KEY = "demoKey";
    public static final String DATA = "stubs/server/data/";
    /**
     * The ids are the camera indices; the recording profile below is registered for the back one
     * only.
     */
    private static final int BACK_CAMERA = 0;
    private static final int FRONT_CAMERA = 1;

    public final OpenPlatformServer server;
    /**
     * Newest screen on top. start and next push onto it, and settle pops from it.
     */
    private final Deque<Screen> screens = new ArrayDeque<>();

    private static class Screen {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        /**
         * True only when the opener passed a request code of 0 or more, so settle hands this
         * screen's result back.
         */
        final boolean forResult;

        Screen(ActivityController<? extends Activity> controller, Intent intent, boolean forResult) {
            this.controller = controller;
            this.intent = intent;
            this.forResult = forResult;
        }
    }

    /**
     * Cameras, the camera permission, a fresh face-library config and the platform stand-in,
     * which Common.openPlatformUrl points at.
     */
    public Device() throws Exception {
        // Cleared first so only the two cameras added here are listed.
        ShadowCamera.clearCameraInfo();
        // The front camera at 270 degrees is the mounting nv21 assumes when it turns the picture.
        addCamera(BACK_CAMERA, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        addCamera(FRONT_CAMERA, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        ShadowCamcorderProfile.addProfile(BACK_CAMERA, 1004, ShadowCamcorderProfile.createProfile(
                10, 1004, 2, 2, 1000000, 30, 640, 480, 3, 96000, 44100, 1));
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        FaceSDKManager.getInstance().setFaceConfig(new FaceConfig());
        server = new OpenPlatformServer(0, Collections.singletonMap(APP_ID, APP_KEY), Paths.get(DATA + "people.csv"));
        server.start();
        // Set before any SDK init, since OpenPlatformManager.init reads this field when it runs.
        Common.openPlatformUrl = server.url();
    }

    private static void addCamera(int id, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
    }

    public void close() {
        server.stop();
    }

    /**
     * Opens a screen as the launcher would.
     */
    public <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the screen through create, start and resume, as a launch would.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        screens.push(new Screen(controller, intent, false));
        return controller.get();
    }

    public Activity top() {
        // With no screen open, peek gives null and this throws.
        return screens.peek().controller.get();
    }

    /**
     * Opens the screen that the top screen starts, waiting for it to start one.
     */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T next() throws Exception {
        ShadowActivity shadow = shadowOf(top());
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        // Every start is logged here, plain ones with request code -1.
        waitFor(() -> (started[0] = shadow.getNextStartedActivityForResult()) != null);
        Intent intent = started[0].intent;
        // The started intent must name its component; an implicit intent has none and this throws.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        screens.push(new Screen(controller, intent, started[0].requestCode >= 0));
        return controller.get();
    }

    /**
     * Closes the screens that have finished, handing each result to the screen below.
     */
    public void settle() {
        // Only finished screens on top are closed; a finished screen under an open one waits until
        // it surfaces.
        while (!screens.isEmpty() && top().isFinishing()) {
            Screen done = screens.pop();
            Activity child = done.controller.get();
            // The child is destroyed before its result reaches the parent, in the order a device
            // uses.
            done.controller.pause().stop().destroy();
            if (done.forResult && !screens.isEmpty()) {
                // done.intent is the intent that started the child, so the parent sees the request
                // it made.
                shadowOf(top()).receiveResult(done.intent, shadowOf(child).getResultCode(),
                        shadowOf(child).getResultIntent());
            }
        }
    }

    /**
     * Runs the main thread, closing finished screens, until done holds (at most 20 s).
     */
    public void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting on " + (screens.isEmpty() ? "no screen" : top()));
            }
            // The main thread's clock keeps pace with the real one.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
            settle();
            Thread.sleep(5);
        }
    }

    /**
     * On the agreement: reads it to the end and agrees, which opens the collection screen.
     */
    public void agree() throws Exception {
        Activity agreement = top();
        ScrollView text = agreement.findViewById(R.id.sv_agreement);
        // The last scroll position is the content height minus the view height, for example 2000 -
        // 800 = 1200.
        text.scrollTo(0, text.getChildAt(0).getMeasuredHeight() - text.getHeight());
        agreement.findViewById(R.id.bt_agree).performClick();
        next();
    }

    /**
     * On a screen with the photo button: starts the capture and shows the face to the camera.
     */
    public void capture(Bitmap face) throws Exception {
        top().findViewById(R.id.btn_photo).performClick();
        // Two screens open in turn; the second holds the camera that showFace feeds.
        next();
        next();
        showFace(face, 40, 40);
    }

    public static Bitmap picture(String file) {
        return BitmapFactory.decodeFile(DATA + file);
    }

    /**
     * Holds the picture before the liveness screen's camera, alternating it with a copy brighter
     * by lift (a live face changes; 0 holds still), until the screen ends or the frames run out.
     */
    public void showFace(Bitmap picture, int frames, int lift) throws Exception {
        Activity screen = top();
        // The top screen must extend BaseCameraActivity and have opened its camera; otherwise this
        // reads null or throws.
        Field field = BaseCameraActivity.class.getDeclaredField("mCamera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(screen);
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Both frames are built once. With lift 0 they are identical, so the face seems to hold
        // still.
        byte[][] views = {nv21(picture, size.width, size.height, 0), nv21(picture, size.width, size.height, lift)};
        // Stops as soon as the screen finishes, so no frame reaches an ended screen.
        for (int i = 0; i < frames && !screen.isFinishing(); i++) {
            shadowOf(camera).invokePreviewCallback(views[i % 2]);
        }
    }

    /**
     * The frame a front camera mounted at 270 degrees gives of an upright picture: turned a
     * quarter, scaled to the preview size, in NV21, each value raised by lift.
     */
    public static byte[] nv21(Bitmap picture, int w, int h, int lift) {
        int pw = picture.getWidth();
        int ph = picture.getHeight();
        int[] argb = new int[pw * ph];
        picture.getPixels(argb, 0, pw, 0, 0, pw, ph);
        // Y plane w*h, then interleaved V and U at half resolution: 640x480 gives 307200 + 153600
        // = 460800 bytes. w and h must be even.
        byte[] out = new byte[w * h * 3 / 2];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // A quarter turn with nearest-pixel scaling: output (x, y) reads source column
                // y*pw/h and row ph-1-x*ph/w, so x = 0 reads the bottom row.
                int c = argb[(ph - 1 - x * ph / w) * pw + y * pw / h];
                // The lift is capped at 255 per channel.
                int r = Math.min(255, ((c >> 16) & 0xff) + lift);
                int g = Math.min(255, ((c >> 8) & 0xff) + lift);
                int b = Math.min(255, (c & 0xff) + lift);
                // BT.601 integer conversion; shift binds looser than +, so this is (sum + 128) >>
                // 8, rounded, then offset by 16.
                out[y * w + x] = (byte) clamp((66 * r + 129 * g + 25 * b + 128 >> 8) + 16);
                // One chroma pair per 2x2 block, taken from its top-left pixel.
                if (y % 2 == 0 && x % 2 == 0) {
                    int uv = w * h + (y / 2) * w + x;
                    // NV21 stores V first, then U.
                    out[uv] = (byte) clamp((112 * r - 94 * g - 18 * b + 128 >> 8) + 128);
                    out[uv + 1] = (byte) clamp((-38 * r - 74 * g + 112 * b + 128 >> 8) + 128);
                }
            }
        }
        return out;
    }

    private static int clamp(int v) {
        return Math.max(0, Math.min(255, v));
    }
}
