/*
 * Re-encodes Base64 pictures as JPEG at falling quality until they fall under roughly 15 KB,
 * checks whether the device camera can be opened, and formats byte counts as readable sizes. The
 * two compress methods share the decode, encode and lower-quality loop. They differ in how they
 * measure size and in whether they catch errors.
 */
package com.chinaums.face.sdk.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.icu.text.DecimalFormat;
import android.os.Build;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class Utils {
    public static final String TAG = "Utils";

    /**
     * Returns Base64 JPEG text whose byte size, in whole kilobytes, is 15 or less, or null if
     * anything throws. The size is measured on the JPEG bytes: 40000 bytes gives 40000/1024 = 39,
     * which is above 15, so the loop runs until the output is below 16384 bytes.
     */
    public static String compressImage(String base64Picture) {
        String temp = null;
        try {
            byte[] byteArray = Base64.decode(base64Picture, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
            int quality = 100;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            // getNetFileSizeDescription uses android.icu.text.DecimalFormat, which exists only
            // from API 24, so older devices log whole kilobytes instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                LogUtil.d(TAG, "compressImage before size: "
                        + Utils.getNetFileSizeDescription(baos.toByteArray().length));
            } else {
                LogUtil.d(TAG, "compressImage before size: "
                        + baos.toByteArray().length / 1024 + "kb");
            }

            temp = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);

            // Quality drops after each encode, so the first pass repeats quality 100 and each
            // later pass is 10 lower; temp always matches the bytes the condition checks.
            while (baos.toByteArray().length / 1024 > 15) {
                baos.reset();
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
                temp = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
                quality -= 10;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                LogUtil.d(TAG, "compressImage after size: "
                        + Utils.getNetFileSizeDescription(baos.toByteArray().length));
            } else {
                LogUtil.d(TAG, "compressImage after size: "
                        + baos.toByteArray().length / 1024 + "kb");
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.d(TAG, "compressImage Exception: " + e.getMessage());
            return null;
        }

        return temp;
    }

    /**
     * Runs the same loop as compressImage but catches nothing, so bad input throws to the caller.
     * It estimates size from the Base64 text: length - length/8*2 is about three quarters of the
     * length, so 24000 chars gives 18000, and 18000/1024 = 17 is at least 15, so it re-encodes. It
     * stops once the estimate is 14 or less.
     */
    public static String compressImage2(String base64Picture) {
        byte[] byteArray = Base64.decode(base64Picture, Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
        int quality = 100;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        String temp = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
        while (15 <= (temp.length() - temp.length() / 8 * 2) / 1024) {
            baos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            temp = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
            quality -= 10;
        }

        LogUtil.d("SignUtil-compressImage", "image size: " + (temp.length() - temp.length() / 8 * 2) / 1024);
        return temp;
    }

    //检测相机支持
    public static boolean checkCameraSupport() {
        // Returns true only when the default camera opens and accepts its own parameters back. A
        // RuntimeException from open or setParameters, or a null camera, yields false.
        Camera mCamera = null;
        boolean canUse = true;
        try {
            mCamera = Camera.open();
            Camera.Parameters mParameters = mCamera.getParameters();
            mCamera.setParameters(mParameters);
        } catch (RuntimeException e) {
            canUse = false;
        }
        if (mCamera == null) {
            return false;
        }
        // A camera that opened is released whether or not its parameters could be set.
        mCamera.release();
        return canUse;
    }

    /**
     * 转换文件大小,指定转换的类型
     */
    public static String getNetFileSizeDescription(long length) {
        // Uses the largest unit the length reaches, with one decimal place: 1536 gives 1.5KB and
        // 2621440 gives 2.5MB. Below 1024 it prints whole bytes, and zero or a negative length
        // gives 0B. The 1024*1024*1024 threshold still fits in an int.
        StringBuffer buffer = new StringBuffer();
        DecimalFormat format = new DecimalFormat("###.0");
        if (length >= 1024 * 1024 * 1024) {
            buffer.append(format.format(length / (double) (1024 * 1024 * 1024))).append("GB");
        } else if (length >= 1024 * 1024) {
            buffer.append(format.format(length / (double) (1024 * 1024))).append("MB");
        } else if (length >= 1024) {
            buffer.append(format.format(length / 1024.0)).append("KB");
        } else if (length < 1024) {
            if (length <= 0) {
                buffer.append("0B");
            } else {
                buffer.append(length).append("B");
            }
        }
        return buffer.toString();
    }
}
