/*
 * Callbacks the presenter uses to find views and leave the screen.
 */
package com.kk.kkfilemanager.FileOperationHub.Presenter;

import android.view.View;

public interface FileOperationView {
	public View findView(int id);
	public void goBack();
}
