package com.kk.kkfilemanager.Category.Encrypt.View.MaterialEditText.validation;

/**
 * Abstract class to implement for length counting
 */
public abstract class Counter {
  /**
   * override it to calculate string length
   * @param s the string sequence
   * @return the calculated length
   */
  abstract public int count(CharSequence s);
}
