/*
 * Shows a full-screen splash while it obtains storage permission, then opens
 * FileExplorerTabActivity after a one-second delay. Permission is checked whenever the window
 * gains focus and again on restart. The first time, a custom explanation dialog appears,
 * remembered by the "show_permission_dialog" preference; later the PermissionUtils request runs
 * directly. Granting posts the delayed launch. Denial finishes the activity, unless something was
 * denied forever, in which case PermissionRationale is shown. Several paths can post the launch,
 * so each posted runnable first checks isFinishing.
 */
package com.kk.kkfilemanager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.PermissionUtils;
import com.kk.kkfilemanager.util.PermissionRationale;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class SplashActivity extends AppCompatActivity {

    /**
     * Reads "Permission needed" while waiting and the app name once permission is granted.
     */
    private TextView statusText;
    /**
     * Tracks whether the dialog's storage detail section is open; clicking the storage row flips
     * it.
     */
    private boolean detailsExpanded;
    /**
     * Screen height divided by width in pixels; for example 2960 by 1440 gives about 2.06, which
     * selects the tall dialog layout.
     */
    private float aspectRatio;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        // Multiplying by 1.0f makes the division below a float division instead of integer
        // division.
        float widthPx=getResources().getDisplayMetrics().widthPixels*1.0f;
        float heightPx=getResources().getDisplayMetrics().heightPixels*1.0f;
        aspectRatio=heightPx/widthPx;
        statusText = (TextView) findViewById(R.id.text);
        getWindow().setBackgroundDrawable(null);

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning from another screen, such as system settings, checks permission again. Focus
        // also comes back then, so onWindowFocusChanged can post a second launch, which the
        // isFinishing guard drops.
        if (!PermissionUtils.isGranted(new String[]{"android.permission.READ_EXTERNAL_STORAGE"})) {
            statusText.setText("Permission needed");
            requestStoragePermission();
        } else {
            statusText.setText(getResources().getString(R.string.app_name));
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Several hooks can post this launch; only the first one runs it.
                    if (isFinishing()) return;
                    startActivity(new Intent(SplashActivity.this, FileExplorerTabActivity.class));
                    finish();
                }
            }, 1000);

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("SplashActivity");

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("SplashActivity");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Losing focus does nothing; only regaining it triggers the check.
        if (hasFocus) {
            if (!PermissionUtils.isGranted(new String[]{"android.permission.READ_EXTERNAL_STORAGE"})) {
                statusText.setText("Permission needed");
                // The preference defaults to true, so the first focus without permission shows the
                // explanation dialog. It is set to false right afterwards, so every later focus
                // gain goes straight to the system request.
                if(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("show_permission_dialog",true)){
                    showPermissionDialog();
                    PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("show_permission_dialog",false).apply();
                }else{
                    requestStoragePermission();
                }
            } else {
                statusText.setText(getResources().getString(R.string.app_name));
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing()) return;
                        startActivity(new Intent(SplashActivity.this, FileExplorerTabActivity.class));
                        finish();
                    }
                }, 1000);

            }
        }
    }

    private void requestStoragePermission() {
        // The whole STORAGE group is requested, although only read access is checked elsewhere.
        PermissionUtils.permission("android.permission-group.STORAGE").rationale(new PermissionUtils.OnRationaleListener()
        {
            public void rationale(final PermissionUtils.OnRationaleListener.ShouldRequest perm) {
                    // Whenever the library asks for a rationale, the request is repeated
                    // immediately with no explanation shown.
                    perm.again(true);

            }
        }).callback(new PermissionUtils.FullCallback()
        {
            public void onGranted(final List<String> granted) {
                // The launch is posted only when at least one permission was actually granted.
                if (!granted.isEmpty()) {
                     statusText.setText(getResources().getString(R.string.app_name));
                     new Handler().postDelayed(new Runnable() {
                         @Override
                         public void run() {
                             if (isFinishing()) return;
                             startActivity(new Intent(SplashActivity.this, FileExplorerTabActivity.class));
                             finish();
                         }
                     }, 1000);
                }
            }

            public void onDenied(final List<String> deniedForever, final List<String> denied) {
                // With permissions denied forever, the rationale is shown and the splash stays
                // open; an ordinary denial closes the splash.
                if(!deniedForever.isEmpty()){
                     PermissionRationale.show();
                }else{
                    finish();
                }
            }
        }).theme(new PermissionUtils.ThemeCallback() {
            @Override
            public void onActivityCreate(Activity activity) {
                // Makes the library's own permission activity full screen, matching the splash.
                com.blankj.utilcode.util.ScreenUtils.setFullScreen(activity);
            }
        }).request();
    }

    private void showPermissionDialog() {
        if(hasWindowFocus()){
            View dialogView;
            // A ratio above 1.9 picks the layout made for tall screens; any other ratio uses the
            // standard one.
            if(aspectRatio>1.9){//s8屏幕
                dialogView=View.inflate(this,R.layout.dialog_permission_s8,null);
            }else{
                dialogView=View.inflate(this,R.layout.dialog_permission,null);
            }

            final TextView textAccept=(TextView) dialogView.findViewById(R.id.permission_accept);
            LinearLayout layoutStorage=(LinearLayout) dialogView.findViewById(R.id.permission_storage);
            final LinearLayout layoutStorageDetail=(LinearLayout) dialogView.findViewById(R.id.permission_storage_detail);
            final ImageView iconStorage=(ImageView) dialogView.findViewById(R.id.permission_storage_icon);
            final View storageDivider=dialogView.findViewById(R.id.permission_storage_divider);
            final Dialog dialog=new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
            dialog.setContentView(dialogView);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            // getIdentifier returns 0 when the platform has no such divider, findViewById then
            // gives null, and the colour change is skipped.
            View divider=dialog.findViewById(getResources().getIdentifier("android:id/titleDivider",null,null));
            if (divider != null) {
                divider.setBackgroundColor(Color.TRANSPARENT);
            }
            textAccept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The request starts before the dialog is dismissed, and accepting is the only
                    // way to close the dialog.
                    requestStoragePermission();
                    dialog.dismiss();
                }
            });
            textAccept.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_MOVE:
                            textAccept.setTextColor(Color.WHITE);
                            textAccept.setBackgroundResource(R.drawable.permission_btn_pressed);
                            break;
                        case MotionEvent.ACTION_UP:
                            // Restores the normal text colour and background when the finger
                            // lifts.
                            textAccept.setTextColor(0xff1996ff);
                            textAccept.setBackgroundResource(R.drawable.permission_btn_normal);
                            break;
                    }
                    // Returning false leaves the event unconsumed, so the click listener above
                    // still fires after ACTION_UP.
                    return false;
                }
            });
            layoutStorage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opening shows the details, flips the arrow up and hides the divider; closing
                    // reverses all three.
                    if(!detailsExpanded){
                        layoutStorageDetail.setVisibility(View.VISIBLE);
                        iconStorage.setImageResource(R.drawable.ic_permission_up);
                        storageDivider.setVisibility(View.GONE);
                        detailsExpanded=true;
                    }else{
                        layoutStorageDetail.setVisibility(View.GONE);
                        iconStorage.setImageResource(R.drawable.ic_permission_down);
                        storageDivider.setVisibility(View.VISIBLE);
                        detailsExpanded=false;
                    }
                }
            });
            // If the window can no longer show a dialog, the exception is printed and the splash
            // continues without it.
            try{
                dialog.show();
            }catch(Exception e){
                e.printStackTrace();
            }
            // The size is set after show so the dialog window fills the whole screen.
            WindowManager.LayoutParams params=dialog.getWindow().getAttributes();
            params.width=WindowManager.LayoutParams.MATCH_PARENT;
            params.height=WindowManager.LayoutParams.MATCH_PARENT;
            // Back presses and outside touches are ignored, so only the accept button closes the
            // dialog.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().setAttributes(params);
        }
    }

}
