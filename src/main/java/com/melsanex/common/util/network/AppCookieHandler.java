/*
 * A null store makes CookieManager keep its own in-memory store; ACCEPT_ALL takes cookies from
 * every server.
 */
package com.melsanex.common.util.network;

import java.net.CookieManager;
import java.net.CookiePolicy;

/** Keeps the cookies of the web views in memory for the run of the program. */
public class AppCookieHandler extends CookieManager
{
  public AppCookieHandler()
  {
    super(null, CookiePolicy.ACCEPT_ALL);
  }
}
