/*
 * Rates a colour light when the weighted root of its squared RGB channels exceeds 130; white gives
 * 255.
 */
package com.kk.kkfilemanager.Category.Encrypt.View.MaterialEditText;

import android.graphics.Color;

public class ColorUtils {

  public static boolean isLightColor(int color) {
    return Math.sqrt(
        Color.red(color) * Color.red(color) * .241 +
            Color.green(color) * Color.green(color) * .691 +
            Color.blue(color) * Color.blue(color) * .068) > 130;
  }
}
