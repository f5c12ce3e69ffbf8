/*
 * Confirmation dialog with a title, body text and confirm and cancel buttons, all taken from the
 * my_dialog layout. Callers store the text with setContent and the listeners with
 * setOnClickListener. onCreate then finds the views and applies those stored values, and it is the
 * only place that copies them to the views. Both setters must therefore be called before the
 * dialog is first created.
 */
package com.torderia.myview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torderia.moneyshake.R;

public class MyDialog extends Dialog {

	String title;
	String content;
	TextView textViewDialogTitle;
	TextView textViewDialogContent;
	Button buttonConfirm;
	Button buttonCancel;
	View.OnClickListener confirmOCL;
	View.OnClickListener cancelOCL;
	Context context;

	protected MyDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		setContentView(R.layout.my_dialog);
	}

	public MyDialog(Context context) {
		super(context);
		setContentView(R.layout.my_dialog);
	}

	public MyDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.my_dialog);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_dialog);
		this.textViewDialogContent = (TextView) findViewById(R.id.dialog_content);
		this.textViewDialogTitle = (TextView) findViewById(R.id.dialog_title);
		this.buttonConfirm = (Button) findViewById(R.id.dialog_button_ok);
		this.buttonCancel = (Button) findViewById(R.id.dialog_button_cancel);

		// A title or content that was never set is null here, and setText shows null as empty
		// text.
		textViewDialogTitle.setText(title);
		textViewDialogContent.setText(content);

		// A null listener is skipped, so that button keeps whatever click behaviour the layout
		// gives it.
		if (cancelOCL != null) {
			buttonCancel.setOnClickListener(cancelOCL);
		}

		if (confirmOCL != null) {
			buttonConfirm.setOnClickListener(confirmOCL);
		}

	}

	public void setContent(String title, String content) {
		this.title = title;
		this.content = content;
	}

	/**
	 * The confirm listener comes first and the cancel listener second. This only stores the
	 * fields; onCreate attaches them later.
	 */
	public void setOnClickListener(View.OnClickListener confirm, View.OnClickListener cancel) {
		this.cancelOCL = cancel;
		this.confirmOCL = confirm;

	}
}
