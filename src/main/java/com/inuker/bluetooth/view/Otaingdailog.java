/*
 * Shows a confirmation dialog using the systemtipsdailog layout that cannot be cancelled. Its
 * confirm and cancel buttons each dismiss the dialog and then call refreshListener or
 * cancelListener on the listener, if one was given.
 */
package com.inuker.bluetooth.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.inuker.bluetooth.bulltron.R;

public class Otaingdailog extends Dialog implements View.OnClickListener {
    private String period = "";
    private String versions = "";
    private Context context;
    private PeriodListener periodListener;
    private Button cancelBtn;
    private Button confirmBtn;
    private TextView tvVersions;
    private TextView tvSize;

    public Otaingdailog(Context context) {
        super(context);
        this.context = context;
    }

    public Otaingdailog(Context context, int theme,PeriodListener periodListener) {
        super(context, theme);
        this.context = context;
        this.periodListener = periodListener;
    }

    public interface PeriodListener {
        public void refreshListener();
        public void cancelListener();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.systemtipsdailog);
        tvVersions = findViewById(R.id.areaName);
        confirmBtn = findViewById(R.id.confirm_btn);
        cancelBtn = findViewById(R.id.cancel_btn);
        // Because the dialog cannot be cancelled, the back key does not close it, so only the two
        // buttons can end it and the listener always hears which one was pressed.
        this.setCancelable(false);
        confirmBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.cancel_btn) { //取消
            dismiss();
            // The null check covers the one-argument constructor, which sets no listener, so the
            // buttons then only close the dialog.
            if (null != periodListener) {
                periodListener.cancelListener();
            }
        } else if (id == R.id.confirm_btn) { //确定
            dismiss();
            if (null != periodListener) {
                periodListener.refreshListener();
            }
        }
    }

}
