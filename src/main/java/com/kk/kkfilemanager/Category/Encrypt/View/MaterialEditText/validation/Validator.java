package com.kk.kkfilemanager.Category.Encrypt.View.MaterialEditText.validation;

import android.support.annotation.NonNull;

/**
 * An abstract class to implement for creating validators
 */
abstract public class Validator {
  /**
   * Text returned by getMessage. Subclasses set it; until they do, it stays null.
   */
  protected String message;

  /**
   * The main override method to validate strings
   * @param text The current string to validate
   * @param emptyAllowed whether empty text is allowed
   * @return true if the string is validated, false otherwise
   */
  abstract public boolean validate(@NonNull CharSequence text, boolean emptyAllowed);

  /**
   * get the validation error message
   * @return the error message
   */
  public String getMessage()
  {
    return message;
  }
}
