/*
 * A non-cancelable dialog that offers a firmware download and lists the version and size given to
 * the constructor. onCreate fills the two numbered lines and wires both buttons to onClick.
 * onClick closes the dialog and then tells the optional PeriodListener whether the user confirmed
 * or cancelled.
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
 * 下载固件对话框
 */
public class AreaDownloadFirmwareWindow extends Dialog implements
        View.OnClickListener {
    private Button confirmBtn, cancelBtn;
    private PeriodListener periodListener;

    private String period = "";

    private Context context;

    private TextView tvVersions;

    /**
     * Both default to empty, so the one-argument constructor shows only the labels with nothing
     * after the colon.
     */
    private String versions = "";
    private String size = "";

    private TextView tvSize;


    public interface PeriodListener {

        void refreshListener();

        void cancelListener();

    }

    public AreaDownloadFirmwareWindow(Context context) {
        super(context);
        this.context = context;
    }

    public AreaDownloadFirmwareWindow(Context context, int theme,
                                      String versions, String size, PeriodListener PeriodListener) {
        super(context, theme);
        this.context = context;
        this.periodListener = PeriodListener;
        this.versions = versions;
        this.size = size;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.window_download_firmware);

        tvVersions = findViewById(R.id.tvVersions);
        // Numbered prefix, localized label, full-width colon, then the value: with versions set to
        // 1.2 the line ends in ：1.2.
        tvVersions.setText("1." + context.getString(R.string.banben) + "：" + versions);
        tvSize = findViewById(R.id.tvSize);
        tvSize.setText("2." + context.getString(R.string.daxiao) + "：" + size);

        confirmBtn = findViewById(R.id.confirm_btn);
        cancelBtn = findViewById(R.id.cancel_btn);
        // Back key and outside touches cannot close it, so the user leaves only through one of the
        // two buttons.
        setCancelable(false);
        confirmBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
    }


    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.cancel_btn) {
            // The dialog is closed before the callback runs; with no listener, either button just
            // closes it.
            dismiss();
            if (periodListener != null) {
                periodListener.cancelListener();
            }
        } else if (id == R.id.confirm_btn) {
            dismiss();
            if (periodListener != null) {
                periodListener.refreshListener();
            }
        }
    }

}
