/*
 * Shows a modal dialog built from the prohibitotadailog layout, with two buttons that each close
 * it. The dialog can be dismissed only through those buttons, because onCreate turns off the back
 * key and outside taps.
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

public class ProhibitOtaDailog extends Dialog implements View.OnClickListener {

    private TextView tvTitle;
    private String title = "";
    private Context context;
    private AreaSecurityCodeWindow.PeriodListener listener;
    private EditText etRandomNumber;
    private boolean isToast = false;
    private Button confirmBtn, cancelBtn;

    public ProhibitOtaDailog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * The style goes straight to Dialog. The one-argument constructor leaves title as the empty
     * string.
     */
    public ProhibitOtaDailog(Context context, int style, AreaSecurityCodeWindow.PeriodListener listener, String title) {
        super(context, style);
        this.context = context;
        this.listener = listener;
        this.title = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prohibitotadailog);
        // Views are looked up only after setContentView has inflated the layout. The field
        // confirmBtn holds the view with id no, and cancelBtn holds confirm_btn.
        confirmBtn = (Button) findViewById(R.id.no);
        cancelBtn = (Button) findViewById(R.id.confirm_btn);
        confirmBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View v) {
        // Both branches call dismiss, so either button closes the dialog the same way. Clicks from
        // any other view do nothing.
        int id = v.getId();
        if (id == R.id.no) {
            dismiss();
        } else if (id == R.id.confirm_btn) {
            dismiss();
        }
    }

    /**
     * This dialog's constructor takes the same-named interface from AreaSecurityCodeWindow, not
     * this nested one.
     */
    public interface PeriodListener {
        void refreshListener(String periodValue);

        void cancelListener();
    }
}
