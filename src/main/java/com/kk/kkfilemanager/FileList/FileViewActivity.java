/*
 * Hosts a FileFragment that browses one directory. It passes the "storage_path" and "from_path"
 * intent extras to the fragment as its "path" and "from" arguments. onCreate also tints the status
 * bar, tries a vendor-specific dark status-bar flag through reflection, and forces the overflow
 * menu button to show. The activity holds the ActionMode that FileItemViews starts and clears. The
 * back key goes to the fragment first, and the activity finishes only if the fragment does not
 * consume it. Activity results are forwarded to DocumentHelper.
 */
package com.kk.kkfilemanager.FileList;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;

import com.kk.kkfilemanager.FileOperationHub.documents.DocumentHelper;
import com.kk.kkfilemanager.R;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class FileViewActivity extends FragmentActivity {
    /**
     * Null whenever no contextual mode is active. CheckboxClickListener sets it after starting a
     * mode, and OperationCallback sets it back to null when the mode is destroyed.
     */
    ActionMode actionMode;
    private FileFragment fileFragment;
    public void setActionMode(ActionMode actionMode) {
        this.actionMode = actionMode;
    }

    public ActionMode getActionMode() {
        return actionMode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fileview);
        // The translucent status flag exists only from KitKat on, so older versions skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }


        // Colors the status bar area with the title bar color.
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        // enable status bar tint
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.titlebar_color);

        //小米流 设置深色状态栏 文字变成深色
        Class windowClass = getWindow().getClass();
        // The vendor window class and its flag are looked up by reflection. Where they do not
        // exist the lookup throws, the exception is printed, and the default status bar text color
        // stays.
        try {
            //miui
            Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            int darkModeFlag = field.getInt(layoutParams);
            Method extraFlags = windowClass.getMethod("setExtraFlags", int.class,int.class);
            extraFlags.invoke(getWindow(),darkModeFlag,darkModeFlag);

        } catch (Exception e) {
            e.printStackTrace();
        }


        //强制显示溢出菜单按钮
        disablePermanentMenuKey();

        // Each onCreate builds a new fragment from the current intent extras; replace puts it in
        // place of any fragment already in the container.
        fileFragment = new FileFragment();
        String fileDirPath = getIntent().getStringExtra("storage_path");

        String fromPath = getIntent().getStringExtra("from_path");

        Bundle args = new Bundle();
        args.putString("path", fileDirPath);
        args.putString("from", fromPath);
        fileFragment.setArguments(args);

        getSupportFragmentManager().beginTransaction().replace(R.id.fileview_main_page, fileFragment,null).commit();

    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        // With on true the translucent bit is OR-ed into the window flags, and with on false it is
        // masked out; other flag bits are left unchanged.
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("FileViewActivity");
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("FileViewActivity");
    }
    /**
     * The exit animation is search_out, with no enter animation for the activity shown next.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.search_out);
    }
    /**
     * 让系统认为设备没有实体菜单键，从而始终显示溢出菜单按钮
     */
    private void disablePermanentMenuKey() {//私有方法，不公开
        try {
            ViewConfiguration mConfig = ViewConfiguration.get(this);
            // sHasPermanentMenuKey is a private static field, so setAccessible is needed and the
            // instance passed to setBoolean has no effect. If the field cannot be found, the
            // exception is caught and the menu key check is left as the system set it.
            Field mHasPermanentMenuKey = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");//Field用来封装类中某个成员
            if (mHasPermanentMenuKey != null) {
                mHasPermanentMenuKey.setAccessible(true);//当需要反射时，flag SetAccessible可以允许反射按照预期工作即你确信可以访问
                mHasPermanentMenuKey.setBoolean(mConfig, false);//set属性 get属性值
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Results from other requests also reach DocumentHelper, which receives the requestCode along
     * with the data.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The SD card grant the file list asked for through DocumentHelper.requestAuthorization.
        DocumentHelper.onAuthorizationResult(this, requestCode, data);
    }

    /**
     * Back is offered to the fragment first, for example so it can go up a level. The activity
     * finishes only when handleBackPressed returns false. The key is reported as handled either
     * way, so the default back handling never runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)   {
        switch(keyCode){
            case KeyEvent.KEYCODE_BACK:
                //按下返回键
                if(!fileFragment.handleBackPressed()){
                    FileViewActivity.this.finish();
                }
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
