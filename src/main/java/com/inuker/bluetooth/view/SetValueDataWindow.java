/*
 * A dialog for adjusting one numeric setting with minus and plus buttons, plus an optional on/off
 * switch. The long constructor stores the title, tip text, bounds, starting value, unit and
 * listener. onCreate inflates the layout, and init binds the views and renders those values. Each
 * tap goes through onClick, which steps the raw value held in middle, redraws it and, on OK, hands
 * the raw value and the switch state to PeriodListener. updateUI and updateMiddle write to views
 * created in init, so they only work after the dialog has been created.
 */
package com.inuker.bluetooth.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.inuker.bluetooth.bulltron.R;

public class SetValueDataWindow extends Dialog implements View.OnClickListener {
    private PeriodListener listener;

    private TextView tvTitle;
    private TextView tvTip;
    private TextView tvMin;
    private TextView tvMiddle;
    private TextView tvMax;
    private ImageView imgMinus;
    private ImageView imgAdd;
    private ImageView imgState;
    private TextView tvCancel;
    private TextView tvOk;

    private Context context;
    private String title;
    private String details;
    private int min;
    /**
     * This is the raw stored value, not the displayed one: with unit "V" it is shown as
     * middle*0.1, and with any other unit as middle-40.
     */
    private int middle;
    /**
     * The upper bound is kept as text and parsed with Float.parseFloat on each plus tap, so it
     * must hold a number.
     */
    private String max;

    private boolean state = false;

    private String unit;
    private boolean showState = false;

    public SetValueDataWindow(Context context, int layout) {
        super(context, layout);
        this.context = context;
    }

    public SetValueDataWindow(Context context, int layout, String title, boolean state, String details, int min, int middle, String max, PeriodListener listener,boolean showState,String unit) {
        super(context, layout);
        this.context = context;
        this.title = title;
        this.state = state;
        this.details = details;
        this.min = min;
        this.middle = middle;
        this.max = max;
        this.listener = listener;
        this.showState = showState;
        this.unit = unit;
    }

    public void setListener(PeriodListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.window_set_value_data);
        init();
    }

    private void init() {
        tvTitle = findViewById(R.id.tvTitle);
        tvTip = findViewById(R.id.tvTip);
        tvMin = findViewById(R.id.tvMin);
        tvMiddle = findViewById(R.id.tvMiddle);
        tvMax = findViewById(R.id.tvMax);
        tvCancel = findViewById(R.id.tvCancel);
        tvOk = findViewById(R.id.tvOk);
        imgState = findViewById(R.id.imgState);
        imgMinus = findViewById(R.id.imgMinus);
        imgMinus.setOnClickListener(this);
        imgAdd = findViewById(R.id.imgAdd);
        imgAdd.setOnClickListener(this);
        imgState.setOnClickListener(this);

        // The switch image reflects the constructor's state; after that, onClick and updateUI keep
        // the image and the flag in step.
        if (state) {
            imgState.setImageResource(R.drawable.img_switch_open);
        } else {
            imgState.setImageResource(R.drawable.img_switch_close);
        }

        if (showState) {
            imgState.setVisibility(View.VISIBLE);
        }else{
            imgState.setVisibility(View.GONE);
        }

        tvTitle.setText(title);
        tvTip.setText(details);

        // unit is read with equals here and in every step, so it must not be null. Only min and
        // max are shown as given, while middle is converted: "V" with middle 125 shows 12.5V, and
        // any other unit with middle 65 shows 25.
        tvMin.setText(min+unit);
        if (unit.equals("V")) {
            float ff = (float) (middle*0.1);
            tvMiddle.setText(ff+unit);
        }else {
            tvMiddle.setText((middle-40)+unit);
        }
        tvMax.setText(max+unit);

        tvCancel.setOnClickListener(this);
        tvOk.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.tvCancel) {
            dismiss();

        } else if (i == R.id.tvOk) {
            dismiss();
            // This passes the raw middle, not the displayed value, so with "V" a caller gets "125"
            // for 12.5V. The listener is not null-checked, so one must be set before OK is tapped.
            listener.refreshListener(middle + "",state);

        } else if (i == R.id.imgState) {
            if (state) {
                imgState.setImageResource(R.drawable.img_switch_close);
                state = false;
            } else {
                imgState.setImageResource(R.drawable.img_switch_open);
                state = true;
            }

        } else if (i == R.id.imgMinus) {
            if (unit.equals("V")) {
                // Bounds are compared against the displayed value: with "V", min 10 and middle
                // 100, the display is 10.0, so minus stops there.
                if (((float) (middle*0.1))<=(Float.parseFloat(min+""))) {
                    return;
                }else{
                    middle = middle-1;
                    float ff = (float) (middle*0.1);
                    tvMiddle.setText(ff+unit);
                }
            }else {
                // Non-"V" units compare middle-40 with min, so with min 0 the raw value stops at
                // 40.
                if ((middle-40)<=Float.parseFloat(min+"")) {
                    return;
                }else{
                    middle = middle-1;
                    tvMiddle.setText((middle-40)+unit);
                }
            }

        } else if (i == R.id.imgAdd) {
            if (unit.equals("V")) {
                // Plus stops once the displayed value reaches max; with max "60" and "V", middle
                // stops at 600.
                if (((float) (middle*0.1))>=(Float.parseFloat(max))) {
                    return;
                }else{
                    middle = middle+1;
                    float ff = (float) (middle*0.1);
                    tvMiddle.setText(ff+unit);
                }
            }else {
                if ((middle-40)>=(Float.parseFloat(max))) {
                    return;
                }else{
                    middle = middle+1;
                    tvMiddle.setText((middle-40)+unit);
                }
            }
        }
    }


    /**
     * This sets the switch from outside. It needs imgState, so it is valid only after onCreate.
     */
    public void updateUI(boolean state){
        this.state = state;
        if (state) {
            imgState.setImageResource(R.drawable.img_switch_open);
        }else{
            imgState.setImageResource(R.drawable.img_switch_close);
        }
    }

    /**
     * This replaces the raw value and redraws it with the same unit rule as init. Bounds are not
     * checked here, so m may lie outside min..max.
     */
    public void updateMiddle(int m){
        this.middle = m;
        if (unit.equals("V")) {
            tvMiddle.setText((float)(middle*0.1)+unit);
        }else{
            tvMiddle.setText((middle-40)+unit);
        }
    }



    /**
     * The callback receives the chosen raw value as a string and the switch state when OK is
     * tapped.
     */
    public interface PeriodListener {
        void refreshListener(String period,boolean state);
    }


}
