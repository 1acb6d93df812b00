package com.melsanex.platform.common;

/** The user's preferences. */
public class Prefs
{
  private static TradingPrefs tradingPrefs;

  public static synchronized TradingPrefs getTradingPrefs()
  {
    if (tradingPrefs == null) tradingPrefs = new TradingPrefs();
    return tradingPrefs;
  }
}
