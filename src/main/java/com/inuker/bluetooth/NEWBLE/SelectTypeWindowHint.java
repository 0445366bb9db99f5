/*
 * Shows a message dialog whose confirm button, and cancel button when asked for, each close the
 * dialog and then call back the caller's PeriodListener. The constructor only stores the listener,
 * text and flag; onCreate builds the views from them, so they take effect when the dialog is first
 * created.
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
 * 选择类型提示对话框：只有内容，确定/取消两个回调
 */
public class SelectTypeWindowHint extends Dialog implements View.OnClickListener {

    private Button confirmBtn, cancelBtn;
    private PeriodListener listener;
    private String content;
    private boolean isShowCancel;

    public interface PeriodListener {
        void confirmListener();

        void cancelListener();
    }

    /**
     * isShowCancel asks for a choice (confirm and cancel); false leaves a plain notice with only
     * the confirm button.
     */
    public SelectTypeWindowHint(Context context, int theme, PeriodListener listener, String content, boolean isShowCancel) {
        super(context, theme);
        this.listener = listener;
        this.content = content;
        this.isShowCancel = isShowCancel;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.window_select_type);
        confirmBtn = findViewById(R.id.confirm_btn);
        cancelBtn = findViewById(R.id.cancel_btn);
        ((TextView) findViewById(R.id.areaName)).setText(content);
        // The cancel button is hidden, not removed, so it still exists and still gets the click
        // listener below.
        if (!isShowCancel) {
            cancelBtn.setVisibility(View.GONE);
        }
        confirmBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        dismiss();
        // Only the two buttons have this listener, so any click that is not on the confirm button
        // comes from the cancel button.
        if (view.getId() == R.id.confirm_btn) {
            listener.confirmListener();
        } else {
            listener.cancelListener();
        }
    }
}
