/*
 * Request/response pair for the face-recognition/match-id-card-and-pic action at version v2: the
 * Request sends a Base64 picture with name, certNo, queryId and encryption fields, and the
 * Response returns queryId, score and threshold.
 */
package com.chinaums.face.sdk.action;

import com.chinaums.opensdk.net.base.NormalActVerRequest;
import com.chinaums.opensdk.net.base.NormalBaseResponse;

public class FaceRecAction {

    public static class Request extends NormalActVerRequest {
        @Override
        public String getActionUri() {
            return "face-recognition/match-id-card-and-pic";
        }

        @Override
        public String getActionVersion() {
            return "v2";
        }

        public String appId;
        /**
         * 图片数据：
         * Base64 编码数据
         */
        public String pic;

        public String queryId;
        public String name;
        public String certNo;
        public String encryptType;
        public String workKey;
    }

    public static class Response extends NormalBaseResponse{
        public String queryId;
        /**
         * score and threshold arrive as Strings; nothing in this class parses or compares them.
         */
        public String score;
        public String threshold;
    }
}
