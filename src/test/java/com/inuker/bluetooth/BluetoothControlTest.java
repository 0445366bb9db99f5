/*
 * Drives the control screen end to end under Robolectric, with one BatteryStandIn per test.
 * connect() goes through the device list to link the battery. openControl() taps the same row
 * again and builds MainControlActivity from the intent the list started. Each test then reads tab
 * views, dialogs, toasts or battery registers. Every wait goes through run() or until(), which
 * move real time and the main looper's clock forward together and end in an assertion. Dialogs are
 * always reached as the latest one shown, so type() and tap() act on whatever opened last.
 */
package com.inuker.bluetooth;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.inuker.bluetooth.NEWBLE.ConnectTypeActivity;
import com.inuker.bluetooth.NEWBLE.LiveDataActivity;
import com.inuker.bluetooth.NEWBLE.MainBLEListActivity;
import com.inuker.bluetooth.NEWBLE.MainConnectListActivity;
import com.inuker.bluetooth.NEWBLE.MainControlActivity;
import com.inuker.bluetooth.NEWBLE.SetPwdActivity;
import com.inuker.bluetooth.bulltron.R;
import com.inuker.bluetooth.view.AlermmsgDailog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.BatteryStandIn;
import standin.BleBatteries;
import standin.TestPhone;

