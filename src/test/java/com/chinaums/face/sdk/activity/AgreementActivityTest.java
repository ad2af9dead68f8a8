/*
 * Checks two screens of the consent flow. The agreement's agree button stays disabled until the
 * text is scrolled to its very end, and then it starts the face collection screen only once. The
 * collection screen asks for the camera again after a denial only while the system still allows a
 * rationale.
 */
package com.chinaums.face.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Button;
import android.widget.ScrollView;

import com.chinaums.face.sdk.R;
import com.chinaums.face.sdk.SdkTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class AgreementActivityTest extends SdkTest {

    @Test
    public void agreeingWaitsForTheEndOfTheText() throws Exception {
        Intent intent = new Intent(app, AgreementActivity.class).putExtra("userId", "user1");
        AgreementActivity agreement = device.start(AgreementActivity.class, intent);
        Button agree = agreement.findViewById(R.id.bt_agree);
        ScrollView text = agreement.findViewById(R.id.sv_agreement);
        // The largest scroll offset is the content height minus the viewport height. For example,
        // 1200 px of text in an 800 px view gives 400.
        int end = text.getChildAt(0).getMeasuredHeight() - text.getHeight();
        assertTrue("the text must scroll", end > 0);
        assertFalse(agree.isClickable());

        text.scrollTo(0, end);
        assertTrue(agree.isClickable());
        assertEquals("同意", agree.getText().toString());
        // Scrolling back to half way must disable the button again and bring back the scroll-down
        // label, so the check follows the position and is not one-shot.
        text.scrollTo(0, end / 2);
        assertFalse(agree.isClickable());
        assertEquals(agreement.getString(R.string.bt_down), agree.getText().toString());

        text.scrollTo(0, end);
        agree.performClick();
        // The second tap checks that only one collection screen is started.
        agree.performClick();
        FaceCollectionActivity collect = device.next();
        assertEquals("user1", collect.getIntent().getStringExtra("userId"));
        assertNull("a second tap starts nothing more", shadowOf(agreement).getNextStartedActivityForResult());
    }

    @Test
    public void theCameraIsAskedForAgainOnlyWhileTheUserMayStillAllowIt() {
        // With the camera denied at app level, the collection screen requests it as soon as it
        // starts.
        shadowOf(app.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        FaceCollectionActivity collect = device.start(FaceCollectionActivity.class, new Intent(app, FaceCollectionActivity.class));
        String[] camera = {Manifest.permission.CAMERA};
        int[] denied = {PackageManager.PERMISSION_DENIED};
        ShadowActivity.PermissionsRequest first = shadowOf(collect).getLastRequestedPermission();
        shadowOf(collect.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        // While a rationale is still allowed, a denial must trigger a new request, which shows up
        // as a different last-request object.
        collect.onRequestPermissionsResult(1, camera, denied);
        ShadowActivity.PermissionsRequest second = shadowOf(collect).getLastRequestedPermission();
        assertNotSame(first, second);
        // An interrupted request, then a refusal for good.
        collect.onRequestPermissionsResult(1, new String[0], new int[0]);
        shadowOf(collect.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
        collect.onRequestPermissionsResult(1, camera, denied);
        // Neither the empty result arrays nor the denial without a rationale may produce a new
        // request.
        assertSame(second, shadowOf(collect).getLastRequestedPermission());
    }
}
