/*
 * A confirmation dialog whose message is a localized prefix, then a caller-supplied value, then a
 * localized suffix, with the value drawn in red. onCreate builds the joined text, wraps it in a
 * SpannableStringBuilder and colors the value's range. Both buttons report to the optional
 * listener before closing the dialog.
 */
package com.inuker.bluetooth.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.inuker.bluetooth.bulltron.R;

import java.util.ArrayList;

/**
 * 修改电池类型对话框
 */

public class ChangedianchiTypeDailog extends Dialog implements View.OnClickListener {
    private TextView confirmBtn, cancelBtn;
    private PeriodListener listener;

    private String period = "";

    private EditText areaNameEt;
    private TextView tvmsgtype;

    private Context context;

    private String defaultName = "";
    private String msg ="";

    private TextView titleTv;
    private String title;

    private boolean inputPwd = false;

    private boolean isMustEdit = false;

    private ArrayList<String> havedNameList = new ArrayList<>();

    public interface PeriodListener {

        void refreshListener(String temp);

        void backListener();
    }

    /**
     * Leaves msg empty, so the message is just the prefix and suffix with no colored part.
     */
    public ChangedianchiTypeDailog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Uses the default dialog theme; msg must not be null, because onCreate calls isEmpty on it.
     */
    public ChangedianchiTypeDailog(Context context, String msg, PeriodListener PeriodListener) {

        super(context);
        this.context = context;
        this.listener = PeriodListener;
        this.msg = msg;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.changedianchitype);

        confirmBtn = findViewById(R.id.confirm_btn);
        cancelBtn = findViewById(R.id.cancel_btn);

        titleTv = findViewById(R.id.dialog_title);

        confirmBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        tvmsgtype = findViewById(R.id.tvmsgtype);
        final String string = context.getResources().getString(R.string.xiugaimsg1);
        final String string2 = context.getResources().getString(R.string.xiugaimsg2);
        String sss=string+msg+string2;
        int red = context.getResources().getColor(R.color.red);
        // 利用 SpannableStringBuilder 对象，来设置指定的内容的颜色
        ForegroundColorSpan sp = new ForegroundColorSpan(red);

        tvmsgtype.setText(sss);

        // The builder copies the plain text so a span can be attached, and the later setText
        // replaces the uncolored text set just above.
        SpannableStringBuilder builder = new SpannableStringBuilder(tvmsgtype.getText().toString());
        // For an empty value, indexOf returns 0 and the range would cover the whole prefix, so no
        // span is set.
        if (!msg.isEmpty()){
            // The start is the first match of msg in the joined text, and the end is the prefix
            // length plus the msg length. A prefix "Set to " of 7 characters and msg "LiFe" give
            // start 7 and end 11.
            int indexmsg= sss.indexOf(msg);
            int indexmsge= string.length()+msg.length();
            builder.setSpan(sp, indexmsg, indexmsge, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tvmsgtype.setText(builder);
    }


    /**
     * The listener, if set, is called before the dialog closes. Confirm always passes "".
     */
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.cancel_btn) {
            if (listener != null) {
                listener.backListener();
            }
            dismiss();
        } else if (id == R.id.confirm_btn) {
            if (listener != null) {
                listener.refreshListener("");
            }
            dismiss();
        }
    }

}
