/*
 * Wraps a map as a JSON object and reads its type, name and settings entries, each null when
 * absent or of another kind. toJson hands back that same object, not a copy, so edits to it change
 * the template.
 */
package com.melsanex.platform.ui.draw.settings;

import java.util.Map;

import org.json.JSONObject;

/** A named settings template of one component type: {type, name, settings}. */
public class GenericTemplate {
    private final JSONObject json;

    public GenericTemplate(Map<String, Object> map) {
        json = new JSONObject(map);
    }

    public String getType() { return json.optString("type", null); }
    public String getName() { return json.optString("name", null); }
    public JSONObject getSettings() { return json.optJSONObject("settings"); }
    public JSONObject toJson() { return json; }
}
