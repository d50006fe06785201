/*
 * Shows the user-installed apps, other than this one, in a list, with sizes filled in as they
 * arrive. onCreateView binds an adapter to the shared apps list, loads the apps synchronously and
 * registers a receiver that reloads on any package change. Sizes are requested through a package
 * manager method found by reflection, whose StatsObserver callback writes them into the item and
 * posts an adapter refresh to the UI thread. The options menu re-sorts the same list in place, and
 * the static sortMode also decides which size each row shows. finishWithResult cancels a running
 * backup and returns the app count.
 */
package com.kk.kkfilemanager.Category.apk.packages;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.kk.kkfilemanager.clear.AppCacheInfo;
import com.kk.kkfilemanager.R;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AppFragment extends Fragment implements ApkListFragment {
	private View rootView;
	private Activity activity;

	private PackageManager packageManager;
	/**
	 * The adapter holds this same list object and getItems returns it, so it is only cleared,
	 * filled and sorted in place, never replaced.
	 */
	private ArrayList<AppCacheInfo> apps = new ArrayList<AppCacheInfo>();
	/**
	 * False while the list is being rebuilt; the sort menu actions do nothing until it is true
	 * again.
	 */
	private boolean loaded;

	private PackageReceiver receiver;

	private AppListAdapter adapter;
	private ListView listView;

	public View scanningView;

	private ScanHandler scanHandler;
	/**
	 * Read by AppListAdapter: 1 makes rows show app size, any other value shows data size.
	 */
	public static int sortMode;

	private ApkSelectionController selection;

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		this.activity = getActivity();
		setHasOptionsMenu(true);
		rootView = inflater
				.inflate(R.layout.installed_app_fragment, container, false);
		scanningView = rootView.findViewById(R.id.scanning);
		
		scanHandler = new ScanHandler();
		
		// Starts at 2, so rows show data size even though loadApps first sorts by name.
		sortMode = 2;
		
		packageManager = activity.getPackageManager();
		selection = new ApkSelectionController(this);

		listView = (ListView) rootView.findViewById(R.id.list);
		adapter = new AppListAdapter(activity, apps, selection);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// A tap on the row toggles the app in the selection, as its tick box does.
				view.findViewById(R.id.checkbox_area).performClick();
				MobclickAgent.onEvent(activity, "click_app_para", "app");
			}

		});

		// Runs on the UI thread before the receiver is registered, so the list is full when the
		// view is returned.
		loadApps();

		registerPackageReceiver();
		return rootView;
	}

	private void registerPackageReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.PACKAGE_REMOVED");
		filter.addAction("android.intent.action.PACKAGE_ADDED");
		filter.addAction("android.intent.action.PACKAGE_CHANGED");
		// Package broadcasts carry a package: URI, and an intent with data matches only a filter
		// that declares its scheme.
		filter.addDataScheme("package");
		receiver = new PackageReceiver();
		activity.registerReceiver(receiver, filter);
	}


	private class PackageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any install, removal or change rebuilds the whole list, with the scanning view shown
			// until loadApps posts its hide message.
			loaded = false;
			setScanningVisible(true);
			loadApps();
		}
	}
	
	/**
	 * Created in onCreateView on the main thread; message 1 hides the scanning view, and other
	 * codes are ignored.
	 */
	public class ScanHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    setScanningVisible(false);
                    break;
            }
            super.handleMessage(msg);
        }	
    }

	public void setScanningVisible(boolean visible) {
		if (scanningView != null)
			scanningView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void loadApps() {
		apps.clear();
		List<ApplicationInfo> packages = packageManager
				.getInstalledApplications(0);
		for (ApplicationInfo app : packages) {
			// Masking with FLAG_SYSTEM gives 0 or the flag value, so <= 0 keeps only apps without
			// the system flag; this app itself is also skipped.
			if ((app.flags & ApplicationInfo.FLAG_SYSTEM) <= 0
					&& !app.packageName.equals(activity.getPackageName())) {

				AppCacheInfo appCacheInfo = new AppCacheInfo(app.packageName,
						packageManager.getApplicationLabel(app).toString(),
						app.sourceDir,
						packageManager.getApplicationIcon(app), 0);
				if (!TextUtils.isEmpty(appCacheInfo.getPackageName())) {

					// Looked up by name for every app; the first public method with that name and
					// two parameters is used, and sizes stay zero if there is none.
					Method getSizeInfo = findPackageMethod("getPackageSizeInfo");
					try {
						if (getSizeInfo != null) {
							// The reply comes later through StatsObserver, so each item starts
							// with zero sizes and the list refreshes as each reply lands.
							getSizeInfo.invoke(packageManager,
									appCacheInfo.getPackageName(),
									new StatsObserver(appCacheInfo));
						}
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					}
				}

				apps.add(appCacheInfo);
			}
		}
		// Sorted by name before loaded is set, so the menu sorts can't run on a half-built list.
		sortByName();
		loaded = true;
		scanHandler.sendEmptyMessage(1);
	}

	@Override
	public Context getContext() {
		return activity;
	}

	@Override
	public View findViewById(int id) {
		return rootView.findViewById(id);
	}

	public void finishWithResult() {
		if (activity != null) {
			// Stops a running backup from posting further progress to this activity.
			ApkBackupTask.cancelled = true;
			Intent it = new Intent();
			it.putExtra("app_count", apps.size());
			activity.setResult(Activity.RESULT_OK, it);
			activity.finish();
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.category_sort_menu, menu);
		// Makes group 0 single-choice, so ticking one sort item unticks the others.
		menu.setGroupCheckable(0, true, true);
		String item1 = getResources().getString(R.string.sort_by_app_name);
		String item2 = getResources().getString(R.string.sort_by_app_size);
		String item3 = getResources().getString(R.string.sort_by_app_data_size);

		// Each title gets a 14 dip size, a fixed text color and normal style; the same three spans
		// are repeated for the other two items.
		SpannableString styledItem1 = new SpannableString(item1);
		styledItem1.setSpan(new AbsoluteSizeSpan(14, true), 0, item1.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		styledItem1.setSpan(new ForegroundColorSpan(0xFF4D4D4D), 0,
				item1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		styledItem1.setSpan(new StyleSpan(Typeface.NORMAL), 0, item1.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		menu.findItem(R.id.action_sort_by_app_name).setTitle(styledItem1);

		SpannableString styledItem2 = new SpannableString(item2);
		styledItem2.setSpan(new AbsoluteSizeSpan(14, true), 0, item2.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		styledItem2.setSpan(new ForegroundColorSpan(0xFF4D4D4D), 0,
				item2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		styledItem2.setSpan(new StyleSpan(Typeface.NORMAL), 0, item2.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		menu.findItem(R.id.action_sort_by_app_size).setTitle(styledItem2);

		SpannableString styledItem3 = new SpannableString(item3);
		styledItem3.setSpan(new AbsoluteSizeSpan(14, true), 0, item3.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		styledItem3.setSpan(new ForegroundColorSpan(0xFF4D4D4D), 0,
				item3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		styledItem3.setSpan(new StyleSpan(Typeface.NORMAL), 0, item3.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		menu.findItem(R.id.action_sort_by_app_data_size).setTitle(styledItem3);

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			case R.id.action_sort_by_app_name:
				// Before loading finishes the tap is consumed but the order and tick mark stay
				// unchanged.
				if (loaded) {
					// Name order leaves sortMode as it was, so rows keep showing whichever size
					// was last chosen.
					sortByName();
					adapter.notifyDataSetChanged();
					item.setChecked(true);
				}
				return true;
			case R.id.action_sort_by_app_size:
				if (loaded) {
					sortBySize();
					sortMode = 1;
					adapter.notifyDataSetChanged();
					item.setChecked(true);
				}
				return true;
			case R.id.action_sort_by_app_data_size:
				if (loaded) {
					sortByDataSize();
					sortMode = 2;
					adapter.notifyDataSetChanged();
					item.setChecked(true);
				}
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/** Finds a public two-parameter PackageManager method by name via reflection, or null. */
	private Method findPackageMethod(String methodName) {
		// getMethods includes inherited public methods of the runtime class; the first one with
		// that name and exactly two parameters is returned, so overloads with other parameter
		// counts are passed over.
		for (Method method : packageManager.getClass().getMethods()) {
			if (method.getName().equals(methodName)
					&& method.getParameterTypes().length == 2) {
				return method;
			}
		}
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removing queued messages keeps the scanning view from being touched after the fragment
		// is gone.
		activity.unregisterReceiver(receiver);
		scanHandler.removeCallbacksAndMessages(null);
	}

	public void sortByName() {
		java.util.Collections.sort(apps, new Comparator<AppCacheInfo>() {
			@Override
			public int compare(AppCacheInfo lhs, AppCacheInfo rhs) {
				return lhs.getAppName().compareToIgnoreCase(
						rhs.getAppName());
			}
		});
	}

	/**
	 * Smallest code size first. signum keeps the long difference from being cut to int: a
	 * difference of 3,000,000,000 would turn negative as an int but gives 1 here.
	 */
	public void sortBySize() {
		java.util.Collections.sort(apps, new Comparator<AppCacheInfo>() {
			@Override
			public int compare(AppCacheInfo lhs, AppCacheInfo rhs) {
				return signum(lhs.codeSize - rhs.codeSize);
			}
		});
	}

	private int signum(long x) {
		return x > 0 ? 1 : x < 0 ? -1 : 0;
	}

	/**
	 * Receives size stats from the package manager; it sets cache, data and app (code) size and posts the
	 * adapter refresh to the UI thread through notifyDataChanged.
	 */
	public class StatsObserver extends IPackageStatsObserver.Stub {
		private AppCacheInfo item;

		public StatsObserver(AppCacheInfo item) {
			this.item = item;
		}

		@Override
		public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
			// Sizes are copied whether or not succeeded is true.
			item.cacheSize = pStats.cacheSize;
			item.dataSize = pStats.dataSize;
			item.codeSize = pStats.codeSize;
			// This callback comes in off the main thread, so the refresh is posted to the UI
			// thread rather than done here.
			notifyDataChanged();
		}
	}

	public void sortByDataSize() {
		java.util.Collections.sort(apps, new Comparator<AppCacheInfo>() {
			@Override
			public int compare(AppCacheInfo lhs, AppCacheInfo rhs) {
				// Largest data size first: with lhs 10 and rhs 30 the difference is 20, giving 1,
				// so lhs sorts after rhs.
				return signum(rhs.getDataSize() - lhs.getDataSize());
			}
		});
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	    MobclickAgent.onPageStart("AppFragment");
	}
	
	@Override
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPageEnd("AppFragment");
	}
	
	public void runOnUi(Runnable runnable) {
		// Depends on activity, which is set in onCreateView, so this must not be called before the
		// view exists.
		activity.runOnUiThread(runnable);
	}

	@Override
	public void notifyDataChanged() {
		runOnUi(new Runnable() {
			@Override
			public void run() {
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public int getItemCount() {
		return apps.size();
	}

	@Override
	public ArrayList<AppCacheInfo> getItems() {
		// Returns the live list, so changes made by the caller show in the adapter.
		return apps;
	}
	
}
