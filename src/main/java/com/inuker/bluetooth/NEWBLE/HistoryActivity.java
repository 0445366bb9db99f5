/*
 * Shows a device's alarm history list and sends that history by e-mail as a spreadsheet or to a
 * server. The list object comes from the shared per-device state map, and this screen never adds
 * to it itself. It reads the list's size, asks the selected device's BLE connection for more
 * records through upData, and refreshes the adapter whenever a history-read broadcast arrives.
 * Loading works in pages of 28 records, tracked by loadSum, and each reply chains another read
 * until the page is full or the device's reported total is reached. A disconnect event shows
 * hintDialog, and while that dialog is visible every read is skipped.
 */
package com.inuker.bluetooth.NEWBLE;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.inuker.bluetooth.adapter.HistoryAdapter;
import com.inuker.bluetooth.base.DemoApplication;
import com.inuker.bluetooth.bulltron.R;
import com.inuker.bluetooth.circleprogress.utils.ExcelUtil;
import com.inuker.bluetooth.circleprogress.utils.MiscUtil;
import com.inuker.bluetooth.data.CreateCtrDataHelper;
import com.inuker.bluetooth.data.DataAnalysisHelper;
import com.inuker.bluetooth.data.DeviceWorkInfo;
import com.inuker.bluetooth.data.MessageWrap;
import com.inuker.bluetooth.view.SendEmailWindowHint;
import com.inuker.bluetooth.view.ServerOrEmailWindowHint;
import com.smart.datalibrary.data.HistoryInfo;
import com.smart.datalibrary.data.http.HttpHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import util.Utils;

public class HistoryActivity extends BaseActivity implements View.OnClickListener {
    private String TAG = "HistoryActivity";
    private ImageView imgBack, imgSendEmail;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private HistoryAdapter historyAdapter;
    /**
     * Page counter for history loading: the receiver stops chaining reads once the list holds
     * loadSum * 28 records.
     */
    private int loadSum = 1;
    private ArrayList<HistoryInfo> historyInfoArrayList = new ArrayList<>();
    private BlueWindowHint hintDialog;
    /**
     * Alarm texts passed in by the caller; getDataList joins them into the last spreadsheet field,
     * so a missing extra would fail there.
     */
    private ArrayList<String> alarmInfoList;
    private int number = 0;
    private boolean inquire = true;

