package com.kk.kkfilemanager.memory;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Result page of a boost: hosts BoostFragment, which reads the last result from "boost_data".
 * It closes itself on the broadcast "finish_boost_activity".
 */
public class BoostActivity extends AppCompatActivity {

    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored BoostFragment is already attached, so only a fresh start adds one.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new BoostFragment())
                    .commit();
        }
        registerReceiver(finishReceiver, new IntentFilter("finish_boost_activity"));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(finishReceiver);
        super.onDestroy();
    }
}
