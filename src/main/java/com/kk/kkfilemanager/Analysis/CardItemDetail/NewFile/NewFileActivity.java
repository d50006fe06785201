/*
 * Hosts RecentFileFragment under the same tinted status bar setup as the analysis screen. It keeps
 * an ActionMode for callers through its getter and setter. onActivityResult persists the access
 * grant on a returned URI and saves that URI on two API levels. onResume and onPause report the
 * page to MobclickAgent.
 */
package com.kk.kkfilemanager.Analysis.CardItemDetail.NewFile;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.ActionMode;
import android.view.Window;
import android.view.WindowManager;

import com.kk.kkfilemanager.FileOperationHub.documents.DocumentHelper;
import com.kk.kkfilemanager.R;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.kk.kkfilemanager.util.PrefUtils;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class NewFileActivity extends FragmentActivity {
    /**
     * Holds whatever action mode a caller set; it stays null until setActionMode is called.
     */
    ActionMode actionMode;

    public void setActionMode(ActionMode mActionMode) {
        this.actionMode = mActionMode;
    }

    public ActionMode getActionMode() {
        return this.actionMode;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_file);
        if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(true);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.titlebar_color);// 通知栏所需颜色
        // Reflective lookups are tried and any failure is ignored, so windows without that method
        // keep the default status bar.
        Class clazz = getWindow().getClass();
        try {
            @SuppressWarnings("rawtypes")
            Class layoutParams = Class
                    .forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams
                    .getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            @SuppressWarnings("unchecked")
            int darkModeFlag = field.getInt(layoutParams);
            @SuppressWarnings("unchecked")
            Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
            extraFlagField.invoke(getWindow(), darkModeFlag, darkModeFlag);

        } catch (Exception ignored) {
        }
        // The fragment goes into R.id.new_file; replace swaps out any fragment already there.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.new_file, new RecentFileFragment(), null)
                .commit();
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        // Only the translucent status bit changes; the other flags keep their values.
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        // A null result, as from a cancelled picker, does nothing. requestCode and resultCode are
        // not checked. Only on API 21 and 23 is the returned URI kept: its read and write grant is
        // made persistable so it lasts across restarts, and its string is saved under
        // "ExternalStorageURI".
        if (resultData != null) {
            if (DocumentHelper.getSdkVersion() == Build.VERSION_CODES.LOLLIPOP || DocumentHelper.getSdkVersion() == Build.VERSION_CODES.M){
                // getData is passed straight on, so the result Intent must carry a URI.
                getContentResolver().takePersistableUriPermission(resultData.getData(), Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                PrefUtils.putString(this, "ExternalStorageURI", resultData.getDataString());
                // The dialog's OK button has a null listener, so it only closes the dialog.
                new AlertDialog.Builder(this).setMessage(R.string.authorized_success).setPositiveButton(R.string.ok, null).create().show();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Page start and end share the name NewFileActivity so the two calls pair up.
        MobclickAgent.onPageStart("NewFileActivity");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("NewFileActivity");
    }
}
