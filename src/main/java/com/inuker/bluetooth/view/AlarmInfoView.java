/*
 * A LinearLayout that inflates the alarm_list_item layout into itself and shows one alarm string
 * in its name TextView. Each constructor inflates the layout and sets the current text;
 * setAlarmInfo later replaces it.
 */
package com.inuker.bluetooth.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.inuker.bluetooth.bulltron.R;

public class AlarmInfoView extends LinearLayout {

    private TextView tvName = null;
    /**
     * Holds the text last passed to setAlarmInfo; while the constructors run it is still the empty
     * string, so a new view starts blank.
     */
    private String strAlarm = "";


    public AlarmInfoView(Context context) {
        super(context);
        // Passing this with attachToRoot true adds the inflated children directly to this layout,
        // so findViewById on the next line can find them.
        LayoutInflater.from(context).inflate(R.layout.alarm_list_item, this, true);
        tvName = findViewById(R.id.name);
        tvName.setText(strAlarm);
    }

    public AlarmInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.alarm_list_item, this, true);
        tvName = findViewById(R.id.name);
        tvName.setText(strAlarm);
    }

    public AlarmInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.alarm_list_item, this, true);
        tvName = findViewById(R.id.name);
        tvName.setText(strAlarm);
    }

    public AlarmInfoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        LayoutInflater.from(context).inflate(R.layout.alarm_list_item, this, true);
        tvName = findViewById(R.id.name);
        tvName.setText(strAlarm);
    }


    public void setAlarmInfo(String strAlarm) {
        this.strAlarm = strAlarm;
        // Skips the TextView update when the name view was not found, but the string is still
        // stored.
        if (tvName != null)
            tvName.setText(strAlarm);
    }
}
