/*
 * Binds a 4G device to the signed-in account using a device ID that the user types or fills in by
 * scanning a QR code. A broadcast with action SCAN_QR_4G writes its "scan" extra into the ID
 * field. The scan button checks camera and image permissions before it opens CaptureActivity.
 * Pressing the add button resets the attempt budget and calls bindDeviceInternal, which posts a
 * bind request through the IoT API client and retries network failures after a delay. Each final
 * outcome goes to configResultDialog, which opens ConfigResultActivity with the success flag, the
 * device ID, and either the iotId or the failure code and message.
 */
package com.inuker.bluetooth.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClient;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.inuker.bluetooth.NEWBLE.BaseActivity;
import com.inuker.bluetooth.NEWBLE.BlueWindowHint;
import com.inuker.bluetooth.PermissionsActivity;
import com.inuker.bluetooth.base.DemoApplication;
import com.inuker.bluetooth.bulltron.R;
import com.inuker.bluetooth.view.zxing.CaptureActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import util.GetPermissions;

public class WIFI4GAddDeviceActivity extends BaseActivity implements View.OnClickListener {
    private String TAG = "WIFI4GAddDeviceActivity";
    private ImageView imgBack;
    private EditText etDeviceID;
    private ImageView imgScanQR;
    private Button btnAddStep;
    private BlueWindowHint permissionsDialog4G;
    /**
     * Permission set for scanning, chosen in onCreate by API level; it is static, so every
     * instance shares the last array written.
     */
    static String[] PERMISSIONS4G;

    private GetPermissions getPermissions4G;
    private static final int REQUEST_CODE = 0;

