/*
 * Shows one stored history record of the currently selected device as a read-only detail screen.
 * onCreate picks the record from the device state map using the "Position" intent extra. init then
 * binds every view and formats each field into it, and only after that is the activity registered
 * with EventBus. While registered, a message carrying the selected device's address opens a dialog
 * whose two buttons both return to ConnectTypeActivity. onDestroy unregisters.
 */
package com.inuker.bluetooth.NEWBLE;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.inuker.bluetooth.base.DemoApplication;
import com.inuker.bluetooth.bulltron.R;
import com.inuker.bluetooth.data.DataAnalysisHelper;
import com.inuker.bluetooth.data.DeviceWorkInfo;
import com.inuker.bluetooth.data.MessageWrap;
import com.smart.datalibrary.data.HistoryInfo;
import com.smart.datalibrary.data.http.HttpHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import util.Utils;

public class HistoryDetailsActivity extends BaseActivity {
    private String TAG = HistoryDetailsActivity.class.getSimpleName();
    private HistoryInfo historyInfo;

    /**
     * Index into the selected device's history list, read from the "Position" extra and 0 when the
     * extra is absent.
     */
    private int position;
    private ImageView imgBack;
    private TextView tvDeviceName;
    private TextView tvMac;
    private TextView tvFaultTime;
    private TextView tvFaultID;
    private TextView tvFaultMotion;
    private TextView tvVoltage;
    private TextView tvElectricity;
    private TextView tvSOC;
    private TextView tvRecharge;
    private TextView tvDischarge;
    private TextView tvHighVoltage;
    private TextView tvHighVoltageNumber;
    private TextView tvLowVoltage;
    private TextView tvLowVoltageNumber;
    private TextView tvHighTemperature;
    private TextView tvHighTemperatureNumber;
    private TextView tvLowTemperature;
    private TextView tvLowTemperatureNumber;
    private TextView tvFaultCode;
    private BlueWindowHint hintDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_details);
        position = getIntent().getIntExtra("Position", 0);
        // The record is looked up by the selected device's address in DataAnalysisHelper's state
        // map. So DemoApplication.nowSelectDevice must be set, and its DeviceWorkInfo entry must
        // hold at least position+1 history items, before this screen opens.
        historyInfo = ((DeviceWorkInfo) DataAnalysisHelper.Companion.getDeviceStateMap()
                .get(DemoApplication.getInstance().nowSelectDevice.getAddress())).getHistoryInfoList().get(position);
        init();
        // Registering after init guarantees hintDialog exists before getEventMessage can run.
        EventBus.getDefault().register(this);
    }

    private void init() {
        imgBack = findViewById(R.id.imgBack);
        tvFaultTime = findViewById(R.id.tvFaultTime);
        tvFaultID = findViewById(R.id.tvFaultID);
        tvFaultMotion = findViewById(R.id.tvFaultMotion);
        tvVoltage = findViewById(R.id.tvVoltage);
        tvElectricity = findViewById(R.id.tvElectricity);
        tvSOC = findViewById(R.id.tvSOC);
        tvRecharge = findViewById(R.id.tvRecharge);
        tvDischarge = findViewById(R.id.tvDischarge);
        tvHighVoltage = findViewById(R.id.tvHighVoltage);
        tvHighVoltageNumber = findViewById(R.id.tvHighVoltageNumber);
        tvLowVoltage = findViewById(R.id.tvLowVoltage);
        tvLowVoltageNumber = findViewById(R.id.tvLowVoltageNumber);
        tvHighTemperature = findViewById(R.id.tvHighTemperature);
        tvHighTemperatureNumber = findViewById(R.id.tvHighTemperatureNumber);
        tvLowTemperature = findViewById(R.id.tvLowTemperature);
        tvLowTemperatureNumber = findViewById(R.id.tvLowTemperatureNumber);
        tvFaultCode = findViewById(R.id.tvFaultCode);

        // Builds a zero-padded timestamp used only for validation, so month "3" becomes "03" and
        // every field after the year has two digits. Each time field must parse as an integer for
        // parseInt.
        String strTime = historyInfo.getYears() + "-" + String.format("%02d", Integer.parseInt(historyInfo.getMonth())) + "-" +
                String.format("%02d", Integer.parseInt(historyInfo.getDay())) + " " + String.format("%02d",
                Integer.parseInt(historyInfo.getHours())) + ":" + String.format("%02d",
                Integer.parseInt(historyInfo.getMinutes())) + ":" + String.format("%02d",
                Integer.parseInt(historyInfo.getSeconds()));

        // The padded string and its length go to HttpHelper.isLegalDate with the pattern. An
        // accepted time is shown with the unpadded values, e.g. "3" rather than "03", while a
        // rejected one shows the fixed text "2000-1-1 00:00:00".
        if (HttpHelper.isLegalDate(strTime.length(),
                strTime, "yyyy-MM-dd HH:mm:ss") == true) {
            tvFaultTime.setText(historyInfo.getYears() + "-" + historyInfo.getMonth() + "-" + historyInfo.getDay() + " " + historyInfo.getHours() + ":" + historyInfo.getMinutes() + ":" + historyInfo.getSeconds());
        } else {
            tvFaultTime.setText("2000-1-1 00:00:00");
        }

        tvFaultID.setText(Utils.getHistoryID(historyInfo.getHistoryID()));

        tvFaultMotion.setText(Utils.getResult(historyInfo.getProduceOrVanish()));

        tvVoltage.setText(String.valueOf(historyInfo.getVoltage()));
        tvElectricity.setText(String.valueOf(historyInfo.getElectricity()));
        tvSOC.setText(historyInfo.getSOC());
        String Recharge = "ON";
        String Discharge = "OFF";
        // Maps the MOS state code to the two labels, starting from Recharge ON and Discharge OFF.
        // "00" gives recharge OFF and discharge OFF, "01" ON/OFF, "02" OFF/ON and "03" ON/ON. Any
        // other code blanks both labels.
        switch (historyInfo.getMOSState()) {
            case "00":
                Recharge = "OFF";
                break;
            case "01":
                break;
            case "02":
                Discharge = "ON";
                Recharge = "OFF";
                break;
            case "03":
                Discharge = "ON";
                break;
            default:
                Recharge = "";
                Discharge = "";
                break;
        }
        tvRecharge.setText(Recharge);
        tvDischarge.setText(Discharge);
        // High and low voltage are divided by 1000 and shown with two decimals, so a raw 3456
        // shows as "3.46". The float cast keeps the fraction that integer division would drop.
        tvHighVoltage.setText(String.format("%.2f", (float) historyInfo.getHighVoltage() / 1000));
        tvHighVoltageNumber.setText(String.valueOf(historyInfo.getHighVoltageNumber()));
        tvLowVoltage.setText(String.format("%.2f", (float) historyInfo.getLowVoltage() / 1000));
        tvLowVoltageNumber.setText(String.valueOf(historyInfo.getLowVoltageNumber()));
        tvHighTemperature.setText(String.valueOf(historyInfo.getHighTemperature()));
        tvHighTemperatureNumber.setText(String.valueOf(historyInfo.getHighTemperatureNumber()));
        tvLowTemperature.setText(String.valueOf(historyInfo.getLowTemperature()));
        tvLowTemperatureNumber.setText(String.valueOf(historyInfo.getLowTemperatureNumber()));

        tvFaultCode.setText(historyInfo.getFaultCode());

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Both dialog buttons do the same thing: they start ConnectTypeActivity with CLEAR_TOP and
        // SINGLE_TOP. When an instance of it is already in the task, this closes the activities
        // above it, including this one, and reuses that instance.
        hintDialog = new BlueWindowHint(mContext, R.style.dialog_style, getString(R.string.xitong_tishi),
                new BlueWindowHint.PeriodListener() {
                    @Override
                    public void confirmListener() {
                        startActivity(new Intent(mContext, ConnectTypeActivity.class)
                                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                    }

                    @Override
                    public void cancelListener() {
                        startActivity(new Intent(mContext, ConnectTypeActivity.class)
                                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                    }
                }, getString(R.string.lianjie_duankai), true);

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEventMessage(MessageWrap messageWrap) {
        // The dialog is shown only when three things hold: the message code matches the selected
        // device's address ignoring case, this activity is on top, and the dialog is not already
        // showing. This keeps repeated messages from stacking dialogs.
        if (messageWrap.getMsgCode().equalsIgnoreCase(DemoApplication.getInstance().nowSelectDevice.getAddress())) {
            if (Utils.isActivityTop(HistoryDetailsActivity.class, mContext)) {
                if (!hintDialog.isShowing()) {
                    hintDialog.show();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate; without it EventBus would keep delivering
        // messages to a destroyed activity.
        EventBus.getDefault().unregister(this);
    }
}
