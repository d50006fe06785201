package com.kk.kkfilemanager.Category.Sender.wifisend.model;

/**
 * Where one transfer item stands. AllFinish and Error with a null id speak for the whole transfer.
 */
public enum TransferState {
    SendingBegin, // 选中，尚未开始
    Sending,      // 传送中
    Finish,       // 此文件完成
    Error,        // 出错
    AllFinish     // 全部完成
}
