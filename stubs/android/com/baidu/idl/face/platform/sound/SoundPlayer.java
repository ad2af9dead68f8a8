package com.baidu.idl.face.platform.sound;

import android.content.Context;

import com.baidu.idl.face.platform.FaceStatusNewEnum;

/**
 * Stand-in for the face-detection library's voice tips: no audio, it only tells whether a tip is new.
 */
public class SoundPlayer {
    private boolean enableSound = true;
    private FaceStatusNewEnum lastStatus;

    public SoundPlayer(Context context) {
    }

    public void setEnableSound(boolean enableSound) {
        this.enableSound = enableSound;
    }

    /**
     * True when the status differs from the last one given, whether or not sound is enabled.
     */
    public boolean playSound(FaceStatusNewEnum status) {
        if (status == lastStatus) {
            return false;
        }
        lastStatus = status;
        return true;
    }

    public void reset() {
        lastStatus = null;
    }
}
