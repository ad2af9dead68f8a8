/*
 * Acts as the single entry point of the face SDK. init validates the settings, writes them into
 * shared static fields on Common and UmsFaceHandler, and then hands off to UmsFaceSDKManager.
 * startFaceRec and startFaceComparison parse the caller's JSON, check it and launch
 * FaceRecActivity. Results come back later through onResponseRecResult, which serializes them to
 * JSON and passes them to the callback stored by the latest start call. getToken and
 * registerOpenSdk send server requests and turn every outcome into a code and a message for the
 * caller's callback.
 */
package com.chinaums.face.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.chinaums.face.sdk.action.GetTokenAction;
import com.chinaums.face.sdk.action.RegistAction;
import com.chinaums.face.sdk.activity.FaceRecActivity;
import com.chinaums.face.sdk.callback.FaceResultCallback;
import com.chinaums.face.sdk.callback.RecResultCallback;
import com.chinaums.face.sdk.callback.ResultCallback;
import com.chinaums.face.sdk.config.Common;
import com.chinaums.face.sdk.data.ErrorData;
import com.chinaums.face.sdk.data.FaceComparisonData;
import com.chinaums.face.sdk.data.FaceResultData;
import com.chinaums.face.sdk.manager.OpenPlatformManager;
import com.chinaums.face.sdk.manager.UmsFaceSDKManager;
import com.chinaums.face.sdk.model.UmsFaceHandler;
import com.chinaums.face.sdk.util.DialogUtil;
import com.chinaums.face.sdk.util.IdcardUtils;
import com.chinaums.face.sdk.util.LogUtil;
import com.chinaums.face.sdk.util.SignUtil;
import com.chinaums.opensdk.net.Timeout;
import com.chinaums.opensdk.net.UmsConnection;
import com.chinaums.opensdk.net.base.BaseResponse;
import com.chinaums.opensdk.net.base.IRequestCallback;

/**
 * Holds its state in one shared instance, so a later init or start call replaces the context and
 * callbacks stored by an earlier one.
 */
public class UmsFaceSdk {

    /**
     * Set only after every init check passes, so a failed init keeps the previous context.
     */
    private Context cxt;
    /**
     * Replaced only when init receives a non-null callback, so an init call with a null callback
     * still reports its failures to the callback stored earlier.
     */
    private ResultCallback initResultCallBack;
    /**
     * A single slot written by both start methods, so a second start replaces the first caller's
     * callback and both onResponseRecResult overloads deliver to the newest one.
     */
    private RecResultCallback recResultCallback;
    /**
     * At most one dialog is referenced, because showLoadingDialog dismisses the old one before
     * creating a new one.
     */
    private DialogUtil.DialogProgressView loadingDialog = null;
    private final String TAG = "UmsFaceSdk";
    public static final String CODE_SUCCESS = "0000";
    /**
     * Used for every local validation failure, for every token failure and for blank error codes
     * from the register request.
     */
    public static final String CODE_FAIL = "9999";

    /**
     * The JVM initializes the holder class only on the first getInstance call, so the instance is
     * created lazily and exactly once without explicit locking.
     */
    private static class HolderClass {
        private static final UmsFaceSdk instance = new UmsFaceSdk();
    }

    public static UmsFaceSdk getInstance() {
        return HolderClass.instance;
    }

    /**
     * 设置logcat是否输出
     *
     * @param isPrint 是否打印log
     */
    public void setLogDebug(boolean isPrint) {
        LogUtil.d(TAG, "setLogDebug: " + isPrint);
        LogUtil.setLogDebug(isPrint);
    }

    /**
     * 设置文件日志打印开关
     *
     * @param isPrint 是否打印log
     */
    public void setLocalLogDebug(boolean isPrint) {
        LogUtil.d(TAG, "setLocalLogDebug: " + isPrint);
        LogUtil.setLocalLogDebug(isPrint);
    }

