/*
 * Lists running processes as RunningAppProcessInfo by one of three means chosen by API level: from
 * /proc entries through AndroidAppProcess on API 22 and 23, from running services on API 24 and
 * up, and from ActivityManager below 22. The logging helpers print only when debugEnabled is set,
 * and that private flag stays false in this class.
 */
package com.kk.kkfilemanager.memory;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.jaredrummler.android.processes.models.AndroidAppProcess;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ProcessLister {

  private static boolean debugEnabled = false;

  /**
   * Formatting runs only when arguments are given, so a message with a literal % and no arguments
   * is logged unchanged.
   */
  public static void log(String message, Object... args) {
    if (debugEnabled) {
      if (args.length != 0) {
        message = String.format(message, args);
      }
      Log.d("AndroidProcesses", message);
    }
  }

  public static void logWithThrowable(Throwable t, String message, Object... args) {
    if (debugEnabled) {
      if (args.length != 0) {
        message = String.format(message, args);
      }
      Log.d("AndroidProcesses", message, t);
    }
  }

  /**
   * Lists the app processes found under /proc.
   */
  public static List<AndroidAppProcess> listProcesses() {
    List<AndroidAppProcess> processes = new ArrayList<AndroidAppProcess>();
    // Numeric directory names under /proc are pids; plain files and other names are skipped.
    File[] files = new File("/proc").listFiles();
    for (File file : files) {
      if (!file.isDirectory()) {
        continue;
      }
      int pid;
      try {
        pid = Integer.parseInt(file.getName());
      } catch (NumberFormatException e) {
        continue;
      }

      // AndroidAppProcess signals a non-app process by an exception; read errors are logged only
      // in debug mode and other exceptions are ignored, so one bad entry never ends the scan.
      try {
        AndroidAppProcess process = new AndroidAppProcess(pid);
        processes.add(process);
      } catch (AndroidAppProcess.NotAndroidAppProcessException e) {
        // Don't add the process
      } catch (IOException e) {
        logWithThrowable(e, "Error reading from /proc/%d.", pid);
      } catch (Exception e) {
        // Ignore
      }
    }
    return processes;
  }

  public static List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses(Context context) {
    // LOLLIPOP_MR1 is API 22 and N is API 24, so this branch covers 22 and 23.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
      List<AndroidAppProcess> list = listProcesses();
      List<ActivityManager.RunningAppProcessInfo> appProcessInfoList = new ArrayList<>();
      for (AndroidAppProcess process : list) {
        // The process name is also the only pkgList entry, and uid is copied from the /proc data.
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(process.name, process.pid, new String[]{process.name});
        info.uid = process.uid;
        appProcessInfoList.add(info);
      }
      return appProcessInfoList;
    }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      return getRunningServiceProcesses(context);
    } else {
      ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
      return am.getRunningAppProcesses();
    }
  }

  public static List<ActivityManager.RunningAppProcessInfo> getRunningServiceProcesses(Context context) {
    List<ActivityManager.RunningAppProcessInfo> list = new ArrayList<>();
    try {
      ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
      List<String> names = new ArrayList<>();
      // Reads at most 100 services and reports each base process name once; the app's own package
      // is skipped.
      for (ActivityManager.RunningServiceInfo serviceInfo:manager.getRunningServices(100)) {
        String processName = stripProcessSuffix(serviceInfo.process);
        if (names.contains(processName) || processName.equals(context.getPackageName())) continue;
        // Started services (FLAG_STARTED, bit 0x1) with bit 0x80 clear are skipped.
        if ((serviceInfo.flags&ActivityManager.RunningServiceInfo.FLAG_STARTED) != 0 && (serviceInfo.flags&0x80) == 0) continue;
        ActivityManager.RunningAppProcessInfo appProcessInfo = new ActivityManager.RunningAppProcessInfo(processName, serviceInfo.pid, new String[]{processName});
        appProcessInfo.uid = serviceInfo.uid;
        list.add(appProcessInfo);
        names.add(processName);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    return list;
  }

  /**
   * Example: "com.example:remote" gives "com.example"; a name without ':' comes back unchanged.
   */
  private static String stripProcessSuffix(String process) {
    if (process.contains(":")) {
      return process.split(":")[0];
    }
    return process;
  }

}
