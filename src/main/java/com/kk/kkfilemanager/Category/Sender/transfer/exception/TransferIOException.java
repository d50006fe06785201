/*
 * A checked IOException subtype, so any handler that catches IOException also catches it; the
 * no-argument form carries no message.
 */
package com.kk.kkfilemanager.Category.Sender.transfer.exception;

import java.io.IOException;

/**
 * 传送过程中的IO异常
 */
public class TransferIOException extends IOException{
	public TransferIOException() {
	}

	public TransferIOException(String detailMessage) {
		super(detailMessage);
	}
}
