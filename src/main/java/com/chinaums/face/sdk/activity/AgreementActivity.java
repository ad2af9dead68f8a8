/*
 * Shows an agreement that must be scrolled to its end before the agree button works. Agreeing
 * opens FaceCollectionActivity with this activity's extras, and an OK result from it is passed
 * back to this activity's caller before both close; disagreeing just finishes. The isClick flag
 * blocks a second launch until the activity restarts.
 */
package com.chinaums.face.sdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;

import com.chinaums.face.sdk.R;

public class AgreementActivity extends BaseActivity implements View.OnClickListener {

    private static final int REQUESTCODE = 2;
    private Button bt_agree;

    private boolean isClick = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);

        setUmsTitle(getString(R.string.agreement_title));

        initView();

    }

    private void initView() {
        bt_agree = findViewById(R.id.bt_agree);
        bt_agree.setOnClickListener(this);
        // Must come after setOnClickListener, which makes the view clickable again; this keeps the
        // button disabled until the text is scrolled to the bottom.
        bt_agree.setClickable(false);
        findViewById(R.id.bt_disagree).setOnClickListener(this);

        ScrollView scrollView = findViewById(R.id.sv_agreement);
        scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                int height = scrollView.getHeight();
                int scrollTop = scrollView.getScrollY();
                View view = scrollView.getChildAt(0);
                // Bottom is reached when the child's measured height equals scroll offset plus
                // viewport height, e.g. 2000 == 1200 + 800; scrolling back up breaks the exact
                // match and disables the button again.
                if (view != null && view.getMeasuredHeight() == scrollTop + height) {//已经滑到底部
                    bt_agree.setText(R.string.bt_agree);
                    bt_agree.setBackgroundResource(R.color.blue_01);
                    bt_agree.setClickable(true);
                } else {
                    bt_agree.setText(R.string.bt_down);
                    bt_agree.setBackgroundResource(R.color.blue_02);
                    bt_agree.setClickable(false);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_disagree) {
            finish();

        } else if (v.getId() == R.id.bt_agree) {
            // Set false after launching below and reset in onRestart, so repeated taps before this
            // screen is covered start only one collection activity.
            if (!isClick) {
                return;
            }

            Intent intent = new Intent(getApplication(), FaceCollectionActivity.class);
            if (getIntent().getExtras() != null) {
                intent.putExtras(getIntent().getExtras());
            }
            startActivityForResult(intent, REQUESTCODE);
            isClick = false;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        isClick = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUESTCODE) {
            // Any other result, such as the user backing out, leaves the agreement open for
            // another try.
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK, data);
                finish();
            }
        }
    }


}
