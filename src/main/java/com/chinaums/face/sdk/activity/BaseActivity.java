/*
 * Base for the screens here, adding title-bar helpers and a single-permission request. setUmsTitle
 * makes the bar transparent with dark text and wires the back icon, while setUmsTitleBg turns it
 * opaque with white text, so a screen wanting the opaque look must call it after setUmsTitle.
 */
package com.chinaums.face.sdk.activity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chinaums.face.sdk.R;

public class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setUmsTitle(String title) {
        RelativeLayout rl_title = findViewById(R.id.layout_title);
        // The layout must contain layout_title with a background; mutate() keeps the alpha change
        // from reaching other views that share that drawable.
        rl_title.getBackground().mutate().setAlpha(0);
        TextView tv_title = findViewById(R.id.tv_title);
        if (tv_title != null) {
            tv_title.setTextColor(Color.parseColor("#3c3c3c"));
            tv_title.setText(title);
        }

        ImageView iv_left = findViewById(R.id.iv_left);
        if (iv_left != null) {
            iv_left.setOnClickListener(v -> onBackPressed());
        }
    }

    public void setUmsTitleBg() {
        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setTextColor(Color.parseColor("#FFFFFFFF"));
        RelativeLayout rl_title = findViewById(R.id.layout_title);
        if (rl_title != null) {
            rl_title.getBackground().mutate().setAlpha(255);
        }
    }

    /**
     * Overloads the framework's requestPermissions(String[], int); the inner call resolves to the
     * framework method by its argument types. Below Android M nothing is requested, and any
     * exception is printed and swallowed.
     */
    public void requestPermissions(int code, String permission) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    shouldShowRequestPermissionRationale(permission);
                    //如果没有权限，请求使用权限
                    requestPermissions(new String[]{permission}, code);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
