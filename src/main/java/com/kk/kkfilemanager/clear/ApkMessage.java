/*
 * Holds one APK file's name, package, path, icon, install flag and byte size, all set once in the
 * constructor and read through getters. getFormattedSize turns the size into a label for display.
 */
package com.kk.kkfilemanager.clear;

import android.graphics.drawable.Drawable;

import java.text.DecimalFormat;

public class ApkMessage {

	/** 软件名称 */
	private String appName;
	/** 包名 */
	private String packageName;
	/** 软件文件路径 */
	private String apkFilePath;
	/** 软件图片 */
	private Drawable icon;
	/** 是否安装了 */
	private boolean installed;
	/** 软件的大小 */
	private long size;

	public ApkMessage(String nName, String nPackageName, String nApkFilePath, long nSize, boolean nIsInstall, Drawable nIcon) {
		this.appName = nName;
		this.packageName = nPackageName;
		this.apkFilePath = nApkFilePath;
		this.size = nSize;
		this.installed = nIsInstall;
		this.icon = nIcon;
	}

	public String getAppName() {
		return appName;
	}

	/**
	 * Picks the unit by integer division. Under 1024 bytes, or negative, it prints raw bytes, e.g.
	 * 500 → "500B". Under 1 MiB it prints KB, e.g. 1536 → "1.50KB". Anything larger prints MB with
	 * no bigger unit, e.g. 3145728 → "3.00MB".
	 */
	public String getFormattedSize() {
		DecimalFormat format = new DecimalFormat("0.00");
		if (size / 1024 <= 0) {  //B
			return size + "B";
		} else if (size / (1024 * 1024) <= 0) {  //KB
			return format.format(1.0 * size / 1024) + "KB";
		} else {  //MB
			return format.format(1.0 * size / 1024 / 1024) + "MB";
		}
	}

	public String getApkFilePath() {
		return apkFilePath;
	}

	public boolean isInstalled() {
		return installed;
	}

	public Drawable getIcon() {
		return icon;
	}

	public long getSize() {
		return size;
	}

	@Override
	public String toString() {
		return "ApkMessage [nName=" + appName + ", mPackageName=" + packageName + ", mSize=" + size + ", mApkFilePath=" + apkFilePath + ", mIsInstall="
				+ installed + ", mIcon=" + icon + "]";
	}

}
