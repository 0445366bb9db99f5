package com.inuker.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.inuker.bluetooth.activity.MyLoginActivity;
import com.inuker.bluetooth.activity.WIFIMainControlActivity;
import com.inuker.bluetooth.bulltron.R;
import com.inuker.bluetooth.http.HttpVolume;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import standin.BatteryStandIn;
import standin.IoTCloudStandIn;
import standin.ServerStandIn;
import standin.TestPhone;

/** Issue 8: a cloud device's control screen opened from the home list. */
@RunWith(RobolectricTestRunner.class)
public class Issue8Test {
    private static final String PHONE = "13800000008", PWD = "abc12345";
    private final IoTCloudStandIn cloud = IoTCloudStandIn.get();
    private ServerStandIn server;
    private BatteryStandIn battery;
    private String iotId;

    @Before
    public void setUp() throws Exception {
        TestPhone.setUp();
        System.setProperty("lan.host", "127.0.0.1");
        server = ServerStandIn.start();
        battery = new BatteryStandIn("BAT-W8", "C4:00:00:00:00:08");
        iotId = cloud.addDevice("a1WifiBat08", "BATW8", battery);
        post("sendsms", "Mobile", PHONE, "SmsType", "register");
        post("register", "Mobile", PHONE, "Password", PWD, "SmsCode", server.lastSmsCode(PHONE));
        cloud.bind(post("login", "Mobile", PHONE, "Password", PWD).getJSONObject("Data").getString("AuthCode"), iotId);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private JSONObject post(String path, String... kv) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < kv.length; i += 2) form.add(kv[i], kv[i + 1]);
        String[] h = HttpVolume.getHttpParameter();
        Request request = new Request.Builder().url(server.getUrl() + "/api/v1/Http2/" + path)
                .header("Nonce", h[0]).header("Signature", h[1]).header("TimeStamp", h[2]).post(form.build()).build();
        return new JSONObject(new OkHttpClient().newCall(request).execute().body().string());
    }

    private static void await(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static <T extends Activity> T follow(Activity from, Class<T> cls) throws Exception {
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(cls.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(cls, next[0]).setup().get();
    }

    /** Logs in through the app and taps the device's row in the home list. */
    private WIFIMainControlActivity openDevice() throws Exception {
        MyLoginActivity login = Robolectric.buildActivity(MyLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edPhone)).setText(PHONE);
        ((EditText) login.findViewById(R.id.edPwd)).setText(PWD);
        login.findViewById(R.id.btnLogin).performClick();
        Activity home = follow(login, com.inuker.bluetooth.activity.WifiMainActivity.class);
        ListView list = home.findViewById(R.id.listview);
        await(() -> list.getChildCount() > 0);
        list.getChildAt(0).findViewById(R.id.llWIFI).performClick();
        WIFIMainControlActivity control = follow(home, WIFIMainControlActivity.class);
        await(() -> text(control, R.id.tvNowValue).contains("76"));
        return control;
    }

    private static String text(Activity a, int id) {
        TextView v = a.findViewById(id);
        return v == null ? "" : v.getText().toString();
    }

    @Test
    public void openingADeviceShowsItsLiveData() throws Exception {
        WIFIMainControlActivity control = openDevice();
        System.out.println("SOC " + text(control, R.id.tvNowValue) + " V " + text(control, R.id.tvDYValue));
    }
}