/** The Bluetooth LE control screen: live data, settings and system tabs, passwords. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothControlTest {
    /**
     * Shared by all instances. JUnit builds a new instance for each test, so each mac initializer
     * below bumps it: the first test gets suffix 01, the second 02.
     */
    private static int count;
    // The app's Bluetooth client outlives a test, so each test takes a battery of its own.
    private final String mac = String.format("C4:00:00:00:04:%02X", ++count);
    private BleBatteries ble;
    private BatteryStandIn battery;
    /**
     * Kept after connect() so that openControl() can read the intent the list started and then
     * pause it.
     */
    private ActivityController<MainConnectListActivity> list;
    /**
     * Set only by openControl(). tearDown takes null to mean that no control screen was built.
     */
    private ActivityController<MainControlActivity> controller;
    private MainControlActivity control;

    @Before
    public void setUp() {
        TestPhone.setUp();
        ble = new BleBatteries();
        // add returns the battery it registered, and the tests drive that battery through its
        // registers, name and password.
        battery = ble.add(new BatteryStandIn("DL-BAT4", mac));
    }

    @After
    public void tearDown() {
        // Takes the control screen through pause, stop and destroy. The null check covers a test
        // that failed before openControl() assigned it.
        if (controller != null) controller.pause().stop().destroy();
    }

    /** The device list finds the battery; tapping its row connects it. */
    private void connect() throws Exception {
        list = Robolectric.buildActivity(MainConnectListActivity.class).setup();
        // Switches the host to its BLE tab, which is then reached through the static
        // MainBLEListActivity.getInstance().
        list.get().findViewById(R.id.tvBLE).performClick();
        // The advertisement comes before the search tap, so the search finds the battery.
        ble.advertise();
        MainBLEListActivity.getInstance().findViewById(R.id.imgSearch).performClick();
        // row() builds adapter position 0, and this test registers only one battery.
        row().performClick();
        // One entry in mDevices is the sign that the link is up. The wait lasts at most 8 s.
        until(() -> list.get().mDevices.size() == 1);
    }

    /** Tapping the connected battery's row opens the control screen, which shows its live data. */
    private void openControl() throws Exception {
        // The same row tap now starts the control screen, because the battery is already
        // connected.
        row().performClick();
        list.pause();
        // getNextStartedActivity yields the intent the row tap started. setup() then takes the new
        // activity through create, start and resume.
        controller = Robolectric.buildActivity(MainControlActivity.class, shadowOf(list.get()).getNextStartedActivity()).setup();
        control = controller.get();
        // The voltage field stays empty until the first poll answer arrives, so a filled field
        // means live data is on screen.
        until(() -> !text(tab(), R.id.tvDYValue).isEmpty());
    }

    private void open() throws Exception {
        connect();
        openControl();
    }

    private View row() {
        // The list's adapter is asked for a fresh view of position 0 instead of a laid-out child,
        // so this works before the list has been drawn.
        ListView rows = MainBLEListActivity.getInstance().findViewById(R.id.listview);
        return rows.getAdapter().getView(0, null, rows);
    }

    private View tab() {
        // The container holds the view of the tab now shown as its first child. The result
        // therefore changes after every tab switch, and tests keep it only while that tab stays
        // shown.
        return ((ViewGroup) control.findViewById(R.id.container)).getChildAt(0);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Types into a field of the latest dialog and returns the dialog. */
    private static Dialog type(int id, String value) {
        Dialog d = dialog();
        ((EditText) d.findViewById(id)).setText(value);
        // Idling runs the work the field's text watchers posted. That is how the right password
        // closes the gate with no button tap, as the gate test checks.
        shadowOf(Looper.getMainLooper()).idle();
        return d;
    }

    /** Taps views of the latest dialog one after another. */
    private static void tap(int... ids) {
        for (int id : ids) {
            // dialog() is looked up again for each id, so when a tap opens a new dialog, the next
            // id is searched in that new one.
            dialog().findViewById(id).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private String str(int id) {
        return control.getString(id);
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Lets real time and the main looper's clock run together for ms milliseconds. */
    private static void run(int ms) throws Exception {
        // ms / 100 rounds down: run(250) makes two 100 ms steps, and run(50) makes none.
        for (int i = 0; i < ms / 100; i++) {
            Thread.sleep(100);
            // The sleep lets work on other threads go on in real time. idleFor moves the looper's
            // clock by the same 100 ms and runs whatever falls due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Runs until the condition holds, at most 8 s. */
    private static void until(BooleanSupplier condition) throws Exception {
        // The condition is checked before each step, so one that already holds costs no time. 80
        // steps of 100 ms cap the wait at 8 s, and the final assert fails the test if the
        // condition still does not hold.
        for (int i = 0; i < 80 && !condition.getAsBoolean(); i++) run(100);
        assertTrue(condition.getAsBoolean());
    }

    private void password(String pwd) {
        // Packs six characters into three registers starting at 0xC9, two per register with the
        // first in the high byte. For "654321", 0xC9 gets ('6' << 8) | '5' = 0x3635, 0xCA gets
        // 0x3433 and 0xCB gets 0x3231. Fewer than six characters makes charAt throw.
        for (int i = 0; i < 3; i++) battery.setRegister(0xC9 + i, (pwd.charAt(2 * i) << 8) | pwd.charAt(2 * i + 1));
    }

    private boolean torch() throws Exception {
        // Reads the torch state that Robolectric's CameraManager shadow keeps for camera "0", the
        // camera the alarm's flashing is checked on.
        return shadowOf((CameraManager) control.getSystemService(Context.CAMERA_SERVICE)).getTorchMode("0");
    }

    @Test
    public void liveTabShowsTheRegistersAndFollowsThePoll() throws Exception {
        open();
        View live = tab();
        // These are the values the battery reports with no setup. Other tests rely on the same
        // defaults, for example "2h 14m" for time to full.
        assertEquals("76.5%", text(live, R.id.tvNowValue));
        assertEquals("52.8V", text(live, R.id.tvDYValue));
        assertEquals("10.5A", text(live, R.id.tvDLValue));
        assertEquals("554.4W", text(live, R.id.tvGLValue));
        assertEquals("76.5Ah", text(live, R.id.tvRLValue));
        assertEquals("25.0", text(live, R.id.tvWDValue));
        assertEquals(str(R.string.TimeToFull), text(live, R.id.tvMOSState));
        assertEquals("2h 14m", text(live, R.id.tvResidueTime));
        assertEquals("16", text(live, R.id.tvDianChiMaxNumber));
        // The cell grid's adapter is reached through the LiveDataActivity singleton. Its first
        // entry is formatted with three decimals and a V.
        assertEquals("3.302V", LiveDataActivity.Companion.getInstance().graidAdapter.getmDataList().get(0));
        battery.setRegister(BatteryStandIn.REG_SOC, 500);
        battery.setRegister(BatteryStandIn.REG_VOLTAGE, 512);
        // REG_SOC 500 reads back as 50% and REG_VOLTAGE 512 as 51.2V, so both registers hold
        // tenths. Waiting on the SOC text proves the screen keeps polling after its first read.
        until(() -> text(live, R.id.tvNowValue).equals("50%"));
        assertEquals("51.2V", text(live, R.id.tvDYValue));
    }

    @Test
    public void setAndSystemTabsAskForTheBatteryPassword() throws Exception {
        // Sets a password other than the 123456 the other tests type, so that opening the set tab
        // itself asks for it.
        password("654321");
        open();
        control.findViewById(R.id.tvSet).performClick();
        // A wrong password leaves the gate showing and the screen still on tab 1.
        Dialog gate = type(R.id.edPwd, "111111");
        assertTrue(gate.isShowing());
        // getNowShowViewNumber is 1 for the live tab, 2 for set and 3 for system, as these asserts
        // show.
        assertEquals(1, control.getNowShowViewNumber());
        type(R.id.edPwd, "654321");
        assertFalse(gate.isShowing());
        assertEquals(2, control.getNowShowViewNumber());
        // Once unlocked, the system tab opens with no second prompt.
        control.findViewById(R.id.tvSystem).performClick();
        assertEquals(3, control.getNowShowViewNumber());
    }

    @Test
    public void settingsReachTheBatteryAndShowBack() throws Exception {
        battery.setName("JHB-BAT4");
        open();
        control.findViewById(R.id.tvSet).performClick();
        View set = tab();
        set.findViewById(R.id.tvChangeName).performClick();
        // Only the first protected action in this test asks for the password. The later settings
        // are made without typing it again.
        type(R.id.edPwd, "123456");
        // This name is 23 bytes long, which is refused with the mingcheng_guochang toast. The
        // dialog's etEmail field stays available for the next try.
        type(R.id.etEmail, "A-name-of-23-bytes-long");
        tap(R.id.confirm_btn);
        assertEquals(str(R.string.mingcheng_guochang), toast());
        type(R.id.etEmail, "Bike");
        tap(R.id.confirm_btn);
        // Passes only once the battery holds the new name and the success toast has shown.
        until(() -> battery.getName().equals("Bike") && str(R.string.xiugai_mingcheng_chenggong).equals(toast()));
        set.findViewById(R.id.tvSleepTime).performClick();
        type(R.id.etTime, "60");
        tap(R.id.confirm_btn);
        // The sleep time appears on the row with an S suffix once the battery's answer is read.
        until(() -> text(set, R.id.tvSleepTime).equals("60S"));
        set.findViewById(R.id.tvSet9A).performClick();
        // After one imgAdd tap and a confirm, the row shows 1℃.
        tap(R.id.imgAdd, R.id.tvOk);
        until(() -> text(set, R.id.tvSet9A).equals("1\u2103"));
        set.findViewById(R.id.tvOpticalOrAcoustic).performClick();
        tap(R.id.imgOptical, R.id.tvOk);
        // Choosing optical writes 1 to register 0xDD, and the row then shows the Optical label.
        until(() -> battery.getRegister(0xDD) == 1 && text(set, R.id.tvOpticalOrAcoustic).equals(str(R.string.Optical)));
        set.findViewById(R.id.tvSelectDianChi).performClick();
        ((ListView) dialog().findViewById(R.id.lvMenu)).performItemClick(null, 1, 1);
        until(() -> text(set, R.id.tvDianLeiV2).equals(str(R.string.san_yuan_li)));
        // The same choice also writes 3700 to register 0x81.
        assertEquals(3700, battery.getRegister(0x81));
        set.findViewById(R.id.tvSOC100).performClick();
        tap(R.id.confirm_btn);
        // 1000 in the tenths shown by the live test means full charge.
        until(() -> battery.getRegister(BatteryStandIn.REG_SOC) == 1000);
        // A high-SOC alarm at 90 %: the battery is past it now, so the alarm flashes SOS (optical).
        set.findViewById(R.id.llHighSOCAlarm).performClick();
        tap(R.id.imgState, R.id.tvOk);
        // The threshold shows on the row at once, before any poll.
        assertEquals("90%", text(set, R.id.tvSOCHigh));
        until(() -> dialog() instanceof AlermmsgDailog);
        assertEquals(str(R.string.SOCHighAlarm), text(dialog().getWindow().getDecorView(), R.id.tvmsg));
        assertTrue(torch());
        tap(R.id.tvConfirm);
        // Confirming the alarm dialog switches the torch off again.
        assertFalse(torch());
    }

    @Test
    public void systemTabReadsAndWritesTheBattery() throws Exception {
        // Presets the two registers that the system tab's spinners show when it opens.
        battery.setRegister(0xD1, 1);
        battery.setRegister(0xD2, 5);
        open();
        control.findViewById(R.id.tvSystem).performClick();
        View sys = tab();
        // The system tab fills in after opening, so the wait is on the firmware text and the other
        // rows are checked after it.
        until(() -> text(sys, R.id.tvFirmware).endsWith("V1.0.3"));
        assertTrue(text(sys, R.id.tvRatedCapacity).endsWith(" 100Ah"));
        assertTrue(text(sys, R.id.tvBatteryProductionDate).endsWith(" 2024-03-15"));
        assertTrue(text(sys, R.id.tvBatteryCode).endsWith(" LFP16S100AH"));
        Spinner mode = sys.findViewById(R.id.spiCommunicationMode), protocol = sys.findViewById(R.id.spiProtocolType);
        // Register values 1 and 5 come out as CAN and GOODWE in the two spinners.
        assertEquals("CAN GOODWE", mode.getSelectedItem() + " " + protocol.getSelectedItem());
        mode.setSelection(0);
        // Spinner positions 0 and 15 are written back to 0xD1 and 0xD2 as the same numbers once
        // confirmed with the password.
        protocol.setSelection(15);
        sys.findViewById(R.id.tvSetType).performClick();
        type(R.id.edPwd, "123456");
        tap(R.id.confirm_btn);
        until(() -> battery.getRegister(0xD1) == 0 && battery.getRegister(0xD2) == 15);
        sys.findViewById(R.id.imgChongSwitch).performClick();
        tap(R.id.cancel_btn);
        sys.findViewById(R.id.imgChongSwitch).performClick();
        tap(R.id.confirm_btn);
        // Waits for both the register write and the switch image changing to img_red_add. The
        // image is compared through the resource id its drawable was created from.
        until(() -> battery.getRegister(BatteryStandIn.REG_CHARGE_MOS) == 0 && R.drawable.img_red_add
                == shadowOf(((android.widget.ImageView) sys.findViewById(R.id.imgChongSwitch)).getDrawable()).getCreatedFromResId());
        // Setting 0xF2 to 1 first means that a 0 seen afterwards can only come from the confirmed
        // lyjiaozhun row.
        battery.setRegister(0xF2, 1);
        sys.findViewById(R.id.lyjiaozhun).performClick();
        tap(R.id.confirm_btn);
        until(() -> battery.getRegister(0xF2) == 0);
        // The same reasoning applies to 0xF0 and the lychongqi row.
        battery.setRegister(0xF0, 1);
        sys.findViewById(R.id.lychongqi).performClick();
        tap(R.id.confirm_btn);
        until(() -> battery.getRegister(0xF0) == 0);
        // After the lychongqi write, the control screen finishes itself.
        assertTrue(control.isFinishing());
    }

    @Test
    public void passwordChangeIsWrittenAndAskedForNextTime() throws Exception {
        open();
        control.findViewById(R.id.tvSystem).performClick();
        tab().findViewById(R.id.lychangepass).performClick();
        SetPwdActivity pwd = Robolectric.buildActivity(SetPwdActivity.class, shadowOf(control).getNextStartedActivity()).setup().get();
        // Each try pairs with the toast at the same index: a wrong old password, then a repeat
        // that differs, then a valid change.
        String[][] tries = {{"654321", "246810", "246810"}, {"123456", "246810", "246811"}, {"123456", "246810", "246810"}};
        int[] says = {R.string.mima_cuowu, R.string.mima_buyizhi, R.string.mima_chenggong};
        for (int i = 0; i < 3; i++) {
            ((EditText) pwd.findViewById(R.id.edOldPwd)).setText(tries[i][0]);
            ((EditText) pwd.findViewById(R.id.edNewPwd)).setText(tries[i][1]);
            ((EditText) pwd.findViewById(R.id.edReNewPwd)).setText(tries[i][2]);
            pwd.findViewById(R.id.btnConfirm).performClick();
            String expected = str(says[i]);
            // expected is a fresh local on each pass so the lambda can capture it. Each try waits
            // up to 8 s for its own toast.
            until(() -> expected.equals(toast()));
        }
        assertEquals("246810", battery.getPassword());
        control.findViewById(R.id.tvSet).performClick();
        tab().findViewById(R.id.tvChangeName).performClick();
        Dialog gate = type(R.id.edPwd, "123456");
        // The old default 123456 is now refused, and the new password opens the rename dialog.
        assertTrue(gate.isShowing());
        type(R.id.edPwd, "246810");
        assertFalse(gate.isShowing());
        assertNotNull(dialog().findViewById(R.id.etEmail));
    }

    @Test
    public void droppedBatteryShowsConnectionLost() throws Exception {
        open();
        ble.dropConnection(mac);
        // Three 100 ms steps are enough for the drop to reach the screen as a dialog.
        run(300);
        assertTrue(dialog().isShowing());
        assertEquals(str(R.string.lianjie_duankai), text(dialog().getWindow().getDecorView(), R.id.areaName));
    }

    @Test
    public void developerModeFromTheOverviewOpensTheTabsWithoutAsking() throws Exception {
        password("654321");
        connect();
        // Entering 201501 at the overview's tvVersion prompt lets the system tab open with no
        // password prompt, even though the battery's password is 654321.
        ConnectTypeActivity.getInstance().findViewById(R.id.tvVersion).performClick();
        type(R.id.edPwd, "201501");
        openControl();
        control.findViewById(R.id.tvSystem).performClick();
        assertEquals(3, control.getNowShowViewNumber());
    }

    @Test
    public void batteryTypeListFollowsTheCellCount() throws Exception {
        battery.setName("JHB-BAT4");
        // With this name and 24 cells, the set tab starts on linsuan_tieli and the type menu
        // offers two entries.
        battery.setRegister(BatteryStandIn.REG_CELL_COUNT, 24);
        open();
        control.findViewById(R.id.tvSet).performClick();
        until(() -> text(tab(), R.id.tvDianLeiV2).equals(str(R.string.linsuan_tieli)));
        tab().findViewById(R.id.tvSelectDianChi).performClick();
        // Here the type menu sits behind the password prompt, so the prompt is answered before the
        // menu is read.
        type(R.id.edPwd, "123456");
        ListView menu = dialog().findViewById(R.id.lvMenu);
        assertEquals(2, menu.getAdapter().getCount());
        assertEquals(str(R.string.tai_suanli), menu.getAdapter().getItem(1));
        menu.performItemClick(null, 1, 1);
        // 0x89 becoming 2 confirms the pick. The other three registers are checked only after it.
        until(() -> battery.getRegister(0x89) == 2);
        assertEquals(2400, battery.getRegister(0x81));
        assertEquals(636, battery.getRegister(0x8F)); // 2.65 V x 24 cells, in 0.1 V
        assertEquals(3000, battery.getRegister(0xA3));
    }

    @Test
    public void alarmOnTheLiveTabRingsUntilConfirmed() throws Exception {
        open();
        control.findViewById(R.id.tvSet).performClick();
        // The alarm is armed from the set tab while the default SOC of 76.5% is below its
        // threshold.
        tab().findViewById(R.id.llHighSOCAlarm).performClick();
        type(R.id.edPwd, "123456");
        tap(R.id.imgState, R.id.tvOk);
        control.findViewById(R.id.tvDetails).performClick();
        // Back on the live tab, no alarm dialog shows while SOC stays below the threshold.
        assertFalse(dialog() instanceof AlermmsgDailog);
        // 950 in tenths is 95%, past the 90% threshold.
        battery.setRegister(BatteryStandIn.REG_SOC, 950);
        until(() -> dialog() instanceof AlermmsgDailog);
        LiveDataActivity live = LiveDataActivity.Companion.getInstance();
        // On this tab the alarm also plays sound through the player returned by getMp().
        assertTrue(live.getMp().isPlaying());
        tap(R.id.tvConfirm);
        assertFalse(live.getMp().isPlaying());
        // Confirming stops the sound and stores "0" under highSOCSwitchValue in preferences.
        assertEquals("0", live.getValueBySharedPreferences("highSOCSwitchValue"));
    }
}
