package com.baidu.idl.face.platform;

/**
 * Stand-in for the face-detection library's environment. It ships no tip strings.
 */
public class FaceEnvironment {

    /**
     * Always 0: there is no string resource for any status here.
     */
    public static int getTipsId(FaceStatusNewEnum status) {
        return 0;
    }
}
