/*
 * Shows a modal dialog with two mutually exclusive switch images whose combined setting is held in
 * one int, state: 0 means both off, 1 means imgOptical on, and 2 means imgAcoustic on. A
 * constructor seeds state, onCreate inflates the layout, and init paints the images to match. Each
 * tap on an image moves state and repaints through updateUI. OK dismisses and hands state to the
 * listener as a string, while Cancel only dismisses.
 */
package com.inuker.bluetooth.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.inuker.bluetooth.bulltron.R;

public class OpticalOrAcousticWindow extends Dialog implements View.OnClickListener {
    private Context context;
    private TextView tvCancel;
    private TextView tvOk;
    private ImageView imgOptical;
    private ImageView imgAcoustic;
    /**
     * Only 0, 1 and 2 are recognised; any other value matches no branch in init or updateUI, so
     * the images keep whatever the layout gives them.
     */
    private int state = 0;

    public OpticalOrAcousticWindow(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    private PeriodListener listener;

    /**
     * The OK branch calls the listener with no null check, so a listener must be supplied here or
     * through setListener before OK can be tapped.
     */
    public OpticalOrAcousticWindow(Context context, int theme, int state, PeriodListener listener) {
        super(context, theme);
        this.context = context;
        this.listener = listener;
        this.state = state;
    }

    public void setListener(PeriodListener listener) {
        this.listener = listener;
    }

    public interface PeriodListener {
        public void refreshListener(String str);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.window_optical_or_acoustic);
        init();
    }

    /**
     * This must run after setContentView, because findViewById searches the layout that was just
     * inflated.
     */
    private void init() {
        tvCancel = findViewById(R.id.tvCancel);
        tvOk = findViewById(R.id.tvOk);
        imgOptical = findViewById(R.id.imgOptical);
        imgAcoustic = findViewById(R.id.imgAcoustic);
        if (state == 0) {
            imgOptical.setImageResource(R.drawable.img_switch_close);
            imgAcoustic.setImageResource(R.drawable.img_switch_close);
        } else if (state == 1) {
            imgOptical.setImageResource(R.drawable.img_switch_open);
            imgAcoustic.setImageResource(R.drawable.img_switch_close);
        } else if (state == 2) {
            imgOptical.setImageResource(R.drawable.img_switch_close);
            imgAcoustic.setImageResource(R.drawable.img_switch_open);
        }
        tvCancel.setOnClickListener(this);
        tvOk.setOnClickListener(this);
        imgAcoustic.setOnClickListener(this);
        imgOptical.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tvCancel) {
            dismiss();
        } else if (id == R.id.tvOk) {
            dismiss();
            // The state is sent as its decimal text, so state 2 arrives as "2". The dialog is
            // dismissed before the callback runs.
            listener.refreshListener(state + "");
        } else if (id == R.id.imgOptical) {
            // Tapping one switch turns it on and forces the other off, and tapping it again turns
            // both off. For example, from state 2 a tap on imgOptical gives 1, and a second tap
            // gives 0.
            if (state == 0 || state == 2) {
                state = 1;
                updateUI(state);
            } else {
                state = 0;
                updateUI(state);
            }
        } else if (id == R.id.imgAcoustic) {
            if (state == 0 || state == 1) {
                state = 2;
                updateUI(state);
            } else {
                state = 0;
                updateUI(state);
            }
        }
    }

    /**
     * This also writes the state field, so a later OK reports the value passed here. The image
     * fields are null until onCreate has run, so call this only after the dialog has been created.
     */
    public void updateUI(int state) {
        this.state = state;
        if (state == 0) {
            imgOptical.setImageResource(R.drawable.img_switch_close);
            imgAcoustic.setImageResource(R.drawable.img_switch_close);
        } else if (state == 1) {
            imgOptical.setImageResource(R.drawable.img_switch_open);
            imgAcoustic.setImageResource(R.drawable.img_switch_close);
        } else if (state == 2) {
            imgOptical.setImageResource(R.drawable.img_switch_close);
            imgAcoustic.setImageResource(R.drawable.img_switch_open);
        }
    }
}
