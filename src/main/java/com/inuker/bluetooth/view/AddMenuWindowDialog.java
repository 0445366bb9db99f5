/*
 * Shows a titled list of menu strings in a dialog. Tapping a row closes the dialog, then reports
 * that row's position and text to the listener set through setListener. The list and title come
 * from the constructor but only become views in onCreate, so they take effect when the dialog is
 * first shown.
 */
package com.inuker.bluetooth.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.inuker.bluetooth.adapter.MenuSelectAdapter;
import com.inuker.bluetooth.bulltron.R;

import java.util.List;

/**
 * 菜单选择对话框：标题和一列选项，点一项即回调其位置和文字并关闭
 */
public class AddMenuWindowDialog extends Dialog {

    private List<String> listMenu;
    private String strTitle;
    private Context context;
    /**
     * Optional; with no listener set, a tap only closes the dialog.
     */
    private PeriodListener listener;

    public interface PeriodListener {
        void refreshListener(int position, String strItem);
    }

    public AddMenuWindowDialog(Context context, int themeResId, List<String> listMenu, String strTitle) {
        super(context, themeResId);
        this.context = context;
        this.listMenu = listMenu;
        this.strTitle = strTitle;
    }

    public void setListener(PeriodListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.window_add_menu);
        ((TextView) findViewById(R.id.tvTitle)).setText(strTitle);
        ListView lvMenu = findViewById(R.id.lvMenu);
        lvMenu.setAdapter(new MenuSelectAdapter(context, listMenu));
        lvMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                if (listener != null) {
                    // position is used directly as an index into listMenu, so the adapter's rows
                    // must follow the list's order; tapping the third row reports (2,
                    // listMenu.get(2)).
                    listener.refreshListener(position, listMenu.get(position));
                }
            }
        });
    }
}
