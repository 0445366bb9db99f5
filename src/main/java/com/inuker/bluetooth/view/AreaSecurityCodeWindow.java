/*
 * A non-cancelable dialog that asks for a security code in a text field under a caller-supplied
 * title. Cancel notifies the optional listener and then closes the dialog. Confirm rejects empty
 * input with a toast and otherwise passes the code on without closing the dialog.
 */
package com.inuker.bluetooth.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.inuker.bluetooth.bulltron.R;

import java.util.Random;

/**
 * 安全码对话框
 */
public class AreaSecurityCodeWindow extends Dialog implements
		View.OnClickListener {
	private Button confirmBtn, cancelBtn;
	private PeriodListener listener;

	private Context context;

	private EditText etRandomNumber;
	private TextView tvTitle;

	private boolean isToast = false;
	private String title = "";

	public interface PeriodListener {
		void refreshListener(String input);

		void cancelListener();
	}

	public AreaSecurityCodeWindow(Context context) {
		super(context);
		this.context = context;
	}

	public AreaSecurityCodeWindow(Context context, int theme,
			PeriodListener listener, String title) {
		super(context, theme);
		this.context = context;
		this.listener = listener;
		this.title = title;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.window_security_code);

		tvTitle = findViewById(R.id.tvTitle);
		tvTitle.setText(title);

		etRandomNumber = findViewById(R.id.etRandomNumber);
		confirmBtn = findViewById(R.id.confirm_btn);
		cancelBtn = findViewById(R.id.cancel_btn);
		confirmBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);

		Random rand = new Random();

		int iRan = rand.nextInt(9000);

		// Back key and outside touches are ignored, so the dialog closes only through cancel or an
		// explicit dismiss call.
		setCancelable(false);
		setCanceledOnTouchOutside(false);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.cancel_btn) {
			if (listener != null) {
				listener.cancelListener();
			}
			dismiss();
		} else if (id == R.id.confirm_btn) {
			// Only fully empty text is rejected; input made only of spaces passes here and is
			// trimmed to an empty string before the listener sees it.
			if (etRandomNumber.getText().toString().equals("")) {

				Toast.makeText(context, "安全码不能为空", Toast.LENGTH_LONG)
						.show();
				return;
			}
			// Sends the code trimmed and upper-cased, so " ab12 " becomes "AB12". The dialog stays
			// open, so closing it is left to the listener or the caller.
			if (listener != null) {
				listener.refreshListener(etRandomNumber.getText().toString()
						.trim().toUpperCase());
			}
		}
	}
}
