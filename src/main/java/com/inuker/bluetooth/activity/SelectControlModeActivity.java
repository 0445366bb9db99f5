/*
 * Entry screen for choosing between Bluetooth and Wi-Fi control. The Bluetooth path checks
 * location services and permissions, offers the explanation dialog only once (tracked in the
 * "BLE_APPLICATION_RECORD" preference), then opens MainConnectListActivity. The Wi-Fi path tries
 * an automatic login from the stored phone and password: first an HTTP login, then the cloud login
 * with the auth code that comes back. Any failure falls back to MyLoginActivity. A static
 * reference to the latest instance is exposed through getInstance, and leaving the screen with
 * back needs two presses within one second.
 */
package com.inuker.bluetooth.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Paint;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aliyun.iot.aep.sdk.login.ILoginCallback;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.inuker.bluetooth.NEWBLE.BaseActivity;
import com.inuker.bluetooth.NEWBLE.BlueWindowHint;
import com.inuker.bluetooth.NEWBLE.MainConnectListActivity;
import com.inuker.bluetooth.NEWBLE.ServicePolicyInfoActivity;
import com.inuker.bluetooth.PermissionsActivity;
import com.inuker.bluetooth.base.DemoApplication;
import com.inuker.bluetooth.bulltron.R;
import com.inuker.bluetooth.data.BaseVolume;
import com.inuker.bluetooth.http.HttpHelperByUser;
import com.inuker.bluetooth.view.AreaAddWindowHint;

import util.GetPermissions;

/**
 * @ClassName: SelectControlModeActivity
 * @Description: 控制方式-选择界面
 */
public class SelectControlModeActivity extends BaseActivity implements View.OnClickListener {
    private String TAG = "SelectControlModeActivity";

    private LinearLayout rlWIFI, rlBLE;
    private TextView tvPrivacyPolicy, tvVersion;
    private GetPermissions getPermissions;
    private BlueWindowHint permissionsDialog;
    AreaAddWindowHint areaAddWindowHint;

    private static final int REQUEST_CODE = 0; // 请求码


    /**
     * Set in onCreate to the most recently created instance; getInstance returns null before any
     * onCreate has run.
     */
    private static SelectControlModeActivity selectControlModeActivity;
    /**
     * Starts at construction time, so a back press within 1000 ms of the screen opening skips the
     * toast and exits.
     */
    private long time = System.currentTimeMillis();// 上次按返回键的时间

