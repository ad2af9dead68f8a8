/*
 * Guide screen with an opaque title bar and a background image sized to the screen width; its
 * button starts UmsFaceLiveActivity in COMPARISON mode with the caller's extras, and an OK result
 * is passed back up before this screen closes.
 */
package com.chinaums.face.sdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.chinaums.face.sdk.R;

public class FaceGuideActivity extends BaseActivity {

    public static final String TAG = "FaceGuideActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_guide);

        setUmsTitle(getString(R.string.face_collect_title));
        // Called after setUmsTitle, which would otherwise leave the bar transparent with dark
        // text.
        setUmsTitleBg();

        initView();

    }

    /**
     * Height-to-width ratio of the background; it is set with the instance, so it already holds
     * before onCreate reads it.
     */
    private final float bgRatio = 1.778f;

    private void initView() {
        //背景高度按屏幕宽度乘以固定长宽比设置
        ImageView bg_iv = findViewById(R.id.bg_iv);
        // The cast requires bg_iv's parent to be a FrameLayout.
        FrameLayout.LayoutParams mLayoutParams = (FrameLayout.LayoutParams) bg_iv.getLayoutParams();
        DisplayMetrics display = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(display);
        // For a 1080-pixel-wide screen, 1080 * 1.778 = 1920.24, truncated by the cast to 1920.
        mLayoutParams.height = (int) (display.widthPixels * bgRatio);
        bg_iv.setLayoutParams(mLayoutParams);

        findViewById(R.id.btn_photo).setOnClickListener(v -> {
            Intent intent = new Intent(this, UmsFaceLiveActivity.class);
            // A caller's umsAction extra copied in on the next lines would override COMPARISON.
            intent.putExtra("umsAction", "COMPARISON");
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


}
