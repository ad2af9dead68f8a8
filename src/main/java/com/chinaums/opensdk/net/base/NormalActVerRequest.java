package com.chinaums.opensdk.net.base;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

/**
 * A platform action: its URI and version, and its public fields as the request body.
 */
public abstract class NormalActVerRequest {

    public abstract String getActionUri();

    public abstract String getActionVersion();

    /**
     * The fields only; the action's URI and version travel outside the body.
     */
    public String toJsonString() {
        // IgnoreNonFieldGetter skips getters without a backing field, so getActionUri and
        // getActionVersion stay out of the body.
        return JSON.toJSONString(this, SerializerFeature.IgnoreNonFieldGetter);
    }
}
