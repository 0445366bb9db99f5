/*
 * Launch screen that asks for consent once and then hands off to WelcomeActivity. onCreate reads a
 * stored int flag: 0 shows a consent dialog that cannot be dismissed, and any other value skips
 * straight ahead. onSecondInquiry shows a second dialog that stores 1 or 2 under a different key.
 * On agreement it routes through PermissionsActivity when any listed permission is missing, and
 * onActivityResult then either finishes or moves on. The static sharedPreferences field must be
 * set in onCreate before any dialog listener runs.
 */
package com.inuker.bluetooth;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.inuker.bluetooth.NEWBLE.WelcomeActivity;
import com.inuker.bluetooth.bulltron.R;
import com.inuker.bluetooth.view.AreaAddWindowPermission;
import com.tencent.bugly.crashreport.CrashReport;

public class FirstActivity extends Activity {

    private int IS_FIRST_POLICY = 0;
    public static SharedPreferences sharedPreferences;
    private static final int REQUEST_CODE = 0;
    private PermissionsChecker mPermissionsChecker; // 权限检测器

    /**
     * The full set checked by lacksPermissions and handed to PermissionsActivity.
     */
    static final String[] PERMISSIONS = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.REQUEST_INSTALL_PACKAGES,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WAKE_LOCK
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferences = getSharedPreferences("XlinkOfficiaDemo", MODE_PRIVATE);
        mPermissionsChecker = new PermissionsChecker(this);
        // A value of 0 is treated as consent not yet recorded. Agreeing stores 1, so later
        // launches take the else branch.
        IS_FIRST_POLICY = SharedPreferencesUtil.queryIntValue(sharedPreferences, "IS_FIRST_POLICY_OPEN");
        if (IS_FIRST_POLICY == 0) {
            AreaAddWindowPermission modificationDeviceWindow = new AreaAddWindowPermission(this, R.style.dialog_style, getString(R.string.xitong_tishi), new AreaAddWindowPermission.PeriodListener() {
                @Override
                public void refreshListener(String periods) {
                    SharedPreferencesUtil.keepShared(sharedPreferences, "IS_FIRST_POLICY_OPEN", 1);
                    gotoNextActivity();
                }

                @Override
                public void cancelListener(String com) {
                    // Declining still moves on but stores nothing, so the flag keeps its old value
                    // and the dialog appears again next launch.
                    gotoNextActivity();
                }
            }, getString(R.string.shouci_yuedu), false, getString(R.string.butong_yi), getString(R.string.tong_yi));
            // With both flags off, neither the back key nor a touch outside closes the dialog, so
            // only its two buttons decide the path.
            modificationDeviceWindow.setCancelable(false);
            modificationDeviceWindow.setCanceledOnTouchOutside(false);
            modificationDeviceWindow.show();

        } else {
            gotoNextActivity();
        }
        // This runs on every branch because startActivity and finish do not stop the rest of
        // onCreate.
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void onSecondInquiry() {
        AreaAddWindowPermission modificationDeviceWindow = new AreaAddWindowPermission(this, R.style.dialog_style, getString(R.string.xitong_tishi), new AreaAddWindowPermission.PeriodListener() {
            @Override
            public void refreshListener(String periods) {
                SharedPreferencesUtil.keepShared(sharedPreferences, "IS_FIRST_POLICY", 1);
                // If even one permission is missing, the user goes to PermissionsActivity;
                // otherwise they skip straight to the welcome screen.
                if (mPermissionsChecker.lacksPermissions(PERMISSIONS)) {
                    startPermissionsActivity();
                } else {
                    gotoNextActivity();
                }
            }

            @Override
            public void cancelListener(String com) {
                SharedPreferencesUtil.keepShared(sharedPreferences, "IS_FIRST_POLICY", 2);
                startActivity(new Intent(FirstActivity.this, WelcomeActivity.class));
                finish();
            }
        }, getString(R.string.jujue_houguo), false, getString(R.string.butong_yi), getString(R.string.tong_yi));
        modificationDeviceWindow.setCancelable(false);
        modificationDeviceWindow.setCanceledOnTouchOutside(false);
        modificationDeviceWindow.show();
    }

    private void startPermissionsActivity() {
        PermissionsActivity.startActivityForResult(this, REQUEST_CODE, PERMISSIONS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result of 1 for this request closes the app without showing WelcomeActivity. Any other
        // result, such as 0, continues to it.
        if (requestCode == REQUEST_CODE && resultCode == 1) {
            finish();
        } else {
            startActivity(new Intent(this, WelcomeActivity.class));
            finish();
        }
    }


    private void gotoNextActivity() {
        startActivity(new Intent(FirstActivity.this, WelcomeActivity.class));
        // Finishing removes this screen from the back stack, so pressing back on WelcomeActivity
        // does not return here.
        finish();
    }


}
