package com.kk.kkfilemanager.Category;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.view.ActionMode;

import com.kk.kkfilemanager.FileOperationHub.documents.DocumentHelper;
import com.kk.kkfilemanager.R;
import com.kk.kkfilemanager.util.PrefUtils;
import com.umeng.analytics.MobclickAgent;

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

    /**
     * Keeps the SD-card tree grant that DocumentHelper.requestAuthorization asks for with request
     * code 42, as the other hosts do: on API 21 and 23 it is made persistable and saved under
     * "ExternalStorageURI".
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 42 && data != null && (DocumentHelper.getSdkVersion() == Build.VERSION_CODES.LOLLIPOP
                || DocumentHelper.getSdkVersion() == Build.VERSION_CODES.M)) {
            getContentResolver().takePersistableUriPermission(data.getData(),
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            PrefUtils.putString2(this, "ExternalStorageURI", data.getDataString());
            new AlertDialog.Builder(this).setMessage(R.string.authorized_success)
                    .setPositiveButton(R.string.ok, null).create().show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
