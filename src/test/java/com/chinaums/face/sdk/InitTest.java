/*
 * Tests UmsFaceSdk.init in its six-, seven- and eight-argument forms. Each call answers once into
 * answers as a code and message. The checks then read what init left behind: the environment, the
 * platform address, UmsFaceHandler's static keys and Common's settings.
 */
package com.chinaums.face.sdk;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.baidu.idl.face.platform.FaceConfig;
import com.baidu.idl.face.platform.FaceSDKManager;
import com.chinaums.face.sdk.config.Common;
import com.chinaums.face.sdk.model.UmsFaceHandler;
import com.chinaums.opensdk.cons.OpenEnv;
import com.chinaums.opensdk.cons.OpenEnvironment;
import com.chinaums.opensdk.manager.OpenNetManager;

import org.junit.Test;

import java.util.HashSet;

import demo.Device;

public class InitTest extends SdkTest {

    private final UmsFaceSdk sdk = UmsFaceSdk.getInstance();

    @Test
    public void initSetsUpTheNetworkThenEndsWithTheLicenceRefusal() {
        sdk.init(app, "app2", "key2", "PROD", "licence-2", record());
        // Even with the licence refused, the network is set up: the environment, the test server's
        // address and the keys are all stored.
        assertEquals("9999 授权失败：人脸库许可无效", answers.get(0));
        assertEquals(OpenEnvironment.PROD, OpenEnv.getCurrentEnvironment());
        assertEquals(device.server.url(), OpenNetManager.getInstance().getOpenPlatformUrl());
        assertEquals("app2", UmsFaceHandler.appId);
        assertEquals("key2", UmsFaceHandler.sdkKey);
        assertEquals("licence-2", Common.faceLicenseId);

        sdk.init(app, Device.APP_ID, Device.APP_KEY, "TEST", "licence-3", 2, record());
        assertEquals("9999 授权失败：人脸库许可无效", answers.get(1));
        assertEquals(OpenEnvironment.TEST, OpenEnv.getCurrentEnvironment());
        // The seven-argument form also stores the action count.
        assertEquals(2, Common.faceLiveRandomCount);
    }

    @Test
    public void eachCheckedMistakeHasItsOwnMessage() {
        // Each row changes one value of an otherwise fixed call, with columns in this order:
        // context, appId, sdkKey, environment, licence, action count, level, expected message.
        // UAT, 0, 3 and EASY are refused values.
        Object[][] cases = {
                {null, "a", "k", "TEST", "l", 1, "NORMAL", "请传入context"},
                {app, "", "k", "TEST", "l", 1, "NORMAL", "请传入appId"},
                {app, "a", null, "TEST", "l", 1, "NORMAL", "请传入sdkKey"},
                {app, "a", "k", "", "l", 1, "NORMAL", "请传入environment"},
                {app, "a", "k", "UAT", "l", 1, "NORMAL", "请传入正确的environment"},
                {app, "a", "k", "TEST", "", 1, "NORMAL", "请传入faceLicenseId"},
                {app, "a", "k", "TEST", "l", 0, "NORMAL", "请传入正确的faceLiveRandomCount 取值范围[1-2]"},
                {app, "a", "k", "TEST", "l", 3, "NORMAL", "请传入正确的faceLiveRandomCount 取值范围[1-2]"},
                {app, "a", "k", "TEST", "l", 1, "", "请传入faceLiveLevel"},
                {app, "a", "k", "TEST", "l", 1, "EASY", "请传入正确的faceLiveLevel"},
        };
        for (Object[] c : cases) {
            // Cleared each time so that index 0 holds this row's answer.
            answers.clear();
            sdk.init((Context) c[0], (String) c[1], (String) c[2], (String) c[3], (String) c[4], (Integer) c[5],
                    (String) c[6], record());
            assertEquals("9999 " + c[7], answers.get(0));
        }
        // A rejected init leaves the earlier settings in place.
        assertEquals(Device.APP_ID, UmsFaceHandler.appId);
        assertEquals("demo-licence", Common.faceLicenseId);
    }

    @Test
    public void actionCountAndLevelReachTheFaceLibrary() {
        sdk.setFaceLiveActionCount(2);
        sdk.setFaceLiveLevel(Common.Level.HARD);
        sdk.init(app, Device.APP_ID, Device.APP_KEY, "TEST", "demo-licence", record());
        FaceConfig config = FaceSDKManager.getInstance().getFaceConfig();
        // A set counts distinct actions, so two different actions were chosen.
        assertEquals(2, new HashSet<>(config.getLivenessTypeList()).size());
        // HARD gives blur 0.5 and brightness 80; LOW, below, gives blur 0.8.
        assertEquals(0.5f, config.getBlurnessValue(), 0f);
        assertEquals(80f, config.getBrightnessValue(), 0f);

        sdk.setFaceLiveLevel(Common.Level.LOW);
        sdk.setFaceLiveActionCount(1);
        sdk.init(app, Device.APP_ID, Device.APP_KEY, "TEST", "demo-licence", record());
        // config was fetched before this init, so the check passes only if init changes that same
        // FaceConfig object.
        assertEquals(1, config.getLivenessTypeList().size());
        assertEquals(0.8f, config.getBlurnessValue(), 0f);

        // A count set outside 1..2 is refused at init, and the capture keeps its actions.
        sdk.setFaceLiveActionCount(3);
        sdk.init(app, Device.APP_ID, Device.APP_KEY, "TEST", "demo-licence", record());
        // Index 2 is the third init's answer; the first two answers are not checked.
        assertEquals("9999 请传入正确的faceLiveRandomCount 取值范围[1-2]", answers.get(2));
        assertEquals(1, config.getLivenessTypeList().size());
    }

    @Test
    public void withoutAPlatformSettingTheEnvironmentsAddressStands() {
        // Without a platform address, PROD's fixed address is used.
        Common.openPlatformUrl = null;
        sdk.init(app, Device.APP_ID, Device.APP_KEY, "PROD", "demo-licence", record());
        assertEquals("https://phone-mop.example", OpenNetManager.getInstance().getOpenPlatformUrl());
    }
}
