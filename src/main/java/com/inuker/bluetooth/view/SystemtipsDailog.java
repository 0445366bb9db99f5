/*
 * A confirmation dialog that shows one text and reports which of its two buttons was pressed. The
 * third constructor argument is stored in versions and written into the areaName view in onCreate.
 * setCancelable(false) blocks dismissal by the back key and by outside touches, so the user can
 * close it only through the buttons.
 */
package com.inuker.bluetooth.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.inuker.bluetooth.bulltron.R;

public class SystemtipsDailog extends Dialog implements
        android.view.View.OnClickListener {

    private Context context;
    private PeriodListener periodListener;
    private TextView tvVersions;
    private TextView confirmBtn;
    private TextView cancelBtn;
    private TextView tvSize;

    private String period = "";
    private String versions = "";

    public SystemtipsDailog(Context context) {
        super(context);
        this.context = context;
    }

    public SystemtipsDailog(Context context, int theme, String city,
                            PeriodListener periodListener) {
        super(context, theme);
        this.context = context;
        this.periodListener = periodListener;
        this.versions = city;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置主窗口布局
        this.setContentView(R.layout.systemtipsdailog);
        tvVersions = (TextView) findViewById(R.id.areaName);
        tvVersions.setText(versions);
        confirmBtn = (TextView) findViewById(R.id.confirm_btn);
        cancelBtn = (TextView) findViewById(R.id.cancel_btn);
        setCancelable(false);

        confirmBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        // Each button dismisses first and then notifies the listener. The null check allows the
        // one-argument constructor, in which case a tap only closes the dialog.
        if (id == R.id.cancel_btn) {
                // 退出对话框
                this.dismiss();
                if (periodListener != null) {
                    periodListener.cancelListener();
                }
        } else if (id == R.id.confirm_btn) {
                // 退出对话框
                this.dismiss();
                if (periodListener != null) {
                    periodListener.refreshListener();
                }
        }

    }

    // 本类需要的接口
    public interface PeriodListener {
        /**
         * refreshListener follows the confirm button and cancelListener follows the cancel button.
         */
        public void refreshListener();
        public void cancelListener();
    }

}
