/*
 * Thin wrappers that read and write string and boolean values in the app's default
 * SharedPreferences, fetching the preferences object on every call. getStringOrEmpty returns an
 * empty string for a missing key; the other getters return the default passed in.
 */
package com.kk.kkfilemanager.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PrefUtils {

    public static String getString(Context context,String name,String defaultval){
        SharedPreferences pref= PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getString(name,defaultval);
    }
    public static String getStringOrEmpty(Context context,String name){
        SharedPreferences pref= PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getString(name,"");
    }
    public static void putString(Context context,String name,String value){
        SharedPreferences pref= PreferenceManager.getDefaultSharedPreferences(context);
        // commit writes synchronously on the calling thread. putBoolean uses apply, which writes
        // in the background.
        pref.edit().putString(name,value).commit();
    }
    public static boolean getBoolean(Context context,String name,boolean defaultval){
        SharedPreferences pref= PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getBoolean(name,defaultval);
    }
    public static void putBoolean(Context context,String name,boolean value){
        SharedPreferences pref= PreferenceManager.getDefaultSharedPreferences(context);
        // apply updates the in-memory copy at once, so a getBoolean right after sees the new value
        // even before it reaches disk.
        pref.edit().putBoolean(name,value).apply();
    }
}
