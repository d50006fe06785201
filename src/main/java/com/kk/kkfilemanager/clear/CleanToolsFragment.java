/*
 * Hosts two tappable panels from safe_layout: one opens MemoryActivity for phone boost, and the
 * other opens CleanJunkActivity for junk cleaning. Taps that ClickThrottle.isRapidClick flags are
 * ignored. Each accepted tap also records an analytics event through MobclickAgent.
 */
package com.kk.kkfilemanager.clear;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.kk.kkfilemanager.R;
import com.kk.kkfilemanager.util.ClickThrottle;
import com.kk.kkfilemanager.memory.MemoryActivity;
import com.umeng.analytics.MobclickAgent;

/**
 *
 * Entry screen for phone boost and junk cleaning
 */
public class CleanToolsFragment extends Fragment {
    private AppCompatActivity activity;

    private RelativeLayout phoneBoostLayout;
    private RelativeLayout cleanGarbageLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast throws ClassCastException if the host activity is not an AppCompatActivity.
        activity = (AppCompatActivity) getActivity();
        View view = inflater.inflate(R.layout.safe_layout, container, false);
        initViews(view);
        return view;
    }

    /**
     * Only calls through to the base class; nothing extra happens on stop.
     */
    @Override
    public void onStop() {
        super.onStop();
    }


    private void initViews(View view) {
        phoneBoostLayout = (RelativeLayout) view.findViewById(R.id.phone_boost);
        cleanGarbageLayout = (RelativeLayout) view.findViewById(R.id.clean_garbage);

        phoneBoostLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap flagged as rapid starts no activity and logs no event.
                if(!ClickThrottle.isRapidClick()){
                    getActivity().startActivity(new Intent(getActivity(), MemoryActivity.class));
                    // The event is logged only after the activity has been started.
                    MobclickAgent.onEvent(getActivity(), "antivirus_click_boost");
                }
            }
        });

        cleanGarbageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ClickThrottle.isRapidClick()){
                    getActivity().startActivity(new Intent(getActivity(), CleanJunkActivity.class));
                    MobclickAgent.onEvent(getActivity(), "antivirus_click_junk");
                }
            }
        });

    }
}
