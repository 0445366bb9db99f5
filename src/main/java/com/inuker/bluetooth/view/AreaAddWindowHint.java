/*
 * Shows a title and a content text with confirm and cancel buttons. Confirm closes the dialog and
 * hands the content string back to the listener; cancel only closes it. Button labels can be
 * changed through setConfirmName and setCancelName either before or after the dialog is shown.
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
 * 提示对话框：标题、内容、确定/取消
 */
public class AreaAddWindowHint extends Dialog implements View.OnClickListener {

	private Button confirmBtn, cancelBtn;
	private TextView titleTv, tvContent;
	private PeriodListener listener;
	private String title;
	private String content;
	private boolean isShowTost;
	private int type;
	/**
	 * Hold labels set before onCreate, when the buttons don't exist yet; null keeps the label from
	 * the layout.
	 */
	private String strConfirm;
	private String strCancel;

	public interface PeriodListener {
		void refreshListener(String temp);
	}

	public AreaAddWindowHint(Context context, int theme, String title, PeriodListener listener, String content) {
		// The shorter constructors chain down with both buttons shown and type 0.
		this(context, theme, title, listener, content, false);
	}

	/**
	 * isShowTost leaves only the confirm button.
	 */
	public AreaAddWindowHint(Context context, int theme, String title, PeriodListener listener, String content, boolean isShowTost) {
		this(context, theme, title, listener, content, isShowTost, 0);
	}

	public AreaAddWindowHint(Context context, int theme, String title, PeriodListener listener, String content, boolean isShowTost, int type) {
		super(context, theme);
		this.title = title;
		this.listener = listener;
		this.content = content;
		this.isShowTost = isShowTost;
		this.type = type;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.window_area_hint);
		confirmBtn = findViewById(R.id.confirm_btn);
		cancelBtn = findViewById(R.id.cancel_btn);
		titleTv = findViewById(R.id.dialog_title);
		tvContent = findViewById(R.id.areaName);
		titleTv.setText(title);
		tvContent.setText(content);
		if (isShowTost) {
			cancelBtn.setVisibility(View.GONE);
		}
		if (strConfirm != null) confirmBtn.setText(strConfirm);
		if (strCancel != null) cancelBtn.setText(strCancel);
		confirmBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
	}

	public void setConfirmName(String name) {
		strConfirm = name;
		// If the dialog is already built the label changes at once; either way the stored name is
		// applied again by the next onCreate.
		if (confirmBtn != null) confirmBtn.setText(name);
	}

	public void setCancelName(String name) {
		strCancel = name;
		if (cancelBtn != null) cancelBtn.setText(name);
	}

	@Override
	public void onClick(View view) {
		dismiss();
		if (view.getId() == R.id.confirm_btn) {
			// The listener gets the content passed to the constructor, not any user input, and is
			// called without a null check, so one must be given.
			listener.refreshListener(content);
		}
	}
}
