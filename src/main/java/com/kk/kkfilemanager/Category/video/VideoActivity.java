/*
 * Hosts the video category screen. onCreate places a VideoFragment in the R.id.video_grid
 * container, tints the status bar and installs a custom action bar whose back control finishes the
 * activity. Back presses go to that same fragment, which sets the activity result before
 * finishing. onActivityResult keeps a granted document-tree URI in preferences, and onResume and
 * onPause report page start and end to MobclickAgent.
 */
package com.kk.kkfilemanager.Category.video;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.kk.kkfilemanager.Category.BaseCategoryActivity;
import com.kk.kkfilemanager.FileOperationHub.documents.DocumentHelper;
import com.kk.kkfilemanager.R;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.kk.kkfilemanager.util.PrefUtils;
import com.umeng.analytics.MobclickAgent;

public class VideoActivity extends BaseCategoryActivity {
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        // The fragment is created by class name with no arguments. onBackPressed later looks it up
        // through the same R.id.video_grid id, so the two ids must stay in step.
        getSupportFragmentManager().beginTransaction().replace(R.id.video_grid, Fragment.instantiate(this, VideoFragment.class.getName(), null)).commit();
        if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(true);
        }

        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.titlebar_color);
        // Dark status bar icons on MIUI, looked up by reflection
        Class clazz = this.getWindow().getClass();
        // Any failure here, such as the class or field being absent, is caught and ignored, so the
        // rest of onCreate still runs.
        try {
            Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            int darkModeFlag = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(layoutParams);
            clazz.getMethod("setExtraFlags", int.class, int.class).invoke(this.getWindow(), darkModeFlag, darkModeFlag);
        } catch (Exception ex) {
        }

        this.initActionBar();
    }

    private void initActionBar() {
        ActionBar actionBar;
        (actionBar = this.getActionBar()).setDisplayShowCustomEnabled(true);
        // setDisplayOptions(options, mask) changes only the bits in the mask: with options 0 and
        // mask 10, each bit set in 10 is cleared and all other display options keep their values.
        actionBar.setDisplayOptions(0, 10);
        View customActionBarView = LayoutInflater.from(this).inflate(R.layout.myactionbar, null);
        actionBar.setCustomView(customActionBarView);
        FrameLayout back = (FrameLayout) customActionBarView.findViewById(R.id.back);
        ((TextView) customActionBarView.findViewById(R.id.title)).setText(this.getResources().getString(R.string.category_video));
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                VideoActivity.this.finish();
            }
        });
    }

    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        Window win = this.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        // The same bit is OR-ed in when on is true and masked out with its complement when on is
        // false. The change only takes effect once the attributes are passed back through
        // setAttributes.
        int bits = 67108864;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }

        win.setAttributes(winParams);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            this.finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The returned URI is handled only when DocumentHelper.getSdkVersion() returns exactly 21
        // or 23. Any other value, or a null intent, leaves the result ignored.
        if (data != null && (DocumentHelper.getSdkVersion() == 21 || DocumentHelper.getSdkVersion() == 23)) {
            Uri treeUri = data.getData();
            ContentResolver resolver = this.getContentResolver();
            final int takeFlags = Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION;
            // Read and write grants are taken as persistable so access to the tree survives
            // restarts. The full data string is then saved under ExternalStorageURI.
            resolver.takePersistableUriPermission(treeUri, takeFlags);
            PrefUtils.putString(this, "ExternalStorageURI", data.getDataString());
            (new AlertDialog.Builder(this)).setMessage(R.string.authorized_success).setPositiveButton(R.string.ok, null).create().show();
        }

    }

    /**
     * super.onBackPressed() is not called; the fragment's finishWithResult sets result code -1
     * with the video count and finishes the activity itself.
     */
    public void onBackPressed() {
        ((VideoFragment) this.getSupportFragmentManager().findFragmentById(R.id.video_grid)).finishWithResult();
    }

    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("VideoActivity");
    }

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("VideoActivity");
    }
}
