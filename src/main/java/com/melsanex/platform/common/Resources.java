/*
 * Looks up texts in the messages bundle, loaded once, and fills in parameters.
 */
package com.melsanex.platform.common;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/** The program's texts. An unknown key is shown as itself. */
public class Resources
{
  private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("messages");

  public static String getString(String key, Object... params)
  {
    if (key == null || !BUNDLE.containsKey(key)) return key;
    String s = BUNDLE.getString(key);
    // Without parameters the raw text comes back unformatted, so a "{0}" stays as written and
    // quotes are not processed.
    return params == null || params.length == 0 ? s : MessageFormat.format(s, params);
  }
}
