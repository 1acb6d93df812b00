/*
 * The base of the setting value types: an on/off flag, where enabled returns a changed shallow
 * clone and leaves the original as it was.
 */
package com.melsanex.platform.sdk.common;

/** A setting value that can be switched on or off. */
public class BaseInfo implements Cloneable
{
  private boolean enabled;

  public BaseInfo(boolean enabled)
  {
    this.enabled = enabled;
  }

  public boolean isEnabled()
  {
    return enabled;
  }

  /** A copy with the given flag. */
  public BaseInfo enabled(boolean enabled)
  {
    try
    {
      // Object.clone keeps the runtime subclass and copies its fields, so a ColorInfo copy is
      // still a ColorInfo with the same colour.
      BaseInfo copy = (BaseInfo) clone();
      copy.enabled = enabled;
      return copy;
    }
    catch (CloneNotSupportedException e)
    {
      throw new IllegalStateException(e);
    }
  }
}
