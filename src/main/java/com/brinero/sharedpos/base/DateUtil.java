/*
 * Formats a date picker's year, month and day as zero-padded day-month-year text.
 */
package com.brinero.sharedpos.base;

import java.util.Locale;

public class DateUtil {

  /**
   * The month is zero-based, as a DatePicker gives it; the result is dd-MM-yyyy.
   */
  public static String getDateOnly(int year, int month, int day) {
    // month + 1 turns the picker's 0 to 11 into 1 to 12, and %04d pads the year to four digits.
    return String.format(Locale.US, "%02d-%02d-%04d", day, month + 1, year);
  }
}
