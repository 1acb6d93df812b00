/*
 * Stores setting values over a definition of keys and defaults, and only values that were set live
 * in the map. Reads fall back to the definition, nested Settings defaults are cloned into the map
 * on first read, and set reports each change to the onChange hook. fromJSON loads only the keys
 * the definition names, converting each value to its default's type.
 */
package com.melsanex.platform.databean;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;

import org.json.JSONObject;

/** Settings held as key/values; a key with no value answers the default that its definition holds. */
public abstract class Settings implements Cloneable
{
  /** The keys and their defaults; JSONObject.NULL stands for no default. */
  public static class Definition extends JSONObject
  {
    public Definition(String json) { super(json); }
  }

  protected Map<String, Object> values = new HashMap<>();

  protected abstract Definition getDefinition();

  protected void onChange(String key, Object oldValue, Object newValue) {}

  public Object get(String key)
  {
    Object d = getDefinition().opt(key);
    // A definition entry of JSONObject.NULL reads as null, and so does a key the definition lacks.
    return get(key, d == JSONObject.NULL ? null : d);
  }

  public Object get(String key, Object def)
  {
    // A nested default is copied on first use, so that changing it leaves the definition alone
    if (!values.containsKey(key) && def instanceof Settings s) values.put(key, def = s.clone());
    return values.getOrDefault(key, def);
  }

  public void set(String key, Object value)
  {
    // Reading the old value first can itself store a clone of a nested default.
    Object old = get(key);
    // A null value removes the key, so later reads fall back to the default.
    if (value == null) values.remove(key);
    else values.put(key, value);
    onChange(key, old, value);
  }

  public boolean has(String key) { return values.containsKey(key); }
  public boolean is(String key) { return Boolean.TRUE.equals(get(key)); }
  public int toInt(String key) { return get(key) instanceof Number n ? n.intValue() : 0; }
  public double getDouble(String key) { return get(key) instanceof Number n ? n.doubleValue() : 0; }
  public boolean isDefault(String key) { return !has(key) || Objects.equals(values.get(key), getDefinition().opt(key)); }

  /** Loads the defined keys; a value takes the type of its default. */
  @SuppressWarnings({ "unchecked", "rawtypes" })
  public void fromJSON(JSONObject json)
  {
    for (String key : json.keySet())
    {
      Object v = json.get(key), d = getDefinition().opt(key);
      if (d == null) continue;
      // Example: with an enum default, the text CANDLESTICK becomes that enum constant; a name the
      // enum lacks throws.
      if (d instanceof Enum e) v = Enum.valueOf(e.getDeclaringClass(), v.toString());
      else if (d instanceof TimeZone) v = TimeZone.getTimeZone(v.toString());
      else if (d instanceof Double) v = ((Number)v).doubleValue();
      else if (d instanceof Settings s) { s = s.clone(); s.fromJSON((JSONObject)v); v = s; }
      set(key, v == JSONObject.NULL ? null : v);
    }
  }

  @Override
  public Settings clone()
  {
    try
    {
      Settings c = (Settings)super.clone();
      // The map is copied so the clone's sets do not reach the original, but the values in it are
      // shared by both.
      c.values = new HashMap<>(values);
      return c;
    }
    catch (CloneNotSupportedException e)
    {
      throw new IllegalStateException(e);
    }
  }
}
