/*
 * Runs a camera face-liveness capture and sends the captured face to one of two server flows,
 * chosen by the "umsAction" extra: collect (bind, update, match, recognition) or comparison
 * against a real name and ID number. onCreate builds the views, then getIntentValue checks the
 * extras and calls startPreView. The liveness callback compresses the image and hands it to
 * requestAction or requestRec. Every network callback ends in setIntentResult, which either
 * finishes with an Intent carrying respCode and respInfo or goes through showTips to offer a
 * retry. Fields filled from the extras are read again by the capture, request and result steps.
 */
package com.chinaums.face.sdk.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.baidu.idl.face.platform.FaceStatusNewEnum;
import com.baidu.idl.face.platform.utils.Base64Utils;
import com.baidu.idl.face.platform.utils.DensityUtils;
import com.baidu.idl.facelive.api.callback.LivenessCallback;
import com.baidu.idl.facelive.api.entity.LivenessResult;
import com.chinaums.face.sdk.R;
import com.chinaums.face.sdk.UmsFaceSdk;
import com.chinaums.face.sdk.data.FaceResultData;
import com.chinaums.face.sdk.manager.UmsFaceSDKManager;
import com.chinaums.face.sdk.model.UmsFaceHandler;
import com.chinaums.face.sdk.util.DialogUtil;
import com.chinaums.face.sdk.util.LogUtil;
import com.chinaums.face.sdk.util.NormalDialogCallBack;
import com.chinaums.face.sdk.util.Utils;
import com.chinaums.face.sdk.view.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

public class UmsFaceLiveActivity extends BaseActivity {
    /**
     * UMS_ACTION values select the mode; the ACTION_TYPE values are the collect sub-actions
     * matched against the actionType extra.
     */
    public static final String UMS_ACTION_COLLECT = "COLLECT";
    public static final String UMS_ACTION_COMPARISON = "COMPARISON";
    public static final String ACTION_TYPE_BIND = "UMS_FACE_ACTION_BIND";
    public static final String ACTION_TYPE_UPDATE = "UMS_FACE_ACTION_UPDATE";
    public static final String ACTION_TYPE_MATCH = "UMS_FACE_ACTION_MATCH";
    public static final String ACTION_TYPE_RECOGNITION = "UMS_FACE_ACTION_RECOGNITION";
    public static final String ERR_CODE_08 = "0008";
    private final String TAG = "UmsFaceLiveActivity";

    private static final int REQUESTCODE = 2;
    private TextView mTvTips;
    private CircleImageView mCircleHead;
    private String actionType = "";//COLLECT
    private String userId = "";//COLLECT
    private String token = "";//COLLECT

    private String realName;//COMPARISON
    private String idCardNo;//COMPARISON
    private String queryId;//COMPARISON
    private String needImage = "0";//COMPARISON 是否返回人脸图片
    /**
     * Any value other than COLLECT is treated as comparison mode everywhere in this class.
     */
    private String umsAction;//COLLECT或COMPARISON
    /**
     * Set from each collect callback; finishResult adds it as "token" only when it is non-empty.
     */
    private String umsToken;//接口返回的token
    /**
     * Stays false until read from the extras, so an exit for a missing umsAction finishes without
     * any tip.
     */
    private boolean isShowTips;//是否弹窗提示
    private DialogUtil.DialogProgressView loadingDialog;

