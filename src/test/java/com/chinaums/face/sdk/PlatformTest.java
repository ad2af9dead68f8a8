/*
 * Tests calls that reach the test platform server: registration, token fetch, binding and
 * unbinding a face, and signed face identification. Answers are flattened to code and message into
 * answers. Where an answer comes later, waitForAnswers waits for the cumulative count.
 */
package com.chinaums.face.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;

import com.chinaums.face.sdk.action.UnBindAction;
import com.chinaums.face.sdk.model.UmsFaceHandler;
import com.chinaums.opensdk.net.base.BaseResponse;
import com.chinaums.opensdk.net.base.IRequestCallback;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

import demo.Device;

public class PlatformTest extends SdkTest {

    private final UmsFaceSdk sdk = UmsFaceSdk.getInstance();

    @Test
    public void registerAnswersTheServersCode() throws Exception {
        sdk.registerOpenSdk(app, Device.APP_ID, Device.APP_KEY, record());
        waitForAnswers(1);
        assertEquals("0000 成功", answers.get(0));

        // An unknown app answers with the server's code and keeps the appId stored earlier.
        sdk.registerOpenSdk(app, "otherApp", Device.APP_KEY, record());
        waitForAnswers(2);
        assertEquals("1001 应用不存在", answers.get(1));
        assertEquals(Device.APP_ID, UmsFaceHandler.appId);

        // A wrong key fails at HTTP level: the body's code is answered and init's appId dropped.
        sdk.registerOpenSdk(app, Device.APP_ID, "wrongKey", record());
        waitForAnswers(3);
        assertEquals("1000 签名验证失败", answers.get(2));
        assertNull(UmsFaceHandler.appId);

        // Requests that can't be signed or lack a value are refused to the caller at once.
        sdk.registerOpenSdk(app, Device.APP_ID, null, record());
        sdk.registerOpenSdk(app, "", Device.APP_KEY, record());
        assertEquals("9999 生成请求签名异常", answers.get(3));
        assertEquals("9999 生成请求参数异常", answers.get(4));
    }

    @Test
    public void getTokenAnswersATokenOrAFailureWithAToast() throws Exception {
        sdk.getToken(app, "user1", "bind", null, record());
        waitForAnswers(1);
        // A token is 32 lower-case hex characters.
        assertTrue(answers.get(0).matches("0000 [0-9a-f]{32}"));

        // An empty user id fails with a message that is also shown as a toast.
        sdk.getToken(app, "", "bind", null, record());
        waitForAnswers(2);
        assertEquals("9999 获取token错误", answers.get(1));
        assertEquals("获取token错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aGardenMemberIsBoundAndUnbound() throws Exception {
        Bitmap face = Device.picture("person1.png");
        // The face is sent as Base64 of a JPEG at quality 80.
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        face.compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
        sdk.bindFace(Base64.encodeToString(jpeg.toByteArray(), Base64.DEFAULT), "member1", "", "", "",
                (code, info, token) -> answers.add(code + " " + info));
        waitForAnswers(1);
        assertEquals("0000 成功", answers.get(0));

        // The unbind request goes straight through UmsFaceHandler with a plain callback, so each
        // kind of outcome is recorded separately.
        UnBindAction.Request request = new UnBindAction.Request();
        request.appId = Device.APP_ID;
        request.appUserId = "member1";
        IRequestCallback callback = new IRequestCallback() {
            @Override
            public void onSuccess(Context context, BaseResponse response) {
                answers.add("success " + response._rawJson);
            }

            @Override
            public void onError(Context context, String errCode, String errInfo, BaseResponse response) {
                answers.add("error " + errCode);
            }

            @Override
            public void onNetError(Context context, String errCode, String errInfo, int status) {
                answers.add("net " + status);
            }

            @Override
            public void onTimeout(Context context) {
                answers.add("timeout");
            }
        };
        UmsFaceHandler.getInstance().doServerRequest(request, UnBindAction.Response.class, callback);
        waitForAnswers(2);
        // _rawJson holds the body exactly as the server sent it, so the whole server text is
        // compared.
        assertEquals("success {\"errCode\":\"0000\",\"errInfo\":\"成功\"}", answers.get(1));
        UmsFaceHandler.getInstance().doServerRequest(request, UnBindAction.Response.class, callback);
        waitForAnswers(3);
        // The same request again finds no face to remove and reaches onError with the server's
        // code.
        assertEquals("error FACE_NOT_FOUND", answers.get(2));
    }

    @Test
    public void faceActionsAreSignedWithTheSdkKey() throws Exception {
        // A wrong sdkKey makes the server refuse the signature, and identify answers this with
        // code 406.
        UmsFaceHandler.sdkKey = "wrongKey";
        UmsFaceHandler.getInstance().identify("abc", (code, info, token) -> answers.add(code + " " + info));
        waitForAnswers(1);
        assertEquals("406 签名验证失败", answers.get(0));

        UmsFaceHandler.sdkKey = Device.APP_KEY;
        UmsFaceHandler.getInstance().identify("abc", (code, info, token) -> answers.add(code + " " + info));
        waitForAnswers(2);
        // With the right key the request passes the signature check and fails only on the picture,
        // since abc is not an image.
        assertEquals("PIC_ERROR 图片无法解析", answers.get(1));
    }
}
