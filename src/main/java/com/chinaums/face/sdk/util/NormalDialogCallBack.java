/*
 * Adds a cancel hook that DialogUtil's two-button dialog calls when cancel is pressed.
 */
package com.chinaums.face.sdk.util;

public interface NormalDialogCallBack extends BaseDialogCallBack {

       void onCancle();

}