    public static SelectControlModeActivity getInstance() {
        return selectControlModeActivity;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_control_mode);
        // Path from the launch intent, null if the extra is absent; it is forwarded only when the
        // permission check passes.
        filePath = getIntent().getStringExtra("filepath");
        selectControlModeActivity = this;
        init( );
        // Same split as the add-mode screen: location permissions only below Android 12, plus the
        // Bluetooth scan, advertise and connect permissions from S on.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.S) {
            PERMISSIONS = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        } else {
            PERMISSIONS = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_CONNECT}; // 请求的权限列表
        }
        Log.e(TAG, "onCreate: 系统版本"+Build.VERSION.SDK_INT);



        //选择权限
        // The checker and PermissionsActivity receive the version-dependent array above, so from
        // Android 12 they also ask for the Bluetooth permissions.
        getPermissions = new GetPermissions(getApplication(), PERMISSIONS);

        // Reused by isOpenGPSServer; confirming it opens the system location settings page.
        areaAddWindowHint = new AreaAddWindowHint(mContext, R.style.dialog_style, mContext.getString(R.string.xitong_tishi), new AreaAddWindowHint.PeriodListener() {
            @Override
            public void refreshListener(String name1) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivityForResult(intent, 0);

            }
        }, getString(R.string.kaiqi_gps), false);
    }

    private void init() {
        rlBLE = (LinearLayout) findViewById(R.id.rlBLE);
        rlBLE.setOnClickListener(this);
        rlWIFI = (LinearLayout) findViewById(R.id.rlWIFI);
        rlWIFI.setOnClickListener(this);
        tvPrivacyPolicy = (TextView) findViewById(R.id.tvPrivacyPolicy);
        tvPrivacyPolicy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);    //设置下划线
        tvPrivacyPolicy.setOnClickListener(this);
        tvVersion = (TextView) findViewById(R.id.tvVersion);
        // Prefixes the value from BaseVolume with "V", so a version of 1.2.0 is shown as "V1.2.0".
        tvVersion.setText("V" + BaseVolume.INSTANCE.getVersion(mContext));
    }
    /**
     *@description:点击事件
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.rlBLE) {
            selectBLE();
        } else if (id == R.id.rlWIFI) {
            gotoLoginActivity();
        } else if (id == R.id.tvPrivacyPolicy) {
            startActivity(new Intent(this,ServicePolicyInfoActivity.class));
        }
    }
    /**
     *@description:选择蓝牙控制
     */
    private void selectBLE() {
        // Location gate first: if either provider is off, the dialog stays up and the method
        // returns early.
        if (isOpenGPSServer()){
            if (areaAddWindowHint.isShowing()){
                areaAddWindowHint.dismiss();
            }
        } else{
            return;
        }
        // With all permissions granted, the list screen opens and receives the launch file path.
        if (getPermissions.checkPermissions()){
            startActivity(new Intent(this,MainConnectListActivity.class).putExtra("filepath", filePath));
            return;
        } else {
            String status = DemoApplication.getInstance().getValueBySharedPreferences("BLE_APPLICATION_RECORD");
            if (status.equals("1")) {  //已经申请过权限，不在申请
                // The explanation was already offered, so the list opens anyway, this time without
                // the filepath extra.
                startActivity(new Intent(this,MainConnectListActivity.class));
                return;
            } else {
                // Confirming or cancelling both store "1", so this dialog appears at most once per
                // stored preference.
                permissionsDialog = new BlueWindowHint(mContext, R.style.dialog_style, getString(R.string.xitong_tishi), new BlueWindowHint.PeriodListener() {
                    @Override
                    public void confirmListener() {
                        DemoApplication.getInstance().saveValueBySharedPreferences("BLE_APPLICATION_RECORD", "1");
                        startPermissionsActivity();
                    }

                    @Override
                    public void cancelListener() {
                        DemoApplication.getInstance().saveValueBySharedPreferences("BLE_APPLICATION_RECORD", "1");
                    }
                }, getString(R.string.lanya_dingwei_quanxian), false);
                if (!permissionsDialog.isShowing()) {
                    permissionsDialog.show();
                }
                return;
            }
        }
    }
    private void startPermissionsActivity() {
        PermissionsActivity.startActivityForResult(this, REQUEST_CODE, PERMISSIONS);
    }
    /**
     * Instance field here, assigned in onCreate before the checker is built.
     */
    String[] PERMISSIONS;  // 需要申请的权限
    /*
    判断系统GPS是否打开
     */
    private boolean isOpenGPSServer(){
        LocationManager locationManager = (LocationManager) getApplicationContext().getSystemService(LOCATION_SERVICE);
        // 获取GPS开关状态
        boolean gpsProvider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // 获取定位开关状态
        boolean networkProvider = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (gpsProvider && networkProvider) {
            return true;
        } else {
            areaAddWindowHint.setCanceledOnTouchOutside(false);
            areaAddWindowHint.setCancelable(false);
            areaAddWindowHint.setConfirmName(getString(R.string.liji_dakai));
            if (!areaAddWindowHint.isShowing())
                areaAddWindowHint.show();
            return false;
        }
    }
    /*
    启动登录页面
     */
    private void gotoLoginActivity() {
        // Auto-login runs only when this flag is true and both the stored phone and password are
        // non-empty; otherwise the login screen opens directly.
        Boolean isAutoLogin = getBooleanBySharedPreferences("SHARED_AUTO_LOGIN");
        String phone = getValueBySharedPreferences("SHARED_USER_PHONE");
        String pwd = getValueBySharedPreferences("SHARED_USER_PWD");
        if (isAutoLogin && !phone.isEmpty() && !pwd.isEmpty()) {
            //自动登录
            HttpHelperByUser.getInstance().loginUser(DemoApplication.getInstance().getLanguage(),true,this,phone,pwd, new HttpHelperByUser.HttpHelperCallBack() {
                @Override
                public void onSuccess(int status, Object obj) {
                    // The loading dialog covers only the cloud step and is dismissed on both its
                    // success and failure callbacks.
                    loadingDialog.showAndMsg(getString(R.string.zhengzai_yanzheng));
                    // The HTTP result's string form is used as the auth code. Success opens
                    // WifiMainActivity; failure shows the code and message, then falls back to the
                    // login screen.
                    LoginBusiness.authCodeLogin(obj.toString(), new ILoginCallback() {
                        @Override
                        public void onLoginSuccess() {
                            loadingDialog.dismiss();
                            startActivity(new Intent(mContext,WifiMainActivity.class));
                        }

                        @Override
                        public void onLoginFailed(int code, String str) {
                            loadingDialog.dismiss();
                            Log.e("MyLoginActivity", "authCodeLogin,code: " + code + ", str: " + str);
                            showToast("authCodeLogin,code: " + code + ", str: " + str);
                            startActivity(new Intent(mContext,MyLoginActivity.class));
                        }
                    });

                }

                @Override
                public void onError(int status, String error) {
                    // With status 500 and a null error, the toast reads "500:" followed by the
                    // wangluo_yichang string.
                    String result = error == null ? getString(R.string.wangluo_yichang) : error;
                    showToast(status + ":" + result);
                    startActivity(new Intent(mContext,MyLoginActivity.class));
                }
            });
        } else {
            startActivity(new Intent(this,MyLoginActivity.class));
        }
    }

    @Override
    public void onBackPressed() {
        // The first press stores the time and shows a toast; a press within 1000 ms exits.
        // Pressing at 5000 and then at 5600 ms gives a gap of 600, so the screen exits; pressing
        // at 6200 instead gives 1200, so the toast shows again.
        if (System.currentTimeMillis() - time > 1000){
            time = System.currentTimeMillis();
            Toast.makeText(SelectControlModeActivity.this, getString(R.string.zaici_tuichu), Toast.LENGTH_SHORT).show();
        } else {
            super.onBackPressed();
        }
    }
    /**
     * Set from the "filepath" intent extra in onCreate.
     */
    public String filePath;   //启动参数中传入的文件路径

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes a loading dialog still open from the auto-login flow so it does not outlive the
        // activity.
        if (loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
    }
}
