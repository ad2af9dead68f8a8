/*
 * Drives the plug-in module through a hybrid page's script calls on a simulated phone. Each call
 * gets its own page callback, and Device steps through the screens that call opens. The test then
 * waits for page.answers to grow by one before it makes the next call. The token for bindFace and
 * updateFace comes from the SDK's own getToken, not from a page server.
 */
package demo;

import android.graphics.Bitmap;

import com.alibaba.fastjson.JSONObject;
import com.chinaums.face.sdk.UmsFaceSDKModule;
import com.chinaums.face.sdk.UmsFaceSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The plug-in run as a hybrid page runs it: each script call, then the screens it opens, against
 * the open platform stand-in. Run: mvn test -Dtest=PluginExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PluginExample {

    @Test
    public void run() throws Exception {
        Device device = new Device();
        // The page holds the module and passes its activity results on to it, so the screens the
        // module opens can answer back through the page callbacks.
        PageActivity page = device.start(PageActivity.class, null);
        UmsFaceSDKModule module = page.module;
        Bitmap face = Device.picture("person1.png");

        module.setLogDebug(true);
        // Every init value is passed as a string. Its answer is the first entry in page.answers,
        // which is why the waits below start at two.
        module.init(json("appId", Device.APP_ID, "sdkKey", Device.APP_KEY, "env", "TEST",
                "faceLicenseId", "demo-licence", "faceLiveRandomCount", "1"), page.callback("init"));

        // The page's own server would hand out the user's token; here the SDK asks the platform.
        String[] token = new String[1];
        // The one-element array lets the lambda store the token, because a lambda can only write
        // through an effectively final local.
        UmsFaceSdk.getInstance().getToken(page, "user1", "bind", null, (code, value) -> token[0] = value);
        device.waitFor(() -> token[0] != null);

        module.bindFace(json("userId", "user1", "token", token[0]), page.callback("bindFace"));
        // bindFace opens the agreement screen first. agree scrolls it to the end and accepts,
        // which opens the collection screen, and capture then takes the photo there.
        device.next();
        device.agree();
        device.capture(face);
        device.waitFor(() -> page.answers.size() == 2);

        module.updateFace(json("userId", "user1", "token", token[0]), page.callback("updateFace"));
        // updateFace, recFace and matchFace go straight to the screen with the photo button, with
        // no agreement step.
        device.next();
        device.capture(face);
        device.waitFor(() -> page.answers.size() == 3);

        module.recFace(page.callback("recFace"));
        device.next();
        device.capture(face);
        device.waitFor(() -> page.answers.size() == 4);

        module.matchFace(json("userId", "user1"), page.callback("matchFace"));
        device.next();
        device.capture(face);
        device.waitFor(() -> page.answers.size() == 5);

        module.comparisonFace(json("identifyType", "2", "realName", "王志远",
                "idCardNo", "110101199003071233", "needImage", "0"), page.callback("comparisonFace"));
        // As with startFaceRec in LibraryExample, a confirm screen comes before the capture.
        device.next();
        device.top().findViewById(com.chinaums.face.sdk.R.id.confirmBtn).performClick();
        device.next();
        device.capture(face);
        device.waitFor(() -> page.answers.size() == 6);
        device.close();
    }

    /**
     * Pairs alternating key and value arguments, so json("a", "1", "b", "2") gives
     * {"a":"1","b":"2"}. It needs an even argument count, since each key reads pairs[i + 1].
     */
    static JSONObject json(String... pairs) {
        JSONObject json = new JSONObject();
        for (int i = 0; i < pairs.length; i += 2) {
            json.put(pairs[i], pairs[i + 1]);
        }
        return json;
    }
}
