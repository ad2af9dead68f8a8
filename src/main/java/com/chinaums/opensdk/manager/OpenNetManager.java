/*
 * Keeps the request configuration that network code reads through one process-wide instance.
 * Builder takes the context, clientId, pkExp and pkMod, plus optional settings. init checks the
 * required values, then the OpenNetManager(Builder) constructor copies every field into
 * getInstance() and builds the user agent last. Getters fill gaps at read time: empty key strings,
 * "ANDROIDPHONE", the version and app name from the context, an environment-based URL, and default
 * widget and toast objects. Until init runs, the instance holds only these fallbacks and a null
 * context.
 */
package com.chinaums.opensdk.manager;

import android.content.Context;

import com.chinaums.opensdk.cons.OpenEnv;
import com.chinaums.opensdk.net.ILoadingWidget;
import com.chinaums.opensdk.net.IProcessLoginTimeout;
import com.chinaums.opensdk.net.IProcessSessionInvalid;
import com.chinaums.opensdk.net.IProcessUserInvalid;
import com.chinaums.opensdk.net.IToast;
import com.chinaums.opensdk.net.OpenNetDefaultImpl;
import com.chinaums.opensdk.net.action.model.ExternalSession;
import com.chinaums.opensdk.util.AppUtils;
import com.chinaums.opensdk.util.UmsLog;
import com.chinaums.opensdk.util.UmsStringUtils;

/**
 * 请求单例类，统一提供公共变量（clientId等）
 *
 */
public class OpenNetManager {

    /**
     * Created lazily by getInstance and then replaced only in its fields, never as an object.
     */
    private static OpenNetManager instance = null;

    /**
     * 公钥模
     */
    private String pkMod;
    /**
     * 公钥指数
     */
    private String pkExp;
    /**
     * SM2公钥
     */
    private String pkSM;

    /**
     * 商户内部标识符，用于加密安全信息中的内部索引
     */
    private String clientId;

    /**
     * 业务上下文
     */
    private Context context;

    /**
     * 请求服务器地址
     */
    private String openPlatformUrl;
    /**
     * 请求等待弹框
     */
    private ILoadingWidget dialogWidget;
    /**
     * 请求错误提示
     */
    private IToast toastView;
    /**
     * 客户端类型
     */
    private String clientType;
    /**
     * 客户端版本
     */
    private String clientVersion;
    /**
     * 业务名称
     */
    private String appName;
    /**
     * 用户信息过期(被踢)后，范例登出按钮功能
     */
    private IProcessUserInvalid processUserInvalid;
    /**
     * sessionId 错误后，的Running
     */
    private IProcessSessionInvalid processSessionInvalid;
    /**
     * 请求超时（尚未注册），进行登出的方法
     */
    private IProcessLoginTimeout processLoginTimeout;

    private ExternalSession externalSession;

    /**
     * sessionId会话过期后外部处理
     */
    private boolean sessionTimeOutSelfProcess;

    /**
     * Stored as a primitive, so getIsUseSM boxes it and never returns null.
     */
    private boolean isUseSM;

    /**
     * Set only by the Builder path, from clientId, client type and client version as they stood at
     * init; it stays null if init never ran.
     */
    private String userAgent;


    /**
     * An object made here is separate from the singleton, so its getters see only unset fields and
     * fallbacks.
     */
    public OpenNetManager() {
    }

    /**
     * Synchronized so concurrent first calls still create just one instance.
     */
    public static synchronized OpenNetManager getInstance() {
        if (instance == null) {
            instance = new OpenNetManager();
        }
        return instance;
    }

    public IProcessLoginTimeout getProcessLoginTimeout() {
        return processLoginTimeout;
    }

    public IProcessUserInvalid getProcessUserInvalid() {
        return processUserInvalid;
    }

    public Context getContext() {
        return context;
    }

    /**
     * A null or empty URL falls back to the default for the environment current at this call, so
     * changing OpenEnv later changes the result.
     */
    public String getOpenPlatformUrl() {
        if (UmsStringUtils.isNotEmpty(openPlatformUrl)) {
            return openPlatformUrl;
        } else {
            return getDefaultOpenPlatformUrl();
        }
    }

    /**
     * Creates and caches an OpenNetDefaultImpl on first use; getToastView caches its own separate
     * default object.
     */
    public ILoadingWidget getDialogWidget() {
        if (dialogWidget == null) {
            dialogWidget = new OpenNetDefaultImpl();
        }
        return dialogWidget;
    }

