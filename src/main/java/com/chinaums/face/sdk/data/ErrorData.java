/*
 * Holds a failed comparison's code and message, which are returned as JSON.
 */
package com.chinaums.face.sdk.data;

public class ErrorData {
    public String respCode;
    public String respInfo;

    public ErrorData(String respCode, String respInfo) {
        this.respCode = respCode;
        this.respInfo = respInfo;
    }
}
