/*
 * Reads vold.fstab from the etc directory under the system root and turns one of its lines that
 * start with "dev_mount" into a MountInfo. A single lazily created instance is shared. Each
 * getPrimaryMount call re-reads the file into mountLines, takes the first matching line and writes
 * its fields into one reused MountInfo, so every caller receives the same object.
 */
package com.kk.kkfilemanager.clear;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

public class VoldFstabReader {
	private static VoldFstabReader instance = null;
	public final String prefix = "dev_mount";
	private final File fstabFile;

	private MountInfo mountInfo;
	private ArrayList<String> mountLines;

	private final int PATH_FIELD = 1;
	private final int TYPE_FIELD = 2;
	private final int LABEL_FIELD = 3;
	private final int DEVICE_FIELD = 4;
	private final int PRIMARY_LINE = 0;

	public VoldFstabReader() {
		mountLines = new ArrayList<>();
		fstabFile = new File(Environment.getRootDirectory().getAbsoluteFile() + File.separator + "etc" + File.separator + "vold.fstab");
	}

	public static VoldFstabReader getInstance() {
		if(instance == null)
			instance = new VoldFstabReader();
		return instance;
	}

	/**
	 * Returns null when the requested line does not exist. When the file cannot be read,
	 * mountLines has already been cleared, so that case also returns null.
	 */
	private MountInfo loadMountInfo(int numLine) {
		if(mountInfo == null)
			mountInfo = new MountInfo();
		try {
			loadFstabLines();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if(numLine >= mountLines.size())
			return null;
		// The line is split on single spaces, so "a b c d e" gives path b, type c, label d and
		// device e. Repeated spaces yield empty fields, and a short line stops at the first
		// missing field, leaving later fields as set by the previous call.
		String[] components = mountLines.get(numLine).split(" ");
		try {
			mountInfo.setPath(components[PATH_FIELD]);
			mountInfo.setLabel(components[LABEL_FIELD]);
			mountInfo.setType(components[TYPE_FIELD]);
			mountInfo.setDevice(components[DEVICE_FIELD]);
		} catch (ArrayIndexOutOfBoundsException ignored) {
		}
		return mountInfo;
	}

	private void loadFstabLines() throws IOException {
		// The list is cleared before the file is opened, so a failed read leaves it empty instead
		// of holding stale lines.
		mountLines.clear();
		String line;
		BufferedReader bf = new BufferedReader(new FileReader(fstabFile));
		while((line = bf.readLine()) != null) {
			if(line.startsWith(prefix))
				mountLines.add(line);
		}
		bf.close();
		mountLines.trimToSize();
	}

	public MountInfo getPrimaryMount() {
		return loadMountInfo(PRIMARY_LINE);
	}

	public class MountInfo {
		private String path;
		private String label;
		private String type;
		private String device;

		public void setPath(String path) {
			this.path = path;
		}

		public void setLabel(String label) {
			this.label = label;
		}

		@SuppressWarnings("unused")
		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public void setDevice(String device) {
			this.device = device;
		}
	}
}
