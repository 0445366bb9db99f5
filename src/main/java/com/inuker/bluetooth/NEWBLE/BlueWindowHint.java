/*
 * Two-button confirm dialog. The constructor only stores the title, message and listener; onCreate
 * inflates window_ble_hint, fills both texts and hides the cancel button when isShowTost is set.
 * Every click dismisses the dialog first and then calls back.
 */
package com.inuker.bluetooth.NEWBLE;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.inuker.bluetooth.bulltron.R;

/**
 * 蓝牙提示对话框：确定/取消两个回调
 */
public class BlueWindowHint extends Dialog implements View.OnClickListener {

    private Button confirmBtn, cancelBtn;
    /**
     * Must be non-null, because onClick calls it without a check.
     */
    private PeriodListener listener;
    private String title;
    private String content;
    private boolean isShowTost;

    public interface PeriodListener {
        void confirmListener();

        void cancelListener();
    }

    /**
     * isShowTost leaves only the confirm button.
     */
    public BlueWindowHint(Context context, int theme, String title, PeriodListener listener, String content, boolean isShowTost) {
        super(context, theme);
        this.title = title;
        this.listener = listener;
        this.content = content;
        this.isShowTost = isShowTost;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.window_ble_hint);
        confirmBtn = findViewById(R.id.confirm_btn);
        cancelBtn = findViewById(R.id.cancel_btn);
        ((TextView) findViewById(R.id.dialog_title)).setText(title);
        ((TextView) findViewById(R.id.areaName)).setText(content);
        if (isShowTost) {
            cancelBtn.setVisibility(View.GONE);
        }
        confirmBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The dialog is closed before the callback runs, so a listener that opens a new dialog
        // finds this one already gone.
        dismiss();
        if (view.getId() == R.id.confirm_btn) {
            listener.confirmListener();
        } else {
            listener.cancelListener();
        }
    }
}
