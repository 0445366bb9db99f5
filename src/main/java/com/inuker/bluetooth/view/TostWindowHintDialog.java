/*
 * A single-button notice dialog. onCreate writes defaultName into the areaName view and, if
 * setConfirmName supplied a label, puts it on the button. updateContent changes the text while the
 * dialog is showing, and the OK tap dismisses the dialog and calls the listener.
 */
package com.inuker.bluetooth.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.inuker.bluetooth.bulltron.R;

public class TostWindowHintDialog extends Dialog implements android.view.View.OnClickListener {

    private Context context;
    private PeriodListener listener;
    private Button confirmBtn;
    private TextView tvContent;
    private String period = "";
    private String defaultName = "";
    private String strConfirm = "";

    public TostWindowHintDialog(Context context) {
        super(context);
        this.context = context;
    }

    public TostWindowHintDialog(Context context, int theme, PeriodListener listener,String defaultName) {
        super(context, theme);
        this.context = context;
        this.listener = listener;
        this.defaultName = defaultName;
    }

    /**
     * This writes to tvContent, which exists only after onCreate, so call it after the dialog is
     * shown.
     */
    public void updateContent(String content){
        defaultName = content;
        tvContent.setText(content);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置主窗口布局
        this.setContentView(R.layout.window_toast_hint);
        confirmBtn = (Button)findViewById(R.id.confirm_btn);
        tvContent = (TextView) findViewById(R.id.areaName);
        confirmBtn.setOnClickListener(this);

        tvContent.setText(defaultName);
        // An empty strConfirm keeps the label from the layout. setConfirmName must run before
        // onCreate, because the label is only applied here.
        if(!strConfirm.equals("")){
            confirmBtn.setText(strConfirm);
        }

        // Outside touches no longer close the dialog, but the back key still can, and it does so
        // without calling the listener.
        setCanceledOnTouchOutside(false);
    }
    public void setConfirmName(String name){
        this.strConfirm = name;
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.confirm_btn){
            // 退出对话框
            dismiss();
            // period is never changed in this class, so the listener always gets "". The listener
            // is not null-checked, so use the constructor that takes one.
            listener.refreshListener(period);
        }
    }

    //本类需要的接口
    public interface PeriodListener {
        public void refreshListener(String period);
    }

}
