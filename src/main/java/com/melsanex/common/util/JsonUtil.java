/*
 * Small static helpers over org.json objects: read an array of objects, test for or remove several
 * keys, check that text parses, and print a list as indented JSON.
 */
package com.melsanex.common.util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonUtil
{
  /** The objects of the array under key, empty when there is none. */
  public static List<JSONObject> getObjList(JSONObject json, String key)
  {
    return getObjList(json.optJSONArray(key));
  }

  public static List<JSONObject> getObjList(JSONArray a)
  {
    List<JSONObject> list = new ArrayList<>();
    // A missing array gives an empty list; an element that is not an object makes getJSONObject
    // throw JSONException.
    for (int i = 0; a != null && i < a.length(); i++) list.add(a.getJSONObject(i));
    return list;
  }

  /** Whether any of the keys is present. */
  public static boolean has(JSONObject json, String... keys)
  {
    for (String k : keys) if (json.has(k)) return true;
    return false;
  }

  public static void remove(JSONObject json, String... keys)
  {
    for (String k : keys) json.remove(k);
  }

  public static boolean isValidJson(String s)
  {
    try
    {
      new org.json.JSONTokener(s).nextValue();
      return true;
    }
    catch (org.json.JSONException e)
    {
      return false;
    }
  }

  public static String toJson(List<JSONObject> list)
  {
    // toString(2) indents each level by two spaces.
    return new JSONArray(list).toString(2);
  }
}
