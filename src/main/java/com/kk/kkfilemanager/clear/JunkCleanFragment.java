/*
 * Scans storage for junk and lets the user delete it, running three scans in parallel. AppScanner
 * reports app caches through onJunkFound; ScanTask walks storage with JunkScanner for temporary,
 * APK and large files; a plain thread reads per-app leftover cache paths from CacheQuery. During
 * scanning a progress list shows four category rows, refreshed every 50 ms through UpdateHandler.
 * When all four done messages arrive, or the button is pressed, showResults builds an expandable
 * list: four fixed category groups at indexes 0 to 3, then one group per app. CleanTask deletes
 * what is selected. groupInfos and childLists must stay index-aligned throughout.
 */
package com.kk.kkfilemanager.clear;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.kk.kkfilemanager.R;
import com.kk.kkfilemanager.cleananim.CleanAnimActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Of the AppScanListener callbacks, only onJunkFound and onCacheCleared do any work; the progress
 * callbacks are empty.
 */
public class JunkCleanFragment extends Fragment implements AppScanner.AppScanListener {
	
	CacheExpandableAdapter expandAdapter;
	
	GroupAdapter beforeAdapter;
	
	/**
	 * Indexed by row position in GroupAdapter, so it must keep the same order as the four groups
	 * from addCategoryGroups. The progress list only ever holds those four rows.
	 */
	private int[] groupIcons = 
		new int[] {R.drawable.icon_system_file,
			R.drawable.icon_temporary_file,
			R.drawable.icon_apk_file,
			R.drawable.icon_large_file};
	
	private Button cleanButton;
	
	private ListView beforeList;
	
	private ExpandableListView expandableList;
	
	private TextView allSizeText, selectSizeText, scanPathText;
	
	/**
	 * The clean button reads this. While true, a press stops scanning and shows the partial
	 * results; once false, a press starts CleanTask.
	 */
	private boolean collecting = true;
	
	/**
	 * Set at the start of CleanTask.doInBackground and cleared in its onPostExecute. While it is
	 * true, refreshSizeRunnable shows the file being deleted instead of the selected size.
	 */
	private boolean cleaning = false;
	
	// guards against re-entrant sorting of junkItems
	private boolean sorting;
	
	/**
	 * Cache paths are joined to this root by plain string concatenation with no separator added,
	 * so relative paths from the cursor must carry their own leading separator.
	 */
	private File storageRoot = Environment.getExternalStorageDirectory();
	
	/**
	 * Static, so they outlive a fragment instance; onCreateView resets each of them. The displayed
	 * total is the sum of the first five, and totalJunkSize holds only the per-app leftover cache
	 * bytes found by scanFiles.
	 */
	public static long systemCacheSize, totalJunkSize, apkFileSize, tempFileSize, bigFileSize, selectedSize;
	
	/**
	 * Written by the scan thread and read by refreshUiRunnable for the "scanning:" line; it is
	 * left at null-safe text when unset.
	 */
	public static String scanningLabel;
	
	/**
	 * Written by CleanTask as each file is deleted and shown by refreshSizeRunnable while cleaning
	 * is true.
	 */
	public static String currentFileName;
	
	/**
	 * Loaded once by scanFiles and then reused by later fragment instances, because the field is
	 * static.
	 */
	static List<ApplicationInfo> installedApps;
	
	private JunkScanner cacheScanner;
	
	private AppScanner appScanner;
	
	private ScanTask scanTask;
	
	public FileSizeHelper fileHelper;
	
	private boolean chineseLocale = false;
	
	final UpdateHandler handler = new UpdateHandler();
	
	private Timer refreshTimer, sizeTimer;
	
	private TimerTask refreshTask, sizeTask;
	
	static VoldFstabReader settingsFactory = VoldFstabReader.getInstance();
	
	/**
	 * Set by ScanTask to the character length of externalDir's absolute path before that directory
	 * is scanned; stays 0 when there is no external directory.
	 */
	public static int rootPathLength;
	
	static VoldFstabReader.MountInfo storageSettings;
	
	/**
	 * Static and only assigned when one of the two checks in onCreateView succeeds; otherwise it
	 * keeps any value from an earlier instance.
	 */
	public static File externalDir;
	
	private Thread scanThread;
	
	/**
	 * Total of selectedSize across every clean in this fragment. refreshSizeRunnable shows it
	 * whenever nothing is selected.
	 */
	private long cleanedSize = 0;
	
	//存放系统缓存数据
	private List<AppCacheInfo> junkItems = new ArrayList<AppCacheInfo>();
	
	//分组信息
	private List<Map<String, JunkGroup>> groupInfos = new ArrayList<Map<String, JunkGroup>>();
	
	//扫描时显示的分组
	private List<Map<String, JunkGroup>> visibleGroups = new ArrayList<Map<String, JunkGroup>>();
	
	//应用缓存分组，清理时存放要移除的分组
	private List<Map<String, JunkGroup>> emptyGroups = new ArrayList<Map<String, JunkGroup>>();
	
	//系统缓存具体条目
	private List<Map<String, CleanItem>> cacheChildren = new ArrayList<Map<String,CleanItem>>();
	
	//临时垃圾具体条目
	private List<Map<String, CleanItem>> tempChildren = new ArrayList<Map<String,CleanItem>>();
	
	//安装包文件具体小条目
	private List<Map<String, CleanItem>> apkChildren = new ArrayList<Map<String,CleanItem>>();
	
	//大文件具体小条目
	private List<Map<String, CleanItem>> bigChildren = new ArrayList<Map<String,CleanItem>>();
	
