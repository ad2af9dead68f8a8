package com.baidu.idl.facelive.api.callback;

import com.baidu.idl.facelive.api.entity.LivenessResult;

/**
 * Stand-in for the face-detection library's capture result listener.
 */
public interface LivenessCallback {

    void onLivenessResult(LivenessResult result);

    void onLivenessCancle();
}
