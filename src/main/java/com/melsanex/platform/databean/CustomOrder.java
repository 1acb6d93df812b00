package com.melsanex.platform.databean;

import java.util.List;

/** An order the user has defined for one-click entry. */
public class CustomOrder
{
  // None can be defined yet.
  public static List<CustomOrder> getAll()
  {
    return List.of();
  }
}
