/*
 * Test glue that makes battery stand-ins (BatteryStandIn) reachable over Robolectric's Bluetooth
 * shadows: scan results for the app's LeScanCallbacks, and a GATT server (services fff0, fe00 and
 * the Wi-Fi module's provisioning service ff00) behind BluetoothDevice.connectGatt, answering on
 * the main looper as a battery's Bluetooth module would. Tests register the GATT shadow with
 * @Config(shadows = BleBatteries.ShadowBatteryGatt.class).
 */
package standin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothStatusCodes;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.inuker.bluetooth.util.ProductInfo;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import static org.robolectric.Shadows.shadowOf;

public class BleBatteries {

    /**
     * 16-bit UUIDs placed on the Bluetooth base UUID; uuid16(0xFFF0) gives
     * 0000fff0-0000-1000-8000-00805f9b34fb. fff1 carries the battery's replies and fff2 takes its
     * commands.
     */
    public static final UUID SERVICE = uuid16(0xFFF0);
    public static final UUID NOTIFY = uuid16(0xFFF1);
    public static final UUID WRITE = uuid16(0xFFF2);
    public static final UUID AT = uuid16(0xFFF3);
    /**
     * The standard Client Characteristic Configuration descriptor. Notifications reach the app
     * only after it is written.
     */
    public static final UUID CCCD = uuid16(0x2902);
    /**
     * The module service and its key, version and OTA characteristics use full 128-bit UUIDs
     * instead of the base UUID.
     */
    public static final UUID MODULE_SERVICE = UUID.fromString("02f00000-0000-0000-0000-00000000fe00");
    public static final UUID KEY = UUID.fromString("02f00000-0000-0000-0000-00000000ff05");
    public static final UUID VERSION = UUID.fromString("02f00000-0000-0000-0000-00000000ff04");
    public static final UUID OTA_NOTIFY = UUID.fromString("02f00000-0000-0000-0000-00000000ff02");
    public static final UUID OTA_WRITE = UUID.fromString("02f00000-0000-0000-0000-00000000ff01");
    /** The Wi-Fi module's provisioning service: JSON commands written to ff02, replies on ff01. */
    public static final UUID WIFI_SERVICE = uuid16(0xFF00);
    public static final UUID WIFI_NOTIFY = uuid16(0xFF01);
    public static final UUID WIFI_WRITE = uuid16(0xFF02);

    /** The key the app writes to ff05; reading ff05 afterwards gives 01 00. */
    private static final byte[] MODULE_KEY = "HiLink".getBytes(StandardCharsets.US_ASCII);
    /** Bytes 5-7 of the advertisement: the module version the app reads from the scan record. */
    private static final byte[] ADVERTISED_VERSION = {0x02, 0x04, 0x00};
    /**
     * Every scan result reports this signal strength.
     */
    private static final int RSSI = -58;
    /**
     * requestMtu never grants more than this.
     */
    private static final int MAX_MTU = 512;
    /**
     * 133 is the status a failed connect reports; 19 and 22 are the disconnect reasons for
     * peer-terminated and local-host-terminated links.
     */
    private static final int GATT_ERROR = 133;
    private static final int PEER_TERMINATED = 19;
    private static final int LOCAL_HOST_TERMINATED = 22;
    /**
     * How long a connection attempt to an unconnectable battery hangs before it fails.
     */
    private static final long CONNECT_FAIL_DELAY_MS = 1000;

    /**
     * Batteries keyed by the MAC their BatteryStandIn returns. A LinkedHashMap keeps insertion
     * order, so advertise reports them in the order they were added. battery(mac) upper-cases the
     * query, so lookups only find batteries registered with upper-case MACs.
     */
    private final Map<String, Battery> batteries = new LinkedHashMap<>();
    /**
     * Every GATT callback is posted here, so nothing reaches the app until the test idles or
     * advances the main looper.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    /** The Wi-Fi network in range of the modules (null: none). */
    private String accessPointSsid, accessPointPassword;

