/*
 * A dialog for editing a sleep time as text: the field starts with oldTime and cancel just closes
 * the dialog. Confirm closes it and passes the entered text to the listener unless the field is
 * blank. setOldTime can change the value both before and after the dialog is built.
 */
package com.inuker.bluetooth.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.inuker.bluetooth.bulltron.R;

/**
 * 休眠时间对话框
 */
public class ChangeSleepTimeWindowHint extends Dialog implements
        View.OnClickListener {
    private Button confirmBtn, cancelBtn;
    private PeriodListener listener;

    private String period = "";

    private EditText etTime;

    private String defaultName = "";
    private TextView titleTv;

    private String title;
    private String oldTime;
    private Context context;

    public interface PeriodListener {
        void refreshListener(String temp);
    }

    public ChangeSleepTimeWindowHint(Context context, int theme, String title,
                                     String oldTime, PeriodListener listener) {
        super(context, theme);
        this.context = context;
        this.listener = listener;
        this.title = title;
        this.oldTime = oldTime;
    }

    public void setListener(PeriodListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.window_change_sleep_time);
        confirmBtn = findViewById(R.id.confirm_btn);
        cancelBtn = findViewById(R.id.cancel_btn);
        titleTv = findViewById(R.id.dialog_title);
        titleTv.setText(title);
        etTime = findViewById(R.id.etTime);
        etTime.setText(oldTime);
        confirmBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
    }

    /**
     * Before onCreate etTime is null, so only the field is stored and onCreate applies it later;
     * after that the text box is updated at once.
     */
    public void setOldTime(String oldTime) {
        this.oldTime = oldTime;
        if (etTime != null){
            etTime.setText(oldTime);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.cancel_btn) {
            dismiss();
        } else if (id == R.id.confirm_btn) {
            // Blank or all-space input shows a hint toast and keeps the dialog open. The value is
            // not parsed or range-checked here.
            if (etTime.getText().toString().trim().equals("")) {
                Toast.makeText(context, "Enter 0 to 36635",
                        Toast.LENGTH_LONG).show();
                return;
            }
            dismiss();
            // The untrimmed text is passed. listener is used without a null check, so it must be
            // set by the constructor or setListener before the user confirms.
            listener.refreshListener(etTime.getText().toString());
        }
    }
}
