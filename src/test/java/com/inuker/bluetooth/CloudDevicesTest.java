/*
 * Drives the Wi-Fi side of the app under Robolectric against a ServerStandIn login server and the
 * IoTCloudStandIn cloud. Each test logs in with the phone and password registered in setUp, then
 * checks the home list, the series device list, renaming and unbinding from the long-press menu,
 * QR sharing, and adding batteries by Bluetooth Wi-Fi provisioning (through BleBatteries) or by a
 * 4G device ID. Helpers move from screen to screen by taking the intent an activity started and
 * building the target activity from it. await drains the main looper and sleeps in real time for
 * asynchronous work, while pass advances looper time for timers.
 */
package com.inuker.bluetooth;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static standin.BatteryStandIn.*;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.wifi.*;
import android.os.Looper;
import android.view.View;
import android.widget.*;

import androidx.recyclerview.widget.RecyclerView;

import com.inuker.bluetooth.activity.*;
import com.inuker.bluetooth.base.DemoApplication;
import com.inuker.bluetooth.bulltron.R;
import com.inuker.bluetooth.fragment.HomeFragment;
import com.inuker.bluetooth.view.zxing.CaptureActivity;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

import java.time.Duration;
import java.util.*;
import java.util.function.*;

import standin.*;

/** Cloud devices: home list, grouping, rename, unbind, share, adding by Wi-Fi or 4G. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class CloudDevicesTest {
    /**
     * PHONE and PWD are the login registered on the server in setUp. CODE is the auth code the
     * cloud accepts for the same number. boundDevice binds batteries under CODE, which is why they
     * appear on this user's home list.
     */
    private static final String PHONE = "13800000007", PWD = "Secret77", CODE = "code-devices";
    private final IoTCloudStandIn cloud = IoTCloudStandIn.get();
    private ServerStandIn server;

    @Before
    public void setUp() {
        TestPhone.setUp();
        // Each test gets its own server, started here and stopped in tearDown.
        server = ServerStandIn.start();
        server.addUser(PHONE, PWD);
        cloud.acceptAuthCode(CODE, null, PHONE, PHONE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String pref(String key) {
        return DemoApplication.getInstance().getValueBySharedPreferences(key);
    }

    /**
     * Advances the main looper's clock by ms and runs every task that falls due in that window.
     * The tests use it for screen timers, such as the 11 s refresh wait and the provisioning
     * timeout.
     */
    private static void pass(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Polls at most 200 times, about 10 s of real sleep. Each round drains the main looper and
     * then sleeps 50 ms so work on other threads can finish. A result counts as ready when it is
     * non-null and not Boolean.FALSE, so the same helper waits on boolean checks and on nullable
     * lookups such as an Intent. It returns that value for the caller to use.
     */
    private static <T> T await(Supplier<T> check) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = check.get();
            if (value != null && !Boolean.FALSE.equals(value)) return value;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    /** A battery in the cloud, bound to the account of this auth code and named there. */
    private String boundDevice(String code, BatteryStandIn battery, String nick) throws Exception {
        // The battery's own name becomes the cloud device name; the nickname set below is what the
        // rows show.
        String iotId = cloud.addDevice("pk-wifi", battery.getName(), battery);
        cloud.bind(code, iotId);
        cloud.login(code);
        // The rows display this nickname as tvName, so the first word of each row is e.g. "Boat"
        // or "Van".
        cloud.call("/uc/setDeviceNickName", Map.<String, Object>of("iotId", iotId, "nickName", nick));
        cloud.logout();
        return iotId;
    }

    private static BatteryStandIn battery(int n) {
        // Builds distinct name/MAC pairs from n: battery(2) gives "DL-2" with "C4:00:00:00:07:02",
        // and battery(12) ends in "0C". The MAC is upper case, which BleBatteries.battery(mac)
        // needs to find it again.
        return new BatteryStandIn("DL-" + n, String.format("C4:00:00:00:07:%02X", n));
    }

    /** Logs in on MyLoginActivity and opens the home screen it starts. */
    private WifiMainActivity loginToHome() throws Exception {
        var login = Robolectric.buildActivity(MyLoginActivity.class).setup().get();
        type(login, R.id.edPhone, PHONE);
        type(login, R.id.edPwd, PWD);
        click(login, R.id.btnLogin);
        // Login finishes asynchronously, so open waits for the home intent instead of reading it
        // at once.
        return open(login, WifiMainActivity.class);
    }

    /** Logs in to a home list of two bound batteries, "Boat" and "Van". */
    private WifiMainActivity homeWithTwo(BatteryStandIn boat, BatteryStandIn van) throws Exception {
        boundDevice(CODE, boat, "Boat");
        boundDevice(CODE, van, "Van");
        var home = loginToHome();
        // The list fills in after cloud calls, so this waits until both rows are drawn before any
        // test taps them.
        rowsWhen(home, r -> r.size() == 2);
        return home;
    }

    private static <T extends Activity> T open(Activity from, Class<T> cls) throws Exception {
        // Robolectric's getNextStartedActivity removes the intent it returns, so a later open on
        // the same activity sees the next screen it starts.
        Intent next = await(() -> shadowOf(from).getNextStartedActivity());
        assertEquals(cls.getName(), next.getComponent().getClassName());
        // Building from the captured intent passes its extras to the new screen, as a real start
        // would.
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    private static List<String> rows(Activity a) {
        // Lets pending adapter updates lay out first. Only children the ListView has laid out are
        // counted, and the @Config screen size decides how many fit.
        pass(50);
        ListView list = a.findViewById(R.id.listview);
        List<String> out = new ArrayList<>();
        // Each row reads as "name state", e.g. "Boat Online".
        for (int i = 0; i < list.getChildCount(); i++) out.add(text(list.getChildAt(i), R.id.tvName, R.id.tvState));
        return out;
    }

    private static List<String> rowsWhen(Activity a, Predicate<List<String>> ready) throws Exception {
        // A false predicate yields null so await retries. The value returned comes from a second
        // read, taken after the predicate held.
        return await(() -> ready.test(rows(a)) ? rows(a) : null);
    }

    private static View row(Activity a, int i, int id) {
        // Called only for its 50 ms settle, so the child at index i exists before it is looked up.
        rows(a);
        return ((ListView) a.findViewById(R.id.listview)).getChildAt(i).findViewById(id);
    }

    /** The texts of these views of a screen or view, space-separated. */
    private static String text(Object in, int... ids) {
        // Accepts either a screen, searched from its decor view, or a single view such as a list
        // row.
        View v = in instanceof Activity ? ((Activity) in).getWindow().getDecorView() : (View) in;
        List<String> out = new ArrayList<>();
        for (int id : ids) out.add(((TextView) v.findViewById(id)).getText().toString());
        return String.join(" ", out);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Long-presses the row, picks imgSetName or imgDelete and returns the dialog that follows. */
    private static Dialog menu(Activity a, int i, int action) {
        // The long press opens the row's action dialog. The second getLatestDialog is the one the
        // chosen action opens: the name field or the unbind confirmation.
        row(a, i, R.id.llWIFI).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(action).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private static void rename(Activity a, int i, String name) {
        Dialog d = menu(a, i, R.id.imgSetName);
        ((TextView) d.findViewById(R.id.etChangeName)).setText(name);
        d.findViewById(R.id.confirm_btn).performClick();
        // Runs tasks already queued by the confirm click, such as a toast, without advancing time.
        pass(0);
    }

    /** Home → add → Wi-Fi (rlWIFI) or 4G (rl4G). */
    private Activity addMode(int choice) throws Exception {
        var home = loginToHome();
        click(home, R.id.imgAddDevice);
        var mode = open(home, SelectAddModeActivity.class);
        mode.findViewById(choice).performClick();
        return mode;
    }

    private WIFI4GAddDeviceActivity fourG() throws Exception {
        return open(addMode(R.id.rl4G), WIFI4GAddDeviceActivity.class);
    }

    /** Home's series tab, confirmed: the device list. */
    private static WIFIDeviceListActivity deviceList(WifiMainActivity home) throws Exception {
        click(home, R.id.llSeries);
        // The series tab first asks for confirmation; only after it is confirmed does the device
        // list start.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        return open(home, WIFIDeviceListActivity.class);
    }

    /** Taps the QR icon of the 4G screen; the camera sees the code and the scanner closes. */
    private static void scan(WIFI4GAddDeviceActivity add, String qrText) throws Exception {
        // The code is queued before the tap, so the scanner reads it as soon as it opens.
        CameraStandIn.showQrCode(qrText);
        click(add, R.id.imgScanQR);
        var camera = open(add, CaptureActivity.class);
        // Waits for the scanner to finish so its result has reached the 4G screen before the
        // caller checks it.
        await(camera::isFinishing);
    }

    /** Phone on Wi-Fi "HomeNet"; home → add → Wi-Fi → BLE scan → Wi-Fi form for the battery found. */
    private ConnectWifiActivity wifiForm(BatteryStandIn battery) throws Exception {
        BleBatteries ble = new BleBatteries();
        ble.add(battery);
        // These match the phone's SSID and the password the tests type, so provisioning with
        // "wifi-pass" succeeds and any other password leaves the module off the network.
        ble.setAccessPoint("HomeNet", "wifi-pass");
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("HomeNet");
        // The Wi-Fi form fills edSSID from the phone's current connection, which is why the form
        // shows "HomeNet".
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(WifiManager.class)).setConnectionInfo(info);
        var scan = open(addMode(R.id.rlWIFI), ScanBLEDevActivity.class);
        // Gives the scan screen time to register its LeScanCallback; advertise only reaches
        // callbacks that are already registered.
        pass(1000);
        ble.advertise();
        RecyclerView found = scan.findViewById(R.id.recyclerScan);
        // Each poll also advances looper time so the RecyclerView can bind and lay out the scan
        // result.
        View item = await(() -> { pass(50); return found.getChildAt(0); });
        assertEquals(battery.getName(), text(item, R.id.tvName));
        item.performClick();
        return open(scan, ConnectWifiActivity.class);
    }

    @Test
    public void homeListShowsBoundDevicesFollowsTheCloudAndTotalsTheGroup() throws Exception {
        BatteryStandIn van = battery(2);
        van.setRegister(REG_VOLTAGE, 264);
        van.setRegister(REG_SOC, 505);
        van.setRegister(REG_CURRENT, 30045);
        van.setRegister(REG_REMAINING, 505);
        var home = homeWithTwo(battery(1), van);
        // Both batteries are online by default in the cloud, so each row ends in "Online".
        assertEquals(List.of("Boat Online", "Van Online"), rows(home));

        // Tapping a row's state icon adds it to the group; the values below are first Van's alone,
        // then the totals once Boat is added.
        row(home, 1, R.id.imgState).performClick();
        await(() -> text(home, R.id.tvDYValue).equals("26.4V"));
        row(home, 0, R.id.imgState).performClick();
        await(() -> text(home, R.id.tvDYValue).equals("39.6V"));
        assertEquals("15.0A 673.2W 127.0Ah 63.5%", text(home, R.id.tvDLValue, R.id.tvGLValue, R.id.tvAhValue, R.id.tvNowValue));

        cloud.setStatus(cloud.getBoundIotIds().get(1), IoTCloudStandIn.OFFLINE);
        // The cloud status change is not pushed; 11 s of looper time is enough for the list to
        // show it.
        pass(11000);
        assertEquals(List.of("Boat Online", "Van Offline"), rows(home));
        // Unbinding Boat from every account drops it from the rows, and Van keeps its offline
        // state.
        cloud.unbindAll(cloud.getBoundIotIds().get(0));
        assertEquals(List.of("Van Offline"), rows(home));
    }

    @Test
    public void groupingInTheDeviceListPersistsAcrossAutoLoginAndTotalsEachBattery() throws Exception {
        BatteryStandIn boat = battery(1), van = battery(2);
        var home = homeWithTwo(boat, van);
        var list = deviceList(home);
        row(list, 0, R.id.imgState).performClick();
        row(list, 1, R.id.imgState).performClick();
        // tvAddSum on the home screen counts the batteries selected in the device list.
        assertEquals("2", text(home, R.id.tvAddSum));
        // The selection is stored as each iotId followed by ";", e.g. "id1;id2;".
        assertEquals(String.join(";", cloud.getBoundIotIds()) + ";", pref("WIFI_IOTID_LIST"));

        boat.setRegister(REG_REMAINING, 400);
        van.setRegister(REG_REMAINING, 300);
        // Starting again from the mode choice with the login saved, rlWIFI goes straight to the
        // home screen instead of MyLoginActivity.
        var start = Robolectric.buildActivity(SelectControlModeActivity.class).setup().get();
        click(start, R.id.rlWIFI);
        var again = open(start, WifiMainActivity.class);
        rowsWhen(again, r -> r.size() == 2);
        assertEquals("2", text(again, R.id.tvAddSum));
        // The restored group uses the new remaining-capacity registers, so the total reflects both
        // batteries read after restart.
        await(() -> text(again, R.id.tvAhValue).equals("70.0Ah"));
    }

    @Test
    public void longPressRenamesRefusingAnEmptyNameAndUnbinds() throws Exception {
        var home = homeWithTwo(battery(1), battery(2));
        // An empty name shows only a toast; the row keeps "Boat", as the next step shows.
        rename(home, 0, "");
        assertEquals("Enter a new name", ShadowToast.getTextOfLatestToast());
        rename(home, 0, "Yacht");
        assertEquals(List.of("Yacht Online", "Van Online"), rowsWhen(home, r -> r.get(0).startsWith("Yacht")));
        // Confirming the unbind dialog unbinds the second row in the cloud, leaving one bound
        // iotId.
        menu(home, 1, R.id.imgDelete).findViewById(R.id.confirm_btn).performClick();
        assertEquals(List.of("Yacht Online"), rowsWhen(home, r -> r.size() == 1));
        assertEquals(1, cloud.getBoundIotIds().size());
    }

    @Test
    public void scanningAShareCodeBindsTheSharedBattery() throws Exception {
        cloud.acceptAuthCode("code-friend", null, "13900000000", "13900000000");
        // The shared battery belongs to another account, so this user starts with no bound
        // devices.
        String shared = boundDevice("code-friend", battery(3), "Friend's pack");
        scan(fourG(), cloud.createShareQrKey(shared));
        // Binding happens through the cloud after the scan, so this waits until this account has
        // any device.
        assertEquals(List.of(shared), await(() -> cloud.getBoundIotIds().isEmpty() ? null : cloud.getBoundIotIds()));
        // The scan path returns to the home screen without an intent captured here, so the screen
        // comes from HomeFragment's instance.
        Activity home = HomeFragment.Companion.getInstance().requireActivity();
        assertEquals(List.of("Friend's pack Online"), rowsWhen(home, r -> !r.isEmpty()));
    }

    @Test
    public void addingByWifiProvisionsBindsRenamesAndListsTheBattery() throws Exception {
        var form = wifiForm(new BatteryStandIn("DL-NEW", "C4:00:00:00:07:05"));
        assertEquals("HomeNet", text(form, R.id.edSSID));
        View next = form.findViewById(R.id.btnNext);
        // Next stays disabled until a password is entered.
        assertFalse(next.isEnabled());
        type(form, R.id.edPWD, "wifi-pass");
        assertTrue(next.isEnabled());
        next.performClick();
        var wait = open(form, WaitConfigActivity.class);
        TextView cloudStep = wait.findViewById(R.id.tvConnectCloud);
        // The cloud step turns green once the module reports CONN_CLOUD_OK, which BleBatteries
        // sends only after adding the device to the cloud.
        await(() -> cloudStep.getCurrentTextColor() == wait.getColor(R.color.green_24B21D));
        // The typed password is saved under a key made of the prefix and the SSID.
        assertEquals("wifi-pass", pref("SHARED_CONNECT_WIFI_SSID+HomeNet"));
        pass(3000);
        var result = open(wait, ConfigResultActivity.class);
        // The name field defaults to the module's DN reply, which is the battery's own name.
        assertEquals("DL-NEW", text(result, R.id.edName));
        type(result, R.id.edName, "Garage");
        click(result, R.id.btnNext);
        assertEquals(List.of("Garage Online"), rowsWhen(open(result, WifiMainActivity.class), r -> !r.isEmpty()));
    }

    @Test
    public void provisioningWithNoReplyFailsAfterTheTimeout() throws Exception {
        var form = wifiForm(battery(6));
        // The password differs from the access point's, so the module replies OK but never reports
        // joining Wi-Fi or the cloud.
        type(form, R.id.edPWD, "wrong-pass");
        click(form, R.id.btnNext);
        var wait = open(form, WaitConfigActivity.class);
        // Advances one second at a time, at most 120, until the progress text reads "100%".
        for (int i = 0; i < 120 && !text(wait, R.id.tvTime).equals("100%"); i++) pass(1000);
        // At the moment progress reaches "100%" no result screen has started; one more second
        // opens it with code -999.
        assertNull(shadowOf(wait).getNextStartedActivity());
        pass(1000);
        var result = open(wait, ConfigResultActivity.class);
        assertEquals("-999 " + result.getString(R.string.peiwang_chaoshi), text(result, R.id.tvFailCode, R.id.tvFailMsg));
        assertTrue(cloud.getBoundIotIds().isEmpty());
    }

    @Test
    public void a4GDeviceScannedByItsQrCodeIsBoundAndNamed() throws Exception {
        // Registers a 4G device under the product key the 4G screen looks up; its device name is
        // the text the QR code carries.
        String iotId = cloud.addDevice("a1tL1peZPEG", "864000000000017", battery(4));
        var add = fourG();
        scan(add, "864000000000017");
        // The scanned text fills the device ID field and later becomes the default name.
        assertEquals("864000000000017", text(add, R.id.etDeviceID));
        click(add, R.id.btnAddStep);
        var result = open(add, ConfigResultActivity.class);
        assertEquals("864000000000017", text(result, R.id.edName));
        type(result, R.id.edName, "Truck");
        click(result, R.id.btnNext);
        open(result, WifiMainActivity.class);
        assertEquals(List.of(iotId), cloud.getBoundIotIds());
        assertEquals("Truck", cloud.getNickName(iotId));
    }

    @Test
    public void anUnknown4GIdFailsWithTheCloudsMessage() throws Exception {
        var add = fourG();
        type(add, R.id.etDeviceID, "864000000000099");
        click(add, R.id.btnAddStep);
        var result = open(add, ConfigResultActivity.class);
        // The failure screen shows the cloud's status code and message, which name the product key
        // and the ID typed.
        assertEquals("404 device not found: a1tL1peZPEG/864000000000099", text(result, R.id.tvFailCode, R.id.tvFailMsg));
    }

    @Test
    public void deviceListSelectsRenamesAndUnbindsLikeTheHome() throws Exception {
        var list = deviceList(homeWithTwo(battery(1), battery(2)));
        assertEquals("Series devices", text(list, R.id.title));
        assertEquals(List.of("Boat Online", "Van Online"), rows(list));
        // Tapping a row in the device list makes it the home fragment's current device.
        row(list, 1, R.id.llWIFI).performClick();
        assertEquals("Van", HomeFragment.Companion.getInstance().getNowCkDeviceInfoBean().getNickName());
        rename(list, 1, "Bus");
        assertEquals(List.of("Boat Online", "Bus Online"), rowsWhen(list, r -> r.get(1).startsWith("Bus")));
        menu(list, 0, R.id.imgDelete).findViewById(R.id.confirm_btn).performClick();
        assertEquals(List.of("Bus Online"), rowsWhen(list, r -> r.size() == 1));
    }
}
