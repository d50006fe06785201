/*
 * Relays access-point state codes within the app. sendApState broadcasts an intent whose action is
 * this class's name and carries the code under the "statu" extra. A registered instance maps codes
 * 8, 9, 10 and 11 to the listener's enabling, enabled, disabling and disabled callbacks.
 */
package com.kk.kkfilemanager.Category.Sender.transfer.Receiver;

import android.content.Context;
import android.content.Intent;

import com.kk.kkfilemanager.Category.Sender.wifisend.BaseReceiver;
import com.kk.kkfilemanager.KKFileManagerApplication;

public class ApStateBroadcastReceiver extends BaseReceiver{
	private ApStateListener listener;
	public ApStateBroadcastReceiver() {
		super(ApStateBroadcastReceiver.class.getName());
	}


	@Override
	public void onReceive(Context context, Intent intent) {
		if(listener!=null){
			// 热点状态码
			int state=intent.getIntExtra("statu", 0);
			// Any other code, including the default 0 when the extra is missing, matches no case
			// and calls nothing; with no listener set, the broadcast is dropped.
			switch (state) {
				case 11:
					listener.onApDisabled();
					break;
				case 10:
					listener.onApDisabling();
					break;
				case 9:
					listener.onApEnabled();
					break;
				case 8:
					listener.onApEnabling();
					break;
			}
		}
	}

	public static void sendApState(int state){
		Intent intent=new Intent(ApStateBroadcastReceiver.class.getName());
		intent.putExtra("statu", state);
		KKFileManagerApplication.getInstance().sendBroadcast(intent);
	}


	public void setListener(ApStateListener listener) {
		this.listener = listener;
	}


	public interface ApStateListener {
		public void onApEnabled();
		public void onApDisabled();
		public void onApEnabling();
		public void onApDisabling();
	}

}
