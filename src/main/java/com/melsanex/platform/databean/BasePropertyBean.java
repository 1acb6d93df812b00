/*
 * Gives a table row a text form of one cell, where a null cell shows as an empty string.
 */
package com.melsanex.platform.databean;

/** A row of a table: its cells by column name. */
public class BasePropertyBean
{
  public Object getProperty(String name)
  {
    return null;
  }

  public String format(String name)
  {
    Object o = getProperty(name);
    return o == null ? "" : o.toString();
  }
}
