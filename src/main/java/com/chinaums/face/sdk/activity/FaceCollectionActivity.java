/*
 * Collection screen that asks for the camera permission on creation and, on button tap, starts
 * UmsFaceLiveActivity in COLLECT mode with the caller's extras. An OK result from it is handed
 * straight back to this activity's caller and the screen closes; other results keep it open.
 */
package com.chinaums.face.sdk.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.chinaums.face.sdk.R;

public class FaceCollectionActivity extends BaseActivity {

    public static final String TAG = "FaceCollectionActivity";

    private static final int REQUESTCODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_collect);

        setUmsTitle(getString(R.string.face_collect_title));

        initView();

        requestPermissions(REQUESTCODE, Manifest.permission.CAMERA);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    private void initView() {
        findViewById(R.id.btn_photo).setOnClickListener((view) -> {
            Intent intent = new Intent(this, UmsFaceLiveActivity.class);
            // putExtras runs afterwards, so an umsAction extra from the caller would replace
            // COLLECT.
            intent.putExtra("umsAction", "COLLECT");
            if (getIntent().getExtras() != null) {
                intent.putExtras(getIntent().getExtras());
            }
            startActivityForResult(intent, 100);
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK, data);
                finish();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Any single granted entry counts as success; with one camera entry this just mirrors that
        // entry.
        boolean isGrant = false;
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                isGrant = true;
            }
        }
        //如果授权失败，重新申请；请求被中断（结果为空）或用户选择不再询问时不再申请
        if (!isGrant && permissions.length > 0 && shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
            // The rationale check is true only after a plain denial, so each such denial asks
            // again until the user grants or picks don't ask again.
            requestPermissions(REQUESTCODE, Manifest.permission.CAMERA);
        }
    }
}
