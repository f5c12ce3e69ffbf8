// Stand-in for the SMS sign-up page (its verification service is not here): a plain dialog asks
// for a phone number, and OK with a number reports it as verified. No SMS code is sent or checked.
package cn.smssdk.gui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;

import java.util.HashMap;

import cn.smssdk.EventHandler;

public class RegisterPage {
	private EventHandler callback;

	public void setRegisterCallback(EventHandler callback) {
		this.callback = callback;
	}

	public void show(Context context) {
		final EditText phone = new EditText(context);
		phone.setInputType(InputType.TYPE_CLASS_PHONE);
		phone.setHint("手机号码");
		new AlertDialog.Builder(context).setTitle("填写手机号码").setView(phone)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String number = phone.getText().toString().trim();
						if (number.length() > 0 && callback != null) {
							HashMap<String, Object> data = new HashMap<String, Object>();
							data.put("country", "86");
							data.put("phone", number);
							callback.afterEvent(3, -1, data);
						}
					}
				}).setNegativeButton("取消", null).show();
	}
}
