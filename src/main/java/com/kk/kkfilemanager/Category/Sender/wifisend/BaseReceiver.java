/*
 * Base for receivers that each listen for one intent action. register and unregister call the
 * application context only when the registered flag says a change is needed, so repeated calls do
 * nothing extra. Both methods are synchronized so the flag and the registration stay in step
 * across threads. finalize unregisters an instance that is still registered.
 */
package com.kk.kkfilemanager.Category.Sender.wifisend;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;

import com.kk.kkfilemanager.KKFileManagerApplication;

public abstract class BaseReceiver extends BroadcastReceiver {
	protected String action;
	private boolean registered=false;
	public BaseReceiver(String action) {
		this.action=action;
	}

	public synchronized void register(){
		if(!registered)
		KKFileManagerApplication.getInstance().registerReceiver(this,new IntentFilter(action));
		registered=true;
	}

	public synchronized void unregister(){
		if(registered)
		KKFileManagerApplication.getInstance().unregisterReceiver(this);
		registered=false;
	}

	@Override
	protected void finalize() throws Throwable {
		unregister();
		super.finalize();
	}
}
