/*
 * Request/response pair for the face-recognition/identify action at version v2: the Request sends
 * only a Base64 face picture with its encryption fields, and the Response returns a token.
 */
package com.chinaums.face.sdk.action;

import com.chinaums.opensdk.net.base.NormalActVerRequest;
import com.chinaums.opensdk.net.base.NormalBaseResponse;

public class IdentifyFaceAction {

    /**
     * Unlike IdentifyMatchFaceAction.Request it carries no appCustomerId, so only the picture is
     * sent.
     */
    public static class Request extends NormalActVerRequest {

        /**
         * 是否加密
         */
        public String encryptType;
        /**
         * 密钥
         */
        public String workKey;

        /**
         *  采集到的人脸，Base64 编码
         */
        public String pic;

        @Override
        public String getActionUri() {
            return "face-recognition/identify";
        }

        @Override
        public String getActionVersion() {
            return "v2";
        }
    }

    public static class Response extends NormalBaseResponse {
        public String token;
    }
}
