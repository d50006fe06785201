/*
 * Static helpers that query the PackageManager with no extra flags for installed applications and
 * return either the raw ApplicationInfo list or just the package names. The names come either from
 * every application or only from those without the system flag, and each call runs a fresh query.
 */
package com.kk.kkfilemanager.Category.apk.packages;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class InstalledAppLister {
   public static List<ApplicationInfo> getInstalledApps(PackageManager pManager){
	    List<ApplicationInfo> installedApps = pManager.getInstalledApplications(0);
	    return installedApps;
   }
   public static ArrayList<String> getNonSystemPackageNames(PackageManager pManager){
	   List<ApplicationInfo> installedApps = pManager.getInstalledApplications(0);
	   ArrayList<String> packageNames = new ArrayList<String>();
	   for (ApplicationInfo packageInfo : installedApps) {
		    // The masked value is 0 for an app without FLAG_SYSTEM and positive when the flag is
		    // set, so only apps without the flag are kept.
		    if ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
		    	packageNames.add(packageInfo.packageName);
		    }
		}
	   return packageNames;
   }
   public static ArrayList<String> getAllPackageNames(PackageManager pManager){
	   List<ApplicationInfo> installedApps = pManager.getInstalledApplications(0);
	   ArrayList<String> packageNames = new ArrayList<String>();
	   for (ApplicationInfo packageInfo : installedApps) {
		    	packageNames.add(packageInfo.packageName);
		    }
	   return packageNames;
}
}
