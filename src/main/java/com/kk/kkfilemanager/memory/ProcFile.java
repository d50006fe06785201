/*
 * A File whose text is read once, in the constructor, from the given path and kept in content, so
 * later uses see that snapshot. It travels through a Parcel as the absolute path followed by the
 * text, and length reports the character count of that text rather than the size on disk.
 */
package com.kk.kkfilemanager.memory;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class ProcFile extends File implements Parcelable {

  public final String content;

  protected ProcFile(Parcel in) {
    // Reads in the order writeToParcel wrote: the path, then the content.
    super(in.readString());
    content = in.readString();
  }

  public static final Parcelable.Creator<ProcFile> CREATOR
      = new Parcelable.Creator<ProcFile>() {
    @Override public ProcFile createFromParcel(Parcel in) {
      return new ProcFile(in);
    }

    @Override public ProcFile[] newArray(int size) {
      return new ProcFile[size];
    }
  };

  @Override public int describeContents() {
    return 0;
  }

  /** read the file contents. */
  protected static String readFileText(String fileName) throws IOException {
    BufferedReader reader = null;
    try {
      StringBuilder built = new StringBuilder();
      reader = new BufferedReader(new FileReader(fileName));
      // Lines are joined with "\n" and no trailing newline: lines "a" and "b" give "a\nb", and an
      // empty file gives "".
      String separator = "";
      String line = reader.readLine();
      while (line != null) {
        built.append(separator).append(line);
        separator = "\n";
        line = reader.readLine();
      }
      return built.toString();
    } finally {
      if (reader != null) {
        reader.close();
      }
    }
  }

  protected ProcFile(String path) throws IOException {
    super(path);
    content = readFileText(path);
  }

  @Override public long length() {
    return content.length();
  }

  @Override public void writeToParcel(Parcel out, int i) {
      out.writeString(getAbsolutePath());
      out.writeString(content);

  }
}
