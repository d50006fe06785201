package com.kk.kkfilemanager.Category.Encrypt.View.password;

import android.text.method.PasswordTransformationMethod;
import android.view.View;

/**
 * Shows every character of a password field as the first character of mask while keeping the
 * source length, so mask "*" displays "abc" as "***". The source is wrapped rather than copied.
 */
public class PasswordMask extends PasswordTransformationMethod {
  String mask;
  public PasswordMask(String mask)
  {
    super();
    this.mask = mask;
  }

  @Override
  public CharSequence getTransformation(CharSequence source, View view)
  {
    return new MaskedText(source);
  }

  private class MaskedText implements CharSequence
  {
    private CharSequence text;

    public MaskedText(CharSequence source)
    {
      text = source;
    }

    @Override
    public int length()
    {
      return text.length();
    }

    @Override
    public char charAt(int index)
    {
      // mask must be non-empty, or charAt(0) throws StringIndexOutOfBoundsException.
      return mask.charAt(0);
    }

    @Override
    public CharSequence subSequence(int start, int end)
    {
      // Sub-ranges are wrapped again so they stay masked.
      return new MaskedText(text.subSequence(start, end));
    }
  }
}
