/*
 * Converts NV21 bytes to ARGB in plain Java with fixed-point integer arithmetic, rotating and
 * mirroring while copying; a Bitmap is copied as it is. destory() only drops the pixel array, so
 * getPixels() then gives null.
 */
package com.baidu.idl.main.facesdk.model;

import android.graphics.Bitmap;

/**
 * Stand-in for the face-detection library's image: ARGB pixels, NV21 converted by hand.
 */
public class BDFaceImageInstance {
    private int[] pixels;
    private int width;
    private int height;

    /**
     * Converts an NV21 frame, then turns it clockwise by rotation (a multiple of 90, taken mod
     * 360) and flips it left to right when mirror is 1. A buffer shorter than width*height*3/2
     * gives an empty image.
     */
    public BDFaceImageInstance(byte[] data, int width, int height, BDFaceSDKCommon.BDFaceImageType type,
                               int rotation, int mirror) {
        if (data == null || width <= 0 || height <= 0 || data.length < width * height * 3 / 2) {
            this.pixels = new int[0];
            return;
        }
        int frameSize = width * height;
        int[] argb = new int[frameSize];
        for (int j = 0; j < height; j++) {
            int uvRow = frameSize + (j >> 1) * width;
            for (int i = 0; i < width; i++) {
                int y = (0xff & data[j * width + i]) - 16;
                if (y < 0) {
                    y = 0;
                }
                int uvIndex = uvRow + (i & ~1);
                int v = uvIndex + 1 < data.length ? (0xff & data[uvIndex]) - 128 : 0;
                int u = uvIndex + 1 < data.length ? (0xff & data[uvIndex + 1]) - 128 : 0;
                int y1192 = 1192 * y;
                int r = clamp(y1192 + 1634 * v);
                int g = clamp(y1192 - 833 * v - 400 * u);
                int b = clamp(y1192 + 2066 * u);
                // Each channel is clamped to 18 bits and its top 8 bits are kept; e.g. Y=235,
                // U=V=128 gives 1192*219=261048 for each channel, and 261048>>10 = 254.
                argb[j * width + i] = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
            }
        }
        int degree = ((rotation % 360) + 360) % 360;
        boolean swap = degree == 90 || degree == 270;
        int outWidth = swap ? height : width;
        int outHeight = swap ? width : height;
        int[] out = new int[frameSize];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int nx;
                int ny;
                if (degree == 90) {
                    nx = height - 1 - y;
                    ny = x;
                } else if (degree == 180) {
                    nx = width - 1 - x;
                    ny = height - 1 - y;
                } else if (degree == 270) {
                    nx = y;
                    ny = width - 1 - x;
                } else {
                    nx = x;
                    ny = y;
                }
                if (mirror == 1) {
                    nx = outWidth - 1 - nx;
                }
                out[ny * outWidth + nx] = argb[y * width + x];
            }
        }
        this.pixels = out;
        this.width = outWidth;
        this.height = outHeight;
    }

    public BDFaceImageInstance(Bitmap bitmap) {
        if (bitmap == null) {
            this.pixels = new int[0];
            return;
        }
        this.width = bitmap.getWidth();
        this.height = bitmap.getHeight();
        this.pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : (value > 262143 ? 262143 : value);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Row by row, width*height ARGB values; null after destory().
     */
    public int[] getPixels() {
        return pixels;
    }

    public void destory() {
        pixels = null;
    }
}
