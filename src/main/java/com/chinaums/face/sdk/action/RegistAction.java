/*
 * Request/response pair for the session/registerapp action at version v1, carrying timestamp,
 * nonce and signature strings; the Response adds no fields.
 */
package com.chinaums.face.sdk.action;

import com.chinaums.opensdk.net.base.NormalActVerRequest;
import com.chinaums.opensdk.net.base.NormalBaseResponse;

public class RegistAction {

    public static class Request extends NormalActVerRequest {
        @Override
        public String getActionUri() {
            return "session/registerapp";
        }

        @Override
        public String getActionVersion() {
            return "v1";
        }

        /**
         * All three are plain Strings filled by the caller; none is computed here.
         */
        public String timestamp;
        public String nonce;
        public String signature;
    }

    public static class Response extends NormalBaseResponse{

    }
}