    /**
     * Handles the two broadcasts bound in bindReceiver; onReceive runs on the main thread, so it
     * cannot fire before onCreate has built hintDialog and the adapter.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equalsIgnoreCase("BROADCAST_SEND_E_MAIL_REPLY")) {
                // A missing REPLY extra counts as success.
                boolean reply = intent.getBooleanExtra("REPLY", true);
                if (reply) {
                    showToast(getString(R.string.fasong_chenggong));
                } else {
                    showToast(getString(R.string.fasong_shibai2));
                }
            }
            // Each history reply decides whether to request the next chunk, so one upData call
            // keeps reading until a page is full.
            if (action.equalsIgnoreCase("BROADCAST_READ_HISTORY_REPLY")) {
                // A disconnect hint is up, so no further read is sent and the adapter is not
                // refreshed.
                if (hintDialog.isShowing()) {
                    return;
                }
                // 判断是否到底
                if (DataAnalysisHelper.Companion.getDeviceStateMap().get(DemoApplication.getInstance().nowSelectDevice.getAddress()).getHistoryLengthSum() > historyInfoArrayList.size()) {
                    //如果没到底
                    if (historyInfoArrayList.size() >= loadSum * 28) {
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismissAndTime();
                        }
                    } else {
                        upData();
                    }
                } else {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismissAndTime();
                    }
                }

                // Runs for every reply that gets past the disconnect check, because the shared
                // list may have grown.
                historyAdapter.notifyDataSetChanged();


            }
        }
    };
    private SendEmailWindowHint sendEmailWindowHint;
    private ServerOrEmailWindowHint serverOrEmailWindowHint;
    /**
     * Set only by the server-upload choice, so a successful upload started any other way shows no
     * toast.
     */
    private boolean showToast = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        // Must be read before init, since getDataList later iterates this list.
        alarmInfoList = getIntent().getStringArrayListExtra("alarmInfoList");
        // Replaces the initial empty list with the device's own list, so adapter and receiver all
        // work on that shared object.
        historyInfoArrayList = DataAnalysisHelper.Companion.getDeviceStateMap().get(DemoApplication.getInstance().nowSelectDevice.getAddress()).getHistoryInfoList();
        // Registered before init; replies are only handled after onCreate returns because they
        // arrive on the main thread.
        bindReceiver();
        init();
        EventBus.getDefault().register(this);
        // Closed by the receiver when a page fills or the history ends.
        loadingDialog.showAndTime(5);
    }

    /**
     * Builds views and dialogs, then sends the first read; hintDialog must exist before upData
     * runs because upData checks it.
     */
    private void init() {
        imgBack = (ImageView) findViewById(R.id.imgBack);
        imgBack.setOnClickListener(this);
        imgSendEmail = (ImageView) findViewById(R.id.imgSendEmail);
        imgSendEmail.setOnClickListener(this);
        recyclerView = findViewById(R.id.recyclerView);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        historyAdapter = new HistoryAdapter(this, historyInfoArrayList);
        historyAdapter.setOnItemClick(new HistoryAdapter.OnItemClick() {
            @Override
            public void setOnItemClick(View view, int postion) {
                // Passes only the row index, so the details screen has to look the record up in
                // the same shared list.
                startActivity(new Intent(mContext, HistoryDetailsActivity.class).putExtra("Position", postion));

            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(historyAdapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                boolean slideToBottom = isSlideToBottom(recyclerView);

                // Only downward scrolls that reach the bottom count.
                if (dy > 0 && slideToBottom) {
                    Log.e(TAG, "------->isSlideToBottom:上拉加载********************************************************");
                    // Another page is asked for only when the current page is exactly full; with
                    // 20 records and loadSum 1 nothing more is loaded.
                    if (historyInfoArrayList.size() == loadSum * 28) {
                        upData();
                        // Raising loadSum lets the receiver chain reads up to the next multiple of
                        // 28, e.g. 56.
                        loadSum++;
                        loadingDialog.showAndTime(5);
                    }
                }
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // After a 2 second delay the list is emptied and loading restarts from the first
                // record with loadSum back at 1.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        historyInfoArrayList.clear();
                        historyAdapter.notifyDataSetChanged();
                        swipeRefreshLayout.setRefreshing(false);
                        loadSum = 1;

                        // With an empty list upData sends 256 as the first argument again.
                        upData();
                    }
                }, 2000);
            }
        });
        historyAdapter.notifyDataSetChanged();
        // Disconnect dialog; both buttons return to ConnectTypeActivity with the back stack
        // cleared above it.
        hintDialog = new BlueWindowHint(mContext, R.style.dialog_style, getString(R.string.xitong_tishi),
                new BlueWindowHint.PeriodListener() {
                    @Override
                    public void confirmListener() {
                        startActivity(new Intent(mContext, ConnectTypeActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                    }

                    @Override
                    public void cancelListener() {
                        startActivity(new Intent(mContext, ConnectTypeActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                    }
                }, getString(R.string.lianjie_duankai), true);
        // First read; the receiver continues the chain from here.
        upData();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.imgBack) {
            finish();
        } else if (id == R.id.imgSendEmail) {
            // When SNCodeCheck fails only e-mail is offered; when it passes the user may choose
            // server upload or e-mail.
            if (!Utils.SNCodeCheck(DataAnalysisHelper.Companion.getDeviceStateMap().get(DemoApplication.getInstance().nowSelectDevice.getAddress()).getSNCode())) {
                sendEmailWindow();
            } else {
                sendServerOrEmailWindow();
            }
        }
    }

    /**
     * Requests the next chunk from the selected device's BLE connection, with its position taken
     * from how many records are already held.
     */
    private void upData() {
        //按位置读取历史数据
        if (hintDialog.isShowing()) {
            return;
        }
        // Example: 14 records give i = 2, so getReadDataByLocNumber gets 258 and 127; 28 records
        // give 260.
        int i = historyInfoArrayList.size() / 7;
        String mSendBuffer = CreateCtrDataHelper.Companion.getReadDataByLocNumber(256 + i, 127);
        // Assumes ConnectTypeActivity's connection map holds an entry for the selected address.
        ConnectTypeActivity.getInstance().bleCombination.get(DemoApplication.getInstance().nowSelectDevice.getAddress()).startSendData(mSendBuffer);
    }

    /**
     * 判断RecyclerView是否滑动到底部
     */
    private boolean isSlideToBottom(RecyclerView recyclerView) {
        // A view counts as at the bottom once its visible extent plus scroll offset reaches the
        // full scroll range.
        if (recyclerView == null) return false;
        if (recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset()
                >= recyclerView.computeVerticalScrollRange())
            return true;
        return false;
    }

    /**
     * Each call builds a fresh dialog, so the isShowing check only guards against that new
     * instance.
     */
    public void sendServerOrEmailWindow() {
        serverOrEmailWindowHint = new ServerOrEmailWindowHint(this, R.style.dialog_style,
                new ServerOrEmailWindowHint.PeriodListener() {
                    @Override
                    public void sendServier() {
                        // Lets sendHistoryInfo show the success toast for this upload.
                        showToast = true;
                        sendHistoryInfo();
                        loadingDialog.showAndTime(5);
                    }

                    @Override
                    public void sendEmail() {
                        sendEmailWindow();
                    }
                });
        if (serverOrEmailWindowHint.isShowing())
            return;
        serverOrEmailWindowHint.show();
    }

    public void sendEmailWindow() {
        sendEmailWindowHint = new SendEmailWindowHint(this, R.style.dialog_style, getString(R.string.fason_youxiang),
                new SendEmailWindowHint.PeriodListener() {
                    @Override
                    public void refreshListener(String emailAddress) {
                        sendXlsxFile(emailAddress);
                    }
                });
        if (sendEmailWindowHint.isShowing())
            return;
        sendEmailWindowHint.show();
    }
    /**
     * Builds an .xlsx file in the cache directory, with a history sheet and a live-data sheet, and
     * mails it as an attachment to the given address.
     */
    public void sendXlsxFile(String emailAddress) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
        String format = sdf.format(new Date());
        String path = getCacheDir().getPath();
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        // The file name is fixed, so every export overwrites the previous file.
        String fileName = "/" + getString(R.string.shebei_shuju_jilu) + ".xlsx";
        // Column headers for the history sheet; their order has to match what
        // ExcelUtil.writeObjListToExcel writes for each record.
        String[] title = {getString(R.string.guzhang_shijian), getString(R.string.guzhang_id), getString(R.string.guzhang_dongzuo), getString(R.string.zong_dianya), getString(R.string.dian_liu), "SOC", getString(R.string.chondian_mos), getString(R.string.fangdian_mos3), getString(R.string.zuigao_dianya3)
                , getString(R.string.weizhi_zuigao_dianya), getString(R.string.zuidi_dianya3), getString(R.string.weizhi_zuidi_dianya), getString(R.string.zuigao_wendu), getString(R.string.weizhi_zuigao_wendu), getString(R.string.zuidi_wendu), getString(R.string.weizhi_zuidi_wendu), getString(R.string.guzhang_ma)};
        //表格标题
        String headerName1 = getString(R.string.lishi_gaojing_jilu_xiangqing);

        // Column headers for the live-data sheet; getDataList adds its values in exactly this
        // order, one per header.
        String[] title1 = {"DeviceName", getString(R.string.zong_ya), getString(R.string.dianliu_shuju), "SOC", getString(R.string.zuigao_danti_dianya), getString(R.string.zuidi_danti_dianya), getString(R.string.zuigao_danti_wendu), getString(R.string.zuidi_danti_wendu), getString(R.string.chongfang_dian_zhuangtai),
                getString(R.string.eding_ronglian), getString(R.string.dianchi_shengyu_ronglian), getString(R.string.dianchi_shulian), getString(R.string.dianchi_wendu_chuangan_qi_shulian), getString(R.string.dianchi_shiyon_xunhuan), getString(R.string.junhen_zhuangtai), getString(R.string.chondian_mos_zhuangtai), getString(R.string.fangdian_mos_zhuangtai), getString(R.string.ya_cha2),
                 getString(R.string.gong_lv2), getString(R.string.shengyu_licheng),getString(R.string.junhen_dianliu),getString(R.string.dangti_dianchi_dianya),getString(R.string.dangti_dianchi_wendu),getString(R.string.guzhang_xinxi2)};

        String headerName2 = getString(R.string.shishi_shuju_xiangqing);
        // Fills dataList before the workbook is written.
        getDataList();

        String filePath = path + fileName;
        //初始化excel文件
        ExcelUtil.initExcel(filePath, headerName1, title, headerName2, title1, false);
        //写入历史数据
        ExcelUtil.writeObjListToExcel(historyInfoArrayList, filePath, this);

        // dataList is either empty (data missing) or full, so this skips the live sheet when no
        // run data exists.
        if (dataList.size() > 1) {
            ExcelUtil.writeObjListToExcel2(dataList, filePath, this, 1);
        }
        File inputFile = new File(path + "/" + fileName);
        // fileName.substring(1) drops the leading slash for the attachment name; the address is
        // passed twice as two separate arguments.
        HttpHelper.getInstance().sendEmailFile(this, ConnectTypeActivity.getInstance().getString(R.string.shebei_shuju), ConnectTypeActivity.getInstance().getString(R.string.shebei_shuju_chakan_fujian), emailAddress,
                emailAddress, fileName.substring(1), inputFile);
    }

    private void bindReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("BROADCAST_SEND_E_MAIL_REPLY");
        filter.addAction("BROADCAST_READ_HISTORY_REPLY");
        // RECEIVER_NOT_EXPORTED restricts delivery to broadcasts from this app.
        mContext.registerReceiver(broadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEventMessage(MessageWrap messageWrap) {
        // Only events whose code equals the selected device's address count, and the dialog
        // appears only if this screen is in front.
        if (messageWrap.getMsgCode().equalsIgnoreCase(DemoApplication.getInstance().nowSelectDevice.getAddress())) {
            if (Utils.isActivityTop(HistoryActivity.class, mContext)) {
                if (!hintDialog.isShowing())
                    hintDialog.show();

            }
        }
    }

    /**
     * Uploads the loaded history under the device's SN code; a failed SNCodeCheck just closes the
     * loading dialog without uploading.
     */
    private void sendHistoryInfo() {
        if (!Utils.SNCodeCheck(DataAnalysisHelper.Companion.getDeviceStateMap().get(DemoApplication.getInstance().nowSelectDevice.getAddress()).getSNCode())) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismissAndTime();
            }
            return;
        }
        HttpHelper.getInstance().sendHistoryInfo(DataAnalysisHelper.Companion.getDeviceStateMap().get(DemoApplication.getInstance().nowSelectDevice.getAddress()).getSNCode(),
                historyInfoArrayList,
                new HttpHelper.HttpCallBack() {
                    @Override
                    public void onSuccess(int code, Object response) {
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismissAndTime();
                        }
                        // The flag is reset here, so each server-upload choice shows at most one
                        // success toast.
                        if (showToast) {
                            showToast(getString(R.string.shangbao_chenggong));
                            showToast = false;
                        }
                    }

                    @Override
                    public void onError(int code, String error) {
                        // The error text is shown only if the loading dialog was still open.
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismissAndTime();
                            showToast(error);
                        }
                    }
                });
    }



    /**
     * Values for the live-data sheet, in the same order as title1 in sendXlsxFile.
     */
    List<String> dataList = new ArrayList<>();
    /**
     * Decodes the device's run and settings arrays into display strings; if either array is empty
     * the list is cleared, so callers see all fields or none.
     */
    private void getDataList() {

        dataList.clear();
        if (DataAnalysisHelper.Companion.getDeviceStateMap().get(DemoApplication.getInstance().nowSelectDevice.getAddress()) == null) {
            return;
        }
        DeviceWorkInfo deviceWorkInfo = DataAnalysisHelper.Companion.getDeviceStateMap().get(DemoApplication.getInstance().nowSelectDevice.getAddress());

        // Device name goes first, matching the DeviceName column.
        dataList.add(DemoApplication.getInstance().nowSelectDevice.getNameLong());
        if (deviceWorkInfo.getContentByteArrayByReadRun().size() < 1) {
            dataList.clear();
            return;
        }
        // Total voltage in tenths: a raw 532 becomes "53.2V".
        dataList.add(String.format("%.1f", ((int) deviceWorkInfo.getContentByteArrayByReadRun().get(40)) * 0.1) + "V");
        // Current is stored with an offset of 30000 in tenths: a raw 30150 gives 15.0 A, and 29900
        // gives -10.0 A.
        double dMaoDianLiu = (((int) deviceWorkInfo.getContentByteArrayByReadRun().get(41)) - 30000) * 0.1;
        String fMaxCell = String.format("%.2f", 0.001F * (float) (int) deviceWorkInfo.getContentByteArrayByReadRun().get(12));
        String fMinCell = String.format("%.2f", 0.001F * (float) (int) deviceWorkInfo.getContentByteArrayByReadRun().get(14));

        // Current is multiplied by a fixed factor only when the formatted max and min cell values
        // equal one of these exact string pairs.
        if (fMaxCell.equals("3.71") && fMinCell.equals("2.71"))
            dMaoDianLiu *= 3.472;
        else if (fMaxCell.equals("3.72") && fMinCell.equals("2.72")) {
            dMaoDianLiu *= 3.37;
        }
        dataList.add(String.format("%.1f", dMaoDianLiu) + "A");
        dataList.add(MiscUtil.getSOCData(((float) (int) deviceWorkInfo.getContentByteArrayByReadRun().get(42)) * 0.1F) + "%");
        // Millivolts to volts: 3312 becomes "3.312V".
        dataList.add(String.format("%.3f", ((float) (int) deviceWorkInfo.getContentByteArrayByReadRun().get(43)) / 1000.0F) + "V");
        dataList.add(String.format("%.3f", ((float) (int) deviceWorkInfo.getContentByteArrayByReadRun().get(44)) / 1000.0F) + "V");
        // Temperature stored with an offset of 40: a raw 65 becomes "25℃".
        dataList.add(((int) deviceWorkInfo.getContentByteArrayByReadRun().get(45)) - 40 + "℃");
        dataList.add(((int) deviceWorkInfo.getContentByteArrayByReadRun().get(46)) - 40 + "℃");
        String SCost = "";
        // States 0, 1 and 2 map to text; any other code leaves an empty field so the columns stay
        // aligned.
        switch ((int) deviceWorkInfo.getContentByteArrayByReadRun().get(47)) {
            case 0://静置
                SCost = getString(R.string.jingzhi);
                break;
            case 1://充电
                SCost = getString(R.string.chongdian);
                break;
            case 2://放电
                SCost = getString(R.string.fangdian);
                break;
            default:
                break;
        }
        dataList.add(SCost);

        // The rated capacity comes from the settings array, so without it the whole sheet is
        // dropped.
        if (deviceWorkInfo.getContentByteArrayByReadSet().size() < 1) {
            dataList.clear();
            return;
        }
        dataList.add(String.format("%.1f", ((float) (int) deviceWorkInfo.getContentByteArrayByReadSet().get(0)) / 10f) + "AH");
        dataList.add(String.format("%.1f", (float) (int) deviceWorkInfo.getContentByteArrayByReadRun().get(48) * 0.1) + "AH");
        dataList.add("" + deviceWorkInfo.getContentByteArrayByReadRun().get(49));
        // The temperature sensor count is capped at 8, the same cap used for the temperature list
        // below.
        if ((int) deviceWorkInfo.getContentByteArrayByReadRun().get(50) > 8)
            dataList.add("" + 8);
        else
            dataList.add("" + (int) deviceWorkInfo.getContentByteArrayByReadRun().get(50));
        dataList.add("" + deviceWorkInfo.getContentByteArrayByReadRun().get(51));
        String CKaiGuan = "";
        // The next three switches map 0 and 1 to text and anything else to an empty string,
        // resetting CKaiGuan before each one.
        switch ((int) deviceWorkInfo.getContentByteArrayByReadRun().get(52)) {
            case 0:
                CKaiGuan = getString(R.string.guangbi);
                break;
            case 1:
                CKaiGuan = getString(R.string.kaiqi);
                break;
            default:
                break;
        }
        dataList.add(CKaiGuan);
        CKaiGuan = "";
        switch ((int) deviceWorkInfo.getContentByteArrayByReadRun().get(53)) {
            case 0:
                CKaiGuan = getString(R.string.guangbi);
                break;
            case 1:
                CKaiGuan = getString(R.string.kaiqi);
                break;
            default:
                break;
        }
        dataList.add(CKaiGuan);
        CKaiGuan = "";
        switch ((int) deviceWorkInfo.getContentByteArrayByReadRun().get(54)) {
            case 0:
                CKaiGuan = getString(R.string.guangbi);
                break;
            case 1:
                CKaiGuan = getString(R.string.kaiqi);
                break;
            default:
                break;
        }
        dataList.add(CKaiGuan);
        dataList.add(String.format("%.3f", (float) (int) deviceWorkInfo.getContentByteArrayByReadRun().get(56) / 1000f) + "V");
        dataList.add(String.format("%.3f", (float) (int) deviceWorkInfo.getContentByteArrayByReadRun().get(57) / 1000f) + "KW");
        if (!deviceWorkInfo.getStrLiChengHex().equalsIgnoreCase("")) {
            // Mileage arrives as a hex string in tenths: "3E8" is 1000, giving "100.000KM".
            dataList.add(String.format("%.3f", Integer.parseInt(deviceWorkInfo.getStrLiChengHex(), 16) / 10f) + "KM");
            dataList.add(deviceWorkInfo.getFJunHengDianLiu() + "A");
        } else {
            // With no mileage, both the mileage and balance-current columns get "0".
            dataList.add("0");
            dataList.add("0");
        }
        // Cells with no stored voltage are written as "0.00V", so the list always has as many
        // entries as the cell count at index 49.
        int debugCellNumber = (int) deviceWorkInfo.getContentByteArrayByReadRun().get(49);
        String voltages = "";
        for (int i = 0; i < debugCellNumber; i++) {
            if (deviceWorkInfo.getBatteryVArray().size() > i) {
                voltages += deviceWorkInfo.getBatteryVArray().get(i) + " , ";
            } else {
                voltages += "0.00V" + " , ";
            }
        }
        // Shorter than one " , " separator means nothing was added; otherwise the last two
        // characters are cut off the trailing separator.
        if (voltages.length() < 3) {
            dataList.add("");
        } else {
            dataList.add(voltages.substring(0, voltages.length() - 2));
        }
        int debugNUMT = (int) deviceWorkInfo.getContentByteArrayByReadRun().get(50);
        if (debugNUMT > 8) {
            debugNUMT = 8;
        }
        String temper = "";
        // Unlike voltages, missing temperatures are skipped rather than filled in.
        for (int i = 0; i < debugNUMT; i++) {
            if (i < deviceWorkInfo.getBatteryTemperArray().size()) {
                temper += deviceWorkInfo.getBatteryTemperArray().get(i) + " , ";
            }
        }
        if (temper.length() < 3) {
            dataList.add("");
        } else {
            dataList.add(temper.substring(0, temper.length() - 2));
        }
        String error = "";
        // Alarm texts are joined with the same separator and trimmed the same way.
        for (int i = 0; i < alarmInfoList.size(); i++) {
            error += alarmInfoList.get(i) + " , ";
        }
        if (error.length() < 3) {
            dataList.add("");
        } else {
            dataList.add(error.substring(0, error.length() - 2));
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(broadcastReceiver);
        // Clears the shared device list itself, so the history is empty the next time this screen
        // opens.
        historyInfoArrayList.clear();
        EventBus.getDefault().unregister(this);
    }
}
