/*
 * Hosts the main screen after login: a bottom tab bar with the home device list, a side drawer
 * with account actions, and pull-to-refresh that reloads the home list. onCreate sets the theme
 * and layout, builds the tabs, may ask for coarse location, registers with EventBus and a
 * push-message receiver, starts an async version check, and then wires the drawer views in init.
 * The static mainActivity reference, the EventBus registration and the receiver are set up in
 * onCreate and released in onDestroy. Logout and account deletion both ask for confirmation first,
 * clear the auto-login flag on success and return to the login screen.
 */
package com.inuker.bluetooth.activity;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClient;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.inuker.bluetooth.NEWBLE.BaseActivity;
import com.inuker.bluetooth.NEWBLE.BlueWindowHint;
import com.inuker.bluetooth.NEWBLE.ServicePolicyInfoActivity;
import com.inuker.bluetooth.adapter.DefaultFragmentTabAdapter;
import com.inuker.bluetooth.base.DemoApplication;
import com.inuker.bluetooth.bean.DeviceInfoBean;
import com.inuker.bluetooth.bean.MessageInfo;
import com.inuker.bluetooth.bean.RefushEvent;
import com.inuker.bluetooth.bulltron.R;
import com.inuker.bluetooth.data.BaseVolume;
import com.inuker.bluetooth.fragment.HomeFragment;
import com.inuker.bluetooth.http.HttpHelperByUser;
import com.inuker.bluetooth.http.NewAppInfoCache;
import com.inuker.bluetooth.view.AreaAddWindowAddDevice;
import com.inuker.bluetooth.view.AreaAddWindowHint;
import com.inuker.bluetooth.view.MyFragmentTabLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A single onClick method serves the drawer items and the menu button, choosing the action by view
 * id; mContext and mHandler used below are inherited from BaseActivity.
 */
public class WifiMainActivity extends BaseActivity implements View.OnClickListener {

    private String TAG = "WifiMainActivity";

    private DrawerLayout drawer;
    private MyFragmentTabLayout fragmentTabHost;
    private LinearLayout llPrivacyAgreement, llChangeMode;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView tvshuaxin, tvVersion, tvTuiChu, tvZhuXiao;
    private TextView tvUserNick;
    private ImageView imgMenu;
    /*底部导航栏*/
    private Class fragmentClass[] = {HomeFragment.class};
    private String textViewArray[] = {"首页"};
    private Integer drawables[] = {R.drawable.tab_home_btn};

    /**
     * Holds the position of the last tab clicked, updated in the adapter's onClick.
     */
    private int iNowShowPager = 0;

