/*
 * Covers the BLE history list, its export and upload, and firmware upgrades, against one
 * BatteryStandIn and a ServerStandIn started in each test. openControl() lets the overview
 * reconnect a battery saved in preferences and opens its control screen. From there, follow()
 * builds each next screen from the intent the previous one started. Waits step real time and the
 * main looper together in 50 ms slices and end in assertions, as pass(), awaitToast() and
 * awaitDialog() do. Firmware files are built in the test, as S-records from s3() or as a raw
 * image, and are stored on the server under a security code before the upgrade row asks for that
 * code.
 */
package com.inuker.bluetooth;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.inuker.bluetooth.NEWBLE.ConnectTypeActivity;
import com.inuker.bluetooth.NEWBLE.HistoryActivity;
import com.inuker.bluetooth.NEWBLE.HistoryDetailsActivity;
import com.inuker.bluetooth.NEWBLE.LiveDataActivity;
import com.inuker.bluetooth.NEWBLE.MainConnectListActivity;
import com.inuker.bluetooth.NEWBLE.MainControlActivity;
import com.inuker.bluetooth.NEWBLE.OtaActivity;
import com.inuker.bluetooth.NEWBLE.SystemActivity;
import com.inuker.bluetooth.view.AreaDownloadFirmwareWindow;
import com.inuker.bluetooth.view.AreaSecurityCodeWindow;
import com.inuker.bluetooth.view.OtaFailDailog;
import com.inuker.bluetooth.view.OtasuccessDailog;
import com.inuker.bluetooth.view.SendEmailWindowHint;
import com.inuker.bluetooth.base.DemoApplication;
import com.inuker.bluetooth.bulltron.R;
import com.inuker.bluetooth.data.DataAnalysisHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import standin.BatteryStandIn;
import standin.BleBatteries;
import standin.ServerStandIn;
import standin.TestPhone;

