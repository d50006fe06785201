package com.kk.kkfilemanager.Category.Encrypt.View.MaterialEditText;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The code field of the strongbox screens. The on-screen keypad fills it through setText, and a
 * PasswordMask hides the digits.
 */
public class MaterialEditText extends EditText {

    public MaterialEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
