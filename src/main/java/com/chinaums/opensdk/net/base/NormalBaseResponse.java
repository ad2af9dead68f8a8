package com.chinaums.opensdk.net.base;

/**
 * errCode "0000" means success; any other code comes with errInfo.
 */
public class NormalBaseResponse extends BaseResponse {
    /**
     * UmsConnection reads these two fields to tell success from error.
     */
    public String errCode;
    public String errInfo;
}
