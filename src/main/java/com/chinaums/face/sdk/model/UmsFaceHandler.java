/*
 * Builds one request object per face action, fills it from the caller's arguments, and sends it
 * through doServerRequest along with the static appId and sdkKey. Replies arrive through Answer,
 * which folds success, server error, network failure and timeout into one code and message. Each
 * action's adapter then calls the caller's callback, adding whatever token or score fields its
 * response carries. validateAction and queryStatus skip the adapter and pass the raw network
 * callback straight through.
 */
package com.chinaums.face.sdk.model;

import android.content.Context;
import android.text.TextUtils;

import com.chinaums.face.sdk.action.BindFaceAction;
import com.chinaums.face.sdk.action.BindFaceAction2;
import com.chinaums.face.sdk.action.FaceRecAction;
import com.chinaums.face.sdk.action.IdentifyFaceAction;
import com.chinaums.face.sdk.action.IdentifyMatchFaceAction;
import com.chinaums.face.sdk.action.QueryAction;
import com.chinaums.face.sdk.action.UpdateFaceAction;
import com.chinaums.face.sdk.action.ValidateAction;
import com.chinaums.face.sdk.callback.FaceRecCallback;
import com.chinaums.face.sdk.callback.FaceResultCallback;
import com.chinaums.face.sdk.util.LogUtil;
import com.chinaums.opensdk.manager.OpenNetManager;
import com.chinaums.opensdk.net.Timeout;
import com.chinaums.opensdk.net.UmsConnection;
import com.chinaums.opensdk.net.base.BaseResponse;
import com.chinaums.opensdk.net.base.IRequestCallback;
import com.chinaums.opensdk.net.base.NormalActVerRequest;
import com.chinaums.opensdk.net.base.NormalBaseResponse;

/**
 * Sends the face actions to the open platform, signed with the sdkKey that init stores.
 */
public class UmsFaceHandler {

    private static final String TAG = "UmsFaceHandler";
    /**
     * Set from outside this class. doServerRequest sends appId with every request, and bindLF and
     * faceRec also copy it into their request bodies.
     */
    public static String appId;
    public static String sdkKey;

    /**
     * Every field is static, so the single shared instance holds no state of its own.
     */
    private static final UmsFaceHandler instance = new UmsFaceHandler();

    public static UmsFaceHandler getInstance() {
        return instance;
    }

    public void bind(String userId, String token, String pic, FaceResultCallback callback) {
        BindFaceAction2.Request request = new BindFaceAction2.Request();
        request.token = token;
        request.appCustomerId = userId;
        request.pic = pic;
        // No TokenOf is given, so bind and updateFace always answer with a null token.
        doServerRequest(request, BindFaceAction2.Response.class, answer(callback, null));
    }

    public void updateFace(String userId, String token, String pic, FaceResultCallback callback) {
        UpdateFaceAction.Request request = new UpdateFaceAction.Request();
        request.token = token;
        request.appCustomerId = userId;
        request.pic = pic;
        doServerRequest(request, UpdateFaceAction.Response.class, answer(callback, null));
    }

    public void identify(String pic, FaceResultCallback callback) {
        IdentifyFaceAction.Request request = new IdentifyFaceAction.Request();
        request.pic = pic;
        // identify and match read the token from their typed response. The cast holds because the
        // same response class is passed to doServerRequest.
        doServerRequest(request, IdentifyFaceAction.Response.class,
                answer(callback, response -> ((IdentifyFaceAction.Response) response).token));
    }

    public void match(String userId, String pic, FaceResultCallback callback) {
        IdentifyMatchFaceAction.Request request = new IdentifyMatchFaceAction.Request();
        request.appCustomerId = userId;
        request.pic = pic;
        doServerRequest(request, IdentifyMatchFaceAction.Response.class,
                answer(callback, response -> ((IdentifyMatchFaceAction.Response) response).token));
    }

    /**
     * Binds a garden member's face.
     */
    public void bindLF(String pic, String userId, String cardNo, String mbrId, String gardenId,
                       FaceResultCallback callback) {
        BindFaceAction.Request request = new BindFaceAction.Request();
        request.pic = pic;
        request.userId = userId;
        request.cardNo = cardNo;
        request.mbrId = mbrId;
        request.gardenId = gardenId;
        request.appId = appId;
        doServerRequest(request, BindFaceAction.Response.class, answer(callback, null));
    }

