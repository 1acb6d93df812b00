/*
 * Writes an object as a JSONObject from the pairs it lists, converting nested serializable objects
 * and collections recursively; reading back is left to each fromJSON.
 */
package com.melsanex.platform.common;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** An object written as JSON from its name/value pairs (Map.Entry) and read back by fromJSON. */
public interface JSONSerializable
{
  List getNVPs();

  void fromJSON(JSONObject json);

  default JSONObject toJSON()
  {
    JSONObject json = new JSONObject();
    for (Object o : getNVPs())
    {
      // Every element of getNVPs must be a Map.Entry with a String key, or this cast throws
      // ClassCastException.
      Map.Entry<String, Object> nvp = (Map.Entry<String, Object>) o;
      json.put(nvp.getKey(), toValue(nvp.getValue()));
    }
    return json;
  }

  default void parseJSON(String text)
  {
    fromJSON(new JSONObject(text));
  }

  private static Object toValue(Object v)
  {
    if (v instanceof JSONSerializable js) return js.toJSON();
    if (v instanceof Collection<?> c)
    {
      JSONArray a = new JSONArray();
      for (Object e : c) a.put(toValue(e));
      return a;
    }
    // Null becomes JSONObject.NULL, so the key still appears in the output.
    return v == null ? JSONObject.NULL : v;
  }
}
