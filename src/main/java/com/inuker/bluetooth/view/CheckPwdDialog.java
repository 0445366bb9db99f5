/*
 * A six-character password check dialog. Input typed into a single EditText is mirrored one
 * character per box into six TextViews, and a complete entry is compared with the password set
 * through setOldPwd. A match reports the value and dismisses the dialog. A mismatch, or pressing
 * confirm while a password is stored, shows an error message plus a hex reference code derived
 * from the stored password. The close icon dismisses the dialog and calls onCancel.
 */
package com.inuker.bluetooth.view;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.inuker.bluetooth.bulltron.R;
import com.inuker.bluetooth.data.BaseVolume;

import java.util.ArrayList;
import java.util.List;

public class CheckPwdDialog extends Dialog {
    private Context mContext;
    private EditText edPwd;
    onClickListener onClickListener;
    private List<TextView> pwdListView = new ArrayList<>();
    private TextView tvPwd1, tvPwd2, tvPwd3, tvPwd4, tvPwd5, tvPwd6;
    private String strOldPwd;
    /**
     * dialog_msg is the error text, and dialog_code shows the error-code label followed by the hex
     * string built from the stored password.
     */
    private TextView dialog_msg,dialog_code;

    /**
     * 对话框事件
     */
    public interface onClickListener {
        void onClick(String editValue);

        void onCancel();
    }

    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The boxes are cleared and then refilled from the full text, so deletions empty
            // trailing boxes. get(i) expects at most six characters.
            String value = edPwd.getText().toString();
            for (TextView textView : pwdListView) {
                textView.setText("");
            }
            for (int i = 0; i < value.length(); i++) {
                String substring = value.substring(i, i + 1);
                pwdListView.get(i).setText(substring);
            }
            // There is no branch for shorter entries, so after a mismatch the message and code
            // stay visible while the user edits.
            if (value.length() == 6) {
                if (value.equals(strOldPwd)) {
                    if (null != onClickListener) {
                        onClickListener.onClick(value);
                    }
                    dismiss();
                } else {
                    dialog_msg.setVisibility(View.VISIBLE);
                    dialog_code.setVisibility(View.VISIBLE);
                    // Builds the character at index 1, then the whole password, then the character
                    // at index 4. It takes the bytes in the platform default charset and
                    // hex-encodes them with BaseVolume. For example, "123456" becomes "21234565"
                    // before encoding. The stored password needs at least five characters, or
                    // substring throws.
                    String hexString = BaseVolume.bytesToHexString((strOldPwd.substring(1, 2) + strOldPwd + strOldPwd.substring(4, 5)).getBytes());
                    dialog_code.setText(getContext().getString(R.string.cuowu_ma)+hexString);
                }
            }
        }
    };

    /**
     * @param context
     * @param themeResId 传入样式id
     */
    public CheckPwdDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.dialog_check_pwd);
        mContext = context;
        dialog_msg = findViewById(R.id.dialog_msg);
        dialog_code = findViewById(R.id.dialog_code);
        edPwd = (EditText) findViewById(R.id.edPwd);
        tvPwd1 = (TextView) findViewById(R.id.tvPwd1);
        tvPwd2 = (TextView) findViewById(R.id.tvPwd2);
        tvPwd3 = (TextView) findViewById(R.id.tvPwd3);
        tvPwd4 = (TextView) findViewById(R.id.tvPwd4);
        tvPwd5 = (TextView) findViewById(R.id.tvPwd5);
        tvPwd6 = (TextView) findViewById(R.id.tvPwd6);
        pwdListView.add(tvPwd1);
        pwdListView.add(tvPwd2);
        pwdListView.add(tvPwd3);
        pwdListView.add(tvPwd4);
        pwdListView.add(tvPwd5);
        pwdListView.add(tvPwd6);
        edPwd.addTextChangedListener(watcher);
        dialog_msg.setVisibility(View.INVISIBLE);
        dialog_code.setVisibility(View.INVISIBLE);

        // Back and outside taps can't close the dialog, so the close icon is the only way onCancel
        // is reached.
        setCancelable(false);
        findViewById(R.id.confirm_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // With a password stored, confirm never succeeds; it shows the same message and
                // reference code as a wrong six-character entry.
                if ("".equals(strOldPwd)) {
                    //说明还未设置密码
                    if (null != onClickListener) {
                        onClickListener.onClick("");
                    }
                    dismiss();
                } else {
                    //说明已设置密码
                    dialog_msg.setVisibility(View.VISIBLE);
                    dialog_code.setVisibility(View.VISIBLE);
                    // Same derivation as in the watcher, so both paths show an identical code for
                    // the same password.
                    String hexString = BaseVolume.bytesToHexString((strOldPwd.substring(1, 2) + strOldPwd + strOldPwd.substring(4, 5)).getBytes());
                    dialog_code.setText(getContext().getString(R.string.cuowu_ma)+hexString);
                }
            }
        });
        findViewById(R.id.imgCha).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (null != onClickListener) {
                    onClickListener.onCancel();
                }
            }
        });
    }

    public void setOldPwd(String oldPwd) {
        this.strOldPwd = oldPwd;
    }

    /**
     * 设置点击事件监听
     *
     * @param onClickListener 监听事件
     */
    public void setOnClickListener(onClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

}
