/*
 * A non-cancelable dialog for a WiFi firmware download that shows the version and size passed to
 * the constructor above confirm and cancel buttons. onCreate inflates window_wifi_firmware_bms and
 * fills both lines. onClick closes the dialog first and then reports the choice to the optional
 * PeriodListener.
 */
package com.inuker.bluetooth.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.inuker.bluetooth.bulltron.R;

/**
 * WiFi固件下载
 */
public class AreaWIFIFirmwareWindow extends Dialog implements View.OnClickListener {
    private Button confirmBtn, cancelBtn;
    private PeriodListener periodListener;

    private String period = "";

    private Context context;

    private TextView tvVersions;

    /**
     * Empty by default, so a dialog built with the one-argument constructor shows the labels with
     * no values after them.
     */
    private String versions = "";
    private String size = "";

    private TextView tvSize;


    public interface PeriodListener {

        void refreshListener();

        void cancelListener();

    }

    public AreaWIFIFirmwareWindow(Context context) {
        super(context);
        this.context = context;
    }

    public AreaWIFIFirmwareWindow(Context context, int theme, String versions, String size, PeriodListener PeriodListener) {
        super(context, theme);
        this.context = context;
        this.periodListener = PeriodListener;
        this.versions = versions;
        this.size = size;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.window_wifi_firmware_bms);

        tvVersions = findViewById(R.id.tvVersions);
        tvVersions.setText("1." + context.getString(R.string.banben) + "：" + versions);
        tvSize = findViewById(R.id.tvSize);
        // With size set to 2.5MB this line reads 2., the localized size label, a full-width colon
        // and then 2.5MB; the colon is literal text.
        tvSize.setText("2." + context.getString(R.string.daxiao) + "：" + size);

        confirmBtn = findViewById(R.id.confirm_btn);
        cancelBtn = findViewById(R.id.cancel_btn);
        // Blocks both the back key and outside touches, which leaves the two buttons as the user's
        // way to close the dialog.
        setCancelable(false);
        confirmBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.cancel_btn) {
            dismiss();
            if (periodListener != null) {
                periodListener.cancelListener();
            }
        } else if (id == R.id.confirm_btn) {
            // Without a listener, both buttons only close the dialog.
            dismiss();
            if (periodListener != null) {
                periodListener.refreshListener();
            }
        }
    }

}