    /**
     * 设置设置被检测动作数量
     *
     * @param count 被检测动作数量
     */
    public void setFaceLiveActionCount(int count) {
        LogUtil.d(TAG, "setFaceLiveActionCount: " + count);
        Common.setFaceLiveRandomCount(count);
    }

    /**
     * 设置设置活体难度
     *
     * @param level 难度级别
     */
    public void setFaceLiveLevel(String level) {
        LogUtil.d(TAG, "setFaceLiveLevel: " + level);
        Common.setFaceLiveLevel(level);
    }

    /**
     * Does nothing when no callback has ever been stored, so early failures are then silent.
     */
    private void onInitResponse(String code, String msg) {
        if (initResultCallBack != null) {
            initResultCallBack.onResult(code, msg);
        }
    }

    /**
     * 设置初始化基本信息
     *
     * @param cxt                activity的context
     * @param appId              app的唯一标识
     * @param sdkKey             SDK安全校验密钥
     * @param currentEnvironment 区分生产和测试环境，取值PROD或者TEST
     * @param faceLicenseId      faceLicenseId
     * @param resultCallback     初始化结果回调
     */
    public void init(Context cxt, String appId, String sdkKey, String currentEnvironment, String faceLicenseId, ResultCallback resultCallback) {
        // Takes the current Common values, which setFaceLiveActionCount and setFaceLiveLevel may
        // have changed, and these still go through init's checks; a count of 3 set earlier makes
        // this init fail.
        init(cxt, appId, sdkKey, currentEnvironment, faceLicenseId, Common.faceLiveRandomCount, Common.faceLiveLevel, resultCallback);
    }

    /**
     * 设置初始化基本信息
     *
     * @param cxt                            activity的context
     * @param appId                          app的唯一标识
     * @param sdkKey                         SDK安全校验密钥
     * @param currentEnvironment             区分生产和测试环境，取值PROD或者TEST
     * @param faceLicenseId                  faceLicenseId
     * @param faceLiveRandomCount 活体检测检测的动作数
     * @param resultCallback                 初始化结果回调
     */
    public void init(Context cxt, String appId, String sdkKey, String currentEnvironment, String faceLicenseId, int faceLiveRandomCount, ResultCallback resultCallback) {
        // Fills in the level from Common, so it must equal one of the three Common.Level constants
        // or init fails.
        init(cxt, appId, sdkKey, currentEnvironment, faceLicenseId, faceLiveRandomCount, Common.faceLiveLevel, resultCallback);
    }

