/*
 * Stand-in for the BluetoothKit BLE library (a modified copy in the original app): a small
 * replacement of the members this app calls, doing the work over android.bluetooth.
 * The client keeps one BluetoothGatt per MAC address, runs that device's GATT operations one at a
 * time (Android allows one outstanding operation), and hands every answer to the caller on the
 * main looper.
 */
package com.inuker.bluetooth.library;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener;
import com.inuker.bluetooth.library.connect.listener.BluetoothStateListener;
import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.connect.response.BleMtuResponse;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleReadResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.inuker.bluetooth.library.model.BleGattProfile;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

@SuppressWarnings("deprecation")
public class BluetoothClient {

    private static final String TAG = "BluetoothClient";
    /** Client Characteristic Configuration descriptor, written to switch notifications on. */
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /** Longest wait for the answer to one GATT operation before it counts as failed. */
    private static final long OPERATION_TIMEOUT = 10000;

    private static final int OP_MTU = 0;
    private static final int OP_NOTIFY = 1;
    private static final int OP_WRITE = 2;
    private static final int OP_WRITE_NO_RSP = 3;
    private static final int OP_READ = 4;

    private static final int START_FAILED = 0;
    private static final int START_PENDING = 1;
    private static final int START_DONE = 2;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /** Devices being connected or connected, by upper-case MAC. Changed on the main thread only. */
    private final Map<String, Connection> mConnections = new ConcurrentHashMap<>();
    private final Map<String, List<BleConnectStatusListener>> mStatusListeners = new HashMap<>();
    private final List<BluetoothStateListener> mStateListeners = new ArrayList<>();
    private BroadcastReceiver mStateReceiver;

    public BluetoothClient(Context context) {
        Context app = context.getApplicationContext();
        mContext = app != null ? app : context;
    }

    // ---------------------------------------------------------------- public API

    /**
     * Connects (with the options' retries and timeouts) and discovers services; answers
     * REQUEST_SUCCESS with the profile, or REQUEST_FAILED. An already connected device is answered
     * at once; a request during a running connect waits for that connect.
     */
    public void connect(String mac, BleConnectOptions options, BleConnectResponse response) {
        runOnMain(() -> {
            String key = key(mac);
            Connection c = mConnections.get(key);
            if (c != null && c.ready) {
                BleGattProfile profile = new BleGattProfile(c.gatt.getServices());
                deliver(() -> {
                    if (response != null) response.onResponse(Code.REQUEST_SUCCESS, profile);
                });
                return;
            }
            if (c == null) {
                c = new Connection(key, options != null ? options : new BleConnectOptions.Builder().build());
                mConnections.put(key, c);
                c.connectResponses.add(response);
                startConnect(c);
            } else {
                c.connectResponses.add(response);
            }
        });
    }

    /** Drops the link and closes the device's GATT client; pending requests answer REQUEST_FAILED. */
    public void disconnect(String mac) {
        runOnMain(() -> {
            Connection c = mConnections.get(key(mac));
            if (c != null) {
                close(c);
            }
        });
    }

    /** STATUS_DEVICE_CONNECTED (2) while the link is up, STATUS_DEVICE_CONNECTING, or STATUS_DEVICE_DISCONNECTED. */
    public int getConnectStatus(String mac) {
        Connection c = mConnections.get(key(mac));
        if (c == null) {
            return Constants.STATUS_DEVICE_DISCONNECTED;
        }
        return c.linked ? Constants.STATUS_DEVICE_CONNECTED : Constants.STATUS_DEVICE_CONNECTING;
    }

    /** The listener hears STATUS_CONNECTED / STATUS_DISCONNECTED each time the device's link changes. */
    public void registerConnectStatusListener(String mac, BleConnectStatusListener listener) {
        if (listener == null) {
            return;
        }
        synchronized (mStatusListeners) {
            List<BleConnectStatusListener> list = mStatusListeners.get(key(mac));
            if (list == null) {
                list = new ArrayList<>();
                mStatusListeners.put(key(mac), list);
            }
            if (!list.contains(listener)) {
                list.add(listener);
            }
        }
    }