	/**
	 * Per-app child lists, appended in step with emptyGroups so that entry k of one belongs to
	 * entry k of the other.
	 */
	private List<List<Map<String, CleanItem>>> cacheChildLists = new ArrayList<List<Map<String,CleanItem>>>();
	
	/**
	 * Children for the expandable list. Index j here pairs with groupInfos index j: 0 to 3 are the
	 * category lists and 4 onward come from cacheChildLists.
	 */
	private List<List<Map<String, CleanItem>>> childLists = new ArrayList<List<Map<String,CleanItem>>>();
	
	/**
	 * Filled during CleanTask with the child lists of fully selected app groups, which are then
	 * removed from childLists all at once.
	 */
	private List<List<Map<String, CleanItem>>> removedChildLists = new ArrayList<List<Map<String,CleanItem>>>();
	
	//存放缓存文件
	private List<JunkCacheEntry> junkFiles = new ArrayList<JunkCacheEntry>();
	
	/**
	 * Collects the four scan-finished signals: 1 from onJunkFound, 2 and 3 both from
	 * ScanTask.onPostExecute, 4 when scanFiles ends or fails. The flags are never reset, so a
	 * repeated message only re-runs the checks.
	 */
	public class UpdateHandler extends Handler {
		
		/**
		 * Flag index is msg.what minus 1. Once set, a flag stays set for the life of the handler.
		 */
		private boolean[] doneFlags = new boolean[4];
		
		@Override
		public void handleMessage(Message msg) {
			
			if(msg.what == 1) {
				doneFlags[0] = true; //系统缓存扫描完成
			} else if(msg.what == 2) {
				doneFlags[1] = true; //临时文件扫描完成
			} else if(msg.what == 3) {
				doneFlags[2] = true; //安装文件扫描完成
			} else if(msg.what == 4) {
				doneFlags[3] = true; //缓存文件扫描完成
			}
			
			// Runs on every message, so each progress row switches to its done icon as soon as its
			// part finishes rather than at the end.
			markChecked(doneFlags);
			
			
			if(doneFlags[0] && doneFlags[1] && doneFlags[2] && doneFlags[3]) {
				cleanButton.setText(getResources().getString(R.string.clean_junk));
				
				// Results are built only once. A button press during scanning may already have
				// built them, in which case only the button text changes here.
				if(expandAdapter == null) {
					collecting = false;
					// showResults assigns expandAdapter, which the call two lines below depends
					// on.
					showResults();
					beforeList.setVisibility(View.GONE);
					expandAdapter.scheduleAutoSelect();
				}
			}
			
			super.handleMessage(msg);
		}
	}
	
	/**
	 * Adapter for the progress list shown while scanning: one row per category, with a spinner
	 * until its checked flag is set.
	 */
	private class GroupAdapter extends BaseAdapter {
		
		private class ViewHolder {
			public TextView groupName;
			public ProgressBar progressBar;
			public ImageView completeIcon, groupIcon;
		}
		
		public boolean[] checked;
		
		private List<Map<String, JunkGroup>> groups;
		
		ViewHolder holder;
		private LayoutInflater inflater;
		
		public GroupAdapter(Context context, List<Map<String, JunkGroup>> list) {
			groups = list;
			inflater = LayoutInflater.from(context);
			// Sized once from the first list. setGroups does not resize it, so any replacement
			// list must not be longer.
			checked = new boolean[list.size()];
		}
		
		public void setGroups(List<Map<String, JunkGroup>> groups) {
			this.groups = groups;
		}
		
		@Override
		public int getCount() {
			return groups.size();
		}
		
		@Override
		public Object getItem(int position) {
			return null;
		}
		
		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.clear_before_list, null);
				holder.groupName = (TextView) convertView.findViewById(R.id.tv_group);
				holder.progressBar = (ProgressBar) convertView.findViewById(R.id.pb_scan);
				holder.completeIcon = (ImageView) convertView.findViewById(R.id.iv_complete);
				holder.groupIcon = (ImageView) convertView.findViewById(R.id.iv_group);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// position must be below groupIcons.length (4); the list holds only the four category
			// groups, so it stays in range.
			holder.groupIcon.setBackgroundResource(groupIcons[position]);
			holder.groupName.setText(groups.get(position).get("group").name);
			
			// Only switches to the done state and never back, because checked flags are only ever
			// set to true.
			if(checked[position]) {
				holder.progressBar.setVisibility(View.GONE);
				holder.completeIcon.setVisibility(View.VISIBLE);
			}
			
