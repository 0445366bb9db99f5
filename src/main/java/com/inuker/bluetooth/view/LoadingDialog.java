/*
 * Shows a loading message that can be updated while visible and can close itself after a delay.
 * The timeout runs on a Handler bound to the main looper. At most one timeout is pending, because
 * showAndTime removes the previous one before posting a new one.
 */
package com.inuker.bluetooth.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.inuker.bluetooth.bulltron.R;

/**
 * 加载中对话框
 */
public class LoadingDialog extends Dialog {
    private TextView mTextView;
    private String strMsg = "";
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable timeOut = this::dismiss;

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading_dialog);
        setCanceledOnTouchOutside(false);
        mTextView = findViewById(R.id.loading_text);
        // A message given through showAndMsg or updateStatusText before the dialog is built is
        // kept in strMsg and applied here.
        mTextView.setText(strMsg);
    }

    public void showAndMsg(String msg) {
        updateStatusText(msg);
        if (!isShowing()) show();
    }

    /**
     * Shows the dialog and closes it by itself after the given seconds.
     */
    public void showAndTime(int seconds) {
        handler.removeCallbacks(timeOut);
        if (!isShowing()) show();
        // Multiplying by 1000L keeps the result in long; showAndTime(5) closes the dialog after
        // 5000 ms unless it is called again or dismissAndTime cancels it.
        handler.postDelayed(timeOut, seconds * 1000L);
    }

    public void dismissAndTime() {
        handler.removeCallbacks(timeOut);
        dismiss();
    }

    public void updateStatusText(String msg) {
        strMsg = msg;
        if (mTextView != null) mTextView.setText(msg);
    }
}
