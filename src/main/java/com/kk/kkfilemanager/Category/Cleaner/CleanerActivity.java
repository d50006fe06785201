/*
 * Runs a junk scan over external storage and app caches, shows the findings in three groups (large
 * files, system cache, temporary files) and deletes what the user selects. Creation starts two
 * background jobs: the package cache scanner, which calls back onScanCompleted, and ScanTask,
 * which walks storage through JunkScanner. Each job reports to ScanHandler by message, and once
 * all three doneFlags are set the expandable result list replaces the per-group progress list. Two
 * 50 ms timers post view refreshes to the handler: first the scanning path and running total,
 * later the cleanable total with the selection or cleaning text. CleanTask deletes checked groups
 * or items off the main thread, and onPause folds the bytes cleaned today into a running history
 * in shared preferences.
 */
package com.kk.kkfilemanager.Category.Cleaner;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.kk.kkfilemanager.R;
import com.kk.kkfilemanager.StatusBarTint;
import com.kk.kkfilemanager.Category.Cleaner.core.AppCacheInfo;
import com.kk.kkfilemanager.Category.Cleaner.core.CleanManager;
import com.kk.kkfilemanager.Category.Cleaner.core.CleanPaths;
import com.kk.kkfilemanager.Category.Cleaner.core.JunkScanner;
import com.kk.kkfilemanager.Category.Cleaner.scanner.PackageCacheScanner;
import com.kk.kkfilemanager.Category.Cleaner.util.SizeFormatter;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the package cache scanner's listener, so cache results arrive through onScanCompleted
 * rather than by polling.
 */
public class CleanerActivity extends Activity implements PackageCacheScanner.ScanListener
{

    private Button cleanButton;
    private ExpandableListView expandList;
    private TextView allSizeText;
    private TextView cleanableText;
    /**
     * Static fields are shared by every instance and reachable from other classes; the three size
     * totals and currentFileName are reset in initViews, but scanningPath, scanDir and
     * selectedSize are not reset here.
     */
    public static String scanningPath;
    public static String currentFileName;
    /**
     * Byte totals for the system cache, temporary file and large file groups; the timers display
     * their sum.
     */
    public static long systemCacheSize;
    public static long tempFileSize;
    public static long bigFileSize;
    /**
     * Total bytes the user has selected for cleaning; the clean button refuses to start while it
     * is 0, and CleanTask's onPostExecute sets it back to 0 after a clean.
     */
    static public long selectedSize;
    private TextView selectSizeText;
    private ListView beforeList;
    private GroupAdapter groupAdapter;
    /**
     * Extra directory scanned after the external storage root, chosen in initViews from the scan
     * info or CleanPaths.scanPath; it stays null, or keeps an earlier value, when neither names a
     * directory.
     */
    public static File scanDir;
    /**
     * Length of scanDir's absolute path, set just before scanDir is scanned, e.g. 16 for
     * "/sdcard/Download".
     */
    public static int scanDirPrefixLength;
    private TextView scanPathText;
    private Timer scanTimer;
    private TimerTask scanTimerTask;
    public SizeFormatter sizeFormatter;

    private CleanerListAdapter expandAdapter;
    private SharedPreferences prefs;
    private TextView sizeFormText;
    /**
     * Obtained from the CleanManager singleton in onCreate; only its path is read, to pick
     * scanDir.
     */
    static CleanManager.ScanInfo scanInfo;

    static CleanManager cleanManager = CleanManager.getInstance();

    /**
     * Created during field initialisation, so it is bound to the thread that builds the activity;
     * timer tasks and scan callbacks post here so view updates run on that thread.
     */
    private ScanHandler handler = new ScanHandler();

    /**
     * Bytes cleaned today: loaded from preferences in initViews (0 on a new day), increased by
     * each clean and written back in onPause.
     */
    private long todayData = 0;

    private List<AppCacheInfo> cacheItems = new ArrayList<AppCacheInfo>();
    /**
     * One map per group, each keyed by "cleaner_group"; index 0 is large files, 1 system cache, 2
     * temporary files, the same order as groupIcons and childLists.
     */
    private List<Map<String, GroupItem>> groups = new ArrayList<Map<String, GroupItem>>();
    /**
     * Filled with addAll from groups, so it holds the same GroupItem objects; size changes made
     * through groups are visible here too.
     */
    private List<Map<String, GroupItem>> displayGroups = new ArrayList<Map<String, GroupItem>>();
    private List<Map<String, CleanItem>> cacheChildren = new ArrayList<Map<String, CleanItem>>();
    private List<Map<String, CleanItem>> tempChildren = new ArrayList<Map<String, CleanItem>>();
    private List<Map<String, CleanItem>> bigChildren = new ArrayList<Map<String, CleanItem>>();
    /**
     * Child rows per group, in group order; built once by showScanResults and replaced entry by
     * entry as CleanTask rebuilds a group.
     */
    private List<List<Map<String, CleanItem>>> childLists = new ArrayList<List<Map<String, CleanItem>>>();

