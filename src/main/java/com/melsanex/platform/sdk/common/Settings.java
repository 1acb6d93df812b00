/*
 * Keeps named setting values in insertion order and fires a property change on each set. copy and
 * update move values between instances.
 */
package com.melsanex.platform.sdk.common;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.LinkedHashMap;
import java.util.Map;

/** A study's settings: named values, in the order they were defined; a change is announced. */
public class Settings
{
  private final Map<String, Object> values = new LinkedHashMap<>();
  private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);

  public Map<String, Object> getValueMap()
  {
    // The live map itself; writing to it directly fires no change events.
    return values;
  }

  /** The names of the values. */
  public Iterable<String> getValues()
  {
    return values.keySet();
  }

  public Object getValue(String key)
  {
    return values.get(key);
  }

  public void setValue(String key, Object value)
  {
    Object old = values.put(key, value);
    // PropertyChangeSupport fires nothing when the old and new values are equal and non-null, so
    // setting the same value again is silent.
    pcs.firePropertyChange(key, old, value);
  }

  /** Takes every value of the other settings. */
  public void update(Settings other)
  {
    // Goes through setValue, so listeners hear each changed key in the other's order.
    for (Map.Entry<String, Object> e : other.values.entrySet())
      setValue(e.getKey(), e.getValue());
  }

  public Settings copy()
  {
    // The copy starts with no listeners, and the values are shared, not cloned.
    Settings s = new Settings();
    s.values.putAll(values);
    return s;
  }

  public void addPropertyChangeListener(PropertyChangeListener l)
  {
    pcs.addPropertyChangeListener(l);
  }

  public void removePropertyChangeListener(PropertyChangeListener l)
  {
    pcs.removePropertyChangeListener(l);
  }
}