    /**
     * 设置初始化基本信息
     *
     * @param cxt                            activity的context
     * @param appId                          app的唯一标识
     * @param sdkKey                         SDK安全校验密钥
     * @param currentEnvironment             区分生产和测试环境，取值PROD或者TEST
     * @param faceLicenseId                  faceLicenseId
     * @param faceLiveRandomCount 设置被检测动作数量1-2
     * @param faceLiveLevel                  设置设置活体难度
     * @param initResultCallBack             初始化结果回调
     */
    public void init(Context cxt, String appId, String sdkKey, String currentEnvironment, String faceLicenseId, int faceLiveRandomCount, String faceLiveLevel, ResultCallback initResultCallBack) {
        // Stored before any check so that the failure messages below can reach the caller.
        if (initResultCallBack != null) {
            this.initResultCallBack = initResultCallBack;
        }
        if (cxt == null) {
            onInitResponse(CODE_FAIL, "请传入context");
            return;
        }
        if (TextUtils.isEmpty(appId)) {
            onInitResponse(CODE_FAIL, "请传入appId");
            return;
        }
        if (TextUtils.isEmpty(sdkKey)) {
            onInitResponse(CODE_FAIL, "请传入sdkKey");
            return;
        }
        if (TextUtils.isEmpty(currentEnvironment)) {
            onInitResponse(CODE_FAIL, "请传入environment");
            return;
        }
        // The comparison is exact and case-sensitive, so "prod" is rejected.
        if (!currentEnvironment.equals("PROD") && !currentEnvironment.equals("TEST")) {
            onInitResponse(CODE_FAIL, "请传入正确的environment");
            return;
        }
        if (TextUtils.isEmpty(faceLicenseId)) {
            onInitResponse(CODE_FAIL, "请传入faceLicenseId");
            return;
        }

        // Accepts only 1 or 2; for example 0, -1 and 3 each fail here.
        if (faceLiveRandomCount <= 0 || faceLiveRandomCount > 2) {
            onInitResponse(CODE_FAIL, "请传入正确的faceLiveRandomCount 取值范围[1-2]");
            return;
        }
        if (TextUtils.isEmpty(faceLiveLevel)) {
            onInitResponse(CODE_FAIL, "请传入faceLiveLevel");
            return;
        }
        // The level must equal one of the three Common.Level constants exactly; any other string
        // fails.
        if (!faceLiveLevel.equals(Common.Level.HARD) && !faceLiveLevel.equals(Common.Level.NORMAL) && !faceLiveLevel.equals(Common.Level.LOW)) {
            onInitResponse(CODE_FAIL, "请传入正确的faceLiveLevel");
            return;
        }


        LogUtil.d(TAG, "init start");

        // Shared state is written only after every check has passed, so a rejected init leaves the
        // earlier configuration untouched.
        this.cxt = cxt;
        Common.currentEnvironment = currentEnvironment;
        Common.faceLicenseId = faceLicenseId;
        Common.faceLiveLevel = faceLiveLevel;
        Common.setFaceLiveRandomCount(faceLiveRandomCount);

        OpenPlatformManager.getInstance().init(cxt);
        UmsFaceHandler.appId = appId;
        UmsFaceHandler.sdkKey = sdkKey;

        LogUtil.d(TAG, "init environment:" + currentEnvironment + " faceLicenseId:" + faceLicenseId + " faceLiveRandomCount:" + faceLiveRandomCount + " faceLiveLevel:" + faceLiveLevel);
        // This method itself reports only validation failures; any outcome after this point is
        // left to the manager and the callback passed here.
        UmsFaceSDKManager.getInstance().init(this.cxt, initResultCallBack);

        LogUtil.d(TAG, "init end");
    }

