/*
 * Runs the app's cloud-device control screen under Robolectric against a local server, an IoT
 * cloud object and a simulated battery, then checks what the screens show and which registers the
 * battery ends up holding. Each test sets up its data in setUp, optionally edits battery
 * registers, and then calls openDevice. openDevice logs in, waits for the home list, opens the
 * first row and returns once the live-data tab shows a percentage. Background work runs on real
 * threads, so every wait goes through await, which advances the main looper and real time
 * together. Helpers reach views by id in an activity or in the latest dialog.
 */
package com.inuker.bluetooth;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static standin.BatteryStandIn.*;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.view.View;
import android.widget.*;

import androidx.recyclerview.widget.RecyclerView;

import com.inuker.bluetooth.activity.*;
import com.inuker.bluetooth.adapter.DianChiNumberAdapter;
import com.inuker.bluetooth.base.DemoApplication;
import com.inuker.bluetooth.bulltron.R;
import com.inuker.bluetooth.data.CreateCtrDataHelper;
import com.inuker.bluetooth.util.FindDeviceIP;
import com.inuker.bluetooth.view.ProhibitOtaDailog;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.function.BooleanSupplier;
import java.util.stream.IntStream;

import standin.*;

/** A cloud device's control screen, opened from the home list after logging in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class CloudControlTest {
    private static final String PHONE = "13800000008", PWD = "Secret88", CODE = "code-control";
    /**
     * The cloud object comes from a static get(), so it is shared by every test; setUp registers a
     * fresh auth code, device and binding each time.
     */
    private final IoTCloudStandIn cloud = IoTCloudStandIn.get();
    private final android.app.Application app = RuntimeEnvironment.getApplication();
    private ServerStandIn server;
    private BatteryStandIn battery;
    private String iotId;
    private LanBatteryStandIn lan;
    /**
     * Kept between openDevice calls so a second call can destroy the previous control screen and
     * open the device again from the same home screen.
     */
    private ActivityController<WIFIMainControlActivity> device;
    /**
     * Set only by the first openDevice call in a test; later calls reuse it instead of logging in
     * again.
     */
    private Activity home;

    @Before
    public void setUp() {
        TestPhone.setUp();
        // The server must be running and know the user before MyLoginActivity posts the phone and
        // password.
        server = ServerStandIn.start();
        server.addUser(PHONE, PWD);
        cloud.acceptAuthCode(CODE, null, PHONE, PHONE);
        battery = new BatteryStandIn("BAT-W8", "C4:00:00:00:00:08");
        // The returned iotId is the key that later broadcasts, cloud nicknames and properties are
        // checked against.
        iotId = cloud.addDevice("a1WifiBat08", "BATW8", battery);
        cloud.bind(CODE, iotId);
    }

    @After
    public void tearDown() {
        server.stop();
        // lan is created only by the two LAN tests, so it may still be null here.
        if (lan != null) lan.stop();
    }

    /** Lets real and looper time pass together until done (40 s at most). */
    private static void await(BooleanSupplier done) throws Exception {
        // Each of the 800 rounds advances the looper by 50 ms and then sleeps 50 ms of real time,
        // so the limit is 40 s of each. The condition is checked after the looper step, so a
        // condition that is already true still costs one 50 ms step.
        for (int i = 0; i < 800; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.getAsBoolean()) return;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    /**
     * Earlier tests' home screens keep probing for up to 2 s a probe after they fall back to the
     * cloud. Were the LAN battery to answer one, that old screen would link it to its own device.
     */
    private static void awaitEarlierSearchesEnded() throws InterruptedException {
        // Checks every live thread's stack for a frame whose class name starts with FindDeviceIP's
        // name, so nested classes of FindDeviceIP also count. It polls every 100 ms with no limit.
        while (Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
                .anyMatch(frame -> frame.getClassName().startsWith(FindDeviceIP.class.getName()))) {
            Thread.sleep(100);
        }
    }

    private static <T extends Activity> ActivityController<T> start(Activity from, Class<T> cls) throws Exception {
        // A one-element array lets the lambda store the intent it found, because a lambda cannot
        // assign a local variable.
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(cls.getName(), next[0].getComponent().getClassName());
        // setup() takes the new activity through create, start and resume with the captured
        // intent, so its extras reach it as they would on a device.
        return Robolectric.buildActivity(cls, next[0]).setup();
    }

    private static <T extends Activity> T follow(Activity from, Class<T> cls) throws Exception {
        return start(from, cls).get();
    }

    /** Logs in on MyLoginActivity (or backs out of the device open) and taps the device's row in the home list. */
    private WIFIMainControlActivity openDevice() throws Exception {
        if (device != null) {
            // On a second call the old control screen is taken down first, so only one control
            // screen polls the battery at a time.
            device.pause().stop().destroy();
        } else {
            MyLoginActivity login = Robolectric.buildActivity(MyLoginActivity.class).setup().get();
            type(login, R.id.edPhone, PHONE);
            type(login, R.id.edPwd, PWD);
            tap(login, R.id.btnLogin);
            home = follow(login, WifiMainActivity.class);
        }
        ListView list = home.findViewById(R.id.listview);
        // The list fills after a network round trip, so the test waits for the first row instead
        // of reading it right away.
        await(() -> list.getChildCount() > 0);
        list.getChildAt(0).findViewById(R.id.llWIFI).performClick();
        device = start(home, WIFIMainControlActivity.class);
        WIFIMainControlActivity control = device.get();
        // openDevice returns only after the first reading has been decoded, so callers can read
        // the live values at once.
        await(() -> text(control.getMactivityManager().getActivity("WIFILiveDataActivity"), R.id.tvNowValue).contains("%"));
        return control;
    }

    /** The tab activity the control screen shows. */
    private static Activity tab(WIFIMainControlActivity control) {
        String[] names = {"LiveData", "Setting", "System"};
        // getNowShowViewNumber is 1-based: 1 maps to LiveData, 2 to Setting and 3 to System, hence
        // the minus one.
        return control.getMactivityManager().getActivity("WIFI" + names[control.getNowShowViewNumber() - 1] + "Activity");
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private static View root(Object in) {
        // Only an Activity or a Dialog is accepted; any other object fails the cast.
        return (in instanceof Activity ? ((Activity) in).getWindow() : ((Dialog) in).getWindow()).getDecorView();
    }

    private static void tap(Object in, int id) {
        root(in).findViewById(id).performClick();
        // Idling after the click runs the handlers it posted, such as a dialog being shown, before
        // the caller looks at the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(Object in, int id, String text) {
        ((EditText) root(in).findViewById(id)).setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types into a field of the latest dialog. */
    private static void type(int id, String text) {
        type(dialog(), id, text);
    }

    private static String text(Object in, int... ids) {
        StringBuilder sb = new StringBuilder();
        // Each text gets a leading space and substring(1) drops the first one, so the result joins
        // the texts with single spaces and needs at least one id.
        for (int id : ids) sb.append(" ").append(((TextView) root(in).findViewById(id)).getText());
        return sb.substring(1);
    }

    /** Taps a view of the latest dialog (its confirm button by default). */
    private static void ok(int... id) {
        // With no argument the dialog's confirm_btn is tapped; otherwise the first id given is
        // tapped.
        tap(dialog(), id.length == 0 ? R.id.confirm_btn : id[0]);
    }

    private static String pref(String key) {
        return DemoApplication.getInstance().getValueBySharedPreferences(key);
    }

    @Test
    public void openingADeviceSetsItsClockReadsItAndShowsTheLiveData() throws Exception {
        WIFIMainControlActivity control = openDevice();
        // The month gets one added because Calendar months start at 0, so January is stored as 1
        // in the low byte.
        Calendar now = Calendar.getInstance(); // the clock write: YY MM in the first register
        // % binds before <<, and + before | and <<, so this is (two-digit year << 8) | month, with
        // the year in the high byte.
        assertEquals(now.get(Calendar.YEAR) % 100 << 8 | now.get(Calendar.MONTH) + 1, battery.getRegister(REG_TIME));
        Activity live = tab(control);
        assertEquals("76.5% 52.8V 10.5A 554.4W 76.5Ah 25.0 3.306V 3.294V Time to full 2h 14m 16", text(live, R.id.tvNowValue, R.id.tvDYValue,
                R.id.tvDLValue, R.id.tvGLValue, R.id.tvRLValue, R.id.tvWDValue, R.id.tvZuiGao, R.id.tvZuiDi, R.id.tvMOSState, R.id.tvResidueTime, R.id.tvDianChiMaxNumber));
        assertEquals(16, ((RecyclerView) live.findViewById(R.id.gridView)).getAdapter().getItemCount());
        assertEquals(R.drawable.img_switch_on, shadowOf(((ImageView) live.findViewById(R.id.imgCDMOS)).getDrawable()).getCreatedFromResId());

        // SOC and remaining capacity are in tenths, so 500 reads as 50%.
        battery.setRegister(REG_SOC, 500);
        battery.setRegister(REG_REMAINING, 500);
        // Current is stored as 30000 plus tenths of an amp. 30000 - 200 is -200 tenths, which
        // shows as -20.0A, and a negative current turns "Time to full" into "Time to empty".
        battery.setRegister(REG_CURRENT, 30000 - 200);
        battery.setRegister(REG_STATE, 2);
        tap(live, R.id.llshuaxin);
        Dialog refreshing = dialog();
        assertEquals(live.getString(R.string.shuaxins), text(refreshing, R.id.loading_text));
        // The refresh dialog must close and the new SOC must show; either alone could still be the
        // old reading.
        await(() -> text(live, R.id.tvNowValue).equals("50%") && !refreshing.isShowing());
        assertEquals("-20.0A Time to empty 2h 30m", text(live, R.id.tvDLValue, R.id.tvMOSState, R.id.tvResidueTime));
    }

    @Test
    public void aPackOfMoreThan32CellsShowsEachCellAndReportsItsOwnDateAndSerial() throws Exception {
        battery.setRegister(REG_CELL_COUNT, 36);
        // Only the last four cells get distinct voltages, 3310 to 3313 mV, so the 36th grid item
        // must read 3.313V. That shows cells past 32 are read too.
        for (int i = 0; i < 4; i++) battery.setRegister(REG_LAST_CELL_MV + i, 3310 + i);
        // The production date packs year and month the same way as the clock register.
        battery.setRegister(REG_PRODUCTION_DATE, 25 << 8 | 11);
        WIFIMainControlActivity control = openDevice();
        RecyclerView grid = tab(control).findViewById(R.id.gridView);
        assertEquals(36, grid.getAdapter().getItemCount());
        for (String reply : new String[]{"BROADCAST_READ_COMMUNICATION_PRODUCT_DATE", "BROADCAST_BMS_OTA_DATA_SNCODE"}) {
            // Both replies are matched by the device's iotId in BLE_MAC, so a broadcast from
            // another device cannot satisfy the wait.
            await(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> reply.equals(i.getAction()) && iotId.equals(i.getStringExtra("BLE_MAC"))));
        }
        assertEquals("3.313V", ((DianChiNumberAdapter) grid.getAdapter()).getmDataList().get(35));
        await(() -> !server.getUploads("SaveThing").isEmpty());
        ServerStandIn.Upload saveThing = server.getUploads("SaveThing").get(0);
        assertEquals("SNC40000000008 2025-11-15", saveThing.fields.get("IotId") + " " + saveThing.fields.get("ManufactureDate"));
    }

    @Test
    public void aBatteryReportingNoCellsOrTemperatureSensorsStillShowsItsTabs() throws Exception {
        battery.setRegister(REG_CELL_COUNT, 0);
        battery.setRegister(REG_TEMP_COUNT, 0);
        WIFIMainControlActivity control = openDevice();
        // With zero cells the grid is empty, and with zero sensors the setting tab still loads and
        // shows the low-temperature field as Deactivated.
        assertEquals(0, ((RecyclerView) tab(control).findViewById(R.id.gridView)).getAdapter().getItemCount());
        tap(control, R.id.tvSet);
        Activity set = tab(control);
        await(() -> text(set, R.id.tvtemperlow).equals(set.getString(R.string.Deactivated)));
    }

    @Test
    public void tabsTwoAndThreeAskForAnotherPasswordUnlessInDeveloperMode() throws Exception {
        // The frame is sent to the battery before the screen opens, so the password the screen
        // reads back comes from it.
        battery.receiveHex(BatteryStandIn.withCrc("D21000C90003363534333231"));
        app.getSharedPreferences("XlinkOfficiaDemo", 0).edit().putBoolean("IS_DEVELOPER_CHECKED", true).commit();
        WIFIMainControlActivity developer = openDevice();
        await(() -> tab(developer) instanceof WIFISettingActivity);
        tap(developer, R.id.tvSystem);
        assertTrue(tab(developer) instanceof WIFISystemActivity);

        app.getSharedPreferences("XlinkOfficiaDemo", 0).edit().putBoolean("IS_DEVELOPER_CHECKED", false).commit();
        WIFIMainControlActivity control = openDevice();
        tap(control, R.id.tvSet);
        type(R.id.edPwd, "123456");
        // The first password is rejected: the dialog stays open and shows its dialog_code view.
        assertEquals(View.VISIBLE, dialog().findViewById(R.id.dialog_code).getVisibility());
        type(R.id.edPwd, "654321");
        // The accepted password closes the dialog without a confirm tap and leaves tab 2 showing.
        assertFalse(dialog().isShowing());
        assertEquals(2, control.getNowShowViewNumber());
        tap(control, R.id.tvSystem);
        // Once one tab has been unlocked, the system tab opens without a second prompt.
        assertTrue(tab(control) instanceof WIFISystemActivity);
    }

    @Test
    public void settingsOverTheCloudReachTheBatteryAndShowBack() throws Exception {
        WIFIMainControlActivity control = openDevice();
        tap(control, R.id.tvSet);
        Activity set = tab(control);
        tap(set, R.id.tvChangeName);
        // The password is asked only for the first protected action; the later settings in this
        // test need no second entry.
        type(R.id.edPwd, "123456");
        type(R.id.etEmail, "Garage");
        ok();
        await(() -> "Garage".equals(cloud.getNickName(iotId)));
        tap(set, R.id.tvSOC100);
        ok();
        // 1000 tenths is 100%, matching the SOC-to-100 action.
        await(() -> battery.getRegister(REG_SOC) == 1000);
        tap(set, R.id.tvSleepTime);
        type(R.id.etTime, "60");
        ok();
        await(() -> text(set, R.id.tvSleepTime).equals("60S"));
        assertEquals(60, battery.getRegister(REG_SLEEP_TIME));
        tap(set, R.id.tvSet9A);
        ok(R.id.imgAdd);
        ok(R.id.tvOk);
        // One tap on imgAdd ends with the register at 41 and the field showing 1℃.
        await(() -> battery.getRegister(0x9A) == 41 && text(set, R.id.tvSet9A).equals("1℃"));
    }

    @Test
    public void phoneAlarmsAreSavedAndALivePastValueRaisesThem() throws Exception {
        CameraManager cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        WIFIMainControlActivity control = openDevice();
        tap(control, R.id.tvSet);
        WIFISettingActivity set = (WIFISettingActivity) tab(control);
        tap(set, R.id.llHighVoltageAlarm);
        type(R.id.edPwd, "123456");
        ok(R.id.imgState);
        ok(R.id.tvOk);
        // The alarm values are saved in shared preferences on the phone, not sent to the battery.
        assertEquals("150 1", pref("HighVoltageValue") + " " + pref("HighVoltageSwitchValue"));
        // The battery's live voltage already passes the saved value, so the alarm dialog appears
        // on its own once the preference is saved.
        await(() -> dialog().findViewById(R.id.tvmsg) != null && dialog().isShowing());
        assertEquals(set.getString(R.string.VoltageHighAlarm), text(dialog(), R.id.tvmsg));
        // The sound alarm is the default type; the optical choice below switches it to the torch.
        assertTrue(set.getMp().isPlaying());
        ok(R.id.tvConfirm);

        tap(set, R.id.tvOpticalOrAcoustic);
        ok(R.id.imgOptical);
        ok(R.id.tvOk);
        tap(set, R.id.llLowSOCAlarm);
        ok(R.id.imgState);
        ok(R.id.tvOk);
        assertEquals("1 10 1", pref("alarmType") + " " + pref("lowSOCAlarmValue") + " " + pref("lowSOCSwitchValue"));
        // 50 tenths is 5%, under the saved low-SOC value of 10, so the next reading raises the
        // alarm.
        battery.setRegister(REG_SOC, 50);
        tap(control, R.id.tvDetails);
        await(() -> dialog().findViewById(R.id.tvmsg) != null && dialog().isShowing());
        assertEquals(set.getString(R.string.SOCLowAlarm), text(dialog(), R.id.tvmsg));
        // The optical alarm turns on the torch of camera "0".
        await(() -> shadowOf(cameras).getTorchMode("0"));
    }

    @Test
    public void systemOverTheCloudSwitchesClearsChangesThePasswordAndRestarts() throws Exception {
        WIFIMainControlActivity control = openDevice();
        tap(control, R.id.tvSystem);
        Activity sys = tab(control);
        tap(sys, R.id.imgChongSwitch);
        type(R.id.edPwd, "123456");
        // Cancelling leaves the charge switch as it was; the second tap needs no password and is
        // confirmed.
        ok(R.id.cancel_btn);
        tap(sys, R.id.imgChongSwitch);
        ok();
        // The battery register and the switch's tag must both change, so the test checks that the
        // write reached the battery and that the screen read it back.
        await(() -> battery.getRegister(REG_CHARGE_MOS) == 0 && Boolean.FALSE.equals(sys.findViewById(R.id.imgChongSwitch).getTag()));
        battery.setRegister(0xF2, 7);
        tap(sys, R.id.lyjiaozhun);
        ok();
        await(() -> battery.getRegister(0xF2) == 0);
        tap(sys, R.id.lychangepass);
        WIFISetPwdActivity setPwd = follow(sys, WIFISetPwdActivity.class);
        type(setPwd, R.id.edOldPwd, "123456");
        type(setPwd, R.id.edNewPwd, "654321");
        type(setPwd, R.id.edReNewPwd, "654321");
        tap(setPwd, R.id.btnConfirm);
        await(() -> setPwd.getString(R.string.mima_chenggong).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("654321", battery.getPassword());
        battery.setRegister(0xF0, 7);
        tap(sys, R.id.lychongqi);
        ok();
        // The restart command clears the register and finishes the control screen.
        await(() -> control.isFinishing() && battery.getRegister(0xF0) == 0);
    }

    @Test
    public void sendsMadeAtOnceEachReachTheBattery() throws Exception {
        // No login screen runs in this test, so the cloud session has to be opened directly before
        // any send.
        cloud.login(CODE);
        for (int i = 0; i < 40; i++) {
            // All 40 writes are queued back to back without waiting for replies. Each goes to its
            // own register with its own value, i + 1, so every write can be checked on its own.
            DemoApplication.getInstance().StartSendDataByIotIdTimeOut(iotId, CreateCtrDataHelper.Companion.getWriteDataByLocNumber(0x300 + i, i + 1));
        }
        await(() -> IntStream.range(0, 40).allMatch(i -> battery.getRegister(0x300 + i) == i + 1));
    }

    @Test
    public void aWriteTheCloudRefusesThreeTimesEndsInTheTimeout() throws Exception {
        WIFIMainControlActivity control = openDevice();
        tap(control, R.id.tvSystem);
        // With the device offline the cloud refuses the write, which ends in a
        // COMMAND_SEND_TIMEOUT broadcast for this device, and the discharge switch is left at 1.
        cloud.setStatus(iotId, IoTCloudStandIn.OFFLINE);
        tap(tab(control), R.id.imgFangSwitch);
        type(R.id.edPwd, "123456");
        ok();
        await(() -> shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "COMMAND_SEND_TIMEOUT".equals(i.getAction()) && iotId.equals(i.getStringExtra("DEVICE_ID"))));
        assertEquals(1, battery.getRegister(REG_DISCHARGE_MOS));
    }

    @Test
    public void inLanModeReadsAndWritesGoOverTcp() throws Exception {
        // Old home screens from earlier tests must stop probing before the LAN battery starts, or
        // one of them could claim it.
        awaitEarlierSearchesEnded();
        lan = new LanBatteryStandIn("BATW8", battery).start();
        WIFIMainControlActivity control = openDevice();
        assertTrue(DemoApplication.getInstance().istcpmode);
        assertEquals("76.5% 52.8V", text(tab(control), R.id.tvNowValue, R.id.tvDYValue));
        tap(control, R.id.tvSet);
        Activity set = tab(control);
        tap(set, R.id.tvSleepTime);
        type(R.id.edPwd, "123456");
        type(R.id.etTime, "90");
        ok();
        await(() -> text(set, R.id.tvSleepTime).equals("90S"));
        // No cloud property was written, and more than three TCP frames went through, so the
        // setting travelled over TCP and not the cloud.
        assertEquals(null, cloud.getProperty(iotId, "WIFI_AP_BSSID"));
        assertTrue(lan.getFrameCount() > 3);

        // The battery's module drops the link: the app leaves LAN mode.
        lan.dropLinks();
        await(() -> !DemoApplication.getInstance().istcpmode);
    }

    @Test
    public void aLanBatteryThatRefusesTheLinkIsReachedOverTheCloud() throws Exception {
        awaitEarlierSearchesEnded();
        lan = new LanBatteryStandIn("BATW8", battery).start();
        lan.refuseLinks();
        WIFIMainControlActivity control = openDevice();
        // When the link is refused the app stays out of TCP mode and still reads the same values
        // over the cloud.
        assertFalse(DemoApplication.getInstance().istcpmode);
        assertEquals("76.5% 52.8V", text(tab(control), R.id.tvNowValue, R.id.tvDYValue));
    }

    @Test
    public void cloudFirmwareUpgradeRunsToSuccessAndShowsTheNewVersion() throws Exception {
        server.putFirmware("OTA-CODE-8", "V2.0.0", new byte[2048]);
        // -50 tenths is -5.0A, a discharging pack, so the upgrade is allowed; the default positive
        // current leads to the refusal dialog in upgradeIsRefusedWhileCharging.
        battery.setRegister(REG_CURRENT, 30000 - 50);
        WIFIMainControlActivity control = openDevice();
        tap(control, R.id.tvSystem);
        Activity sys = tab(control);
        tap(sys, R.id.lyshengji);
        type(R.id.etRandomNumber, "OTA-CODE-8");
        ok();
        await(() -> dialog().findViewById(R.id.tvVersions) != null && dialog().isShowing());
        assertTrue(text(dialog(), R.id.tvVersions).contains("V2.0.0"));
        ok();
        // The progress text ends with a full-width colon before the percentage.
        await(() -> text(dialog(), R.id.loading_text).endsWith("：60%"));
        await(() -> control.getString(R.string.shengji_chenggong).equals(ShadowToast.getTextOfLatestToast()));
        await(() -> text(sys, R.id.tvFirmware).endsWith("V2.0.0"));
    }

    @Test
    public void upgradeIsRefusedWhileCharging() throws Exception {
        WIFIMainControlActivity control = openDevice();
        tap(control, R.id.tvSystem);
        tap(tab(control), R.id.lyshengji);
        assertTrue(dialog() instanceof ProhibitOtaDailog);
    }

    @Test
    public void aDeviceGoingOfflineShowsTheDialogAndReturnsToTheList() throws Exception {
        WIFIMainControlActivity control = openDevice();
        Dialog before = dialog();
        cloud.setStatus(iotId, IoTCloudStandIn.OFFLINE);
        // An outage of 5 s followed by a return online must not bring up the offline dialog, even
        // 11 s later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        cloud.setStatus(iotId, IoTCloudStandIn.ONLINE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(before, dialog()); // a drop shorter than 10 s is not shown
        cloud.setStatus(iotId, IoTCloudStandIn.OFFLINE);
        // An outage that lasts past 10 s does show it, and confirming finishes the control screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(control.getString(R.string.shebei_yi_lixian), text(dialog(), R.id.areaName));
        ok();
        assertTrue(control.isFinishing());
    }

    @Test
    public void liveDataAreReportedToTheServerAsScheduled() throws Exception {
        WIFIMainControlActivity control = openDevice();
        // The first reading leads to exactly one SaveThingInfo request and at least one SaveThing
        // upload; the SaveThing count is taken only after that.
        await(() -> TestPhone.requests(server, "SaveThingInfo") == 1 && !server.getUploads("SaveThing").isEmpty());
        long saveThings = TestPhone.requests(server, "SaveThing");
        battery.setRegister(REG_SOC, 700);
        tap(tab(control), R.id.llshuaxin);
        await(() -> text(tab(control), R.id.tvNowValue).equals("70%"));
        // The real sleep gives any upload started by the manual refresh time to arrive. Unchanged
        // counts afterwards show that a refresh does not send extra uploads.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(saveThings, TestPhone.requests(server, "SaveThing"));
        assertEquals(1, TestPhone.requests(server, "SaveThingInfo"));
    }
}
