/*
 * A loading dialog showing a message and a percentage. Its two setters cache their values and show
 * the dialog, because the text views exist only after onCreate, which then applies the cached
 * values.
 */
package com.inuker.bluetooth.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.inuker.bluetooth.bulltron.R;

public class LoadingProgressDialog extends Dialog {
    private TextView mTextView;
    /**
     * These values are cached so anything set before the layout is inflated still appears once
     * onCreate runs. Progress is kept as a number string, and "%" is appended only when displayed.
     */
    private String strMsg = "";
    private String strProgress = "0";
    private TextView mTVProgress;

    public LoadingProgressDialog(Context context) {
        super(context);
    }

    public LoadingProgressDialog(Context context, int theme) {
        super(context, theme);
    }


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.loading_progress_dialog);
        this.setCanceledOnTouchOutside(false);
        mTextView = ((TextView) findViewById(R.id.loading_text));
        mTVProgress = ((TextView) findViewById(R.id.tvProgressV));
        if (strMsg != "") {
            mTextView.setText(strMsg);
        }
        mTVProgress.setText(strProgress + "%");
    }

    public void showAndMsg(String title) {
        strMsg = title;
        if (!isShowing())
            show();
        // mTextView stays null until onCreate has run; in that case the cached strMsg is applied
        // there instead.
        if (mTextView != null)
            mTextView.setText(title);
    }

    public void updateProgressValue(String value){
        strProgress = value;
        if (!isShowing())
            show();
        if (mTVProgress != null)
            mTVProgress.setText(value + "%");
    }
}
