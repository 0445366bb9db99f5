/*
 * A confirm/cancel dialog that shows a title, a message and an underlined privacy link. The
 * constructors only store values, and onCreate inflates window_area_permission, copies those
 * values into the views and routes all three clicks to onClick. Confirm and cancel close the
 * dialog and then report to the optional PeriodListener. The link opens ServicePolicyInfoActivity
 * and leaves the dialog open.
 */
package com.inuker.bluetooth.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.inuker.bluetooth.NEWBLE.ServicePolicyInfoActivity;
import com.inuker.bluetooth.bulltron.R;

/**
 * 权限查询对话框
 */
public class AreaAddWindowPermission extends Dialog implements
		View.OnClickListener {
	private Button confirmBtn, cancelBtn;
	private PeriodListener listener;

	/**
	 * Passed to both listener callbacks; nothing in this class reassigns it, so callbacks always
	 * receive an empty string.
	 */
	private String period = "";

	private TextView tvContent;
	private String defaultName = "";
	private TextView titleTv;
	private String title;
	private Context context;

	public interface PeriodListener {
		void refreshListener(String temp);

		void cancelListener(String temp);

	}
	private TextView tv_Privacy;

	/**
	 * This constructor leaves listener null, so either button only closes the dialog.
	 */
	public AreaAddWindowPermission(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Leaves isShowTost false and strCancel and strConfirm null, so both buttons show with the
	 * labels defined in the layout.
	 */
	public AreaAddWindowPermission(Context context, int theme,
								   String title, PeriodListener listener, String defaultName) {
		super(context, theme);
		this.context = context;
		this.listener = listener;
		this.defaultName = defaultName;
		this.title = title;
	}

	private String strCancel ;
	private String strConfirm ;
	private boolean isShowTost ;

	public AreaAddWindowPermission(Context context, int theme,
								   String title, PeriodListener listener, String defaultName,
								   boolean isShowTost,String strCancel,String strConfirm) {
		super(context, theme);
		this.context = context;
		this.listener = listener;
		this.defaultName = defaultName;
		this.title = title;
		this.isShowTost = isShowTost;
		this.strCancel = strCancel;
		this.strConfirm = strConfirm;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.window_area_permission);
		confirmBtn = findViewById(R.id.confirm_btn);
		cancelBtn = findViewById(R.id.cancel_btn);
		tvContent = findViewById(R.id.areaName);
		titleTv = findViewById(R.id.dialog_title);
		titleTv.setText(title);

		// Single-button mode: hides the cancel button and view1 so that only confirm remains.
		if (isShowTost){
			findViewById(R.id.view1).setVisibility(View.GONE);
			cancelBtn.setVisibility(View.GONE);
		}

		// A null label keeps the text the layout already gives the button.
		if (strCancel != null) {
			cancelBtn.setText(strCancel);
		}
		if (strConfirm != null) {
			confirmBtn.setText(strConfirm);
		}
		confirmBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		tvContent.setText(defaultName);

		tv_Privacy = findViewById(R.id.tvPrivacy);
		// Html.fromHtml turns the u tags into an underline span around the localized link text.
		tv_Privacy.setText(Html.fromHtml("<u>" + context.getString(R.string.yisi_xieyi) + "</u>"));
		tv_Privacy.setOnClickListener(this);
	}
	/**
	 * Call this only after onCreate has run, that is after the first show, because tvContent is
	 * null until then.
	 */
	public void updateContent(String name){
		defaultName = name;
		tvContent.setText(name);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.cancel_btn) {
			dismiss();
			if (listener != null) listener.cancelListener(period);
		} else if (id == R.id.confirm_btn) {
			dismiss();
			if (listener != null) listener.refreshListener(period);
		} else if (id == R.id.tvPrivacy) {
			Intent intent = new Intent();
			intent.setClass(context, ServicePolicyInfoActivity.class);
			context.startActivity(intent);
		}
	}
}
