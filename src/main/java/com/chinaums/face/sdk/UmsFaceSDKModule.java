/*
 * Exposes the face SDK to a uni-app JavaScript page: SDK setup, log switches, four flows that
 * start an activity for result, and a comparison call handed straight to the SDK. Replies reach
 * JavaScript through callbacks as JSON objects with respCode, respInfo and token, while input
 * errors are sent as ErrorData with code 9999. The bind, update, recognition and match methods
 * store their callback in umsCallback, and onActivityResult invokes it when the launched screen
 * returns. Only one pending callback is kept, so starting a new flow replaces the earlier one.
 */
package com.chinaums.face.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chinaums.face.sdk.activity.AgreementActivity;
import com.chinaums.face.sdk.activity.FaceCollectionActivity;
import com.chinaums.face.sdk.config.Common;
import com.chinaums.face.sdk.data.ErrorData;
import com.chinaums.face.sdk.util.LogUtil;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

public class UmsFaceSDKModule extends UniModule {

    /**
     * Holds the callback of the most recent activity flow; it is overwritten by each flow method
     * and not cleared after use.
     */
    private UniJSCallback umsCallback;
    private final String TAG = "UmsFaceSDKModule";

    // SDK初始化返回码，如果为0000，说明SDK初始化成功，其他code说明初始化失败
    public static final String CODE_SUCCESS = "0000";
    /**
     * Used by createError for every input or context error sent to JavaScript.
     */
    public static final String CODE_FAIL = "9999";

    // 业务请求码
    public static final int REQUEST_CODE_BIND = 1;
    public static final int REQUEST_CODE_REC = 2;
    public static final int REQUEST_CODE_MATCH = 3;
    public static final int REQUEST_CODE_UPDATE = 4;

    /**
     * Public fields let fastjson serialize it into respCode, respInfo and token keys for
     * JavaScript.
     */
    private static class ResultData {
        public String respCode;
        public String respInfo;
        public String token;

        public ResultData(String respCode, String respInfo, String token) {
            this.respCode = respCode;
            this.respInfo = respInfo;
            this.token = token;
        }
    }

    /**
     * JSON.toJSON turns the holder into a JSON object that the uni bridge can pass to the
     * callback.
     */
    private Object createResult(String respCode, String respInfo, String token) {
        return JSON.toJSON(new ResultData(respCode, respInfo, token));
    }

    private Object createError(String msg) {
        return JSON.toJSON(new ErrorData(CODE_FAIL, msg));
    }

    /**
     * 设置log显示
     */
    @UniJSMethod(uiThread = false)
    public void setLogDebug(boolean logDebug) {
        LogUtil.d(TAG, "setLogDebug: " + logDebug);
        UmsFaceSdk.getInstance().setLogDebug(logDebug);
    }

