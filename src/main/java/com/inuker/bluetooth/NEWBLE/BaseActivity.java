/*
 * Base activity for the app's screens. onCreate stores the activity as mContext and builds one
 * LoadingDialog, so a subclass must call super.onCreate before using either. The one-argument
 * showDialog reuses that loading dialog, while the listener forms build a new AreaAddWindowHint
 * each time, titled with the system-hint string. The preference helpers pass straight through to
 * the DemoApplication singleton.
 */
package com.inuker.bluetooth.NEWBLE;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.inuker.bluetooth.base.DemoApplication;
import com.inuker.bluetooth.bulltron.R;
import com.inuker.bluetooth.view.AreaAddWindowHint;
import com.inuker.bluetooth.view.LoadingDialog;

/**
 * 界面基类：上下文、主线程 Handler、加载框、提示框和保存的参数
 */
public class BaseActivity extends FragmentActivity {

    public Context mContext;
    /**
     * Bound to the main looper, so runnables posted from background callbacks run on the UI
     * thread.
     */
    public Handler mHandler = new Handler(Looper.getMainLooper());
    public LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        loadingDialog = new LoadingDialog(this, R.style.dialog_style);
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the loading dialog with the message; dismissDialog closes it.
     */
    public void showDialog(String msg) {
        loadingDialog.showAndMsg(msg);
    }

    public void dismissDialog() {
        loadingDialog.dismiss();
    }

    public void showDialog(String msg, AreaAddWindowHint.PeriodListener listener, boolean isShowTost) {
        new AreaAddWindowHint(this, R.style.dialog_style, getString(R.string.xitong_tishi), listener, msg, isShowTost).show();
    }

    /**
     * Same as the three-argument form, but both button labels are set before the dialog is shown.
     */
    public void showDialog(String msg, AreaAddWindowHint.PeriodListener listener, boolean isShowTost, String strCancel, String strConfirm) {
        AreaAddWindowHint dialog = new AreaAddWindowHint(this, R.style.dialog_style, getString(R.string.xitong_tishi), listener, msg, isShowTost);
        dialog.setCancelName(strCancel);
        dialog.setConfirmName(strConfirm);
        dialog.show();
    }

    public String getValueBySharedPreferences(String key) {
        return DemoApplication.getInstance().getValueBySharedPreferences(key);
    }

    public void saveValueBySharedPreferences(String key, String value) {
        DemoApplication.getInstance().saveValueBySharedPreferences(key, value);
    }

    public Boolean getBooleanBySharedPreferences(String key) {
        return DemoApplication.getInstance().getBooleanBySharedPreferences(key);
    }


}
