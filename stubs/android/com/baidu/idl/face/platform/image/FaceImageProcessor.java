package com.baidu.idl.face.platform.image;

import android.graphics.Bitmap;
import android.util.Base64;

import com.baidu.idl.face.platform.FaceConfig;
import com.baidu.idl.face.platform.model.FaceExtInfo;
import com.baidu.idl.face.platform.model.ImageInfo;
import com.baidu.idl.main.facesdk.FaceInfo;
import com.baidu.idl.main.facesdk.model.BDFaceImageInstance;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * Stand-in for the face-detection library's image processor: wraps faces, makes Base64 JPEGs.
 */
public class FaceImageProcessor {
    private static final int JPEG_QUALITY = 90;

    public FaceExtInfo[] toFaceExtInfos(FaceInfo[] faceInfos) {
        if (faceInfos == null) {
            return null;
        }
        FaceExtInfo[] faceExtInfos = new FaceExtInfo[faceInfos.length];
        for (int i = 0; i < faceInfos.length; i++) {
            faceExtInfos[i] = new FaceExtInfo(faceInfos[i]);
        }
        return faceExtInfos;
    }

    /**
     * No-op: the stand-in has a single way of cutting images.
     */
    public void setConfig(FaceConfig config) {
    }

    /**
     * The whole frame as one image.
     */
    public ArrayList<ImageInfo> getSrcImages(FaceExtInfo faceExtInfo, BDFaceImageInstance image) {
        return toImageInfos(image);
    }

    /**
     * The crop (the image given is already the crop) as one image.
     */
    public ArrayList<ImageInfo> getCropImages(FaceExtInfo faceExtInfo, BDFaceImageInstance image) {
        return toImageInfos(image);
    }

    private ArrayList<ImageInfo> toImageInfos(BDFaceImageInstance image) {
        ArrayList<ImageInfo> images = new ArrayList<ImageInfo>();
        int[] pixels = image == null ? null : image.getPixels();
        if (pixels == null || pixels.length == 0) {
            return images;
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        images.add(new ImageInfo(Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)));
        return images;
    }
}
