/*
 * A dialog with one text field that collects a new value under a title, with the field prefilled
 * from the constructor. The setters change the listener and the confirm label. The label must be
 * set before the first show, because onCreate reads it only once. Cancel only closes the dialog;
 * confirm rejects blank input with a toast, otherwise closes the dialog and hands the text to the
 * listener.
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

/**
 * 邮箱对话框
 */
public class ChangeNameWindowHint extends Dialog implements
		View.OnClickListener {
	private Button confirmBtn, cancelBtn;
	private PeriodListener listener;

	private String period = "";

	private EditText etEmail;

	private String defaultName = "";
	private TextView titleTv;

	private String strConfirm = "";
	private String title;
	private String oldName;
	private Context context;

	public interface PeriodListener {
		void refreshListener(String temp);
	}

	public ChangeNameWindowHint(Context context, int theme, String title,
								String oldName, PeriodListener listener) {
		super(context, theme);
		this.context = context;
		this.listener = listener;
		this.title = title;
		this.oldName = oldName;
	}

	public void setListener(PeriodListener listener) {
		this.listener = listener;
	}

	private boolean isShowTost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.window_send_email);
		confirmBtn = findViewById(R.id.confirm_btn);
		cancelBtn = findViewById(R.id.cancel_btn);
		titleTv = findViewById(R.id.dialog_title);
		titleTv.setText(title);
		etEmail = findViewById(R.id.etEmail);
		etEmail.setText(oldName);
		if (isShowTost){
			findViewById(R.id.view1).setVisibility(View.GONE);
			cancelBtn.setVisibility(View.GONE);
		}

		confirmBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);

		// An empty strConfirm, which is the default, keeps the label from the layout.
		if (!strConfirm.equals("")) {
			confirmBtn.setText(strConfirm);
		}
	}

	public void setConfirmName(String name) {
		strConfirm = name;
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.cancel_btn) {
			dismiss();
		} else if (id == R.id.confirm_btn) {
			// Blankness is tested after trim, but the untrimmed text is passed on, so " a@b "
			// arrives with its spaces.
			if (etEmail.getText().toString().trim().equals("")) {
				Toast.makeText(context, context.getString(R.string.youjian_hao_bukong),
						Toast.LENGTH_LONG).show();
				return;
			}
			dismiss();
			// The listener is called without a null check, so it must be supplied by the
			// constructor or by setListener before the user confirms.
			listener.refreshListener(etEmail.getText().toString());
		}
	}
}
