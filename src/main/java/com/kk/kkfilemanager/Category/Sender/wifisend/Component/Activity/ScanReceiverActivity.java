/*
 * Shows nearby receivers found through the bound SendService and lets the user pick one to send
 * to. onCreate registers the scan-result and SSID receivers and binds the service, whose binder is
 * prepared as soon as it connects. Each scan result removes targets that are gone, puts new ones
 * into random free slots, and schedules another scan one second later through the handler. A click
 * disables the slots for two seconds and asks the service to connect. When the target's SSID
 * arrives, the wifi gateway address is stored in SenderSettings, and SendingActivity starts with
 * this activity's extras before this one finishes.
 */
package com.kk.kkfilemanager.Category.Sender.wifisend.Component.Activity;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kk.kkfilemanager.Category.Sender.SenderSettings;
import com.kk.kkfilemanager.Category.Sender.transfer.Action.Send.SendService;
import com.kk.kkfilemanager.Category.Sender.wifisend.BaseActivity;
import com.kk.kkfilemanager.Category.Sender.wifisend.Receiver.ConnectToTargetWifiReceiver;
import com.kk.kkfilemanager.Category.Sender.wifisend.Receiver.ScanResultReceiver;
import de.hdodenhof.circleimageview.CircleImageView;
import com.kk.kkfilemanager.Category.Sender.wifisend.model.FileInfo;
import com.kk.kkfilemanager.Category.Sender.wifisend.command.ConnectCommand;
import com.kk.kkfilemanager.R;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Random;

/**
 * 扫描接收端界面，其中绑定了{@link SendService}。点击接收端以进行发送。
 */
public class ScanReceiverActivity extends BaseActivity implements View.OnClickListener, ConnectToTargetWifiReceiver.SsidListener ,ScanResultReceiver.ScanResultListener{
	public static String TAG="ScanReceiverActivity";

	/**
	 * Slots are indexed 1 to 9. Indexes 0 and 5 stay null and are skipped everywhere, which leaves
	 * eight usable slots and is why addItem stops at 8.
	 */
	private LinearLayout[] itemLayouts=new LinearLayout[10];
	private TextView infoView=null;
	/**
	 * Number of slots that hold an item. addItem and removeStaleItems keep it in step with the
	 * views.
	 */
	private int itemCount=0;
	/**
	 * 扫描工作接收器
	 */
	private ScanResultReceiver scanResultReceiver=new ScanResultReceiver();
	private ConnectToTargetWifiReceiver connectToTargetReceiver=new ConnectToTargetWifiReceiver();
	private SendService.SendBinder sendServiceBinder;
	/**
	 * Ensures the slot area's height is set only once, on the first gain of focus.
	 */
	private boolean layoutAdjusted=false;
	private ServiceConnection serviceConnection;
	private FileInfo selectedTarget;
	private View scanResultView;
	private TextView touchHintView;
	/**
	 * Ensures the scan_receiver analytics event is sent only once per activity instance.
	 */
	private boolean eventReported=false;
	/**
	 * Set once the SSID arrives. It stops onScanResults from scheduling further scans.
	 */
	private boolean connecting=false;

