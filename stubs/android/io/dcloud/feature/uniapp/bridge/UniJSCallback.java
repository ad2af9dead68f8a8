package io.dcloud.feature.uniapp.bridge;

/**
 * Stand-in for the hybrid-app runtime: hands a module's answer back to the calling script.
 */
public interface UniJSCallback {
    void invoke(Object data);
}
