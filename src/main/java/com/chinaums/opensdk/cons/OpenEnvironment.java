/*
 * Lists the three target environments, each carrying the OpenNetConst.Environment string that
 * getValue returns.
 */
package com.chinaums.opensdk.cons;

public enum OpenEnvironment {
    PROD(OpenNetConst.Environment.PROD),
    UAT(OpenNetConst.Environment.UAT),
    TEST(OpenNetConst.Environment.TEST);

    private String value;

    OpenEnvironment(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
