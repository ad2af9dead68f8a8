/*
 * Builds a JSON POST, signed or unsigned, and runs it on a client derived for each call from one
 * shared OkHttp client. Each outcome reaches the callback on the main thread through post. The
 * loading widget, when asked for, is shown only once the request is built, and is hidden inside
 * the same posted task that calls back.
 */
package com.chinaums.opensdk.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.chinaums.face.sdk.util.SignUtil;
import com.chinaums.opensdk.manager.OpenNetManager;
import com.chinaums.opensdk.net.base.BaseResponse;
import com.chinaums.opensdk.net.base.IRequestCallback;
import com.chinaums.opensdk.net.base.NormalActVerRequest;
import com.chinaums.opensdk.net.base.NormalBaseResponse;
import com.chinaums.opensdk.util.UmsLog;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts a platform action to OpenNetManager's URL and answers the callback on the main thread.
 */
public final class UmsConnection {

    public static final String CODE_SUCCESS = "0000";
    private static final MediaType JSON_TYPE = MediaType.get("application/json; charset=utf-8");
    /**
     * Per-request clients come from newBuilder on this one, so they share its connection pool and
     * threads.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();
    /**
     * Created on first use inside post.
     */
    private static Handler mainHandler;

    private UmsConnection() {
    }

    /**
     * @param signKey the app's key; with one, the request carries timestamp, nonce and the
     *                HMAC-SHA256 signature of appId + timestamp + nonce. Null sends it unsigned.
     * @param showLoading shows OpenNetManager's loading widget while the request runs
     */
    public static void doServerRequest(final Context context, String appId, NormalActVerRequest request,
                                       String signKey, Timeout timeout, final Class<? extends BaseResponse> responseClass,
                                       final boolean showLoading, final IRequestCallback callback) {
        final OpenNetManager manager = OpenNetManager.getInstance();
        Request.Builder builder;
        OkHttpClient client;
        try {
            HttpUrl url = HttpUrl.get(manager.getOpenPlatformUrl() + "/" + request.getActionUri());
            builder = new Request.Builder().url(url)
                    .header("appId", appId == null ? "" : appId)
                    .header("actionVersion", request.getActionVersion())
                    .post(RequestBody.create(request.toJsonString(), JSON_TYPE));
            if (manager.getUserAgent() != null) {
                builder.header("User-Agent", manager.getUserAgent());
            }
            // Only appId, timestamp and nonce are signed; the body is not part of the signature.
            if (signKey != null) {
                String timestamp = SignUtil.getTimestamp();
                String nonce = SignUtil.getRandomString(10);
                builder.header("timestamp", timestamp).header("nonce", nonce)
                        .header("signature", SignUtil.hmacSHA256(appId + timestamp + nonce, signKey));
            }
            // The zero phase timeouts mean no separate limit for each phase, so the call timeout
            // alone bounds connecting, writing and reading together.
            client = CLIENT.newBuilder()
                    .dns(new HttpDns(Collections.singletonList(url.host())))
                    .callTimeout(timeout.millis, TimeUnit.MILLISECONDS)
                    .connectTimeout(0, TimeUnit.MILLISECONDS)
                    .readTimeout(0, TimeUnit.MILLISECONDS)
                    .writeTimeout(0, TimeUnit.MILLISECONDS)
                    .build();
        } catch (Exception e) {
            UmsLog.e("doServerRequest", e);
            // Any failure while building, such as a malformed URL, is answered as a network error
            // with status 0. It is posted so it also arrives on the main thread, and since no
            // loading was shown, nothing is hidden.
            post(() -> callback.onNetError(context, null, null, 0));
            return;
        }
        if (showLoading) {
            manager.getDialogWidget().showLoading(context);
        }
        client.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                UmsLog.e("doServerRequest", e);
                post(() -> {
                    hide();
                    // A call timeout is reported through onTimeout, and so is a socket timeout,
                    // which subclasses InterruptedIOException; other I/O failures are reported as
                    // a network error.
                    if (e instanceof InterruptedIOException) {
                        callback.onTimeout(context);
                    } else {
                        callback.onNetError(context, null, null, 0);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final int status = response.code();
                // The body is read and the response closed on the OkHttp thread, before the result
                // is posted.
                final String body = response.body() == null ? "" : response.body().string();
                response.close();
                BaseResponse parsed = null;
                try {
                    // A parse failure is only logged and leaves parsed null, which the posted task
                    // treats as a network error carrying the HTTP status.
                    parsed = JSON.parseObject(body, responseClass);
                    if (parsed != null) {
                        parsed._rawJson = body;
                    }
                } catch (Exception e) {
                    UmsLog.e("parse " + responseClass.getName(), e);
                }
                final BaseResponse resp = parsed;
                // Only NormalBaseResponse carries a code; any other response class gives a null
                // code, so it reaches onError even with status 200.
                final String errCode = resp instanceof NormalBaseResponse ? ((NormalBaseResponse) resp).errCode : null;
                final String errInfo = resp instanceof NormalBaseResponse ? ((NormalBaseResponse) resp).errInfo : null;
                post(() -> {
                    hide();
                    if (status != 200 || resp == null) {
                        // A failed status keeps the code and message of a body that has them.
                        callback.onNetError(context, errCode, errInfo, status);
                    } else if (CODE_SUCCESS.equals(errCode)) {
                        callback.onSuccess(context, resp);
                    } else {
                        callback.onError(context, errCode, errInfo, resp);
                    }
                });
            }

            private void hide() {
                if (showLoading) {
                    manager.getDialogWidget().hideLoading(context);
                }
            }
        });
    }

    /**
     * Synchronized because OkHttp threads and the caller's thread may both post while the handler
     * is created lazily.
     */
    private static synchronized void post(Runnable runnable) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(runnable);
    }
}
