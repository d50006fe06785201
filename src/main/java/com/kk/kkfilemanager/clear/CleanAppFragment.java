/*
 * Runs a process-cleaning screen. A background thread lists killable running apps into apps and
 * posts message 1. CleanHandler then shows their icons and kills the apps on another thread.
 * Meanwhile progressRunnable advances a circular progress view every 40 ms. Once killing has
 * finished, the runnable spreads message 2 posts over the remaining progress so the icons vanish
 * five at a time, and at 100 it opens SafeActivity and finishes the host. The apps list and the
 * cleaningDone flag are shared between the worker threads and the main thread.
 */
package com.kk.kkfilemanager.clear;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.kk.kkfilemanager.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CleanAppFragment extends Fragment {
    private CirCleProgressView progressView;
    private AppCompatActivity activity;
    private RecyclerView appList;
    private AppIconAdapter adapter;
    /**
     * Filled by the loading thread and read by the killing thread. Message 2 empties it from the
     * head on the main thread, and the adapter is given this same list.
     */
    private List<AppItem> apps = new ArrayList<AppItem>();
    private int progress = 0;
    private boolean animating = false;
    private int cleanedCount = 0;
    /**
     * Batch n is posted when progress reaches progressBase + n * stepSize. stepSize stays 0 until
     * the first tick after cleaning is done.
     */
    private int removeBatchIndex = 1;
    private int stepSize = 0;
    private int progressBase = 0;
    private boolean cleaningDone = false;
    private CleanHandler handler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (AppCompatActivity) getActivity();
        View clean = inflater.inflate(R.layout.clean_app_layout, container, false);
        progressView = (CirCleProgressView) clean.findViewById(R.id.circle_progress);
        appList = (RecyclerView) clean.findViewById(R.id.app);

        appList.setLayoutManager(new GridLayoutManager(activity, 5));
        adapter = new AppIconAdapter(activity);
        appList.setAdapter(adapter);
        appList.setItemAnimator(new DefaultItemAnimator());

        //加载动画
        progress = 0;
        animating = true;
        progressView.resetProgress();
        // animating is set before posting, so the first onStart does not start a second tick
        // chain.
        progressView.postDelayed(progressRunnable, 40);

        // Must exist before loadAppList, whose thread posts to it. It is created on the main
        // thread, so its messages run there and may update the adapter.
        handler = new CleanHandler();

        loadAppList();

        return clean;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Restarts the tick chain after onStop has reset progress to 0, so the animation starts
        // again from the beginning.
        if (!animating) {
            animating = true;
            progressView.postDelayed(progressRunnable, 40);
        }
    }

    @Override
    public void onStop() {
        progressView.removeCallbacks(progressRunnable);
        animating = false;
        progress = 0;
        progressView.resetProgress();
        super.onStop();
    }

    private void loadAppList() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<String> pkgs = RunningProcesses.getKillableProcesses(activity);
                // A null or empty list leaves apps empty and posts nothing; the progress still
                // runs to 100 and opens SafeActivity.
                if (pkgs != null && pkgs.size() > 0) {
                    PackageManager pm = activity.getPackageManager();
                    for (int i = 0; i < pkgs.size(); i++) {
                        try {
                            ApplicationInfo info = pm.getApplicationInfo(pkgs.get(i), 0);
                            AppItem item = new AppItem();
                            item.icon = info.loadIcon(pm);
                            item.packageName = info.packageName;
                            apps.add(item);
                        } catch (Exception e) {
                            continue;
                        }
                    }
                    if (apps.size() > 0) {
                        Message message = handler.obtainMessage();
                        message.what = 1;
                        handler.sendMessage(message);
                    }
                }
            }
        }).start();
    }

    class CleanHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Cleans only if the killable count differs from the count stored after the
                    // last clean and shouldClean allows it; otherwise a toast says there is
                    // nothing to clean.
                    if (apps.size() != PrefsHelper.getInt(activity, "clean_app_size", 0) && shouldClean(activity)) {
                        //记录本次清理的时间
                        recordCleanTime("clean_time");
                        adapter.setItems(apps);
                        adapter.notifyDataSetChanged();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                RunningProcesses.killProcesses(activity, apps);
                                int appCount = apps.size();
                                cleaningDone = true;
                                List<String> pkgs = RunningProcesses.getKillableProcesses(activity);
                                if (pkgs != null && pkgs.size() > 0) {
                                    // Takes the count difference before and after killing, e.g. 12
                                    // listed and 4 still killable gives 8. The remaining count is
                                    // stored, so an unchanged list next time counts as nothing to
                                    // clean.
                                    cleanedCount = Math.abs(appCount - pkgs.size());
                                    PrefsHelper.putInt(activity, "clean_app_size", pkgs.size());
                                }
                            }
                        }).start();
                    } else {
                        Toast.makeText(activity, activity.getString(R.string.nothing_clean), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 2:
                    // Removes up to five icons from the head, notifying each removal at position
                    // 0, then rebinds the rest so their positions refresh.
                    if (apps.size() >= 5) {
                        for (int i = 0; i < 5; i++) {
                            apps.remove(0);
                            adapter.notifyItemRemoved(0);
                        }
                    } else {
                        int size = apps.size();
                        for (int i = 0; i < size; i++) {
                            apps.remove(0);
                            adapter.notifyItemRemoved(0);
                        }
                    }
                    adapter.notifyItemRangeChanged(0, apps.size());
                    break;
            }
            super.handleMessage(msg);
        }
    }

    // 距上次清理的日期、小时不同或分钟相差至少1时才需要清理
    private boolean shouldClean(Context context) {
        String currDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
        String cleanTime = PrefsHelper.getString(context, "clean_time", "2017-01-01 00:00:00");
        try {
            String[] nowParts = currDateTime.split(" ");
            String[] cleanParts = cleanTime.split(" ");
            String[] nowFields = nowParts[0].split("-");
            String[] cleanFields = cleanParts[0].split("-");
            // Seconds are never compared. E.g. last 10:15:30 and now 10:15:59 gives false, while
            // now 10:16:02 gives true.
            for (int i = 0; i < nowFields.length; i++) {
                if (Integer.parseInt(nowFields[i]) != Integer.parseInt(cleanFields[i])) return true;
            }
            nowFields = nowParts[1].split(":");
            cleanFields = cleanParts[1].split(":");
            if (Integer.parseInt(nowFields[0]) != Integer.parseInt(cleanFields[0]))
                return true;
            else if (Math.abs(Integer.parseInt(nowFields[1]) - Integer.parseInt(cleanFields[1])) >= 1)
                return true;
        } catch (Exception e) {
            // A stored value that does not split and parse in this shape makes the check return
            // false, so no clean runs.
            return false;
        }
        return false;
    }


    /**
     * Writes the current time under the given key, in the same pattern that shouldClean splits.
     */
    public void recordCleanTime(String TAG) {
        String currDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
        PrefsHelper.putString(activity, TAG, currDateTime);
    }


    Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (progress < 0 || progress > 100 || !animating) return;
            progress++;
            progressView.setProgress(progress);
            progressView.postDelayed(progressRunnable, 40);
            if (apps.size() > 0 && cleaningDone) {
                // Computed once. count is the number of five-icon batches, rounded up, and the
                // steps fit those batches into the progress left before 90. E.g. 12 icons at
                // progress 30 give count 3 and stepSize 20, with batches at 50, 70 and 90.
                if (stepSize == 0) {
                    int count = apps.size() / 5;
                    if (apps.size() % 5 != 0) count++;
                    progressBase = progress;
                    stepSize = Math.max(0, (90 - progress) / count);
                }
                if (progress == (removeBatchIndex * stepSize + progressBase)) {
                    Message message = handler.obtainMessage();
                    message.what = 2;
                    handler.sendMessage(message);
                    removeBatchIndex++;
                }
            }
            // The tick already posted above then finds animating false and returns, which ends the
            // chain.
            if (progress == 100) {
                progress = 0;
                animating = false;
                Intent intent = new Intent(getActivity(), SafeActivity.class);
                getActivity().startActivity(intent);
                getActivity().finish();
                getActivity().overridePendingTransition(R.anim.activity_in, 0);
            }
        }
    };
}
