/*
 * Names an exported study value by its key; toString looks up the display text in Resources by
 * nameKey, so lists and combo boxes show that text.
 */
package com.melsanex.platform.sdk.common.desc;

import com.melsanex.platform.common.Resources;

/** A value that a study exports: its key and the key of its name. */
public record ValueDescriptor(String key, String nameKey)
{
  @Override
  public String toString()
  {
    return Resources.getString(nameKey);
  }
}