			return convertView;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_clean_junk, container, false);
		
		// The mount lookup may throw; the exception is ignored, leaving storageSettings with its
		// current static value.
		try {
			storageSettings = settingsFactory.getPrimaryMount();
		} catch (ArrayIndexOutOfBoundsException e) {}
		
		cacheScanner = new JunkScanner(getActivity());
		cleanButton = (Button) v.findViewById(R.id.clean_all);
		cleanButton.setClickable(false);
		beforeList = (ListView) v.findViewById(R.id.before_list);
		expandableList = (ExpandableListView) v.findViewById(R.id.expandable_list);
		allSizeText = (TextView) v.findViewById(R.id.all_size);
		selectSizeText = (TextView) v.findViewById(R.id.select_size);
		
		selectSizeText.setText(getResources().getString(R.string.selected));
		
		// These counters are static, so values from a previous instance would otherwise leak into
		// the new totals.
		systemCacheSize = 0;
		totalJunkSize = 0;
		apkFileSize = 0;
		tempFileSize = 0;
		bigFileSize = 0;
		selectedSize = 0;
		currentFileName = null;
		
		scanPathText = (TextView) v.findViewById(R.id.scan_path);
		
		fileHelper = new FileSizeHelper();
		
		// Picks which cursor column supplies the entry summary in scanFiles: column 1 for a CN
		// locale, column 2 otherwise.
		if("CN".equals(Locale.getDefault().getCountry())) {
			this.chineseLocale = true;
		}
		
		addCategoryGroups();
		
		// visibleGroups holds the same map objects as groupInfos, so size updates on those
		// JunkGroups show in both lists.
		visibleGroups.addAll(groupInfos);
		
		// Cache path scanning runs on its own thread. When it throws, message 4 is still sent, so
		// the done check in UpdateHandler can complete; isAdded skips the send if the fragment is
		// detached.
		scanThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					scanFiles();
				} catch (Exception e) {
					e.printStackTrace();
					if(isAdded()) {
						handler.sendEmptyMessage(4);
					}
				}
			}
		});
		
		
		rootPathLength = 0;
		
		// Uses the mount path only if it is an existing directory different from the primary
		// external storage. Otherwise it falls back to AppGlobals.currentName when that is a
		// directory.
		if(storageSettings != null && storageSettings.getType() != null && new File(storageSettings.getType()).isDirectory() && !storageSettings.getType().equals(Environment.getExternalStorageDirectory().toString())) {
			externalDir = new File(storageSettings.getType());
		} else if(AppGlobals.currentName != null && new File(AppGlobals.currentName).isDirectory()){
			externalDir = new File(AppGlobals.currentName);
		}
		
		beforeAdapter = new GroupAdapter(getActivity(), visibleGroups);
		beforeList.setAdapter(beforeAdapter);
		
		if(!scanPathText.isShown()) {
			scanPathText.setVisibility(View.VISIBLE);
		}
		
		// The timer runs on its own thread and only posts to the handler, so refreshUiRunnable
		// touches views on the handler's thread, every 50 ms from the start.
		refreshTask = new TimerTask() {
			public void run() {
				handler.post(refreshUiRunnable);
			}
		};
		
		refreshTimer = new Timer();
		refreshTimer.schedule(refreshTask, 0, 50L);
	    
		appScanner = new AppScanner(getActivity().getPackageManager());
		appScanner.setListener(this);
		scanTask = new ScanTask();
		cleanButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!collecting) {
					
					// selectedSize is 0 when nothing is ticked; the button is disabled while
					// CleanTask runs and re-enabled in its onPostExecute.
					if(selectedSize != 0) {
						cleanButton.setClickable(false);
						new CleanTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
					} else {
						Toast.makeText(getActivity(), R.string.please_select, Toast.LENGTH_LONG).show();
					}	
				} else {
					// Stop path. Clearing these flags asks the scanners' loops to stop, and the
					// running AsyncTasks are also cancelled.
					collecting = false;
					cacheScanner.scanning = false;
					appScanner.running = false;
					
					if(appScanner != null && appScanner.task.getStatus() == AsyncTask.Status.RUNNING) {
						appScanner.task.cancel(true);
					}
					
					if(scanTask != null && scanTask.getStatus() == AsyncTask.Status.RUNNING) {
						scanTask.cancel(true);
					}
					
					cleanButton.setText(getResources().getString(R.string.clean_junk));
					
					// If scanning had not finished, results are built from whatever AppScanner has
					// collected so far, sorted the same way onJunkFound sorts them.
					if(expandAdapter == null) {
						junkItems.clear();
						junkItems.addAll(appScanner.getResults());
						sortJunk();
						
						showResults();
						
						beforeList.setVisibility(View.GONE);
					}
					
					// Points the adapter at childLists and refreshes it, in both the already-built
					// and the just-built case.
					expandAdapter.setChildren(childLists);
					expandAdapter.notifyDataSetChanged();
					MobclickAgent.onEvent(getActivity(), "junk_click_clean");
				}
			}
		});
		
		try {
			// Any failure to start the storage scan is rethrown unchecked, ending fragment
			// creation.
			scanTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		} catch (Exception e) {
			throw new RuntimeException("Package manager has died", e);
		}
		
		// All three scans start together; UpdateHandler waits for the four messages they produce
		// between them.
		appScanner.start();
		scanThread.start();
		
		return v;
	}
	
	@Override
	public void onDestroy() {
		// Clears the running flags before cancelling so that loops which check them exit even if
		// cancel does not interrupt them.
		appScanner.running = false;
		cacheScanner.scanning = false;

		if(appScanner != null && appScanner.task.getStatus() == AsyncTask.Status.RUNNING) {
			appScanner.task.cancel(true);
		}
		
		if(scanTask != null && scanTask.getStatus() == AsyncTask.Status.RUNNING) {
			scanTask.cancel(true);
		}
		
		refreshTimer.cancel();
		refreshTask.cancel();
		
		if(sizeTimer != null) {
			sizeTimer.cancel();
		}
		
		if(sizeTask != null) {
			sizeTask.cancel();
		}
		
		// Removes runnables already queued by the timers; the runnables also return early when the
		// fragment is no longer added.
		handler.removeCallbacks(refreshSizeRunnable);
		handler.removeCallbacks(refreshUiRunnable);
		
		
		super.onDestroy();
		
		Log.e("Tag", "onDestroy");
	}

	/**
	 * Sorts junkItems in place, largest getDataSize first; for example, sizes 10, 30, 20 become
	 * 30, 20, 10. A call made while a sort is running returns without sorting.
	 */
	public void sortJunk() {
		if(!sorting) {
			sorting = true;
			synchronized(junkItems) {
				Collections.sort(this.junkItems, new Comparator() {
					public int compare(Object arg1, Object arg2) {
						return compareItems((AppCacheInfo)arg1, (AppCacheInfo)arg2);
					}
					
					public int compareItems(AppCacheInfo ci1, AppCacheInfo ci2) {
						// A null on either side returns -1, so null items are not given a fixed
						// place in the order.
						if ((ci1 == null) || (ci2 == null)) {
							return -1;
						}
						return Long.compare(ci2.getDataSize(), ci1.getDataSize());
					}
				});
			}
			sorting = false;
		}
	}
	
	/**
	 * Builds the four category groups with size 0 and no icon. Later code addresses them by index
	 * (0 system cache, 1 temporary, 2 APK, 3 large files), so this order must not change.
	 */
	private void addCategoryGroups() {
		
		Map<String, JunkGroup> systemCacheGroup = new HashMap<String, JunkGroup>();
		systemCacheGroup.put("group", new JunkGroup(getResources().getString(R.string.system_cache), 0, null));
		
		Map<String, JunkGroup> junkFileGroup = new HashMap<String, JunkGroup>();
		junkFileGroup.put("group", new JunkGroup(getResources().getString(R.string.temp_file), 0, null));
		
		Map<String, JunkGroup> apkFileGroup = new HashMap<String, JunkGroup>();
		apkFileGroup.put("group", new JunkGroup(getResources().getString(R.string.apk_file), 0, null));
		
		Map<String, JunkGroup> bigFileGroup = new HashMap<String, JunkGroup>();
		bigFileGroup.put("group", new JunkGroup(getResources().getString(R.string.big_file), 0, null));
		
		
		groupInfos.add(systemCacheGroup);
		groupInfos.add(junkFileGroup);
		groupInfos.add(apkFileGroup);
		groupInfos.add(bigFileGroup);
		
	}
	
	/**
	 * Runs on scanThread. It measures each cached path from the cursor, keeps the non-empty ones,
	 * and groups them under the installed app whose package matches. It then sorts the app groups
	 * by size and sends message 4.
	 */
	private void scanFiles() throws IOException {
		
		Cursor cursor = CacheQuery.queryCachePaths(getActivity().getContentResolver());
		
		 if(cursor != null) {
	         try {
	         if(cursor.moveToFirst())
	         
	         do {
	        	 String packageName = cursor.getString(3);
	        	 String summary = chineseLocale ? cursor.getString(1) : cursor.getString(2);
	        	 String relPath = cursor.getString(4);
	        	 
	        	 long size = 0;
	        	 
	             File f = new File(storageRoot + relPath);
	        	
	             if(f.exists()) {
	            	 if(f.isDirectory()) {
	            		 size = fileHelper.getDirectorySize(f);
					} else if(f.isFile()) {
						size = fileHelper.readFileSize(f);
					}
	             }
	            
	            // Paths that do not exist, or that measure 0 bytes, are dropped here, so they
	            // never appear in any group.
	            if(size != 0) {
		           JunkCacheEntry temp = new JunkCacheEntry(summary, packageName, relPath, size);
		           junkFiles.add(temp);
	            }
	         
	         } while(cursor.moveToNext());
	         } finally {
	         
	         cursor.close();
	         }
		 }
		 
		 // Sorting the entries largest first here makes each app's child list come out in
		 // descending size order too.
		 Collections.sort(junkFiles, new Comparator() {

	        	@Override
	        	public int compare(Object obj1, Object obj2) {
	        		return compareEntries((JunkCacheEntry)obj1, (JunkCacheEntry)obj2);
	        	}
	        	
	        	public int compareEntries(JunkCacheEntry ce1, JunkCacheEntry ce2) {
	        		return Long.compare(ce2.getSize(), ce1.getSize());
	        	}
		 });
		 
		
		 // Fetched once and kept in the static field; the installed list is not refreshed while
		 // the process lives.
		 if(installedApps == null) {
			 installedApps = getActivity().getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
		 }
			
		for(ApplicationInfo item : installedApps) {
			
			// Checked per app. After the user stops the scan, the remaining apps are skipped, but
			// sorting and message 4 still happen.
			if(collecting) {
				List<Map<String, CleanItem>> items = new ArrayList<Map<String,CleanItem>>();
				long currentSize = 0;
				for(JunkCacheEntry task : junkFiles) {
					
					// The path is checked again here, so an entry deleted between measuring and
					// grouping is left out.
					if(item.packageName.equals(task.getPackageName()) && new File(storageRoot + task.getPath()).exists()) {
						Map<String, CleanItem> otherCache = new HashMap<String, CleanItem>();
						otherCache.put("otherCache", new CleanItem(task));
						items.add(otherCache);
						currentSize += task.getSize();
						totalJunkSize += task.getSize();
					}
				}
				if(!items.isEmpty()) {
					Map<String, JunkGroup> group = new HashMap<String, JunkGroup>();
					group.put("group", new JunkGroup(item.loadLabel(getActivity().getPackageManager()).toString(), currentSize, item.loadIcon(getActivity().getPackageManager())));
					// The group and its children are added under one lock, because showResults
					// reads both lists from the UI thread while this thread may still be
					// appending.
					synchronized(emptyGroups) {
						emptyGroups.add(group);
						cacheChildLists.add(items);
					}
					
					scanningLabel = item.loadLabel(getActivity().getPackageManager()).toString();
				}
			}
		}
		
		synchronized(emptyGroups) {
		// Both lists are sorted descending with the same effective key: a group's size equals the
		// sum of its children's sizes. Collections.sort is stable and the pairs were appended
		// together, so ties keep the same relative order. For example, sizes 5, 20, 12 become 20,
		// 12, 5 in both lists, and index k still pairs a group with its own children.
		Collections.sort(emptyGroups, new Comparator() {

			@SuppressWarnings("unchecked")
			@Override
			public int compare(Object group1, Object group2) {
				return compareGroups((Map<String, JunkGroup>)group1, (Map<String, JunkGroup>)group2);
			}
			
			public int compareGroups(Map<String, JunkGroup> group1, Map<String, JunkGroup> group2) {
				return Long.compare(group2.get("group").size, group1.get("group").size);
			}
    	});
        
		Collections.sort(cacheChildLists, new Comparator() {

			@SuppressWarnings("unchecked")
			@Override
			public int compare(Object list1, Object list2) {
				return compareLists((List<Map<String, CleanItem>>)list1, (List<Map<String, CleanItem>>)list2);
			}
			
			public int compareLists(List<Map<String, CleanItem>> list1, List<Map<String, CleanItem>> list2) {
				long size1 = 0;
				long size2 = 0;
				
				for(Map<String, CleanItem> mapItem : list2) {
					size2 += mapItem.get("otherCache").getTask().getSize();	
				}
				
				for(Map<String, CleanItem> mapItem : list1) {
					size1 += mapItem.get("otherCache").getTask().getSize();
				}
				
				return Long.compare(size2, size1);
			}
    	});
		}
		
		Message msg = handler.obtainMessage();
		msg.what = 4;
		handler.sendMessage(msg);
	 }
	
	 /**
	  * Must run only once: it appends to childLists and groupInfos without clearing them. Both
	  * callers check that expandAdapter is still null.
	  */
	 private void showResults() {
		 scanCacheFiles();
		 scanTempFiles();
		 scanApkFiles();
		 scanBigFiles();
		 
		 // Appended in category order so childLists indexes 0 to 3 line up with groupInfos indexes
		 // 0 to 3; the app groups follow from index 4.
		 childLists.add(cacheChildren);
		 childLists.add(tempChildren);
		 childLists.add(apkChildren);
		 childLists.add(bigChildren);
		 
		 groupInfos.get(0).get("group").size = systemCacheSize;
		 groupInfos.get(1).get("group").size = tempFileSize;
		 groupInfos.get(2).get("group").size = apkFileSize;
		 groupInfos.get(3).get("group").size = bigFileSize;
		 
		 synchronized(emptyGroups) {
		 for(Map<String, JunkGroup> group : emptyGroups) {
			 groupInfos.add(group);
		 }
		 
		 for(List<Map<String, CleanItem>> child : cacheChildLists) {
			 childLists.add(child);
		 }
		 }
		 
		 expandAdapter = new CacheExpandableAdapter(getActivity(), groupInfos, childLists);
		 expandableList.setGroupIndicator(null);
		 expandableList.setAdapter(expandAdapter);
		 
		 // Once results are shown, the 50 ms refresh switches from the progress list to the size
		 // texts, so the scanning timer is cancelled.
		 sizeTimer = new Timer();
		 sizeTask = new TimerTask() {
				public void run() {
					handler.post(refreshSizeRunnable);
				}
		 };

		 sizeTimer.schedule(sizeTask, 0, 50L);
		 
		 refreshTimer.cancel();
		 
		 scanPathText.setVisibility(View.GONE);
		 selectSizeText.setVisibility(View.VISIBLE);
	 }
	
	 /**
	  * Shows the grand total and one of three messages: the file being deleted while cleaning, the
	  * selected size if it is non-zero, or else the total cleaned so far.
	  */
	 Runnable refreshSizeRunnable = new Runnable() {
		
		@Override
		public void run() {
			if(!isAdded()){
				return;
			}
			
			allSizeText.setText(fileHelper.formatSize(tempFileSize + systemCacheSize + apkFileSize + totalJunkSize + bigFileSize));
			
			if(!cleaning) {
				if(selectedSize != 0) {
					selectSizeText.setText(String.format(getResources().getString(R.string.selected), fileHelper.formatSize(selectedSize)));
				} else {
					selectSizeText.setText(String.format(getResources().getString(R.string.cleaned), fileHelper.formatSize(cleanedSize)));
				}
			} else {
				selectSizeText.setText(String.format(getResources().getString(R.string.cleaning), currentFileName));
			}
		}
	};
	
	/**
	 * Scanning-phase refresh: redraws the progress rows, the running total and the label of the
	 * app last grouped by scanFiles.
	 */
	Runnable refreshUiRunnable = new Runnable() {
		
		@Override
		public void run() {
			if(!isAdded())
                return;
			
			beforeAdapter.setGroups(visibleGroups);
	        beforeAdapter.notifyDataSetChanged();
	        allSizeText.setText(fileHelper.formatSize(systemCacheSize + tempFileSize + apkFileSize + bigFileSize + totalJunkSize));
	        scanPathText.setText(getResources().getString(R.string.scanning) + ":" + (scanningLabel != null ? scanningLabel :""));
			
		}
	};
	 
	 @Override
	 public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	 
	 /**
	  * Adds one child under key "cache" per AppCacheInfo, in junkItems' current order, which is
	  * largest first after sortJunk.
	  */
	 private void scanCacheFiles() {
		 
		 for(AppCacheInfo item : this.junkItems) {
				CleanItem cacheItem = new CleanItem();
				cacheItem.setCacheInfo(item);
				Map<String, CleanItem> child = new HashMap<String, CleanItem>();
				child.put("cache", cacheItem);
				this.cacheChildren.add(child);
		 }
		 
	 }
	 
	 /**
	  * Sorts the scanner's large-file list in place, largest first, and builds the children in
	  * that same order. CleanTask's per-item path relies on this, since it treats child index i
	  * and bigFiles index i as the same file. Any exception during the sort is ignored and the
	  * list is used in its current order.
	  */
	 private void scanBigFiles() {
		 
		 bigFileSize = 0;
		 
		 try {
				Collections.sort(cacheScanner.bigFiles, new Comparator() {
					@Override
					public int compare(Object obj1, Object obj2) {
						return compareFiles((File)obj1, (File)obj2);
					}

					public int compareFiles(File fl1, File fl2) {
						return Long.compare(fl2.length(), fl1.length());
					}
				});
		 } catch (Exception e) {}

		 for (File bigFile : cacheScanner.bigFiles) {
				CleanItem item = new CleanItem();
				item.setTitle(bigFile.getName());
				item.setSize(bigFile.length());
				bigFileSize += bigFile.length();
				Map<String, CleanItem> child = new HashMap<String, CleanItem>();
				child.put("big", item);
				this.bigChildren.add(child);
		 }
		 
		 groupInfos.get(3).get("group").size = bigFileSize;
		 
	 }
	 
	 /**
	  * Builds APK children from sortedApps, skipping null entries, and sums their sizes into
	  * apkFileSize and group 2.
	  */
	 private void scanApkFiles() {
		 
		 apkFileSize = 0;
		 
		 for (ApkMessage item : cacheScanner.sortedApps()) {
				CleanItem cacheItem = new CleanItem();
				if(item != null) {
					cacheItem.setApkMessage(item);
					Map<String, CleanItem> child = new HashMap<String, CleanItem>();
					child.put("apk", cacheItem);
					this.apkChildren.add(child);
					apkFileSize += item.getSize();
					
					groupInfos.get(2).get("group").size = apkFileSize;
				}
		}
		 
		 groupInfos.get(2).get("group").size = apkFileSize;
	 }
	 
	 /**
	  * Adds four temporary-file children in a fixed order: log files, empty directories,
	  * thumbnails, tmp files. Each carries the scanner's count and size for that kind. CleanTask
	  * passes a selected child's index straight to cacheScanner.cleanCategory. Returns without
	  * adding anything when the fragment is detached.
	  */
	 private void scanTempFiles() {
		 
		 Context mContext = getActivity();
		 
		 if(mContext == null) {
			 return;
		 }
		 
		 CleanItem logItem = new CleanItem();
		 logItem.setTitle(getResources().getString(R.string.log_file));
		 logItem.setCount(cacheScanner.logCount);
		 logItem.setSize(cacheScanner.logSize);
		 Map<String, CleanItem> logChild = new HashMap<String, CleanItem>();
		 logChild.put("temp", logItem);
		 tempChildren.add(logChild);
		 
		 CleanItem cacheItem = new CleanItem();
		 cacheItem.setTitle(getResources().getString(R.string.empty_file));
		 cacheItem.setCount(cacheScanner.emptyDirCount);
		 cacheItem.setSize(cacheScanner.emptyDirSize);
		 Map<String, CleanItem> cacheChild = new HashMap<String, CleanItem>();
		 cacheChild.put("temp", cacheItem);
		 tempChildren.add(cacheChild);
		 
		 CleanItem picItem = new CleanItem();
		 picItem.setTitle(getResources().getString(R.string.pre_file));
		 picItem.setCount(cacheScanner.thumbnailCount);
		 picItem.setSize(cacheScanner.thumbnailSize);
		 Map<String, CleanItem> picChild = new HashMap<String, CleanItem>();
		 picChild.put("temp", picItem);
		 tempChildren.add(picChild);
		 
		 CleanItem tmpItem = new CleanItem();
		 tmpItem.setTitle(getResources().getString(R.string.tmp_file));
		 tmpItem.setCount(cacheScanner.tmpCount);
		 tmpItem.setSize(cacheScanner.tmpSize);
		 Map<String, CleanItem> tmpChild = new HashMap<String, CleanItem>();
		 tmpChild.put("temp", tmpItem);
		 tempChildren.add(tmpChild);
		 
		 // Group 1's size is the sum of the four kinds; for example, logs 10, empty 0, thumbnails
		 // 40 and tmp 5 give 55.
		 tempFileSize = cacheScanner.logSize + cacheScanner.emptyDirSize + cacheScanner.thumbnailSize + cacheScanner.tmpSize;
		 
		 groupInfos.get(1).get("group").size = tempFileSize;
	 }
	 
	 /**
	  * Scans primary storage and then externalDir if it is a directory. When done, it sends both
	  * messages 2 and 3, since this one task covers temporary and APK files.
	  */
	 public class ScanTask extends AsyncTask<Void, Void, Void> {

			@Override
			protected Void doInBackground(Void... params) {
				
				//首先进行空目录清理
				cacheScanner.cleanCategory(1);

				cacheScanner.scanThumbnails(storageRoot);
				
				cacheScanner.scan(storageRoot);
				
				if(externalDir != null && externalDir.isDirectory()) {
					// Set before the external directory is scanned, so anything reading
					// rootPathLength during that scan sees the external root's length.
					rootPathLength = externalDir.getAbsolutePath().length();
					cacheScanner.scanThumbnails(externalDir);
					cacheScanner.scanDirectory(externalDir);
				}
				
				return null;
			}

			protected void onPostExecute(Void result) {
				
				Message msg = handler.obtainMessage();
				msg.what = 2;
				handler.sendMessage(msg);
				
				msg = handler.obtainMessage();
				msg.what = 3;
				handler.sendMessage(msg);
				
				super.onPostExecute(result);
			}
	 }
	 
	 /**
	  * Deletes selected items on a pool thread. expandAdapter.checked[j] marks group j as wholly
	  * selected; otherwise only the children whose isSelected is true are handled. After each
	  * category it rebuilds that category's children and puts them back at the same childLists
	  * index. App groups from index 4 onward are then cleaned, or removed when fully selected.
	  */
	 public class CleanTask extends AsyncTask<Void, Void, Void> {
		 
		 	@Override
			protected Void doInBackground(Void... params) {
		        cleaning = true;
		        if (expandAdapter.checked[0]) {
		        	
		        	// The whole system-cache group is cleared through AppScanner with the recorded
		        	// byte count, and the local totals and children are zeroed at once.
		        	appScanner.removeCachedBytes(systemCacheSize);
		        	expandAdapter.checked[0] = false;
		        	systemCacheSize = 0;
		        	groupInfos.get(0).get("group").size = 0;
		        	childLists.get(0).clear();
		        }
		        
		        //全部清理
		        if (expandAdapter.checked[1]) {
		          cacheScanner.cleanAll();
		          expandAdapter.checked[1] = false;
		          tempChildren.clear();
		          scanTempFiles();
		          childLists.set(1, tempChildren);
		        }
		        //分类清理
		        else {
		          boolean tempFilesCleaned = false;
		          // Child index i is also the category number passed to cleanCategory, which
		          // follows the fixed order set in scanTempFiles.
		          for (int i = 0; i < childLists.get(1).size(); i++) {
		            if (childLists.get(1).get(i).get("temp").isSelected()) {	
		              cacheScanner.cleanCategory(i);
		              tempFilesCleaned = true;
		            }
		          }
		          
		          if(tempFilesCleaned) {
		        	  tempChildren.clear();
		        	  scanTempFiles();
		        	  childLists.set(1, tempChildren);
		          }
		        }
		        
		        //全部清理
		        if (expandAdapter.checked[2]) {
		        	expandAdapter.checked[2] = false;
		        	for(ApkMessage item : cacheScanner.sortedApps()) {
		        		if(item != null) {
		        			File apk = new File(item.getApkFilePath());
			        		if(apk.isFile()) {
			        			currentFileName = apk.getName();
			        			apk.delete();
			        		}
		        		}
		        	}
		        	// After deleting each listed APK file, the scanner's APK category is also
		        	// cleaned before the children are rebuilt.
		        	cacheScanner.cleanCategory(5);
		        	apkChildren.clear();
		        	scanApkFiles();
		          	childLists.set(2, apkChildren);
		        }
		        else {
		        	List<ApkMessage> messages = cacheScanner.sortedApps();
		        	List<ApkMessage> removed = new ArrayList<ApkMessage>();
		        	boolean apkFilesCleaned = false;
		        	for (int i = 0; i < childLists.get(2).size(); i++) {
			            // Child index i is used as the index into sortedApps, and the bound check
			            // stops it going past that list.
			            if (childLists.get(2).get(i).get("apk").isSelected() && i < messages.size()) {
			            	if(messages.get(i) != null) {
			            		File apk = new File(messages.get(i).getApkFilePath());
			            		currentFileName = apk.getName();
			            		apk.delete();
			            		removed.add(messages.get(i));
			            		apkFilesCleaned = true;
			            	}
			            }
			          }
		        	messages.removeAll(removed);
		        	
		        	if(apkFilesCleaned) {
		        		apkChildren.clear();
		        		scanApkFiles();
		        		childLists.set(2, apkChildren);
		        	}
		        }
		        
		        // Starts true so the whole-group branch also rebuilds the large-file children; the
		        // per-item branch sets it only when something was selected.
		        boolean bigFilesCleaned = true;
		        if(expandAdapter.checked[3]) {
		        	expandAdapter.checked[3] = false;
		        	cacheScanner.cleanCategory(4);
		        } else {
		        	List<File> messages = new ArrayList<File>();
		        	bigFilesCleaned = false;
		        	for (int i = 0; i < childLists.get(3).size(); i++) {
			            // Relies on bigChildren having been built in bigFiles order by
			            // scanBigFiles, so index i names the same file in both.
			            if (childLists.get(3).get(i).get("big").isSelected() && i < cacheScanner.bigFiles.size()) {
			            	if(cacheScanner.bigFiles.get(i) != null) {
			            		File apk = new File(cacheScanner.bigFiles.get(i).getPath());
			            		if(apk.exists()) {
			            			currentFileName = apk.getName();
			            			apk.delete();
			            		}
			            		messages.add(cacheScanner.bigFiles.get(i));
			            		bigFilesCleaned = true;
			            	}
			            }
			          }
		        	cacheScanner.bigFiles.removeAll(messages);
		        }
		        
		        if(bigFilesCleaned) {
		        	bigChildren.clear();
		        	scanBigFiles();
		        	childLists.set(3, bigChildren);
		        }
		        
		        removedChildLists.clear();
		        emptyGroups.clear();
		        
		        int counter = 0;
		        // App groups start at index 4, after the four categories; j runs over the
		        // adapter's checked flags.
		        for(int j = 4; j < expandAdapter.checked.length; j++) {
		        	if(j < expandAdapter.checked.length && expandAdapter.checked[j]) {
		        		if(j < childLists.size() && j < groupInfos.size()) {
		        			removedChildLists.add(childLists.get(j));
		        			emptyGroups.add(groupInfos.get(j));
		        			
		        			// For a fully selected app group, each existing entry is deleted
		        			// recursively and its size removed from totalJunkSize. The group and
		        			// list are only collected here and removed after the loop, so the
		        			// indexes stay valid while looping.
		        			for(Map<String, CleanItem> entry : childLists.get(j)) {
		        				File otherCachepath = new File(storageRoot + entry.get("otherCache").getTask().getPath());
		        				if(otherCachepath.exists()) {
		        					fileHelper.deleteRecursively(otherCachepath);
		        					currentFileName = entry.get("otherCache").getTask().getName();
		        					totalJunkSize -= entry.get("otherCache").getTask().getSize();
		        				}
		        			}
		        			
		        			counter++;
		        		}
		        	} else {
		        		List<Map<String, CleanItem>> emptyList = new ArrayList<Map<String,CleanItem>>();
		        		if(j < childLists.size() && j < groupInfos.size()) {
		        			for(int i = 0; i < childLists.get(j).size(); i++) {
		        				// The group size is re-read on every pass and written back at the
		        				// end of it, so subtractions add up. Example: size 100 with
		        				// children of 30 (selected) and 20 (not): pass 0 writes 70, pass 1
		        				// reads 70 and keeps it.
		        				long groupSize = groupInfos.get(j).get("group").size;
		        				if(childLists.get(j).get(i).get("otherCache").isSelected()) {
		        					
		        					File otherCachepath = new File(storageRoot + childLists.get(j).get(i).get("otherCache").getTask().getPath());
		        					
		        					fileHelper.deleteRecursively(otherCachepath);
		        					currentFileName = childLists.get(j).get(i).get("otherCache").getTask().getPackageName();
		        					
		        					groupSize -= childLists.get(j).get(i).get("otherCache").getTask().getSize();
		        					totalJunkSize -= childLists.get(j).get(i).get("otherCache").getTask().getSize(); 
		        					emptyList.add(childLists.get(j).get(i));
		        				}
		        				
		        				groupInfos.get(j).get("group").setSize(groupSize);
		        			}
		        			// Selected entries are gathered first and removed after the loop, so
		        			// the index-based loop is not shifted while it runs.
		        			childLists.get(j).removeAll(emptyList);
		        		}
		        	}
		        }
		        
		        // Removes the fully cleaned app groups and their lists together, keeping
		        // groupInfos and childLists aligned.
		        groupInfos.removeAll(emptyGroups);
		        childLists.removeAll(removedChildLists);
		        
		        // One flag per remaining group, all false: a length of 7 with one app group
		        // removed becomes 6.
		        expandAdapter.checked = new boolean[expandAdapter.checked.length - counter];
		        // Adds the bytes just cleaned to the running total; selectedSize itself is reset
		        // in onPostExecute.
		        cleanedSize += selectedSize;
		        
		        return null;
		      }

		 		/**
		 		 * Shows the clean animation with the formatted cleaned size and finishes the host
		 		 * activity. Whether that succeeds or throws, the selection is reset and the
		 		 * adapter refreshed with the new childLists.
		 		 */
		 		@Override
				protected void onPostExecute(Void result) {
		        
		 			try {
						Intent intent = new Intent(getActivity(), CleanAnimActivity.class);
						intent.putExtra("clean_count", fileHelper.formatSize(selectedSize));
						getActivity().startActivity(intent);
						getActivity().finish();
						getActivity().overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
						selectedSize = 0;
						cleaning = false;
						expandAdapter.setChildren(childLists);
						expandAdapter.notifyDataSetChanged();
						cleanButton.setClickable(true);
					} catch (Exception e) {
						selectedSize = 0;
						cleaning = false;
						expandAdapter.setChildren(childLists);
						expandAdapter.notifyDataSetChanged();
						cleanButton.setClickable(true);
					}
					
		 			super.onPostExecute(result);
		 		}
	 }
	 
	 /**
	  * Copies flags 0 to 2 into the progress adapter; flag 3 is not copied here. Flags are only
	  * ever set, never cleared.
	  */
	 public void markChecked(boolean [] checked) {
		 if(checked[0]) { 
			beforeAdapter.checked[0] = true;
		 }
		 
		 if(checked[1]) { 
			beforeAdapter.checked[1] = true;
		 }
		 
		 if(checked[2]) { 
			beforeAdapter.checked[2] = true;
		 }
	 }
	 
	 /**
	  * Holds a group's row data. size is changed in place, so every list holding the same
	  * JunkGroup sees the new value.
	  */
	 public class JunkGroup {
		 
		 public Drawable icon;
		 
		 public String name;
		 
		 public long size;
		 
		 public JunkGroup(String name, long size, Drawable icon) {
			 this.name = name;
			 this.size = size;
			 this.icon = icon;
		 }
		 
		 public void setSize(long size) {
			 this.size = size;
		 }
	 }
	 
	 @Override
	public void onScanStart() {
		
	}

	@Override
	public void onScanUpdate(int current) {

	}

	@Override
	public void onScanProgress(int current, int total) {

	}

	@Override
	public void onJunkFound(List<AppCacheInfo> apps) {
		junkItems.clear();
		junkItems.addAll(apps);
		sortJunk();
		Message msg = handler.obtainMessage();
		msg.what = 1;
		handler.sendMessage(msg);
	}

	@Override
	public void onCacheCleared(long size) {
		childLists.get(0).clear();
	}
}
