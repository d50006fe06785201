/*
 * Lists running apps with their memory use and kills the ones the user checks to free RAM. onStart
 * shows a scanning view and runs LoadAppsTask on a new thread, which parses the white list, calls
 * loadProcessList to split apps into killable boostItems and the other otherItems, then posts
 * ShowListTask so showList attaches the adapter on the UI thread. displayItems gets killable apps
 * on the worker thread and the rest in a posted runnable that also clears loading. The clean
 * button kills checked rows, through su when root was found, and passes the freed memory to
 * BoostAnimActivity.
 */
package com.kk.kkfilemanager.memory;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.kk.kkfilemanager.MainPage.FileStatsFragment;
import com.kk.kkfilemanager.R;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.kk.kkfilemanager.boostanim.BoostAnimActivity;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class MemoryActivity extends AppCompatActivity {


    TextView totalMemoryView,availableMemoryView;
    Button cleanButton;
    private List<ApplicationInfo> installedApps;
    private ListView listView;
    private View scanningView;
    /**
     * Backs the adapter: killable apps sorted by memory, then the other apps appended once loading
     * ends; the clean button removes killed rows from it.
     */
    private List<AppMemoryInfo> displayItems = new ArrayList<>();
    private List<AppMemoryInfo> otherItems = new ArrayList<>();
    private List<AppMemoryInfo> boostItems = new ArrayList<>();
    /**
     * True from onStart until the runnable posted at the end of loadProcessList runs; while set,
     * the clean button only shows a wait message.
     */
    private boolean loading;
    private PackageManager packageManager;
    /**
     * Cached RootShell.isRooted result, which picks killProcessesAndRecord over killProcesses for
     * each checked row.
     */
    private boolean rootAvailable;
    private FileAdapter adapter;
    /**
     * Available memory in MB; refreshAvailMemory moves the current reading into
     * previousAvailMemory before it takes a new one.
     */
    private long previousAvailMemory;
    private long currentAvailMemory;
    private SharedPreferences whiteListPrefs;
    /**
     * Packages excluded from scanning; stays empty until LoadAppsTask finds a stored "whitelist"
     * string.
     */
    private List<AppEntry> whiteList;
    private static boolean firstRun = true;
    private ActivityManager activityManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.memory_clean);
        // FLAG_TRANSLUCENT_STATUS exists from API 19, so older versions keep an opaque status bar
        // and rely only on the tint below.
        if(Build.VERSION.SDK_INT >= 19)
            setTranslucentStatus(true);

        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.titlebar_color);

        // Tries to set a vendor-specific dark status-bar flag found by reflection; where that
        // class, field or method is absent, the exception is swallowed and nothing changes.
        Class<? extends Window> clazz = getWindow().getClass();
        try {
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            int darkModeFlag = field.getInt(layoutParams);
            Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
            extraFlagField.invoke(getWindow(), darkModeFlag, darkModeFlag);
        } catch (Exception e) {

        }

        initViews();
        getWindow().setBackgroundDrawable(null);
    }

    private void initViews() {
        totalMemoryView = (TextView) findViewById(R.id.total);
        availableMemoryView = (TextView) findViewById(R.id.available);
        cleanButton = (Button) findViewById(R.id.cleanall);
        listView = (ListView) findViewById(R.id.memory_list);
        // Disabled until showList attaches the adapter; the loading flag also guards the click
        // handler.
        cleanButton.setClickable(false);
        scanningView = this.findViewById(R.id.scaning);
        activityManager = (ActivityManager) this.getSystemService(this.ACTIVITY_SERVICE);
        packageManager = this.getPackageManager();
        // Besides filling the two text views, this stores the first available-memory reading,
        // which the clean button later compares against.
        updateMemoryText();
        loading = true;
        whiteList = new ArrayList<>();
        whiteListPrefs = getSharedPreferences("white_list", MODE_PRIVATE);
        rootAvailable = RootShell.isRooted();


        cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if(!loading) {
                    List<AppMemoryInfo> killedItems = new ArrayList<>();
                    // One su process serves every kill in this pass, and closeShell ends it
                    // afterwards; without root the failed exec is only printed.
                    RootShell.openShell(getPackageCodePath());
                    // Checked rows are collected first and removed from displayItems only after
                    // the loop, so the loop indexes stay valid.
                    for(int i = 0;i < displayItems.size();i ++) {
                        AppMemoryInfo item = displayItems.get(i);
                        if(item.isChecked()) {
                            if(rootAvailable) {
                                item.killProcessesAndRecord();
                            }else {
                                item.killProcesses();
                            }

                            killedItems.add(item);

                        }
                    }
                    RootShell.closeShell();

                    if(!killedItems.isEmpty()) {
                        displayItems.removeAll(killedItems);
                        adapter.notifyDataSetChanged();
                        Intent intent = new Intent(MemoryActivity.this,BoostAnimActivity.class);
                        // The reading from initViews becomes previousAvailMemory here, so the
                        // difference is the MB gained: 812 before and 1,040 after gives "228MB",
                        // while a gain of 5 MB or less sends an empty string.
                        refreshAvailMemory();
                        if(currentAvailMemory - previousAvailMemory > 5) {
                            intent.putExtra("boost_count",currentAvailMemory - previousAvailMemory + "MB");
                        }
                        else {
                            intent.putExtra("boost_count","");
                        }

                        MemoryActivity.this.startActivity(intent);
                        // The list screen closes so that the animation screen replaces it instead
                        // of stacking on top of it.
                        MemoryActivity.this.finish();

                        MemoryActivity.this.overridePendingTransition(R.anim.activity_in,R.anim.activity_out);
                    }else {
                        Toast.makeText(getApplicationContext(),R.string.please_select,Toast.LENGTH_SHORT).show();
                    }
                }else {
                    Toast.makeText(getApplicationContext(),R.string.please_wait,Toast.LENGTH_SHORT).show();
                }
            }
        });

        MemoryActivity.this.findViewById(R.id.back_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MemoryActivity.this.finish();
            }
        });

    }

    /**
     * Sets or clears only the translucent-status bit in the window flags and reapplies the
     * attributes; all other flags are kept.
     */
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

    /**
     * 按系统版本收集正在运行的应用，分为可杀和不可杀两组并按内存排序。
     */
    private void loadProcessList() {
        // GET_UNINSTALLED_PACKAGES also returns apps removed with their data kept, so such
        // packages can still match a running process name.
        installedApps = packageManager.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
        // Each load (every onStart) lists the apps anew.
        boostItems.clear();
        otherItems.clear();


        // Running names are matched against this map, and a name with no installed application
        // behind it is skipped in both branches below.
        Map<String,ApplicationInfo> installedAppMap = new HashMap<>();
        for(ApplicationInfo appInfo:installedApps) {
            installedAppMap.put(appInfo.packageName,appInfo);
        }

        // Up to API 21 the processes come from getRunningAppProcesses; newer versions build them
        // from running services instead.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP){

            //过滤正在运行的程序
            List<ActivityManager.RunningAppProcessInfo> runningProcesses = activityManager.getRunningAppProcesses();
            // Fewer than two entries counts as nothing to clean: BoostActivity opens and this
            // screen finishes, while the method still goes on to sort the empty lists and post its
            // runnable.
            if (runningProcesses.size()<2) {
                startActivity(new Intent(this,BoostActivity.class));
                finish();
                overridePendingTransition(R.anim.activity_in,R.anim.activity_out);
            } else {

                List<String> processNameList = new ArrayList<>();
                Map<String, List<ActivityManager.RunningAppProcessInfo>> processNameMap = new HashMap<>();

                // Indexes each process under every package in its pkgList, so a package running in
                // several processes collects all of them; the name list is deduplicated
                // afterwards.
                for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
                    String packList[] = processInfo.pkgList;
                    for (int i = 0; i < packList.length; i++) {
                        //过滤自身进程
                        try {
                            // The app's own package is excluded so that it never lists or kills
                            // itself; the name is looked up again for every package entry.
                            String selfPackageName = packageManager.getPackageInfo(this.getPackageName(), 0).packageName;
                            if (!packList[i].equals(selfPackageName)) {

                                if (!processNameMap.containsKey(packList[i])) {
                                    List<ActivityManager.RunningAppProcessInfo> list = new ArrayList<>();
                                    list.add(processInfo);
                                    processNameMap.put(packList[i], list);
                                } else {
                                    processNameMap.get(packList[i]).add(processInfo);
                                }

                                processNameList.add(packList[i]);
                            }

                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Needed because a package name is added once for each process it runs in.
                removeDuplicates(processNameList);

                for (String processName:processNameList) {

                    //系统进程不管理
                    ApplicationInfo applicationInfo = installedAppMap.get(processName);
                    if(applicationInfo == null) continue;
                    //白名单内应用不管理
                    boolean isInWhiteList = isInWhiteList(whiteList,applicationInfo);
                    if (isInWhiteList) {
                        continue;
                    }
                    //判断该应用是否可杀
                    boolean isKillable = isKillable(applicationInfo);

                    List<ActivityManager.RunningAppProcessInfo> processInfoList = processNameMap.get(processName);
                    if(processInfoList.isEmpty()) continue;

                    // Killable apps get their size computed now; the others are sized later in the
                    // try block, after this loop has finished.
                    if(isKillable){
                        AppMemoryInfo item = new AppMemoryInfo(applicationInfo,processInfoList,isKillable, activityManager,packageManager);
                        item.sizeText = item.computeMemorySize();
                        boostItems.add(item);
                    }
                    else {

                        otherItems.add(new AppMemoryInfo(applicationInfo,processInfoList,isKillable, activityManager,packageManager));
                        continue;
                    }
                }
            }
        } else {
            // Reads at most 300 services; each one with a nonzero pid, that is, with a live
            // process, becomes a RunningAppProcessInfo built from its process name, pid and uid.
            List<ActivityManager.RunningServiceInfo> runningServiceInfos = activityManager.getRunningServices(300);
            if (runningServiceInfos.size()<2) {
                startActivity(new Intent(this,BoostActivity.class));
                finish();
                overridePendingTransition(R.anim.activity_in,R.anim.activity_out);
            } else {
                List<ActivityManager.RunningServiceInfo> list = runningServiceInfos;
                List<String> processNameList = new ArrayList<>();
                Map<String, List<ActivityManager.RunningAppProcessInfo>> processNameMap = new HashMap<>();

                for (ActivityManager.RunningServiceInfo runningServiceInfo:list) {

                    try {
                        if(runningServiceInfo.pid != 0) {
                            // The process name keeps any ':' suffix, so a service in a named
                            // secondary process does not match installedAppMap and is dropped
                            // later.
                            String s = runningServiceInfo.process;

                            //过滤自身进程
                            String selfPackageName = packageManager.getPackageInfo(this.getPackageName(), 0).packageName;
                            if (!s.equals(selfPackageName)) {

                                if (!processNameMap.containsKey(s)) {
                                    // A process hosting several services gets one entry per
                                    // service, all with the same pid and name.
                                    ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(s, runningServiceInfo.pid, new String[]{s});
                                    info.uid = runningServiceInfo.uid;
                                    List<ActivityManager.RunningAppProcessInfo> infoList = new ArrayList<>();
                                    infoList.add(info);
                                    processNameMap.put(s, infoList);
                                } else {
                                    ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(s, runningServiceInfo.pid, new String[]{s});
                                    info.uid = runningServiceInfo.uid;
                                    processNameMap.get(s).add(info);
                                }

                                processNameList.add(s);
                            }

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                removeDuplicates(processNameList);


                for (String processName:processNameList) {

                    //系统进程不管理
                    ApplicationInfo applicationInfo = installedAppMap.get(processName);
                    if(applicationInfo == null) continue;
                    //白名单内应用不管理
                    boolean isInWhiteList = isInWhiteList(whiteList,applicationInfo);
                    if (isInWhiteList) {
                        continue;
                    }
                    //判断该应用是否可杀
                    boolean isKillable = isKillable(applicationInfo);

                    List<ActivityManager.RunningAppProcessInfo> processInfoList = processNameMap.get(processName);
                    if(processInfoList.isEmpty()) continue;

                    if(isKillable){
                        AppMemoryInfo item = new AppMemoryInfo(applicationInfo,processInfoList,isKillable, activityManager,packageManager);
                        item.sizeText = item.computeMemorySize();
                        boostItems.add(item);
                    }
                    else {

                        otherItems.add(new AppMemoryInfo(applicationInfo,processInfoList,isKillable, activityManager,packageManager));
                        continue;
                    }
                }
            }
        }

        try {

            // Killable apps are published to displayItems on this worker thread, largest first;
            // the other apps are sized and sorted here too but are appended only in the posted
            // runnable.
            sortByMemory(boostItems);

            displayItems.clear();
            displayItems.addAll(boostItems);

            for(AppMemoryInfo info : otherItems) {
                info.sizeText = info.computeMemorySize();
            }
            sortByMemory(otherItems);

            // This runnable is queued before the ShowListTask posted by LoadAppsTask, so on the
            // first load adapter is still null and showList later attaches the full list; on later
            // loads the existing adapter is notified here.
            listView.post(new Runnable() {
                @Override
                public void run() {
                    displayItems.addAll(otherItems);
                    if(adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    loading = false;
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 去除list中重复的元素
     * @param list
     */
    public static void removeDuplicates(List<String> list) {
        // Example: [b, a, b] becomes a list holding a and b once each, in HashSet iteration order,
        // so callers can't rely on the original order.
        HashSet<String> set = new HashSet<String>(list);
        list.clear();
        list.addAll(set);
    }

    private void showList() {
        // Runs on the UI thread through ShowListTask once loading is done, enabling the button and
        // replacing the scanning view with the list.
        cleanButton.setClickable(true);
        adapter = new FileAdapter(getApplicationContext(),displayItems);
        listView.setAdapter(adapter);
        listView.setVisibility(View.VISIBLE);
        scanningView.setVisibility(View.GONE);

        listView.setClickable(false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a row flips its checked flag, and that flag is all the clean button
                // reads to pick rows to kill.
                displayItems.get(position).setChecked(!displayItems.get(position).isChecked());
                adapter.notifyDataSetChanged();
            }
        });
    }

    private long refreshAvailMemory() {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        // Bytes to MB: 1048576 = 1024 × 1024, so 3,221,225,472 bytes gives 3072.
        // The value read before becomes the previous one, so after the kills the two differ by the
        // memory freed.
        this.previousAvailMemory = this.currentAvailMemory;
        this.currentAvailMemory = memoryInfo.availMem / 1048576L;
        return this.currentAvailMemory;
    }

    /**
     * Total RAM in MB, using the same division by 1048576 as refreshAvailMemory.
     */
    private long getTotalMemory() {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo.totalMem / 1048576L;
    }

    private void updateMemoryText(){
        totalMemoryView.setText(getResources().getString(R.string.total_memory)+" "+Math.abs(getTotalMemory())+"MB");

        // Calling refreshAvailMemory here also shifts the stored readings, which the clean button
        // depends on.
        availableMemoryView.setText(String.valueOf(refreshAvailMemory()));
    }

    /**
     * Example: a preinstalled app that was updated has both flags and is killable, a preinstalled
     * app never updated has only FLAG_SYSTEM and is not, and a user-installed app has neither and
     * is killable.
     */
    public boolean isKillable(ApplicationInfo ai){
        // UPDATED_SYSTEM_APP, hence included!
        if ((ai.flags&ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
            return true;
        }
        return (ai.flags&ApplicationInfo.FLAG_SYSTEM) == 0;
    }

    /**
     * 将应用按照内存大小进行排序
     * @param entries
     */
    public void sortByMemory(List<AppMemoryInfo> entries) {

        // Sorts descending by getTotalPss, largest first.
        Collections.sort(entries, new Comparator() {
            public int compareByMemory(AppMemoryInfo left, AppMemoryInfo right) {
                // Example: right 50,000 and left 20,000 give 30,000, which is positive, so right
                // sorts ahead of left.
                return (int)(right.getTotalPss() - left.getTotalPss());
            }

            @Override
            public int compare(Object lhs, Object rhs) {
                return compareByMemory((AppMemoryInfo) lhs, (AppMemoryInfo) rhs);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so returning to the screen rebuilds the list. Setting loading after
        // starting the thread still comes before the runnable that clears it, because that
        // runnable runs on this UI thread only after onStart returns.
        new Thread(new LoadAppsTask()).start();
        loading = true;
        listView.setVisibility(View.GONE);
        scanningView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("MemoryActivity"); //统计页面
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MemoryActivity");
    }

    /**
     * 判断应用是否在白名单中
     * @param list
     * @param applicationInfo
     * @return
     */
    public boolean isInWhiteList(List<AppEntry> list,ApplicationInfo applicationInfo){
        // Linear scan by package name; a null or empty list means nothing is excluded.
        if (list == null || list.size() <= 0)
            return false;
        String packageName = applicationInfo.packageName;
        for (AppEntry entry : list) {
            if(entry.getPackageName().equals(packageName)) {
                return true;
            }
        }

        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unless the user opted out through "stop_boost_rate", a rate-dialog broadcast goes out
        // when more than two days (172,800 seconds) have passed since "boost_rate_time" and
        // "enter_boost_count" is at least 5.
        if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("stop_boost_rate",false)) {
            // Seconds since the last prompt; with no stored time, the default 0 makes this the
            // full time since the epoch, so the two-day test passes.
            long time = (System.currentTimeMillis() - PreferenceManager.getDefaultSharedPreferences(this).getLong("boost_rate_time",0)) / 1000;
            if(time > 60 * 60 * 24 * 2) {
                long boostCount = PreferenceManager.getDefaultSharedPreferences(this).getLong("enter_boost_count",0);
                if (boostCount >= 5) {
                    Intent intent = new Intent("show_rate_dialog");
                    intent.putExtra("from","boost");
                    this.sendBroadcast(intent);

                    // Resets the static entry counter and stores now as the prompt time, so
                    // another prompt needs two more days.
                    FileStatsFragment.boostEntryCount = 0;
                    PreferenceManager.getDefaultSharedPreferences(this).edit().putLong("boost_rate_time", System.currentTimeMillis()).apply();
                }
            }

        }

    }

    /**
     * Worker-thread body; the white list is parsed before loadProcessList because that method
     * filters by it.
     */
    private class LoadAppsTask implements Runnable{
        @Override
        public void run() {

            String whiteString = whiteListPrefs.getString("whitelist","");
            // With no stored string, whiteList keeps its earlier contents, which is an empty list
            // on first use.
            if(whiteString != null && !whiteString.equals("")) {
                whiteList = WhiteList.parseWhiteList(whiteString, getApplicationContext());
            }

            loadProcessList();
            // Posting to the list view runs showList on the UI thread, after the runnable that
            // loadProcessList posted.
            listView.post(new ShowListTask());
        }
    }

    private class ShowListTask implements Runnable {

        @Override
        public void run() {
            showList();
        }
    }

}