    public void unregisterConnectStatusListener(String mac, BleConnectStatusListener listener) {
        synchronized (mStatusListeners) {
            List<BleConnectStatusListener> list = mStatusListeners.get(key(mac));
            if (list != null) {
                list.remove(listener);
            }
        }
    }

    /** The listener hears true when the adapter turns on and false when it turns off. */
    public void registerBluetoothStateListener(BluetoothStateListener listener) {
        runOnMain(() -> {
            if (listener == null || mStateListeners.contains(listener)) {
                return;
            }
            mStateListeners.add(listener);
            if (mStateReceiver == null) {
                mStateReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                        if (state == BluetoothAdapter.STATE_ON || state == BluetoothAdapter.STATE_OFF) {
                            for (BluetoothStateListener l : new ArrayList<>(mStateListeners)) {
                                l.onBluetoothStateChanged(state == BluetoothAdapter.STATE_ON);
                            }
                        }
                    }
                };
                IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
                if (Build.VERSION.SDK_INT >= 33) {
                    mContext.registerReceiver(mStateReceiver, filter, Context.RECEIVER_EXPORTED);
                } else {
                    mContext.registerReceiver(mStateReceiver, filter);
                }
            }
        });
    }

    /** Asks for an MTU; answers with the MTU in use. */
    public void requestMtu(String mac, int mtu, BleMtuResponse response) {
        Operation op = new Operation(OP_MTU, null, null, null, response);
        op.mtu = mtu;
        enqueue(mac, op);
    }

    /** Switches notifications on; later notifications of that characteristic go to response.onNotify. */
    public void notify(String mac, UUID service, UUID character, BleNotifyResponse response) {
        enqueue(mac, new Operation(OP_NOTIFY, service, character, null, response));
    }

    /** Write with response; answers when the device has acknowledged it. The bytes are taken now. */
    public void write(String mac, UUID service, UUID character, byte[] value, BleWriteResponse response) {
        enqueue(mac, new Operation(OP_WRITE, service, character, copy(value), response));
    }

    /** Write without response; answers when the stack has taken the packet. */
    public void writeNoRsp(String mac, UUID service, UUID character, byte[] value, BleWriteResponse response) {
        enqueue(mac, new Operation(OP_WRITE_NO_RSP, service, character, copy(value), response));
    }

    public void read(String mac, UUID service, UUID character, BleReadResponse response) {
        enqueue(mac, new Operation(OP_READ, service, character, null, response));
    }

    // ---------------------------------------------------------------- connecting

    private void startConnect(Connection c) {
        closeGatt(c);
        BluetoothAdapter adapter = null;
        BluetoothManager manager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        if (manager != null) {
            adapter = manager.getAdapter();
        }
        if (adapter == null) {
            adapter = BluetoothAdapter.getDefaultAdapter();
        }
        if (adapter == null || !BluetoothAdapter.checkBluetoothAddress(c.mac)) {
            Log.e(TAG, "no adapter or bad address: " + c.mac);
            close(c);
            return;
        }
        BluetoothDevice device = adapter.getRemoteDevice(c.mac);
        try {
            c.gatt = device.connectGatt(mContext, false, new Callback(c, c.attempt), BluetoothDevice.TRANSPORT_LE);
        } catch (SecurityException e) {
            Log.e(TAG, "connectGatt refused: " + e);
        }
        if (c.gatt == null) {
            close(c);
            return;
        }
        schedule(c, () -> {
            Log.e(TAG, "connect timed out: " + c.mac);
            retryConnect(c);
        }, c.options.getConnectTimeout());
    }

    private void retryConnect(Connection c) {
        if (c.connectTries < c.options.getConnectRetry()) {
            c.connectTries++;
            startConnect(c);
        } else {
            close(c);
        }
    }

    private void startDiscover(Connection c) {
        boolean started;
        try {
            started = c.gatt.discoverServices();
        } catch (SecurityException e) {
            started = false;
        }
        if (!started) {
            retryDiscover(c);
            return;
        }
        schedule(c, () -> {
            Log.e(TAG, "service discovery timed out: " + c.mac);
            retryDiscover(c);
        }, c.options.getServiceDiscoverTimeout());
    }

    private void retryDiscover(Connection c) {
        if (c.discoverTries < c.options.getServiceDiscoverRetry()) {
            c.discoverTries++;
            startDiscover(c);
        } else {
            close(c);
        }
    }

    private void onStateChange(Connection c, int status, int newState) {
        if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
            if (c.linked) {
                return;
            }
            setLinked(c, true);
            if (!c.ready) {
                c.discoverTries = 0;
                startDiscover(c);
            }
        } else if (status != BluetoothGatt.GATT_SUCCESS || newState == BluetoothProfile.STATE_DISCONNECTED) {
            Log.e(TAG, "link down: " + c.mac + " status " + status);
            setLinked(c, false);
            if (c.ready) {
                close(c);
            } else {
                retryConnect(c);
            }
        }
    }

    private void onDiscovered(Connection c, int status) {
        if (c.ready || !c.linked) {
            return;
        }
        if (status != BluetoothGatt.GATT_SUCCESS) {
            retryDiscover(c);
            return;
        }
        cancelTimer(c);
        c.ready = true;
        BleGattProfile profile = new BleGattProfile(c.gatt.getServices());
        for (BleConnectResponse response : c.connectResponses) {
            if (response != null) {
                deliver(() -> response.onResponse(Code.REQUEST_SUCCESS, profile));
            }
        }
        c.connectResponses.clear();
        pump(c);
    }

    /** Ends the connection: closes the GATT client and fails every pending request. */
    private void close(Connection c) {
        cancelTimer(c);
        mConnections.remove(c.mac, c);
        closeGatt(c);
        for (BleConnectResponse response : c.connectResponses) {
            if (response != null) {
                deliver(() -> response.onResponse(Code.REQUEST_FAILED, null));
            }
        }
        c.connectResponses.clear();
        if (c.current != null) {
            mHandler.removeCallbacks(c.opTimer);
            finish(c.current, Code.REQUEST_FAILED, null, c.mtu);
            c.current = null;
        }
        for (Operation op : c.queue) {
            finish(op, Code.REQUEST_FAILED, null, c.mtu);
        }
        c.queue.clear();
        c.notifies.clear();
        c.ready = false;
        setLinked(c, false);
    }

    /** Closes the GATT client; answers from it are ignored from now on. */
    private void closeGatt(Connection c) {
        c.attempt++;
        if (c.gatt != null) {
            try {
                c.gatt.disconnect();
                c.gatt.close();
            } catch (SecurityException e) {
                Log.e(TAG, "close refused: " + e);
            }
            c.gatt = null;
        }
    }

    private void setLinked(Connection c, boolean linked) {
        if (c.linked == linked) {
            return;
        }
        c.linked = linked;
        int status = linked ? Constants.STATUS_CONNECTED : Constants.STATUS_DISCONNECTED;
        List<BleConnectStatusListener> listeners;
        synchronized (mStatusListeners) {
            List<BleConnectStatusListener> list = mStatusListeners.get(c.mac);
            listeners = list == null ? new ArrayList<>() : new ArrayList<>(list);
        }
        for (BleConnectStatusListener listener : listeners) {
            deliver(() -> listener.onConnectStatusChanged(c.mac, status));
        }
    }

    private void schedule(Connection c, Runnable r, long delay) {
        cancelTimer(c);
        if (delay > 0) {
            c.timer = r;
            mHandler.postDelayed(r, delay);
        }
    }

    private void cancelTimer(Connection c) {
        if (c.timer != null) {
            mHandler.removeCallbacks(c.timer);
            c.timer = null;
        }
    }

    // ---------------------------------------------------------------- GATT operations

    private void enqueue(String mac, Operation op) {
        runOnMain(() -> {
            Connection c = mConnections.get(key(mac));
            if (c == null) {
                finish(op, Code.REQUEST_FAILED, null, 0);
                return;
            }
            c.queue.add(op);
            pump(c);
        });
    }

    /** Starts queued operations, one at a time, once services are known. */
    private void pump(Connection c) {
        while (c.ready && c.current == null && !c.queue.isEmpty()) {
            Operation op = c.queue.poll();
            int started;
            try {
                started = start(c, op);
            } catch (SecurityException e) {
                started = START_FAILED;
            }
            if (started == START_PENDING) {
                c.current = op;
                c.opTimer = () -> {
                    if (c.current == op) {
                        Log.e(TAG, "operation timed out: " + c.mac);
                        c.current = null;
                        finish(op, Code.REQUEST_FAILED, null, c.mtu);
                        pump(c);
                    }
                };
                mHandler.postDelayed(c.opTimer, OPERATION_TIMEOUT);
            } else {
                if (started == START_FAILED && op.type == OP_NOTIFY) {
                    removeNotify(c, op);
                }
                finish(op, started == START_DONE ? Code.REQUEST_SUCCESS : Code.REQUEST_FAILED, null, c.mtu);
            }
        }
    }

    private int start(Connection c, Operation op) {
        BluetoothGatt gatt = c.gatt;
        if (op.type == OP_MTU) {
            return gatt.requestMtu(op.mtu) ? START_PENDING : START_FAILED;
        }
        BluetoothGattCharacteristic ch = null;
        if (op.service != null && op.character != null) {
            BluetoothGattService service = gatt.getService(op.service);
            if (service != null) {
                ch = service.getCharacteristic(op.character);
            }
        }
        if (ch == null) {
            Log.e(TAG, "no characteristic " + op.character + " in " + op.service);
            return START_FAILED;
        }
        switch (op.type) {
            case OP_NOTIFY: {
                if (!gatt.setCharacteristicNotification(ch, true)) {
                    return START_FAILED;
                }
                removeNotify(c, op);
                c.notifies.add(op);
                BluetoothGattDescriptor descriptor = ch.getDescriptor(CCCD);
                if (descriptor == null) {
                    return START_DONE;
                }
                int props = ch.getProperties();
                // In this stub, notify turns on indications for a characteristic that offers only
                // indication, by writing the indication value to its descriptor. The BluetoothKit
                // library keeps this apart, with a separate indicate call.
                boolean indicate = (props & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == 0
                        && (props & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0;
                descriptor.setValue(indicate ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
                        : BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                return gatt.writeDescriptor(descriptor) ? START_PENDING : START_FAILED;
            }
            case OP_WRITE:
            case OP_WRITE_NO_RSP:
                if (op.value == null) {
                    return START_FAILED;
                }
                ch.setWriteType(op.type == OP_WRITE ? BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
                        : BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                ch.setValue(op.value);
                return gatt.writeCharacteristic(ch) ? START_PENDING : START_FAILED;
            default:
                return gatt.readCharacteristic(ch) ? START_PENDING : START_FAILED;
        }
    }

    /** Ends the running operation when its answer (of the given kind) arrives. */
    private void complete(Connection c, int type, UUID character, int status, byte[] value, int mtu) {
        Operation op = c.current;
        if (op == null) {
            return;
        }
        boolean sameKind = op.type == type || (type == OP_WRITE && op.type == OP_WRITE_NO_RSP);
        if (!sameKind || (character != null && op.character != null && !character.equals(op.character))) {
            return;
        }
        mHandler.removeCallbacks(c.opTimer);
        c.current = null;
        boolean ok = status == BluetoothGatt.GATT_SUCCESS;
        if (ok && type == OP_MTU) {
            c.mtu = mtu;
        }
        if (!ok && type == OP_NOTIFY) {
            removeNotify(c, op);
        }
        finish(op, ok ? Code.REQUEST_SUCCESS : Code.REQUEST_FAILED, value, type == OP_MTU ? mtu : c.mtu);
        pump(c);
    }

    private void onNotification(Connection c, BluetoothGattCharacteristic ch, byte[] value) {
        UUID service = ch.getService() != null ? ch.getService().getUuid() : null;
        for (Operation op : c.notifies) {
            if (op.character.equals(ch.getUuid()) && (service == null || service.equals(op.service))) {
                BleNotifyResponse response = (BleNotifyResponse) op.response;
                if (response != null) {
                    deliver(() -> response.onNotify(op.service, op.character, value));
                }
                return;
            }
        }
    }

    private void removeNotify(Connection c, Operation op) {
        for (int i = c.notifies.size() - 1; i >= 0; i--) {
            Operation o = c.notifies.get(i);
            if (o.character.equals(op.character) && o.service.equals(op.service)) {
                c.notifies.remove(i);
            }
        }
    }

    /** Hands the result to the operation's response on the main looper. */
    private void finish(Operation op, int code, byte[] value, int mtu) {
        if (op.response == null) {
            return;
        }
        deliver(() -> {
            switch (op.type) {
                case OP_MTU:
                    ((BleMtuResponse) op.response).onResponse(code, mtu);
                    break;
                case OP_NOTIFY:
                    ((BleNotifyResponse) op.response).onResponse(code);
                    break;
                case OP_READ:
                    ((BleReadResponse) op.response).onResponse(code, value);
                    break;
                default:
                    ((BleWriteResponse) op.response).onResponse(code);
                    break;
            }
        });
    }

    // ---------------------------------------------------------------- helpers

    private static String key(String mac) {
        return mac == null ? "" : mac.toUpperCase(Locale.ROOT);
    }

    private void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mHandler.post(r);
        }
    }

    private void deliver(Runnable r) {
        mHandler.post(r);
    }

    private static byte[] copy(byte[] value) {
        return value == null ? new byte[0] : value.clone();
    }

    private static class Operation {
        final int type;
        final UUID service;
        final UUID character;
        final byte[] value;
        final Object response;
        int mtu;

        Operation(int type, UUID service, UUID character, byte[] value, Object response) {
            this.type = type;
            this.service = service;
            this.character = character;
            this.value = value;
            this.response = response;
        }
    }

    private static class Connection {
        final String mac;
        final BleConnectOptions options;
        final List<BleConnectResponse> connectResponses = new ArrayList<>();
        final ArrayDeque<Operation> queue = new ArrayDeque<>();
        final List<Operation> notifies = new ArrayList<>();
        BluetoothGatt gatt;
        /** Bumped each time a GATT client is closed, so its late answers are ignored. */
        int attempt;
        int connectTries;
        int discoverTries;
        volatile boolean linked;
        boolean ready;
        int mtu = 23;
        Operation current;
        Runnable opTimer;
        Runnable timer;

        Connection(String mac, BleConnectOptions options) {
            this.mac = mac;
            this.options = options;
        }
    }

    /** Moves each GATT answer to the main looper, dropping answers from a closed GATT client. */
    private class Callback extends BluetoothGattCallback {
        private final Connection c;
        private final int attempt;

        Callback(Connection c, int attempt) {
            this.c = c;
            this.attempt = attempt;
        }

        private void post(Runnable r) {
            mHandler.post(() -> {
                if (c.attempt == attempt && mConnections.get(c.mac) == c) {
                    r.run();
                }
            });
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            post(() -> onStateChange(c, status, newState));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            post(() -> onDiscovered(c, status));
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            post(() -> complete(c, OP_MTU, null, status, null, mtu));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            UUID character = descriptor.getCharacteristic() != null ? descriptor.getCharacteristic().getUuid() : null;
            post(() -> complete(c, OP_NOTIFY, character, status, null, 0));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic ch, int status) {
            UUID character = ch.getUuid();
            post(() -> complete(c, OP_WRITE, character, status, null, 0));
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic ch, byte[] value, int status) {
            byte[] data = copy(value);
            UUID character = ch.getUuid();
            post(() -> complete(c, OP_READ, character, status, data, 0));
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic ch, int status) {
            onCharacteristicRead(gatt, ch, ch.getValue(), status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic ch, byte[] value) {
            byte[] data = copy(value);
            post(() -> onNotification(c, ch, data));
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic ch) {
            onCharacteristicChanged(gatt, ch, ch.getValue());
        }
    }
}
