/*
 * Request/response pair for the visual-ai/garden/face/unbind action at version v1, identified only
 * by appId and appUserId, with no picture and no added response fields.
 */
package com.chinaums.face.sdk.action;

import com.chinaums.opensdk.net.base.NormalActVerRequest;
import com.chinaums.opensdk.net.base.NormalBaseResponse;

public class UnBindAction {

    public static class Request extends NormalActVerRequest {
        @Override
        public String getActionUri() {
            return "visual-ai/garden/face/unbind";
        }

        @Override
        public String getActionVersion() {
            return "v1";
        }

        public String appId;

        public String appUserId;
    }

    public static class Response extends NormalBaseResponse{
    }
}
