/*
 * Checks LogUtil's two outputs. Logcat lines go under the ums.sdk tag and are switched by the
 * SDK's setLogDebug. A daily file goes under UmsFaceSDKLog on external storage; it is switched on
 * through a page's module, and lines reach it only after write permission is granted. The static
 * switches are put back after each test.
 */
package com.chinaums.face.sdk.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.os.Environment;

import com.chinaums.face.sdk.UmsFaceSdk;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import demo.Device;
import demo.PageActivity;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LogUtilTest {

    @After
    public void restore() {
        LogUtil.setLogDebug(true);
        LogUtil.setLocalLogDebug(false);
    }

    @Test
    public void logcatCanBeSwitchedOff() {
        UmsFaceSdk.getInstance().setLogDebug(false);
        ShadowLog.clear();
        LogUtil.e("Test", "hidden");
        // Even an error line is dropped while logging is off.
        assertTrue(ShadowLog.getLogsForTag("ums.sdk").isEmpty());
        UmsFaceSdk.getInstance().setLogDebug(true);
        LogUtil.d("Test", "shown");
        // The message ends with the caller's tag, a colon and the text.
        assertTrue(ShadowLog.getLogsForTag("ums.sdk").get(0).msg.endsWith("Test: shown"));
    }

    @Test
    public void theModuleWritesTheDailyFileOnlyWithStoragePermission() throws Exception {
        // The file name carries today's date as yyyyMMdd.
        File log = new File(Environment.getExternalStorageDirectory(),
                "UmsFaceSDKLog/facesdk" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + ".log");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Device device = new Device();
        PageActivity page = device.start(PageActivity.class, null);
        page.module.setLocalLogDebug(true);
        LogUtil.d("Test", "first");
        // Without the storage permission, switching on local logging must not create the file.
        assertFalse(log.exists());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Local logging is switched on again after the grant, and this time a line must reach the
        // file.
        page.module.setLocalLogDebug(true);
        LogUtil.w("Test", "second");
        String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        // The file must end with a line of the form [date time][W][caller:Test]: second.
        assertTrue(text, text.matches("(?s).*\\[\\d{4}-\\d\\d-\\d\\d [\\d:.]+]\\[W]\\[[^\\]]*:Test]: second\\s*"));
        // The file's set-up, run again, leaves logcat as it is.
        LogUtil.init();
        // Both logcat switches are expected to be on after init.
        assertTrue(LogUtil.DEBUG && LogUtil.ERROR);
        device.close();
    }
}