    /** Starts with the phone's Bluetooth on. */
    public BleBatteries() {
        // Bluetooth starts on, so advertise and connect attempts work without an adapterOn call.
        adapterShadow().setState(BluetoothAdapter.STATE_ON);
    }

    /** Puts a battery in range: it advertises and accepts connections. */
    public BatteryStandIn add(BatteryStandIn standIn) {
        Battery battery = new Battery(standIn);
        batteries.put(standIn.getMac(), battery);
        // The adapter hands back one cached object per address, so the name set here is what the
        // app sees.
        BluetoothDevice device = device(standIn.getMac());
        shadowOf(device).setName(standIn.getName());
        // Each connectGatt the app makes on this device is routed to attach, which wires the new
        // client to this battery.
        shadowOf(device).setGattConnectionInterceptor(gatt -> attach(gatt, battery));
        return standIn;
    }

    public BatteryStandIn get(String mac) {
        return battery(mac).standIn;
    }

    /** The adapter's (cached) device object for a MAC, the one the app gets too. */
    public BluetoothDevice device(String mac) {
        // Upper case because getRemoteDevice accepts only upper-case hex addresses.
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac.toUpperCase(Locale.ROOT));
    }

    /**
     * One round of advertising: every battery that is not connected is handed, with its scan
     * record, to each LeScanCallback the app has registered. Nothing is seen while Bluetooth is off.
     */
    public void advertise() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (!adapter.isEnabled()) {
            return;
        }
        for (Battery battery : new ArrayList<>(batteries.values())) {
            // A connected battery stops advertising, so it drops out of scan results until its
            // last link goes.
            if (!battery.connections.isEmpty()) {
                continue;
            }
            BluetoothDevice device = device(battery.standIn.getMac());
            shadowOf(device).setName(battery.standIn.getName());
            byte[] record = scanRecord(battery.standIn);
            // Iterates over a copy, so a callback that stops or restarts scanning during delivery
            // does not disturb the loop.
            for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(adapterShadow().getLeScanCallbacks())) {
                // Each callback gets its own copy, so one callback changing the bytes cannot
                // affect another.
                callback.onLeScan(device, RSSI, record.clone());
            }
        }
    }

    /**
     * The 62-byte record (advertisement + scan response) of a battery:
     * 02 01 06 | 0E FF, version 02 04 00, MAC (6 bytes), 44 4C ("DL" tag at bytes 14-15),
     * 00 (configured, byte 16), 00 (byte 17) | zeros to byte 30 | scan response: length, 09,
     * complete local name | zeros.
     */
    public static byte[] scanRecord(BatteryStandIn standIn) {
        byte[] record = new byte[62];
        record[0] = 0x02;
        record[1] = 0x01;
        record[2] = 0x06;
        // The manufacturer block's length of 14 covers its type byte plus the 13 data bytes, from
        // byte 5 through 17.
        record[3] = 0x0E;
        record[4] = (byte) 0xFF;
        System.arraycopy(ADVERTISED_VERSION, 0, record, 5, 3);
        String[] parts = standIn.getMac().split(":");
        // For C4:00:00:00:07:02, bytes 8-13 become C4 00 00 00 07 02.
        for (int i = 0; i < 6 && i < parts.length; i++) {
            record[8 + i] = (byte) Integer.parseInt(parts[i], 16);
        }
        record[14] = 0x44;
        record[15] = 0x4C;
        record[16] = 0x00;
        record[17] = 0x00;
        byte[] name = standIn.getName().getBytes(StandardCharsets.UTF_8);
        // The name is capped at 29 bytes so it ends by byte 61. "DL-2" is 4 bytes, giving length 5
        // at byte 31, type 09 at byte 32 and the name at bytes 33-36.
        int size = Math.min(name.length, 29);
        record[31] = (byte) (size + 1);
        record[32] = 0x09;
        System.arraycopy(name, 0, record, 33, size);
        return record;
    }

    /** Puts a Wi-Fi network in range; a module given these credentials joins it and the cloud. */
    public void setAccessPoint(String ssid, String password) {
        // A null SSID means no network is in range, and every provisioning attempt stops after the
        // first OK reply.
        accessPointSsid = ssid;
        accessPointPassword = password;
    }

    /** With false, connection attempts fail (status 133) a second after they start. */
    public void setConnectable(String mac, boolean connectable) {
        // Only later attempts are affected; established links stay up.
        battery(mac).connectable = connectable;
    }

    /** The battery ends its connections itself (out of range, switched off): status 19. */
    public void dropConnection(String mac) {
        // Iterates a copy, because lose removes each client from the set.
        for (ShadowBatteryGatt gatt : new ArrayList<>(battery(mac).connections)) {
            gatt.lose(PEER_TERMINATED);
        }
    }

    public boolean isConnected(String mac) {
        return !battery(mac).connections.isEmpty();
    }

    /** The MTU of the battery's link (23 until the app asks for more); 0 while not connected. */
    public int mtu(String mac) {
        // Returns the first connection's MTU. The value changes only when the posted onMtuChanged
        // runs, not when requestMtu is called.
        for (ShadowBatteryGatt gatt : battery(mac).connections) {
            return gatt.mtu;
        }
        return 0;
    }

    /** One advertisement of a device that is no battery: flags and its name, no battery tag. */
    public void advertiseOther(String name, String mac) {
        // Caches the name on the adapter's device object, so the app sees it the same way as for
        // batteries.
        BluetoothDevice device = device(mac);
        shadowOf(device).setName(name);
        byte[] bytes = name.getBytes(StandardCharsets.UTF_8);
        byte[] record = new byte[62];
        record[0] = 0x02;
        record[1] = 0x01;
        record[2] = 0x06;
        // The record has only flags and a complete local name starting at byte 5. It has no
        // manufacturer block, so there is no version, MAC or "DL" tag for the app to match.
        record[3] = (byte) (bytes.length + 1);
        record[4] = 0x09;
        System.arraycopy(bytes, 0, record, 5, Math.min(bytes.length, 29));
        for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(adapterShadow().getLeScanCallbacks())) {
            callback.onLeScan(device, RSSI, record.clone());
        }
    }

    /** Turns the phone's Bluetooth off: connections drop and the state broadcasts go out. */
    public void adapterOff() {
        // The order mirrors a real shutdown: the TURNING_OFF broadcast, every link lost with
        // status 22, then OFF. New connects made meanwhile fail because the adapter is no longer
        // enabled.
        changeAdapterState(BluetoothAdapter.STATE_TURNING_OFF);
        for (Battery battery : batteries.values()) {
            for (ShadowBatteryGatt gatt : new ArrayList<>(battery.connections)) {
                gatt.lose(LOCAL_HOST_TERMINATED);
            }
        }
        changeAdapterState(BluetoothAdapter.STATE_OFF);
    }

    public void adapterOn() {
        changeAdapterState(BluetoothAdapter.STATE_TURNING_ON);
        changeAdapterState(BluetoothAdapter.STATE_ON);
    }

    private void changeAdapterState(int state) {
        // The old state is read before the change, so EXTRA_PREVIOUS_STATE holds it correctly.
        int previous = BluetoothAdapter.getDefaultAdapter().getState();
        adapterShadow().setState(state);
        Intent intent = new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, previous)
                .putExtra(BluetoothAdapter.EXTRA_STATE, state);
        // Goes to every receiver registered in the application, since the app listens for the
        // adapter state.
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
    }

    private ShadowBluetoothAdapter adapterShadow() {
        return shadowOf(BluetoothAdapter.getDefaultAdapter());
    }

    private Battery battery(String mac) {
        Battery battery = batteries.get(mac.toUpperCase(Locale.ROOT));
        if (battery == null) {
            throw new IllegalArgumentException("no battery stand-in " + mac);
        }
        return battery;
    }

    private void attach(BluetoothGatt gatt, Battery battery) {
        // Fails at once if the test did not register the GATT shadow; otherwise the app would get
        // a plain Robolectric GATT that never answers.
        Object shadow = Shadow.extract(gatt);
        if (!(shadow instanceof ShadowBatteryGatt)) {
            throw new IllegalStateException(
                    "BluetoothGatt is not shadowed by BleBatteries.ShadowBatteryGatt: add "
                            + "@Config(shadows = BleBatteries.ShadowBatteryGatt.class) to the test");
        }
        ((ShadowBatteryGatt) shadow).attach(gatt, battery, this);
        ((ShadowBatteryGatt) shadow).startConnecting();
    }

    private static UUID uuid16(int value) {
        return UUID.fromString(String.format(Locale.ROOT, "0000%04x-0000-1000-8000-00805f9b34fb", value));
    }

    /** A battery in range, with its connections. */
    private static final class Battery {
        final BatteryStandIn standIn;
        /**
         * The client shadows currently CONNECTED to this battery; an empty set means the battery
         * is advertising.
         */
        final Set<ShadowBatteryGatt> connections = ConcurrentHashMap.newKeySet();
        /**
         * Read when each attempt starts, in startConnecting.
         */
        boolean connectable = true;

        Battery(BatteryStandIn standIn) {
            this.standIn = standIn;
        }

        /** A fresh GATT table, as the module presents it on each connection. */
        List<BluetoothGattService> services() {
            // New service and characteristic objects on each discovery, so values and CCCD writes
            // from one connection do not carry into the next.
            BluetoothGattService data = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            data.addCharacteristic(characteristic(NOTIFY,
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_READ, true));
            data.addCharacteristic(characteristic(WRITE,
                    BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE
                            | BluetoothGattCharacteristic.PROPERTY_NOTIFY, true));
            // AT has no CCCD, so it can never notify; replies to AT writes are sent on fff1 or
            // fff2 instead.
            data.addCharacteristic(characteristic(AT,
                    BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, false));
            BluetoothGattService module = new BluetoothGattService(MODULE_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            // The key characteristic is readable and writable; reads return the check result, not
            // the written bytes.
            module.addCharacteristic(characteristic(KEY,
                    BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE, false));
            module.addCharacteristic(characteristic(VERSION,
                    BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY, true));
            module.addCharacteristic(characteristic(OTA_NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY, true));
            module.addCharacteristic(characteristic(OTA_WRITE,
                    BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, false));
            BluetoothGattService wifi = new BluetoothGattService(WIFI_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            wifi.addCharacteristic(characteristic(WIFI_NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY, true));
            wifi.addCharacteristic(characteristic(WIFI_WRITE,
                    BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, false));
            return new ArrayList<>(Arrays.asList(data, module, wifi));
        }

        private static BluetoothGattCharacteristic characteristic(UUID uuid, int properties, boolean withCccd) {
            // Every characteristic gets read and write permission; properties alone decide what
            // the shadow allows. A CCCD is added only where notifications are offered.
            int permissions = BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE;
            BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid, properties, permissions);
            if (withCccd) {
                characteristic.addDescriptor(new BluetoothGattDescriptor(CCCD,
                        BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            }
            return characteristic;
        }
    }

    /**
     * GATT client side of one connection to a battery stand-in. Every callback reaches the app's
     * BluetoothGattCallback through the main looper, after the call that caused it has returned.
     * Notifications are delivered only when the app has both enabled them locally
     * (setCharacteristicNotification) and written the CCCD, and are cut to MTU - 3 bytes.
     */
    @Implements(BluetoothGatt.class)
    public static class ShadowBatteryGatt extends ShadowBluetoothGatt {

        private static final int DISCONNECTED = 0;
        private static final int CONNECTING = 1;
        private static final int CONNECTED = 2;

        /**
         * Set by attach when the app calls connectGatt; a shadow with no battery refuses to
         * connect.
         */
        private BluetoothGatt gatt;
        private Battery battery;
        private BleBatteries owner;
        private int state = DISCONNECTED;
        /**
         * Once set, it stays set: connect fails and every queued callback is dropped.
         */
        private boolean closed;
        /**
         * 23 is the default ATT MTU, so a notification carries 20 bytes until the app negotiates
         * more.
         */
        private int mtu = 23;
        /**
         * What a read of the key characteristic returns: 00 00 until the right key is written.
         */
        private byte[] keyCheck = {0x00, 0x00};
        private List<BluetoothGattService> discovered = new ArrayList<>();
        /**
         * Notifications need both sets: localNotify holds UUIDs the app enabled with
         * setCharacteristicNotification, remoteNotify those whose CCCD it wrote with a notify or
         * indicate bit.
         */
        private final Set<UUID> localNotify = new HashSet<>();
        private final Set<UUID> remoteNotify = new HashSet<>();

        void attach(BluetoothGatt gatt, Battery battery, BleBatteries owner) {
            this.gatt = gatt;
            this.battery = battery;
            this.owner = owner;
        }

        void startConnecting() {
            // Repeated calls while connecting or connected are ignored, and a closed client never
            // reconnects.
            if (battery == null || closed || state != DISCONNECTED) {
                return;
            }
            state = CONNECTING;
            // With the battery unconnectable or Bluetooth off, the attempt fails with 133 after a
            // second. It stays silent if the app disconnected or closed the client in the
            // meantime.
            if (!battery.connectable || !BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                owner.main.postDelayed(() -> {
                    if (state == CONNECTING && !closed) {
                        state = DISCONNECTED;
                        callback().onConnectionStateChange(gatt, GATT_ERROR, BluetoothProfile.STATE_DISCONNECTED);
                    }
                }, CONNECT_FAIL_DELAY_MS);
                return;
            }
            // The success callback comes on the next looper turn. All per-link state is reset
            // first, so a reconnect starts at MTU 23 with no services found and notifications off.
            owner.main.post(() -> {
                if (state == CONNECTING && !closed) {
                    state = CONNECTED;
                    mtu = 23;
                    keyCheck = new byte[]{0x00, 0x00};
                    discovered = new ArrayList<>();
                    localNotify.clear();
                    remoteNotify.clear();
                    // Joining the battery's connections stops it from advertising.
                    battery.connections.add(this);
                    callback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
                }
            });
        }

        /** The link went down from the battery's or the phone's side. */
        void lose(int status) {
            // Losing an already disconnected client does nothing, so a second drop sends no extra
            // callback.
            if (state == DISCONNECTED) {
                return;
            }
            state = DISCONNECTED;
            battery.connections.remove(this);
            // Posted through post, so a client closed before the looper runs never hears about the
            // drop.
            post(() -> callback().onConnectionStateChange(gatt, status, BluetoothProfile.STATE_DISCONNECTED));
        }

        private boolean connected() {
            return state == CONNECTED && !closed;
        }

        private BluetoothGattCallback callback() {
            return getGattCallback();
        }

        /** Queues a callback; it is dropped if the app closes the GATT client before it runs. */
        private void post(Runnable runnable) {
            owner.main.post(() -> {
                // The callback is looked up when the task runs, and nothing runs once the client
                // is closed.
                if (!closed && callback() != null) {
                    runnable.run();
                }
            });
        }

        @Override
        @Implementation
        protected boolean connect() {
            // Lets the app reconnect through the same client after a disconnect; startConnecting
            // ignores the call while already connected.
            if (battery == null || closed) {
                return false;
            }
            startConnecting();
            return true;
        }

        @Override
        @Implementation
        protected void disconnect() {
            if (battery == null || state == DISCONNECTED) {
                return;
            }
            state = DISCONNECTED;
            battery.connections.remove(this);
            // Delivered even if close() follows at once.
            owner.main.post(() -> {
                if (callback() != null) {
                    callback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
                }
            });
        }

        @Override
        @Implementation
        protected void close() {
            // disconnect runs before closed is set, so its state change is still queued.
            disconnect();
            closed = true;
        }

        @Override
        public boolean isConnected() {
            return state == CONNECTED;
        }

        @Override
        public boolean isClosed() {
            return closed;
        }

        @Override
        @Implementation
        protected boolean requestMtu(int requested) {
            if (!connected()) {
                return false;
            }
            // Clamped between 23 and 512: a request of 600 yields 512, and 10 yields 23.
            int negotiated = Math.max(23, Math.min(requested, MAX_MTU));
            post(() -> {
                // The new MTU takes effect only when this task runs, just before the app hears of
                // it.
                mtu = negotiated;
                callback().onMtuChanged(gatt, negotiated, BluetoothGatt.GATT_SUCCESS);
            });
            return true;
        }

        @Override
        @Implementation
        protected boolean discoverServices() {
            if (!connected()) {
                return false;
            }
            post(() -> {
                // Each discovery installs a fresh service table; before the first one, getService
                // returns null.
                discovered = battery.services();
                callback().onServicesDiscovered(gatt, BluetoothGatt.GATT_SUCCESS);
            });
            return true;
        }

        @Override
        @Implementation
        protected List<BluetoothGattService> getServices() {
            // A copy, so the app cannot change the discovered list itself.
            return new ArrayList<>(discovered);
        }

        @Override
        @Implementation
        protected BluetoothGattService getService(UUID uuid) {
            for (BluetoothGattService service : discovered) {
                if (service.getUuid().equals(uuid)) {
                    return service;
                }
            }
            return null;
        }

        @Override
        @Implementation
        protected boolean setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enable) {
            // Only the local half of enabling notifications; nothing is sent to the battery, and
            // it works even while disconnected.
            if (characteristic == null || closed) {
                return false;
            }
            if (enable) {
                localNotify.add(characteristic.getUuid());
            } else {
                localNotify.remove(characteristic.getUuid());
            }
            return true;
        }

        @Override
        @Implementation
        protected boolean writeDescriptor(BluetoothGattDescriptor descriptor) {
            // The legacy call writes whatever value the app last stored on the descriptor.
            return writeDescriptor(descriptor, descriptor.getValue()) == BluetoothStatusCodes.SUCCESS;
        }

        @Override
        @Implementation
        protected int writeDescriptor(BluetoothGattDescriptor descriptor, byte[] value) {
            if (!connected()) {
                return BluetoothStatusCodes.ERROR_DEVICE_NOT_CONNECTED;
            }
            if (descriptor == null || descriptor.getCharacteristic() == null || value == null) {
                return BluetoothStatusCodes.ERROR_UNKNOWN;
            }
            // The written bytes are copied, so the app reusing its array cannot change what the
            // battery received.
            byte[] bytes = value.clone();
            descriptor.setValue(bytes);
            UUID characteristicUuid = descriptor.getCharacteristic().getUuid();
            post(() -> {
                if (descriptor.getUuid().equals(CCCD)) {
                    // Bit 0 is the notification flag and bit 1 the indication flag; either one
                    // turns delivery on, and 00 00 turns it off.
                    if (bytes.length > 0 && (bytes[0] & 0x03) != 0) {
                        remoteNotify.add(characteristicUuid);
                    } else {
                        remoteNotify.remove(characteristicUuid);
                    }
                }
                callback().onDescriptorWrite(gatt, descriptor, BluetoothGatt.GATT_SUCCESS);
            });
            return BluetoothStatusCodes.SUCCESS;
        }

        @Override
        @Implementation
        protected boolean readDescriptor(BluetoothGattDescriptor descriptor) {
            if (!connected() || descriptor == null || descriptor.getCharacteristic() == null) {
                return false;
            }
            post(() -> {
                // A CCCD read reports whether the battery currently has that notification enabled;
                // any other descriptor reads back its last value.
                byte[] value = descriptor.getUuid().equals(CCCD)
                        ? (remoteNotify.contains(descriptor.getCharacteristic().getUuid())
                        ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE)
                        : (descriptor.getValue() == null ? new byte[0] : descriptor.getValue());
                descriptor.setValue(value);
                callback().onDescriptorRead(gatt, descriptor, BluetoothGatt.GATT_SUCCESS, value);
            });
            return true;
        }

        @Override
        @Implementation
        protected boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
            // The legacy overload sends the characteristic's stored value and write type.
            return characteristic != null
                    && writeCharacteristic(characteristic, characteristic.getValue(), characteristic.getWriteType())
                    == BluetoothStatusCodes.SUCCESS;
        }

        @Override
        @Implementation
        protected int writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] value, int writeType) {
            if (!connected()) {
                return BluetoothStatusCodes.ERROR_DEVICE_NOT_CONNECTED;
            }
            if (characteristic == null || value == null || characteristic.getService() == null) {
                return BluetoothStatusCodes.ERROR_UNKNOWN;
            }
            int writable = BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE;
            // Characteristics without a write property, such as fff1 or ff01, reject the write at
            // once with no callback.
            if ((characteristic.getProperties() & writable) == 0) {
                return BluetoothStatusCodes.ERROR_GATT_WRITE_NOT_ALLOWED;
            }
            byte[] bytes = value.clone();
            characteristic.setValue(bytes);
            post(() -> {
                // onCharacteristicWrite is queued before the module reacts, so any reply
                // notification reaches the app after the write's confirmation.
                callback().onCharacteristicWrite(gatt, characteristic, BluetoothGatt.GATT_SUCCESS);
                received(characteristic.getUuid(), bytes);
            });
            return BluetoothStatusCodes.SUCCESS;
        }

        @Override
        @Implementation
        protected boolean readCharacteristic(BluetoothGattCharacteristic characteristic) {
            if (!connected() || characteristic == null
                    || (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_READ) == 0) {
                return false;
            }
            post(() -> {
                // A key read returns a copy of keyCheck; other characteristics read back their
                // last value, or an empty array if there is none.
                byte[] value = characteristic.getUuid().equals(KEY) ? keyCheck.clone()
                        : characteristic.getValue() == null ? new byte[0] : characteristic.getValue();
                characteristic.setValue(value);
                callback().onCharacteristicRead(gatt, characteristic, value, BluetoothGatt.GATT_SUCCESS);
            });
            return true;
        }

        /** What the battery's module does with bytes written to one of its characteristics. */
        private void received(UUID uuid, byte[] bytes) {
            if (uuid.equals(KEY)) {
                // Only an exact match gives 01 00; any other write, including a longer one, resets
                // the check to 00 00.
                keyCheck = Arrays.equals(bytes, MODULE_KEY) ? new byte[]{0x01, 0x00} : new byte[]{0x00, 0x00};
                return;
            }
            if (uuid.equals(WIFI_WRITE)) {
                provision(new String(bytes, StandardCharsets.UTF_8));
                return;
            }
            // Writes to fff2, fff3 and the version characteristic are passed to the
            // BatteryStandIn; writes to other characteristics, such as OTA, get no reply.
            UUID replyOn;
            if (uuid.equals(WRITE) || uuid.equals(AT)) {
                // Baud-rate replies come back on fff2, which the app watches for them; the rest on fff1.
                replyOn = startsWith(bytes, "AT+BAND") ? WRITE : NOTIFY;
            } else if (uuid.equals(VERSION)) {
                replyOn = VERSION;
            } else {
                return;
            }
            // The BatteryStandIn returns null when it has nothing to say, and then nothing is
            // notified.
            byte[] reply = battery.standIn.receive(bytes);
            if (reply != null) {
                notifyApp(replyOn, reply);
            }
        }

        /**
         * The Wi-Fi module's answer to {"cmd":"WiFi_Config","params":{"ssid","pwd"}}: OK with its
         * device name (DN); then, if the network in range takes the credentials, it joins it
         * (CONN_WIFI_OK) and comes online in the cloud stand-in under its name (CONN_CLOUD_OK).
         */
        private void provision(String json) {
            JSONObject params;
            try {
                JSONObject command = new JSONObject(json);
                // Other commands and malformed JSON are ignored without any reply.
                if (!"WiFi_Config".equals(command.optString("cmd"))) {
                    return;
                }
                params = command.getJSONObject("params");
            } catch (JSONException e) {
                return;
            }
            String name = battery.standIn.getName();
            // OK with the device name is sent before the credentials are checked, so a wrong
            // password still gets this first reply.
            wifiReply("\"reply\":\"OK\",\"DN\":\"" + name + "\"");
            // Both the SSID and the password must equal the access point's exactly.
            if (owner.accessPointSsid == null || !owner.accessPointSsid.equals(params.optString("ssid"))
                    || !owner.accessPointPassword.equals(params.optString("pwd"))) {
                return;
            }
            wifiReply("\"report\":\"CONN_WIFI_OK\"");
            IoTCloudStandIn cloud = IoTCloudStandIn.get();
            // The device is added to the cloud and set online before CONN_CLOUD_OK is sent, so the
            // app finds it there when it reacts to that report.
            cloud.setStatus(cloud.addDevice(ProductInfo.TYPE_DALY_WIFI.getStrProductKey(), name, battery.standIn),
                    IoTCloudStandIn.ONLINE);
            wifiReply("\"report\":\"CONN_CLOUD_OK\"");
        }

        private void wifiReply(String fields) {
            // For example, wifiReply("\"report\":\"CONN_WIFI_OK\"") sends
            // {"cmd":"WiFi_Config","report":"CONN_WIFI_OK"} on ff01.
            notifyApp(WIFI_NOTIFY, ("{\"cmd\":\"WiFi_Config\"," + fields + "}").getBytes(StandardCharsets.UTF_8));
        }

        private void notifyApp(UUID uuid, byte[] data) {
            BluetoothGattCharacteristic characteristic = null;
            // Looks up the characteristic in the table the app discovered, so nothing is sent
            // before discoverServices has completed.
            for (BluetoothGattService service : discovered) {
                BluetoothGattCharacteristic found = service.getCharacteristic(uuid);
                if (found != null) {
                    characteristic = found;
                }
            }
            // Data is dropped unless the app enabled notifications both locally and through the
            // CCCD.
            if (characteristic == null || !localNotify.contains(uuid) || !remoteNotify.contains(uuid)) {
                return;
            }
            // Splits by MTU - 3: at MTU 23 a 45-byte reply goes out as 20, 20 and 5 bytes, each as
            // its own onCharacteristicChanged in order. Empty data sends nothing.
            int size = mtu - 3;
            for (int offset = 0; offset < data.length; offset += size) {
                byte[] chunk = Arrays.copyOfRange(data, offset, Math.min(data.length, offset + size));
                BluetoothGattCharacteristic target = characteristic;
                post(() -> {
                    target.setValue(chunk);
                    callback().onCharacteristicChanged(gatt, target, chunk.clone());
                });
            }
        }

        private static boolean startsWith(byte[] bytes, String prefix) {
            byte[] p = prefix.getBytes(StandardCharsets.US_ASCII);
            // An input shorter than the prefix, e.g. shorter than the 7 bytes of "AT+BAND", never
            // matches.
            return bytes.length >= p.length && Arrays.equals(Arrays.copyOf(bytes, p.length), p);
        }
    }
}
