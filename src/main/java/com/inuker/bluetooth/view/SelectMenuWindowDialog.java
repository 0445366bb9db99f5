/*
 * Shows a menu dialog pinned to the bottom edge at full screen width, with two image buttons that
 * each report a fixed action code to PeriodListener and then close the dialog. The set-name image
 * sends 0 and the delete image sends 3, so the int passed to refreshListener is an action code
 * rather than a list index. The window is sized in onCreate after the layout is set, and then
 * initUI wires the two taps.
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
import android.widget.ListAdapter;
import android.widget.ListView;

import com.inuker.bluetooth.bulltron.R;

public class SelectMenuWindowDialog extends Dialog {

    private Context context;

    private PeriodListener listener;

    private int identity;

    public static Object PeriodListener;

    public SelectMenuWindowDialog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Use this constructor when the menu will be shown, because the click handlers call listener
     * without a null check and the one-argument constructor never sets it.
     */
    public SelectMenuWindowDialog(Context context, int theme, int identity,PeriodListener listener) {
        super(context, theme);
        this.context = context;
        this.identity = identity;
        this.listener = listener;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.window_add_select_menu);
        this.setCancelable(true);
        // Window attributes are changed after setContentView, so the layout spans the screen
        // width, takes its content's height and sits at the bottom edge.
        Window mWidow = this.getWindow();
        WindowManager.LayoutParams lp = mWidow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        mWidow.setAttributes(lp);
        initUI();
    }

    private void initUI() {

        findViewById(R.id.imgSetName).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Code 0 is reported for the set-name image; the listener runs before dismiss,
                // while the dialog is still showing.
                listener.refreshListener(0);
                dismiss();
            }
        });

        findViewById(R.id.imgDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Code 3 is reported for delete; this dialog never sends 1 or 2.
                listener.refreshListener(3);
                dismiss();
            }
        });

    }

    /**
     * Sets the ListView height to the sum of its item heights plus the dividers.
     * @param listView
     */
    private void setPullLvHeight(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0,0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight+ (listView.getDividerHeight() * (listView.getCount() - 1));
        listView.setLayoutParams(params);
    }

    /**
     * Receives one action code per tap, 0 or 3, from the two menu images.
     */
    public interface PeriodListener {
        void refreshListener(int position);
    }

}
