package com.brinero.sharedpos.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Rounds from the double's decimal text, so 2.675 gives 2.68 rather than the 2.67 its binary value
 * would give. NaN and infinities are returned as they are.
 */
public class Round {

  /**
   * Rounds half-up to the given decimal places, e.g. round(100 / 1.15, 2) = 86.96.
   */
  public static double round(double value, int places) {
    if (Double.isNaN(value) || Double.isInfinite(value)) return value;
    return new BigDecimal(Double.toString(value)).setScale(places, RoundingMode.HALF_UP).doubleValue();
  }
}
