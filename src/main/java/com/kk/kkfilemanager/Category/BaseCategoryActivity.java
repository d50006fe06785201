package com.kk.kkfilemanager.Category;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.ActionMode;

import com.kk.kkfilemanager.FileOperationHub.documents.DocumentHelper;

/**
 * Base of the category screens. Keeps the current selection ActionMode, which the adapters and
 * controllers start, share and finish through the getter and setter.
 */
public class BaseCategoryActivity extends FragmentActivity {
    private ActionMode actionMode;

    public ActionMode getActionMode() {
        return actionMode;
    }

    public void setActionMode(ActionMode actionMode) {
        this.actionMode = actionMode;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The SD card grant the category's actions asked for through
        // DocumentHelper.requestAuthorization.
        DocumentHelper.onAuthorizationResult(this, requestCode, data);
    }
}
