/*
 * Test glue: the phone the app runs on in tests and in the start command: location on, the
 * location and Bluetooth permissions granted, media files playable, and the cloud stand-in empty.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.LocationManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class TestPhone {

    public static Application setUp() {
        Application app = RuntimeEnvironment.getApplication();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADVERTISE,
                Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // A back camera "0" with a flash, for the alarms' SOS torch (getTorchMode("0") tells its state).
        android.hardware.camera2.CameraCharacteristics camera = org.robolectric.shadows.ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(camera).set(android.hardware.camera2.CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf((android.hardware.camera2.CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", camera);
        IoTCloudStandIn.get().reset();
        // The app's singletons outlive a test's Application: an alarm light left blinking is put out,
        util.FlashlightUtil.getInstance().sosOff();
        // and sends still retrying for an earlier test's app are left behind with its SendDataUtil.
        com.inuker.bluetooth.util.SendDataUtil.Companion.setUtil(new com.inuker.bluetooth.util.SendDataUtil(app));
        // HTTP requests of an earlier test are cancelled, so none is retried at this test's server.
        com.lzy.okgo.OkGo.getInstance().getOkHttpClient().dispatcher().cancelAll();
        // The LAN search (FindDeviceIP) and TCP link go to this host, never to the broadcast address.
        System.setProperty("lan.host", "127.0.0.1");
        // The reset drops the channel listener the app registered when it started: register it again.
        ((com.inuker.bluetooth.base.DemoApplication) app).bindChannel();
        return app;
    }

    /** The requests the app made to this path: a transport retry sends the same one again. */
    public static long requests(ServerStandIn server, String path) {
        return server.getUploads(path).stream().map(u -> u.headers.get("Nonce") + u.fields + u.body).distinct().count();
    }
}
