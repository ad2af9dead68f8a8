/*
 * Request/response pair for the visual-ai/garden/face/bind action at version v2, whose Request
 * holds every input as a public String field and whose Response adds no fields to its base.
 */
package com.chinaums.face.sdk.action;

import com.chinaums.opensdk.net.base.NormalActVerRequest;
import com.chinaums.opensdk.net.base.NormalBaseResponse;

public class BindFaceAction {

    public static class Request extends NormalActVerRequest {
        @Override
        public String getActionUri() {
            return "visual-ai/garden/face/bind";
        }

        @Override
        public String getActionVersion() {
            return "v2";
        }

        /**
         * Unlike BindFaceAction2.Request there is no token field; the picture travels with these
         * identifiers instead.
         */
        public String pic;
        public String mbrId;
        public String gardenId;
        public String encryptType;
        public String workKey;
        public String userId;
        public String appId;
        public String mobile;
        public String cardNo;
    }

    public static class Response extends NormalBaseResponse{
    }
}
