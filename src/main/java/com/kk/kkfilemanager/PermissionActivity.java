/*
 * Routes the app launch without showing its own UI. Without read-storage permission it opens
 * SplashActivity, otherwise FileExplorerTabActivity, and it finishes itself either way. It also
 * sets up analytics: automatic activity duration tracking is turned off and this page's start and
 * end are reported by hand in onResume and onPause.
 */
package com.kk.kkfilemanager;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.blankj.utilcode.util.PermissionUtils;
import com.umeng.analytics.MobclickAgent;

public class PermissionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only READ_EXTERNAL_STORAGE is checked here.
        if(!PermissionUtils.isGranted(new String[]{"android.permission.READ_EXTERNAL_STORAGE"})){
            startActivity(new Intent(this,SplashActivity.class));
            finish();
        }else{
            startActivity(new Intent(this,FileExplorerTabActivity.class));
            finish();
        }
        //友盟
        MobclickAgent.setScenarioType(getApplicationContext(), MobclickAgent.EScenarioType.E_UM_NORMAL);
        MobclickAgent.openActivityDurationTrack(false);
        // Removing the window background avoids drawing it behind content that is never shown.
        getWindow().setBackgroundDrawable(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("PermissionActivity");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("PermissionActivity");

    }
}
