package com.melsanex.platform.databean;

import actions.ActionKey;

/** A group of drawing tools that the user has put together; it gets its own toolbar button. */
public class ToolGroup implements ActionKey
{
  private final String name;

  public ToolGroup(String name)
  {
    this.name = name;
  }

  @Override
  public boolean isAllowed()
  {
    return true;
  }

  @Override
  public String getText()
  {
    return name;
  }

  // Groups read again after a change replace the registered ones of the same name
  @Override
  public boolean equals(Object o)
  {
    return o instanceof ToolGroup && ((ToolGroup) o).name.equals(name);
  }

  @Override
  public int hashCode()
  {
    return name.hashCode();
  }
}
