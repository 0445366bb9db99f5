/*
 * Stand-in for the app's HTTP servers, as one small server on loopback built on the JDK's
 * com.sun.net.httpserver: the account server (www.service.example, and api.server.example for the
 * token refresh; users, sms codes, logins, tokens, app versions, the OTA firmware query), the
 * battery cloud (www.battery-cloud.example: firmware info, upgrade results, history, device data,
 * mail with an attachment) and the download of the files it offers. Every answer is computed from
 * its own state. The app reaches it through the OkGo stand-in's system property app.server.url,
 * which start() sets; the original host arrives in the X-Forwarded-Host header.
 */
package standin;

import com.lzy.okgo.OkGo;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

public final class ServerStandIn {

    public static final String HOST_ACCOUNT = "www.service.example";
    public static final String HOST_TOKEN = "api.server.example";
    public static final String HOST_CLOUD = "www.battery-cloud.example";

    /** Reply Code values. HTTP 401 carries CODE_UNAUTHORIZED, HTTP 403 CODE_BAD_SIGNATURE. */
    public static final int CODE_OK = 1;
    public static final int CODE_FAILED = 0;
    public static final int CODE_UNAUTHORIZED = -1;
    public static final int CODE_BAD_SIGNATURE = -2;

    /** Signing key of the account server (HttpVolume.getHttpParameter). */
    private static final String KEY_ACCOUNT = "YOUR_SIGNING_KEY";
    /** Signing key of the battery cloud (HttpHelper.getHttpParameter). */
    private static final String KEY_CLOUD = "YOUR_SIGNATURE_SALT";

    public static final long SMS_CODE_LIFETIME_MS = 5 * 60 * 1000L;
    /** How far a request's TimeStamp may be from the server clock. */
    public static final long SIGNATURE_WINDOW_MS = 15 * 60 * 1000L;
    private static final long DEFAULT_ACCESS_LIFETIME_MS = 2 * 60 * 60 * 1000L;
    private static final long DEFAULT_REFRESH_LIFETIME_MS = 30L * 24 * 60 * 60 * 1000L;

    private static final String FIRMWARE_FILES = "/files/firmware/";
    private static final String APP_FILES = "/files/app/";

    /** One request an endpoint received (after its signature was accepted). */
    public static final class Upload {
        public final String path;
        /** The app's original host (X-Forwarded-Host), or null for a direct request. */
        public final String host;
        /** Request headers, names matched without regard to case. */
        public final Map<String, String> headers;
        /** Form fields (url-encoded or multipart), in the order sent. */
        public final Map<String, String> fields;
        /** Multipart files by field name: bytes and the file name sent with them. */
        public final Map<String, byte[]> files;
        public final Map<String, String> fileNames;
        /** The body as text when it was neither a form nor multipart (e.g. JSON), else null. */
        public final String body;
        public final long time;

        Upload(Request request) {
            path = request.path;
            host = request.host;
            headers = Collections.unmodifiableMap(request.headers);
            fields = Collections.unmodifiableMap(request.fields);
            files = Collections.unmodifiableMap(request.files);
            fileNames = Collections.unmodifiableMap(request.fileNames);
            body = request.body;
            time = System.currentTimeMillis();
        }
    }

    private static final class Request {
        String path;
        String host;
        String method;
        final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        final Map<String, String> fields = new LinkedHashMap<>();
        final Map<String, byte[]> files = new LinkedHashMap<>();
        final Map<String, String> fileNames = new LinkedHashMap<>();
        String body;

        /** A form field or, failing that, a header; names matched without regard to case. */
        String param(String name) {
            for (Map.Entry<String, String> e : fields.entrySet()) {
                if (e.getKey().equalsIgnoreCase(name)) {
                    return e.getValue();
                }
            }
            return null;
        }

        String signing(String name) {
            String value = headers.get(name);
            return value != null ? value : param(name);
        }
    }

    private static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    private static final class User {
        final String mobile;
        String password;
        final int uid;
        String authCode = "";

        User(String mobile, String password, int uid) {
            this.mobile = mobile;
            this.password = password;
            this.uid = uid;
        }
    }

    private static final class Session {
        final String account;
        String accessToken;
        long accessExpires;
        String refreshToken;
        long refreshExpires;

        Session(String account) {
            this.account = account;
        }
    }

    private static final class SmsCode {
        final String code;
        final long expires;