    /**
     * Serializes the result with fastjson's toJSONString. If that throws JSONException, the error
     * is only logged and the callback is not called; without a stored callback the result is
     * dropped.
     */
    public void onResponseRecResult(FaceResultData data) {
        if (recResultCallback != null) {
            try {
                recResultCallback.onResult(JSONObject.toJSONString(data));
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtil.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * Validation and parsing failures from the start methods arrive here with CODE_FAIL and are
     * serialized the same way as successful results.
     */
    public void onResponseRecResult(ErrorData errorData) {
        if (recResultCallback != null) {
            try {
                recResultCallback.onResult(JSONObject.toJSONString(errorData));
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtil.e(TAG, e.getMessage());
            }
        }
    }

    /***
     * 启动人证比对
     * identifyType  表示比对的方式，取值0、1或者2
     * 各取值含义为：
     * 1 : 二要素：认证客户提供的姓名、身份证号，与权威数据源比对，
     * 2 : 三要素 ：认证客户提供的姓名、身份证号、身份证图片，与权威数据源比对，
     * idCardNo  身份证号码
     * realName   姓名   长度应小于等于16
     * needImage  是否需要返回人脸图片  1需要 0 不返回
     */
    public void startFaceRec(Activity at, String openData, RecResultCallback recResultCallback) {
        // Returns silently on bad arguments, since no callback may be available to report to.
        if (at == null || recResultCallback == null || TextUtils.isEmpty(openData)) {
            return;
        }
        // Stored before parsing so that parse and validation errors below can reach it.
        this.recResultCallback = recResultCallback;

        try {
            // Malformed JSON throws and is reported by the catch block below. A null result is
            // reported separately as a parse error.
            FaceComparisonData data = JSON.parseObject(openData, FaceComparisonData.class);
            if (data == null) {
                onResponseRecResult(new ErrorData(CODE_FAIL, "解析入参错误"));
                return;
            }
            // 入参校验
            String errorMessage = checkParams(data);
            if (!TextUtils.isEmpty(errorMessage)) {
                onResponseRecResult(new ErrorData(CODE_FAIL, errorMessage));
                return;
            }
            LogUtil.d(TAG, "startFaceRec: " + data.toString());

            // 启动人证比对
            Intent intent = new Intent(at, FaceRecActivity.class);
            // The extras are passed as the parsed strings; needImage may be null, because
            // checkParams accepts an empty value.
            intent.putExtra("identifyType", data.identifyType);
            intent.putExtra("idCardNo", data.idCardNo);
            intent.putExtra("realName", data.realName);
            intent.putExtra("needImage", data.needImage);
            // Only launches the activity; the outcome arrives later through onResponseRecResult.
            at.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            onResponseRecResult(new ErrorData(CODE_FAIL, "开启人证比对异常"));
        }
    }

    /***
     * 启动人证比对
     * identifyType  表示比对的方式，取值0、1或者2
     * 各取值含义为：
     * 1 : 二要素：认证客户提供的姓名、身份证号，与权威数据源比对，
     * 2 : 三要素 ：认证客户提供的姓名、身份证号、身份证图片，与权威数据源比对，
     * idCardNo  身份证号码
     * realName   姓名   长度应小于等于16
     * needImage  是否需要返回人脸图片  1需要 0 不返回
     */
    public void startFaceComparison(Activity at, String openData, RecResultCallback recResultCallback) {

        // Follows the same steps as startFaceRec and launches the same activity with the same
        // extras.
        if (at == null || recResultCallback == null || TextUtils.isEmpty(openData)) {
            return;
        }

        this.recResultCallback = recResultCallback;

        try {
            FaceComparisonData data = JSON.parseObject(openData, FaceComparisonData.class);
            if (data == null) {
                onResponseRecResult(new ErrorData(CODE_FAIL, "解析入参错误"));
                return;
            }

            // 入参校验
            String errorMessage = checkParams(data);
            if (!TextUtils.isEmpty(errorMessage)) {
                onResponseRecResult(new ErrorData(CODE_FAIL, errorMessage));
                return;
            }

            LogUtil.d(TAG, "startFaceRec: " + data);

            // 启动人证比对
            Intent intent = new Intent(at, FaceRecActivity.class);
            intent.putExtra("identifyType", data.identifyType);
            intent.putExtra("idCardNo", data.idCardNo);
            intent.putExtra("realName", data.realName);
            intent.putExtra("needImage", data.needImage);
            at.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            onResponseRecResult(new ErrorData(CODE_FAIL, "开启人证比对异常"));
        }
    }

    /**
     * Returns the first error message found, or null when the data is acceptable. For example
     * identifyType "0" skips the name and ID checks, while "1" with a 17-character ID number fails
     * the length check.
     */
    private String checkParams(FaceComparisonData data) {
        String identifyType = data.identifyType;
        String idCardNo = data.idCardNo;
        String realName = data.realName;
        String needImage = data.needImage;

        if (TextUtils.isEmpty(identifyType)) {
            return "identifyType参数缺失";
        }
        // Only the exact strings "0", "1" and "2" are accepted; " 1" or "3" is rejected.
        if (!("0".equals(identifyType) || "1".equals(identifyType) || "2".equals(identifyType))) {
            return "identifyType参数错误";
        }
        if ("1".equals(identifyType) || "2".equals(identifyType)) {
            if (TextUtils.isEmpty(realName) || TextUtils.isEmpty(idCardNo)) {
                return "姓名或身份证号码参数缺失";
            }
            // The length is checked before IdcardUtils, so validateCard runs only on 15- or
            // 18-character numbers.
            if (idCardNo.length() != 15 && idCardNo.length() != 18) {
                return "身份证号码长度错误";
            }
            // Counts Java chars, so a name of up to 16 UTF-16 units passes.
            if (realName.length() > 16) {
                return "姓名长度错误";
            }
            if (!IdcardUtils.validateCard(idCardNo)) {
                return "身份证号码输入错误";
            }
        }
        // needImage is optional: null or empty passes, but if given it must be "1" or "0", so "2"
        // is rejected.
        if (!TextUtils.isEmpty(needImage) && (!("1".equals(needImage) || "0".equals(needImage)))) {
            return "needImage参数错误";
        }
        return null;
    }

    /**
     * Dismisses any previous dialog first so that only one dialog stays referenced.
     */
    private void showLoadingDialog(Activity activity, String message) {
        dismissLoadingDialog();
        loadingDialog = new DialogUtil.DialogProgressView(activity, message, false, 1);
        loadingDialog.show();
    }

    /**
     * Dismisses only when the dialog's context is an Activity that is not finishing and the dialog
     * is showing. Exceptions are ignored, and the reference is cleared in every case, so repeated
     * calls do nothing.
     */
    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            try {
                Context context = loadingDialog.context;
                if (context instanceof Activity) {
                    if (!((Activity) context).isFinishing() && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
            } catch (Exception e) {
            }
        }
        loadingDialog = null;
    }

    /**
     * 活体 + 人脸识别
     *
     * @param contractCustId 签约客户号
     * @param contractBank   签约银行
     * @param contractCardNo 签约银行卡号
     * @param responseUrl    滑动验证sdk返回json串,客户在调中台服务时透传
     * @param action         接口类型（取值登记或者重置）
     * @param faceRegResp    提供给调用方
     */
    public void bindFace(String contractCustId,
                         String contractBank,
                         String contractCardNo,
                         String responseUrl,
                         String action,
                         FaceResultCallback faceRegResp) {
        // Passes all arguments unchanged to UmsFaceHandler.bindLF, which reports the outcome to
        // faceRegResp.
        UmsFaceHandler.getInstance().bindLF(contractCustId,
                contractBank,
                contractCardNo,
                responseUrl,
                action,
                faceRegResp);
    }

    /**
     * Sends a token request carrying appCustomerId and action. Each of the four request outcomes
     * calls the callback exactly once.
     */
    public void getToken(final Activity activity, String appCustomerId, String action, String crtType, final ResultCallback callback) {
        GetTokenAction.Request request = new GetTokenAction.Request();
        request.appCustomerId = appCustomerId;
        request.action = action;

        UmsFaceHandler.getInstance().doServerRequest(request, GetTokenAction.Response.class, new IRequestCallback() {
            @Override
            public void onSuccess(Context context, BaseResponse response) {
                // The cast holds because GetTokenAction.Response.class is passed as the response
                // type to doServerRequest.
                GetTokenAction.Response tokenResp = (GetTokenAction.Response) response;
                String token = tokenResp.token;
                LogUtil.d(TAG, "response:" + tokenResp);
                if (TextUtils.isEmpty(token)) {
                    Toast.makeText(activity, "获取token错误", Toast.LENGTH_SHORT).show();
                    callback.onResult(CODE_FAIL, "获取token错误");
                } else {
                    // A non-empty token reaches the callback. Every failure path, including an
                    // empty token, shows a toast and answers CODE_FAIL.
                    callback.onResult(tokenResp.errCode, token);
                }
            }

            @Override
            public void onError(Context context, String errCode, String errInfo, BaseResponse baseResponse) {
                Toast.makeText(activity, "获取token错误", Toast.LENGTH_SHORT).show();
                callback.onResult(CODE_FAIL, "获取token错误");
            }

            @Override
            public void onNetError(Context context, String errCode, String errInfo, int status) {
                Toast.makeText(activity, "获取token错误", Toast.LENGTH_SHORT).show();
                callback.onResult(CODE_FAIL, "获取token错误");
            }

            @Override
            public void onTimeout(Context context) {
                Toast.makeText(context, "获取token错误", Toast.LENGTH_SHORT).show();
                callback.onResult(CODE_FAIL, "获取token错误");
            }
        });
    }

    /**
     * 1. 验证SDK配置信息
     * 2. 与银联平台进行通信验证。
     *
     * @param context  activity的context
     * @param appId    app编号
     * @param rsaKey   签约获取的秘钥
     * @param callBack 结果返回
     */
    public void registerOpenSdk(final Context context, final String appId, final String rsaKey, final ResultCallback callBack) {
        // Builds a 10-character nonce and a timestamp. The signature is HMAC-SHA256 of appId,
        // timestamp and nonce joined in that order, keyed with rsaKey; for appId "A", timestamp
        // "T" and nonce "N" the signed text is "ATN".
        String nonce = SignUtil.getRandomString(10);
        String timestamp = SignUtil.getTimestamp();
        String signature = "";
        try {
            signature = SignUtil.hmacSHA256(appId + timestamp + nonce, rsaKey);
        } catch (Exception e) {
            // Failures here go to callBack, like the server's answer.
            callBack.onResult(CODE_FAIL, "生成请求签名异常");
            return;
        }

        // The check runs after signing. A null appId still signs, because string concatenation
        // turns it into "null", and it is then rejected here.
        if (context == null || TextUtils.isEmpty(appId) || TextUtils.isEmpty(timestamp) || TextUtils.isEmpty(nonce) || TextUtils.isEmpty(signature)) {
            callBack.onResult(CODE_FAIL, "生成请求参数异常");
            return;
        }
        // context must be an Activity, since the loading dialog needs one.
        final Activity at = (Activity) context;

        // Shown before the request; each of the four callbacks below dismisses it before
        // reporting.
        showLoadingDialog(at, "注册中…");

        // 创建注册请求
        final RegistAction.Request request = new RegistAction.Request();
        request.timestamp = timestamp;
        request.nonce = nonce;
        request.signature = signature;
        // The JSON string is only logged; the request object itself goes to UmsConnection.
        String data = request.toJsonString();
        LogUtil.d(TAG, "registerOpenSdk appId : " + appId);
        LogUtil.d(TAG, "registerOpenSdk requestJson : " + data);
        IRequestCallback requestCallback = new IRequestCallback() {
            @Override
            public void onSuccess(Context context, BaseResponse response) {
                LogUtil.d(TAG, "registerOpenSdk onSuccess : " + response._rawJson);
                dismissLoadingDialog();
                RegistAction.Response resp = (RegistAction.Response) response;
                // Passes the server's errCode and errInfo through unchanged.
                callBack.onResult(resp.errCode, resp.errInfo);
            }

            @Override
            public void onError(Context context, String errCode, String errInfo, BaseResponse response) {
                LogUtil.d(TAG, "registerOpenSdk onError : " + response._rawJson);
                dismissLoadingDialog();
                // A blank code becomes CODE_FAIL, so " " is reported as "9999"; errInfo is passed
                // as received.
                if (null == errCode || "".equals(errCode.trim()))
                    errCode = CODE_FAIL;
                callBack.onResult(errCode, errInfo);
            }

            @Override
            public void onNetError(Context context, String errCode, String errInfo, int status) {
                LogUtil.d(TAG, "registerOpenSdk onNetError : " + errInfo);
                dismissLoadingDialog();
                // The network-error and timeout paths clear UmsFaceHandler.appId, but onError does
                // not.
                UmsFaceHandler.appId = null;
                if (null == errCode || "".equals(errCode.trim()))
                    errCode = CODE_FAIL;
                if (null == errInfo || "".equals(errInfo.trim()))
                    errInfo = "通讯错误(" + status + ")";
                callBack.onResult(errCode, errInfo);
            }

            @Override
            public void onTimeout(Context context) {
                UmsFaceHandler.appId = null;
                dismissLoadingDialog();
                // A timeout always reports the fixed code "2000" with a timeout message, whatever
                // the server sent.
                callBack.onResult("2000", "网络通讯超时");
            }
        };

        // Sends the request with Timeout.NORMAL and RegistAction.Response as the response type;
        // the result arrives in requestCallback.
        UmsConnection.doServerRequest(context, appId,
                request, null, Timeout.NORMAL, RegistAction.Response.class, false,
                requestCallback);
    }
}
