/*
 * Holds a named list of component ids and presents it as an action key that is always allowed and
 * whose text is the name. Equality and hashing use only the name, so two groups with the same name
 * but different ids are the same key in sets and maps.
 */
package com.melsanex.platform.databean;

import actions.ActionKey;

import java.util.List;

/** A group of drawing tools that the user has put together; it gets its own toolbar button. */
public class ToolGroup implements ActionKey
{
  private final String name;
  private final List<String> componentIds;

  public ToolGroup(String name, List<String> componentIds)
  {
    this.name = name;
    // The list is stored as passed, so later changes to the caller's list show through
    // getComponentIds.
    this.componentIds = componentIds;
  }

  public List<String> getComponentIds()
  {
    return componentIds;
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
