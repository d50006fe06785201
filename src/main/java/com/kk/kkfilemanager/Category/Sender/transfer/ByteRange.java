/*
 * Represents a byte span of a file as begin and end offsets, built from two numbers, from a whole
 * file, or from a "begin-end" string. Both setters clamp begin to at least 0 and end to at least
 * begin, so every instance keeps 0 <= begin <= end.
 */
package com.kk.kkfilemanager.Category.Sender.transfer;

import java.io.File;
import java.io.Serializable;

public class ByteRange implements Serializable {
    long beginByte;// 开始字节
    long endByte;// 结束字节

    public ByteRange() {

    }

    public ByteRange(long start, long end) {
        // Begin is set while end is still 0, so end is first raised to start and then replaced
        // only if the given end is not lower; (10, 4) becomes 10-10.
        setBeginByte(start);
        setEndByte(end);
    }

    // 静态方法：创建一个包含整个文件的Range对象
    public static ByteRange forFile(String path) {
        // The end is the file length, which File.length() reports as 0 for a missing file.
        return new ByteRange(0, new File(path).length());
    }

    // 构造方法：从字符串中解析开始字节和结束字节
    public ByteRange(String str) {
        // Only the first dash splits; an empty end keeps end equal to begin, so "100-" gives
        // 100-100, and a non-numeric part throws NumberFormatException.
        int index = str.indexOf('-');
        if (index < 0)
            throw new IllegalArgumentException(str);
        String sStart = str.substring(0, index);
        String sEnd = str.substring(index + 1);
        setBeginByte(Long.parseLong(sStart));
        if (sEnd != null && sEnd.length() > 0) {
            setEndByte(Long.parseLong(sEnd));
        }
    }

    // 获取开始字节
    public long getBeginByte() {
        return beginByte;
    }

    // 设置开始字节
    public void setBeginByte(long beginByte) {
        if (beginByte < 0) {
            beginByte = 0;
        }
        this.beginByte = beginByte;
        // Raising end here keeps the invariant when begin moves past it.
        if (this.beginByte > endByte) {
            endByte = beginByte;
        }
    }

    // 获取结束字节
    public long getEndByte() {
        return endByte;
    }

    // 设置结束字节
    public void setEndByte(long endByte) {
        if (endByte < beginByte) {
            this.endByte = beginByte;
        } else {
            this.endByte = endByte;
        }
    }

    // 重写equals方法
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ByteRange) {
            ByteRange range = (ByteRange) obj;
            return range.getBeginByte() == getBeginByte() && range.getEndByte() == getEndByte();
        }
        return false;
    }

    // 重写toString方法
    @Override
    public String toString() {
        return "Range{" +
                "beginByte=" + beginByte +
                ", endByte=" + endByte +
                '}';
    }
}
