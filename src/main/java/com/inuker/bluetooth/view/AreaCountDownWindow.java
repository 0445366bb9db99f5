/*
 * A non-cancelable dialog that counts down a number of seconds, shown as mm:ss, and closes itself
 * at zero. setTime starts the ticking with a Handler runnable that re-posts itself every second,
 * and dismiss removes that runnable so no tick runs after closing.
 */
package com.inuker.bluetooth.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.inuker.bluetooth.bulltron.R;

import java.util.Locale;

/**
 * 倒计时对话框
 */
public class AreaCountDownWindow extends Dialog {

	private Context context;

	private TextView tvTime;

	private Handler handler=new Handler();

	public AreaCountDownWindow(Context context) {
		super(context);
		this.context = context;
	}

	public AreaCountDownWindow(Context context, int theme, int time) {
		super(context, theme);
		this.context = context;
		this.time = time;
	}

	private int time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.window_count_down);
		setCancelable(false);

		tvTime = findViewById(R.id.tvTime);

	}

	/**
	 * Splits seconds into whole minutes and remaining seconds, both zero-padded: 125 gives 02:05.
	 */
	private String getTime(int time){
		int minute = (int)Math.floor(time / 60);
		int second = time % 60;
		return String.format(Locale.ENGLISH, "%02d",minute ) + ":" + String.format(Locale.ENGLISH, "%02d",second);
	}

	/**
	 * Call after show(), because tvTime is only looked up in onCreate.
	 */
	public void setTime(int time) {
		this.time = time;
		tvTime.setText(getTime(time));
		handler.postDelayed(changeTimeRunnable, 1000);
	}

	@Override
	public void dismiss() {
		super.dismiss();
		handler.removeCallbacks(changeTimeRunnable);
	}

	private Runnable changeTimeRunnable=new Runnable() {
		@Override
		public void run() {
			// setTime(2) shows 00:02, then ticks to 00:01 and 00:00, and the next tick, about
			// three seconds in, dismisses the dialog.
			if(time>0){
				time--;
				tvTime.setText(getTime(time));
				handler.postDelayed(this,1000);
			}else{
				if(isShowing()){
					dismiss();
				}
			}
		}
	};
}