    /**
     * Like the other key and clientId getters, this turns null or empty into "" so callers never
     * get null.
     */
    public String getPkMod() {
        if (UmsStringUtils.isNotEmpty(pkMod)) {
            return pkMod;
        } else {
            return "";
        }
    }

    public String getPkExp() {
        if (UmsStringUtils.isNotEmpty(pkExp)) {
            return pkExp;
        } else {
            return "";
        }
    }

    public String getPkSM() {
        if (UmsStringUtils.isNotEmpty(pkSM)) {
            return pkSM;
        } else {
            return "";
        }
    }

    public String getClientId() {
        if (UmsStringUtils.isNotEmpty(clientId)) {
            return clientId;
        } else {
            return "";
        }
    }

    public String getClientType() {
        if (UmsStringUtils.isNotEmpty(clientType)) {
            return clientType;
        } else {
            return "ANDROIDPHONE";
        }
    }

    /**
     * Without a configured value, this reads the version name from the stored context on every
     * call.
     */
    public String getClientVersion() {
        if (UmsStringUtils.isNotEmpty(clientVersion)) {
            return clientVersion;
        } else {
            return AppUtils.getVersionName(context);
        }
    }

    public IToast getToastView() {
        if (toastView == null) {
            toastView = new OpenNetDefaultImpl();
        }
        return toastView;
    }

    public String getAppName() {
        if (UmsStringUtils.isNotEmpty(appName)) {
            return appName;
        } else {
            return AppUtils.getAppName(context);
        }
    }

    public ExternalSession getExternalSession() {
        return externalSession;
    }

    public boolean isSessionTimeOutSelfProcess() {
        return sessionTimeOutSelfProcess;
    }

    public IProcessSessionInvalid getProcessSessionInvalid() {
        return processSessionInvalid;
    }

    public Boolean getIsUseSM() {
        return isUseSM;
    }

    public String getUserAgent() {
        return userAgent;
    }

    /**
     * Writes every value into the shared singleton, not into the object being built, so the
     * builder's init returns the singleton. Each init overwrites the previous configuration.
     */
    public OpenNetManager(Builder builder) {
        getInstance().context = builder.context;
        getInstance().openPlatformUrl = builder.openPlatformUrl;
        getInstance().dialogWidget = builder.dialogWidget;
        getInstance().pkMod = builder.pkMod;
        getInstance().pkExp = builder.pkExp;
        getInstance().pkSM = builder.pkSM;
        getInstance().clientId = builder.clientId;
        getInstance().clientType = builder.clientType;
        getInstance().clientVersion = builder.clientVersion;
        getInstance().appName = builder.appName;
        getInstance().toastView = builder.toastView;
        getInstance().processUserInvalid = builder.processUserInvalid;
        getInstance().processSessionInvalid = builder.processSessionInvalid;
        getInstance().processLoginTimeout = builder.processLoginTimeout;
        getInstance().externalSession = builder.externalSession;
        getInstance().sessionTimeOutSelfProcess = builder.sessionTimeOutSelfProcess;
        getInstance().isUseSM = builder.isUseSM;
        // Must run after the field copies above, because createUserAgent reads clientId,
        // clientType and clientVersion back through the singleton's getters.
        getInstance().userAgent = getInstance().createUserAgent(getInstance().context);
    }

    /**
     * Gathers settings locally; nothing reaches the shared instance until init succeeds.
     */
    public static final class Builder {
        /**
         * 业务上下文
         */
        private final Context context;


        /**
         * 请求服务器地址
         */
        private String openPlatformUrl;
        /**
         * 请求等待弹框
         */
        private ILoadingWidget dialogWidget;
        /**
         * 请求错误提示
         */
        private IToast toastView;
        /**
         * 客户端类型
         */
        private String clientType;
        /**
         * 客户端版本
         */
        private String clientVersion;
        /**
         * 业务名称
         */
        private String appName;

        /**
         * 用户信息过期(被踢)后，范例登出按钮功能
         */
        private IProcessUserInvalid processUserInvalid;

        /**
         * sessionId 错误后，的Running
         */
        private IProcessSessionInvalid processSessionInvalid;

        /**
         * 请求超时（尚未注册），进行登出的方法
         */
        private IProcessLoginTimeout processLoginTimeout;

        private ExternalSession externalSession;

        /**
         * sessionId会话过期后外部处理
         */
        private boolean sessionTimeOutSelfProcess;

