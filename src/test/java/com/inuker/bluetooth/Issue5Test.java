package com.inuker.bluetooth;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.inuker.bluetooth.NEWBLE.MainConnectListActivity;
import com.inuker.bluetooth.NEWBLE.MainControlActivity;
import com.inuker.bluetooth.NEWBLE.LiveDataActivity;
import com.inuker.bluetooth.base.DemoApplication;
import com.inuker.bluetooth.bulltron.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.BatteryStandIn;
import standin.BleBatteries;
import standin.ServerStandIn;
import standin.TestPhone;

@RunWith(RobolectricTestRunner.class)
public class Issue5Test {
    private static final String MAC = "C8:47:80:12:34:56";
    private BatteryStandIn battery;
    private ServerStandIn server;

    @Before
    public void setUp() {
        TestPhone.setUp();
        server = ServerStandIn.start();
        battery = new BleBatteries().add(new BatteryStandIn("DL-Pack", MAC));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void idle(int ms) throws Exception {
        for (int i = 0; i < ms / 50; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void explore() throws Exception {
        DemoApplication.getInstance().saveValueBySharedPreferences("BLE_MAC_LIST", "DL-Pack," + MAC + ";");
        MainConnectListActivity list = Robolectric.buildActivity(MainConnectListActivity.class).setup().get();
        idle(1000);
        ListView lv = com.inuker.bluetooth.NEWBLE.ConnectTypeActivity.getInstance().findViewById(R.id.listview);
        System.out.println("XX connected " + com.inuker.bluetooth.NEWBLE.ConnectTypeActivity.getInstance().bleCombination.keySet());
        System.out.println("XX rows " + (lv == null ? null : lv.getCount()));
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        Intent next = shadowOf(list).getNextStartedActivity();
        System.out.println("XX next " + next);
        MainControlActivity main = Robolectric.buildActivity(MainControlActivity.class, next).setup().get();
        idle(2000);
        LiveDataActivity live = LiveDataActivity.Companion.getInstance();
        live.findViewById(R.id.tvHistory).performClick();
        next = shadowOf(main).getNextStartedActivity();
        System.out.println("XX next " + next);
    }
}