	/**
	 * Message 1 starts the next scan through the binder, and message 2 re-enables the slots after
	 * a click. The handler is created on the main thread, so both run where view changes are
	 * allowed.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==1){
				sendServiceBinder.startScan();
			}else if(msg.what==2){
				if(scanResultView==null)return;
				setEnabledRecursive(scanResultView, true);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate");
		setContentView(R.layout.scan_receiver);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatusBar(true);
		}
		SystemBarTintManager bar = new SystemBarTintManager(this);
		//设置状态栏颜色
		bar.setStatusBarTintEnabled(true);
		bar.setStatusBarTintResource(R.color.titlebar_color);
		//设置Miui样式的状态栏
		Class<? extends Window> clazz = getWindow().getClass();
		// Uses reflection to apply a vendor flag for a dark status bar. Where that class or method
		// doesn't exist, the exception is swallowed and the window is left unchanged.
		try {
			Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
			Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
			int darkModeFlag = field.getInt(layoutParams);
			Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
			extraFlagField.invoke(getWindow(),darkModeFlag,darkModeFlag);
		} catch (Exception e) {

		}
		// The views are looked up before the receivers are registered, because onScanResults
		// writes to infoView, scanResultView and touchHintView.
		initView();
		scanResultReceiver.setListener(this);
		scanResultReceiver.register();
		connectToTargetReceiver.setListener(this);
		connectToTargetReceiver.register();

		serviceConnection=new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				Log.i(TAG, "onServiceConnected");
				// Kept for the scan and connect calls; until this runs, sendServiceBinder is null.
				sendServiceBinder=(SendService.SendBinder) service;
				sendServiceBinder.prepare();
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				Log.i(TAG, "onServiceDisconnected");
			}
		};
		bindSendService();
		MobclickAgent.openActivityDurationTrack(false);

	}

	@TargetApi(Build.VERSION_CODES.KITKAT) private void setTranslucentStatusBar(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			// Sets or clears only the translucent-status bit and leaves the other window flags as
			// they were.
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);

	}

	private void initView(){
		Log.i(TAG, "initView()");
		ActionBar ab=this.getActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setTitle(R.string.scan_receiver);
		scanResultView=findViewById(R.id.scanResult);
		// Slots 0 and 5 are left null, so no item is ever placed in them.
		itemLayouts[0]=null;
		itemLayouts[1]=(LinearLayout)scanResultView.findViewById(R.id.v1);
		itemLayouts[2]=(LinearLayout)scanResultView.findViewById(R.id.v2);
		itemLayouts[3]=(LinearLayout)scanResultView.findViewById(R.id.v3);
		itemLayouts[4]=(LinearLayout)scanResultView.findViewById(R.id.v4);
		itemLayouts[5]=null;
		itemLayouts[6]=(LinearLayout)scanResultView.findViewById(R.id.v6);
		itemLayouts[7]=(LinearLayout)scanResultView.findViewById(R.id.v7);
		itemLayouts[8]=(LinearLayout)scanResultView.findViewById(R.id.v8);
		itemLayouts[9]=(LinearLayout)scanResultView.findViewById(R.id.v9);

		infoView=(TextView)findViewById(R.id.tv_info);
		touchHintView=(TextView)findViewById(R.id.tv_touch_portrait);
		infoView.setText(R.string.initializing);

		CircleImageView civ=(CircleImageView)findViewById(R.id.iv_photo);
		civ.setImageResource(SenderSettings.getCurrentIcon());
	}


	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		Log.i(TAG, "onWindowFocusChanged");
		// The view's width is known only after layout, so the height is set here rather than in
		// onCreate. For example, a width of 400 gives a height of (int)(400*1.1) = 440.
		if(hasFocus&&!layoutAdjusted){
			layoutAdjusted=true;
			View scanView=findViewById(R.id.scanResult);
			int w=scanView.getWidth();
			ViewGroup.LayoutParams lp=scanView.getLayoutParams();
			lp.height=(int) (w*1.1);
			scanView.setLayoutParams(lp);
		}
	}

	@Override
	protected void onDestroy() {
		// The receivers are unregistered first so no callback reaches the finishing activity. The
		// service is then unbound and stopped. Pending messages are removed last so no scan or
		// re-enable runs after destroy.
		connectToTargetReceiver.unregister();
		scanResultReceiver.unregister();
		unbindService(serviceConnection);
		stopService(new Intent(this,SendService.class));
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ScanReceiverActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ScanReceiverActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		int id=menuItem.getItemId();
		if (id==android.R.id.home){
			finish();
			return true;
		}
		return super.onOptionsItemSelected(menuItem);
	}

	/**
	 * 有些item是之前的，但是在新list中没有出现，需要移除它们
	 * @param newlist 除去已经存在的item的列表。
	 */
	private void removeStaleItems(ArrayList<FileInfo> newlist){
		Log.i(TAG, "clearItem");
		// Each filled slot's tag is checked against newlist with contains, which relies on
		// FileInfo equality. A match is removed from newlist so it isn't added again. A slot whose
		// target is absent is emptied and itemCount goes down.
		for (int i = 1; i < 10; i++) {
			if(itemLayouts[i]==null)continue;
			if(itemLayouts[i].getChildCount()>0){
				View tv=itemLayouts[i].getChildAt(0);
				FileInfo fi= (FileInfo) tv.getTag();
				if(newlist.contains(fi)){//在新一轮的更新中已经有当前的条目了，那么不用再添加了
					newlist.remove(fi);
					continue;
				}
				itemLayouts[i].removeAllViews();
				itemCount--;
			}
		}
	}

	private void addItem(FileInfo receiveTarget){
		Log.i(TAG, "addItem");
		// The count check ensures a free slot exists, as long as itemCount matches the filled
		// slots; the search loop below depends on that to end.
		if(itemCount>=8)return;
		Random random=new Random();
		// nextInt(9) gives 0 to 8, so % 9 changes nothing and +1 maps the result to 1 to 9. A draw
		// of 4 gives index 5, which is null, so the loop draws again.
		int index=random.nextInt(9)%9+1;
		while(itemLayouts[index]==null||itemLayouts[index].getChildCount()>0){
			index=random.nextInt(9)%9+1;
		}
		View item= LayoutInflater.from(this).inflate(R.layout.scan_result_item,null);
		itemLayouts[index].addView(item);

		ImageView iv=(ImageView)item.findViewById(R.id.ivPhoto);
		iv.setImageResource(R.drawable.receiver_portrait);
		TextView nameView=(TextView)item.findViewById(R.id.tvName);
		nameView.setText(receiveTarget.getName());
		item.setOnClickListener(this);
		// The tag carries the target to onClick and to later removeStaleItems checks.
		item.setTag(receiveTarget);
		itemCount++;
	}

