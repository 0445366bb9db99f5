/*
 * Lets the user pick between sending to a server or by email: tapping a row calls the matching
 * listener method and then closes the dialog, while the delete image closes it with no callback. A
 * listener must be in place, through the constructor or setListener, before a row is tapped,
 * because onClick calls it without a check.
 */
package com.inuker.bluetooth.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.inuker.bluetooth.bulltron.R;

public class ServerOrEmailWindowHint extends Dialog implements
		View.OnClickListener {

	private Context context;
	private ImageView imgDelete;
	private LinearLayout llSendServer,llSendEmail;


	private PeriodListener listener;



	public ServerOrEmailWindowHint(Context context, int theme, PeriodListener listener) {
		super(context, theme);
		this.context = context;
		this.listener = listener;
	}

	public void setListener(PeriodListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.window_server_or_email);
		imgDelete=(ImageView)this.findViewById(R.id.imgDelete);
		imgDelete.setOnClickListener(this);
		llSendServer=(LinearLayout)this.findViewById(R.id.llSendServer);
		llSendServer.setOnClickListener(this);
		llSendEmail=(LinearLayout)this.findViewById(R.id.llSendEmail);
		llSendEmail.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.imgDelete) {
			dismiss();
		} else if (id == R.id.llSendServer) {
			// Here the callback runs before dismiss, while the dialog is still showing.
			listener.sendServier();
			dismiss();
		} else if (id == R.id.llSendEmail) {
			listener.sendEmail();
			dismiss();
		}
	}

	public interface PeriodListener {
		void sendServier();
		void sendEmail();
	}

}
