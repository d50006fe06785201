package com.kk.kkfilemanager.Category.Sender.wifisend;

import android.app.Activity;

/**
 * Base of the Wi-Fi share screens. They use the framework action bar, so the theme must have one.
 */
public abstract class BaseActivity extends Activity {
}
