/*
 * Asks for a name in a dialog with a title and a text field that may be prefilled. Confirm closes
 * the dialog and passes the trimmed text to the listener; cancel only closes it. Constructor
 * settings are applied in onCreate when the dialog is first shown.
 */
package com.inuker.bluetooth.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.inuker.bluetooth.bulltron.R;

/**
 * 输入名称对话框：标题、名称输入框、确定/取消
 */
public class AreaAddWindow extends Dialog implements View.OnClickListener {

	private Button confirmBtn, cancelBtn;
	private EditText etName;
	private PeriodListener listener;
	private String title;
	private String oldName;
	private boolean isShowTost;

	public interface PeriodListener {
		void refreshListener(String temp);
	}

	/**
	 * oldName prefills the field; isShowTost leaves only the confirm button.
	 */
	public AreaAddWindow(Context context, int theme, String title, PeriodListener listener, String oldName, boolean isShowTost) {
		super(context, theme);
		this.title = title;
		this.listener = listener;
		this.oldName = oldName;
		this.isShowTost = isShowTost;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.window_area_add);
		confirmBtn = findViewById(R.id.confirm_btn);
		cancelBtn = findViewById(R.id.cancel_btn);
		((TextView) findViewById(R.id.dialog_title)).setText(title);
		etName = findViewById(R.id.etChangeName);
		if (oldName != null) {
			etName.setText(oldName);
			// Puts the cursor after the prefilled text so typing continues it instead of starting
			// in front of it.
			etName.setSelection(oldName.length());
		}
		if (isShowTost) {
			cancelBtn.setVisibility(View.GONE);
		}
		confirmBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
	}

	/**
	 * Confirm hands on the trimmed text, empty or unchanged too: the listeners refuse those
	 * themselves.
	 */
	@Override
	public void onClick(View view) {
		dismiss();
		if (view.getId() == R.id.confirm_btn) {
			// Only whitespace at both ends is removed, so "  Kitchen " arrives as "Kitchen"; the
			// listener is called without a null check, so the constructor must be given one.
			listener.refreshListener(etName.getText().toString().trim());
		}
	}
}
