/*
 * Shows this device's icon and model name while a hotspot is being set up, with a status line that
 * follows its progress. onViewCreated fills the header from SenderSettings and starts on the
 * initializing text. onStateChanged, the ReceivingStateChangedReceiver callback, then replaces
 * that text as the state changes.
 */
package com.kk.kkfilemanager.Category.Sender.wifisend.Component.Fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.kk.kkfilemanager.Category.Sender.SenderSettings;
import com.kk.kkfilemanager.Category.Sender.wifisend.BaseTransferFragment;
import com.kk.kkfilemanager.Category.Sender.wifisend.Receiver.ReceivingStateChangedReceiver;
import com.kk.kkfilemanager.R;

public class ApWaitingFragment extends BaseTransferFragment implements ReceivingStateChangedReceiver.StateListener {
    private ImageView photoView;
    private TextView nameView;
    private TextView infoView;

    public ApWaitingFragment() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so no container resolves the root's layout parameters.
        return inflater.inflate(R.layout.ap_waitting, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        photoView = (ImageView) view.findViewById(R.id.iv_photo);
        nameView = (TextView) view.findViewById(R.id.tv_name);
        infoView = (TextView) view.findViewById(R.id.tv_info);

        nameView.setText(SenderSettings.deviceModel);
        infoView.setText(getString(R.string.apInitializing));

        // The icon comes from SenderSettings.getCurrentIcon, so it matches whatever icon the
        // settings currently select.
        photoView.setImageResource(SenderSettings.getCurrentIcon());
        nameView.setText(SenderSettings.deviceModel);
    }

    // state: -1 failed, 0 initializing, 1 initialized
    @Override
    public void onStateChanged(int state) {
        // Values other than -1, 0 and 1 leave the current text unchanged.
        switch (state) {
            case 0:
                infoView.setText(R.string.apInitializing);
                break;
            case 1:
                infoView.setText(getString(R.string.apInitialized));
                break;
            case -1:
                infoView.setText(getString(R.string.apInitializedFail));
                break;
        }
    }
}
