/*
 * Request/response pair for the face-recognition/get-token action at version v2, sending a
 * customer identifier and an action string and returning a token together with validSecond.
 */
package com.chinaums.face.sdk.action;

import com.chinaums.opensdk.net.base.NormalActVerRequest;
import com.chinaums.opensdk.net.base.NormalBaseResponse;

public class GetTokenAction {

    public static class Request extends NormalActVerRequest {
        @Override
        public String getActionUri() {
            return "face-recognition/get-token";
        }

        @Override
        public String getActionVersion() {
            return "v2";
        }
        /**
         * 用户标识
         */
        public String appCustomerId;
        /**
         * 请求标识
         */
        public String action;
    }

    public static class Response extends NormalBaseResponse{

        public String token;
        /**
         * Kept as a String, so any numeric use must parse it first.
         */
        public String validSecond;
    }
}
