package com.kk.kkfilemanager.Category.Sender.wifisend.selection;

import com.kk.kkfilemanager.Category.Sender.wifisend.model.TransferItem;

import java.util.Collection;

/**
 * A tab of the file picker: hands out what is selected in it and can forget the selection.
 */
public interface SelectionProvider {
    /**
     * One new TransferItem per selected file.
     */
    Collection<TransferItem> getSelectedFiles();

    void clearSelection();
}