        /**
         * 公钥模
         */
        private String pkMod;
        /**
         * 公钥指数
         */
        private String pkExp;
        /**
         * SM2公钥
         */
        private String pkSM;

        private boolean isUseSM;
        /**
         * 商户内部标识符，用于加密安全信息中的内部索引
         */
        private String clientId;

        /**
         * The exponent comes before the modulus in the parameter order, which is the reverse of
         * the field order.
         */
        public Builder(Context context, String clientId, String pkExp, String pkMod) {
            this.context = context;
            this.clientId = clientId;
            this.pkMod = pkMod;
            this.pkExp = pkExp;
        }

         public Builder setPkSM(String pkSM) {
            this.pkSM = pkSM;
            return this;
        }

        public Builder setOpenPlatformUrl(String openPlatformUrl) {
            this.openPlatformUrl = openPlatformUrl;
            return this;
        }

        public Builder setDialogWidget(ILoadingWidget dialogWidget) {
            this.dialogWidget = dialogWidget;
            return this;
        }


        public Builder setClientType(String clientType) {
            this.clientType = clientType;
            return this;
        }

        public Builder setClientVersion(String clientVersion) {
            this.clientVersion = clientVersion;
            return this;
        }

        public Builder setAppName(String appName) {
            this.appName = appName;
            return this;
        }

        public Builder setToastView(IToast toastView) {
            this.toastView = toastView;
            return this;
        }

        public Builder setProcessUserInvalid(IProcessUserInvalid processUserInvalid) {
            this.processUserInvalid = processUserInvalid;
            return this;
        }

        public Builder setProcessSessionInvalid(IProcessSessionInvalid processSessionInvalid) {
            this.processSessionInvalid = processSessionInvalid;
            return this;
        }

        public Builder setProcessLoginTimeout(IProcessLoginTimeout processLoginTimeout) {
            this.processLoginTimeout = processLoginTimeout;
            return this;
        }

        public Builder setExternalSession(ExternalSession externalSession) {
            this.externalSession = externalSession;
            return this;
        }

        public Builder setSessionTimeOutSelfProcess(boolean sessionTimeOutSelfProcess) {
            this.sessionTimeOutSelfProcess = sessionTimeOutSelfProcess;
            return this;
        }

        /**
         * The Boolean is unboxed on assignment, so passing null throws NullPointerException.
         */
        public Builder setIsUseSM(Boolean isUseSM) {
            this.isUseSM = isUseSM;
            return this;
        }

        /**
         * Checks run in order: context, then clientId, pkMod and pkExp. The first failure throws
         * IllegalStateException before anything is written, so a failed init leaves the previous
         * configuration in place.
         */
        public OpenNetManager init() {
            if (context == null) {
                throw new IllegalStateException("context param cannot be \"\" or null");
            }

            if (UmsStringUtils.isEmpty(clientId)) {
                throw new IllegalStateException("clientId param cannot be \"\" or null");
            }

            if (UmsStringUtils.isEmpty(pkMod)) {
                throw new IllegalStateException("pkMod param cannot be \"\" or null");
            }

            if (UmsStringUtils.isEmpty(pkExp)) {
                throw new IllegalStateException("pkExp param cannot be \"\" or null");
            }

            // The object created here is thrown away; its constructor writes into the singleton,
            // which is what init returns.
            new OpenNetManager(this);

            return getInstance();
        }

    }

    /**
     * Joins a fixed version with client identifiers. With clientId "C1" and no client type set, it
     * gives "UmsOpenCore/1.0.0 C1/ANDROIDPHONE/" followed by the version. If anything throws, it
     * logs the error and returns null.
     */
    private String createUserAgent(Context context) {
        try {
            String version = "1.0.0";
            return "UmsOpenCore/" + version + " " + getClientId() + "/"
                    + getClientType() + "/" + getClientVersion();
        } catch (Exception e) {
            UmsLog.e("", e);
            return null;
        }
    }

    /**
     * Chooses the URL from the current OpenEnv value; TEST and any unlisted environment share the
     * same address.
     */
    private String getDefaultOpenPlatformUrl() {
        switch (OpenEnv.getCurrentEnvironment()) {
            case PROD:
                return "https://phone-mop.example";
            case UAT:
                return "http://203.0.113.10:9006/api-portal-phone";
            case TEST:
            default:
                return "http://203.0.113.20:29014/api-portal-phone";
        }
    }


}
