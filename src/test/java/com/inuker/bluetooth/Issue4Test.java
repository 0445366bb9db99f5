package com.inuker.bluetooth;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.inuker.bluetooth.NEWBLE.MainBLEListActivity;
import com.inuker.bluetooth.NEWBLE.MainConnectListActivity;
import com.inuker.bluetooth.NEWBLE.MainControlActivity;
import com.inuker.bluetooth.bulltron.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import standin.BatteryStandIn;
import standin.BleBatteries;
import standin.TestPhone;

/** Issue 4: the Bluetooth LE control screen (live data, settings, system, password). */
@RunWith(RobolectricTestRunner.class)
public class Issue4Test {
    private static final String MAC = "C4:00:00:00:00:41";
    private BleBatteries ble;
    private BatteryStandIn battery;

    @Before
    public void setUp() {
        TestPhone.setUp();
        ble = new BleBatteries();
        battery = ble.add(new BatteryStandIn("DL-BAT41", MAC));
    }

    private static void idle(int seconds) throws Exception {
        for (int i = 0; i < seconds * 4; i++) {
            Thread.sleep(250);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The device list: the stand-in is scanned, its row tapped to connect and tapped again to open. */
    private MainControlActivity open() throws Exception {
        MainConnectListActivity list = Robolectric.buildActivity(MainConnectListActivity.class).setup().get();
        list.findViewById(R.id.tvBLE).performClick();
        ble.advertise();
        shadowOf(Looper.getMainLooper()).idle();
        MainBLEListActivity bleList = MainBLEListActivity.getInstance();
        bleList.findViewById(R.id.imgSearch).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView lv = bleList.findViewById(R.id.listview);
        System.out.println("rows " + lv.getAdapter().getCount());
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        idle(2);
        System.out.println("connected " + ble.isConnected(MAC));
        Intent next = shadowOf(list).getNextStartedActivity();
        System.out.println("next " + next);
        return null;
    }

    @Test
    public void liveTabShowsRegisters() throws Exception {
        open();
    }
}
