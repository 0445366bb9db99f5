/*
 * Robolectric tests that drive the account screens end to end: registration, login, auto-login,
 * password reset, logout, deletion and token refresh. setUp starts a fresh server for each test,
 * and tearDown stops it. The helpers build activities, type into fields, click, and idle the main
 * looper so posted work runs. Every started activity has to be taken from the app's queue with
 * starts, in the order it was launched, before the screen it opened is built. Asserts check saved
 * preferences, the IoTCloudStandIn session and the requests that reached the server.
 */
package com.inuker.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.inuker.bluetooth.activity.*;
import com.inuker.bluetooth.base.DemoApplication;
import com.inuker.bluetooth.bulltron.R;
import com.inuker.bluetooth.http.HttpVolume;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.IoTCloudStandIn;
import standin.ServerStandIn;
import standin.TestPhone;

/** The cloud account, from the mode choice's Wi-Fi entry. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * PWD has 12 characters, so it passes the register screen's 8 to 32 character check that
     * "short" fails.
     */
    private static final String MAIL = "ann@mail.example";
    private static final String PWD = "secret-pass1";
    private ServerStandIn server;

    @Before
    public void setUp() {
        TestPhone.setUp();
        // A new server for each test means no account, code or upload carries over from an earlier
        // test.
        server = ServerStandIn.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls for at most 200 rounds of 50 ms of real time, about 10 s, and idles the looper after
     * each sleep. The final check means a condition that became true during the last idle still
     * passes.
     */
    private static void await(BooleanSupplier done) {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            try { Thread.sleep(50); } catch (InterruptedException e) { throw new AssertionError(e); }
            // Runs main-looper tasks posted while sleeping, such as view updates; without it,
            // conditions on the UI would never change.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Waits for a to start cls (started activities form one queue for the app). */
    private static Intent starts(Activity a, Class<?> cls) {
        // Peeks rather than gets, so that waiting does not consume the intent taken on the next
        // line.
        await(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Builds the screen that a started. */
    private static <T extends Activity> T open(Activity a, Class<T> cls) {
        // The intent that was actually started is passed in, so its extras reach the new screen
        // before create, start and resume run.
        return Robolectric.buildActivity(cls, starts(a, cls)).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        // Idling after the click lets the handler's posted work finish before the caller checks
        // anything.
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for a toast with this text. */
    private static void toast(String text) {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps Wi-Fi on a new mode choice screen. */
    private static SelectControlModeActivity wifiChoice() {
        // Each call builds a new choice screen. Whether the Wi-Fi tap opens the login screen or
        // the main screen depends on the saved auto-login state, as
        // autoLoginOpensTheMainScreenOrFallsBackToLogin shows.
        SelectControlModeActivity mode = Robolectric.buildActivity(SelectControlModeActivity.class).setup().get();
        click(mode, R.id.rlWIFI);
        return mode;
    }

    private static MyLoginActivity loginScreen() {
        // Only works while nobody is set to auto-login; otherwise the Wi-Fi tap starts
        // WifiMainActivity and starts fails.
        return open(wifiChoice(), MyLoginActivity.class);
    }

    /** Gets a code and registers with it; returns the screen's result intent. */
    private Intent register(MyRegisterActivity reg, String account, String pwd) {
        type(reg, R.id.edPhone, account);
        type(reg, R.id.edPwd, pwd);
        click(reg, R.id.tvGetCode);
        // The get-code button becomes unclickable once the code request is accepted, so the SMS
        // code exists before it is read.
        await(() -> !reg.findViewById(R.id.tvGetCode).isClickable());
        type(reg, R.id.edCode, server.lastSmsCode(account));
        click(reg, R.id.btnConfirm);
        // The register screen finishes on success, so its result intent is read only after that.
        await(reg::isFinishing);
        return shadowOf(reg).getResultIntent();
    }

    /** A registered account, made on the register screen, and nobody signed in. */
    private void registered(String account, String pwd) {
        register(Robolectric.buildActivity(MyRegisterActivity.class).setup().get(), account, pwd);
        // Ends the IoT cloud session that registering opened, so the test begins signed out.
        IoTCloudStandIn.get().logout();
    }

    private void login(MyLoginActivity login, String account, String pwd) {
        type(login, R.id.edPhone, account);
        type(login, R.id.edPwd, pwd);
        click(login, R.id.btnLogin);
    }

    @Test
    public void registerPicksACountryThenLogsInWithTheNewAccount() {
        MyLoginActivity login = loginScreen();
        click(login, R.id.tvRegister);
        Intent pick = starts(login, SelectCountryListActivity.class);
        SelectCountryListActivity countries = Robolectric.buildActivity(SelectCountryListActivity.class, pick).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Item position 4 is the entry that the following asserts show is saved as "Germany", with
        // result code 777.
        shadowOf((ListView) countries.findViewById(R.id.country_list)).performItemClick(4);
        assertEquals(777, shadowOf(countries).getResultCode());
        assertEquals("Germany", DemoApplication.getInstance().getValueBySharedPreferences("SELECT_AREA_INFO"));
        // Robolectric does not deliver activity results by itself, so the result is handed back to
        // the login screen, which then starts the register screen.
        shadowOf(login).receiveResult(pick, 777, null);
        Intent regIntent = starts(login, MyRegisterActivity.class);
        MyRegisterActivity reg = Robolectric.buildActivity(MyRegisterActivity.class, regIntent).setup().get();

        Intent result = register(reg, MAIL, PWD);
        assertEquals(888, shadowOf(reg).getResultCode());
        assertEquals(MAIL, result.getStringExtra("strPhone"));
        assertTrue(server.hasUser(MAIL));
        // Given result 888 and the account extra, the login screen signs in with the new account
        // and opens the main screen.
        shadowOf(login).receiveResult(regIntent, 888, result);
        starts(login, WifiMainActivity.class);
        assertEquals(MAIL, DemoApplication.getInstance().getValueBySharedPreferences("SHARED_USER_PHONE"));
    }

    /** A registered account signed in on the login screen; returns the main screen it opens. */
    private WifiMainActivity mainScreen() {
        registered(MAIL, PWD);
        MyLoginActivity login = loginScreen();
        login(login, MAIL, PWD);
        return open(login, WifiMainActivity.class);
    }

    /** Taps a drawer entry of the main screen and confirms its dialog. */
    private static void confirmDrawer(WifiMainActivity main, int id) {
        click(main, id);
        // Confirms through the most recent dialog, which is the one the drawer tap just opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
    }

    @Test
    public void loginOpensTheMainScreenAndSavesTheAccount() {
        registered(MAIL, PWD);
        MyLoginActivity login = loginScreen();
        login(login, MAIL, PWD);
        starts(login, WifiMainActivity.class);
        assertTrue(login.isFinishing());
        DemoApplication app = DemoApplication.getInstance();
        assertEquals(MAIL, app.getValueBySharedPreferences("SHARED_USER_PHONE"));
        assertEquals(PWD, app.getValueBySharedPreferences("SHARED_USER_PWD"));
        assertTrue(app.getBooleanBySharedPreferences("SHARED_AUTO_LOGIN"));
        assertEquals(MAIL, IoTCloudStandIn.get().getLoggedInAccount().email);
    }

    @Test
    public void loginRefusesAWrongPasswordAndEmptyFields() {
        registered(MAIL, PWD);
        MyLoginActivity login = loginScreen();
        login(login, MAIL, "");
        assertEquals(login.getString(R.string.zhanghao_mima_buneng_weikong), ShadowToast.getTextOfLatestToast());
        // The count is still 1 after the empty-password attempt, so that refusal happened without
        // a request.
        assertEquals(1, TestPhone.requests(server, "/login")); // the one register made
        login(login, MAIL, "wrong-pass1");
        toast("0:Wrong account or password");
        // After a wrong password, no screen is started and the login screen stays open.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    @Test
    public void autoLoginOpensTheMainScreenOrFallsBackToLogin() {
        registered(MAIL, PWD);
        MyLoginActivity login = loginScreen();
        login(login, MAIL, PWD);
        starts(login, WifiMainActivity.class);
        IoTCloudStandIn.get().logout();   // the app starts again
        // With auto-login saved, the Wi-Fi choice goes straight to the main screen without showing
        // the login screen.
        SelectControlModeActivity mode = wifiChoice();
        starts(mode, WifiMainActivity.class);
        assertEquals(MAIL, IoTCloudStandIn.get().getLoggedInAccount().email);

        server.reset();                   // the server no longer knows the account
        // Tapping Wi-Fi again on the same choice screen now fails to auto-login, so it falls back
        // to the login screen and shows the server's message as a toast.
        click(mode, R.id.rlWIFI);
        starts(mode, MyLoginActivity.class);
        assertEquals("0:This account is not registered", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void forgottenPasswordIsReplacedThroughTheSmsCode() {
        registered(MAIL, PWD);
        MyLoginActivity login = loginScreen();
        click(login, R.id.tvForgotPwd);
        ForgotPhoneActivity phone = open(login, ForgotPhoneActivity.class);
        type(phone, R.id.edPhone, MAIL);
        click(phone, R.id.btnSendCode);
        ForgotCodeActivity code = open(phone, ForgotCodeActivity.class);
        assertEquals(MAIL, text(code, R.id.tvPhone));
        type(code, R.id.edCode, server.lastSmsCode(MAIL));
        click(code, R.id.btnConfirm);
        ForgotPwdActivity pwd = open(code, ForgotPwdActivity.class);
        type(pwd, R.id.edPwd, "new-secret-2");
        type(pwd, R.id.edAgainPwd, "new-secret-2");
        click(pwd, R.id.btnConfirm);
        // The reset screen finishes when the new password is accepted; the original login screen
        // was never finished, so it is reused below.
        await(pwd::isFinishing);

        // The old password is now refused and the new one is accepted.
        login(login, MAIL, PWD);
        toast("0:Wrong account or password");
        login(login, MAIL, "new-secret-2");
        starts(login, WifiMainActivity.class);
    }

    @Test
    public void logoutEndsTheSessionAndReturnsToLogin() {
        WifiMainActivity main = mainScreen();
        confirmDrawer(main, R.id.tvTuiChu);
        open(main, MyLoginActivity.class);
        assertTrue(main.isFinishing());
        // The logout request carries the current access token as a Bearer header.
        assertEquals("Bearer " + HttpVolume.Access_Token, server.getUploads("/logout").get(0).headers.get("Authorization"));
        assertFalse(DemoApplication.getInstance().getBooleanBySharedPreferences("SHARED_AUTO_LOGIN"));
        // The account stays filled in, but since auto-login is off the login screen is shown.
        assertEquals(MAIL, text(loginScreen(), R.id.edPhone));   // no auto-login any more
    }

    @Test
    public void deletingTheAccountRemovesItFromBothCloudsAndLoginFails() {
        WifiMainActivity main = mainScreen();
        confirmDrawer(main, R.id.tvZhuXiao);
        MyLoginActivity login = open(main, MyLoginActivity.class);
        // Deleting ends the IoT cloud session and removes the user from the server.
        assertNull(IoTCloudStandIn.get().getLoggedInAccount());
        assertFalse(server.hasUser(MAIL));
        login(login, MAIL, PWD);
        toast("0:This account is not registered");
    }

    /**
     * Returns a four-digit code that surely differs from the real one: "1111" when the real code
     * is "0000", otherwise "0000".
     */
    private static String wrong(String code) {
        return "0000".equals(code) ? "1111" : "0000";
    }

    @Test
    public void registerRefusesEmptyFieldsATakenAccountAndAWrongCode() {
        registered(MAIL, PWD);
        MyRegisterActivity reg = Robolectric.buildActivity(MyRegisterActivity.class).setup().get();
        click(reg, R.id.tvGetCode);
        // An empty account is refused on the screen itself, before any request.
        assertEquals(reg.getString(R.string.youjian_hao_bukong), text(reg, R.id.tvPhoneError));
        type(reg, R.id.edPhone, MAIL);
        click(reg, R.id.tvGetCode);
        // Waited for, since the already-registered error comes back from the server.
        await(() -> "This account is already registered".equals(text(reg, R.id.tvPhoneError)));

        String bob = "bob@mail.example";
        type(reg, R.id.edPhone, bob);
        type(reg, R.id.edPwd, "short");
        click(reg, R.id.btnConfirm);
        assertEquals(reg.getString(R.string.shuru_8_32_mima), text(reg, R.id.tvPwdError));
        type(reg, R.id.edPwd, PWD);
        click(reg, R.id.btnConfirm);
        assertEquals(reg.getString(R.string.shuru_yanzheng_ma), text(reg, R.id.tvCodeError));
        // Still 1, the request made by registered(), so the short password and the missing code
        // were both refused locally.
        assertEquals(1, TestPhone.requests(server, "/register"));

        click(reg, R.id.tvGetCode);
        await(() -> !reg.findViewById(R.id.tvGetCode).isClickable());
        type(reg, R.id.edCode, wrong(server.lastSmsCode(bob)));
        click(reg, R.id.btnConfirm);
        await(() -> "Verification code is wrong or has expired".equals(text(reg, R.id.tvCodeError)));
        assertFalse(server.hasUser(bob));
        assertFalse(reg.isFinishing());
        // Advances the looper's clock by 61 s so the get-code countdown ends and the button
        // becomes clickable again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(reg.findViewById(R.id.tvGetCode).isClickable());
    }

    @Test
    public void forgottenPasswordRefusesUnknownAccountsBadCodesAndUnequalPasswords() {
        registered(MAIL, PWD);
        ForgotPhoneActivity phone = Robolectric.buildActivity(ForgotPhoneActivity.class).setup().get();
        click(phone, R.id.btnSendCode);
        assertEquals(phone.getString(R.string.shuru_zhengque_youxiang_hao), ShadowToast.getTextOfLatestToast());
        type(phone, R.id.edPhone, "nobody@mail.example");
        click(phone, R.id.btnSendCode);
        toast("0:This account is not registered");
        type(phone, R.id.edPhone, MAIL);
        click(phone, R.id.btnSendCode);
        ForgotCodeActivity code = open(phone, ForgotCodeActivity.class);
        type(code, R.id.edCode, "12");
        click(code, R.id.btnConfirm);
        assertEquals(code.getString(R.string.shuru_yanzheng_ma), ShadowToast.getTextOfLatestToast());
        type(code, R.id.edCode, wrong(server.lastSmsCode(MAIL)));
        click(code, R.id.btnConfirm);
        toast("0:Verification code is wrong or has expired");
        type(code, R.id.edCode, server.lastSmsCode(MAIL));
        click(code, R.id.btnConfirm);
        ForgotPwdActivity pwd = open(code, ForgotPwdActivity.class);
        type(pwd, R.id.edPwd, "short");
        click(pwd, R.id.btnConfirm);
        assertEquals(pwd.getString(R.string.shuru_8_32_mima), text(pwd, R.id.tvPwdError));
        type(pwd, R.id.edPwd, "new-secret-2");
        type(pwd, R.id.edAgainPwd, "new-secret-3");
        click(pwd, R.id.btnConfirm);
        assertEquals(pwd.getString(R.string.mima_buyizhi), text(pwd, R.id.tvAgainPwdError));
        // None of the refused steps uploaded a new password.
        assertTrue(server.getUploads("/retrievepassword").isEmpty());
    }

    @Test
    public void anExpiredAccessTokenIsRefreshedBeforeTheAppVersionQuery() throws Exception {
        // The access token's lifetime, 1000, is shorter than the 1100 ms sleep below, so the token
        // has expired by the time the version query runs; the second lifetime, 60_000, keeps the
        // refresh possible.
        server.setTokenLifetimes(1000, 60_000);
        server.putAppVersion("1.2.0", new byte[16], "fixes");
        registered(MAIL, PWD);
        MyLoginActivity login = loginScreen();
        login(login, MAIL, PWD);
        Intent main = starts(login, WifiMainActivity.class);
        String first = HttpVolume.Access_Token;
        Thread.sleep(1100);
        // Building a second main screen from the same intent makes it query the app version while
        // the access token is expired.
        Robolectric.buildActivity(WifiMainActivity.class, main).setup();
        await(() -> TestPhone.requests(server, "/GetAppVersions") == 1);
        // The refresh request goes to the token host, and the version query then carries the newly
        // issued token.
        assertEquals(ServerStandIn.HOST_TOKEN, server.getUploads("/refreshtoken").get(0).host);
        assertNotEquals(first, HttpVolume.Access_Token);
        assertEquals("Bearer " + HttpVolume.Access_Token, server.getUploads("/GetAppVersions").get(0).headers.get("Authorization"));
    }

    @Test
    public void deletingStopsWhenTheIoTCloudRefusesTheUnregister() {
        WifiMainActivity main = mainScreen();
        // Logging out of the IoT cloud first makes its unregister fail with "request auth error.",
        // so the deletion stops before /DeleteUser and the account survives.
        IoTCloudStandIn.get().logout();
        confirmDrawer(main, R.id.tvZhuXiao);
        toast("request auth error.");
        assertTrue(server.hasUser(MAIL));
        assertTrue(server.getUploads("/DeleteUser").isEmpty());
        assertFalse(main.isFinishing());
    }
}
