/*
 * Lists WIFI devices taken from HomeFragment and lets the user pick the current device, mark
 * devices for grouping, rename them or unbind them. The list is fetched once in init, and the
 * adapter's callbacks change its entries in place; a GET_BIND_DEV_LIST broadcast and onResume only
 * redraw it. Grouping marks are joined into a semicolon-separated iotId string, saved in shared
 * preferences, and then HomeFragment is told through UPIotList. Rename and unbind each send one
 * request through the IoT API client and, on code 200, ask HomeFragment to reload through
 * initDeviceList.
 */
package com.inuker.bluetooth.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClient;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.inuker.bluetooth.NEWBLE.BaseActivity;
import com.inuker.bluetooth.NEWBLE.SelectTypeWindowHint;
import com.inuker.bluetooth.adapter.WIFIDeviceRecordListAdapter;
import com.inuker.bluetooth.base.DemoApplication;
import com.inuker.bluetooth.bean.CKDeviceInfoBean;
import com.inuker.bluetooth.bulltron.R;
import com.inuker.bluetooth.fragment.HomeFragment;
import com.inuker.bluetooth.view.AreaAddWindow;
import com.inuker.bluetooth.view.AreaAddWindowHint;
import com.inuker.bluetooth.view.SelectMenuWindowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class WIFIDeviceListActivity extends BaseActivity implements View.OnClickListener {

    private ImageView imgBack;
    private TextView mTvTitle;
    private ImageView imgAdd;
    private ListView listview;
    /**
     * Devices shown in the list, taken from HomeFragment in init; every adapter callback indexes
     * into it by the row position idx.
     */
    private ArrayList<CKDeviceInfoBean> wifiDeviceInfoBeanList;
    private WIFIDeviceRecordListAdapter mAdapter;

    /**
     * Only redraws the rows on GET_BIND_DEV_LIST; it neither fetches nor replaces
     * wifiDeviceInfoBeanList.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("GET_BIND_DEV_LIST")) {
                mAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wifi_device_list);

        init();

        bindReceiver();
    }


    private void bindReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("GET_BIND_DEV_LIST");
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out; onDestroy removes the
        // registration.
        registerReceiver(broadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    private void init() {

        mTvTitle = findViewById(R.id.title);
        imgBack = findViewById(R.id.imgBack);
        imgBack.setOnClickListener(this);

        imgAdd = findViewById(R.id.imgAdd);
        imgAdd.setOnClickListener(this);

        listview = findViewById(R.id.listview);

        wifiDeviceInfoBeanList = HomeFragment.Companion.getInstance().getWifiDeviceInfoBeanList();
        mAdapter = new WIFIDeviceRecordListAdapter(this, wifiDeviceInfoBeanList);
        mAdapter.setOnItemClick(new WIFIDeviceRecordListAdapter.OnItemClick() {
            @Override
            public void setOnItemClick(int idx) {
                // Status 1 counts as online. Any other status gives the offline toast and leaves
                // the current device unchanged.
                if (wifiDeviceInfoBeanList.get(idx).getStatus() != 1) {
                    showToast(getString(R.string.shebei_yi_lixian));
                    return;
                }

                // Selecting only sets HomeFragment's current device; this screen stays open.
                HomeFragment.Companion.getInstance().setNowCkDeviceInfoBean(wifiDeviceInfoBeanList.get(idx));
            }

            @Override
            public void setOnItemStateClick(int idx) {
                // A non-empty WIFI_CONNECT_TYPE must hold an integer string, or Integer.parseInt throws.
                String sConnectType = DemoApplication.getInstance().getValueBySharedPreferences("WIFI_CONNECT_TYPE");
                // connect type 0 allows only one grouped device
                if (!"".equals(sConnectType) && Integer.parseInt(sConnectType) == 0) {
                    // In connect type 0, if any device whose iotId differs from the tapped one is
                    // already marked, the limit dialog is shown and nothing changes. Example: with
                    // A marked and B not, tapping B shows the dialog, while tapping A passes the
                    // check and unmarks it.
                    for (int i = 0; i < wifiDeviceInfoBeanList.size(); i++) {
                        if (wifiDeviceInfoBeanList.get(i).isSetGrouping()) {
                            if (wifiDeviceInfoBeanList.get(i).getIotId() != wifiDeviceInfoBeanList.get(idx).getIotId()) {
                                showMaxNumberWindow();
                                return;
                            }
                        }
                    }
                }
                // Flips the tapped device's grouping mark. In connect types other than 0, any
                // number of devices can be marked.
                if (wifiDeviceInfoBeanList.get(idx).isSetGrouping()) {
                    wifiDeviceInfoBeanList.get(idx).setSetGrouping(false);
                } else {
                    wifiDeviceInfoBeanList.get(idx).setSetGrouping(true);
                }

                // Joins every marked iotId in list order, each followed by a semicolon. Marks on A
                // and C give "A;C;", and no marks give an empty string.
                String strIotIDList = "";
                for (int i = 0; i < wifiDeviceInfoBeanList.size(); i++) {
                    if (wifiDeviceInfoBeanList.get(i).isSetGrouping()) {
                        strIotIDList += wifiDeviceInfoBeanList.get(i).getIotId() + ";";
                    }
                }

                // Stored under WIFI_IOTID_LIST before HomeFragment is told through UPIotList; the
                // rows are then redrawn to show the new marks.
                DemoApplication.getInstance().saveValueBySharedPreferences("WIFI_IOTID_LIST", strIotIDList);
                HomeFragment.Companion.getInstance().UPIotList();

                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void setOnItemLongClick(int idx) {
                // A long press opens the action menu for that device.
                deviceSelectMenu(wifiDeviceInfoBeanList.get(idx));
            }
        });

        // An empty WIFI_CONNECT_TYPE leaves the layout's title untouched. Values 0, 1 and 2 pick a
        // title. Any other number sets an empty title.
        String sCt = getValueBySharedPreferences("WIFI_CONNECT_TYPE");
        if (!"".equals(sCt)) {
            int iCt = Integer.parseInt(sCt);
            String sTitle = "";
            switch (iCt) {
                case 0: {
                    sTitle = getString(R.string.danzu_shebei);
                }
                break;
                case 1: {
                    sTitle = getString(R.string.binglian_shebei);
                }
                break;
                case 2: {
                    sTitle = getString(R.string.chuanlian_shebei);
                }
                break;
            }
            mTvTitle.setText(sTitle);
        }
        listview.setAdapter(mAdapter);

        mAdapter.notifyDataSetChanged();

    }

    /**
     * Both listeners are empty, so the dialog only tells the user the grouping limit is reached.
     */
    private void showMaxNumberWindow() {

        SelectTypeWindowHint myDialog = new SelectTypeWindowHint(
                mContext,
                R.style.dialog_style, new SelectTypeWindowHint.PeriodListener() {

            @Override
            public void confirmListener() {

            }

            @Override
            public void cancelListener() {

            }
        }, getString(R.string.chao_shangxian) //显示内容

                , false);

        myDialog.show();

    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.imgBack) {
            finish();
        } else if (i == R.id.imgAdd) {

        }
    }

    /**
     * The menu receives the device's owned flag. Of the indexes it returns, only 0 (rename) and 3
     * (unbind) trigger an action; any other index does nothing.
     */
    private void deviceSelectMenu(CKDeviceInfoBean deviceInfoBean) {
        SelectMenuWindowDialog dialog = new SelectMenuWindowDialog(
                this,
                R.style.BottomDialog,
                deviceInfoBean.getOwned(),
                new SelectMenuWindowDialog.PeriodListener() {

                    @Override
                    public void refreshListener(int index) {
                        switch (index) {
                            case 0:

                                reSetName(deviceInfoBean);
                                break;
                            case 3:

                                removeDeviceByIotID(deviceInfoBean.getIotId());
                                break;
                        }
                    }


                });

        dialog.show();
    }

    private void reSetName(CKDeviceInfoBean deviceInfoBean) {

        // The old name fills the input and is compared against what the user enters.
        String sOldName = deviceInfoBean.getNickName();
        AreaAddWindow addWindow = new AreaAddWindow(this, R.style.ASlideDialog, getString(R.string.chong_mingming),
                new AreaAddWindow.PeriodListener() {
                    @Override
                    public void refreshListener(String text) {
                        // An unchanged name sends no request, and an empty name gives a toast
                        // instead.
                        if (text.equals(sOldName)) {
                            return;
                        }

                        if (text.equals("")) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    showToast(getString(R.string.xin_mingcheng));
                                }
                            });

                            return;
                        }
                        loadingDialog.show();
                        Map<String, Object> request = new HashMap<>();
                        // groupId is sent as null, alongside the iotId and the new nickName.
                        request.put("groupId", null);
                        request.put("iotId", deviceInfoBean.getIotId());
                        request.put("nickName", text);
                        final IoTRequest request1 = new IoTRequestBuilder().setPath("/uc/setDeviceNickName").setScheme(Scheme.HTTPS).setApiVersion("1.0.2")
                                .setAuthType("iotAuth").setParams(request).build();
                        IoTAPIClient ioTAPIClient = new IoTAPIClientFactory().getClient();
                        ioTAPIClient.send(request1, new IoTCallback() {
                            @Override
                            public void onFailure(IoTRequest request, Exception e) {
                                // On failure, hides the loading dialog and shows the exception
                                // message through mHandler.
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {

                                        loadingDialog.dismiss();
                                        showToast(e.getMessage());
                                    }
                                });
                            }

                            @Override
                            public void onResponse(IoTRequest request, IoTResponse response) {
                                loadingDialog.dismiss();
                                int code = response.getCode();
                                final String localizeMsg = response.getLocalizedMsg();
                                // A non-200 code shows the server's localized message. Code 200
                                // reloads HomeFragment's device list so the new name can appear.
                                if (code != 200) {
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            showToast(localizeMsg);
                                        }
                                    });
                                } else {
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            HomeFragment.Companion.getInstance().initDeviceList();
                                        }
                                    });
                                }
                            }
                        });
                    }
                }, sOldName, false);

        addWindow.show();
    }

    private void removeDeviceByIotID(String strIotID) {
        // Asks for confirmation first. The text handed to the listener is not used, and confirming
        // starts the unbind.
        AreaAddWindowHint dialog = new AreaAddWindowHint(this, R.style.ASlideDialog, getString(R.string.xitong_tishi),
                new AreaAddWindowHint.PeriodListener() {
                    @Override
                    public void refreshListener(String text) {

                        removeDevice(strIotID);
                    }

                }, getString(R.string.shanchu_shebei_tishi), false);

        dialog.show();
    }

    private void removeDevice(String iotId) {
        loadingDialog.show();
        Map<String, Object> request = new HashMap<>();
        request.put("iotId", iotId);
        // Unbind request for the device's iotId, sent to /uc/unbindAccountAndDev over HTTPS.
        final IoTRequest request1 = new IoTRequestBuilder().setPath("/uc/unbindAccountAndDev").setScheme(Scheme.HTTPS).setApiVersion("1.0.2")
                .setAuthType("iotAuth").setParams(request).build();
        IoTAPIClient ioTAPIClient = new IoTAPIClientFactory().getClient();
        ioTAPIClient.send(request1, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        loadingDialog.dismiss();
                        showToast(e.getMessage());
                    }
                });

            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse response) {
                // The guard dismisses the loading dialog only if it is still showing.
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }


                int code = response.getCode();
                final String localizeMsg = response.getLocalizedMsg();
                // A non-200 code shows the localized message and leaves the list as it is. Code
                // 200 makes HomeFragment fetch its device list again.
                if (code != 200) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {

                            showToast(localizeMsg);
                        }
                    });
                } else {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {

                            HomeFragment.Companion.getInstance().initDeviceList();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Redraws the rows on return, so changes made to the list while this screen was hidden
        // show up.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(broadcastReceiver);
    }
}
