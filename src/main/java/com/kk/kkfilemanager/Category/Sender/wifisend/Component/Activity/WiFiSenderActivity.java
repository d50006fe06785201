/*
 * Hosts WiFiSenderFragment, the send and receive entry screen, in the server_sender container
 * under an action bar with an up arrow. onCreate applies a translucent, tinted status bar and
 * tries to set dark status bar icons. onActivityResult keeps storage access that a document picker
 * result grants. onResume and onPause report this page to the analytics agent in matching pairs.
 */
package com.kk.kkfilemanager.Category.Sender.wifisend.Component.Activity;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import com.kk.kkfilemanager.Category.Sender.wifisend.Component.Fragment.WiFiSenderFragment;
import com.kk.kkfilemanager.FileOperationHub.documents.DocumentHelper;
import com.kk.kkfilemanager.R;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.kk.kkfilemanager.util.PrefUtils;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class WiFiSenderActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.server_control_activity);

        // The translucent flag exists only from API 19. Older devices get only the tint below.
        if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(true);
        }
        // SystemBarTintManager paints the area behind the status bar with titlebar_color.
        SystemBarTintManager mTintManager = new SystemBarTintManager(this);
        mTintManager.setStatusBarTintEnabled(true);
        mTintManager.setStatusBarTintResource(R.color.titlebar_color);

        // MIUI only: dark status bar icons; fails silently elsewhere
        Class<?> cls = getWindow().getClass();
        try {
            int darkModeFlag = 0;
            Class<?> layoutParams = Class
                    .forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams
                    .getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            darkModeFlag = field.getInt(layoutParams);
            Method method = cls.getMethod("setExtraFlags", int.class,
                    int.class);
            method.invoke(getWindow(), darkModeFlag, darkModeFlag);
        } catch (Exception e) {
        }


        // attach a new Fragment to display the server state
        Fragment fragment = new WiFiSenderFragment();
        // replace, rather than add, leaves a single WiFiSenderFragment in the container even when
        // the activity is recreated and the framework restores an earlier one.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.server_sender, fragment);
        ft.commit();
        ActionBar actionBar = getActionBar();
        actionBar.show();
        // The up arrow is handled in onOptionsItemSelected, where it closes this activity.
        actionBar.setDisplayHomeAsUpEnabled(true);
    }
    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                // Returning true marks the home press as handled, so the superclass does not see
                // it.
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @TargetApi(19)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData){
        // Acts only when a result intent is present, DocumentHelper reports exactly LOLLIPOP or M,
        // and the request code is 42.
        if (resultData != null) {
            if (DocumentHelper.getSdkVersion() == Build.VERSION_CODES.LOLLIPOP || DocumentHelper.getSdkVersion() == Build.VERSION_CODES.M){
                if(requestCode == 42){
                    // Taking persistable read and write grants keeps access to the chosen URI
                    // across restarts. The URI string is then saved under the "ExternalStorageURI"
                    // preference and a success dialog is shown.
                    this.getContentResolver().takePersistableUriPermission(resultData.getData(),
                            Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    PrefUtils.putString(this, "ExternalStorageURI", resultData.getDataString());
                    new AlertDialog.Builder(WiFiSenderActivity.this)
                            .setMessage(R.string.authorized_success)
                            .setPositiveButton(R.string.ok, null)
                            .create()
                            .show();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume starts the session and the page named WiFiSenderActivity, and onPause ends
        // both, so the two methods must stay paired.
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("WiFiSenderActivity");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("WiFiSenderActivity");
    }


}
