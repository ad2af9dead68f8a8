/*
 * Tests UmsFaceSDKModule through PageActivity, which holds the module, builds its callbacks and
 * collects each answer as a JSON object. answer flattens one answer into code, message and a token
 * marker. captureAnswer feeds a camera picture and then waits for the cumulative answer count.
 */
package com.chinaums.face.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.chinaums.opensdk.cons.OpenEnv;
import com.chinaums.opensdk.cons.OpenEnvironment;

import org.junit.Before;
import org.junit.Test;

import demo.Device;
import demo.PageActivity;

public class ModuleTest extends SdkTest {

    private PageActivity page;
    private UmsFaceSDKModule module;

    @Before
    public void openPage() {
        page = device.start(PageActivity.class, null);
        module = page.module;
    }

    /**
     * Takes keys and values alternately, so it needs an even count; an odd count indexes past the
     * end of the array.
     */
    private static JSONObject json(String... pairs) {
        JSONObject json = new JSONObject();
        for (int i = 0; i < pairs.length; i += 2) {
            json.put(pairs[i], pairs[i + 1]);
        }
        return json;
    }

    private String answer(int index) {
        JSONObject answer = (JSONObject) page.answers.get(index);
        // Only the token's presence is kept, not its value.
        return answer.getString("respCode") + " " + answer.getString("respInfo")
                + (answer.getString("token") != null ? " token" : "");
    }

    private void captureAnswer(int count) throws Exception {
        device.capture(Device.picture("person1.png"));
        // count is cumulative over the whole test, not per call.
        device.waitFor(() -> page.answers.size() == count);
    }

    @Test
    public void aUserBindsUpdatesIsRecognisedAndMatched() throws Exception {
        String token = token("user1", "bind");
        // The token is padded with spaces and still binds.
        module.bindFace(json("userId", "user1", "token", " " + token + " "), page.callback("bindFace"));
        device.next();
        // Binding needs the agreement accepted; the later flows go straight to capture.
        device.agree();
        captureAnswer(1);
        assertEquals("0000 成功", answer(0));

        module.updateFace(json("userId", "user1", "token", token), page.callback("updateFace"));
        device.next();
        captureAnswer(2);
        assertEquals("0000 成功", answer(1));

        module.recFace(page.callback("recFace"));
        device.next();
        captureAnswer(3);
        // Recognition and matching answer with a token; binding and updating do not.
        assertEquals("0000 成功 token", answer(2));

        module.matchFace(json("userId", "user1"), page.callback("matchFace"));
        device.next();
        captureAnswer(4);
        assertEquals("0000 成功 token", answer(3));
    }

    @Test
    public void theScriptsMistakesAreAnsweredAtOnce() {
        // All nine mistakes are answered synchronously, since the checks follow without any wait.
        // The expected messages line up with the calls in order; a non-numeric count and null
        // params both answer with the generic init failure.
        module.bindFace(json("token", "t"), page.callback("bindFace"));
        module.bindFace(json("userId", "u"), page.callback("bindFace"));
        module.updateFace(json("userId", "u", "token", ""), page.callback("updateFace"));
        module.matchFace(json(), page.callback("matchFace"));
        module.init(json("sdkKey", "k", "faceLicenseId", "l"), page.callback("init"));
        module.init(json("appId", "a", "faceLicenseId", "l"), page.callback("init"));
        module.init(json("appId", "a", "sdkKey", "k"), page.callback("init"));
        module.init(json("appId", "a", "sdkKey", "k", "faceLicenseId", "l", "faceLiveRandomCount", "two"),
                page.callback("init"));
        module.init(null, page.callback("init"));
        String[] expected = {"userId不能为空", "token不能为空", "token不能为空", "userId不能为空", "入参缺少appId",
                "入参缺少sdkKey", "入参缺少faceLicenseId", "初始化异常", "初始化异常"};
        for (int i = 0; i < expected.length; i++) {
            assertEquals("9999 " + expected[i], answer(i));
        }
    }

    @Test
    public void initWithoutAnEnvironmentTakesProduction() {
        // Without an environment, init takes PROD and then refuses the licence.
        module.init(json("appId", Device.APP_ID, "sdkKey", Device.APP_KEY, "faceLicenseId", "l"), page.callback("init"));
        assertEquals("9999 授权失败：人脸库许可无效", answer(0));
        assertEquals(OpenEnvironment.PROD, OpenEnv.getCurrentEnvironment());
    }

    @Test
    public void refusingTheAgreementAnswersNothing() throws Exception {
        module.bindFace(json("userId", "user1", "token", "t"), page.callback("bindFace"));
        // Disagreeing returns to the page without answering the caller.
        device.next().findViewById(R.id.bt_disagree).performClick();
        device.waitFor(() -> device.top() == page);
        assertTrue(page.answers.isEmpty());
    }
}