    public void faceRec(String name, String certNo, final String queryId, String pic, final FaceRecCallback callback) {
        FaceRecAction.Request request = new FaceRecAction.Request();
        request.appId = appId;
        request.name = name;
        request.certNo = certNo;
        request.queryId = queryId;
        request.pic = pic;
        // A null response means a network failure or a timeout. Score and threshold are then null
        // and the caller's queryId comes back. Otherwise the server's queryId is used, unless it
        // is empty.
        doServerRequest(request, FaceRecAction.Response.class, new Answer() {
            @Override
            void answer(String code, String info, BaseResponse response) {
                FaceRecAction.Response r = (FaceRecAction.Response) response;
                if (r == null) {
                    callback.onResult(code, info, null, null, queryId);
                } else {
                    callback.onResult(code, info, r.score, r.threshold,
                            TextUtils.isEmpty(r.queryId) ? queryId : r.queryId);
                }
            }
        });
    }

    public void validateAction(ValidateAction.Request request, IRequestCallback callback) {
        // The caller's callback receives all four outcomes as they come, with no folding into one
        // answer.
        doServerRequest(request, ValidateAction.Response.class, callback);
    }

    public void queryStatus(QueryAction.Request request, IRequestCallback callback) {
        doServerRequest(request, QueryAction.Response.class, callback);
    }

    public void doServerRequest(NormalActVerRequest request, Class<? extends BaseResponse> responseClass,
                                IRequestCallback callback) {
        LogUtil.d(TAG, "doServerRequest " + request.getActionUri());
        // The context comes from OpenNetManager's singleton, not from the caller.
        UmsConnection.doServerRequest(OpenNetManager.getInstance().getContext(), appId, request, sdkKey,
                Timeout.NORMAL, responseClass, false, callback);
    }

    /**
     * Picks the token out of an action's typed response. A null TokenOf means the action returns
     * no token.
     */
    private interface TokenOf {
        String token(BaseResponse response);
    }

    private static Answer answer(final FaceResultCallback callback, final TokenOf tokenOf) {
        return new Answer() {
            @Override
            void answer(String code, String info, BaseResponse response) {
                // The token is null after a network failure or timeout, since those pass no
                // response. A server error that does carry a response still has its token read.
                callback.onResult(code, info, response == null || tokenOf == null ? null : tokenOf.token(response));
            }
        };
    }

    /**
     * Folds the four outcomes into one answer: the server's code and message as they come, a
     * network failure as UmsFaceSdk.registerOpenSdk reports it, except HTTP 406, which answers
     * "406", and a timeout as "2000".
     */
    private abstract static class Answer implements IRequestCallback {

        abstract void answer(String code, String info, BaseResponse response);

        @Override
        public void onSuccess(Context context, BaseResponse response) {
            // Every response class passed to doServerRequest must therefore be a
            // NormalBaseResponse. Its errCode and errInfo become the answer.
            NormalBaseResponse r = (NormalBaseResponse) response;
            answer(r.errCode, r.errInfo, response);
        }

        @Override
        public void onError(Context context, String errCode, String errInfo, BaseResponse response) {
            answer(errCode, errInfo, response);
        }

        @Override
        public void onNetError(Context context, String errCode, String errInfo, int status) {
            // A blank message is replaced by a default that ends in the status in parentheses, so
            // status 500 gives a message ending "(500)".
            if (errInfo == null || "".equals(errInfo.trim())) {
                errInfo = "通讯错误(" + status + ")";
            }
            // Status 406 overrides any code. For other statuses, a blank code becomes "9999", so
            // status 500 with an empty code answers "9999".
            if (status == 406) {
                errCode = "406";
            } else if (errCode == null || "".equals(errCode.trim())) {
                errCode = "9999";
            }
            answer(errCode, errInfo, null);
        }

        @Override
        public void onTimeout(Context context) {
            // A fixed code and message, with no response, so no token is read.
            answer("2000", "网络通讯超时", null);
        }
    }
}
