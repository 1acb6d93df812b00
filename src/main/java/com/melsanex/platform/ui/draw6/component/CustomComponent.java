/*
 * Stores a user's component as an id, a name, the id of the built-in component it is based on, and
 * settings for that base. getNVPs and fromJSON write and read the same four keys.
 */
package com.melsanex.platform.ui.draw6.component;

import com.melsanex.platform.common.JSONSerializable;
import com.melsanex.platform.ui.draw.figure.component.ComponentRenderer;
import com.melsanex.platform.ui.draw.graph.GraphContext;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/** A user's component: a built-in component under its own id and name with stored settings. */
public class CustomComponent extends ComponentData implements JSONSerializable {
    private String id, name, baseId;
    private JSONObject settings = new JSONObject();

    public static CustomComponent parse(JSONObject json) {
        CustomComponent c = new CustomComponent();
        c.fromJSON(json);
        // A stored entry without an id yields null instead of a component.
        return c.id == null ? null : c;
    }

    @Override
    public String getId() { return id; }

    @Override
    public String getName() { return name; }

    @Override
    public boolean isCustom() { return true; }

    @Override
    public ComponentRenderer create(GraphContext context, JSONObject settings) {
        // Builds the base component with the stored settings first and then lays the caller's
        // settings over them, so values given for one use win over the custom defaults.
        ComponentRenderer r = ComponentRegistry.getComponent(baseId).create(context, this.settings);
        if (settings != null) r.getSettings().fromJSON(settings);
        return r;
    }

    @Override
    public List getNVPs() {
        return List.of(Map.entry("id", id), Map.entry("name", name), Map.entry("baseId", baseId), Map.entry("settings", settings));
    }

    @Override
    public void fromJSON(JSONObject json) {
        id = json.optString("id", null);
        // A missing name falls back to the id.
        name = json.optString("name", id);
        baseId = json.optString("baseId", null);
        settings = json.optJSONObject("settings", new JSONObject());
    }
}
