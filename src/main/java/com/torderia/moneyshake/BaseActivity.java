/*
 * Base for the app's screens that lets worker threads show toasts, two-button MyDialog alerts and
 * a full-screen loading layer, each UI change posted through runOnUiThread. startLoading shows the
 * given layout and then starts the worker, and loadingOK later hides whichever layout was stored
 * last, so calls must pair up on one activity.
 */
package com.torderia.moneyshake;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.torderia.myview.MyDialog;

// 所有页面的基类：提示、对话框和加载层，可在工作线程中调用
public class BaseActivity extends Activity {
	/**
	 * Holds only the latest layout passed to startLoading; loadingOK hides this one.
	 */
	LinearLayout loadingLayout;

	public void makeToast(final String message) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(BaseActivity.this, message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public void makeAlert(final String title, final String message,
			final DialogInterface.OnClickListener ok,
			final DialogInterface.OnClickListener cancel) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final MyDialog dialog = new MyDialog(BaseActivity.this, R.style.MyDialog);
				dialog.setContent(title, message);
				// Each button dismisses the dialog before calling its listener, passing the dialog
				// itself as the DialogInterface; a null listener just closes it.
				dialog.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.dismiss();
						if (ok != null) {
							ok.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
						}
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.dismiss();
						if (cancel != null) {
							cancel.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
						}
					}
				});
				dialog.show();
			}
		});
	}

	// 显示加载层并启动工作线程，线程结束时调用loadingOK()
	public void startLoading(Thread worker, LinearLayout loadingLayout) {
		// Stored before showing so a fast worker's loadingOK already finds it; a null layout skips
		// both showing and hiding.
		this.loadingLayout = loadingLayout;
		if (loadingLayout != null) {
			loadingLayout.setVisibility(View.VISIBLE);
		}
		worker.start();
	}

	public void loadingOK() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (loadingLayout != null) {
					loadingLayout.setVisibility(View.GONE);
				}
			}
		});
	}
}
