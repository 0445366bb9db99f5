/*
 * Edits an SOC alarm: an on/off switch plus a set value and a release value, shown as percentages
 * and changed with plus/minus images or a two-point MySeekBar. The fields are kept in seek-bar
 * order: setValue follows the right point and releaseValue the left. In low-SOC mode the
 * constructor and updateValue swap the caller's values into these fields, the labels swap them
 * back for display, and OK swaps them back again, so the caller always gets its own order. Each
 * plus/minus tap changes one field within 0..100 and pushes both fields to sbProgress.setPos as
 * (releaseValue, setValue). The switch state changes on each tap of imgState and is reported only
 * on OK.
 */
package com.inuker.bluetooth.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.inuker.bluetooth.bulltron.R;

public class SetSOCAlarmValueWindow extends Dialog implements View.OnClickListener{

    private Context context;
    private TextView tvTitle,tvTitle2,tvTip,tvSetValue,tvReleaseValue,tvCancel,tvOk;
    private ImageView imgState,imgSetMinus,imgSetAdd,imgReleaseMinus,imgReleaseAdd;
    private MySeekBar sbProgress;
    private String title,details;
    private boolean state=false;
    /**
     * Held in seek-bar order, not caller order: in low-SOC mode setValue holds the caller's
     * release value and releaseValue holds the caller's set value.
     */
    private int setValue,releaseValue;
    private boolean islowsoc;

    private PeriodListener listener;

    public SetSOCAlarmValueWindow(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    public SetSOCAlarmValueWindow(Context context, int theme, String title, String details, boolean state,
                                  int setValue,int releaseValue,boolean islowsoc, PeriodListener listener) {
        super(context, theme);
        this.context = context;
        this.title=title;
        this.details=details;
        this.state=state;
        this.listener = listener;
        this.islowsoc=islowsoc;
        // Example: a low-SOC call with setValue 20 and releaseValue 30 stores setValue=30 and
        // releaseValue=20, so in this example the larger number sits on the right point.
        if(!islowsoc){
            this.setValue=setValue;
            this.releaseValue=releaseValue;
        }else {
            // low-SOC mode stores the two values swapped
            this.setValue=releaseValue;
            this.releaseValue=setValue;
        }
    }

    public void setListener(PeriodListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.window_set_soc_alarm);
        init();
    }

