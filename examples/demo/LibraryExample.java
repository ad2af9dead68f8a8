package demo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Base64;

import com.chinaums.face.sdk.R;
import com.chinaums.face.sdk.UmsFaceSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;

/**
 * The library run as a native app runs it, against the open platform stand-in.
 * Run: mvn test -Dtest=LibraryExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class LibraryExample {

    /**
     * Counts the answers print has received. Each waitFor below waits for the running total, so
     * each call must answer exactly once for the counts to line up.
     */
    private int answers;

    @Test
    public void run() throws Exception {
        Device device = new Device();
        // A plain Activity started with a null intent stands in for the host app that every SDK
        // call receives.
        Activity app = device.start(Activity.class, null);
        UmsFaceSdk sdk = UmsFaceSdk.getInstance();

        sdk.init(app, Device.APP_ID, Device.APP_KEY, "TEST", "demo-licence",
                (code, msg) -> print("init", code + " " + msg));
        sdk.registerOpenSdk(app, Device.APP_ID, Device.APP_KEY, (code, msg) -> print("registerOpenSdk", code + " " + msg));
        // Two answers, one from init and one from registerOpenSdk, in whichever order they arrive.
        device.waitFor(() -> answers == 2);
        sdk.getToken(app, "user1", "bind", null, (code, token) -> print("getToken", code + " " + token));
        device.waitFor(() -> answers == 3);

        // Name and ID number are checked with the platform, then the face with the ID card's photo.
        sdk.startFaceRec(app, "{\"identifyType\":\"1\",\"realName\":\"王志远\",\"idCardNo\":\"110101199003071233\",\"needImage\":\"0\"}",
                json -> print("startFaceRec", json));
        // The first next opens the screen startFaceRec starts. Clicking confirm there opens
        // another, and capture then takes the photo on it.
        device.next();
        device.top().findViewById(R.id.confirmBtn).performClick();
        device.next();
        device.capture(Device.picture("person1.png"));
        device.waitFor(() -> answers == 4);

        Bitmap face = Device.picture("person2.png");
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // bindFace takes a second picture as a quality-90 JPEG, Base64 encoded with NO_WRAP so the
        // string has no line breaks.
        face.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        sdk.bindFace(Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP), "member1", "", "", "",
                (code, info, token) -> print("bindFace", code + " " + info));
        device.waitFor(() -> answers == 5);
        device.close();
    }

    private void print(String call, String answer) {
        answers++;
        System.out.println(call + " -> " + answer);
    }
}
