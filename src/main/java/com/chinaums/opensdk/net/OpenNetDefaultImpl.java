/*
 * Default Android implementations of the loading indicator, hint and user-invalid callbacks.
 * showLoading posts to the Activity's UI thread to create one shared progress dialog held in a
 * static field. hideLoading clears a volatile flag, dismisses that dialog and nulls the field, so
 * a pending show creates nothing. Hints are long custom toasts, also posted to the UI thread, and
 * the user-invalid callback shows a fixed string resource as a hint. Only Activity contexts
 * produce any UI.
 */
package com.chinaums.opensdk.net;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.chinaums.opensdk.util.UmsStringUtils;

public class OpenNetDefaultImpl implements ILoadingWidget, IToast, IProcessUserInvalid {
    /**
     * Static, so it is shared by every instance, and showLoading does nothing while it is set,
     * keeping at most one dialog at a time.
     */
    public static Dialog_progressbar openNetDialogLoading;
    /**
     * Set by showLoading and cleared by hideLoading, so a show still waiting for the UI thread
     * creates no dialog once hidden.
     */
    private static volatile boolean loadingWanted;

    /**
     * Looks up the text for resId and delegates, so an unknown id throws
     * Resources.NotFoundException before anything is posted.
     */
    public void showHint(final Context context, final int resId) {
        showHint(context, context.getResources().getString(resId));
    }

    @Override
    public void showHint(final Context context, final String txt) {
        // Null or empty text, or a context that is not an Activity, shows nothing.
        if (UmsStringUtils.hasValue(txt) && context instanceof Activity) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The toast view is inflated inside the runnable so it is built on the
                    // Activity's UI thread.
                    Toast toast = new Toast(context);
                    View view = LayoutInflater.from(context).inflate(
                            R.layout.opennet_dialog_toast, null);
                    TextView textView = view.findViewById(R.id.opennet_toast_msg);
                    textView.setTextSize(14);
                    textView.setText(txt);

                    toast.setView(view);
                    toast.setDuration(Toast.LENGTH_LONG);
                    toast.show();
                }
            });
        }
    }

    @Override
    public void showLoading(final Context context) {
        // A dialog that already exists, or a null context, makes this call a no-op.
        if (openNetDialogLoading != null || null == context) {
            return;
        }

        boolean isActivity = context instanceof Activity;
        // A finishing Activity gets no dialog because its window is going away.
        if (isActivity && ((Activity) context).isFinishing()) {
            return;
        }

        // 只有Activity才能在UI线程中显示加载框
        if (isActivity) {
            loadingWanted = true;
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The field is set only when this runnable runs on the UI thread, not when
                    // showLoading returns, so a hide or an earlier show in the meantime is checked
                    // here.
                    if (!loadingWanted || openNetDialogLoading != null) {
                        return;
                    }
                    // Created with canCancel false, so the back key does not close it and only
                    // hideLoading removes it.
                    openNetDialogLoading = new Dialog_progressbar(context, "努力加载中...", false);
                    openNetDialogLoading.show();
                }
            });
        }
    }

    @Override
    public void hideLoading(final Context context) {
        loadingWanted = false;
        // Dismiss only a dialog that is showing. The field is nulled either way so the next
        // showLoading can create a new one.
        if (null != openNetDialogLoading && openNetDialogLoading.isShowing()) {
            openNetDialogLoading.dismiss();
        }
        openNetDialogLoading = null;
    }

    @Override
    public void processUserInvalid(Context context) {
        // Resolves the user_invalid string and shows it through the same toast path.
        showHint(context, R.string.user_invalid);
    }

    /**
     * A non-static inner class, so each dialog holds a reference to the enclosing instance as well
     * as the context it was created with.
     */
    private class Dialog_progressbar extends Dialog {
        public TextView back;
        public TextView opennet_msg;
        private Context context;
        private ImageView openNetAnimImageView;
        private String message;
        private boolean canCancel;

        public Dialog_progressbar(Context context, String message, boolean canCancel) {
            // Themed with the gray-background loading style from the local R class.
            super(context, R.style.umsOpenNetDefaultLoadingDialogGrayBGStyle);
            this.message = message;
            this.context = context;
            this.canCancel = canCancel;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.opennet_dialog_progressbar);
            setCancelable(canCancel);
            opennet_msg = findViewById(R.id.opennet_msg);
            openNetAnimImageView = findViewById(R.id.opennet_progress_bar);
            // Rotates the image about its centre from 0 to 359 degrees, one turn per 1000 ms,
            // repeated without end on a linear curve.
            Animation animation = new RotateAnimation(0f, +359f, Animation.RELATIVE_TO_SELF,
                    0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setInterpolator(new LinearInterpolator());
            animation.setDuration(1000);
            animation.setFillAfter(true);
            animation.setRepeatCount(Animation.INFINITE);

            openNetAnimImageView.startAnimation(animation);
            // The message is applied only after the layout is set and its views are found.
            opennet_msg.setText(message);
            setCanceledOnTouchOutside(false);
        }
    }

}
