/*
 * A non-cancelable notice dialog that shows a caller-supplied title over two buttons from the
 * prohibitotadailog layout, each of which only closes it.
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
 * 超出提醒对话框
 */

public class ChaochutixingDailog extends Dialog implements View.OnClickListener {
    private Button confirmBtn, cancelBtn;
    private EditText etRandomNumber;
    private PeriodListener listener;

    private Context context;

    private TextView tvTitle;

    private boolean isToast = false;
    /**
     * Defaults to empty, so the one-argument constructor shows a blank title.
     */
    private String title = "";

    public interface PeriodListener {

        void refreshListener(String temp);

        void cancelListener();

    }

    public ChaochutixingDailog(Context context) {
        super(context);
        this.context = context;
    }

    public ChaochutixingDailog(Context context,String title) {
        super(context);
        this.context = context;
        this.title = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prohibitotadailog);

        tvTitle = findViewById(R.id.tvTitle);

        // onClick tells the buttons apart by view id, not by which field holds them.
        confirmBtn = findViewById(R.id.no);
        cancelBtn = findViewById(R.id.confirm_btn);
        confirmBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        tvTitle.setText(title);

        // Back key and outside touches are ignored, so closing the dialog takes a button press or
        // an explicit dismiss call.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }


    /**
     * Both ids run the same dismiss and no listener is called, so which button was pressed is not
     * reported.
     */
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.no) {
            dismiss();
        } else if (id == R.id.confirm_btn) {
            dismiss();
        }
    }

}