        SmsCode(String code, long expires) {
            this.code = code;
            this.expires = expires;
        }
    }

    private static final class Firmware {
        final String code;
        final String version;
        final String fileName;
        final byte[] file;
        final String crc;

        Firmware(String code, String version, String fileName, byte[] file, String crc) {
            this.code = code;
            this.version = version;
            this.fileName = fileName;
            this.file = file;
            this.crc = crc;
        }
    }

    private static final class AppVersion {
        final String version;
        final String fileName;
        final byte[] file;
        final String remark;

        AppVersion(String version, String fileName, byte[] file, String remark) {
            this.version = version;
            this.fileName = fileName;
            this.file = file;
            this.remark = remark;
        }
    }

    private interface Handler {
        Reply handle(Request request) throws JSONException;
    }

    private static final class Endpoint {
        final boolean cloud;
        final Handler handler;

        Endpoint(boolean cloud, Handler handler) {
            this.cloud = cloud;
            this.handler = handler;
        }
    }

    private final HttpServer server;
    private final ExecutorService executor;
    private final String url;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Endpoint> endpoints = new HashMap<>();   // lower-case path -> endpoint

    private final Map<String, User> users = new HashMap<>();            // account -> user
    private final List<Session> sessions = new ArrayList<>();
    private final Map<String, SmsCode> smsCodes = new HashMap<>();      // account + "\n" + type -> code
    private final Map<String, String> lastSms = new HashMap<>();        // account -> last code sent
    private final Map<String, Firmware> firmwares = new HashMap<>();    // device Code -> firmware
    private final Map<String, Firmware> firmwareFiles = new HashMap<>(); // file name -> firmware
    private AppVersion appVersion;
    private final List<Upload> uploads = new ArrayList<>();
    private int nextUid = 1;
    private long accessLifetime = DEFAULT_ACCESS_LIFETIME_MS;
    private long refreshLifetime = DEFAULT_REFRESH_LIFETIME_MS;

    private ServerStandIn(HttpServer server, ExecutorService executor) {
        this.server = server;
        this.executor = executor;
        this.url = "http://" + server.getAddress().getAddress().getHostAddress() + ":"
                + server.getAddress().getPort();
        addEndpoints();
        server.createContext("/", this::exchange);
    }

    // ---- life cycle

