/*
 * Drives the SDK's identity-and-face comparison entry points. The JSON parameters are checked
 * before any screen opens, and the FaceRecActivity form shows or collects the name and ID number.
 * Confirm leads to the capture screen, and a captured picture produces a JSON answer through the
 * callback. Every answer is a JSON string appended to the shared answers list, and lastAnswer
 * parses the newest one. Failures are covered for refused JSON, bad intent extras, the user
 * backing out of capture and refusals from the server.
 */
package com.chinaums.face.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chinaums.face.sdk.R;
import com.chinaums.face.sdk.SdkTest;
import com.chinaums.face.sdk.UmsFaceSdk;
import com.chinaums.face.sdk.model.UmsFaceHandler;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import demo.Device;

public class FaceRecActivityTest extends SdkTest {

    /**
     * A valid sample name and ID number. Other cases change one of them to trigger a single error.
     */
    private static final String NAME = "王志远";
    private static final String ID = "110101199003071233";

    private void startFaceRec(String json) {
        UmsFaceSdk.getInstance().startFaceRec(app, json, answers::add);
    }

    /**
     * Parses the newest answer. It throws IndexOutOfBoundsException if no answer has arrived yet.
     */
    private JSONObject lastAnswer() {
        return JSON.parseObject(answers.get(answers.size() - 1));
    }

    @Test
    public void nameAndIdAreCheckedThenTheFaceIsComparedWithTheIdPhoto() throws Exception {
        // identifyType 1 passes both values in. needImage 0 means the answer must carry no image.
        startFaceRec("{identifyType:'1',realName:'" + NAME + "',idCardNo:'" + ID + "',needImage:'0'}");
        FaceRecActivity rec = device.next();
        // Only the last character of the name stays visible, so 王志远 shows as **远.
        assertEquals("**远", ((EditText) rec.findViewById(R.id.nameEt)).getText().toString());
        // The ID number is grouped 3-3-4-4-4 with its last six digits masked, so
        // 110101199003071233 shows as 110 101 1990 03** ****.
        assertEquals("110 101 1990 03** ****", ((EditText) rec.findViewById(R.id.idCardEt)).getText().toString());
        assertEquals(View.GONE, rec.findViewById(R.id.clearIdBtn).getVisibility());
        rec.findViewById(R.id.confirmBtn).performClick();
        device.next();
        device.capture(Device.picture("person1.png"));
        device.waitFor(() -> answers.size() == 1);
        JSONObject result = lastAnswer();
        assertEquals("0000", result.getString("respCode"));
        // The threshold comes back as the string 80, and the score must exceed it. The query id
        // starts with the app id and a hyphen.
        assertEquals("80", result.getString("threshold"));
        assertTrue(Double.parseDouble(result.getString("score")) > 80);
        assertTrue(result.getString("queryId").startsWith(Device.APP_ID + "-"));
        assertNull(result.getString("image"));
    }

    @Test
    public void typedValuesAreUsedAndTheImageReturnedWhenAskedFor() throws Exception {
        // identifyType 0 leaves both fields for the user to type. needImage 1 asks for the image
        // in the answer.
        UmsFaceSdk.getInstance().startFaceComparison(app, "{identifyType:'0',needImage:'1'}", answers::add);
        FaceRecActivity rec = device.next();
        EditText id = rec.findViewById(R.id.idCardEt);
        id.setText("1101011990030712");
        // The clear button appears once the ID field holds text, and tapping it empties the field.
        assertEquals(View.VISIBLE, rec.findViewById(R.id.clearIdBtn).getVisibility());
        rec.findViewById(R.id.clearIdBtn).performClick();
        assertEquals("", id.getText().toString());
        ((EditText) rec.findViewById(R.id.nameEt)).setText(NAME);
        id.setText(ID);
        // A typed 18-digit number is grouped but not masked.
        assertEquals("110 101 1990 0307 1233", id.getText().toString());
        rec.findViewById(R.id.confirmBtn).performClick();
        device.next();
        device.capture(Device.picture("person1.png"));
        device.waitFor(() -> answers.size() == 1);
        assertEquals("0000", lastAnswer().getString("respCode"));
        assertNotNull(lastAnswer().getString("image"));
    }

