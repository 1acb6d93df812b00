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
    List<JSONObject> list = new ArrayList<>();
    JSONArray a = json.optJSONArray(key);
    for (int i = 0; a != null && i < a.length(); i++) list.add(a.getJSONObject(i));
    return list;
  }
}
