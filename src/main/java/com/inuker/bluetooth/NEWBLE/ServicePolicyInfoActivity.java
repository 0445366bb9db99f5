/*
 * Shows the privacy policy text from a string resource on a page whose back image closes it; the
 * page keeps no state.
 */
package com.inuker.bluetooth.NEWBLE;

import android.os.Bundle;
import android.widget.TextView;

import com.inuker.bluetooth.bulltron.R;

/**
 * 隐私政策页面
 */
public class ServicePolicyInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_policy);
        ((TextView) findViewById(R.id.tvYinSi)).setText(R.string.yisi_xieyi_info);
        findViewById(R.id.imgBack).setOnClickListener(v -> finish());
    }
}
