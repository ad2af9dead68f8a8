/*
 * Builds modal dialogs: a one-button message, a two-button confirm or cancel prompt, and a
 * spinning progress dialog. In the button dialogs, each button notifies a BaseDialogCallBack and
 * then dismisses the dialog. The cancel hook is called only when the callback also implements
 * NormalDialogCallBack. The progress dialog picks its layout by whether a message is given, and it
 * starts an endless rotation in onCreate.
 */
package com.chinaums.face.sdk.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinaums.face.sdk.R;


public class DialogUtil {

	
	/**
	 * 单按钮,无标题
	 * @param mContext
	 * @param content
	 * @param ok_text
	 * @param cancelable
	 * @param callBack
	 */
	public static void showSingleButtonNoTitleDialog(final Context mContext, CharSequence content,String ok_text, boolean cancelable,final BaseDialogCallBack callBack) {
		final Dialog mDialog = new Dialog(mContext, R.style.POSPassportDialog);
		mDialog.setContentView(R.layout.dialog_single_button_no_title);
		mDialog.setCancelable(cancelable);
		WindowManager.LayoutParams dialogParams = mDialog.getWindow().getAttributes();
		// The width is three quarters of index 0 of the screen size array. For example, 1080 ×
		// 0.75 gives 810 pixels.
		dialogParams.width = (int) (ScreenUtils.getScreenWidthHeight(mContext)[0] * 0.75f);
		Button btn_ok = mDialog.findViewById(R.id.btn_ok);
		TextView alert_content = mDialog.findViewById(R.id.content);
		// Null or empty content shows an empty string, and a missing button label falls back to
		// the ok string resource.
		alert_content.setText(TextUtils.isEmpty(content) ? "" : content);
		btn_ok.setText(TextUtils.isEmpty(ok_text) ? mContext.getString(R.string.ok) : ok_text);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The callback runs before dismiss, and a null callback only closes the dialog.
				if (callBack != null) {
					callBack.onConfirm();
				}
				mDialog.dismiss();
			}
		});
		mDialog.show();
	}


	public static void showDoubleBtnDialog (
			final Context mContext, String title, String content,String ok_text, String cancel_text,
			boolean cancelable, final BaseDialogCallBack callBack) {
		final Dialog mDialog = new Dialog(mContext, R.style.POSPassportDialog);
		mDialog.setContentView(R.layout.dialog_face);
		mDialog.setCancelable(cancelable);
		mDialog.show();
		Button btn_ok = mDialog.findViewById(R.id.btn_ok);
		Button btn_cancel = mDialog.findViewById(R.id.btn_cancel);
		TextView alert_content = mDialog.findViewById(R.id.content);
		TextView alert_title = mDialog.findViewById(R.id.title);
		// Texts are set as passed, with no fallback for null or empty values.
		alert_title.setText(title);
		alert_content.setText(content);
		btn_ok.setText(ok_text);
		btn_cancel.setText(cancel_text);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callBack != null) {
					callBack.onConfirm();
				}
				mDialog.dismiss();
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A plain BaseDialogCallBack gets no call on cancel; only a NormalDialogCallBack
				// has onCancle invoked, before the dialog closes.
				if (callBack != null && callBack instanceof NormalDialogCallBack) {
					((NormalDialogCallBack) callBack).onCancle();
				}
				mDialog.dismiss();
			}
		});
	}

	/**
	 * Shows a progress spinner with an optional message. Back-press cancelling follows canCancel,
	 * and style 1 also blocks cancelling by a touch outside the dialog.
	 */
	public static class DialogProgressView extends Dialog {

        private TextView msg, back;
        private LinearLayout loadRootView;
        public Context context;
        private String message;
        private int style = 0;      //1 点击外部不可取消
        private boolean canCancel;
        private ImageView anim_imageView;

        public DialogProgressView(Context context, String message, boolean canCancel) {
            super(context, R.style.dialog_transparent_bg_theme);
            this.message = message;
            this.context = context;
            this.canCancel = canCancel;
        }

        public DialogProgressView(Context context, String message, boolean canCancel, int style) {
            super(context, R.style.dialog_transparent_bg_theme);
            this.message = message;
            this.context = context;
            this.canCancel = canCancel;
            this.style = style;
        }

        public DialogProgressView(Context context, String message, boolean canCancel, int style, int bsn) {
            super(context, R.style.dialog_transparent_bg_theme);
            this.message = message;
            this.context = context;
            this.canCancel = canCancel;
            this.style = style;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // A null or empty message uses the layout without text and leaves msg null. Both
            // layouts must contain the progress_bar view that is looked up below.
            if(TextUtils.isEmpty(message)) {
                setContentView(R.layout.layout_dialog_progress_notext);
            } else {
                this.setContentView(R.layout.layout_dialog_progress);
                msg = findViewById(R.id.msg);
                msg.setText(message);
            }

            anim_imageView = findViewById(R.id.progress_bar);

            // Rotates a full turn about a point at 49% of the view's width and 50% of its height.
            // Each turn takes 800 ms at constant speed and restarts forever.
            Animation mAnimation = new RotateAnimation(0.f, 359.f, Animation.RELATIVE_TO_SELF,0.49f, Animation.RELATIVE_TO_SELF,0.5f);
            mAnimation.setDuration(800);
            mAnimation.setRepeatCount(Animation.INFINITE);
            mAnimation.setRepeatMode(Animation.RESTART);
            mAnimation.setInterpolator(new LinearInterpolator());
            anim_imageView.startAnimation(mAnimation);

            // Any style other than 1 leaves the dialog's default outside-touch behaviour.
            if (style==1){
                setCanceledOnTouchOutside(false);
            }
        }

        @Override
        public void onBackPressed() {
            // Because super is not called, back press does nothing when canCancel is false. When
            // it is true, back press cancels only a dialog that is showing.
            if (canCancel) {
                if (isShowing()) {
                    cancel();
                }
            }
        }
    }

}
