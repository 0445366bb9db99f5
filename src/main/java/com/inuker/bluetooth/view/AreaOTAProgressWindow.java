/*
 * A non-cancelable progress dialog for a firmware upgrade: changeUI shows it on first use and
 * moves both the bar and the percentage in the title.
 */
package com.inuker.bluetooth.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.inuker.bluetooth.bulltron.R;

/**
 * 升级进度对话框
 */
public class AreaOTAProgressWindow extends Dialog implements
		View.OnClickListener {

	private Context context;

	private ProgressBar pbLuminance;
	private TextView tvTitle;

	private int iProgress = 0;

	public AreaOTAProgressWindow(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.window_ota_progress);

		pbLuminance = findViewById(R.id.pbLuminance);
		tvTitle = findViewById(R.id.tvTitle);

		pbLuminance.setProgress(iProgress);
		setCancelable(false);
		setCanceledOnTouchOutside(false);
	}

	public void onClick(View view) {}

	/**
	 * iProgress is stored before show() so that onCreate, which runs on the first show, starts the
	 * bar at that value. Later calls update the views directly: 42 sets the bar to 42 and the
	 * title to end in (42%).
	 */
	public void changeUI(int iPro) {
		iProgress = iPro;
		if(!isShowing()){
			show();
		}
		if (pbLuminance != null) {
			pbLuminance.setProgress(iProgress);
			tvTitle.setText("固件升级中(" + iPro + "%)");
		}
	}
}
