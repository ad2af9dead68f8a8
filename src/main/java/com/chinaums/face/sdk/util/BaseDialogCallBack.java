/*
 * Receives the confirm click from the dialogs that DialogUtil builds.
 */
package com.chinaums.face.sdk.util;

public interface BaseDialogCallBack {

    public void onConfirm();
}
