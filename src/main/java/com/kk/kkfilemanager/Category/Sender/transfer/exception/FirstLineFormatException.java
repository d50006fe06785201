/*
 * Unchecked exception for a malformed first line, so callers need not declare it; the no-argument
 * constructor supplies a fixed default message.
 */
package com.kk.kkfilemanager.Category.Sender.transfer.exception;

/**
 * 第一行数据错误。
 */
public class FirstLineFormatException extends RuntimeException{
	public FirstLineFormatException() {
		super("首行格式化错误");
	}

	public FirstLineFormatException(String message) {
		super(message);
	}
}