    /**
     * Fills the device ID field from a SCAN_QR_4G broadcast and ignores any other action; the
     * filter in bindReceiver admits only this one.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("SCAN_QR_4G")) {
                String Res = intent.getStringExtra("scan");
                etDeviceID.setText(Res);
            }
        }
    };
    /**
     * Remaining bind attempts. The add button sets this to 3, and each bindDeviceInternal call
     * takes one before it sends. The first send goes 3→2, the two retries go 2→1 and 1→0, and a
     * failure at 0 ends the loop.
     */
    private int iFirstBind = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wifi4_gadd_device);

        init();
        // From API 33 the storage permissions are replaced by READ_MEDIA_IMAGES, so the checked
        // set depends on the platform level.
        if (Build.VERSION.SDK_INT < 33) {
            PERMISSIONS4G = new String[]{
                    android.Manifest.permission.CAMERA,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    android.Manifest.permission.READ_EXTERNAL_STORAGE,
            };
        } else {
            PERMISSIONS4G = new String[]{
                    android.Manifest.permission.CAMERA,
                    android.Manifest.permission.READ_MEDIA_IMAGES,
            };
        }
        // Must run after PERMISSIONS4G is assigned, because the checker is built from that array.
        getPermissions4G = new GetPermissions(getApplication(), PERMISSIONS4G);

        bindReceiver();
    }

    private void bindReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("SCAN_QR_4G");
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps away from the receiver; onDestroy
        // removes the registration.
        mContext.registerReceiver(broadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    private void init() {
        imgBack = findViewById(R.id.imgBack);
        imgBack.setOnClickListener(this);

        etDeviceID = findViewById(R.id.etDeviceID);

        imgScanQR = findViewById(R.id.imgScanQR);
        imgScanQR.setOnClickListener(this);

        btnAddStep = findViewById(R.id.btnAddStep);
        btnAddStep.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.imgBack) {
            finish();
        } else if (i == R.id.imgScanQR) {
            scanQR();
        } else if (i == R.id.btnAddStep) {
            // A blank or whitespace-only ID is refused with a toast. Otherwise the trimmed ID is
            // sent with a fixed product key.
            if (etDeviceID.getText().toString().trim().equals("")) {
                showToast(getString(R.string.shebei_id_buneng_kong));
            } else {
                // Resetting the counter here gives each press a fresh three attempts, even after
                // an earlier press used them all.
                iFirstBind = 3;
                bindDeviceInternal("a1tL1peZPEG", etDeviceID.getText().toString().trim());
            }
        }
    }

    private void scanQR() {
        // When a permission is missing, a one-time explanation dialog is shown. Both buttons store
        // "1" under BLE_APPLICATION_RECORD_4G, so later presses only get a toast. Only the confirm
        // button asks for the permissions, through PermissionsActivity.
        if (!getPermissions4G.checkPermissions()) {
            String typeString = DemoApplication.getInstance().getValueBySharedPreferences("BLE_APPLICATION_RECORD_4G");
            if (!typeString.equals("1")) {
                permissionsDialog4G = new BlueWindowHint(mContext, R.style.dialog_style, getString(R.string.xitong_tishi), new BlueWindowHint.PeriodListener() {

                    @Override
                    public void confirmListener() {
                        DemoApplication.getInstance().saveValueBySharedPreferences("BLE_APPLICATION_RECORD_4G", "1");
                        startPermissionsActivity(PERMISSIONS4G);
                    }

                    @Override
                    public void cancelListener() {
                        DemoApplication.getInstance().saveValueBySharedPreferences("BLE_APPLICATION_RECORD_4G", "1");
                    }
                }, getString(R.string.saoma_quanxian), false);
                if (!permissionsDialog4G.isShowing()) {
                    permissionsDialog4G.show();
                }
            } else {
                showToast(getString(R.string.queshao_quanxian_tishi_4g));
            }

        } else {
            Intent intent4g = new Intent(this, CaptureActivity.class);
            startActivity(intent4g);
        }
    }

    private void startPermissionsActivity(String[] permissions) {
        // Hands the permission array to PermissionsActivity under REQUEST_CODE 0.
        PermissionsActivity.startActivityForResult(this, REQUEST_CODE, permissions);
    }

    private void bindDeviceInternal(String strPK, String strDN) {

        // The show guard keeps a retry from reopening a dialog that is already up; the status text
        // is refreshed on every attempt.
        if (!loadingDialog.isShowing()) loadingDialog.show();

        loadingDialog.updateStatusText(getString(R.string.banding_shebei));

        iFirstBind--;

        Map<String, Object> request = new HashMap<>();
        request.put("productKey", strPK);
        request.put("deviceName", strDN);

        // Bind call to /awss/time/window/user/bind with iotAuth, carrying productKey and
        // deviceName as parameters.
        final IoTRequest request1 = new IoTRequestBuilder()
                .setPath("/awss/time/window/user/bind")
                .setApiVersion("1.0.8")
                .setAuthType("iotAuth").setParams(request).build();
        IoTAPIClient ioTAPIClient = new IoTAPIClientFactory().getClient();
        ioTAPIClient.send(request1, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                Log.e("bind++", "onFailure:" + e.getMessage());

                // retry the bind while attempts remain
                if (iFirstBind > 0) {
                    // Waits 3000 ms on mHandler before the next attempt. A bind that fails every
                    // time therefore makes three sends with about six seconds of delay between
                    // them.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Log.e("bind++", "绑定失败，再试一次！");
                            bindDeviceInternal(strPK, strDN);
                        }
                    }, 3000);
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                            // A network failure has no server code, so the exception's hash code
                            // is passed as the failure code string.
                            configResultDialog(false, e.getMessage(), "" + e.hashCode());
                        }
                    });
                }
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                Log.e("bind++", "onResponse:" + ioTResponse.toString());
                // Only code 200 counts as success. Any other code goes straight to the failure
                // screen without a retry, because retries happen only in onFailure.
                if (200 == ioTResponse.getCode()) {
                    JSONObject result = (JSONObject) ioTResponse.getData();
                    String iotId = result.optString("iotId");
                    String categoryKey = result.optString("categoryKey");
                    String pageRouterUrl = result.optString("pageRouterUrl");

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // Success passes the returned iotId on and closes this screen. The
                            // failure paths leave it open, so the user can edit the ID and press
                            // again.
                            configResultDialog(true, iotId, "");
                            finish();
                        }
                    });
                } else {
                    Log.e("bind++", "onResponse error:" + ioTResponse.getCode() + "," + ioTResponse.getLocalizedMsg());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                            configResultDialog(false, ioTResponse.getLocalizedMsg(), "" + ioTResponse.getCode());

                        }
                    });
                }
            }
        });

    }

    /**
     * Both branches open ConfigResultActivity with deviceType "4g" and the current text of the ID
     * field; text holds the iotId on success and the error message on failure.
     */
    private void configResultDialog(Boolean isSuccess, String text, String failCode) {
        if (isSuccess) {
            startActivity(
                    new Intent(mContext, ConfigResultActivity.class)
                            .putExtra("isBindSuccess", isSuccess)
                            .putExtra("strDevID", etDeviceID.getText().toString())
                            .putExtra("strIotId", text)

                            .putExtra("deviceType", "4g")
            );
        } else {
            startActivity(
                    new Intent(mContext, ConfigResultActivity.class)
                            .putExtra("isBindSuccess", isSuccess)
                            .putExtra("strFailCode", failCode)
                            .putExtra("strFailMsg", text)

                            .putExtra("deviceType", "4g")
                            .putExtra("strDevID", etDeviceID.getText().toString())
            );
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(broadcastReceiver);
    }
}
