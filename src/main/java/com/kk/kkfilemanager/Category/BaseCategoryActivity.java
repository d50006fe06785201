package com.kk.kkfilemanager.Category;

import android.support.v4.app.FragmentActivity;
import android.view.ActionMode;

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
}
