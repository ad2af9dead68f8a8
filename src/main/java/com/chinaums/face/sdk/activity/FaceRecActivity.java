/*
 * Collects a name and ID card number, either typed by the user (identifyType "0") or passed in
 * intent extras ("1" or "2", then shown masked and locked), and forwards them to FaceGuideActivity
 * for face capture. For type "1" the pair is first checked through UmsFaceHandler.validateAction,
 * and a timeout there falls back to queryStatus with the same generated queryId, which the user
 * can retry. Bad or missing parameters, a 406 error with code "1000", and a cancelled retry all
 * end through FinishTask, which after WAIT_TIME reports a response code both as the activity
 * result and to UmsFaceSdk, then finishes. The waiting flag blocks clicks and back presses while a
 * finish is pending, and a RESULT_OK from FaceGuideActivity is passed straight back as this
 * activity's result.
 */
package com.chinaums.face.sdk.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.chinaums.face.sdk.R;
import com.chinaums.face.sdk.UmsFaceSdk;
import com.chinaums.face.sdk.action.QueryAction;
import com.chinaums.face.sdk.action.ValidateAction;
import com.chinaums.face.sdk.data.FaceResultData;
import com.chinaums.face.sdk.model.UmsFaceHandler;
import com.chinaums.face.sdk.util.BaseDialogCallBack;
import com.chinaums.face.sdk.util.DialogUtil;
import com.chinaums.face.sdk.util.IDCardTextWatcher;
import com.chinaums.face.sdk.util.IdcardUtils;
import com.chinaums.face.sdk.util.NormalDialogCallBack;
import com.chinaums.opensdk.net.base.BaseResponse;
import com.chinaums.opensdk.net.base.IRequestCallback;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class FaceRecActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code handed to requestPermissions when the camera permission is asked for in
     * onCreate.
     */
    private final static int REQUESTCODE = 1;
    /**
     * Delay in milliseconds before a FinishTask runs, so its toast is visible before the screen
     * closes.
     */
    private final static long WAIT_TIME = 2000;
    private EditText idCardEt, nameEt;
    private ImageView clearNameBtn, clearIdBtn,bannerIv;
    private LinearLayout nextBtn;

    /**
     * Chooses the flow: "0" means the user types both values, "1" validates extras with the server
     * first, "2" forwards extras without a server check.
     */
    private String identifyType;
    private String realName;
    private String idCardNo;
    /**
     * Generated per validate request and reused by queryStatus and by FinishTask as the reported
     * queryId.
     */
    private String queryId;

    /**
     * Formats the 14-digit year-to-second suffix appended to queryId.
     */
    private SimpleDateFormat simpleDateFormat;
    /**
     * Bound to the main looper so every delayed FinishTask runs on the UI thread.
     */
    private Handler mHandler;
    /*
     * 宽高比
     */
    private float bannerRatio = 2.5f;


    /**
     * Starts true so input is ignored until getIntentValue has read the extras.
     */
    private boolean waiting = true;

    /**
     * Forwarded unchanged to FaceGuideActivity; defaults to "0" when the extra is absent.
     */
    private String needImage = "0";
    /**
     * Set false when values come from extras, so the text watchers keep the clear buttons hidden
     * even though setText triggers onTextChanged.
     */
    private boolean canEdit = true;
    /**
     * At most one loading dialog is tracked; showLoadingDialog replaces it and
     * dismissLoadingDialog clears it.
     */
    private DialogUtil.DialogProgressView loadingDialog = null;

    public FaceRecActivity() {
        simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        mHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run before getIntentValue, because the latter disables the fields and
        // writes masked text into them.
        setContentView(R.layout.activity_face_rec);
        setUmsTitle(getString(R.string.face_rec_info_match));
        initView();
        getIntentValue();
        requestPermissions(REQUESTCODE, Manifest.permission.CAMERA);
    }

    private void getIntentValue() {
        // Clears the input block set at construction before the checks, so a FinishTask built
        // below sets it back to true and clicks and back presses stay ignored until it finishes.
        waiting = false;
        // Missing keys fall back to an empty string; each value except needImage is trimmed.
        identifyType = getIntent().getExtras().getString("identifyType", "").trim();
        realName = getIntent().getExtras().getString("realName", "").trim();
        idCardNo = getIntent().getExtras().getString("idCardNo", "").trim();
        needImage = getIntent().getExtras().getString("needImage", "0");


        // An empty or unknown identifyType schedules a finish with code "0009" and locks both
        // fields.
        if (TextUtils.isEmpty(identifyType)) {
            Toast toast = showToastMessage("参数缺失", Toast.LENGTH_LONG);
            mHandler.postDelayed(new FinishTask("0009", "参数缺失", toast), WAIT_TIME);
            idCardEt.setEnabled(false);
            nameEt.setEnabled(false);
        } else if (!"0".equals(identifyType) && !"1".equals(identifyType) && !"2".equals(identifyType)) {
            Toast toast = showToastMessage("参数错误", Toast.LENGTH_LONG);
            mHandler.postDelayed(new FinishTask("0009", "参数错误", toast), WAIT_TIME);
            idCardEt.setEnabled(false);
            nameEt.setEnabled(false);
        }

        // Checks run in order and only the first failure is reported: both values present
        // ("0009"), ID length 15 or 18, name at most 16 characters, then IdcardUtils.validateCard
        // (each "0008").
        if ("1".equals(identifyType) || "2".equals(identifyType)) {

            if (TextUtils.isEmpty(realName) || TextUtils.isEmpty(idCardNo)) {
                Toast toast = showToastMessage("姓名或身份证号码参数缺失", Toast.LENGTH_LONG);
                mHandler.postDelayed(new FinishTask("0009", "姓名或身份证号码参数缺失", toast), WAIT_TIME);
                idCardEt.setEnabled(false);
                nameEt.setEnabled(false);
            } else if (idCardNo.length() != 15 && idCardNo.length() != 18) {
                Toast toast = showToastMessage("身份证号码长度错误", Toast.LENGTH_LONG);
                mHandler.postDelayed(new FinishTask("0008", "身份证号码长度错误", toast), WAIT_TIME);
                idCardEt.setEnabled(false);
                nameEt.setEnabled(false);
            } else if (realName.length() > 16) {
                Toast toast = showToastMessage("姓名长度错误", Toast.LENGTH_LONG);
                mHandler.postDelayed(new FinishTask("0008", "姓名长度错误", toast), WAIT_TIME);
                idCardEt.setEnabled(false);
                nameEt.setEnabled(false);
            } else if (!IdcardUtils.validateCard(idCardNo)) {
                Toast toast = showToastMessage("身份证号码输入错误", Toast.LENGTH_LONG);
                mHandler.postDelayed(new FinishTask("0008", "身份证号码输入错误", toast), WAIT_TIME);
                idCardEt.setEnabled(false);
                nameEt.setEnabled(false);

            }
            // Whatever the checks found, the fields are locked and show masked text; the unmasked
            // values stay in realName and idCardNo for forwarding.
            canEdit = false;
            idCardEt.setEnabled(false);
            nameEt.setEnabled(false);

            idCardEt.setText(idCardDesensitization(idCardNo));
            nameEt.setText(nameDesensitization(realName));
        }
    }

    private void initView() {
        idCardEt = findViewById(R.id.idCardEt);
        nameEt = findViewById(R.id.nameEt);
        nextBtn = findViewById(R.id.confirmBtn);
        bannerIv = findViewById(R.id.banner_iv);
        clearNameBtn = findViewById(R.id.clearNameBtn);

        clearIdBtn = findViewById(R.id.clearIdBtn);
        // Clear buttons stay hidden until the matching watcher sees text in an editable field.
        clearIdBtn.setVisibility(View.GONE);
        clearNameBtn.setVisibility(View.GONE);
        nextBtn.setOnClickListener(this);
        clearIdBtn.setOnClickListener(this);
        clearNameBtn.setOnClickListener(this);

        nameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!canEdit) {
                    return;
                }
                if (s.length() > 0) {
                    clearNameBtn.setVisibility(View.VISIBLE);
                } else {
                    clearNameBtn.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        idCardEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!canEdit) {
                    return;
                }
                if (s.length() > 0) {
                    clearIdBtn.setVisibility(View.VISIBLE);

                } else {
                    clearIdBtn.setVisibility(View.GONE);

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // onClick strips spaces from the ID text before use, so any spacing in the field does not
        // reach the request.
        IDCardTextWatcher.bind(idCardEt, 22);

        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);

        int width = outMetrics.widthPixels;
        LinearLayout.LayoutParams bannerIvParams = (LinearLayout.LayoutParams) bannerIv.getLayoutParams();
        // Banner height follows screen width at the fixed ratio; for example a 1080 px wide screen
        // gives 1080 / 2.5 = 432 px.
        bannerIvParams.height = (int) (width / bannerRatio);
        bannerIv.setLayoutParams(bannerIvParams);
    }


    @Override
    public void onClick(View v) {
        // Ignored before the extras are read and while a FinishTask is pending.
        if (waiting) {
            return;
        }
        if (v.getId() == R.id.confirmBtn) {
            if ("0".equals(identifyType)) {
                // realName and idCardNo are overwritten with the typed values; only the space-free
                // cardNo is forwarded.
                realName = nameEt.getText().toString().trim();
                idCardNo = idCardEt.getText().toString().trim();
                String cardNo = idCardNo.replaceAll(" ", "");
                if (!TextUtils.isEmpty(realName) && !TextUtils.isEmpty(cardNo)) {
                    Intent intent = new Intent(this, FaceGuideActivity.class);
                    intent.putExtra("needImage", needImage);
                    intent.putExtra("realName", realName);
                    intent.putExtra("idCardNo", cardNo);
                    startActivityForResult(intent, 100);
                } else {
                    Toast.makeText(this, "姓名或身份证号不能为空", Toast.LENGTH_SHORT).show();
                }

            } else if ("2".equals(identifyType)) {
                // Type "2" skips any server call and forwards the already checked extras directly.
                Intent intent = new Intent(this, FaceGuideActivity.class);
                intent.putExtra("realName", realName);
                intent.putExtra("idCardNo", idCardNo);
                intent.putExtra("needImage", needImage);
                startActivityForResult(intent, 100);
            } else {
                // Only type "1" reaches here, because empty or unknown types leave waiting set and
                // return early.
                final String name = realName.trim();
                final String cardId = idCardNo.replaceAll(" ", "");
                if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(cardId)) {
                    showLoadingDialog(getString(R.string.connect_internet));
                    ValidateAction.Request request = new ValidateAction.Request();
                    // queryId is appId, a dash, the UUID's 32 hex digits with its dashes removed,
                    // a dash and the timestamp; it is kept in the field so a later status query
                    // asks about the same request.
                    this.queryId = UmsFaceHandler.appId + "-" + UUID.randomUUID().toString().replaceAll("\\-", "") + "-" + simpleDateFormat.format(new Date());
                    request.name = name;
                    request.queryId = queryId;
                    request.certNo = cardId;
                    // Success opens FaceGuideActivity; a business error shows the server message
                    // and leaves the user on this screen; a timeout hands over to queryStatus.
                    UmsFaceHandler.getInstance().validateAction(request, new IRequestCallback() {
                        @Override
                        public void onSuccess(Context context, BaseResponse response) {
                            dismissLoadingDialog();
                            Intent intent = new Intent(FaceRecActivity.this, FaceGuideActivity.class);
                            intent.putExtra("realName", name);
                            intent.putExtra("idCardNo", cardId);
                            intent.putExtra("needImage", needImage);
                            startActivityForResult(intent, 100);
                        }

                        @Override
                        public void onError(Context context, String errorCode, String errorMsg, BaseResponse response) {
                            dismissLoadingDialog();
                            DialogUtil.showSingleButtonNoTitleDialog(FaceRecActivity.this, errorMsg, "好的", false, new BaseDialogCallBack() {
                                @Override
                                public void onConfirm() {

                                }
                            });

                        }

                        @Override
                        public void onNetError(Context context, String errorCode, String errorMsg, int httpCode) {
                            dismissLoadingDialog();
                            // Blank codes become "9999" and blank messages name the HTTP status,
                            // for example a 500 with no text shows the communication-error text
                            // with (500).
                            if (errorCode == null || "".equals(errorCode.trim())) {
                                errorCode = "9999";
                            }
                            if (errorMsg == null || "".equals(errorMsg.trim())) {
                                errorMsg = "通讯错误(" + httpCode + ")";
                            }
                            // Only HTTP 406 combined with code "1000" closes the screen, reporting
                            // respCode "406" with the message.
                            if (httpCode == 406 && "1000".equals(errorCode)) {
                                Toast toast = showToastMessage(errorMsg, Toast.LENGTH_SHORT);
                                mHandler.postDelayed(new FinishTask("406", errorMsg, toast), WAIT_TIME);
                                return;
                            }
                            DialogUtil.showSingleButtonNoTitleDialog(FaceRecActivity.this, errorMsg, "好的", false, new BaseDialogCallBack() {
                                @Override
                                public void onConfirm() {

                                }
                            });
                        }

                        @Override
                        public void onTimeout(Context context) {
                            // needLoading is false because the validate request's loading dialog
                            // is still open.
                            queryStatus(name, cardId, false);
                        }
                    });

                } else {
                    Toast.makeText(this, "姓名或身份证号不能为空", Toast.LENGTH_SHORT).show();
                }


            }


        } else if (v.getId() == R.id.clearNameBtn) {
            nameEt.setText("");
        } else if (v.getId() == R.id.clearIdBtn) {
            idCardEt.setText("");
        }
    }

    /**
     * Asks the server about the stored queryId for the name and ID match; onSuccess continues
     * exactly as a successful validate would.
     */
    private void queryStatus(final String name, final String cardId, boolean needLoading) {

        if (needLoading) {
            showLoadingDialog(getString(R.string.connect_internet));
        }
        QueryAction.Request request = new QueryAction.Request();
        request.queryId = this.queryId;
        request.queryItem = "matchIdCardAndName";
        UmsFaceHandler.getInstance().queryStatus(request, new IRequestCallback() {
            @Override
            public void onSuccess(Context context, BaseResponse baseResponse) {
                dismissLoadingDialog();
                Intent intent = new Intent(FaceRecActivity.this, FaceGuideActivity.class);
                intent.putExtra("realName", name);
                intent.putExtra("idCardNo", cardId);
                intent.putExtra("needImage", needImage);
                startActivityForResult(intent, 100);
            }

            @Override
            public void onError(Context context, String errorCode, String errorMsg, BaseResponse baseResponse) {
                dismissLoadingDialog();
                DialogUtil.showSingleButtonNoTitleDialog(FaceRecActivity.this, errorMsg, "好的", false, new BaseDialogCallBack() {
                    @Override
                    public void onConfirm() {

                    }
                });
            }

            @Override
            public void onNetError(Context context, String errorCode, String errorMsg, int httpCode) {
                dismissLoadingDialog();
                if (errorCode == null || "".equals(errorCode.trim())) {
                    errorCode = "9999";
                }
                if (errorMsg == null || "".equals(errorMsg.trim())) {
                    errorMsg = "通讯错误(" + httpCode + ")";
                }
                if (httpCode == 406 && "1000".equals(errorCode)) {
                    Toast toast = showToastMessage(errorMsg, Toast.LENGTH_SHORT);
                    mHandler.postDelayed(new FinishTask("406", errorMsg, toast), WAIT_TIME);
                    return;
                }
                DialogUtil.showSingleButtonNoTitleDialog(FaceRecActivity.this, errorMsg, "好的", false, new BaseDialogCallBack() {
                    @Override
                    public void onConfirm() {

                    }
                });
            }

            @Override
            public void onTimeout(Context context) {
                // The dialog is dismissed first so the retry prompt is not covered by the loading
                // dialog.
                dismissLoadingDialog();
                DialogUtil.showDoubleBtnDialog(FaceRecActivity.this, "", "网络通讯超时", getString(R.string.again), getString(R.string.cancel), false, new NormalDialogCallBack() {
                    @Override
                    public void onConfirm() {
                        // A retry re-enters with needLoading true, since the timeout already
                        // dismissed the loading dialog; retries can repeat as long as the user
                        // confirms.
                        queryStatus(name, cardId, true);
                    }

                    @Override
                    public void onCancle() {
                        // Cancelling ends with respCode "2000" and passes the queryId explicitly,
                        // with no toast to cancel.
                        mHandler.postDelayed(new FinishTask("2000", "网络通讯超时", queryId, null), WAIT_TIME);
                    }
                });
            }
        });
    }


    /**
     * Always returns a non-null Toast; an empty message gives a blank, unshown one so FinishTask
     * can cancel it the same way.
     */
    private Toast showToastMessage(String msg, int duration) {
        Toast toast = null;
        if (!TextUtils.isEmpty(msg)) {
            toast = Toast.makeText(FaceRecActivity.this, msg, duration);
            toast.show();
        } else {
            toast = new Toast(FaceRecActivity.this);
        }
        return toast;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from request 100 closes this screen; any other result leaves it open so
        // the user can try again.
        if (resultCode == RESULT_OK && requestCode == 100) {
            setResult(RESULT_OK, data);
            FaceRecActivity.this.finish();
        }
    }


    /**
     * Every constructor chains to the no-argument one, so waiting becomes true when the task is
     * scheduled, blocking input for the whole delay rather than only when it runs.
     */
    private class FinishTask implements Runnable {
        private Toast toast;
        String respCode;
        String respInfo;
        String queryId;

        FinishTask() {
            waiting = true;
        }


        FinishTask(String respCode, String respInfo, Toast toast) {
            this();
            this.respCode = respCode;
            this.respInfo = respInfo;
            this.toast = toast;
        }

        FinishTask(String respCode, String respInfo, String queryId, Toast toast) {
            this(respCode, respInfo, toast);
            this.queryId = queryId;
        }

        @Override
        public void run() {
            if (toast != null) {
                toast.cancel();
            }

            Intent intent = new Intent();
            intent.putExtra("respCode", this.respCode);
            intent.putExtra("respInfo", this.respInfo);
            // Falls back to the activity's queryId, which is still null when the finish comes from
            // a parameter check before any validate request.
            intent.putExtra("queryId", TextUtils.isEmpty(this.queryId) ? FaceRecActivity.this.queryId : this.queryId);
            FaceRecActivity.this.setResult(RESULT_OK, intent);

            final FaceResultData faceResultData = new FaceResultData();
            faceResultData.respCode = this.respCode;
            faceResultData.respInfo = this.respInfo;
            faceResultData.queryId = TextUtils.isEmpty(this.queryId) ? FaceRecActivity.this.queryId : this.queryId;
            // The same code, message and queryId go to both the activity result above and the
            // UmsFaceSdk listener.
            UmsFaceSdk.getInstance().onResponseRecResult(faceResultData);


            FaceRecActivity.this.finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy so the dialog is not left attached to the closing
        // window.
        dismissLoadingDialog();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed while waiting, so a pending FinishTask always gets to report its
        // result.
        if (waiting) {
            return;
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 身份证号码脱敏
     */
    public String idCardDesensitization(String idCard) {
        if (StringUtils.isEmpty(idCard))
            return idCard;
        // The greedy first group keeps everything but the last six characters, which become
        // asterisks; 18 characters keep 12, 15 keep 9, and strings shorter than six do not match
        // and stay unchanged.
        return idCard.replaceAll("([\\w\\W]*)([\\w\\W]{6})", "$1******");
    }

    /**
     * 姓名脱敏
     */
    public String nameDesensitization(String name) {
        if (StringUtils.isEmpty(name))
            return name;
        char[] chars = name.toCharArray();
        StringBuilder masked = new StringBuilder();
        // Every character but the last becomes an asterisk, so a three-character name shows two
        // asterisks and its last character; a one-character name is unchanged.
        for (int i = 0; i < chars.length - 1; i++)
            masked.append("*");
        masked.append(chars[chars.length - 1]);
        return masked.toString();
    }

    private void showLoadingDialog(String text) {
        // Any earlier dialog is dismissed first so replacing it never leaves an orphan on screen.
        dismissLoadingDialog();

        loadingDialog = new DialogUtil.DialogProgressView(this, text, false, 1);
        loadingDialog.show();
    }

    private void dismissLoadingDialog() {
        if (null != loadingDialog) {
            try {
                // Dismisses only while the host activity is not finishing; any exception is
                // swallowed and the field is cleared in every case.
                if (loadingDialog.context instanceof Activity && !((Activity) loadingDialog.context).isFinishing()) {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
            } catch (Exception e) {
            }
        }
        loadingDialog = null;
    }
}
