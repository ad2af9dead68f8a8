package com.baidu.idl.face.platform.listener;

/**
 * Stand-in for the face-detection library's licence listener.
 */
public interface IInitCallback {

    void initSuccess();

    void initFailure(int errCode, String errMsg);
}
