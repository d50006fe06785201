/*
 * Holds shared static state: the mount reader singleton and currentName.
 */
package com.kk.kkfilemanager.clear;

public class AppGlobals {
    public static VoldFstabReader mountReader=VoldFstabReader.getInstance();
    public static String currentName;

}
