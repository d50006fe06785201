/*
 * Forwards each system broadcast that wifi scan results are ready to the listener as a bare
 * callback. It never reads the intent, so the listener must fetch the results itself, and
 * broadcasts that arrive before setListener is called are dropped.
 */
package com.kk.kkfilemanager.Category.Sender.transfer.Receiver;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import com.kk.kkfilemanager.Category.Sender.wifisend.BaseReceiver;

public class ScanResultAvailableReceiver extends BaseReceiver{
	private ScanResultAvailableListener listener;
	public ScanResultAvailableReceiver() {
		super(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
	}


	@Override
	public void onReceive(Context context, Intent intent) {
		if(listener!=null){
			listener.onScanResultsAvailable();
		}
	}


	public void setListener(ScanResultAvailableListener listener) {
		this.listener = listener;
	}


	public interface ScanResultAvailableListener {
		public void onScanResultsAvailable();
	}
}
