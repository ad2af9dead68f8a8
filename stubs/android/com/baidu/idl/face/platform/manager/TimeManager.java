package com.baidu.idl.face.platform.manager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stand-in for the face-detection library's time helper.
 */
public class TimeManager {

    /**
     * The current time as yyyyMMddHHmmssSSS, usable as a file name.
     */
    public static String getDate() {
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
    }
}
