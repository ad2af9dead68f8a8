package com.chinaums.face.sdk.data;

/**
 * Input of a person and ID card comparison, parsed from the caller's JSON.
 */
public class FaceComparisonData {
    /**
     * String codes as the caller's JSON gives them; the examples use "1" and "2".
     */
    public String identifyType;
    public String idCardNo;
    public String realName;
    public String needImage;

    @Override
    public String toString() {
        return "FaceComparisonData{identifyType=" + identifyType + ", idCardNo=" + idCardNo
                + ", realName=" + realName + ", needImage=" + needImage + "}";
    }
}
