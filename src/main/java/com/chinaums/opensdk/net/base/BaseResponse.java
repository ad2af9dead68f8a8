package com.chinaums.opensdk.net.base;

/**
 * UmsConnection sets _rawJson only when fastjson parses the body to an object.
 */
public class BaseResponse {
    /**
     * The body as the server sent it.
     */
    public String _rawJson;
}
