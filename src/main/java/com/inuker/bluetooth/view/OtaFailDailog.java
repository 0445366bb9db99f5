/*
 * Shows a failure dialog whose text is a localized prefix followed by the error code given to the
 * constructor. The close image reports through cancelListener and the upgrade text reports through
 * refreshListener, and each dismisses the dialog first. With the one-argument constructor the code
 * is empty and there is no listener, so only the prefix is shown and taps just close the dialog.
 */
package com.inuker.bluetooth.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.inuker.bluetooth.bulltron.R;

public class OtaFailDailog extends Dialog implements View.OnClickListener {
    private String period = "";
    private Context context;
    private PeriodListener periodListener;
    private TextView upgrade;
    private TextView tverrorcode;
    private ImageView imgclose;
    private String errorcode = "";


    public OtaFailDailog(Context context) {
        super(context);
        this.context = context;
    }

    public OtaFailDailog(Context context, int theme,String errcode, PeriodListener periodListener) {
        super(context, theme);
        this.context = context;
        this.periodListener = periodListener;
        this.errorcode = errcode;

    }

    public interface PeriodListener {
        public void refreshListener();
        public void cancelListener();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.otafaildailog);

        upgrade=findViewById(R.id.tvupgrade);
        upgrade.setOnClickListener(this);

        imgclose=findViewById(R.id.imgclose);
        imgclose.setOnClickListener(this);
        tverrorcode=findViewById(R.id.tverrorcode);
        // The string is built by concatenation, so a null errcode would appear as the text "null"
        // after the prefix.
        tverrorcode.setText(context.getResources().getString(R.string.Errorcode)+errorcode);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The listener check lets a dialog with no listener still close on either tap.
        if (id == R.id.imgclose) {
            dismiss();
            if (null != periodListener) {
                periodListener.cancelListener();
            }
        } else if (id == R.id.tvupgrade) {
            dismiss();
            if (null != periodListener) {
                periodListener.refreshListener();
            }
        }
    }

}
