/*
 * Request/response pair for the face-recognition/update-face action at version v2: the Request
 * sends a token, encryption settings, a customer identifier and a Base64 picture, and the Response
 * adds no fields.
 */
package com.chinaums.face.sdk.action;

import com.chinaums.opensdk.net.base.NormalActVerRequest;
import com.chinaums.opensdk.net.base.NormalBaseResponse;

public class UpdateFaceAction {

    /**
     * Field for field the same as BindFaceAction2.Request, differing only in the action path it
     * returns.
     */
    public static class Request extends NormalActVerRequest {
        @Override
        public String getActionUri() {
            return "face-recognition/update-face";
        }

        @Override
        public String getActionVersion() {
            return "v2";
        }

        /**
         * Token 用户 token
         */
        public String token;
        /**
         * 是否加密
         */
        public String encryptType;
        /**
         * 密钥
         */
        public String workKey;
        /**
         * 用户标识
         */
        public String appCustomerId;
        /**
         * 图片数据：
         * Base64 编码数据
         */
        public String pic;
    }

    public static class Response extends NormalBaseResponse{
    }
}
