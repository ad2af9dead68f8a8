/*
 * Starts UmsFaceLiveActivity directly with COLLECT extras for the bind, member-bind, match and
 * recognition actions, and feeds it a face through the Device. It then checks the result code plus
 * the respCode, respInfo and token extras joined by spaces, along with any toast and the error
 * dialogs. open() returns the live activity after stepping to the screen it starts, and dialog()
 * waits for the newest titled dialog and checks its title.
 */
package com.chinaums.face.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.baidu.idl.face.platform.FaceSDKManager;
import com.baidu.idl.face.platform.ui.FaceLivenessActivity;
import com.chinaums.face.sdk.R;
import com.chinaums.face.sdk.SdkTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import demo.Device;

public class UmsFaceLiveActivityTest extends SdkTest {

    private UmsFaceLiveActivity open(String actionType, String userId, String token) throws Exception {
        Intent intent = new Intent(app, UmsFaceLiveActivity.class);
        intent.putExtra("umsAction", "COLLECT");
        intent.putExtra("actionType", actionType);
        intent.putExtra("userId", userId);
        intent.putExtra("token", token);
        UmsFaceLiveActivity live = device.start(UmsFaceLiveActivity.class, intent);
        // Steps on to the capture screen that the live activity starts, so that showFace reaches
        // it.
        device.next();
        return live;
    }

    private static String result(Activity activity) {
        Intent data = shadowOf(activity).getResultIntent();
        // Activity.RESULT_OK is -1, so expected strings begin with -1, and a missing token extra
        // prints as null.
        return shadowOf(activity).getResultCode() + " " + data.getStringExtra("respCode") + " "
                + data.getStringExtra("respInfo") + " " + data.getStringExtra("token");
    }

    private Dialog dialog(String title) throws InterruptedException {
        device.waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            // A dialog is accepted only when it is showing and has a title view.
            return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.title) != null;
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(title, ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        return dialog;
    }

    @Test
    public void aBoundFaceReturnsTheServersAnswer() throws Exception {
        // The token is fetched from the SDK for the same user and the bind action.
        UmsFaceLiveActivity live = open("UMS_FACE_ACTION_BIND", "user1", token("user1", "bind"));
        device.showFace(Device.picture("person1.png"), 40, 40);
        device.waitFor(live::isFinishing);
        assertEquals("-1 0000 成功 null", result(live));
        assertEquals("人脸绑定成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aGardenMembersFaceIsBound() throws Exception {
        // A member bind is expected to succeed with an empty token.
        UmsFaceLiveActivity live = open("UMS_FACE_ACTION_BIND_LF", "member1", "");
        device.showFace(Device.picture("person1.png"), 40, 40);
        device.waitFor(live::isFinishing);
        assertEquals("-1 0000 成功 null", result(live));
    }

    @Test
    public void anInvalidTokenOnlyShowsAToast() throws Exception {
        UmsFaceLiveActivity live = open("UMS_FACE_ACTION_BIND", "user1", "bad");
        device.showFace(Device.picture("person1.png"), 40, 40);
        // An invalid token only shows a toast and must not finish the screen.
        device.waitFor(() -> "人脸绑定失败:token无效".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(live.isFinishing());
    }

    @Test
    public void aFailureOffersARetryThenReturnsOnCancel() throws Exception {
        // An unknown user makes matching fail, which brings up the retry dialog, and btn_ok starts
        // the retry.
        UmsFaceLiveActivity live = open("UMS_FACE_ACTION_MATCH", "nobody", "");
        device.showFace(Device.picture("person1.png"), 40, 40);
        Dialog dialog = dialog("错误提示");
        dialog.findViewById(R.id.btn_ok).performClick();
        // The retry starts a new capture, which the user leaves with back.
        FaceLivenessActivity screen = device.next();
        screen.onBackPressed();
        // Cancelling the second failure dialog ends the live activity with the user-exit answer.
        dialog("错误提示").findViewById(R.id.btn_cancel).performClick();
        assertTrue(live.isFinishing());
        assertEquals("-1 9999 用户退出 null", result(live));
    }

    @Test
    public void aFaceHeldStillTimesOut() throws Exception {
        // A short detection time limit, outlasted by the 350 ms sleep below, makes the second
        // frame arrive after the timeout.
        FaceSDKManager.getInstance().getFaceConfig().setTimeDetectModule(300);
        UmsFaceLiveActivity live = open("UMS_FACE_ACTION_RECOGNITION", "", "");
        device.showFace(Device.picture("person1.png"), 12, 0);
        Thread.sleep(350);
        device.showFace(Device.picture("person1.png"), 1, 0);
        dialog("人脸采集超时").findViewById(R.id.btn_cancel).performClick();
        // Cancelling returns the timeout as a failure, which is offered for retry once more.
        dialog("错误提示").findViewById(R.id.btn_cancel).performClick();
        assertEquals("-1 9999 人脸采集超时 null", result(live));
    }

    @Test
    public void withoutAnActionItEndsAtOnce() {
        UmsFaceLiveActivity live = device.start(UmsFaceLiveActivity.class, new Intent(app, UmsFaceLiveActivity.class));
        // Without umsAction, the screen finishes at once with 0009.
        assertEquals("-1 0009 参数缺失 null", result(live));
        // A bind without a token extra is also refused at once.
        Intent intent = new Intent(app, UmsFaceLiveActivity.class).putExtra("umsAction", "COLLECT")
                .putExtra("actionType", "UMS_FACE_ACTION_BIND").putExtra("userId", "user1");
        live = device.start(UmsFaceLiveActivity.class, intent);
        assertEquals("-1 0009 userId或token参数缺失 null", result(live));
    }
}