    /**
     * Static handle for other code to reach the live activity; getInstance returns null before
     * onCreate runs and after this instance is destroyed.
     */
    private static WifiMainActivity mainActivity = null;
    public static WifiMainActivity getInstance() {
        return mainActivity;
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, WifiMainActivity.class);
        context.startActivity(intent);
    }

    private File newIconFile = null;

    /**
     * Collects one red badge view per tab in createView order, so index i matches tab position i;
     * every badge starts hidden.
     */
    private ArrayList<TextView> tvRedIconList = new ArrayList<TextView>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setTheme and requestWindowFeature must both run before setContentView, because Android
        // applies the theme when views are inflated and rejects window features requested after
        // content is set.
        int theme = DemoApplication.getInstance().getStyleBySharedPreferences("selectTheme");
        setTheme(theme);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        // Assigned before getNewAPPInfo runs, because that method passes mainActivity to the HTTP
        // helper as its context.
        mainActivity = this;

        fragmentTabHost = findViewById(R.id.tab_layout);
        // The adapter receives list views of the three arrays, and creat() builds the tabs by
        // calling createView once per position.
        fragmentTabHost.init(getSupportFragmentManager()).setFragmentTabLayoutAdapter(new DefaultFragmentTabAdapter(Arrays.asList(fragmentClass), Arrays.asList(textViewArray), Arrays.asList(drawables)) {

            @Override
            public View createView(int position) {
                View view = LayoutInflater.from(WifiMainActivity.this).inflate(R.layout.tab_item, null);
                ImageView imageView = (ImageView) view.findViewById(R.id.img);
                imageView.setImageResource(drawables[position]);
                TextView tv = (TextView) view.findViewById(R.id.tab_text);
                tv.setText(textViewArray[position]);
                TextView tvRedIcon = (TextView) view.findViewById(R.id.tvRedIcon);
                tvRedIcon.setVisibility(View.GONE);
                // Keeps the badge so its visibility can be changed later without looking up the
                // tab view again.
                tvRedIconList.add(tvRedIcon);

                return view;
            }

            @Override
            public void onClick(int position) {
                ALog.d(TAG, "onClick:" + position);
                iNowShowPager = position;
                // Clicking the home tab, even when it is already selected, reloads the device list
                // through the HomeFragment singleton.
                if (iNowShowPager == 0) {
                    HomeFragment.Companion.getInstance().initDeviceList();
                }
            }
        }).creat();

        // selectBLE runs only while ACCESS_COARSE_LOCATION is not granted; once it is granted,
        // this step does nothing.
        if(!checkLocationCompetence(this)){
            selectBLE();
        }

        // Registration lets onReceiveMessageInfo receive MessageInfo events; onDestroy unregisters
        // so the bus drops its reference to this activity.
        EventBus.getDefault().register(this);

        //接收推送的广播信息
        IntentFilter filter = new IntentFilter();
        filter.addAction("Receive_JPush_New_Message");
        // RECEIVER_NOT_EXPORTED blocks broadcasts from other apps, so the push-message action has
        // to be sent from inside this app.
        registerReceiver(receiver, filter, RECEIVER_NOT_EXPORTED);

        //检测是否有更高版本app
        getNewAPPInfo();
        // The version check is asynchronous, so init wires the views while that request is still
        // pending.
        init();
    }

    private void init() {
        drawer = findViewById(R.id.drawer_layout);
        tvVersion = findViewById(R.id.tvVersion);
        tvVersion.setText("V" + BaseVolume.INSTANCE.getVersion(mContext));

        tvTuiChu = findViewById(R.id.tvTuiChu);
        tvTuiChu.setOnClickListener(this);
        tvZhuXiao = findViewById(R.id.tvZhuXiao);
        tvZhuXiao.setOnClickListener(this);

        tvUserNick = findViewById(R.id.tvUserNick);
        // Display name precedence is email, then phone, then nickname; for example an empty email
        // with a non-empty phone shows the phone, and if both are empty the nickname is shown even
        // when it is empty.
        if(!TextUtils.isEmpty(LoginBusiness.getUserInfo().userEmail)){
            tvUserNick.setText(LoginBusiness.getUserInfo().userEmail);
        }else {
            if(!TextUtils.isEmpty(LoginBusiness.getUserInfo().userPhone)){
                tvUserNick.setText(LoginBusiness.getUserInfo().userPhone);
            }else {
                tvUserNick.setText(LoginBusiness.getUserInfo().userNick);
            }
        }

        Log.e(TAG, "init: 用户邮箱" + LoginBusiness.getUserInfo().userEmail +
                "    用户手机" + LoginBusiness.getUserInfo().userPhone);

        llPrivacyAgreement = findViewById(R.id.llPrivacyAgreement);
        llPrivacyAgreement.setOnClickListener(this);
        llChangeMode = findViewById(R.id.llChangeMode);
        llChangeMode.setOnClickListener(this);

        imgMenu = findViewById(R.id.imgMenu);
        imgMenu.setOnClickListener(this);
        swipeRefreshLayout = findViewById(R.id.swipe_refresh);
        // Pull-to-refresh reloads the home list, then hides the spinner after a fixed 1500 ms
        // whether or not the load has finished.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                HomeFragment.Companion.getInstance().initDeviceList();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }, 1500);
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tvTuiChu) {
            // Logout is not immediate: logoutHttp runs only from the dialog's refreshListener,
            // which fires when the user confirms.
            new AreaAddWindowHint(mContext, R.style.ASlideDialog, getString(R.string.xitong_tishi),
                    new AreaAddWindowHint.PeriodListener() {
                        @Override
                        public void refreshListener(String s) {
                            logoutHttp();
                        }
                    }, getString(R.string.shifou_queding_tuichu_denglu)).show();
        } else if (id == R.id.tvZhuXiao) {
            // Account deletion uses the same confirmation dialog pattern, with a different
            // message, before deleteHttp runs.
            new AreaAddWindowHint(mContext, R.style.ASlideDialog, getString(R.string.xitong_tishi),
                    new AreaAddWindowHint.PeriodListener() {
                        @Override
                        public void refreshListener(String s) {
                            deleteHttp();
                        }
                    }, getString(R.string.zhuxiao_zhanghao_shifou_zhuxiao)).show();
        } else if (id == R.id.llPrivacyAgreement) {
            Intent intent = new Intent(this, ServicePolicyInfoActivity.class);
            startActivity(intent);
        } else if (id == R.id.llChangeMode) {
            // finish() removes this screen, so Back from the mode picker will not return here.
            Intent intent = new Intent(this, SelectControlModeActivity.class);
            startActivity(intent);
            finish();
        } else if (id == R.id.imgMenu) {
            // openDrawer takes a gravity value; 3 is Gravity.LEFT, so the drawer anchored on the
            // left edge opens.
            drawer.openDrawer(3);
        } else if (id == R.id.shuaxin2) {
            // Broadcasts a refresh request with code 0 to all EventBus subscribers of RefushEvent
            // instead of reloading directly.
            RefushEvent tag = new RefushEvent(0);
            EventBus.getDefault().post(tag);
        }
    }

    /**
     * 获取服务器上的最新的APP信息
     **/
    private void getNewAPPInfo() {
        // On success, compares the installed version with the server's through contrastVersion; a
        // null result ends quietly, and errors are only logged.
        HttpHelperByUser.getInstance().getAPPVersionByService(mainActivity, new HttpHelperByUser.HttpHelperCallBack() {
            @Override
            public void onSuccess(int iCode, Object object) {
                if (object == null) return;

                NewAppInfoCache appinfo = (NewAppInfoCache) object;
                String currentVN = BaseVolume.INSTANCE.getVersion(mContext);
                String serverVN = appinfo.getVersionInfo();
                BaseVolume.INSTANCE.contrastVersion(currentVN, serverVN);
            }

            @Override
            public void onError(int iCode, String msg) {
                Log.e(TAG, "onError: 获取APP信息失败:" + msg);
            }
        });
    }

    /**
     * 退出登录
     **/
    private void logoutHttp() {
        // Sends the current app language with the logout request; on success the auto-login flag
        // is set to false so the next launch shows the login screen, then this activity finishes
        // behind it.
        HttpHelperByUser.getInstance().logoutUser(DemoApplication.getInstance().getLanguage(),  this, new HttpHelperByUser.HttpHelperCallBack() {
            @Override
            public void onSuccess(int iCode, Object object) {

                //设置退出登录标记
                DemoApplication.getInstance().saveBooleanBySharedPreferences(
                        "SHARED_AUTO_LOGIN", false);

                Intent intent = new Intent(mContext, MyLoginActivity.class);
                startActivity(intent);
                finish();
            }

            @Override
            public void onError(int iCode, String msg) {
                // Failure keeps the user logged in and shows the error code and message, e.g. "401
                // : msg".
                Toast.makeText(mContext, iCode + " : " + msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 注销帐号
     **/
    private void deleteHttp() {
        // Deletion has two stages: the IoT platform's /account/unregister call, then, only after a
        // 200 response, the app server's DeleteUser; the request is built with null params.
        HashMap<String, Object> args = new HashMap<>();
        IoTRequest request = new IoTRequestBuilder().setPath("/account/unregister").setApiVersion("1.0.6")
                .setScheme(Scheme.HTTPS).setAuthType("iotAuth").setParams(null).build();
        IoTAPIClient ioTAPIClient = new IoTAPIClientFactory().getClient();
        ioTAPIClient.send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                // The failure Toast is posted through mHandler and uses the application context.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                // Only a 200 response continues to the server-side deletion.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Any non-200 code stops here with the platform's localized message, and
                        // the app-server deletion is never sent.
                        if (ioTResponse.getCode() != 200) {
                            Toast.makeText(getApplicationContext(), ioTResponse.getLocalizedMsg(), Toast.LENGTH_LONG).show();
                            return;
                        }
                        HttpHelperByUser.getInstance().DeleteUser(DemoApplication.getInstance().getLanguage(), (BaseActivity) mContext, new HttpHelperByUser.HttpHelperCallBack() {
                            @Override
                            public void onSuccess(int iCode, Object object) {

                                //设置退出登录标记
                                DemoApplication.getInstance().saveBooleanBySharedPreferences(
                                        "SHARED_AUTO_LOGIN", false);

                                Intent intent = new Intent(mContext, MyLoginActivity.class);
                                // CLEAR_TASK with NEW_TASK empties the whole back stack, so no
                                // earlier screen stays beneath the login screen; logout, by
                                // contrast, only finishes this activity.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                finish();
                            }

                            @Override
                            public void onError(int iCode, String msg) {
                                Toast.makeText(mContext, iCode + " : " + msg, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
            }
        });
    }

    private long time = System.currentTimeMillis();

    /**
     * ThreadMode.MAIN delivers events on the main thread; only code 4 is matched, and every other
     * code falls through with no effect.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMessageInfo(MessageInfo messageInfo) {
        int iCode = messageInfo.getICode();
        switch (iCode) {
            case 4:
                //从服务器获取的数据信息
                String msg =  messageInfo.getAnyInfo().toString();
                break;
        }
    }

    /**
     * Requests the devices bound to the logged-in account with empty params; a failure or a
     * non-200 code shows a toast, and a 200 response parses its "data" array into DeviceInfoBean
     * objects with fastjson.
     */
    private void getDeviceInfoListByALi() {
        HashMap<String, Object> params = new HashMap<>();
        IoTRequest ioTRequest = new IoTRequestBuilder().setPath("/uc/listBindingByAccount")
                .setScheme(Scheme.HTTPS).setApiVersion("1.0.2").setAuthType("iotAuth").setParams(params).build();
        IoTAPIClient ioTAPIClient = new IoTAPIClientFactory().getClient();
        ioTAPIClient.send(ioTRequest, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                com.aliyun.iot.aep.sdk.log.ALog.d(TAG, "onFailure");
                showToast(e.getMessage());
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {

                int code = ioTResponse.getCode();
                String localizedMsg = ioTResponse.getLocalizedMsg();
                if (code != 200) {
                    showToast(localizedMsg);
                    return;
                }
                Object data = ioTResponse.getData();
                // Only a JSONObject payload is parsed; other payload types are skipped, and a
                // missing "data" key or a malformed array is caught and printed.
                if (data != null && data instanceof JSONObject) {
                    try {
                        JSONObject jsonObject = (JSONObject) data;
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        Log.e("MainActivity", "从服务端拿到的数据信息：" + jsonArray);

                        List<DeviceInfoBean> deviceInfoList = JSON.parseArray(jsonArray.toString(),
                                DeviceInfoBean.class);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
        EventBus.getDefault().unregister(this);
        // The static reference is cleared only if it still points to this object; a newer
        // instance, for example one started by showAreaAddWindowAddDevice, may already have
        // replaced it and must keep its reference.
        if (mainActivity == this) {
            mainActivity = null;
        }
    }

    /**
     * Request code passed to requestPermissions so the permission result can be matched to this
     * location request.
     */
    public static final int REQUEST_PERMISSION = 2;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void requesLocation(Activity context) {
        // Skips the request when the activity is null or finishing, because requestPermissions
        // needs a live activity to show the system prompt.
        if (context != null && !context.isFinishing()) {
            ActivityCompat.requestPermissions(
                    context,
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                    REQUEST_PERMISSION);
        }
    }

    private void selectBLE() {
        // The first time through, when the "location" preference is not "1", an explanation dialog
        // appears; confirming and cancelling both store "1", so the dialog is shown at most once,
        // and only confirming goes on to request the permission.
        if (!"1".equals(DemoApplication.getInstance().getValueBySharedPreferences("location"))) {
            BlueWindowHint blueWindowHint = new BlueWindowHint(this, R.style.dialog_style, getString(R.string.xitong_tishi), new BlueWindowHint.PeriodListener() {
                @Override
                public void confirmListener() {
                    DemoApplication.getInstance().saveValueBySharedPreferences("location", "1");
                    requesLocation(WifiMainActivity.this);

                }
                @Override
                public void cancelListener() {
                    DemoApplication.getInstance().saveValueBySharedPreferences("location", "1");
                }
            }, getString(R.string.zhuce_dingwei_quanxian), false);
            // The dialog has just been created, so it is shown unless its constructor already
            // displayed it.
            if (!blueWindowHint.isShowing()) {
                blueWindowHint.show();
            }
        } else {//权限未授予
            // On later launches, with the explanation already seen and the permission still
            // missing, the system prompt is shown directly.
            requesLocation(this);
        }
    }

    /**
     * Static so other screens can test the permission; returns true only when
     * ACCESS_COARSE_LOCATION is granted.
     */
    public static boolean checkLocationCompetence(Context mContext) {
        return ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }


    /**
     * 提示打开后台运行消息
     * */
    private void ShowOpenNotification(String message) {
        // On confirm, opens this app's notification settings page; if starting that intent throws,
        // for example because the device has no such screen, it falls back to the app's details
        // page in system settings.
        showDialog(message, new AreaAddWindowHint.PeriodListener() {
            @Override
            public void refreshListener(String s) {
                Intent intent;
                try {
                    intent = new Intent();
                    intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
                    intent.putExtra("android.intent.extra.CHANNEL_ID", getApplicationInfo().uid);

                    intent.putExtra("app_package", getPackageName());
                    intent.putExtra("app_uid", getApplicationInfo().uid);

                    startActivity(intent);

                } catch (Exception e) {
                    e.printStackTrace();

                    intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                }
            }
        }, true, "", "立即打开");
    }

    /**
     * Handles only the "Receive_JPush_New_Message" action; a missing Push_Message_Type defaults to
     * 1, and only type 2 (the account logged in on another device) shows a dialog that logs out
     * when confirmed.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equalsIgnoreCase("Receive_JPush_New_Message")) {
                int iMessageType = intent.getIntExtra("Push_Message_Type", 1);
                switch (iMessageType) {
                    case 2://其他设备登陆
                        showDialog(getString(R.string.zhanghao_zai_qita_shouji_denglu), new AreaAddWindowHint.PeriodListener() {
                            @Override
                            public void refreshListener(String s) {
                                logoutHttp();
                            }
                        }, true);
                        break;
                }
            }
        }
    };


    /**
     * Confirming starts WifiMainActivity with FLAG_ACTIVITY_CLEAR_TOP, which clears every activity
     * above an existing instance in the task and, in standard launch mode, recreates it;
     * cancelling does nothing.
     */
    public void showAreaAddWindowAddDevice(final Context context) {
        AreaAddWindowAddDevice periodWindow = new AreaAddWindowAddDevice(context, R.style.ASlideDialog, getString(R.string.shebei_kongzhi_quanxian_diushi), new AreaAddWindowAddDevice.PeriodListener() {
            @Override
            public void refreshListener() {
                Intent intent = new Intent(context, WifiMainActivity.class);
                startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            }

            @Override
            public void cancelListener() {
            }
        }, true, "", "");
        periodWindow.show();
    }

}
