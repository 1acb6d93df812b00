/*
 * Formats amounts and quantities in US notation.
 */
package com.melsanex.platform.common;

import java.math.BigDecimal;
import java.util.Locale;

/** Formats money values and quantities. */
public class ValueFormat
{
  public static String format(double value)
  {
    // NaN gives an empty string; 1234.5 gives "1,234.50".
    return Double.isNaN(value) ? "" : String.format(Locale.US, "%,.2f", value);
  }

  /** A quantity without trailing zeros. */
  public static String formatQuantity(double quantity)
  {
    // 2.50 gives "2.5" and 100.0 gives "100"; NaN or infinity makes BigDecimal.valueOf throw
    // NumberFormatException.
    return BigDecimal.valueOf(quantity).stripTrailingZeros().toPlainString();
  }
}
