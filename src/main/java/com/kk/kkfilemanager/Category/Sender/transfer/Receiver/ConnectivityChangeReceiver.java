/*
 * Watches system connectivity changes. On each change it asks ConnectivityManager for the active
 * network and passes that NetworkInfo to the wifi listener when the type is wifi, or to the mobile
 * listener when it is mobile. A listener that is null is skipped.
 */
package com.kk.kkfilemanager.Category.Sender.transfer.Receiver;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.kk.kkfilemanager.Category.Sender.wifisend.BaseReceiver;
import com.kk.kkfilemanager.KKFileManagerApplication;

public class ConnectivityChangeReceiver extends BaseReceiver{
	ConnectivityManager connectivityManager;
	WifiListener wifiListener;
	MobileListener mobileListener;
	public ConnectivityChangeReceiver() {
		super(ConnectivityManager.CONNECTIVITY_ACTION);
		connectivityManager= (ConnectivityManager) KKFileManagerApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
	}



	@Override
	public void onReceive(Context context, Intent intent) {
		if(ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())){
			NetworkInfo networkInfo =connectivityManager.getActiveNetworkInfo();
			// With no active network, such as when every connection is down, neither listener is
			// called, so losing the network is never reported.
			if(networkInfo ==null){
				return;
			}
			// The wifi test comes first, so the mobile callback is tried only for a network whose
			// type isn't wifi.
			if(networkInfo.getType()==ConnectivityManager.TYPE_WIFI&&wifiListener!=null){
				wifiListener.onWifiConnected(networkInfo);
			}else if(networkInfo.getType()==ConnectivityManager.TYPE_MOBILE&&mobileListener!=null){
					mobileListener.onMobileConnected(networkInfo);
			}
		}
	}


	public void setWifiListener(WifiListener wifiListener) {
		this.wifiListener = wifiListener;
	}



	public interface WifiListener {
		public void onWifiConnected(NetworkInfo networkInfo);
	}


	public interface MobileListener {
		public void onMobileConnected(NetworkInfo networkInfo);
	}
}