    @Test
    public void badParametersAreRefusedBeforeAnyScreen() {
        // Each pair holds the JSON input and the respInfo expected with respCode 9999. The answer
        // is checked right after the call, so every refusal must arrive before startFaceRec
        // returns. The literal null and a cut-off object give two different messages.
        String[][] cases = {
                {"{}", "identifyType参数缺失"},
                {"{identifyType:'3'}", "identifyType参数错误"},
                {"{identifyType:'1',idCardNo:'" + ID + "'}", "姓名或身份证号码参数缺失"},
                {"{identifyType:'2',realName:'" + NAME + "',idCardNo:'1101011990'}", "身份证号码长度错误"},
                {"{identifyType:'2',realName:'一二三四五六七八九十一二三四五六七',idCardNo:'" + ID + "'}", "姓名长度错误"},
                {"{identifyType:'2',realName:'" + NAME + "',idCardNo:'110101199003071234'}", "身份证号码输入错误"},
                {"{identifyType:'0',needImage:'2'}", "needImage参数错误"},
                {"null", "解析入参错误"},
                {"{identifyType:", "开启人证比对异常"},
        };
        for (String[] c : cases) {
            startFaceRec(c[0]);
            assertEquals(c[1], lastAnswer().getString("respInfo"));
            assertEquals("9999", lastAnswer().getString("respCode"));
        }
        // None of the refused calls may have started a screen.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void badExtrasEndTheScreenWithTheirCode() throws Exception {
        startFaceRec("{identifyType:'0'}");
        // Takes the intent queued by the start above, so the checks inside the loop see only what
        // each screen starts.
        shadowOf(app).getNextStartedActivity();
        // Each row holds the identifyType, realName and idCardNo extras, then the expected code
        // and message. A missing or unknown type and missing values give 0009, while values of the
        // wrong length or content give 0008.
        String[][] cases = {
                {"", NAME, ID, "0009 参数缺失"},
                {"4", NAME, ID, "0009 参数错误"},
                {"1", "", ID, "0009 姓名或身份证号码参数缺失"},
                {"2", NAME, "11010119900307", "0008 身份证号码长度错误"},
                {"1", "一二三四五六七八九十一二三四五六七", ID, "0008 姓名长度错误"},
                {"2", NAME, "990101199003071233", "0008 身份证号码输入错误"},
        };
        for (String[] c : cases) {
            Intent intent = new Intent(app, FaceRecActivity.class);
            intent.putExtra("identifyType", c[0]);
            intent.putExtra("realName", c[1]);
            intent.putExtra("idCardNo", c[2]);
            FaceRecActivity rec = device.start(FaceRecActivity.class, intent);
            rec.findViewById(R.id.confirmBtn).performClick();
            assertNull(shadowOf(rec).getNextStartedActivity());
            // The screen is expected to finish after a delay, so the main looper is advanced by
            // 2000 ms before the check.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
            assertTrue(rec.isFinishing());
            assertEquals(c[3], lastAnswer().getString("respCode") + " " + lastAnswer().getString("respInfo"));
            // The code also goes on the screen's result intent. substring(0, 4) takes the
            // four-digit code from the expected string.
            assertEquals(c[3].substring(0, 4), shadowOf(rec).getResultIntent().getStringExtra("respCode"));
        }
    }

    @Test
    public void leavingTheCaptureAnswersTheCaller() throws Exception {
        startFaceRec("{identifyType:'2',realName:'" + NAME + "',idCardNo:'" + ID + "'}");
        device.next().findViewById(R.id.confirmBtn).performClick();
        device.next();
        // btn_photo on the screen reached after confirm leads to the liveness capture.
        device.top().findViewById(R.id.btn_photo).performClick();
        UmsFaceLiveActivity live = device.next();
        // Backing out of the screen that the live activity started must produce the 9999 user-exit
        // answer and also finish the live activity.
        device.next().onBackPressed();
        device.waitFor(() -> answers.size() == 1);
        assertEquals("9999 用户退出", lastAnswer().getString("respCode") + " " + lastAnswer().getString("respInfo"));
        assertTrue(live.isFinishing());
    }

    @Test
    public void aRefusedNameShowsTheServersMessageAndA406EndsTheScreen() throws Exception {
        startFaceRec("{identifyType:'1',realName:'陈浩然',idCardNo:'" + ID + "'}");
        FaceRecActivity rec = device.next();
        rec.findViewById(R.id.confirmBtn).performClick();
        // Waits for a one-button dialog, which has btn_ok but no btn_cancel.
        device.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel) == null
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("姓名与身份证号不匹配", ((TextView) dialog.findViewById(R.id.content)).getText().toString());
        dialog.findViewById(R.id.btn_ok).performClick();

        // With a wrong sdkKey, the next confirm is expected to fail with 406 and finish the
        // screen.
        UmsFaceHandler.sdkKey = "wrongKey";
        rec.findViewById(R.id.confirmBtn).performClick();
        device.waitFor(rec::isFinishing);
        assertEquals("406", lastAnswer().getString("respCode"));
        assertEquals("签名验证失败", lastAnswer().getString("respInfo"));
    }
}