    private void init(){
        tvTitle=(TextView)this.findViewById(R.id.tvTitle);
        tvTitle2=(TextView)this.findViewById(R.id.tvTitle2);
        tvTip=(TextView)this.findViewById(R.id.tvTip);
        imgState=(ImageView)this.findViewById(R.id.imgState);
        imgSetMinus=(ImageView)this.findViewById(R.id.imgSetMinus);
        imgSetAdd=(ImageView)this.findViewById(R.id.imgSetAdd);
        tvSetValue=(TextView)this.findViewById(R.id.tvSetValue);
        imgReleaseMinus=(ImageView)this.findViewById(R.id.imgReleaseMinus);
        imgReleaseAdd=(ImageView)this.findViewById(R.id.imgReleaseAdd);
        tvReleaseValue=(TextView)this.findViewById(R.id.tvReleaseValue);
        sbProgress=(MySeekBar)this.findViewById(R.id.sbProgress);
        tvCancel=(TextView)this.findViewById(R.id.tvCancel);
        tvOk=(TextView)this.findViewById(R.id.tvOk);

        tvTitle.setText(title);
        tvTitle2.setText(title);
        tvTip.setText(details);
        imgState.setOnClickListener(this);
        imgSetMinus.setOnClickListener(this);
        imgSetAdd.setOnClickListener(this);
        imgReleaseMinus.setOnClickListener(this);
        imgReleaseAdd.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        tvOk.setOnClickListener(this);


        // After a drag, the right point becomes setValue and the left point becomes releaseValue;
        // the labels show them in caller order, so in low-SOC mode tvSetValue shows the left
        // point.
        sbProgress.setListener(new MySeekBar.OnSeekFinishListener() {
            @Override
            public void seekPos(MySeekBar.CircleIndicator leftPoint, MySeekBar.CircleIndicator rightPoint) {
                Log.e("TAG", "seekPos: 左点"+leftPoint.getPoint().getMark()+"右点"+rightPoint.getPoint().getMark() );
                setValue=rightPoint.getPoint().getMark();
                releaseValue=leftPoint.getPoint().getMark();
                if(!islowsoc) {
                    tvSetValue.setText(setValue + "%");
                    tvReleaseValue.setText(releaseValue + "%");
                }else {
                    tvSetValue.setText(releaseValue + "%");
                    tvReleaseValue.setText(setValue + "%");
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.imgState) {
                if(state){
                    imgState.setImageResource(R.drawable.img_switch_close);
                    state=false;
                }else {
                    imgState.setImageResource(R.drawable.img_switch_open);
                    state=true;
                }

        } else if (id == R.id.imgSetMinus) {
                if(!islowsoc){
                    // Normal mode lowers the set value only while it is above 0 and not below the
                    // release value, e.g. set 80 and release 70 gives 79.
                    if(setValue>0 && setValue>=releaseValue){
                        setValue--;
                        sbProgress.setPos(releaseValue, setValue);
                    }
                }else {
                    // In low-SOC mode the caller's set value is in releaseValue, the left point,
                    // so minus lowers that value down to 0.
                    if(releaseValue>0){
                        releaseValue--;
                        sbProgress.setPos(releaseValue,  setValue);
                    }
                }
        } else if (id == R.id.imgSetAdd) {
                // The 100 cap is checked on setValue in both modes; in low-SOC mode the step goes
                // to releaseValue and stops once it reaches setValue, so the left point never
                // passes the right.
                if(setValue<100) {
                    if(!islowsoc) {
                        setValue++;
                    }else if(releaseValue<setValue) {
                        releaseValue++;
                    }
                    sbProgress.setPos(releaseValue, setValue);
                }
        } else if (id == R.id.imgReleaseMinus) {
                // Both modes need releaseValue above 0; in low-SOC mode setValue, the caller's
                // release value, drops only while it stays above releaseValue, which keeps right
                // at or above left.
                if(releaseValue>0){
                    if(!islowsoc) {
                        releaseValue--;
                        sbProgress.setPos(releaseValue, setValue);
                    }else {
                        if(setValue>releaseValue) {
                            setValue--;
                            sbProgress.setPos(releaseValue, setValue);
                        }
                    }
                }
        } else if (id == R.id.imgReleaseAdd) {
                if(!islowsoc) {
                    if (releaseValue < 100  && releaseValue<=setValue) {
                        releaseValue++;
                        sbProgress.setPos(releaseValue, setValue);
                    }
                }else {
                    if (setValue < 100) {
                        setValue++;
                        sbProgress.setPos(releaseValue, setValue);
                    }
                }
        } else if (id == R.id.tvCancel) {
                dismiss();
        } else if (id == R.id.tvOk) {
                dismiss();
                // The dialog is dismissed first; in low-SOC mode the arguments are swapped back,
                // so the caller gets its own set value, then its release value, then the switch
                // state.
                if(!islowsoc){
                    listener.refreshListener(setValue, releaseValue,state);
                }else {
                    listener.refreshListener(releaseValue, setValue,state);
                }
        }
    }

    /**
     * Touches imgState, so it must be called only after onCreate has run init.
     */
    public void updateUI(boolean state){
        this.state=state;
        if(state){
            imgState.setImageResource(R.drawable.img_switch_open);
        }else {
            imgState.setImageResource(R.drawable.img_switch_close);
        }
    }

    /**
     * Uses the same swap as the constructor; in both branches setPos gets (this.releaseValue,
     * this.setValue), since in low-SOC mode the parameters setValue and releaseValue equal the
     * swapped fields. It needs sbProgress, so it must be called after onCreate.
     */
    public void updateValue(int setValue,int releaseValue){
        if(!islowsoc) {
            this.setValue=setValue;
            this.releaseValue=releaseValue;
            sbProgress.setPos(releaseValue, setValue);
        }else {
            this.setValue=releaseValue;
            this.releaseValue=setValue;
            sbProgress.setPos(setValue, releaseValue);
        }
    }

    /**
     * Receives the values in the caller's own order whatever islowsoc is, along with the switch
     * state.
     */
    public interface PeriodListener {
        void refreshListener(int setValue,int releaseValue,boolean state);
    }
}
