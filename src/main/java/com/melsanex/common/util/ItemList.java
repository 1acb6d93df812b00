/*
 * Wraps an ArrayList with every method synchronized on the instance, so threads can share one
 * list; getItems hands back a snapshot copy.
 */
package com.melsanex.common.util;

import java.util.ArrayList;
import java.util.List;

/** A list that hands out copies, so callers may change it while they go through it. */
public class ItemList
{
  private final List items = new ArrayList();

  public synchronized List getItems()
  {
    return new ArrayList(items);
  }

  public synchronized int indexOf(Object o)
  {
    return items.indexOf(o);
  }

  public synchronized void insert(int idx, Object o)
  {
    items.add(idx, o);
  }

  public synchronized void add(Object o)
  {
    items.add(o);
  }

  public synchronized void addAll(List list)
  {
    items.addAll(list);
  }

  public synchronized void remove(Object o)
  {
    items.remove(o);
  }

  public synchronized Object get(int idx)
  {
    return items.get(idx);
  }

  public synchronized void clear()
  {
    items.clear();
  }

  public synchronized void setItems(List list)
  {
    // Clear and refill happen under one lock, so no other thread sees the list half filled; a null
    // list throws after the clear, leaving it empty.
    items.clear();
    items.addAll(list);
  }
}
