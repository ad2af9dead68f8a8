/*
 * Runs UmsConnection.doServerRequest against a local OpenPlatformServer under Robolectric and
 * checks which IRequestCallback method each outcome reaches. The test class is itself the
 * callback, so its four overrides each write a string to the single answer field, and the
 * assertions compare that string. Before any request is sent, each test points OpenNetManager at a
 * URL. send clears answer, starts the request, and then drives the main looper until a callback
 * fills answer or ten seconds pass.
 */
package com.chinaums.opensdk.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.chinaums.face.sdk.action.GetTokenAction;
import com.chinaums.face.sdk.action.RegistAction;
import com.chinaums.face.sdk.util.SignUtil;
import com.chinaums.opensdk.manager.OpenNetManager;
import com.chinaums.opensdk.net.base.BaseResponse;
import com.chinaums.opensdk.net.base.IRequestCallback;
import com.chinaums.opensdk.net.base.NormalActVerRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Paths;
import java.util.Collections;

import stubs.openplatform.OpenPlatformServer;

@RunWith(RobolectricTestRunner.class)
public class UmsConnectionTest implements IRequestCallback {

    private OpenPlatformServer server;
    private String answer;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        // Only the pair "app" and "key" is accepted here; the cases below send an unknown id, a
        // wrong key and no key against it.
        server = new OpenPlatformServer(0, Collections.singletonMap("app", "key"),
                Paths.get("stubs/server/data/people.csv"));
        server.start();
        useUrl(server.url());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Initialises OpenNetManager again with the given platform URL, which is how the timeout case
     * moves requests away from the server.
     */
    private void useUrl(String url) {
        new OpenNetManager.Builder(context, "client", "010001", "00").setOpenPlatformUrl(url).init();
    }

    /**
     * Sends a token request for a fixed customer, so only appId, key and timeout vary between
     * cases.
     */
    private String send(String appId, String key, Timeout timeout) throws InterruptedException {
        GetTokenAction.Request request = new GetTokenAction.Request();
        request.appCustomerId = "user1";
        request.action = "bind";
        return send(request, appId, key, timeout);
    }

    private String send(NormalActVerRequest request, String appId, String key, Timeout timeout) throws InterruptedException {
        // Cleared first, so a null return means no callback came within ten seconds, not a stale
        // answer from an earlier call.
        answer = null;
        UmsConnection.doServerRequest(context, appId, request, key, timeout, GetTokenAction.Response.class, false, this);
        // Robolectric's main looper runs queued tasks only when idled, so a callback queued there
        // arrives inside this loop. The short sleep gives other threads time between checks.
        long end = System.currentTimeMillis() + 10000;
        while (answer == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return answer;
    }

    @Test
    public void eachOutcomeReachesItsCallback() throws Exception {
        assertTrue(send("app", "key", Timeout.NORMAL).matches("success \\{\"errCode\":\"0000\".*\"token\".*"));
        assertEquals("error 1001 应用不存在", send("nobody", "key", Timeout.NORMAL));
        // The body of a failed status keeps its code.
        assertEquals("net 1000 签名验证失败 406", send("app", "badKey", Timeout.NORMAL));
        // Unsigned, as registerOpenSdk sends it.
        assertEquals("net 1000 签名验证失败 406", send("app", null, Timeout.NORMAL));

        // With the server stopped no HTTP status is ever received, so the expected net error has
        // no code, no info and status 0.
        server.stop();
        assertEquals("net null null 0", send("app", "key", Timeout.NORMAL));

        // This socket, with a backlog of 1, never accepts or answers. The 300 ms Timeout must
        // therefore end in onTimeout rather than in a net error.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            useUrl("http://127.0.0.1:" + silent.getLocalPort());
            assertEquals("timeout", send("app", "key", new Timeout(300)));
        }
    }

    @Test
    public void registerSendsItsOwnSignatureInTheBody() throws Exception {
        RegistAction.Request request = new RegistAction.Request();
        request.timestamp = "20240101000000";
        request.nonce = "1234567890";
        // HMAC-SHA256 over app id + timestamp + nonce with the app key. Because this signature
        // travels in the body, send passes a null key and the server still answers success.
        request.signature = SignUtil.hmacSHA256("app" + request.timestamp + request.nonce, "key");
        // toJsonString writes the fields in name order (nonce, signature, timestamp), which this
        // exact string depends on.
        assertEquals("{\"nonce\":\"1234567890\",\"signature\":\"" + request.signature
                + "\",\"timestamp\":\"20240101000000\"}", request.toJsonString());
        assertEquals("success {\"errCode\":\"0000\",\"errInfo\":\"成功\"}", send(request, "app", null, Timeout.NORMAL));
    }

    @Override
    public void onSuccess(Context context, BaseResponse response) {
        // The raw JSON text is kept, so the success assertions can match on the body itself.
        answer = "success " + response._rawJson;
    }

    @Override
    public void onError(Context context, String errCode, String errInfo, BaseResponse response) {
        answer = "error " + errCode + " " + errInfo;
    }

    @Override
    public void onNetError(Context context, String errCode, String errInfo, int status) {
        answer = "net " + errCode + " " + errInfo + " " + status;
    }

    @Override
    public void onTimeout(Context context) {
        answer = "timeout";
    }
}
