/*
 * A two-button dialog that closes on either button and reports the choice to PeriodListener as a
 * code string: "1" for the no button and "2" for confirm. It uses the default dialog theme, and
 * touches outside it do not close it.
 */
package com.inuker.bluetooth.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.inuker.bluetooth.bulltron.R;

public class UpdateDevicedataDailog extends Dialog implements android.view.View.OnClickListener {

    private Context context;
    private PeriodListener listener;

    private Button confirmBtn;
    private Button cancel_btn;
    private TextView tvContent;

    private String period = "";
    private String defaultName = "";
    private String strConfirm = "";

    public UpdateDevicedataDailog(Context context) {
        super(context);
        this.context = context;
    }

    public UpdateDevicedataDailog(Context context, PeriodListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置主窗口布局
        this.setContentView(R.layout.updatedevicedatadailog);
        confirmBtn = findViewById(R.id.confirm_btn);
        cancel_btn = findViewById(R.id.no);
        confirmBtn.setOnClickListener(this);
        cancel_btn.setOnClickListener(this);

        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        // Both branches call the listener without a null check, so the dialog needs the
        // constructor that takes a listener.
        if (id == R.id.no) {
                // 退出对话框
                this.dismiss();
                // dismiss runs before the callback, so the listener is notified after the dialog
                // has been asked to close.
                listener.refreshListener("1");
        } else if (id == R.id.confirm_btn) {
                // 退出对话框
                this.dismiss();
                listener.refreshListener("2");
        }

    }

    // 本类需要的接口
    public interface PeriodListener {
        /**
         * From this dialog, period only ever carries "1" or "2".
         */
        public void refreshListener(String period);
    }

}
