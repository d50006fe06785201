/*
 * Entry screen for Wi-Fi transfers with three actions. Send opens SelectorActivity, receive opens
 * ReceiveActivity, and share passes this app's installed APK to a share intent. Each tap also logs
 * a click_share_tab_para event with its own label, and onResume and onPause mark the page for the
 * analytics agent. The host activity is cached in onCreateView so the click listeners can use it
 * later.
 */
package com.kk.kkfilemanager.Category.Sender.wifisend.Component.Fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.kk.kkfilemanager.Category.Sender.wifisend.Component.Activity.ReceiveActivity;
import com.kk.kkfilemanager.Category.Sender.wifisend.Selector.SelectorActivity;
import com.kk.kkfilemanager.FileExplorerTabActivity;
import com.kk.kkfilemanager.FileIntents;
import com.kk.kkfilemanager.FileItem;
import com.kk.kkfilemanager.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.swiftp.MyLog;

public class WiFiSenderFragment extends Fragment implements FileExplorerTabActivity.ActionCallback {

    protected MyLog logger = new MyLog(getClass()
            .getName());

    private View rootView;
    private TextView receiveButton;
    private TextView sendButton;
    private TextView shareApkButton;

    private Activity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Cached here because the click listeners below run after onCreateView returns and use it
        // to start activities and log events.
        activity = getActivity();
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.server_control_fragment, container,
                false);

        receiveButton = (TextView) rootView.findViewById(R.id.tv_Receive);
        sendButton = (TextView) rootView.findViewById(R.id.tv_send);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(activity, "click_share_tab_para", "send");
                Intent intent = new Intent(activity, SelectorActivity.class);
                startActivity(intent);
            }
        });

        receiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(activity, "click_share_tab_para","receive");
                Intent intent = new Intent(activity, ReceiveActivity.class);
                startActivity(intent);


            }
        });

        shareApkButton = (TextView) rootView.findViewById(R.id.tv_receive_install_share);
        shareApkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Looks up this app's own package by its literal name. Its sourceDir is the
                    // path of the installed APK, which is shared under a fixed display name.
                    PackageInfo packageInfo = activity.getPackageManager().getPackageInfo("com.kk.kkfilemanager", 0);
                    String sourceDir = packageInfo.applicationInfo.sourceDir;

                    FileItem item = new FileItem();
                    item.path = sourceDir;
                    item.name = "kkfilemanager.apk";

                    ArrayList<FileItem> selectedItems = new ArrayList<>();
                    selectedItems.add(item);

                    // createShareIntent may return null, and then nothing is started. A missing
                    // share target is only logged.
                    Intent intent = FileIntents.createShareIntent(selectedItems);
                    if(intent != null) {
                        try {
                            activity.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                // The share event is logged whether or not the lookup and the share succeeded.
                MobclickAgent.onEvent(activity, "click_share_tab_para","share");

            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause, so every start of this page has an end.
        MobclickAgent.onPageStart("WiFiSenderFragment");
        Log.i("WiFiSenderFragment", "onResume");

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("WiFiSenderFragment");
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

}
