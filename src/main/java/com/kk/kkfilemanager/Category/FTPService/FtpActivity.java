/*
 * Runs a screen that starts and stops an FTP server service over Wi‑Fi and shows the address
 * clients should connect to. onCreate styles the window, makes sure Globals holds a context, wires
 * the views and registers uiHandler with UiUpdater. The lifecycle methods then register and
 * unregister that handler and a Wi‑Fi broadcast receiver. Handler message 0, Wi‑Fi broadcasts and
 * lifecycle calls all end in updateUi, which reads Wi‑Fi and server state from FTPServerService
 * and redraws the views, stopping the service when Wi‑Fi or its address is gone.
 */
package com.kk.kkfilemanager.Category.FTPService;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.kk.kkfilemanager.R;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;

import org.swiftp.Defaults;
import org.swiftp.Globals;
import org.swiftp.MyLog;
import org.swiftp.UiUpdater;

public class FtpActivity extends Activity {
	protected MyLog logger = new MyLog(this.getClass().getName());

	private TextView ipAddressText;
	private TextView instructionText;
	private TextView instructionPreText;

	/**
	 * A plain View; its label is the separate start_stop_button_text TextView, which updateUi
	 * looks up each time.
	 */
	private View startStopButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_ftp);
		
		// FLAG_TRANSLUCENT_STATUS exists only from API 19, which is why setTranslucentStatusBar
		// carries @TargetApi(19).
		if (Build.VERSION.SDK_INT >= 19) {
			setTranslucentStatusBar(true);
		}

		SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.titlebar_color);
		
        //设置状态栏黑色图标
        Window window = FtpActivity.this.getWindow();
        Class clazz = window.getClass();
        // Reads a dark-mode flag from a vendor window class by reflection and passes it as both
        // value and mask to setExtraFlags. Where that class or method does not exist, the
        // exception is swallowed and the status bar icons stay at their default.
        try {
            int darkModeFlag = 0;
            Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            darkModeFlag = field.getInt(layoutParams);
            Method extraFlagField = clazz.getMethod("setExtraFlags", int.class,int.class);
            extraFlagField.invoke(window, darkModeFlag, darkModeFlag);
        } catch (Exception e) {

        }
        
		this.getWindow().setBackgroundDrawable(null);

		// The application context is stored only once, so Globals never holds this activity, which
		// outlives nothing.
		if (Globals.getContext() == null) {
			Context context = getApplicationContext();
			if (context == null) {
				throw new NullPointerException("Null context!?!?!?");
			}
			Globals.setContext(context);
		}


		setupActionBar();


		ipAddressText = (TextView) this.findViewById(R.id.ip_address);
		instructionText = (TextView) this.findViewById(R.id.instruction);
		instructionPreText = (TextView) this.findViewById(R.id.instruction_pre);
		startStopButton = (View) this.findViewById(R.id.start_stop_button);
		startStopButton.setOnClickListener(startStopClickListener);

		// Draws the current state before the handler is registered, so the screen is correct even
		// if no update message ever arrives.
		this.updateUi();
		UiUpdater.registerClient(uiHandler);
		
		findViewById(R.id.wifi_state_image).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Some devices have no activity for ACTION_WIFI_SETTINGS, and startActivity then
				// throws; the toast tells the user instead of crashing.
				try {
					Intent intent=new Intent(Settings.ACTION_WIFI_SETTINGS);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(FtpActivity.this, R.string.no_wifi_setting, Toast.LENGTH_SHORT).show();
				}
				
			}
		});
	}

	private void setupActionBar() {
		ActionBar actionBar=getActionBar();
		actionBar.setDisplayShowCustomEnabled(true);
		// Passing 0 with this mask clears the title and home icon, leaving only the custom view
		// inflated below.
		actionBar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);

		
		LayoutInflater inflater=LayoutInflater.from(this);
		View customView=inflater.inflate(R.layout.myactionbar, null);
		actionBar.setCustomView(customView);
		
		FrameLayout back_layout=(FrameLayout) customView.findViewById(R.id.back);
		//设置actionbar内容
		TextView title=(TextView) customView.findViewById(R.id.title);
		String titleString="FTP";
		title.setText(titleString);
	
		back_layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				FtpActivity.this.finish();
			}
		});
	}
	
	@TargetApi(19) 
	private void setTranslucentStatusBar(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	@Override
	public void onStart() {
		super.onStart();
		// The handler is registered in onCreate, onStart and onResume and unregistered in onPause,
		// onStop and onDestroy, so it receives updates only while the screen is resumed.
		UiUpdater.registerClient(uiHandler);
		this.updateUi();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Failures while registering are swallowed, so the analytics calls below still run.
		try{
		UiUpdater.registerClient(uiHandler);
		this.updateUi();
		logger.l(Log.DEBUG,
				"Registered for wifi updates");
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		// Connectivity changes also trigger updateUi, not only changes to the Wi‑Fi radio state.
		intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		

		this.registerReceiver(wifiReceiver, intentFilter);
		}catch (Exception e) {
		}
		
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart( "FtpActivity" );
	}

	@Override
	public void onPause() {
		super.onPause();
		// unregisterReceiver throws if the receiver was never registered, for example after a
		// failure in onResume; the try keeps onPause from crashing.
		try{
		UiUpdater.unregisterClient(uiHandler);
		logger.l(Log.DEBUG,
				"Unregistered for wifi updates");
		this.unregisterReceiver(wifiReceiver);
		}catch (Exception e) {
		}
		
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("FtpActivity");
	}

	@Override
	public void onStop() {
		super.onStop();
		UiUpdater.unregisterClient(uiHandler);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		UiUpdater.unregisterClient(uiHandler);
		// Drops queued messages so handleMessage cannot touch views after the activity is
		// destroyed.
		uiHandler.removeCallbacksAndMessages(null);
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			this.finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * For what 0, removeMessages first discards queued duplicates, so a burst of update requests
	 * costs one redraw. For what 1, the queue is only drained and nothing is drawn.
	 */
	public Handler uiHandler = new Handler() {

		/**
		 * Receives messages from the service and applies them to the UI
		 */
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				removeMessages(0);
				updateUi();
				break;
			case 1:
				removeMessages(1);
				
				break;
			}
		}
	};

	/**
	 * Callback to handle the start/stop button press
	 */
	OnClickListener startStopClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			String pageName = "click_ftp_tab_para";
			String stringType = "";
			Globals.setLastError(null);
			File chrootDir = new File(Defaults.chrootDir);
			
			// Nothing happens, and no event is sent, when the path in Defaults.chrootDir is not an
			// existing directory.
			if (!chrootDir.isDirectory()) {
				// Does nothing at all, with no toast and no analytics event, when the root path is
				// not an existing directory.
				return;
			}
			
			Context ctx = getApplicationContext();
			Intent serverService = new Intent(ctx, FTPServerService.class);
			
			// The root directory is stored in Globals on both the start and the stop branch.
			Globals.setChrootDir(chrootDir);
			if (!FTPServerService.isRunning()) {
				// Service is not running, we want to start it
				checkStorageState();
				
				if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
					ctx.startService(serverService);
				}

				stringType = "start_service";

			} else {
				// Service is running, we want to stop it
				ctx.stopService(serverService);
				stringType = "stop_service";
			}

			MobclickAgent.onEvent( FtpActivity.this,pageName,stringType);
	
		}
	};

	/**
	 * Registers changes to wifi state
	 */
	BroadcastReceiver wifiReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context ctx, Intent intent) {
			logger.l(Log.DEBUG,
					"Wifi status broadcast received");
			updateUi();
			
			
		}
	};

	/**
	 * Update the text displayed to the user, including button, IP address, and
	 * instruction text
	 */
	public void updateUi() {
		logger.l(Log.DEBUG, "Updating UI", true);
		
		Context context=getApplicationContext();

		WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		wifiManager.getWifiState();
		WifiInfo info =wifiManager.getConnectionInfo();
		// The SSID is shown only when the server service reports Wi‑Fi enabled; otherwise the hint
		// string is shown.
		String wifiId = info != null ? info.getSSID() : null;
		
		
		boolean wifiConnected = FTPServerService.isWifiEnabled();
		setTextById(R.id.wifi_state, !wifiConnected ? getString(R.string.no_wifi_hint) : wifiId);
		
		ImageView wifiImage = (ImageView) findViewById(R.id.wifi_state_image);
		wifiImage.setImageResource(wifiConnected ? R.drawable.wifi_state4 : R.drawable.wifi_state0);

		boolean running = FTPServerService.isRunning();
		if (running) {
			this.logger.l(Log.DEBUG,
					"updateUi: server is running", true);
			InetAddress serverAddress = FTPServerService.getWifiIp();

			// Display the URL to connect to the server
			if (serverAddress != null) {
				final String iptext = ":"
						+ FTPServerService.getPort();
				ipAddressText.setText("ftp://"
						+ serverAddress.getHostAddress()
						+ ( 
							 (FTPServerService.getPort() == 21) ? 
							 "" : 
							 iptext ));
				
			} else {
				// A running server without a Wi‑Fi address is stopped and the address is cleared.
				// The local running flag stays true for the rest of this pass, so the button still
				// says stop until the next update.
				Context ctx2 = getApplicationContext();
				Intent serverService = new Intent(ctx2, FTPServerService.class);
				ctx2.stopService(serverService);
				ipAddressText.setText("");
			}
		}

		// Enable or disable the start button
		startStopButton.setEnabled(wifiConnected);

		// Update the start/stop button text and background
		TextView startStopText = (TextView) findViewById(R.id.start_stop_button_text);
		if (wifiConnected) {
			startStopText.setText(running ? R.string.stop_server : R.string.start_server);
			startStopText.setTextColor(0xffffffff);
			startStopButton.setBackgroundResource(R.drawable.ic_wifi_bg);
		} else {

			// Losing Wi‑Fi stops a running server; the service state is read again here rather
			// than from the local running flag.
			if (FTPServerService.isRunning()) {
				Context ctx4 = getApplicationContext();
				Intent serverService = new Intent(ctx4, FTPServerService.class);
				ctx4.stopService(serverService);
			}

			
			
			
			startStopText.setText(R.string.no_wifi);
			// Clears any icons on the label in the no‑Wi‑Fi state; the connected branch does not
			// restore them.
			startStopText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			startStopText.setTextColor(0xffFEFEFE);
			startStopButton.setBackgroundResource(R.drawable.ic_no_wifi_bg);
		}
		// INVISIBLE keeps the address line's space while stopped, whereas the instruction texts
		// use GONE and swap places.
		ipAddressText.setVisibility(running ? View.VISIBLE : View.INVISIBLE);
		instructionText.setVisibility(running ? View.VISIBLE : View.GONE);
		instructionPreText.setVisibility(!running ? View.VISIBLE : View.GONE);
	}

	private void setTextById(int id, String text) {
		((TextView) findViewById(id)).setText(text);
	}

	/**
	 * Compares against MEDIA_MOUNTED and, for any other state, logs it and shows a long toast
	 * centred on screen.
	 */
	private void checkStorageState() {
		String status = Environment.getExternalStorageState();
		if (!status.equals(Environment.MEDIA_MOUNTED)) {
			logger.w("Warning due to storage state " + status);
			Toast toast = Toast.makeText(this, R.string.storage_warning,
					Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}


}