    /**
     * ERR_CODE_09 marks missing or invalid parameters; ERR_CODE_9999 marks capture failures,
     * timeouts and user exit.
     */
    public static final String ERR_CODE_9999 = "9999";
    public static final String ERR_CODE_09 = "0009";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d(TAG, "onCreate:");
        setContentView(R.layout.activity_face_live);
        setUmsTitle(getString(R.string.face_collect_title));
        initView();
        // Runs after initView because startPreView may call refreshView, which needs the views
        // that initView found.
        getIntentValue();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Checks the extras and then starts the camera flow. A required value that is missing ends the
     * activity at once with ERR_CODE_09, with no retry, and the preview is not started.
     */
    public void getIntentValue() {
        if (!getIntent().hasExtra("umsAction")) {
            LogUtil.e(TAG, "error umsAction is null");
            setIntentResult(ERR_CODE_09, "参数缺失");
            return;
        }
        umsAction = getIntent().getExtras().getString("umsAction");
        // Any umsAction other than COLLECT falls through to the comparison branch.
        if (umsAction.equals(UMS_ACTION_COLLECT)) {
            actionType = getIntent().getExtras().getString("actionType", "");
            userId = getIntent().getExtras().getString("userId", "");
            token = getIntent().getExtras().getString("token", "");
            isShowTips = getIntent().getExtras().getBoolean("isShowTips", true);
            LogUtil.e(TAG, "getIntent actionType:" + actionType
                    + " userId:" + userId
                    + " isShowTips:" + isShowTips);
            // Only BIND and UPDATE need userId and token here. MATCH, RECOGNITION and any other
            // non-empty actionType pass, and an unknown one is rejected in requestAction only
            // after a face has been captured.
            if (TextUtils.isEmpty(actionType)) {
                finishResult(ERR_CODE_09, "actionType参数缺失");
                return;
            } else if (ACTION_TYPE_BIND.equals(actionType) || ACTION_TYPE_UPDATE.equals(actionType)) {
                if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(token)) {
                    finishResult(ERR_CODE_09, "userId或token参数缺失");
                    return;
                }
            }
        } else {
            realName = getIntent().getExtras().getString("realName", "");
            idCardNo = getIntent().getExtras().getString("idCardNo", "");
            // The queryId read here is only logged; requestRec replaces it before sending the
            // request.
            queryId = getIntent().getExtras().getString("queryId", "");
            // Only "1" makes the comparison result include the image; any other value leaves it
            // out.
            needImage = getIntent().getExtras().getString("needImage", "0");
            isShowTips = getIntent().getExtras().getBoolean("isShowTips", true);

            LogUtil.e(TAG, "getIntent : realName:" + realName
                    + " idCardNo:" + idCardNo
                    + " queryId:" + queryId
                    + " needImage:" + needImage
                    + " isShowTips:" + isShowTips);
        }
        startPreView();
    }

    private void initView() {
        mTvTips = findViewById(R.id.tv_tips);
        mCircleHead = findViewById(R.id.iv_head);

        // A 3dp blue border around the head view; refreshView drops it when no image is given.
        mCircleHead.setBorderWidth(DensityUtils.dip2px(this, 3));
        mCircleHead.setBorderColor(Color.parseColor("#0D9EFF"));
        // The back button reports ERR_CODE_9999 through the normal result path. In collect mode
        // with tips on, this reaches showTips, which shows the retry dialog instead of closing.
        findViewById(R.id.iv_left).setOnClickListener(v -> setIntentResult(ERR_CODE_9999, "用户退出"));
    }

    public void refreshView(String tips, String imgBase64) {
        // Posted to the UI thread so callers on any thread can update the views.
        runOnUiThread(() -> {
            mTvTips.setText(tips);
            // With no image the border is cleared and whatever picture was shown before stays.
            if (imgBase64 == null) {
                mCircleHead.setBorderWidth(0);
                return;
            }
            Bitmap bitmap = base64ToBitmap(imgBase64);
            mCircleHead.setImageBitmap(bitmap);
        });
    }

    public boolean isCameraGranted() {
        return ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    private void startPreView() {
        LogUtil.d(TAG, "startPreView:");
        // Without camera permission only a tip is shown; the activity stays open, and nothing in
        // this class asks for the permission.
        if (isCameraGranted()) {
            UmsFaceSDKManager.getInstance().startFaceLiveness(this, new LivenessCallback() {
                @Override
                public void onLivenessResult(LivenessResult result) {
                    LogUtil.e(TAG, "livenessResult getStatus: " + result.getStatus());
                    LogUtil.e(TAG, "livenessResult getMessage: " + result.getMessage());
                    if (result.getStatus() == FaceStatusNewEnum.OK) {
                        // An empty string from getImageData is treated as a failed capture and
                        // ends with ERR_CODE_9999.
                        String imgBase64 = UmsFaceSDKManager.getInstance().getImageData(result);
                        if (TextUtils.isEmpty(imgBase64)) {
                            refreshView("人脸采集失败", null);
                            setIntentResult(ERR_CODE_9999, "获取人脸图片异常");
                            return;
                        }
                        refreshView("人脸采集成功", imgBase64);
                        // The compressed copy is what gets sent to the server, while the head view
                        // keeps the uncompressed image.
                        String img = Utils.compressImage(imgBase64);
                        if (img == null) {
                            refreshView("人脸图片压缩异常", imgBase64);
                            setIntentResult(ERR_CODE_9999, "人脸图片压缩异常");
                            return;
                        }
                        if (umsAction.equals(UMS_ACTION_COLLECT)) {
                            requestAction(img);
                        } else {
                            requestRec(img);
                        }
                    } else if (result.getStatus() == FaceStatusNewEnum.DetectRemindCodeTimeout
                            || result.getStatus() == FaceStatusNewEnum.FaceLivenessActionCodeTimeout) {
                        refreshView("人脸采集超时", null);
                        showChooseDialog("人脸采集超时", "",
                                new NormalDialogCallBack() {
                                    @Override
                                    public void onCancle() {
                                        setIntentResult(ERR_CODE_9999, "人脸采集超时");
                                    }

                                    @Override
                                    public void onConfirm() {
                                        startPreView();
                                    }
                                }
                        );
                    } else {
                        // For any other status the SDK message is appended when present, giving
                        // "人脸采集错误:" followed by that message.
                        String resInfo = "人脸采集错误";
                        if (!TextUtils.isEmpty(result.getMessage())) {
                            resInfo = "人脸采集错误:" + result.getMessage();
                        }
                        refreshView("人脸采集错误", null);
                        setIntentResult(ERR_CODE_9999, resInfo);
                    }
                }

                @Override
                public void onLivenessCancle() {
                    setIntentResult(ERR_CODE_9999, "用户退出");
                }
            });
        } else {
            LogUtil.e(TAG, "无摄像头权限");
            refreshView("请检查摄像头权限", null);
        }
    }

    /**
     * Shows the loading dialog, then dispatches on actionType. Each callback stores its returned
     * token in umsToken before calling setIntentResult, so finishResult can pass it back. The
     * lambda parameter named token hides the field token inside each callback.
     */
    public void requestAction(String liveImage) {
        LogUtil.d(TAG, "request actionType :" + actionType);
        showLoadingDialog(getString(R.string.connect_internet));
        // This type is not covered by the userId/token check in getIntentValue, and it passes
        // empty strings for three arguments. showTips has no label for it, so its messages start
        // with an empty action name.
        if ("UMS_FACE_ACTION_BIND_LF".equals(actionType)) {
            UmsFaceHandler.getInstance().bindLF(liveImage,userId,"","","", (respCode, respInfo, token) -> {
                LogUtil.d(TAG, "bindCallback: respCode :" + respCode + "respInfo:" + respInfo);
                umsToken = token;
                setIntentResult(respCode, respInfo);
            });
        } else if (ACTION_TYPE_BIND.equals(actionType)) {
            UmsFaceHandler.getInstance().bind(userId, token, liveImage,
                    (respCode, respInfo, token) -> {
                        LogUtil.d(TAG, "bind: respCode :" + respCode + "respInfo:" + respInfo);
                        umsToken = token;
                        setIntentResult(respCode, respInfo);
                    });
        } else if (ACTION_TYPE_RECOGNITION.equals(actionType)) {
            UmsFaceHandler.getInstance().identify(liveImage,
                    (respCode, respInfo, token) -> {
                        LogUtil.d(TAG, "identify: respCode :" + respCode + "respInfo:" + respInfo);
                        umsToken = token;
                        setIntentResult(respCode, respInfo);
                    });
        } else if (ACTION_TYPE_MATCH.equals(actionType)) {
            UmsFaceHandler.getInstance().match(userId, liveImage,
                    (respCode, respInfo, token) -> {
                        LogUtil.d(TAG, "match: respCode :" + respCode + "respInfo:" + respInfo);
                        umsToken = token;
                        setIntentResult(respCode, respInfo);
                    });
        } else if (ACTION_TYPE_UPDATE.equals(actionType)) {
            UmsFaceHandler.getInstance().updateFace(userId, token, liveImage,
                    (respCode, respInfo, token) -> {
                        LogUtil.d(TAG, "updateFace: respCode :" + respCode + "respInfo:" + respInfo);
                        umsToken = token;
                        setIntentResult(respCode, respInfo);
                    });
        } else {
            // An actionType that passed validation but matches no branch ends here with
            // ERR_CODE_09.
            setIntentResult(ERR_CODE_09, "actionType参数类型错误");
        }
    }

    private void requestRec(final String liveImage) {
        showLoadingDialog(getString(R.string.connect_internet));
        // The id has the form appId + "-" + the 32 hex characters of a UUID with its hyphens
        // removed + "-" + a 14-digit local timestamp in yyyyMMddHHmmss form. It overwrites any
        // queryId taken from the extras.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
        queryId = UmsFaceHandler.appId + "-" + UUID.randomUUID().toString().replaceAll("\\-", "") + "-" + df.format(new Date());
        // The callback's queryId parameter hides the field, so the result carries the id the
        // callback returns. The compressed liveImage is captured so it can be returned when
        // needImage is "1".
        UmsFaceHandler.getInstance().faceRec(realName, idCardNo, queryId, liveImage,
                (respCode, respInfo, score, threshold, queryId) -> setIntentResult(respCode, respInfo, score, threshold, queryId, liveImage));
    }

    /**
     * Result path for collect actions. With isShowTips set, showTips decides whether the activity
     * finishes or offers a retry. Otherwise the activity finishes at once. In comparison mode the
     * comparison result path delivers it instead.
     */
    private void setIntentResult(String respCode, String respInfo) {
        dismissLoadingDialog();
        // umsAction is null only when the extra was missing. isShowTips is still false at that
        // point, so the call reaches finishResult.
        if (umsAction != null && !umsAction.equals(UMS_ACTION_COLLECT)) {
            setIntentResult(respCode, respInfo, null, null, queryId, null);
        } else if (isShowTips) {
            showTips(respCode, respInfo);
        } else {
            finishResult(respCode, respInfo);
        }
    }

    /**
     * The result is always RESULT_OK; success or failure is carried only in respCode.
     */
    private void finishResult(String respCode, String respInfo) {
        Intent intent = new Intent();
        intent.putExtra("respCode", respCode);
        intent.putExtra("respInfo", respInfo);
        if (!TextUtils.isEmpty(umsToken)) {
            intent.putExtra("token", umsToken);
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Builds the same outcome twice: as Intent extras for the calling activity and as a
     * FaceResultData passed to UmsFaceSdk. Score and threshold are added only for "0000".
     */
    private void setIntentResult(String respCode, String respInfo, String score, String similarThreshold, String queryId, String liveImage) {
        Intent intent = new Intent();
        FaceResultData data = new FaceResultData();
        intent.putExtra("respCode", respCode);
        intent.putExtra("respInfo", respInfo);
        data.respCode = respCode;
        data.respInfo = respInfo;
        if ("0000".equals(respCode)) {
            intent.putExtra("score", score);
            intent.putExtra("threshold", similarThreshold);
            data.score = score;
            data.threshold = similarThreshold;
            // The image is attached only on success and only when needImage is "1".
            if (needImage.equals("1")) {
                intent.putExtra("image", liveImage);
                data.image = liveImage;
            }
        }
        // queryId is added whenever it is non-empty, whether or not the request succeeded.
        if (!TextUtils.isEmpty(queryId)) {
            intent.putExtra("queryId", queryId);
            data.queryId = queryId;
        }

        setResult(RESULT_OK, intent);
        UmsFaceSdk.getInstance().onResponseRecResult(data);
        dismissLoadingDialog();
        // showTips only shows a toast in comparison mode, and finish follows whether or not tips
        // are on.
        if (isShowTips) {
            showTips(respCode, respInfo);
        }
        finish();
    }

    private void showLoadingDialog(String title) {
        // Any earlier dialog is dismissed first, so the field refers to at most one dialog.
        dismissLoadingDialog();
        if (!isDestroyed()) {
            loadingDialog = new DialogUtil.DialogProgressView(this, title, true, 1);
            loadingDialog.show();
        }
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                // The dialog's context is unwrapped to reach its host activity. Dismiss is skipped
                // if that activity is finishing or this one is destroyed, and the reference is
                // cleared in every case.
                Context context = ((ContextWrapper) loadingDialog.getContext()).getBaseContext();
                if (context instanceof Activity) {
                    if (!((Activity) context).isFinishing() && !isDestroyed()) {
                        loadingDialog.dismiss();
                    }
                } else {
                    loadingDialog.dismiss();
                }
            }
            loadingDialog = null;
        }
    }

    private Bitmap base64ToBitmap(String base64Data) {
        // The face image arrives as unwrapped base64, hence NO_WRAP, and is decoded straight into
        // a Bitmap for the head view.
        byte[] bytes = Base64Utils.decode(base64Data, Base64.NO_WRAP);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    private Toast showToast(String message, int duration) {
        // On API 30 and above the plain toast is shown as is. Below that, the toast view is cast
        // to reach its message TextView and set to 18sp. Any exception is caught, and the toast
        // may then not appear. Every branch returns null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Toast toast = Toast.makeText(UmsFaceLiveActivity.this, message, duration);
            toast.show();
            return null;
        }

        Toast toast = null;
        try {
            toast = Toast.makeText(UmsFaceLiveActivity.this, message, duration);
            LinearLayout toastView = (LinearLayout) toast.getView();
            TextView messageTextView = (TextView) toastView.getChildAt(0);
            messageTextView.setTextSize(18);
            messageTextView.setText(message);
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private void showTips(String respCode, String respInfo) {
        // Collect mode can finish, stay open, or restart capture depending on respCode.
        if (umsAction.equals(UMS_ACTION_COLLECT)) {
            String action = "";
            // Types not listed here leave the label empty, so messages start with just "成功" or
            // "失败:".
            switch (actionType) {
                case ACTION_TYPE_BIND:
                    action = "人脸绑定";
                    break;
                case ACTION_TYPE_UPDATE:
                    action = "人脸更新";
                    break;
                case ACTION_TYPE_RECOGNITION:
                    action = "人脸识别";
                    break;
                case ACTION_TYPE_MATCH:
                    action = "人脸匹配";
                    break;
            }
            // On success a toast is shown and the activity finishes with the token, if any.
            if ("0000".equals(respCode)) {
                showToast(action + "成功", Toast.LENGTH_LONG);
                finishResult(respCode, respInfo);
            } else {
                String msg = action + "失败:";
                String info = respInfo;
                if (TextUtils.isEmpty(info)) {
                    info = "未知错误";
                }
                // TOKEN_NO_VALID and 406 show only a toast; the activity neither finishes nor
                // retries, and stays on the capture screen.
                if ("TOKEN_NO_VALID".equals(respCode)) {
                    showToast(msg + info, Toast.LENGTH_LONG);
                } else if ("406".equals(respCode)) {
                    showToast(msg + info, Toast.LENGTH_LONG);
                } else {
                    // For other errors, retry restarts capture and cancel finishes with this
                    // result. The dialog shows the raw respInfo, not the "未知错误" fallback.
                    showChooseDialog("错误提示", respInfo, new NormalDialogCallBack() {
                        @Override
                        public void onCancle() {
                            finishResult(respCode, respInfo);
                        }

                        @Override
                        public void onConfirm() {
                            startPreView();
                        }
                    });
                }
            }
        } else {
            // Only a toast is shown here; the comparison result path that calls this finishes the
            // activity.
            if ("0000".equals(respCode)) {
                showToast("人脸比对成功", Toast.LENGTH_LONG);
            } else {
                showToast("人脸比对失败: " + respInfo, Toast.LENGTH_LONG);
            }
        }
    }

    private void showChooseDialog(String title, String content, NormalDialogCallBack callBack) {
        DialogUtil.showDoubleBtnDialog(this, title, content, getString(R.string.again), getString(R.string.cancel), false, callBack);
    }
}