    /**
     * 设置本地日志记录，需要本地存储权限
     */
    @UniJSMethod(uiThread = false)
    public void setLocalLogDebug(boolean localLogDebug) {
        LogUtil.d(TAG, "setLocalLogDebug: " + localLogDebug);
        // On Android 6 and later the permission is checked at runtime; if missing, the call only
        // logs and returns, leaving the SDK setting unchanged and requesting nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int localPermission = mWXSDKInstance.getContext().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            boolean hasPermission = (PackageManager.PERMISSION_GRANTED == localPermission);
            if (!hasPermission) {
                LogUtil.e(TAG, "SDK无本地存储权限");
                return;
            }
        }
        UmsFaceSdk.getInstance().setLocalLogDebug(localLogDebug);
        LogUtil.d(TAG, "SDK本地日志记录已经开启: ");
    }

    /**
     * 初始化SDK
     */
    @UniJSMethod(uiThread = false)
    public void init(JSONObject config, final UniJSCallback jsCallback) {
        // Checks run in order: callback, appId, sdkKey, faceLicenseId; the first failure is
        // reported and stops init. A null config throws inside the try and is reported as the init
        // exception.
        try {
            if (jsCallback == null) {
                LogUtil.e(TAG, "callback == null");
                return;
            }
            String appId = config.getString("appId");
            String sdkKey = config.getString("sdkKey");
            String env = config.getString("env");
            String faceLicenseId = config.getString("faceLicenseId");
            String faceLiveRandomCountText = config.getString("faceLiveRandomCount");
            String faceLiveLevel = config.getString("faceLiveLevel");
            if (TextUtils.isEmpty(appId)) {
                jsCallback.invoke(createError("入参缺少appId"));
                return;
            }
            if (TextUtils.isEmpty(sdkKey)) {
                jsCallback.invoke(createError("入参缺少sdkKey"));
                return;
            }
            if (TextUtils.isEmpty(faceLicenseId)) {
                jsCallback.invoke(createError("入参缺少faceLicenseId"));
                return;
            }
            if (TextUtils.isEmpty(env)) {
                env = "PROD";
            }

            // Empty text falls back to the Common defaults; "3" gives 3, while non-numeric text
            // throws NumberFormatException, caught below and reported as the init exception.
            int faceLiveRandomCount = TextUtils.isEmpty(faceLiveRandomCountText) ? Common.faceLiveRandomCount : Integer.parseInt(faceLiveRandomCountText);
            String faceLiveLevelRes = TextUtils.isEmpty(faceLiveLevel) ? Common.faceLiveLevel : faceLiveLevel;

            if (mWXSDKInstance != null && mWXSDKInstance.getContext() instanceof Activity) {
                // The SDK reports asynchronously; success and failure codes are both passed to
                // JavaScript unchanged, with a null token.
                UmsFaceSdk.getInstance().init(mWXSDKInstance.getContext(), appId, sdkKey, env, faceLicenseId, faceLiveRandomCount, faceLiveLevelRes, (respCode, respInfo) -> {
                    if (CODE_SUCCESS.equals(respCode)) {
                        //验证成功
                        LogUtil.d(TAG, "初始化成功");
                    } else {
                        //验证失败
                        LogUtil.d(TAG, "初始化失败 respCode:" + respCode + " respInfo:" + respInfo);
                    }
                    jsCallback.invoke(createResult(respCode, respInfo, null));
                });
            } else {
                jsCallback.invoke(createError("getContext()异常"));
                LogUtil.e(TAG, "getContext()异常 ");
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "Exception " + e.getMessage());
            if (jsCallback != null) {
                jsCallback.invoke(createError("初始化异常"));
            }
        }
    }

    /**
     * 人脸绑定
     */
    @UniJSMethod(uiThread = true)
    public void bindFace(JSONObject config, UniJSCallback jsCallback) {
        // The callback is stored before validation; userId is passed as given but token is
        // trimmed. Bind opens AgreementActivity first, while update goes straight to
        // FaceCollectionActivity. If the context is not an Activity, nothing starts and the
        // callback is never called.
        this.umsCallback = jsCallback;
        LogUtil.d(TAG, "bindFace start");
        String userId = config.getString("userId");
        String token = config.getString("token");

        if (TextUtils.isEmpty(userId)) {
            jsCallback.invoke(createError("userId不能为空"));
            return;
        }
        if (TextUtils.isEmpty(token)) {
            jsCallback.invoke(createError("token不能为空"));
            return;
        }
        LogUtil.d(TAG, "bindFace userId:" + userId);

        if (mWXSDKInstance != null && mWXSDKInstance.getContext() instanceof Activity) {
            Intent intent = new Intent(mWXSDKInstance.getContext(), AgreementActivity.class);
            intent.putExtra("actionType", "UMS_FACE_ACTION_BIND");
            intent.putExtra("userId", userId);
            intent.putExtra("token", token.trim());
            ((Activity) mWXSDKInstance.getContext()).startActivityForResult(intent, REQUEST_CODE_BIND);
        }
    }

    /**
     * 人脸更新
     */
    @UniJSMethod(uiThread = true)
    public void updateFace(JSONObject config, UniJSCallback jsCallback) {
        this.umsCallback = jsCallback;
        LogUtil.d(TAG, "updateFace start");
        String userId = config.getString("userId");
        String token = config.getString("token");

        if (TextUtils.isEmpty(userId)) {
            jsCallback.invoke(createError("userId不能为空"));
            return;
        }
        if (TextUtils.isEmpty(token)) {
            jsCallback.invoke(createError("token不能为空"));
            return;
        }
        LogUtil.d(TAG, "updateFace userId:" + userId);

        if (mWXSDKInstance != null && mWXSDKInstance.getContext() instanceof Activity) {
            Intent intent = new Intent(mWXSDKInstance.getContext(), FaceCollectionActivity.class);
            intent.putExtra("actionType", "UMS_FACE_ACTION_UPDATE");
            intent.putExtra("userId", userId);
            intent.putExtra("token", token.trim());
            ((Activity) mWXSDKInstance.getContext()).startActivityForResult(intent, REQUEST_CODE_UPDATE);
        }
    }

    /**
     * 人脸识别
     */
    @UniJSMethod(uiThread = true)
    public void recFace(UniJSCallback jsCallback) {
        // Recognition takes no parameters, so no userId or token is sent to the collection screen.
        LogUtil.d(TAG, "recFace start [人脸识别] ");
        this.umsCallback = jsCallback;
        if (mWXSDKInstance != null && mWXSDKInstance.getContext() instanceof Activity) {
            Intent intent = new Intent(mWXSDKInstance.getContext(), FaceCollectionActivity.class);
            intent.putExtra("actionType", "UMS_FACE_ACTION_RECOGNITION");
            ((Activity) mWXSDKInstance.getContext()).startActivityForResult(intent, REQUEST_CODE_REC);
        }
    }

    /**
     * 人脸匹配
     */
    @UniJSMethod(uiThread = true)
    public void matchFace(JSONObject config, UniJSCallback jsCallback) {
        // Matching needs only userId; no token is checked or passed.
        this.umsCallback = jsCallback;
        LogUtil.d(TAG, "matchFace start [人脸匹配]");
        String userId = config.getString("userId");

        if (TextUtils.isEmpty(userId)) {
            jsCallback.invoke(createError("userId不能为空"));
            return;
        }

        if (mWXSDKInstance != null && mWXSDKInstance.getContext() instanceof Activity) {
            Intent intent = new Intent(mWXSDKInstance.getContext(), FaceCollectionActivity.class);
            intent.putExtra("actionType", "UMS_FACE_ACTION_MATCH");
            intent.putExtra("userId", userId);
            ((Activity) mWXSDKInstance.getContext()).startActivityForResult(intent, REQUEST_CODE_MATCH);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK reaches JavaScript; a cancelled or other result leaves the stored
        // callback uninvoked. getStringExtra returns null for any missing extra, and those nulls
        // go into the result.
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == REQUEST_CODE_BIND || requestCode == REQUEST_CODE_UPDATE ||
                requestCode == REQUEST_CODE_REC || requestCode == REQUEST_CODE_MATCH)) {
            if (Activity.RESULT_OK == resultCode) {
                String respCode = data.getStringExtra("respCode");
                String respInfo = data.getStringExtra("respInfo");
                String token = data.getStringExtra("token");
                LogUtil.d(TAG, "onActivityResult respCode:" + respCode + " respInfo:" + respInfo);
                if (umsCallback != null) {
                    umsCallback.invoke(createResult(respCode, respInfo, token));
                }
            }
        }
    }

    /**
     * 人脸识别预览比对
     */
    @UniJSMethod(uiThread = true)
    public void comparisonFace(JSONObject config, UniJSCallback jsCallback) {
        // This path does not use umsCallback: the callback is captured by the lambda and gets the
        // SDK result unchanged. The config is reserialized to a string for the SDK, and nothing is
        // sent back if the context is not an Activity.
        LogUtil.d(TAG, "comparisonFace start");

        String jsonStr = JSON.toJSONString(config);
        LogUtil.d(TAG, "comparisonFace jsonStr:" + jsonStr);

        if (mWXSDKInstance != null && mWXSDKInstance.getContext() instanceof Activity) {
            UmsFaceSdk.getInstance().startFaceRec((Activity) mWXSDKInstance.getContext(), jsonStr, (result) -> {
                LogUtil.d(TAG, "comparisonFace result:" + result);
                if (jsCallback != null) {
                    jsCallback.invoke(result);
                }
            });
        }
    }
}
