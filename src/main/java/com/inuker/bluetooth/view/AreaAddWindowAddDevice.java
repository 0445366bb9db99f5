/*
 * Shows a message with confirm and cancel buttons and reports which was pressed through one of the
 * two listener methods, after the dialog has closed. Button labels and the single-button mode are
 * taken in the constructor and applied in onCreate.
 */
package com.inuker.bluetooth.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.inuker.bluetooth.bulltron.R;

/**
 * 设备提示对话框：提示文字、确定/取消两个回调，按钮文字可换
 */
public class AreaAddWindowAddDevice extends Dialog implements View.OnClickListener {

	private Button confirmBtn, cancelBtn;
	private PeriodListener listener;
	private String title;
	private boolean isShowTost;
	private String strCancel;
	private String strConfirm;

	public interface PeriodListener {
		void refreshListener();

		void cancelListener();
	}

	/**
	 * isShowTost leaves only the confirm button. An empty or null strCancel / strConfirm keeps
	 * the button label from the layout.
	 */
	public AreaAddWindowAddDevice(Context context, int theme, String title, PeriodListener listener,
								  boolean isShowTost, String strCancel, String strConfirm) {
		super(context, theme);
		this.title = title;
		this.listener = listener;
		this.isShowTost = isShowTost;
		this.strCancel = strCancel;
		this.strConfirm = strConfirm;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.window_area_add_device);
		confirmBtn = findViewById(R.id.confirm_btn);
		cancelBtn = findViewById(R.id.cancel_btn);
		((TextView) findViewById(R.id.dialog_title)).setText(title);
		if (isShowTost) {
			// A gone button can't be tapped, so in this mode only refreshListener can be reached
			// from the buttons.
			cancelBtn.setVisibility(View.GONE);
		}
		if (strCancel != null && !strCancel.equals("")) cancelBtn.setText(strCancel);
		if (strConfirm != null && !strConfirm.equals("")) confirmBtn.setText(strConfirm);
		confirmBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		dismiss();
		if (view.getId() == R.id.confirm_btn) {
			listener.refreshListener();
		} else {
			// Any click that is not the confirm button counts as cancel; closing the dialog
			// another way, such as with the back key, calls neither method.
			listener.cancelListener();
		}
	}
}
