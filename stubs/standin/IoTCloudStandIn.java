/*
 * Stand-in for the IoT cloud (a server that commands machines), in process: accounts signed in
 * with auth codes the account server stand-in issued, devices (each optionally wired to a
 * BatteryStandIn), their bindings to accounts, share QR keys and device properties. It answers
 * the app's IoT API paths from that state, runs property writes on the devices (command frames go
 * to the battery, its replies come back as WIFI_Band reports; an MCU upgrade request is carried
 * out with progress reports) and pushes device messages to the app's MobileChannel listeners and
 * PanelDevice subscriptions. Everything reaches the app on the main looper.
 */
package standin;

import android.os.Handler;
import android.os.Looper;

import com.aliyun.alink.linksdk.channel.mobile.api.IMobileDownstreamListener;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelEventCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public final class IoTCloudStandIn {

    public static final int ONLINE = 1;
    public static final int OFFLINE = 3;
    /** Topic / notify path of property reports. */
    public static final String PATH_PROPERTIES = "/app/down/thing/properties";
    /** Topic / notify path of online-state changes. */
    public static final String PATH_STATUS = "/app/down/thing/status";
    /** Topic of bind and unbind notices. */
    public static final String PATH_BINDING = "/app/down/account/binding";

    /** First register of the battery's version block; the app shows its first 16 bytes reversed. */
    private static final int REG_APP_VERSION = 0xA9;

    private static final IoTCloudStandIn INSTANCE = new IoTCloudStandIn();

    public static IoTCloudStandIn get() {
        return INSTANCE;
    }

    /** Runs on the main looper after delayMs. */
    public static void onMain(Runnable runnable, long delayMs) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMs);
    }

    /** A user of the cloud. */
    public static final class Account {
        public final String id;
        public String email;
        public String phone;
        public String nick;

        Account(String id) {
            this.id = id;
        }
    }

    /** The answer to one API call. */
    public static final class ApiResult {
        public final int code;
        public final String message;
        public final Object data;

        ApiResult(int code, String message, Object data) {
            this.code = code;
            this.message = message;
            this.data = data;
        }
    }

    private static final class Device {
        final String iotId;
        final String productKey;
        final String deviceName;
        String nickName;
        int status = ONLINE;
        String owner;
        BatteryStandIn battery;
        String firmwareVersion = "wifi-1.0.0";
        final Map<String, String[]> properties = new LinkedHashMap<>();   // name -> {value, time}

        Device(String iotId, String productKey, String deviceName) {
            this.iotId = iotId;
            this.productKey = productKey;
            this.deviceName = deviceName;
        }
    }

    private static final class Binding {
        final String accountId;
        final String iotId;
        final boolean owned;
        int order;

        Binding(String accountId, String iotId, boolean owned, int order) {
            this.accountId = accountId;
            this.iotId = iotId;
            this.owned = owned;
            this.order = order;
        }
    }

    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, String> authCodes = new HashMap<>();     // code -> account id
    private String loggedIn;
    private final Map<String, Device> devices = new LinkedHashMap<>();
    private final List<Binding> bindings = new ArrayList<>();
    private final Map<String, String> shareKeys = new HashMap<>();     // qr key -> iotId
    private final List<IMobileDownstreamListener> channelListeners = new ArrayList<>();
    private final Map<String, IPanelEventCallback> panelSubscriptions = new HashMap<>();
    private boolean panelEvents = true;
    /** Makes share keys; seeded again by reset, so each run scans the same codes (some QR images zxing cannot find). */
    private Random random = new Random(1);
    /** Raised by reset; deliveries and upgrade steps queued before it are dropped. */
    private volatile int epoch;

    private IoTCloudStandIn() {
    }

    // ---- test and stand-in API

    /** Forgets everything: accounts, session, devices, bindings, keys, listeners. */
    public synchronized void reset() {
        epoch++;
        random = new Random(1);
        accounts.clear();
        authCodes.clear();
        loggedIn = null;
        devices.clear();
        bindings.clear();
        shareKeys.clear();
        channelListeners.clear();
        panelSubscriptions.clear();
        panelEvents = true;
    }

    /**
     * Registers an auth code the account server issued. Codes of the same phone (else email, else
     * nick) belong to one account; a code stays valid until the account is deleted.
     */
    public synchronized void acceptAuthCode(String authCode, String email, String phone, String nick) {
        String id = !isEmpty(phone) ? phone : !isEmpty(email) ? email : !isEmpty(nick) ? nick : authCode;
        Account account = accounts.computeIfAbsent(id, Account::new);
        account.email = email;
        account.phone = phone;
        account.nick = nick;
        authCodes.put(authCode, id);
    }

    /** Adds a device, online, with no owner; the same productKey and deviceName give the same iotId. */
    public synchronized String addDevice(String productKey, String deviceName, BatteryStandIn battery) {
        Device device = find(productKey, deviceName);
        if (device == null) {
            String iotId = UUID.randomUUID().toString().replace("-", "").substring(0, 24);
            device = new Device(iotId, productKey, deviceName);
            devices.put(iotId, device);
        }
        device.battery = battery;
        return device.iotId;
    }

    /** Sets ONLINE (1) or OFFLINE (3) and tells the app. */
    public synchronized void setStatus(String iotId, int status) {
        Device device = require(iotId);
        device.status = status;
        JSONObject message = obj("iotId", iotId, "status", obj("value", status, "time", System.currentTimeMillis()));
        pushDevice(device, PATH_STATUS, message.toString());
    }

    /** The owner unbinds the device elsewhere (e.g. on another phone): every account loses it. */
    public synchronized void unbindAll(String iotId) {
        release(require(iotId));
    }

    /** Binds the device to the account of this auth code as its owner (setting up a test). */
    public synchronized void bind(String authCode, String iotId) {
        Account account = accounts.get(authCodes.get(authCode));
        Device device = require(iotId);
        if (account == null) {
            throw new IllegalArgumentException("unknown auth code " + authCode);
        }
        if (device.owner != null && !device.owner.equals(account.id)) {
            throw new IllegalStateException("device is bound to another account");
        }
        bindOwner(account, device);
    }

    /** A one-use key that binds the device, shared, to the account that scans it. */
    public synchronized String createShareQrKey(String iotId) {
        require(iotId);
        String key = "share" + randomHex();
        shareKeys.put(key, iotId);
        return key;
    }

    /** false: device messages go to MobileChannel listeners only, not to PanelDevice subscriptions. */
    public synchronized void setPanelEvents(boolean on) {
        panelEvents = on;
    }

    public synchronized Account getLoggedInAccount() {
        return loggedIn == null ? null : accounts.get(loggedIn);
    }

    public synchronized void logout() {
        loggedIn = null;
    }

    /** iotIds bound to the signed-in account, in its list order. */
    public synchronized List<String> getBoundIotIds() {
        List<String> ids = new ArrayList<>();
        for (Binding b : bindings) {
            if (b.accountId.equals(loggedIn)) {
                ids.add(b.iotId);
            }
        }
        return ids;
    }

    public synchronized int getStatus(String iotId) {
        return require(iotId).status;
    }

    public synchronized String getNickName(String iotId) {
        return require(iotId).nickName;
    }

    /** The property's last value, or null. */
    public synchronized String getProperty(String iotId, String name) {
        String[] property = require(iotId).properties.get(name);
        return property == null ? null : property[0];
    }

    // ---- called by the SDK stand-in

    public synchronized boolean login(String authCode) {
        String id = authCode == null ? null : authCodes.get(authCode);
        if (id == null || !accounts.containsKey(id)) {
            return false;
        }
        loggedIn = id;
        return true;
    }

    public synchronized void addChannelListener(IMobileDownstreamListener listener) {
        if (!channelListeners.contains(listener)) {
            channelListeners.add(listener);
        }
    }

    /** One API call; throws when it cannot be served (nobody signed in). */
    public synchronized ApiResult call(String path, Map<String, Object> params) throws Exception {
        Account me = getLoggedInAccount();
        if (me == null) {
            throw new Exception("request auth error.");
        }
        Map<String, Object> p = params == null ? new HashMap<>() : params;
        switch (String.valueOf(path)) {
            case "/uc/listBindingByAccount":
                return listBindings(me);
            case "/uc/setDeviceNickName":
                return setNickName(me, p);
            case "/uc/unbindAccountAndDev":
                return unbind(me, p);
            case "/uc/scanBindByShareQrCode":
                return scanBind(me, p);
            case "/uc/sortDevices":
                return sortDevices(me, p);
            case "/awss/time/window/user/bind":
                return timeWindowBind(me, p);
            case "/thing/info/get":
                return thingInfo(me, p);
            case "/account/unregister":
                return unregister(me);
            default:
                return new ApiResult(404, "no such API: " + path, null);
        }
    }

    public synchronized String checkDevice(String iotId) throws Exception {
        if (!devices.containsKey(iotId)) {
            throw new Exception("device not found");
        }
        return iotId;
    }

    public synchronized String subscribe(String iotId, IPanelEventCallback callback) throws Exception {
        checkDevice(iotId);
        panelSubscriptions.put(iotId, callback);
        return iotId;
    }

    /** {"data":{name:{"value":..,"time":..},..}} with the device's current properties. */
    public synchronized String getProperties(String iotId) throws Exception {
        Device device = permitted(iotId);
        JSONObject data = new JSONObject();
        for (Map.Entry<String, String[]> e : device.properties.entrySet()) {
            put(data, e.getKey(), property(e.getValue()));
        }
        return obj("data", data).toString();
    }

    /** Applies {"items":{..}} to the device; the device's answers follow as pushed messages. */
    public synchronized String setProperties(String iotId, String json) throws Exception {
        Device device = permitted(iotId);
        if (device.status != ONLINE) {
            throw new Exception("device is offline");
        }
        JSONObject items;
        try {
            items = new JSONObject(json).getJSONObject("items");
        } catch (JSONException e) {
            throw new Exception("bad request: " + e.getMessage());
        }
        long now = System.currentTimeMillis();
        for (Iterator<String> keys = items.keys(); keys.hasNext(); ) {
            String name = keys.next();
            device.properties.put(name, new String[]{items.optString(name), String.valueOf(now)});
        }
        if (items.has("WIFI_AP_BSSID") && device.battery != null) {
            String reply = device.battery.receiveHex(items.optString("WIFI_AP_BSSID"));
            if (reply != null) {
                report(device, "WIFI_Band", reply);
            }
        }
        if (items.has("Dev_Mcu_Ota_Request")) {
            startUpgrade(device, items.optString("Dev_Mcu_Ota_Request"));
        }
        return obj("code", 200, "iotId", iotId).toString();
    }

    // ---- API paths

    private ApiResult listBindings(Account me) {
        JSONArray list = new JSONArray();
        for (Binding b : bindings) {
            if (b.accountId.equals(me.id)) {
                Device d = devices.get(b.iotId);
                list.put(obj("iotId", d.iotId, "productKey", d.productKey, "deviceName", d.deviceName,
                        "nickName", d.nickName, "status", d.status, "owned", b.owned ? 1 : 0));
            }
        }
        return ok(obj("total", list.length(), "data", list));
    }

    private ApiResult setNickName(Account me, Map<String, Object> p) {
        ApiResult refused = refuse(me, p);
        if (refused != null) {
            return refused;
        }
        Object nick = p.get("nickName");
        if (nick == null) {
            return new ApiResult(400, "nickName is required", null);
        }
        devices.get(String.valueOf(p.get("iotId"))).nickName = nick.toString();
        return ok(null);
    }

    private ApiResult unbind(Account me, Map<String, Object> p) {
        ApiResult refused = refuse(me, p);
        if (refused != null) {
            return refused;
        }
        Device device = devices.get(String.valueOf(p.get("iotId")));
        if (binding(me.id, device.iotId).owned) {
            release(device);
        } else {
            bindings.remove(binding(me.id, device.iotId));
            pushBinding(me.id, "Unbind", device);
        }
        return ok(null);
    }

    private ApiResult scanBind(Account me, Map<String, Object> p) {
        String iotId = shareKeys.remove(String.valueOf(p.get("qrKey")));
        Device device = iotId == null ? null : devices.get(iotId);
        if (device == null) {
            return new ApiResult(400, "invalid or used share code", null);
        }
        if (binding(me.id, iotId) == null) {
            bindings.add(new Binding(me.id, iotId, false, nextOrder(me.id)));
            pushBinding(me.id, "Bind", device);
        }
        return ok(obj("iotId", iotId));
    }

    private ApiResult sortDevices(Account me, Map<String, Object> p) {
        if (!(p.get("sortDeviceDTOList") instanceof List)) {
            return new ApiResult(400, "sortDeviceDTOList is required", null);
        }
        for (Object item : (List<?>) p.get("sortDeviceDTOList")) {
            if (item instanceof Map && ((Map<?, ?>) item).get("toOrder") instanceof Number) {
                Binding b = binding(me.id, String.valueOf(((Map<?, ?>) item).get("iotId")));
                if (b != null) {
                    b.order = ((Number) ((Map<?, ?>) item).get("toOrder")).intValue();
                }
            }
        }
        bindings.sort((a, b) -> Integer.compare(a.order, b.order));
        return ok(null);
    }

    private ApiResult timeWindowBind(Account me, Map<String, Object> p) {
        String productKey = String.valueOf(p.get("productKey"));
        String deviceName = String.valueOf(p.get("deviceName"));
        Device device = find(productKey, deviceName);
        if (device == null) {
            return new ApiResult(404, "device not found: " + productKey + "/" + deviceName, null);
        }
        if (device.status != ONLINE) {
            return new ApiResult(400, "device is not online", null);
        }
        if (device.owner != null && !device.owner.equals(me.id)) {
            return new ApiResult(403, "device is bound to another account", null);
        }
        bindOwner(me, device);
        return ok(obj("iotId", device.iotId, "productKey", productKey, "deviceName", deviceName));
    }

    private ApiResult thingInfo(Account me, Map<String, Object> p) {
        ApiResult refused = refuse(me, p);
        if (refused != null) {
            return refused;
        }
        Device d = devices.get(String.valueOf(p.get("iotId")));
        return ok(obj("iotId", d.iotId, "productKey", d.productKey, "deviceName", d.deviceName,
                "nickName", d.nickName, "status", d.status, "firmwareVersion", d.firmwareVersion));
    }

    /** Deletes the signed-in account: its own devices are released, shares dropped, session ended. */
    private ApiResult unregister(Account me) {
        for (Binding b : new ArrayList<>(bindings)) {
            if (b.accountId.equals(me.id)) {
                if (b.owned) {
                    release(devices.get(b.iotId));
                } else {
                    bindings.remove(b);
                }
            }
        }
        accounts.remove(me.id);
        authCodes.values().removeIf(me.id::equals);
        loggedIn = null;
        return ok(null);
    }

    // ---- MCU upgrade

    /** Reports preparing, then progress in fifths, then sets the new version and reports done. */
    private void startUpgrade(Device device, String requestJson) {
        JSONObject request;
        try {
            request = new JSONObject(requestJson);
        } catch (JSONException e) {
            reportUpgrade(device, 3, 0, "bad upgrade request");
            return;
        }
        long delay = Math.max(10, request.optLong("ResultDelay", 500));
        upgradeStep(device, request.optString("FileUrl"), request.optString("Versions"), delay, 0, epoch);
    }

    private void upgradeStep(Device device, String fileUrl, String version, long delay, int step, int at) {
        onMain(() -> {
            synchronized (this) {
                if (at != epoch || devices.get(device.iotId) != device || device.status != ONLINE) {
                    return;
                }
                if (step == 0) {
                    reportUpgrade(device, 0, 0, "preparing");
                } else if (fileUrl.isEmpty()) {
                    reportUpgrade(device, 4, 0, "no firmware file to download");
                    return;
                } else if (device.battery == null || version.isEmpty()) {
                    reportUpgrade(device, 3, 0, "no board or version to upgrade");
                    return;
                } else if (step <= 5) {
                    reportUpgrade(device, 1, step * 20, "upgrading");
                } else {
                    writeVersion(device.battery, version);
                    reportUpgrade(device, 2, 100, "done");
                    return;
                }
            }
            upgradeStep(device, fileUrl, version, delay, step + 1, at);
        }, delay);
    }

    private void reportUpgrade(Device device, int state, int progress, String desc) {
        String value = obj("upgrade_state", state, "progress", progress, "desc", desc).toString();
        report(device, "Dev_Mcu_Ota_Report", value, "Dev_Mcu_Ota_State", String.valueOf(state));
    }

    /** The version text goes in back to front, 16 bytes, zero-padded, two bytes a register. */
    private static void writeVersion(BatteryStandIn battery, String version) {
        byte[] text = new StringBuilder(version).reverse().toString().getBytes(StandardCharsets.US_ASCII);
        for (int i = 0; i < 8; i++) {
            int high = 2 * i < text.length ? text[2 * i] & 0xFF : 0;
            int low = 2 * i + 1 < text.length ? text[2 * i + 1] & 0xFF : 0;
            battery.setRegister(REG_APP_VERSION + i, (high << 8) | low);
        }
    }

    // ---- state helpers

    private Device find(String productKey, String deviceName) {
        for (Device d : devices.values()) {
            if (d.productKey.equals(productKey) && d.deviceName.equals(deviceName)) {
                return d;
            }
        }
        return null;
    }

    private Device require(String iotId) {
        Device device = devices.get(iotId);
        if (device == null) {
            throw new IllegalArgumentException("unknown iotId " + iotId);
        }
        return device;
    }

    private Binding binding(String accountId, String iotId) {
        for (Binding b : bindings) {
            if (b.accountId.equals(accountId) && b.iotId.equals(iotId)) {
                return b;
            }
        }
        return null;
    }

    /** The device of p.iotId must exist and be bound to me; otherwise the refusal. */
    private ApiResult refuse(Account me, Map<String, Object> p) {
        Device device = devices.get(String.valueOf(p.get("iotId")));
        if (device == null) {
            return new ApiResult(404, "device not found", null);
        }
        if (binding(me.id, device.iotId) == null) {
            return new ApiResult(403, "device is not bound to this account", null);
        }
        return null;
    }

    private Device permitted(String iotId) throws Exception {
        Device device = devices.get(iotId);
        if (device == null) {
            throw new Exception("device not found");
        }
        if (loggedIn == null || binding(loggedIn, iotId) == null) {
            throw new Exception("no permission for this device");
        }
        return device;
    }

    private int nextOrder(String accountId) {
        int max = 0;
        for (Binding b : bindings) {
            if (b.accountId.equals(accountId)) {
                max = Math.max(max, b.order);
            }
        }
        return max + 1;
    }

    private void bindOwner(Account account, Device device) {
        device.owner = account.id;
        Binding existing = binding(account.id, device.iotId);
        if (existing != null && existing.owned) {
            return;
        }
        int order = existing == null ? nextOrder(account.id) : existing.order;
        bindings.remove(existing);
        bindings.add(new Binding(account.id, device.iotId, true, order));
        bindings.sort((a, b) -> Integer.compare(a.order, b.order));
        pushBinding(account.id, "Bind", device);
    }

    /** The owner lets go: every account loses the device. */
    private void release(Device device) {
        device.owner = null;
        for (Binding b : new ArrayList<>(bindings)) {
            if (b.iotId.equals(device.iotId)) {
                bindings.remove(b);
                pushBinding(b.accountId, "Unbind", device);
            }
        }
    }

    // ---- pushing to the app

    /** Stores the name/value pairs as properties and reports them as one message. */
    private void report(Device device, String... nameValues) {
        String time = String.valueOf(System.currentTimeMillis());
        JSONObject items = new JSONObject();
        for (int i = 0; i + 1 < nameValues.length; i += 2) {
            String[] property = {nameValues[i + 1], time};
            device.properties.put(nameValues[i], property);
            put(items, nameValues[i], property(property));
        }
        pushDevice(device, PATH_PROPERTIES, obj("iotId", device.iotId, "items", items).toString());
    }

    /** To the channel and the device's panel subscription, if the signed-in account has the device. */
    private void pushDevice(Device device, String path, String json) {
        if (loggedIn == null || binding(loggedIn, device.iotId) == null) {
            return;
        }
        pushChannel(path, json);
        IPanelEventCallback callback = panelEvents ? panelSubscriptions.get(device.iotId) : null;
        if (callback != null) {
            post(() -> callback.onNotify(device.iotId, path, json));
        }
    }

    /** {"operation":"Bind"|"Unbind","value":{iotId, productKey, deviceName}} to that account. */
    private void pushBinding(String accountId, String operation, Device device) {
        if (accountId.equals(loggedIn)) {
            pushChannel(PATH_BINDING, obj("operation", operation, "value", obj("iotId", device.iotId,
                    "productKey", device.productKey, "deviceName", device.deviceName)).toString());
        }
    }

    private void pushChannel(String topic, String json) {
        for (IMobileDownstreamListener listener : new ArrayList<>(channelListeners)) {
            post(() -> {
                if (listener.shouldHandle(topic)) {
                    listener.onCommand(topic, json);
                }
            });
        }
    }

    private void post(Runnable runnable) {
        int at = epoch;
        onMain(() -> {
            if (at == epoch) {
                runnable.run();
            }
        }, 0);
    }

    // ---- JSON helpers

    private static ApiResult ok(Object data) {
        return new ApiResult(200, "success", data);
    }

    private static JSONObject property(String[] valueTime) {
        return obj("value", valueTime[0], "time", Long.parseLong(valueTime[1]));
    }

    /** A JSON object of key/value pairs; null values are left out. */
    private static JSONObject obj(Object... keyValues) {
        JSONObject o = new JSONObject();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            put(o, (String) keyValues[i], keyValues[i + 1]);
        }
        return o;
    }

    private static void put(JSONObject o, String key, Object value) {
        try {
            o.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private String randomHex() {
        return new UUID(random.nextLong(), random.nextLong()).toString().replace("-", "");
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
