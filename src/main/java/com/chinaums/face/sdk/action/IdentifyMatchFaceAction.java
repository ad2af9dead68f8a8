/*
 * Request/response pair for the face-recognition/match-identify action at version v2: a Base64
 * picture plus appCustomerId and encryption fields go out, and a token comes back.
 */
package com.chinaums.face.sdk.action;

import com.chinaums.opensdk.net.base.NormalActVerRequest;
import com.chinaums.opensdk.net.base.NormalBaseResponse;

public class IdentifyMatchFaceAction {

    public static class Request extends NormalActVerRequest {
        @Override
        public String getActionUri() {
            return "face-recognition/match-identify";
        }

        @Override
        public String getActionVersion() {
            return "v2";
        }

        /**
         * 用户的 输入 Base64 编码
         */
        public String pic;
        /*
           用户标识
         */
        public String appCustomerId;

        /**
         * Both fields are sent as the caller sets them; no encryption happens in this class.
         */
        public String encryptType;
        public String workKey;
    }

    public static class Response extends NormalBaseResponse {
        public String token;
    }
}
