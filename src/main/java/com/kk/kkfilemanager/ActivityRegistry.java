/*
 * Stores activities under string keys in one lazily created shared instance. Registering a key
 * again replaces the activity stored before it.
 */
package com.kk.kkfilemanager;

import android.app.Activity;

import java.util.HashMap;

public class ActivityRegistry {

    private HashMap<String, Activity> activities = new HashMap<String, Activity>();

    private ActivityRegistry() {}

    public void register(String key, Activity activity) {
        activities.put(key, activity);
    }

    private static ActivityRegistry instance;

    public static ActivityRegistry getInstance() {
        if (instance == null)
            instance = new ActivityRegistry();
        return instance;
    }

}
