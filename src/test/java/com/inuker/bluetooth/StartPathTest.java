/*
 * Walks the app's opening screens under Robolectric: FirstActivity's policy dialog,
 * WelcomeActivity's location check and delay, and the links of SelectControlModeActivity to the
 * policy page, the login and the Bluetooth device list. Each test builds an activity with setup(),
 * acts on its views or the latest dialog, and reads which screen or settings action it started
 * through next. Location providers and runtime permissions are set on Robolectric's shadows before
 * the screen under test is built.
 */
package com.inuker.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.inuker.bluetooth.NEWBLE.MainConnectListActivity;
import com.inuker.bluetooth.NEWBLE.ServicePolicyInfoActivity;
import com.inuker.bluetooth.NEWBLE.WelcomeActivity;
import com.inuker.bluetooth.activity.MyLoginActivity;
import com.inuker.bluetooth.activity.SelectControlModeActivity;
import com.inuker.bluetooth.bulltron.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The start path: from FirstActivity to the mode choice. */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest {

    /**
     * The Robolectric application whose system services and permission grants the tests change.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Returns the target class for explicit intents, or the action for implicit ones such as the
     * location settings. It returns null when nothing was started. Reading an intent removes it,
     * so each call sees the next start.
     */
    private static String next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : (intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction());
    }

    /**
     * Turns the GPS and network providers on or off. The tests show either one being off is enough
     * to bring up the location hint.
     */
    private void location(boolean gps, boolean network) {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, network);
    }

    @Test
    public void agreeingToThePolicyIsRememberedAndOpensWelcome() {
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        Dialog policy = ShadowDialog.getLatestDialog();
        assertTrue(policy.isShowing());
        policy.findViewById(R.id.confirm_btn).performClick();
        // Agreement is stored as 1 under IS_FIRST_POLICY_OPEN in FirstActivity's shared
        // preferences.
        assertEquals(1, FirstActivity.sharedPreferences.getInt("IS_FIRST_POLICY_OPEN", 0));
        assertEquals(WelcomeActivity.class.getName(), next(first));

        // Clears the recorded dialogs, so a null below proves the second launch shows no policy
        // dialog rather than finding the first one.
        ShadowDialog.reset();
        FirstActivity again = Robolectric.buildActivity(FirstActivity.class).setup().get();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(WelcomeActivity.class.getName(), next(again));
    }

    @Test
    public void decliningOpensWelcomeAndAsksAgainNextLaunch() {
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_btn).performClick();
        // Declining still moves on to WelcomeActivity, but stores no agreement, so the next launch
        // shows the dialog again.
        assertEquals(WelcomeActivity.class.getName(), next(first));

        ShadowDialog.reset();
        Robolectric.buildActivity(FirstActivity.class).setup();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void welcomeGoesOnAfterHalfASecondWhenLocationIsOn() throws Exception {
        location(true, true);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Nothing starts right away; the move is delayed.
        assertNull(next(welcome));
        // Sleeps 800 ms of wall-clock time, past the half second, and then idles the main looper
        // so what was posted for the move runs.
        Thread.sleep(800);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SelectControlModeActivity.class.getName(), next(welcome));
    }

    @Test
    public void welcomeAsksToOpenLocationSettingsWhenAProviderIsOff() {
        location(true, false);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Dialog hint = ShadowDialog.getLatestDialog();
        assertTrue(hint.isShowing());
        hint.findViewById(R.id.confirm_btn).performClick();
        // Confirming the hint starts the system location settings by action, so next returns that
        // action.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, next(welcome));
    }

    @Test
    public void modeChoiceShowsVersionAndOpensPolicyAndLogin() {
        SelectControlModeActivity mode = Robolectric.buildActivity(SelectControlModeActivity.class).setup().get();
        // The version text is compared exactly, so a version change in the app breaks this check.
        assertEquals("V1.1.10", ((TextView) mode.findViewById(R.id.tvVersion)).getText().toString());
        mode.findViewById(R.id.tvPrivacyPolicy).performClick();
        assertEquals(ServicePolicyInfoActivity.class.getName(), next(mode));
        mode.findViewById(R.id.rlWIFI).performClick();
        // With no saved login in this test, the Wi-Fi choice leads to the login screen.
        assertEquals(MyLoginActivity.class.getName(), next(mode));
    }

    @Test
    public void bluetoothChoiceOpensTheDeviceListWhenLocationIsAllowed() {
        location(true, true);
        // All five location and Bluetooth permissions are granted, so the Bluetooth choice needs
        // no explanation or request.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_CONNECT);
        SelectControlModeActivity mode = Robolectric.buildActivity(SelectControlModeActivity.class).setup().get();
        mode.findViewById(R.id.rlBLE).performClick();
        assertEquals(MainConnectListActivity.class.getName(), next(mode));
    }

    @Test
    public void bluetoothChoiceWithoutPermissionExplainsOnceThenAsks() {
        location(true, true);
        SelectControlModeActivity mode = Robolectric.buildActivity(SelectControlModeActivity.class).setup().get();
        mode.findViewById(R.id.rlBLE).performClick();
        Dialog hint = ShadowDialog.getLatestDialog();
        assertNotNull(hint);
        hint.findViewById(R.id.confirm_btn).performClick();
        // Without the permissions, the explanation dialog leads to PermissionsActivity.
        assertEquals(PermissionsActivity.class.getName(), next(mode));

        ShadowDialog.reset();
        mode.findViewById(R.id.rlBLE).performClick();
        // The explanation is shown only once; the second tap goes on to the device list without
        // it.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(MainConnectListActivity.class.getName(), next(mode));

        // The device list asks again, and may be closed before the permissions are given.
        ActivityController<MainConnectListActivity> list = Robolectric.buildActivity(MainConnectListActivity.class).setup();
        assertEquals(PermissionsActivity.class.getName(), next(list.get()));
        list.pause().stop().destroy();
    }

    @Test
    public void bluetoothChoiceWithLocationOffShowsTheSettingsHint() {
        location(false, true);
        SelectControlModeActivity mode = Robolectric.buildActivity(SelectControlModeActivity.class).setup().get();
        mode.findViewById(R.id.rlBLE).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // With GPS off, the hint dialog shows and the device list is not started.
        assertFalse(MainConnectListActivity.class.getName().equals(next(mode)));
    }
}
