/*
 * Tests the network manager's builder and its default toast and loading widget. The builder's
 * init() refuses an empty or null required value with IllegalStateException, and otherwise
 * installs the manager that getInstance() returns. The platform URL comes from the builder when
 * set and otherwise from the current OpenEnv environment. The widget keeps its loading dialog in a
 * static field, which must stay single and be cleared on hide, even when shows are asked for from
 * a background thread.
 */
package com.chinaums.opensdk.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import com.chinaums.opensdk.cons.OpenEnv;
import com.chinaums.opensdk.cons.OpenEnvironment;
import com.chinaums.opensdk.net.OpenNetDefaultImpl;
import com.chinaums.opensdk.net.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OpenNetManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void theBuilderRefusesAMissingValueAndKeepsTheEarlierSettings() {
        // A valid manager whose URL ends in port 1, which the failed builds below must not
        // replace.
        new OpenNetManager.Builder(context, "client", "010001", "00").setOpenPlatformUrl("http://127.0.0.1:1").init();
        // Each row holds the clientId, pkExp and pkMod arguments and the name the message must
        // report.
        String[][] cases = {{"", "e", "m", "clientId"}, {"c", "e", "", "pkMod"}, {"c", null, "m", "pkExp"}};
        for (String[] c : cases) {
            try {
                new OpenNetManager.Builder(context, c[0], c[1], c[2]).setOpenPlatformUrl("http://127.0.0.1:2").init();
                fail(c[3]);
            } catch (IllegalStateException e) {
                assertEquals(c[3] + " param cannot be \"\" or null", e.getMessage());
            }
        }
        try {
            new OpenNetManager.Builder(null, "c", "e", "m").init();
            fail("context");
        } catch (IllegalStateException e) {
            assertEquals("context param cannot be \"\" or null", e.getMessage());
        }
        // The first manager is still in effect, so the failed builds replaced nothing.
        assertEquals("http://127.0.0.1:1", OpenNetManager.getInstance().getOpenPlatformUrl());
    }

    @Test
    public void urlFallsBackToTheEnvironmentsAndTheUserAgentNamesTheClient() {
        OpenNetManager manager = new OpenNetManager.Builder(context, "client", "010001", "00").setClientVersion("2.1").init();
        // The user agent is the core name and version, then the clientId, the platform and the
        // clientVersion.
        assertEquals("UmsOpenCore/1.0.0 client/ANDROIDPHONE/2.1", manager.getUserAgent());
        // No URL was set on this builder, so the URL follows the environment switched here.
        OpenEnv.setCurrentEnvironment(OpenEnvironment.PROD);
        assertEquals("https://phone-mop.example", manager.getOpenPlatformUrl());
        assertEquals(false, OpenEnv.isDebug());
        OpenEnv.setCurrentEnvironment(OpenEnvironment.UAT);
        assertEquals("http://203.0.113.10:9006/api-portal-phone", manager.getOpenPlatformUrl());
        OpenEnv.setCurrentEnvironment(OpenEnvironment.TEST);
        assertEquals("http://203.0.113.20:29014/api-portal-phone", manager.getOpenPlatformUrl());
        // The dialog widget is created once and reused, and the toast view defaults to
        // OpenNetDefaultImpl.
        assertSame(manager.getDialogWidget(), manager.getDialogWidget());
        assertEquals(OpenNetDefaultImpl.class, manager.getToastView().getClass());
    }

    @Test
    public void theDefaultWidgetUsesThePinnedResources() throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        OpenNetDefaultImpl widget = new OpenNetDefaultImpl();
        widget.processUserInvalid(activity);
        // The main looper is idled so any posted toast work has run before the check.
        shadowOf(Looper.getMainLooper()).idle();
        TextView hint = ShadowToast.getLatestToast().getView().findViewById(R.id.opennet_toast_msg);
        assertEquals(activity.getString(R.string.user_invalid), hint.getText().toString());

        widget.showLoading(activity);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog loading = OpenNetDefaultImpl.openNetDialogLoading;
        assertTrue(loading.isShowing());
        assertEquals("努力加载中...", ((TextView) loading.findViewById(R.id.opennet_msg)).getText().toString());
        widget.hideLoading(activity);
        assertFalse(loading.isShowing());
        // hideLoading both dismisses the dialog and clears the static field.
        assertNull(OpenNetDefaultImpl.openNetDialogLoading);

        // Shows asked for off the UI thread: two give one dialog, and a hide before it is up gives none.
        Thread worker = new Thread(() -> {
            widget.showLoading(activity);
            widget.showLoading(activity);
        });
        worker.start();
        // join makes sure both shows have been requested before the looper runs.
        worker.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, showing());
        widget.hideLoading(activity);
        worker = new Thread(() -> widget.showLoading(activity));
        worker.start();
        worker.join();
        // This hide runs before the looper has handled the queued show, and afterwards no dialog
        // may be showing.
        widget.hideLoading(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, showing());
    }

    private static long showing() {
        // Counts the dialogs shown so far that are still on screen.
        return ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count();
    }
}
