/*
 * Turns the stored white-list JSON, an array of objects with "appName" and "appPackageName", into
 * AppEntry objects, each with that app's icon from the PackageManager.
 */
package com.kk.kkfilemanager.memory;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WhiteList {

    public static List<Object> cachedItems = new ArrayList<>();
    public static List<Object> pendingItems = new ArrayList<>();

    public static int limit = 100;

    public static List<AppEntry> parseWhiteList(String info, Context context) {
        List<AppEntry> whiteList = new ArrayList<AppEntry>();
        // Null or empty input gives an empty list without any parsing.
        if(info == null || info.equals("")) return whiteList;
        PackageManager manager = context.getPackageManager();
        // A JSONException, from bad JSON or a missing key, stops parsing and returns the entries
        // read so far.
        try {
            JSONArray array = new JSONArray(info);
            for (int i = 0; i < array.length(); i++) {
                Drawable drawable = null;
                AppEntry entry = new AppEntry();
                JSONObject object = array.getJSONObject(i);
                String appName = object.getString("appName");
                String appPackageName = object.getString("appPackageName");

                // An app no longer installed keeps a null icon but is still added to the list.
                try {
                    drawable = manager.getApplicationIcon(appPackageName);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                entry.setName(appName);
                entry.setPackageName(appPackageName);
                entry.setIcon(drawable);

                whiteList.add(entry);
            }

        } catch (JSONException e) {
        }

        return whiteList;
    }


}
