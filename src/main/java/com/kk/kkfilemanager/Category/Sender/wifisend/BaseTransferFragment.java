package com.kk.kkfilemanager.Category.Sender.wifisend;

import android.app.Fragment;

/**
 * Base of the Wi-Fi share fragments (framework fragments, built through Fragment.instantiate).
 */
public abstract class BaseTransferFragment extends Fragment {
}
