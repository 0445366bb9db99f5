/*
 * A non-cancelable dialog that shows a title, a message and a confirm button. onCreate loads the
 * layout, sizes the window full width and centered, then binds the texts. Pressing confirm either
 * calls the PeriodListener or closes the dialog.
 */
package com.inuker.bluetooth.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.inuker.bluetooth.adapter.MenuSelectAdapter;
import com.inuker.bluetooth.bulltron.R;

import java.util.ArrayList;
import java.util.List;

public class AlermmsgDailog extends Dialog implements View.OnClickListener {
    private List<String> listMenu = new ArrayList<>();
    private String strTitle;
    private Context context;
    private MenuSelectAdapter adapter;
    private TextView tvTitle,tvmsg;
    private ListView m_lvMenu;
    private String msg;

    private PeriodListener periodListener;


    /**
     * Leaves msg and periodListener null, so the message view gets no text and confirm simply
     * dismisses.
     */
    public AlermmsgDailog(Context context, int themeResId, List<String> listMenu, String strTitle) {
        super(context, themeResId);
        this.context = context;
        this.listMenu = listMenu;
        this.strTitle = strTitle;
    }

    /**
     * Uses the default dialog theme; a non-null periodListener takes over what confirm does.
     */
    public AlermmsgDailog(Context context, String strTitle, String msg, PeriodListener periodListener) {
        super(context);
        this.context = context;
        this.msg = msg;
        this.strTitle = strTitle;
        this.periodListener = periodListener;

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alearmsgdailog);
        // Back presses and outside touches do not close the dialog, so in this code it closes only
        // through dismiss, either from confirm or from the listener.
        setCancelable(false);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Full screen width with content height, centered on screen.
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);
        // Must run after setContentView, otherwise findViewById returns null and setting the texts
        // fails.
        initUI();
    }

    private void initUI() {
        tvTitle = findViewById(R.id.tvTitle);
        tvmsg = findViewById(R.id.tvmsg);
        tvTitle.setText(strTitle);
        tvmsg.setText(msg);
        findViewById(R.id.tvConfirm).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tvConfirm) {
                // When a listener is set, confirm does not dismiss the dialog itself. Closing it is
                // left to the listener.
                if (periodListener != null) {
                    periodListener.refreshListener();
                } else {
                    dismiss();
                }
        }
    }


    /**
     * Called on confirm in place of dismiss, so an implementation that wants the dialog gone must
     * close it itself.
     */
    public interface PeriodListener {
        void refreshListener();
    }
}