    /**
     * Starts a server on a free loopback port and points the app at it (system property
     * app.server.url = its address).
     */
    public static ServerStandIn start() {
        HttpServer http;
        try {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "ServerStandIn");
            thread.setDaemon(true);
            return thread;
        });
        http.setExecutor(executor);
        ServerStandIn standIn = new ServerStandIn(http, executor);
        http.start();
        System.setProperty(OkGo.SERVER_URL_PROPERTY, standIn.url);
        return standIn;
    }

    /** Stops the server; the property is cleared if it still names this server. */
    public void stop() {
        server.stop(0);
        executor.shutdownNow();
        if (url.equals(System.getProperty(OkGo.SERVER_URL_PROPERTY))) {
            System.clearProperty(OkGo.SERVER_URL_PROPERTY);
        }
    }

    /** "http://127.0.0.1:PORT". */
    public String getUrl() {
        return url;
    }

    /** Forgets users, sessions, sms codes, firmwares, the app version and uploads. */
    public synchronized void reset() {
        users.clear();
        sessions.clear();
        smsCodes.clear();
        lastSms.clear();
        firmwares.clear();
        firmwareFiles.clear();
        appVersion = null;
        uploads.clear();
        nextUid = 1;
        accessLifetime = DEFAULT_ACCESS_LIFETIME_MS;
        refreshLifetime = DEFAULT_REFRESH_LIFETIME_MS;
    }

    // ---- state for tests

    /** The last sms code sent to this account (of any type, used or not), or null. */
    public synchronized String lastSmsCode(String account) {
        return lastSms.get(accountKey(account));
    }

    public synchronized boolean hasUser(String account) {
        return users.containsKey(accountKey(account));
    }

    /** Registers an account with this password, as a finished sign-up would (setting up a test). */
    public synchronized void addUser(String account, String password) {
        users.put(accountKey(account), new User(accountKey(account), password, nextUid++));
    }

    /** Requests received by the endpoints whose path ends with this text (case ignored). */
    public synchronized List<Upload> getUploads(String path) {
        String wanted = path.toLowerCase(Locale.ROOT);
        List<Upload> list = new ArrayList<>();
        for (Upload upload : uploads) {
            if (upload.path.toLowerCase(Locale.ROOT).endsWith(wanted)) {
                list.add(upload);
            }
        }
        return list;
    }

    /**
     * Offers this firmware for the device Code (both GetFirmwareInfo endpoints); replaces any. An
     * S-record text is served as a .s19 file, any other image as .bin.
     */
    public synchronized void putFirmware(String code, String version, byte[] file) {
        Firmware old = firmwares.remove(code);
        if (old != null) {
            firmwareFiles.remove(old.fileName);
        }
        String name = safeName(code) + "_" + safeName(version)
                + (file.length > 1 && file[0] == 'S' && Character.isDigit(file[1]) ? ".s19" : ".bin");
        CRC32 crc = new CRC32();
        crc.update(file);
        Firmware firmware = new Firmware(code, version, name, file.clone(),
                String.format(Locale.ROOT, "%08X", crc.getValue()));
        firmwares.put(code, firmware);
        firmwareFiles.put(name, firmware);
    }

    /** Publishes the latest app version that GetAppVersions and login's DownUrl name. */
    public synchronized void putAppVersion(String version, byte[] apk, String remark) {
        appVersion = new AppVersion(version, "app_android_" + safeName(version) + "_release.apk",
                apk.clone(), remark);
    }

    /**
     * Lifetimes of tokens issued from now on. Keep them above zero: the app refreshes whenever the
     * access token has expired, and retries the call after each refresh.
     */
    public synchronized void setTokenLifetimes(long accessMillis, long refreshMillis) {
        accessLifetime = accessMillis;
        refreshLifetime = refreshMillis;
    }

    // ---- routing

    private void addEndpoints() {
        account("/api/v1/Http2/sendsms", this::sendSms);
        account("/api/v1/Http2/getsmscode", this::checkSmsCode);
        account("/api/v1/Http2/register", this::register);
        account("/api/v1/Http2/retrievepassword", this::retrievePassword);
        account("/api/v1/Http2/login", this::login);
        account("/api/v1/Http2/refreshtoken", this::refreshToken);
        account("/api/v1/Http2/logout", this::logout);
        account("/api/v1/Http2/DeleteUser", this::deleteUser);
        account("/api/v1/Http2/GetAppVersions", this::getAppVersions);
        account("/api/v1/OTAServer/GetFirmwareInfo", this::otaFirmwareInfo);
        cloud("/api/v1/http2/GetFirmwareInfo", this::cloudFirmwareInfo);
        cloud("/api/v1/http2/SaveUpgradeLogs", this::saveUpgradeLogs);
        cloud("/api/v1/http2/SaveHistoricalLogs", this::saveHistoricalLogs);
        cloud("/api/v1/http2/SaveThingInfo", this::saveThingInfo);
        cloud("/api/v1/http2/SaveThing", this::saveThing);
        cloud("/api/V1/SendMail/Send", this::sendMail);
    }

    private void account(String path, Handler handler) {
        endpoints.put(path.toLowerCase(Locale.ROOT), new Endpoint(false, handler));
    }

    private void cloud(String path, Handler handler) {
        endpoints.put(path.toLowerCase(Locale.ROOT), new Endpoint(true, handler));
    }

    private void exchange(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            reply = serve(read(exchange));
        } catch (Exception e) {
            reply = text(500, String.valueOf(e));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
        exchange.close();
    }

    private synchronized Reply serve(Request request) throws JSONException {
        String lower = request.path.toLowerCase(Locale.ROOT);
        if (lower.startsWith("/files/")) {
            return "GET".equals(request.method) ? download(request.path) : text(405, "Method Not Allowed");
        }
        Endpoint endpoint = endpoints.get(lower);
        if (endpoint == null || !servedBy(request.host, endpoint.cloud)) {
            return text(404, "Not Found");
        }
        if (!"POST".equals(request.method)) {
            return text(405, "Method Not Allowed");
        }
        String problem = checkSignature(request, endpoint.cloud ? KEY_CLOUD : KEY_ACCOUNT);
        if (problem != null) {
            return envelope(403, CODE_BAD_SIGNATURE, problem, null);
        }
        uploads.add(new Upload(request));
        return endpoint.handler.handle(request);
    }

    /** Which endpoints a host offers; a direct request (no forwarded host) reaches all of them. */
    private static boolean servedBy(String host, boolean cloud) {
        if (host == null) {
            return true;
        }
        if (cloud) {
            return HOST_CLOUD.equalsIgnoreCase(host);
        }
        return HOST_ACCOUNT.equalsIgnoreCase(host) || HOST_TOKEN.equalsIgnoreCase(host);
    }

    /**
     * Checks Nonce, TimeStamp and Signature (headers, or form fields as the token refresh sends
     * them): Signature must be the SHA-1 hex of the sorted [TimeStamp, Nonce, key] joined.
     */
    private static String checkSignature(Request request, String key) {
        String nonce = request.signing("Nonce");
        String timeStamp = request.signing("TimeStamp");
        String signature = request.signing("Signature");
        if (isEmpty(nonce) || isEmpty(timeStamp) || isEmpty(signature)) {
            return "Nonce, TimeStamp and Signature are required";
        }
        long time;
        try {
            time = Long.parseLong(timeStamp);
        } catch (NumberFormatException e) {
            return "bad TimeStamp";
        }
        if (Math.abs(System.currentTimeMillis() - time) > SIGNATURE_WINDOW_MS) {
            return "TimeStamp out of range";
        }
        String[] parts = {timeStamp, nonce, key};
        Arrays.sort(parts);
        String expected = sha1Hex(parts[0] + parts[1] + parts[2]);
        return expected.equalsIgnoreCase(signature) ? null : "signature check failed";
    }

    // ---- account server

    private Reply sendSms(Request request) throws JSONException {
        String account = accountKey(request.param("Mobile"));
        String type = request.param("SmsType");
        if (account.isEmpty()) {
            return fail("Mobile is required");
        }
        if ("register".equals(type)) {
            if (users.containsKey(account)) {
                return fail("This account is already registered");
            }
        } else if ("findpwd".equals(type)) {
            if (!users.containsKey(account)) {
                return fail("This account is not registered");
            }
        } else {
            return fail("Unknown SmsType");
        }
        String code = String.format(Locale.ROOT, "%04d", random.nextInt(10000));
        smsCodes.put(account + "\n" + type, new SmsCode(code, System.currentTimeMillis() + SMS_CODE_LIFETIME_MS));
        lastSms.put(account, code);
        return ok("Verification code sent", null);
    }

    /** Tells whether the code is right for any live request of the account; does not use it up. */
    private Reply checkSmsCode(Request request) throws JSONException {
        String account = accountKey(request.param("Mobile"));
        String code = request.param("smsCode");
        if (liveCode(account, "findpwd", code) || liveCode(account, "register", code)) {
            return ok("Verification code is correct", null);
        }
        return fail("Verification code is wrong or has expired");
    }

    private Reply register(Request request) throws JSONException {
        String account = accountKey(request.param("Mobile"));
        String password = request.param("Password");
        if (account.isEmpty()) {
            return fail("Mobile is required");
        }
        if (users.containsKey(account)) {
            return fail("This account is already registered");
        }
        String problem = passwordProblem(password);
        if (problem != null) {
            return fail(problem);
        }
        if (!useCode(account, "register", request.param("SmsCode"))) {
            return fail("Verification code is wrong or has expired");
        }
        users.put(account, new User(account, password, nextUid++));
        return ok("Registered", null);
    }

    private Reply retrievePassword(Request request) throws JSONException {
        String account = accountKey(request.param("Mobile"));
        String password = request.param("Password");
        User user = users.get(account);
        if (user == null) {
            return fail("This account is not registered");
        }
        String problem = passwordProblem(password);
        if (problem != null) {
            return fail(problem);
        }
        if (!password.equals(request.param("ComfimPassword"))) {
            return fail("The passwords do not match");
        }
        if (!useCode(account, "findpwd", request.param("smsCode"))) {
            return fail("Verification code is wrong or has expired");
        }
        user.password = password;
        sessions.removeIf(s -> s.account.equals(account));
        return ok("Password changed", null);
    }

    private Reply login(Request request) throws JSONException {
        String account = accountKey(request.param("Mobile"));
        String password = request.param("Password");
        User user = users.get(account);
        if (user == null) {
            return fail("This account is not registered");
        }
        if (password == null || !password.equals(user.password)) {
            return fail("Wrong account or password");
        }
        user.authCode = newToken();
        boolean email = user.mobile.contains("@");
        IoTCloudStandIn.get().acceptAuthCode(user.authCode, email ? user.mobile : null,
                email ? null : user.mobile, user.mobile);
        Session session = new Session(account);
        issueTokens(session);
        sessions.add(session);
        return ok("Login succeeded", loginData(user, session));
    }

    /** Trades a live refresh token for a new token pair; the old pair stops working. */
    private Reply refreshToken(Request request) throws JSONException {
        String refresh = request.param("refreshToken");
        long now = System.currentTimeMillis();
        for (Session session : sessions) {
            if (session.refreshToken.equals(refresh)) {
                if (now >= session.refreshExpires) {
                    sessions.remove(session);
                    return fail("The refresh token has expired, please log in again");
                }
                User user = users.get(session.account);
                issueTokens(session);
                return ok("Token refreshed", loginData(user, session));
            }
        }
        return fail("Invalid refresh token, please log in again");
    }

    private Reply logout(Request request) throws JSONException {
        Session session = bearer(request);
        if (session == null) {
            return unauthorized();
        }
        sessions.remove(session);
        return ok("Logged out", null);
    }

    private Reply deleteUser(Request request) throws JSONException {
        Session session = bearer(request);
        if (session == null) {
            return unauthorized();
        }
        String account = session.account;
        users.remove(account);
        sessions.removeIf(s -> s.account.equals(account));
        smsCodes.keySet().removeIf(k -> k.startsWith(account + "\n"));
        return ok("Account deleted", null);
    }

    private Reply getAppVersions(Request request) throws JSONException {
        if (bearer(request) == null) {
            return unauthorized();
        }
        if (appVersion == null) {
            return fail("No app version has been published");
        }
        JSONObject data = new JSONObject();
        data.put("FilePath", url + APP_FILES + appVersion.fileName);
        data.put("FileSize", appVersion.file.length);
        data.put("Remark", appVersion.remark == null ? "" : appVersion.remark);
        return ok("OK", data);
    }

    /** OTA server: the firmware for a device Code, with CRC and a message id for the device. */
    private Reply otaFirmwareInfo(Request request) throws JSONException {
        if (bearer(request) == null) {
            return unauthorized();
        }
        Firmware firmware = firmwares.get(String.valueOf(request.param("Code")));
        if (firmware == null) {
            return fail("No firmware for this code");
        }
        String mcuVersion = request.param("McuVer");
        if (!isEmpty(mcuVersion) && mcuVersion.equals(firmware.version)) {
            return fail("The firmware is already up to date");
        }
        String fileUrl = url + FIRMWARE_FILES + firmware.fileName;
        JSONObject data = new JSONObject();
        data.put("Code", firmware.code);
        data.put("FileUrl", fileUrl);
        data.put("OtaSpareUrl", fileUrl);
        data.put("Crc", firmware.crc);
        data.put("FileSize", firmware.file.length);
        data.put("MsgId", UUID.randomUUID().toString().replace("-", ""));
        data.put("Versions", firmware.version);
        return ok("OK", data);
    }

    // ---- battery cloud

    private Reply cloudFirmwareInfo(Request request) throws JSONException {
        Firmware firmware = firmwares.get(String.valueOf(request.param("Code")));
        if (firmware == null) {
            return fail("No firmware for this code");
        }
        JSONObject data = new JSONObject();
        data.put("FileUrl", url + FIRMWARE_FILES + firmware.fileName);
        data.put("OriginFileName", firmware.fileName);
        data.put("FileSize", firmware.file.length);
        data.put("Versions", firmware.version);
        return ok("OK", data);
    }

    private Reply saveUpgradeLogs(Request request) throws JSONException {
        if (isEmpty(request.param("IotId")) || isEmpty(request.param("Status"))) {
            return fail("IotId and Status are required");
        }
        return ok("Saved", null);
    }

    /** A JSON array of fault records, each naming its IotId. */
    private Reply saveHistoricalLogs(Request request) throws JSONException {
        JSONArray records;
        try {
            records = new JSONArray(request.body == null ? "" : request.body);
        } catch (JSONException e) {
            return fail("The body must be a JSON array");
        }
        for (int i = 0; i < records.length(); i++) {
            JSONObject record = records.optJSONObject(i);
            if (record == null || isEmpty(record.optString("IotId"))) {
                return fail("Record " + i + " has no IotId");
            }
        }
        return ok("Saved", records.length());
    }

    /** A JSON object of live device data naming its IotId. */
    private Reply saveThingInfo(Request request) throws JSONException {
        JSONObject info;
        try {
            info = new JSONObject(request.body == null ? "" : request.body);
        } catch (JSONException e) {
            return fail("The body must be a JSON object");
        }
        if (isEmpty(info.optString("IotId"))) {
            return fail("IotId is required");
        }
        return ok("Saved", null);
    }

    private Reply saveThing(Request request) throws JSONException {
        if (isEmpty(request.param("IotId"))) {
            return fail("IotId is required");
        }
        return ok("Saved", null);
    }

    /** "Sends" the mail: it needs a recipient address and the attached file. */
    private Reply sendMail(Request request) throws JSONException {
        String to = request.param("toAddress");
        if (isEmpty(to) || !to.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return fail("Invalid recipient address");
        }
        byte[] file = null;
        for (Map.Entry<String, byte[]> e : request.files.entrySet()) {
            if (e.getKey().equalsIgnoreCase("file")) {
                file = e.getValue();
            }
        }
        if (file == null || file.length == 0) {
            return fail("The attachment is missing");
        }
        return ok("Mail sent", null);
    }

    // ---- files

    private Reply download(String path) {
        if (path.startsWith(FIRMWARE_FILES)) {
            Firmware firmware = firmwareFiles.get(path.substring(FIRMWARE_FILES.length()));
            if (firmware != null) {
                return new Reply(200, "application/octet-stream", firmware.file);
            }
        } else if (path.startsWith(APP_FILES) && appVersion != null
                && path.substring(APP_FILES.length()).equals(appVersion.fileName)) {
            return new Reply(200, "application/vnd.android.package-archive", appVersion.file);
        }
        return text(404, "File does not exist");
    }

    // ---- tokens, codes, users

    private void issueTokens(Session session) {
        long now = System.currentTimeMillis();
        session.accessToken = newToken();
        session.accessExpires = now + accessLifetime;
        session.refreshToken = newToken();
        session.refreshExpires = now + refreshLifetime;
    }

    private JSONObject loginData(User user, Session session) throws JSONException {
        JSONObject token = new JSONObject();
        token.put("AccessToken", session.accessToken);
        token.put("AccessTokenUtcExpires", session.accessExpires);
        token.put("RefreshToken", session.refreshToken);
        token.put("RefreshUtcExpires", session.refreshExpires);
        JSONObject data = new JSONObject();
        data.put("AuthCode", user.authCode);
        data.put("Token", token);
        data.put("UType", 0);
        data.put("AppSkin", 0);
        data.put("DownUrl", appVersion == null ? "" : url + APP_FILES + appVersion.fileName);
        data.put("UId", user.uid);
        return data;
    }

    /** The live session of the request's "Authorization: Bearer" token, or null. */
    private Session bearer(Request request) {
        String header = request.headers.get("Authorization");
        if (header == null || !header.startsWith("Bearer ")) {
            return null;
        }
        String token = header.substring("Bearer ".length()).trim();
        long now = System.currentTimeMillis();
        for (Session session : sessions) {
            if (session.accessToken.equals(token)) {
                return now < session.accessExpires ? session : null;
            }
        }
        return null;
    }

    private boolean liveCode(String account, String type, String code) {
        SmsCode sms = smsCodes.get(account + "\n" + type);
        return sms != null && code != null && sms.code.equals(code)
                && System.currentTimeMillis() < sms.expires;
    }

    /** Checks the code and uses it up when it is right. */
    private boolean useCode(String account, String type, String code) {
        if (!liveCode(account, type, code)) {
            return false;
        }
        smsCodes.remove(account + "\n" + type);
        return true;
    }

    private static String passwordProblem(String password) {
        if (password == null || password.length() < 8 || password.length() > 32) {
            return "The password must have 8 to 32 characters";
        }
        return null;
    }

    /** Accounts are emails or phone numbers; emails are matched without regard to case. */
    private static String accountKey(String mobile) {
        String key = mobile == null ? "" : mobile.trim();
        return key.contains("@") ? key.toLowerCase(Locale.ROOT) : key;
    }

    private String newToken() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format(Locale.ROOT, "%02x", b & 0xFF));
        }
        return sb.toString();
    }

    // ---- replies

    private static Reply ok(String message, Object data) throws JSONException {
        return envelope(200, CODE_OK, message, data);
    }

    private static Reply fail(String message) throws JSONException {
        return envelope(200, CODE_FAILED, message, null);
    }

    private static Reply unauthorized() throws JSONException {
        return envelope(401, CODE_UNAUTHORIZED, "The access token is invalid or has expired", null);
    }

    /** {Code, Message, Data, OperationTime}. */
    private static Reply envelope(int status, int code, String message, Object data) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("Code", code);
        json.put("Message", message);
        json.put("Data", data == null ? JSONObject.NULL : data);
        json.put("OperationTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date()));
        return new Reply(status, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Reply text(int status, String text) {
        return new Reply(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    // ---- request parsing

    private static Request read(HttpExchange exchange) throws IOException {
        Request request = new Request();
        request.method = exchange.getRequestMethod().toUpperCase(Locale.ROOT);
        request.path = exchange.getRequestURI().getPath();
        for (Map.Entry<String, List<String>> e : exchange.getRequestHeaders().entrySet()) {
            if (!e.getValue().isEmpty()) {
                request.headers.put(e.getKey(), e.getValue().get(0));
            }
        }
        String forwarded = request.headers.get("X-Forwarded-Host");
        request.host = isEmpty(forwarded) ? null : forwarded.trim();
        parseForm(exchange.getRequestURI().getRawQuery(), request.fields);
        byte[] body = readAll(exchange.getRequestBody());
        String type = request.headers.get("Content-Type");
        String lowerType = type == null ? "" : type.toLowerCase(Locale.ROOT);
        if (lowerType.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8), request.fields);
        } else if (lowerType.startsWith("multipart/form-data")) {
            parseMultipart(body, boundaryOf(type), request);
        } else if (body.length > 0) {
            request.body = new String(body, StandardCharsets.UTF_8);
        }
        return request;
    }

    private static void parseForm(String form, Map<String, String> fields) {
        if (isEmpty(form)) {
            return;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static String boundaryOf(String contentType) {
        Matcher m = Pattern.compile("(?i)boundary=(\"([^\"]*)\"|[^;\\s]+)").matcher(contentType);
        if (!m.find()) {
            return "";
        }
        return m.group(2) != null ? m.group(2) : m.group(1);
    }

    private static final Pattern NAME = Pattern.compile("(?i)(?:^|;)\\s*name=\"([^\"]*)\"");
    private static final Pattern FILE_NAME = Pattern.compile("(?i);\\s*filename=\"([^\"]*)\"");

    /** multipart/form-data: plain parts become fields, parts with a filename become files. */
    private static void parseMultipart(byte[] body, String boundary, Request request) {
        if (boundary.isEmpty()) {
            return;
        }
        byte[] first = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = {'\r', '\n', '\r', '\n'};
        int pos = indexOf(body, first, 0);
        if (pos < 0) {
            return;
        }
        pos += first.length;
        while (pos + 1 < body.length && !(body[pos] == '-' && body[pos + 1] == '-')) {
            if (body[pos] == '\r' && body[pos + 1] == '\n') {
                pos += 2;
            }
            int end = indexOf(body, headerEnd, pos);
            if (end < 0) {
                return;
            }
            String headers = new String(body, pos, end - pos, StandardCharsets.UTF_8);
            int contentStart = end + headerEnd.length;
            int contentEnd = indexOf(body, next, contentStart);
            if (contentEnd < 0) {
                return;
            }
            byte[] content = Arrays.copyOfRange(body, contentStart, contentEnd);
            String disposition = "";
            for (String line : headers.split("\r\n")) {
                if (line.toLowerCase(Locale.ROOT).startsWith("content-disposition:")) {
                    disposition = line.substring(line.indexOf(':') + 1);
                }
            }
            Matcher name = NAME.matcher(disposition);
            Matcher fileName = FILE_NAME.matcher(disposition);
            if (name.find()) {
                String field = unquote(name.group(1));
                if (fileName.find()) {
                    request.files.put(field, content);
                    request.fileNames.put(field, unquote(fileName.group(1)));
                } else {
                    request.fields.put(field, new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = contentEnd + next.length;
        }
    }

    /** Undoes the escapes okhttp writes inside quoted header values. */
    private static String unquote(String value) {
        return value.replace("%22", "\"").replace("%0A", "\n").replace("%0D", "\r");
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    // ---- helpers

    private static String sha1Hex(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA1").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format(Locale.ROOT, "%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Keeps letters, digits, dot, dash and underscore, so the name stays one plain file name. */
    private static String safeName(String text) {
        String name = String.valueOf(text).replaceAll("[^A-Za-z0-9._-]", "_");
        return name.replace("..", "__");
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
