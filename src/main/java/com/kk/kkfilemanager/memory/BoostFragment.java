/*
 * Fragment that shows the result of the last boost and two tappable entries: one only shows a
 * toast, the other opens CleanJunkActivity and logs an analytics event. The result text comes from
 * the "boost_data" preference, read once when the view is created.
 */
package com.kk.kkfilemanager.memory;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kk.kkfilemanager.R;
import com.kk.kkfilemanager.util.ClickThrottle;
import com.kk.kkfilemanager.clear.CleanJunkActivity;
import com.umeng.analytics.MobclickAgent;

public class BoostFragment extends Fragment {
    private AppCompatActivity activity;
    private RelativeLayout virusItem,garbageItem;
    private TextView boostText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (AppCompatActivity) getActivity();

        View view = inflater.inflate(R.layout.boost_layout,container,false);
        initViews(view);
        return view;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void initViews(View view) {

        boostText = (TextView) view.findViewById(R.id.boost_text);
        // An empty or absent "boost_data" value shows "Boosted"; otherwise the one_clean string, a
        // space and the stored text are shown.
        String data = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("boost_data","");
        if(data.equals("")) {
            boostText.setText("Boosted");
        }
        else {
            boostText.setText(getResources().getString(R.string.one_clean) + " " + data);
        }




        virusItem = (RelativeLayout) view.findViewById(R.id.phone_virus);
        garbageItem = (RelativeLayout) view.findViewById(R.id.clean_garbage);

        virusItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that ClickThrottle reports as rapid are dropped, here and in the junk entry
                // below.
                if (!ClickThrottle.isRapidClick()) {
                    Toast.makeText(getActivity(), "Planning feature", Toast.LENGTH_SHORT).show();
                }
            }
        });

        garbageItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ClickThrottle.isRapidClick()) {
                    // The junk screen is started from the host activity, and the event is logged
                    // only for taps that pass the throttle.
                    getActivity().startActivity(new Intent(getActivity(), CleanJunkActivity.class));
                    MobclickAgent.onEvent(getActivity(), "antivirus_click_junk");
                }
            }
        });
    }
}
