/*
 * Gives only a bar's open and close.
 */
package com.melsanex.platform.sdk.common;

/** The prices of one bar. */
public interface PriceData
{
  float getOpen();

  float getClose();
}
