/*
 * Tests scanning, connecting, the saved device list and the overview tab. Batteries A and B are
 * registered in every test, and more are added where a test needs them. openList() enters through
 * the mode screen as a user would, and bleTab() and overviewTab() switch the host's tabs and
 * return the embedded list. rows() lays rows out on demand, so names and icons can be read without
 * letting time pass. Time moves only on the main looper through idle(), and newProcess() clears
 * the static Bluetooth client so a test can act as a fresh app start. Results are read from views,
 * from the BLE_CONNECT broadcasts the app sent and from the BLE_MAC_LIST preference.
 */
package com.inuker.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.inuker.bluetooth.NEWBLE.ConnectTypeActivity;
import com.inuker.bluetooth.NEWBLE.MainBLEListActivity;
import com.inuker.bluetooth.NEWBLE.MainConnectListActivity;
import com.inuker.bluetooth.NEWBLE.MainControlActivity;
import com.inuker.bluetooth.activity.SelectControlModeActivity;
import com.inuker.bluetooth.base.DemoApplication;
import com.inuker.bluetooth.bulltron.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import standin.BatteryStandIn;
import standin.BleBatteries;
import standin.TestPhone;

/** Bluetooth LE scan, connect, device list and overview, against battery stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1600dp")
public class BluetoothListAndOverviewTest {

    /**
     * Every test reuses these two MACs. newProcess() in setUp clears the client the previous test
     * left behind.
     */
    private static final String A = "C4:00:00:00:00:01", B = "C4:00:00:00:00:02";
    private final Application app = RuntimeEnvironment.getApplication();
    private BleBatteries ble;
    private ActivityController<MainConnectListActivity> hostController;
    private MainConnectListActivity host;

    @Before
    public void setUp() throws Exception {
        TestPhone.setUp();
        // Clears the client before any battery is added, so each test starts like a new app run.
        newProcess();
        ble = new BleBatteries();
        ble.add(new BatteryStandIn("DL-BAT01", A));
        ble.add(new BatteryStandIn("DL-BAT02", B));
    }

    /** The app's Bluetooth client is a process-wide singleton: a new process starts without one. */
    private static void newProcess() throws Exception {
        java.lang.reflect.Field client = ClientManager.class.getDeclaredField("mClient");
        client.setAccessible(true);
        // set(null, null) writes null into the static mClient field, since a static field takes no
        // instance.
        client.set(null, null);
    }

    private static void idle(long ms) {
        // Advances only the main looper's clock and runs what falls due. No real time passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The user picks Bluetooth on the mode screen; the device list opens on the overview tab. */
    private void openList() {
        SelectControlModeActivity mode = Robolectric.buildActivity(SelectControlModeActivity.class).setup().get();
        mode.findViewById(R.id.rlBLE).performClick();
        // The rlBLE tap started the host. Its intent is read from the mode screen, and setup()
        // brings the host to resumed.
        hostController = Robolectric.buildActivity(MainConnectListActivity.class, shadowOf(mode).getNextStartedActivity()).setup();
        host = hostController.get();
        idle(100);
    }

    private ListView bleTab() {
        host.findViewById(R.id.tvBLE).performClick();
        // Advertises after the switch, so the newly shown list picks up every registered battery.
        ble.advertise();
        idle(100);
        // The BLE tab is reached through its static instance.
        return MainBLEListActivity.getInstance().findViewById(R.id.listview);
    }

    private ListView overviewTab() {
        host.findViewById(R.id.tvOV).performClick();
        idle(100);
        return ConnectTypeActivity.getInstance().findViewById(R.id.listview);
    }

    /** The rows the list shows now (laid out at once, without letting time pass). */
    private static List<View> rows(ListView list) {
        // Measuring and laying out at the list's current size makes it create child views for the
        // adapter's present rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        List<View> out = new ArrayList<>();
        // Only rows the list has laid out are children. The tall screen set in @Config is what
        // lets all seven scanned rows appear here.
        for (int i = 0; i < list.getChildCount(); i++) out.add(list.getChildAt(i));
        return out;
    }

    private static List<String> names(ListView list) {
        List<String> out = new ArrayList<>();
        for (View r : rows(list)) out.add(((TextView) r.findViewById(R.id.name)).getText().toString());
        return out;
    }

    private static View row(ListView list, String name) {
        // contentEquals compares against the CharSequence itself. A missing row fails with the
        // names the list does show.
        for (View r : rows(list)) if (name.contentEquals(((TextView) r.findViewById(R.id.name)).getText())) return r;
        throw new AssertionError("no row " + name + " in " + names(list));
    }

    private static void tapState(ListView list, String name) {
        // The imgState icon connects or disconnects. A tap on the row itself opens the control
        // screen instead.
        row(list, name).findViewById(R.id.imgState).performClick();
    }

    private List<Integer> connectStates(String mac) {
        List<Integer> out = new ArrayList<>();
        // Goes in order through every broadcast the app has sent since start or since the last
        // clearBroadcastIntents.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ("BLE_CONNECT".equals(i.getAction()) && mac.equals(i.getStringExtra("BLE_MAC"))) {
                // -1 stands for a BLE_CONNECT broadcast without a state extra.
                out.add(i.getIntExtra("BLE_CONNECT_STATE", -1));
            }
        }
        return out;
    }

    private static String text(int id) {
        return ((TextView) ConnectTypeActivity.getInstance().findViewById(id)).getText().toString();
    }

    private static String saved() {
        return DemoApplication.getInstance().getValueBySharedPreferences("BLE_MAC_LIST");
    }

    private static float middle(View row) {
        // The vertical centre of a row in list coordinates, used as the y of a touch.
        return row.getTop() + row.getHeight() / 2f;
    }

    /** A finger pressed at fromX, moved to toX and lifted there: a swipe, or a tap where both are equal. */
    private static void touch(View target, float fromX, float toX, float y) {
        long t = SystemClock.uptimeMillis();
        target.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int i = 1; i <= 5; i++) {
            // All events share one down time. The five moves go in equal steps 20 ms apart, so a
            // swipe from 0.8 to 0.1 of the width covers 0.14 of it per move. The up follows at 120
            // ms, and the final idle runs the work it posted.
            target.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 5, y, 0));
        }
        target.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, toX, y, 0));
        idle(100);
    }

    @Test
    public void theTabBarSitsOnTheBottomEdgeUnderTheWholeEmbeddedScreen() {
        openList();
        bleTab();
        ViewGroup container = host.findViewById(R.id.container);
        View bar = host.findViewById(R.id.llBottom);
        // The bar's bottom equals the content area's height, and its top meets the bottom of the
        // embedded screen inside the container.
        assertEquals(host.findViewById(R.id.rymiancontent).getHeight(), bar.getBottom());
        assertEquals(bar.getTop(), container.getTop() + container.getChildAt(0).getBottom());
    }

    @Test
    public void bluetoothOffOffersToTurnItOn() {
        // Bluetooth is off before the list opens, so the hint shows right at start.
        ble.adapterOff();
        openList();
        Dialog hint = ShadowDialog.getLatestDialog();
        assertTrue(hint.isShowing());
        assertEquals(app.getString(R.string.lanya_weikai), ((TextView) hint.findViewById(R.id.areaName)).getText().toString());
        hint.findViewById(R.id.confirm_btn).performClick();
        // Confirming turns the adapter on, after which a scan lists both batteries.
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertEquals(Arrays.asList("DL-BAT01", "DL-BAT02"), names(bleTab()));
    }

    @Test
    public void scanListsBatteriesOnlyFiltersAndStopsAtSix() {
        // Adds DL-BAT03 to DL-BAT07, making seven batteries with A and B.
        for (int i = 3; i <= 7; i++) ble.add(new BatteryStandIn("DL-BAT0" + i, "C4:00:00:00:00:0" + i));
        openList();
        ListView list = bleTab();
        // Another device, Speaker, advertises too and must not be listed.
        ble.advertiseOther("Speaker", "C4:00:00:00:00:99");
        idle(100);
        assertEquals(7, names(list).size());
        assertFalse(names(list).contains("Speaker"));

        ((EditText) MainBLEListActivity.getInstance().findViewById(R.id.edScanSign)).setText("BAT05");
        MainBLEListActivity.getInstance().findViewById(R.id.imgSearch).performClick();
        // The filter BAT05 leaves only DL-BAT05.
        assertEquals(Arrays.asList("DL-BAT05"), names(list));
        ((EditText) MainBLEListActivity.getInstance().findViewById(R.id.edScanSign)).setText("");
        // Clearing the filter and searching again brings back every row before the taps.
        MainBLEListActivity.getInstance().findViewById(R.id.imgSearch).performClick();

        for (int i = 1; i <= 6; i++) tapState(list, "DL-BAT0" + i);
        idle(500);
        // Six state taps link six batteries, all of which mDevices then holds.
        assertEquals(6, host.mDevices.size());
        ((EditText) MainBLEListActivity.getInstance().findViewById(R.id.edScanSign)).setText("BAT07"); // the six are filtered out
        MainBLEListActivity.getInstance().findViewById(R.id.imgSearch).performClick();
        tapState(list, "DL-BAT07");
        Dialog hint = ShadowDialog.getLatestDialog();
        assertTrue(hint.isShowing());
        assertEquals(app.getString(R.string.chao_shangxian), ((TextView) hint.findViewById(R.id.areaName)).getText().toString());
        // A seventh connect is refused with the chao_shangxian dialog, and the battery stays
        // unlinked.
        assertFalse(ble.isConnected("C4:00:00:00:00:07"));
    }

    @Test
    public void stateIconConnectsDisconnectsAndShowsAFailedConnect() {
        openList();
        ListView list = bleTab();
        tapState(list, "DL-BAT01");
        // The waiting icon shows right after the tap, before any time passes.
        assertEquals(View.VISIBLE, row(list, "DL-BAT01").findViewById(R.id.imgAwait).getVisibility());
        idle(500);
        // A single BLE_CONNECT broadcast with state 2 follows the successful link.
        assertEquals(Arrays.asList(2), connectStates(A));
        assertEquals(View.VISIBLE, row(list, "DL-BAT01").findViewById(R.id.imgState).getVisibility());
        // The link asks for an MTU of 512.
        assertEquals(512, ble.mtu(A));
        Calendar now = Calendar.getInstance();
        // REG_TIME gets the years since 2000 in the high byte and the month, 1 to 12, in the low
        // byte.
        assertEquals(((now.get(Calendar.YEAR) - 2000) << 8) | (now.get(Calendar.MONTH) + 1), ble.get(A).getRegister(BatteryStandIn.REG_TIME));
        // The linked battery is saved in the "name,mac;" form.
        assertEquals("DL-BAT01," + A + ";", saved());

        tapState(list, "DL-BAT01");
        idle(100);
        assertFalse(ble.isConnected(A));
        assertEquals("", saved());
        // A second state tap disconnects, empties the saved list and clears mDevices.
        assertTrue(host.mDevices.isEmpty());

        ble.setConnectable(B, false);
        tapState(list, "DL-BAT02");
        // An unconnectable B gives up within 5 s. It sends state 3 and hides the waiting icon.
        idle(5000);
        assertEquals(Arrays.asList(3), connectStates(B));
        assertEquals(View.GONE, row(list, "DL-BAT02").findViewById(R.id.imgAwait).getVisibility());
    }

    @Test
    public void overviewShowsTheBatteriesAndReconnectsThemOnTheNextStart() throws Exception {
        BatteryStandIn b = ble.get(B);
        // B's values differ from A's defaults, so the overview's figures are means and sums. SOC
        // is (76.5 + 50.5) / 2 = 63.5%, voltage (52.8 + 53.2) / 2 = 53.0V, capacity 76.5 + 50.5 =
        // 127.0Ah and current 10.5 + 10.5 = 21.0A.
        b.setRegister(BatteryStandIn.REG_SOC, 505);
        b.setRegister(BatteryStandIn.REG_REMAINING, 505);
        b.setRegister(BatteryStandIn.REG_VOLTAGE, 532);
        b.setRegister(BatteryStandIn.REG_TEMP, 30 + 40);
        openList();
        ListView list = bleTab();
        tapState(list, "DL-BAT01");
        tapState(list, "DL-BAT02");
        idle(500);
        assertEquals(Arrays.asList("DL-BAT01", "DL-BAT02"), names(overviewTab()));
        assertEquals("DL-BAT01," + A + ";DL-BAT02," + B + ";", saved());
        // Five seconds let the overview poll both batteries.
        idle(5000);
        assertEquals("63.5%", text(R.id.tvNowValue));
        assertEquals(63.5f, ((com.inuker.bluetooth.circleprogress.CircleProgress) ConnectTypeActivity.getInstance().findViewById(R.id.circle_progress_bar)).getValue(), 0.01f);
        assertEquals("53.0V", text(R.id.tvDYValue));
        assertEquals("21.0A", text(R.id.tvDLValue));
        assertEquals("1113.0W", text(R.id.tvGLValue));
        assertEquals("27.5℃", text(R.id.tvWDValue));
        assertEquals("127.0Ah", text(R.id.tvAhValue));
        assertEquals("3h 28m", text(R.id.tvResidueTime));
        ble.get(A).setRegister(BatteryStandIn.REG_SOC, 865);
        idle(5000);
        // A's SOC at 86.5% moves the mean to (86.5 + 50.5) / 2 = 68.5%.
        assertEquals("68.5%", text(R.id.tvNowValue));

        hostController.pause().stop().destroy();
        ble.dropConnection(A);
        ble.dropConnection(B);
        // Destroys the host, drops both links and clears the client, so the next openList() acts
        // as a new app start.
        newProcess();
        // Clears earlier broadcasts so connectStates() sees only those from this start.
        shadowOf(app).clearBroadcastIntents();
        openList();
        idle(500);
        // Each saved battery reconnects on its own, sending states 1 then 2.
        assertEquals(Arrays.asList(1, 2), connectStates(A));
        assertEquals(Arrays.asList(1, 2), connectStates(B));
        assertEquals(Arrays.asList("DL-BAT01", "DL-BAT02"), names(overviewTab()));
        idle(5000);
        assertEquals("68.5%", text(R.id.tvNowValue));
    }

    @Test
    public void theOverviewOfAChargingBatteryNeedsNothingFromAnUnreachableFirstOne() {
        String first = "C4:00:00:00:00:31", second = "C4:00:00:00:00:32";
        ble.add(new BatteryStandIn("DL-BAT31", first));
        BatteryStandIn charging = ble.add(new BatteryStandIn("DL-BAT32", second));
        // 30000 + 105 reads as +10.5A, the mirror of the -10.5A that 30000 - 105 gives in the
        // drop-out test.
        charging.setRegister(BatteryStandIn.REG_CURRENT, 30000 + 105);
        charging.setRegister(BatteryStandIn.REG_STATE, 1);
        // The first saved battery cannot connect, so the figures below can come only from the
        // charging one.
        ble.setConnectable(first, false);
        DemoApplication.getInstance().saveValueBySharedPreferences("BLE_MAC_LIST", "DL-BAT31," + first + ";DL-BAT32," + second + ";");
        openList();
        overviewTab();
        idle(5000);
        assertEquals(app.getString(R.string.TimeToFull), text(R.id.tvMOSState));
        assertEquals("2h 14m", text(R.id.tvResidueTime));
    }

    @Test
    public void renamingOneBatteryKeepsTheOthersRemembered() {
        openList();
        ListView list = bleTab();
        tapState(list, "DL-BAT01");
        tapState(list, "DL-BAT02");
        idle(500);
        // A battery renamed elsewhere is seen under its new name in the next scan.
        ble.dropConnection(A);
        ble.get(A).setName("Car");
        ble.advertise();
        idle(100);
        // The rename is saved in place: Car keeps A's first slot, and B's entry is left as it was.
        assertEquals("Car," + A + ";DL-BAT02," + B + ";", saved());

        row(list, "DL-BAT02").performClick();
        // Pausing the host mirrors it going to the background while the control screen is built.
        hostController.pause();
        MainControlActivity control = Robolectric.buildActivity(MainControlActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        // Six seconds for the control screen's first polls.
        idle(6000);
        control.findViewById(R.id.tvSet).performClick();
        ((ViewGroup) control.findViewById(R.id.container)).getChildAt(0).findViewById(R.id.tvChangeName).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edPwd)).setText("123456");
        // The default password 123456 unlocks rename, and idling lets the gate close.
        idle(100);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.etEmail)).setText("Bike");
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        idle(6000);
        assertEquals("Bike", ble.get(B).getName());
        // The new name reaches B, and only B's saved entry changes.
        assertEquals("Car," + A + ";Bike," + B + ";", saved());
    }

    @Test
    public void swipingDeleteOnAnOverviewRowDisconnectsAndForgetsTheBattery() {
        openList();
        ListView bleList = bleTab();
        tapState(bleList, "DL-BAT01");
        tapState(bleList, "DL-BAT02");
        idle(500);
        ListView list = overviewTab();
        assertEquals(Arrays.asList("DL-BAT01", "DL-BAT02"), names(list));
        float y = middle(row(list, "DL-BAT01"));
        // A left swipe over A's row from 80% to 10% of the width. It is followed by a tap 20 px
        // from the right edge on the same row.
        touch(list, list.getWidth() * 0.8f, list.getWidth() * 0.1f, y);
        touch(list, list.getWidth() - 20, list.getWidth() - 20, y);
        assertFalse(ble.isConnected(A));
        assertTrue(ble.isConnected(B));
        // Only A is disconnected and forgotten. B stays linked and saved.
        assertEquals("DL-BAT02," + B + ";", saved());
        assertEquals(Arrays.asList("DL-BAT02"), names(list));
    }

    @Test
    public void tappingAConnectedBatteryOpensItsControlScreen() {
        openList();
        ListView list = bleTab();
        tapState(list, "DL-BAT02");
        idle(500);
        row(list, "DL-BAT02").performClick();
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(MainControlActivity.class.getName(), intent.getComponent().getClassName());
        // The row tap sets nowSelectDevice to B before the control screen exists.
        assertEquals(B, DemoApplication.getInstance().nowSelectDevice.getAddress());

        // Back from the control screen after a while, the overview polls on.
        hostController.pause();
        // Runs the control screen for six seconds, then destroys it.
        ActivityController<MainControlActivity> control = Robolectric.buildActivity(MainControlActivity.class, intent).setup();
        idle(6000);
        control.pause().stop().destroy();
        hostController.resume();
        overviewTab();
        ble.get(B).setRegister(BatteryStandIn.REG_SOC, 555);
        idle(5000);
        // After resume, the overview's poll picks up B's new SOC: 555 shows as 55.5%.
        assertEquals("55.5%", text(R.id.tvNowValue));
    }

    @Test
    public void aBatteryThatDropsOutShowsLostAndReconnectsFromTheOverview() {
        ble.get(A).setRegister(BatteryStandIn.REG_CURRENT, 30000 - 105);
        // 30000 - 105 shows as -10.5A, and state 2 makes the overview show time to empty.
        ble.get(A).setRegister(BatteryStandIn.REG_STATE, 2);
        openList();
        tapState(bleTab(), "DL-BAT01");
        idle(500);
        ListView list = overviewTab();
        idle(5000);
        assertEquals("-10.5A", text(R.id.tvDLValue));
        assertEquals(app.getString(R.string.TimetoEmpty), text(R.id.tvMOSState));
        assertEquals("7h 17m", text(R.id.tvResidueTime));

        ble.dropConnection(A);
        idle(5000);
        assertEquals(0.5f, row(list, "DL-BAT01").findViewById(R.id.name).getAlpha(), 0.01f);
        // After the drop, the row's name is dimmed to half alpha and the summary falls back to 0%
        // with an empty voltage.
        assertEquals("0%", text(R.id.tvNowValue));
        assertEquals("", text(R.id.tvDYValue));
        // A tap at the row's centre, sent as touch events, reconnects the lost battery.
        touch(list, list.getWidth() / 2f, list.getWidth() / 2f, middle(row(list, "DL-BAT01")));
        idle(500);
        assertTrue(ble.isConnected(A));
        // Two state-2 broadcasts: one for the first link and one for the reconnect.
        assertEquals(Arrays.asList(2, 2), connectStates(A));
    }
}