	@Override
	public void onClick(View v) {
		Log.i(TAG, "onClick");
		// The slots are disabled to block repeated taps. Message 2 re-enables them after 2000 ms
		// whether or not the connection has finished.
		setEnabledRecursive(scanResultView, false);
		handler.sendEmptyMessageDelayed(2,2000);
		selectedTarget=(FileInfo) v.getTag();
		// selectedTarget is kept because onSsidReceived sends the same connect command again when
		// no gateway is available yet.
		sendServiceBinder.connect(ConnectCommand.create(selectedTarget));
		infoView.setText(String.format(getString(R.string.linking), selectedTarget.getName()));
	}

	public void setEnabledRecursive(View view,boolean enabled){
		// Walks the tree breadth first with a queue instead of recursion. Each group is set and
		// its ViewGroup children are queued, while leaf children are set directly.
		if(view==null)return;
		if(view instanceof ViewGroup){
			ViewGroup group= (ViewGroup) view;
			LinkedList<ViewGroup> candidates=new LinkedList<ViewGroup>();
			candidates.add(group);
			while(!candidates.isEmpty()){
				ViewGroup tempGroup=candidates.removeFirst();
				tempGroup.setEnabled(enabled);
				for (int i = 0; i < tempGroup.getChildCount(); i++) {
					if(tempGroup.getChildAt(i) instanceof ViewGroup){
						candidates.addLast((ViewGroup) tempGroup.getChildAt(i));
					}else{
						tempGroup.getChildAt(i).setEnabled(enabled);
					}
				}
			}
		}else{
			view.setEnabled(enabled);
		}
	}

	@Override
	public void onScanResults(ArrayList<FileInfo> availableTargets) {
		Log.i(TAG, "onScanReceiverResultAvailable  size: "+availableTargets.size());
		// While the slots are disabled after a click, the linking text stays in place instead of
		// being replaced by the scanning text.
		if(scanResultView.isEnabled()){
			infoView.setText(R.string.scaning);
		}
		// removeStaleItems changes availableTargets in place, so afterwards it holds only new
		// targets and the loop below adds just those. The touch hint shows only when items existed
		// before this round.
		if(itemCount>0){//之前发现接收设备是否过时
			removeStaleItems(availableTargets);
			touchHintView.setVisibility(View.VISIBLE);
		}else{
			touchHintView.setVisibility(View.GONE);
		}
		if(availableTargets.size()>0){

			if(!eventReported){//上报事件
				MobclickAgent.onEvent(this, "scan_receiver");
				eventReported=true;
			}
			for (int i = 0; i < availableTargets.size(); i++) {
				addItem(availableTargets.get(i));
			}
		}
		// Any pending scan is removed before a new one is scheduled, so at most one is queued, and
		// none is scheduled once connecting is set.
		handler.removeMessages(1);
		if(!connecting){
			handler.sendEmptyMessageDelayed(1, 1000);
		}
	}
	private void bindSendService(){
		Log.i(TAG, "binderService");
		bindService(new Intent(this,SendService.class), serviceConnection, BIND_AUTO_CREATE);
	}

	/**
	 * Called when the target network's SSID is received. It takes the gateway of the joined wifi
	 * as the receiver's address and hands over to SendingActivity.
	 */
	@Override
	public void onSsidReceived(String ssid) {
		Log.i(TAG, "onConnectToTargetWifi(String "+ssid);
		//调出一个新的Activity进行下一步的操作
		Intent intent=new Intent(this,SendingActivity.class);
		Bundle bundle=getIntent().getExtras();
		WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
		DhcpInfo dhcpInfo=wifiManager.getDhcpInfo();
		int ip=dhcpInfo.gateway;

		// A gateway of 0 means DHCP has not supplied an address yet, so the connect command is
		// sent again and nothing else happens.
		if(ip==0){
			Log.e(TAG, "ip == 0");
			Log.i(TAG, "ip == 0");
			sendServiceBinder.connect(ConnectCommand.create(selectedTarget));
			return;
		}
		// DhcpInfo keeps the first octet in the lowest byte, so the bytes are split from low to
		// high. For example, 0x0101A8C0 gives C0, A8, 01, 01, which is 192.168.1.1.
		byte[] bs=new byte[4];
		bs[0]=(byte)(ip&0xff);
		bs[1]=(byte)((ip&0xff00)>>8);
		bs[2]=(byte)((ip&0xff0000)>>16);
		bs[3]=(byte)((ip&0xff000000)>>24);
		try {
			// If building the address fails, SenderSettings.address keeps its previous value and
			// the handover still goes ahead.
			SenderSettings.address= Inet4Address.getByAddress(bs);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}

		Log.i(TAG, "ip "+ip);
		Log.i(TAG, "SenderUserConfig.address "+SenderSettings.address);

		// Passes on the extras this activity was started with, unchanged.
		intent.putExtras(bundle);
		startActivity(intent);
		// Scanning is stopped and connecting is set before finish, so a late scan result schedules
		// no further scan.
		scanResultReceiver.unregister();
		handler.removeMessages(1);
		connecting=true;
		finish();
	}
}
