/*
 * Asks for an email address under a title the caller supplies, and passes the typed text to
 * PeriodListener when it is confirmed. Blank or whitespace-only input shows a toast and keeps the
 * dialog open, and cancel closes it with no callback. The confirm label can be replaced by calling
 * setConfirmName before the dialog is created, because onCreate reads strConfirm only once.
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

public class SendEmailWindowHint extends Dialog implements
		View.OnClickListener {

	private Context context;
	/**
	 * 确定按钮
	 */
	private Button confirmBtn;
	/**
	 * 取消按钮
	 */
	private Button cancelBtn;

	private String period = "";
	/**
	 * 默认名字
	 */
	private String defaultName = "";
	/**
	 * 确定按钮文字
	 */
	private String strConfirm = "";
	private TextView titleTv;
	private EditText etEmail;
	private String title;

	private PeriodListener listener;

	private boolean isShowTost = false;

	public SendEmailWindowHint(Context context, int theme,String Title, PeriodListener listener) {
		super(context, theme);
		this.context = context;
		this.listener = listener;
		this.title=Title;
	}

	public void setListener(PeriodListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.window_send_email);
		confirmBtn = (Button) this.findViewById(R.id.confirm_btn);
		cancelBtn = (Button) this.findViewById(R.id.cancel_btn);
		titleTv=(TextView)this.findViewById(R.id.dialog_title);
		titleTv.setText(title);
		etEmail=(EditText)this.findViewById(R.id.etEmail);
		if (isShowTost) {
			this.findViewById(R.id.view1).setVisibility(View.GONE);
			cancelBtn.setVisibility(View.GONE);
		}
		confirmBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		// strConfirm is read only here, so setConfirmName must be called before the dialog is
		// first shown; an empty string keeps the label from the layout.
		if (!strConfirm.equals("")) {
			confirmBtn.setText(strConfirm);
		}
	}


	public void setConfirmName(String strConfirm) {
		this.strConfirm = strConfirm;

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.confirm_btn) {
			// The trim is used only for the emptiness check: "  " counts as empty, but an accepted
			// value is passed on with any surrounding spaces kept.
			if (etEmail.getText().toString().trim().equals("")) {
				Toast.makeText(context, context.getString(R.string.youjian_hao_bukong), Toast.LENGTH_LONG).show();
			}else {
				// The dialog is dismissed before the callback runs, so the listener acts after the
				// dialog has closed.
				dismiss();
				listener.refreshListener(etEmail.getText().toString());
			}
		} else if (id == R.id.cancel_btn) {
			dismiss();
		}
	}

	/**
	 * Receives the untrimmed email text, and only when it is not blank.
	 */
	public interface PeriodListener {
		void refreshListener(String email);
	}

}