/** BLE history (list, details, export, upload) and the firmware upgrade. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothHistoryAndFirmwareTest {
    /** A new battery for each test: the app's Bluetooth client outlives a test and keeps its links. */
    private static int tests;
    /**
     * Each instance bumps the shared counter, so test n uses a battery whose last MAC byte is n in
     * hex, for example C8:47:80:12:35:03 for the third test.
     */
    private final String MAC = String.format("C8:47:80:12:35:%02X", ++tests);
    private BatteryStandIn battery;
    private ServerStandIn server;
    /**
     * Kept so tearDown can pause the control screen. It stays null in a test that never opened it.
     */
    private ActivityController<MainControlActivity> control;
    private MainControlActivity main;

    @Before
    public void setUp() {
        TestPhone.setUp();
        DataAnalysisHelper.Companion.getDeviceStateMap().clear();   // a fresh app holds no battery data
        server = ServerStandIn.start();
        // The BleBatteries object is not kept, because only the battery it registered is used
        // afterwards.
        battery = new BleBatteries().add(new BatteryStandIn("DL-Pack", MAC));
    }

    @After
    public void tearDown() {
        if (control != null) {
            control.pause();   // stops its poll timer, a thread that would outlive the test
        }
        // Runs whether or not a control screen was opened.
        server.stop();
    }

    /** Real and looper time pass together. */
    private static void pass(int ms) throws Exception {
        // ms / 50 rounds down: pass(1000) makes 20 steps of 50 ms, and pass(30) makes none.
        for (int i = 0; i < ms / 50; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private static <T extends Activity> T follow(Activity from, Class<T> cls) {
        // Robolectric returns null when no activity was started, so the next line then fails with
        // an exception instead of a clear assertion message.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        // setup() takes the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The remembered battery connects on the overview; tapping it opens its control screen. */
    private void openControl() throws Exception {
        // Saves the battery in the "name,mac;" form that the list screen reads, so it reconnects
        // without a scan.
        DemoApplication.getInstance().saveValueBySharedPreferences("BLE_MAC_LIST", "DL-Pack," + MAC + ";");
        MainConnectListActivity list = Robolectric.buildActivity(MainConnectListActivity.class).setup().get();
        // Gives the reconnect one second before the overview row is tapped.
        pass(1000);
        ListView devices = ConnectTypeActivity.getInstance().findViewById(R.id.listview);
        // performItemClick needs a row view, so one is built from the adapter for position 0
        // instead of waiting for layout.
        devices.performItemClick(devices.getAdapter().getView(0, null, devices), 0, 0);
        // The row tap started MainControlActivity, so its intent is read from the list activity.
        Intent next = shadowOf(list).getNextStartedActivity();
        control = Robolectric.buildActivity(MainControlActivity.class, next).setup();
        main = control.get();
        // Lets the first polls fill the control screen.
        pass(1500);
    }

    private HistoryActivity openHistory() throws Exception {
        openControl();
        // The history button sits on the live tab, reached through the LiveDataActivity singleton.
        // The history screen is started from the control screen, which is why follow() reads
        // main's intent.
        LiveDataActivity.Companion.getInstance().findViewById(R.id.tvHistory).performClick();
        HistoryActivity history = follow(main, HistoryActivity.class);
        // Gives the first page of records time to load.
        pass(1500);
        return history;
    }

    @Test
    public void historyPagesThroughTheRecordsAndOpensOne() throws Exception {
        HistoryActivity history = openHistory();
        RecyclerView rows = history.findViewById(R.id.recyclerView);
        // Before any scrolling, only the first page of 28 records is listed.
        assertEquals(28, rows.getAdapter().getItemCount());
        View first = rows.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("1", text(first, R.id.tvNumber));
        // tvNumber is the row's position counted from 1. The time is shown without zero padding
        // and with two spaces before the hour.
        assertEquals("2", text(first, R.id.tvID));
        assertEquals("2024-2-2  1:7:13", text(first, R.id.tvTime));

        // Scrolling far past the end loads further pages until every record the battery holds is
        // listed.
        rows.scrollBy(0, 100000);
        pass(1000);
        assertEquals(BatteryStandIn.HISTORY_RECORDS, rows.getAdapter().getItemCount());

        rows.scrollToPosition(0);
        // Idling lets the RecyclerView lay out its top rows again, so the view holder for position
        // 0 can be found.
        shadowOf(Looper.getMainLooper()).idle();
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.llItem).performClick();
        HistoryDetailsActivity details = follow(history, HistoryDetailsActivity.class);
        View d = details.getWindow().getDecorView();
        // The details screen shows the same time with a single space, together with that record's
        // fields.
        assertEquals("2024-2-2 1:7:13", text(d, R.id.tvFaultTime));
        assertEquals("52.7", text(d, R.id.tvVoltage));
        assertEquals("-8.0", text(d, R.id.tvElectricity));
        assertEquals("76.0", text(d, R.id.tvSOC));
        assertEquals("ON", text(d, R.id.tvRecharge));
        assertEquals("OFF", text(d, R.id.tvDischarge));
        assertEquals("3.30", text(d, R.id.tvHighVoltage));
        assertEquals("7", text(d, R.id.tvLowVoltageNumber));
        assertEquals("27", text(d, R.id.tvHighTemperature));
        assertEquals("01", text(d, R.id.tvFaultCode));
    }

    /** Waits up to 5 s for a toast with this text. */
    private static void awaitToast(String text) throws Exception {
        // Checked before each step, so 100 steps of 50 ms cap the wait at 5 s.
        for (int i = 0; i < 100 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
            pass(50);
        }
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** With no valid serial number, the send button offers mail only. */
    private void mailTo(HistoryActivity history, String address) {
        history.findViewById(R.id.imgSendEmail).performClick();
        // Fails unless the send icon opened the mail dialog. The address is then typed and
        // confirmed in that same latest dialog.
        assertTrue(dialog() instanceof SendEmailWindowHint);
        ((EditText) dialog().findViewById(R.id.etEmail)).setText(address);
        dialog().findViewById(R.id.confirm_btn).performClick();
    }

    @Test
    public void exportMailsTheWorkbookAndToastsTheAnswer() throws Exception {
        for (int i = 0; i < 12; i++) {
            // Fills all twelve registers from REG_SERIAL with 0xFFFF, the case the mailTo() helper
            // is written for.
            battery.setRegister(BatteryStandIn.REG_SERIAL + i, 0xFFFF);
        }
        HistoryActivity history = openHistory();
        mailTo(history, " ");
        // A blank address is refused at once with a toast, and the dialog stays open for another
        // try.
        assertEquals(history.getString(R.string.youjian_hao_bukong), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog().isShowing());
        mailTo(history, "owner.example");
        // The address owner.example ends with the fasong_shibai2 toast.
        awaitToast(history.getString(R.string.fasong_shibai2));
        mailTo(history, "owner@mail.example");
        awaitToast(history.getString(R.string.fasong_chenggong));

        String name = history.getString(R.string.shebei_shuju_jilu) + ".xlsx";
        // The workbook is written to the cache directory under the localized shebei_shuju_jilu
        // name with .xlsx added.
        assertTrue(new File(history.getCacheDir(), name).exists());
        var mails = server.getUploads("SendMail/Send");
        // The last mail posted is the one sent to the accepted address.
        var mail = mails.get(mails.size() - 1);
        assertEquals("owner@mail.example", mail.fields.get("toAddress"));
        assertEquals(name, mail.fields.get("attachmentFileName"));
        try (XSSFWorkbook book = new XSSFWorkbook(new ByteArrayInputStream(mail.files.get("file")))) {
            // Row 0 plus the 28 records from the first page, with the first record's time in row
            // 1.
            assertEquals(29, book.getSheetAt(0).getPhysicalNumberOfRows());
            assertEquals("2024-2-2 1:7:13", book.getSheetAt(0).getRow(1).getCell(0).getStringCellValue());
            // The second sheet starts its row 1 with the battery's name and fills 24 cells.
            assertEquals("DL-Pack", book.getSheetAt(1).getRow(1).getCell(0).getStringCellValue());
            assertEquals(24, book.getSheetAt(1).getRow(1).getPhysicalNumberOfCells());
        }
    }

    @Test
    public void uploadPostsTheRecordsUnderTheSerialNumber() throws Exception {
        HistoryActivity history = openHistory();
        history.findViewById(R.id.imgSendEmail).performClick();
        // With the default serial registers, the send dialog offers llSendServer, which uploads
        // the records without asking for an address.
        dialog().findViewById(R.id.llSendServer).performClick();
        awaitToast(history.getString(R.string.shangbao_chenggong));
        // The first SaveHistoricalLogs upload has a JSON array as its body, one object per listed
        // record.
        JSONArray records = new JSONArray(server.getUploads("SaveHistoricalLogs").get(0).body);
        assertEquals(28, records.length());
        JSONObject first = records.getJSONObject(0);
        // IotId is SN followed by the MAC without colons, for example SNC84780123501 for the first
        // test's battery.
        assertEquals("SN" + MAC.replace(":", ""), first.getString("IotId"));
        assertEquals("2024-2-2 1:7:13", first.getString("ReportingTime"));
        // ErrCode matches the ID column of the first list row.
        assertEquals("2", first.getString("ErrCode"));
    }

    /** An S3 record of 16 data bytes at this address. */
    private static String s3(int address, String text) {
        // copyOf pads a short text with zero bytes and cuts a long one to 16, so each record
        // carries exactly 16 data bytes.
        byte[] data = Arrays.copyOf(text.getBytes(), 16);
        // 0x15 is 21, the byte count: 4 address bytes, 16 data bytes and 1 checksum byte.
        StringBuilder line = new StringBuilder(String.format("15%08X", address));
        // The checksum sums the count byte, the four address bytes and then, in the loop, each
        // data byte.
        int sum = 0x15 + (address >>> 24) + (address >> 16 & 0xFF) + (address >> 8 & 0xFF) + (address & 0xFF);
        for (byte b : data) {
            line.append(String.format("%02X", b & 0xFF));
            sum += b & 0xFF;
        }
        // The record ends with the one's complement of the sum's low byte. A sum of 0x1234 would
        // give ~0x34 & 0xFF = 0xCB.
        return "S3" + line + String.format("%02X", ~sum & 0xFF) + "\n";
    }

    /** The system tab's upgrade row asks for the security code; the code is entered. */
    private void upgradeRowWithCode(String code) throws Exception {
        openControl();
        main.findViewById(R.id.tvSystem).performClick();
        pass(500);
        // SystemActivity is fetched by name from the control screen's manager after the tab has
        // had 500 ms to open.
        SystemActivity system = (SystemActivity) main.getMactivityManager().getActivity("SystemActivity");
        // The lyshengji row opens the security code dialog that enterCode() fills in.
        system.findViewById(R.id.lyshengji).performClick();
        enterCode(code);
    }

    private static void enterCode(String code) {
        // Fails unless the code dialog is the latest one shown.
        assertTrue(dialog() instanceof AreaSecurityCodeWindow);
        ((EditText) dialog().findViewById(R.id.etRandomNumber)).setText(code);
        dialog().findViewById(R.id.confirm_btn).performClick();
    }

    /** The firmware offer is accepted: the download starts and OtaActivity opens. */
    private OtaActivity acceptDownload() throws Exception {
        // Up to 200 steps of 50 ms, 10 s in all, for the server's answer to become the download
        // offer.
        for (int i = 0; i < 200 && !(dialog() instanceof AreaDownloadFirmwareWindow); i++) {
            pass(50);
        }
        // The offer names the version that was stored on the server.
        assertTrue(text(dialog().getWindow().getDecorView(), R.id.tvVersions).endsWith("V1.0.4"));
        dialog().findViewById(R.id.confirm_btn).performClick();
        // OtaActivity is started from the control screen, so its intent is read from main.
        return follow(main, OtaActivity.class);
    }

    /** Firmware V1.0.4 is offered for security code AB12; the user asks for it with "ab12". */
    private OtaActivity startUpgrade() throws Exception {
        // A header record, then four 16-byte data records at consecutive addresses from 0x08004000
        // with V1.0.4 in the first, then a closing record.
        String s19 = "S00600004844521B\n" + s3(0x08004000, "V1.0.4") + s3(0x08004010, "boot-vectors")
                + s3(0x08004020, "application") + s3(0x08004030, "end") + "S70508004000AE\n";
        return startUpgrade(s19.getBytes());
    }

    private OtaActivity startUpgrade(byte[] file) throws Exception {
        // The firmware is stored under AB12 before the row is tapped, so the lookup that the
        // entered code starts can find it.
        server.putFirmware("AB12", "V1.0.4", file);
        upgradeRowWithCode("ab12");
        return acceptDownload();
    }

    private static void awaitDialog(Class<? extends Dialog> cls) throws Exception {
        // Checked before each step, 5 s at most.
        for (int i = 0; i < 100 && !cls.isInstance(dialog()); i++) {
            pass(50);
        }
        assertTrue(cls.isInstance(dialog()));
    }

    @Test
    public void firmwareUpgradeSendsTheFileAndShowsTheNewVersion() throws Exception {
        OtaActivity ota = startUpgrade();
        // The OTA screen shows the version about to be flashed.
        assertTrue(text(ota.getWindow().getDecorView(), R.id.tvyushengji).endsWith("V1.0.4"));
        ProgressBar bar = ota.findViewById(R.id.progressBar1);
        awaitDialog(OtasuccessDailog.class);
        // The bar is full by the time the success dialog shows.
        assertEquals(100, bar.getProgress());
        dialog().findViewById(R.id.tvok).performClick();
        assertTrue(ota.isFinishing());

        // Pausing and resuming the control screen, then waiting, is what lets the system tab show
        // the new firmware.
        control.pause().resume();
        pass(1500);
        SystemActivity system = (SystemActivity) main.getMactivityManager().getActivity("SystemActivity");
        assertTrue(text(system.getWindow().getDecorView(), R.id.tvFirmware).endsWith(" V1.0.4"));
        // The upgrade is logged to the server with Status true.
        assertEquals("true", server.getUploads("SaveUpgradeLogs").get(0).fields.get("Status"));
    }

    @Test
    public void aBatteryRejectingTheFileFailsAndRetryAsksForTheCodeAgain() throws Exception {
        // The battery refuses the transfer, so the upgrade ends in OtaFailDailog.
        battery.setRejectOta(true);
        OtaActivity ota = startUpgrade();
        awaitDialog(OtaFailDailog.class);
        // tvupgrade closes the OTA screen and shows the security code dialog again, so a retry
        // starts from the code.
        dialog().findViewById(R.id.tvupgrade).performClick();
        assertTrue(ota.isFinishing());
        assertTrue(dialog() instanceof AreaSecurityCodeWindow);
        assertTrue(dialog().isShowing());
    }

    @Test
    public void aBinImageGoesInPacketsAndARejectedPacketFails() throws Exception {
        byte[] bin = new byte[384];
        // Fills the 384 bytes with i * 7 cut to a byte. The next line then overwrites the first
        // seven with V1.0.4 and a NUL.
        for (int i = 0; i < bin.length; i++) bin[i] = (byte) (i * 7);
        System.arraycopy("V1.0.4\0".getBytes(), 0, bin, 0, 7);
        battery.setRejectOta(true);
        startUpgrade(bin);
        awaitDialog(OtaFailDailog.class);
        // The first attempt is refused, and its retry button brings back the code dialog.
        dialog().findViewById(R.id.tvupgrade).performClick();
        battery.setRejectOta(false);
        // With the battery accepting again, the same code leads to a second download and transfer.
        enterCode("ab12");
        OtaActivity ota = acceptDownload();
        awaitDialog(OtasuccessDailog.class);
        assertEquals(100, ((ProgressBar) ota.findViewById(R.id.progressBar1)).getProgress());
        dialog().findViewById(R.id.tvok).performClick();
        control.pause().resume();
        pass(1500);
        SystemActivity system = (SystemActivity) main.getMactivityManager().getActivity("SystemActivity");
        assertTrue(text(system.getWindow().getDecorView(), R.id.tvFirmware).endsWith(" V1.0.4"));
        // distinct keeps the order of first sight, so the log must hold a failure before the
        // success.
        assertEquals(List.of("false", "true"), server.getUploads("SaveUpgradeLogs").stream().map(u -> u.fields.get("Status")).distinct().collect(Collectors.toList()));
    }

    @Test
    public void anUnknownCodeOrAnUnusableFileEndsTheUpgrade() throws Exception {
        server.putFirmware("AB12", "V1.0.4", "too short to flash!".getBytes());
        // The code zz99 matches nothing stored, which gives the chaxun_gujian_shibai toast with
        // "error" appended.
        upgradeRowWithCode("zz99");
        awaitToast(main.getString(R.string.chaxun_gujian_shibai) + "error");
        enterCode("ab12");
        // ab12 finds V1.0.4, but the 19-byte file cannot be flashed: the fail dialog shows and the
        // latest toast is xiazai_shibai.
        acceptDownload();
        awaitDialog(OtaFailDailog.class);
        assertEquals(main.getString(R.string.xiazai_shibai), ShadowToast.getTextOfLatestToast());
    }
}
