/*
 * Maps color indexes and liveness action enum values to Chinese display names, and appends event
 * log text to a file on external storage when the SDK configuration enables event logs. Inputs
 * without a mapping give an empty string rather than null.
 */
package com.baidu.idl.face.platform.utils;

import android.os.Environment;

import com.baidu.idl.face.platform.FaceSDKManager;
import com.baidu.idl.face.platform.FaceStatusNewEnum;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 人脸采集事件信息
 */
public class EventTrackUtils {

    /**
     * 颜色
     * @param index 0-5
     */
    public static String getColorName(int index) {
        // Any index outside 0..5, such as 6 or -1, falls to the default and gives "".
        switch (index) {
            case 0:
                return "红色";
            case 1:
                return "绿色";
            case 2:
                return "蓝色";
            case 3:
                return "黄色";
            case 4:
                return "青色";
            case 5:
                return "紫色";
            default:
                return "";
        }
    }

    /**
     * 动作信息
     */
    public static String getActionName(FaceStatusNewEnum action) {
        // Both a null action and any action not listed here give "".
        if (action != null) {
            switch (action) {
                // 眨眨眼
                case FaceLivenessActionTypeLiveEye:
                    return "眨眨眼";
                // 张张嘴
                case FaceLivenessActionTypeLiveMouth:
                    return "张张嘴";
                // 向左转头
                case FaceLivenessActionTypeLiveYawLeft:
                    return "向左转头";
                // 向右转头
                case FaceLivenessActionTypeLiveYawRight:
                    return "向右转头";
                // 向上抬头
                case FaceLivenessActionTypeLivePitchUp:
                    return "向上抬头";
                // 向下低头
                case FaceLivenessActionTypeLivePitchDown:
                    return "向下低头";
                // 摇摇头
                case FaceLivenessActionTypeLiveYaw:
                    return "摇摇头";
                // 点点头
                case FaceLivenessActionTypeLivePitch:
                    return "点点头";
                default:
                    break;
            }
        }
        return "";
    }

    /**
     * 保存数据到文件中
     */
    public static boolean saveStringToFile(String logData) {
        // The config switch is checked first, so nothing touches storage when event logs are off.
        if (!FaceSDKManager.getInstance().getFaceConfig().isSaveEventLogs()) {
            return false;
        }
        if (logData == null || "".equals(logData)) {
            return false;
        }
        boolean isSuccess = false;
        // The "collect" folder sits at the external storage root and is created with mkdirs if
        // absent.
        File pathDir = new File(Environment.getExternalStorageDirectory() + File.separator + "collect");
        if (!pathDir.exists()) {
            pathDir.mkdirs();
        }
        File file = new File(pathDir, "event.txt");
        FileOutputStream fos = null;
        try {
            // Append mode adds each call to the end of event.txt; no separator is written, so
            // callers must include their own line breaks.
            fos = new FileOutputStream(file, true);
            fos.write(logData.getBytes());
            // True is set only after the write completes; flush or close errors are logged without
            // changing it.
            isSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Flush and close have separate try blocks so a failed flush still closes the stream.
            try {
                if (fos != null) {
                    fos.flush();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return isSuccess;
    }
}
