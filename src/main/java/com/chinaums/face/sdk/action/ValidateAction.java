/*
 * Request/response pair for the face-recognition/match-id-card-and-name action at version v1,
 * sending name, certNo and queryId without any picture and getting a queryId back.
 */
package com.chinaums.face.sdk.action;

import com.chinaums.opensdk.net.base.NormalActVerRequest;
import com.chinaums.opensdk.net.base.NormalBaseResponse;

public class ValidateAction {

    public static class Request extends NormalActVerRequest {
        @Override
        public String getActionUri() {
            return "face-recognition/match-id-card-and-name";
        }

        @Override
        public String getActionVersion() {
            return "v1";
        }

        public String name;
        public String certNo;
        public String queryId;
    }

    public static class Response extends NormalBaseResponse{
        /**
         * Echoes a queryId, the same field the request sends.
         */
        public String queryId;
    }
}
