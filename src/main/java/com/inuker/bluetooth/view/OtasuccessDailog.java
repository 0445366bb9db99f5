/*
 * Shows a success dialog with an OK text and a close image. Each one dismisses the dialog and then
 * notifies the optional listener: OK through refreshListener and close through cancelListener.
 */
package com.inuker.bluetooth.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.inuker.bluetooth.bulltron.R;

public class OtasuccessDailog extends Dialog implements View.OnClickListener {
    private String period = "";
    private String versions = "";
    private Context context;
    private PeriodListener periodListener;
    private TextView ok;
    private ImageView imgcolse;

    public OtasuccessDailog(Context context) {
        super(context);
        this.context = context;
    }

    public OtasuccessDailog(Context context, int theme,PeriodListener periodListener) {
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

        this.setContentView(R.layout.otasuccessdailog);
        ok=findViewById(R.id.tvok);
        ok.setOnClickListener(this);
        // Both click handlers are attached only here in onCreate, so the views respond only once
        // the dialog has been shown.
        imgcolse=findViewById(R.id.imgclose);
        imgcolse.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.imgclose) { //取消
            dismiss();
            // With the one-argument constructor there is no listener, and either tap only
            // dismisses the dialog.
            if (null != periodListener) {
                periodListener.cancelListener();
            }
        } else if (id == R.id.tvok) { //确定
            dismiss();
            if (null != periodListener) {
                periodListener.refreshListener();
            }
        }
    }

}