    private PackageCacheScanner packageScanner;
    private JunkScanner junkScanner;
    private ScanTask scanTask;

    /**
     * True until the scan is stopped or finishes; decides whether the clean button stops the scan
     * or starts a clean.
     */
    private boolean scanRunning = true;
    /**
     * Set while CleanTask runs so the update timer shows the file being deleted instead of the
     * selected size.
     */
    private boolean cleaning = false;
    private boolean sorting;

    /**
     * Completion per group: index 1 is set when the package cache scan reports, indexes 0 and 2
     * together when ScanTask finishes, because ScanTask covers both large and temporary files.
     */
    private boolean[] doneFlags = new boolean[3];
    private Timer updateTimer;
    private TimerTask updateTimerTask;

    private File externalRoot = Environment.getExternalStorageDirectory();
    /**
     * Drawables shown by GroupAdapter for each row position, in the same group order as groups.
     */
    private int[] groupIcons = new int[] {R.drawable.big_file, R.drawable.system_file, R.drawable.temporary_file };

    @SuppressLint("NewApi") @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Layout inflation must come before initViews, which looks up every widget by id.
        setContentView(R.layout.daily_clean);

        // FLAG_TRANSLUCENT_STATUS exists only from API level 19, so older releases keep an opaque
        // status bar.
        if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(true);
        }

        StatusBarTint tint = new StatusBarTint(this);
        tint.setStatusBarTintEnabled(true);
        tint.setStatusBarTintResource(R.color.titlebar_color);
        // for MIUI
        Class<? extends Window> clazz = getWindow().getClass();
        try
        {
            int darkModeFlag = 0;
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            darkModeFlag = field.getInt(layoutParams);
            Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
            extraFlagField.invoke(getWindow(), darkModeFlag, darkModeFlag);
        }
        catch (Exception e)
        {
        }

        // Configure the action bar
        ActionBar actionBar = getActionBar();
        actionBar.setTitle(R.string.big_file);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        // View elevation exists from API level 21; setting it to 0 removes the shadow under the
        // action bar.
        if (Build.VERSION.SDK_INT >= 21)
        {
            actionBar.setElevation(0);
        }

        // Done before the first menu is built so the overflow menu appears in the action bar even
        // on devices with a hardware menu key.
        disablePermanentMenuKey();

        //Big File Cleaner 启动部分
        try{
            // If the lookup throws ArrayIndexOutOfBoundsException it is ignored, and scanInfo
            // keeps its previous static value (null on a first run), which initViews treats as no
            // saved path.
            scanInfo = cleanManager.getScanInfo();
        } catch (ArrayIndexOutOfBoundsException e) {

        }

        // initViews must run before startScanning because it creates junkScanner, groupAdapter and
        // the views the scan timer updates.
        initViews();

        startScanning();
    }

    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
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

    private void initViews()
    {
        // Uses the application context so the scanner does not hold a reference to this activity.
        junkScanner = new JunkScanner(getApplicationContext());

        cleanButton = (Button) findViewById(R.id.clean_all);
        // The button stays non-clickable from here until a clean has finished; onPostExecute of
        // CleanTask is what sets it clickable.
        cleanButton.setClickable(false);
        beforeList =(ListView)findViewById(R.id.before_list);
        allSizeText = (TextView) findViewById(R.id.all_size);
        sizeFormText =(TextView)findViewById(R.id.tv_size_form);

        cleanableText = (TextView) findViewById(R.id.tv_cleanable);
        selectSizeText = (TextView) findViewById(R.id.select_size);
        expandList = (ExpandableListView) findViewById(R.id.list);

        selectSizeText.setText(getResources().getString(R.string.selected));

        systemCacheSize = 0;
        tempFileSize = 0;
        bigFileSize = 0;
        currentFileName = null;

        prefs = getSharedPreferences("totalSize", Context.MODE_PRIVATE);
        Calendar c = Calendar.getInstance();
        // The day key joins year, zero-based month and day of month with no separator; a key that
        // differs from the stored lastDate means a new day.
        String currentDate = "" + c.get(Calendar.YEAR) + c.get(Calendar.MONTH) + c.get(Calendar.DATE);
        String lastDate = prefs.getString("lastDate", null);
        Log.i("onCreate", currentDate + " " + lastDate);
        SharedPreferences.Editor editor = prefs.edit();

        // On the first run lastDate is null, so the figure starts at zero and today's date is
        // stored here.
        if (lastDate == null || !lastDate.equals(currentDate)) {
            editor.putLong("todayData", 0);
            editor.putString("lastDate", currentDate);
        }

        // commit runs even when nothing changed, so the read below always sees the reset value
        // after a day change.
        editor.commit();

        todayData = prefs.getLong("todayData", 0);

        scanPathText = (TextView) findViewById(R.id.scan_path);

        sizeFormatter=new SizeFormatter();

        initGroups();
        displayGroups.addAll(groups);

        scanDirPrefixLength = 0;
        // A saved path is used only when it is an existing directory other than the external
        // storage root, which ScanTask already scans; otherwise CleanPaths.scanPath is used if it
        // names a directory.
        if (scanInfo != null && scanInfo.getPath()!= null && new File(scanInfo.getPath()).isDirectory())
        {
            if (!scanInfo.getPath().equals(Environment.getExternalStorageDirectory().toString()))
            {
                scanDir = new File(scanInfo.getPath());
            }
            else
            {
                if (CleanPaths.scanPath != null)
                {
                    if (new File(CleanPaths.scanPath).isDirectory())
                    {
                        scanDir = new File(CleanPaths.scanPath);
                    }
                }
            }
        }
        else
        {
            if (CleanPaths.scanPath != null)
            {
                if (new File(CleanPaths.scanPath).isDirectory())
                {
                    scanDir = new File(CleanPaths.scanPath);
                }
            }
        }

        groupAdapter = new GroupAdapter(getApplicationContext(),displayGroups);
        beforeList.setAdapter(groupAdapter);

        // Shows the scanning path line, which the scan timer fills in; showScanResults hides it
        // again.
        if(!scanPathText.isShown()){
            scanPathText.setVisibility(View.VISIBLE);
        }
    }

    public void startScanning()
    {
        //Big File Cleaner 启动部分
        scanTimerTask = new TimerTask() {
            @Override
            public void run() {
                Runnable updateUI = new Runnable(){
                    public void run(){
                        groupAdapter.setGroups(displayGroups);
                        groupAdapter.notifyDataSetChanged();
                        allSizeText.setText(sizeFormatter.formatSize(systemCacheSize + tempFileSize + bigFileSize));
                        scanPathText.setText(getResources().getString(R.string.scanning) + ":" + (scanningPath != null ? scanningPath : ""));
                    }
                };
                handler.post(updateUI);
            }
        };
        scanTimer = new Timer();
        // Delay 0 and period 50 ms; showScanResults cancels this timer once results are shown, and
        // onDestroy cancels it too.
        scanTimer.schedule(scanTimerTask, 0, 50);
        Log.i("LargeActivity", "扫描开始");

        //Big File Cleaner 启动部分
        packageScanner = new PackageCacheScanner(getPackageManager());
        packageScanner.setScanListener(this);

        scanTask = new ScanTask();

        // Before results exist, a click stops the scan and shows what has been found so far;
        // afterwards it starts CleanTask, but only when something is selected.
        cleanButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (!scanRunning)
                {
                    if (selectedSize != 0)
                    {
                        MobclickAgent.onEvent(CleanerActivity.this, "click_bigfile_para", "clean_junk");
                        // Disabling the button keeps a second CleanTask from starting while one
                        // runs.
                        cleanButton.setClickable(false);
                        new CleanTask().execute();
                    }
                    else
                    {
                        Toast.makeText(getApplicationContext(), R.string.please_select, Toast.LENGTH_LONG).show();
                    }
                }
                else
                {
                    // The running flags are cleared before the tasks are cancelled so that scanner
                    // loops checking them stop even where cancel(true) does not interrupt them.
                    scanRunning = false;

                    junkScanner.scanning = false;
                    packageScanner.running = false;

                    if (packageScanner != null)
                    {
                        if (packageScanner.task.getStatus() == AsyncTask.Status.RUNNING)
                        {
                            packageScanner.task.cancel(true);
                        }
                    }

                    if (scanTask != null)
                    {
                        if (scanTask.getStatus() == AsyncTask.Status.RUNNING)
                        {
                            scanTask.cancel(true);
                        }
                    }

                    // setTextSize with a single float takes scaled pixels, so the total is shown
                    // at 48sp in the results view.
                    allSizeText.setTextSize(48);
                    cleanButton.setText(getResources().getString(R.string.clean_cache));

                    // A stop pressed before ScanHandler has built the results pulls the cache
                    // entries collected so far from the package scanner, so the cache group is not
                    // empty just because onScanCompleted never ran.
                    if (expandAdapter == null)
                    {
                        cacheItems.clear();
                        cacheItems.addAll(packageScanner.getCacheItems());
                        sortCacheItems();
                        showScanResults();
                        beforeList.setVisibility(View.GONE);
                    }

                    // Runs in either case, giving the adapter the current child lists even when
                    // the results view already existed.
                    expandAdapter.setChildData(childLists);
                    expandAdapter.notifyDataSetChanged();
                }
            }
        });

        // Both scans start at once: the package cache scan reports through onScanCompleted, the
        // file scan through ScanTask's onPostExecute.
        packageScanner.scan();

        try {
            // Any exception thrown by execute is rethrown wrapped in a RuntimeException, ending
            // activity creation.
            scanTask.execute();
        } catch (final Exception ex) {
            // Looks like the package manager is hosed.
            throw new RuntimeException("Package manager has died", ex);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        final int id = item.getItemId();
        // Up navigation stops both scans the same way the back key does, then finishes the
        // activity.
        if (id == android.R.id.home)
        {
            packageScanner.running = false;
            junkScanner.scanning = false;
            if (packageScanner.task.getStatus() == AsyncTask.Status.RUNNING)
            {
                packageScanner.task.cancel(true);
            }

            if (scanTask != null)
            {
                if (scanTask.getStatus() == AsyncTask.Status.RUNNING)
                {
                    scanTask.cancel(true);
                }
            }

            // The large file count is returned to the caller and saved only once the file scan has
            // finished, so a partial count is never reported.
            if (doneFlags[0])
            {
                Intent resultIntent = new Intent();
                resultIntent.putExtra("big_file_count", bigChildren.size());
                Log.i("CleanerActivity","onDestroy  setResult ");
                setResult(Activity.RESULT_OK, resultIntent);

                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("bigFileCount", bigChildren.size());
                editor.commit();
            }

            finish();

            return true;
        }
        else
        {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Builds the child rows for all three groups and swaps to the expandable list; ScanHandler and
     * the clean button call it only while expandAdapter is null, because a second call would
     * append the rows again.
     */
    private void showScanResults()
    {
        loadCacheItems();
        loadTempItems();
        loadBigFiles();
        // The order of these adds fixes the child list index of each group: 0 large, 1 cache, 2
        // temporary, matching groups.
        childLists.add(bigChildren);
        childLists.add(cacheChildren);
        childLists.add(tempChildren);

        groups.get(0).get("cleaner_group").size  = bigFileSize;
        groups.get(1).get("cleaner_group").size  = systemCacheSize;
        groups.get(2).get("cleaner_group").size  = tempFileSize;

        expandAdapter = new CleanerListAdapter(this, groups, childLists);
        expandList.setGroupIndicator(null);

        expandList.setAdapter(expandAdapter);

        // Replaces the scan timer: every 50 ms it posts a refresh of the cleanable total split
        // into number and unit, plus the selected size, today's cleaned bytes when nothing is
        // selected, or the name of the file being deleted while cleaning.
        updateTimer = new Timer();
        updateTimerTask = new TimerTask() {
            @Override
            public void run() {
                Runnable updateUI = new Runnable(){
                    public void run(){
                        allSizeText.setText(sizeFormatter.formatSizeValue(tempFileSize + systemCacheSize + bigFileSize));
                        sizeFormText.setText(sizeFormatter.getSizeUnit(tempFileSize + systemCacheSize + bigFileSize));
                        cleanableText.setText(getResources().getString(R.string.cleanable));

                        if (!cleaning)
                        {
                            if (selectedSize != 0)
                            {
                                selectSizeText.setText(String.format(getResources().getString(R.string.selected), sizeFormatter.formatSize(selectedSize)));
                            }
                            else
                            {
                                selectSizeText.setText(String.format(getResources().getString(R.string.cleaned), sizeFormatter.formatSize(todayData)));
                            }
                        }
                        else
                        {
                            selectSizeText.setText(String.format(getResources().getString(R.string.cleaning), currentFileName));
                        }
                    }
                };
                handler.post(updateUI);
            }
        };
        updateTimer.schedule(updateTimerTask, 0, 50);

        // The scan timer is stopped here so the scanning path line stops updating before it is
        // hidden.
        scanTimer.cancel();
        scanPathText.setVisibility(View.GONE);
        selectSizeText.setVisibility(View.VISIBLE);
    }

    /**
     * Creates the three group entries with size 0 and no icon; their sizes are filled in when the
     * results are loaded.
     */
    private void initGroups()
    {
        GroupItem group1 = new GroupItem(getResources().getString(R.string.big_file), 0, null);
        Map<String, GroupItem> groupMap1 = new HashMap<String, GroupItem>();
        groupMap1.put("cleaner_group", group1);

        GroupItem group2 = new GroupItem(getResources().getString(R.string.system_cache), 0, null);
        Map<String, GroupItem> groupMap2 = new HashMap<String, GroupItem>();
        groupMap2.put("cleaner_group", group2);

        GroupItem group3 = new GroupItem(getResources().getString(R.string.temp_file), 0, null);
        Map<String, GroupItem> groupMap3 = new HashMap<String, GroupItem>();
        groupMap3.put("cleaner_group", group3);

        groups.add(groupMap1);
        groups.add(groupMap2);
        groups.add(groupMap3);
    }

    /**
     * Wraps each cache entry, already sorted largest first, in a child row keyed "cache".
     */
    private void loadCacheItems()
    {
        for(final AppCacheInfo entry : cacheItems)
        {
            CleanItem child = new CleanItem();
            child.setInfo(entry);
            Map<String, CleanItem> childMap = new HashMap<String, CleanItem>();
            childMap.put("cache", child);

            cacheChildren.add(childMap);
        }
    }

    /**
     * Adds one row per temporary file category in a fixed order (log, empty, pre, tmp); CleanTask
     * relies on this order, passing a row's index to junkScanner.cleanFiles.
     */
    private void loadTempItems()
    {
        CleanItem child1 = new CleanItem();
        child1.setName(getResources().getString(R.string.log_file));
        child1.setSize(junkScanner.logFiles);
        child1.setSize(junkScanner.logFilesSize);
        Map<String, CleanItem> childMap1 = new HashMap<String, CleanItem>();
        childMap1.put("temp", child1);

        tempChildren.add(childMap1);

        CleanItem child2 = new CleanItem();
        child2.setName(getResources().getString(R.string.empty_file));
        child2.setSize(junkScanner.emptyFiles);
        child2.setSize(junkScanner.emptyFilesSize);
        Map<String, CleanItem> childMap2 = new HashMap<String, CleanItem>();
        childMap2.put("temp", child2);

        tempChildren.add(childMap2);

        CleanItem child3 = new CleanItem();
        child3.setName(getResources().getString(R.string.pre_file));
        child3.setSize(junkScanner.preFiles);
        child3.setSize(junkScanner.preFilesSize);
        Map<String, CleanItem> childMap3 = new HashMap<String, CleanItem>();
        childMap3.put("temp", child3);

        tempChildren.add(childMap3);

        CleanItem child4 = new CleanItem();
        child4.setName(getResources().getString(R.string.tmp_file));
        child4.setSize(junkScanner.tmpFiles);
        child4.setSize(junkScanner.tmpFilesSize);
        Map<String, CleanItem> childMap4 = new HashMap<String, CleanItem>();
        childMap4.put("temp", child4);

        tempChildren.add(childMap4);

        // Recomputed from the scanner's counters each time, so calling it again after a clean
        // picks up the smaller sizes.
        tempFileSize = junkScanner.logFilesSize + junkScanner.emptyFilesSize + junkScanner.preFilesSize + junkScanner.tmpFilesSize;
        groups.get(2).get("cleaner_group").size = tempFileSize;
    }

    /**
     * Sorts the scanner's large file list in place and builds one row per file in that order, so
     * row i always stands for junkScanner.bigFiles entry i, which CleanTask relies on when
     * deleting single files.
     */
    public void loadBigFiles()
    {
        // Reset first because the loop below adds to it; without this a rebuild after cleaning
        // would count files twice.
        bigFileSize = 0;

        try
        {
            // largest first
            Collections.sort(junkScanner.bigFiles, new Comparator<File>() {
                @Override
                public int compare(File lhs, File rhs) {
                    return Long.compare(rhs.length(), lhs.length());
                }});
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        for(File file : junkScanner.bigFiles)
        {
            CleanItem child = new CleanItem();
            child.setName(file.getName());
            child.setSize(file.length());
            bigFileSize += file.length();
            Map<String, CleanItem> childMap = new HashMap<String, CleanItem>();
            childMap.put("big", child);

            bigChildren.add(childMap);
        }

        groups.get(0).get("cleaner_group").size = bigFileSize;
    }

    @Override
    public void onScanCompleted(List<AppCacheInfo> items)
    {
        // Copies the results into cacheItems and sorts them, then hands the completion to
        // ScanHandler as message 1 instead of touching views here.
        Log.i("发送信号", "1");
        cacheItems.clear();

        try {
            cacheItems.addAll(items);
        } catch (Exception e) {
            e.printStackTrace();
        }

        sortCacheItems();

        Message msg = handler.obtainMessage();
        msg.what = 1;
        handler.sendMessage(msg);
    }

    @Override
    public void onCleanCompleted(long cleanedSize)
    {
        childLists.get(0).clear();
    }

    public void sortCacheItems()
    {
        // While the flag is set, a further call returns without sorting.
        if(!sorting)
        {
            sorting = true;

            Collections.sort(cacheItems, new Comparator<AppCacheInfo>() {
                @Override
                public int compare(AppCacheInfo lhs, AppCacheInfo rhs) {
                    return Long.compare(rhs.getCacheSize(), lhs.getCacheSize());
                }});

            sorting = false;
        }
    }

    /**
     * Only ever sets entries to true; GroupAdapter picks the change up on the next scan timer
     * refresh, which calls notifyDataSetChanged.
     */
    public void updateChecked(boolean[] flags)
    {
        if (flags[0])
        {
            groupAdapter.checked[0] = true;
        }

        if (flags[1])
        {
            groupAdapter.checked[1] = true;
        }

        if (flags[2])
        {
            groupAdapter.checked[2] = true;
        }
    }

    /**
     * Scans the external storage root first, then scanDir when one was chosen, and reports
     * completion as message 2; that one message covers both the large file and the temporary file
     * groups.
     */
    public class ScanTask extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected Void doInBackground(Void... arg0)
        {
            junkScanner.scanTempFiles(externalRoot);
            junkScanner.scanBigFiles(externalRoot);

            if (scanDir != null && scanDir.isDirectory())
            {
                // Set before scanDir is scanned so the prefix length is in place for that scan.
                scanDirPrefixLength = scanDir.getAbsolutePath().length();
                junkScanner.scanTempFiles(scanDir);
                junkScanner.scanBigFilesInDir(scanDir);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            Log.i("发送信号", "23");
            Message msg = handler.obtainMessage();
            msg.what = 2;
            handler.sendMessage(msg);
            super.onPostExecute(result);
        }
    }

    /**
     * Deletes whatever is checked and rebuilds the affected groups' rows in the background; the
     * cleaning flag switches the update timer to showing the current file name until onPostExecute
     * clears it.
     */
    public class CleanTask extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected void onPreExecute()
        {
            Log.i("正在清理", "即将开始");
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0)
        {
            cleaning = true;

            // A fully checked group is cleaned as a whole; otherwise only its checked children are
            // handled.
            if (expandAdapter.groupChecked[1])
            {
                packageScanner.cleanCache(systemCacheSize);
                expandAdapter.groupChecked[1] = false;
                systemCacheSize = 0;
                groups.get(1).get("cleaner_group").size = 0;
                childLists.get(1).clear();
            }

            if (expandAdapter.groupChecked[2])
            {
                // After a full clean the rows are rebuilt from the scanner's counters, which also
                // recomputes tempFileSize and the group size.
                junkScanner.cleanTempFiles();
                expandAdapter.groupChecked[2] = false;
                tempChildren.clear();
                loadTempItems();
                childLists.set(2, tempChildren);
            }
            else
            {
                boolean delete = false;
                // Child index i is passed straight to cleanFiles, so it relies on the row order
                // fixed by loadTempItems.
                for (int i = 0; i < childLists.get(2).size(); i++)
                {
                    if (childLists.get(2).get(i).get("temp").isChecked())
                    {
                        junkScanner.cleanFiles(i);
                        delete = true;
                    }
                }

                if (delete)
                {
                    tempChildren.clear();
                    loadTempItems();
                    childLists.set(2, tempChildren);
                }
            }

            boolean bigDelete = false;
            if (expandAdapter.groupChecked[0])
            {
                expandAdapter.groupChecked[0] = false;
                // The whole large file group is cleaned with a single cleanFiles(4) call; the rows
                // are rebuilt below from what remains in bigFiles.
                junkScanner.cleanFiles(4);
                bigDelete = true;
            }
            else
            {
                // Deleted files are collected and removed from bigFiles only after the loop, so
                // index i keeps matching row i throughout.
                List<File> fileList = new ArrayList<File>();

                for (int i = 0; i < childLists.get(0).size(); i++)
                {
                    if(childLists.get(0).get(i).get("big").isChecked())
                    {
                        if (junkScanner.bigFiles.get(i) != null)
                        {
                            File file = new File(junkScanner.bigFiles.get(i).getPath());
                            // A file already gone is not deleted again but is still removed from
                            // the list, so its row disappears after the rebuild.
                            if (file.exists())
                            {
                                currentFileName = file.getName();
                                file.delete();
                                Log.i("删除大文件", file.getName());
                            }

                            fileList.add(junkScanner.bigFiles.get(i));
                            bigDelete = true;
                        }
                    }
                }

                junkScanner.bigFiles.removeAll(fileList);
            }

            if (bigDelete)
            {
                bigChildren.clear();
                // loadBigFiles resets bigFileSize and sums only the files still listed, so the
                // group size drops by what was deleted.
                loadBigFiles();
                childLists.set(0, bigChildren);
            }

            // Counts groups removed as a whole in the loop below; the checked array is shortened
            // by this count afterwards.
            int groupCount = 0;

            for (int i = 4; i < expandAdapter.groupChecked.length; i++)
            {
                if (expandAdapter.groupChecked[i])
                {
                    for(Map<String, CleanItem> entry: childLists.get(i))
                    {
                        File file = new File (externalRoot + entry.get("otherCache").getInfo().getPath());
                        if(file.exists())
                        {
                            sizeFormatter.deleteRecursively(file);
                            currentFileName = entry.get("otherCache").getInfo().getName();
                        }
                    }

                    groupCount++;
                }
                else
                {
                    List<Map<String, CleanItem>> childList = new ArrayList<Map<String, CleanItem>>();

                    for (int j = 0; j < childLists.get(i).size(); j++)
                    {
                        // The group size is read again on each pass, reduced by the checked
                        // child's size and written back, so it shrinks by the sum of the deleted
                        // children.
                        long groupSize = groups.get(i).get("cleaner_group").size;
                        if (childLists.get(i).get(j).get("otherCache").isChecked())
                        {
                            File file = new File (externalRoot + childLists.get(i).get(j).get("otherCache").getInfo().getPath());
                            sizeFormatter.deleteRecursively(file);
                            currentFileName = childLists.get(i).get(j).get("otherCache").getInfo().getName();

                            groupSize -= childLists.get(i).get(j).get("otherCache").getInfo().getSize();

                            childList.add(childLists.get(i).get(j));
                        }
                        groups.get(i).get("cleaner_group").setSize(groupSize);
                    }

                    // Removal happens after the loop so index j keeps pointing at the right child
                    // while iterating.
                    childLists.get(i).removeAll(childList);
                }
            }

            expandAdapter.groupChecked = new boolean[expandAdapter.groupChecked.length - groupCount];

            // Adds the selection before onPostExecute resets selectedSize to 0; onPause later
            // writes the new total to preferences.
            todayData += selectedSize;

            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            Log.i("正在清理", "完成");
            // The toast reports selectedSize before it is cleared on the next line.
            Toast.makeText(getApplicationContext(),getResources().getString(R.string.one_clean) + sizeFormatter.formatSize(selectedSize), Toast.LENGTH_SHORT).show();
            selectedSize = 0;
            cleaning = false;

            expandAdapter.setChildData(childLists);
            expandAdapter.notifyDataSetChanged();
            // Re-enables the button that the click handler disabled when the clean started.
            cleanButton.setClickable(true);

            super.onPostExecute(result);
        }

    }

    /**
     * Shows one row per group while scanning: the group icon, its name and a progress bar that
     * gives way to a done icon once checked marks that group finished.
     */
    private class GroupAdapter extends BaseAdapter
    {
        ViewHolder holder;
        private LayoutInflater inflater;
        private List<Map<String, GroupItem>> groupList;
        public boolean[] checked;

        public GroupAdapter(Context context, List<Map<String, GroupItem>> groupList)
        {
            this.groupList = groupList;
            inflater=LayoutInflater.from(context);
            // One flag per group, sized from the list given at construction; updateChecked sets
            // these by group index.
            checked = new boolean[groupList.size()];
        }
        public void setGroups(List<Map<String, GroupItem>> groupList)
        {
            this.groupList = groupList;
        }

        @Override
        public int getCount()
        {
            return groupList.size();
        }

        @Override
        public Object getItem(int position)
        {
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            if(convertView==null)
            {
                holder=new ViewHolder();
                convertView=inflater.inflate(R.layout.before_list, null);
                holder.title=(TextView)convertView.findViewById(R.id.tv_group);
                holder.progress = (ProgressBar)convertView.findViewById(R.id.item_pro);
                holder.itemIcon = (ImageView)convertView.findViewById(R.id.item_iv);
                holder.groupIcon = (ImageView)convertView.findViewById(R.id.iv_group);
                convertView.setTag(holder);
            }
            else
            {
                holder=(ViewHolder)convertView.getTag();
            }

            // Row position indexes groupIcons directly, so the list must hold exactly the three
            // groups in their fixed order.
            holder.groupIcon.setBackgroundResource(groupIcons[position]);
            holder.title.setText(groupList.get(position).get("cleaner_group").name);

            // No branch turns the progress bar back on for a reused row; checked entries are only
            // ever set to true.
            if (checked[position])
            {
                holder.progress.setVisibility(View.GONE);
                holder.itemIcon.setVisibility(View.VISIBLE);
            }

            return convertView;
        }

        private class ViewHolder
        {
            public TextView title;
            public ProgressBar progress;
            public ImageView itemIcon;
            public ImageView groupIcon;
        }

    }

    /**
     * Message 1 marks the package cache scan done, message 2 the file scan; the results view is
     * built the first time all three groups are done.
     */
    public class ScanHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (msg.what == 1)
            {
                doneFlags[1] = true;
            }
            else if (msg.what == 2)
            {
                doneFlags[2] = true;
                doneFlags[0] = true;
            }

            updateChecked(doneFlags);

            if (doneFlags[0] && doneFlags[1] && doneFlags[2])
            {
                allSizeText.setTextSize(48);
                cleanButton.setText(getResources().getString(R.string.clean_cache));

                // The null check keeps the results from being built again when the user already
                // stopped the scan with the clean button.
                if (expandAdapter == null)
                {
                    // From now on the clean button starts a clean instead of stopping the scan.
                    scanRunning = false;

                    showScanResults();
                    beforeList.setVisibility(View.GONE);
                }
            }

            super.handleMessage(msg);
        }
    }

    /**
     * The listener's clean-start, progress and scan-start callbacks are left empty; progress is
     * shown by the timers instead.
     */
    @Override
    public void onCleanStarted()
    {

    }

    @Override
    public void onScanProgressUpdated(int item1, int item2)
    {

    }

    @Override
    public void onScanStarted(int item)
    {

    }

    /**
     * Holds a group's display name, byte size and icon; the icon is null for every group built
     * here.
     */
    class GroupItem
    {
        public String name;
        public long size;
        public Drawable icon;

        public GroupItem(String name, long size, Drawable icon)
        {
            this.name = name;
            this.size = size;
            this.icon = icon;
        }

        public void setSize(long groupSize)
        {
            size = groupSize;
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("CleanerActivity");
    }

    /**
     * Persists today's figure before the activity leaves the foreground: the history gets only
     * what was cleaned since the last save, e.g. stored 100, todayData 150 adds 50 to historyData,
     * and a later pause with no cleaning adds 0.
     */
    @Override
    protected void onPause()
    {
        SharedPreferences.Editor editor = prefs.edit();
        Calendar c = Calendar.getInstance();
        String currentDate = "" + c.get(Calendar.YEAR) + c.get(Calendar.MONTH) + c.get(Calendar.DATE);
        String lastDate = prefs.getString("lastDate", null);
        long recordTodayData = prefs.getLong("todayData", 0);

        // On a date change the new day's figure is stored as the difference from the value last
        // stored.
        if (lastDate != null && !lastDate.equals(currentDate)) {
            editor.putString("lastDate", currentDate);
            editor.putLong("todayData", todayData - recordTodayData);
        } else {
            editor.putLong("todayData", todayData);
        }
        editor.putLong("historyData", prefs.getLong("historyData", 0) + todayData - recordTodayData);
        editor.commit();

        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("CleanerActivity");
    }

    @Override
    protected void onDestroy()
    {
        // Stops both scans and every timer, then drops pending handler work so no refresh or scan
        // message reaches the views after the activity is destroyed.
        packageScanner.running = false;
        junkScanner.scanning = false;

        if (packageScanner.task.getStatus() == AsyncTask.Status.RUNNING)
        {
            packageScanner.task.cancel(true);
        }

        if (scanTask != null)
        {
            if (scanTask.getStatus() == AsyncTask.Status.RUNNING)
            {
                scanTask.cancel(true);
            }
        }

        // scanTimer always exists once startScanning has run; updateTimer exists only after
        // showScanResults, hence the null checks below.
        scanTimer.cancel();
        scanTimerTask.cancel();

        if (updateTimer != null)
        {
            updateTimer.cancel();
        }

        if (updateTimerTask != null)
        {
            updateTimerTask.cancel();
        }

        handler.removeCallbacksAndMessages(null);

        super.onDestroy();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        Log.i("large onKeyDown", "test0");
        // The back key runs the same stop and result steps as up navigation before finishing.
        if(keyCode==KeyEvent.KEYCODE_BACK)
        {

            Log.i("large onKeyDown", "test1");
            packageScanner.running = false;
            junkScanner.scanning = false;

            if (packageScanner != null)
            {
                if (packageScanner.task.getStatus() == AsyncTask.Status.RUNNING) {
                    packageScanner.task.cancel(true);
                }
            }

            if (scanTask != null)
            {
                if (scanTask.getStatus() == AsyncTask.Status.RUNNING)
                {
                    scanTask.cancel(true);
                }
            }

            if (doneFlags[0])
            {
                Intent resultIntent = new Intent();
                resultIntent.putExtra("big_file_count", bigChildren.size());
                Log.i("CleanerActivity","onDestroy  setResult ");
                setResult(Activity.RESULT_OK, resultIntent);

                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("bigFileCount", bigChildren.size());
                editor.commit();
            }

            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Uses reflection to set the private ViewConfiguration field that reports a hardware menu key
     * to false, so the action bar keeps its overflow menu; if the field cannot be found or set,
     * the error is printed and nothing changes.
     */
    private void disablePermanentMenuKey()
    {
        try
        {
            ViewConfiguration config = ViewConfiguration.get(this);
            Field field = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");

            if (field != null)
            {
                field.setAccessible(true);
                field.setBoolean(config, false);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
