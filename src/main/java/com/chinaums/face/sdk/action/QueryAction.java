/*
 * Request/response pair for the face-recognition/query-verify-result-for-id-card-match action at
 * version v1; the Request names a queryId and a queryItem.
 */
package com.chinaums.face.sdk.action;

import com.chinaums.opensdk.net.base.NormalActVerRequest;
import com.chinaums.opensdk.net.base.NormalBaseResponse;

public class QueryAction {

    public static class Request extends NormalActVerRequest {
        @Override
        public String getActionUri() {
            return "face-recognition/query-verify-result-for-id-card-match";
        }

        @Override
        public String getActionVersion() {
            return "v1";
        }

        public String queryId;
        public String queryItem;
    }

    /**
     * Same three fields as FaceRecAction.Response, so both results can be read the same way.
     */
    public static class Response extends NormalBaseResponse{

        public String queryId;
        public String score;
        public String threshold;
    }
}
