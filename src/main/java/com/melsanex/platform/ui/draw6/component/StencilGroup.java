/*
 * Holds one palette: its name, its ordered component ids, and whether it is custom and visible.
 * The no-arg constructor makes custom groups and the named one makes built-in groups. fromJSON
 * restores name, visibility and ids but not the custom flag, so that flag comes from whichever
 * constructor was used.
 */
package com.melsanex.platform.ui.draw6.component;

import com.melsanex.platform.common.JSONSerializable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/** A named group of component ids: one tool palette. */
public class StencilGroup implements JSONSerializable {
    private String name;
    private boolean custom;
    private boolean visible = true;
    private List<String> componentIds = new ArrayList<>();

    /** A custom group, filled by fromJSON or the stencil editor. */
    public StencilGroup() {
        custom = true;
    }

    public StencilGroup(String name) {
        this.name = name;
    }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public boolean isCustom() { return custom; }

    public void setCustom(boolean custom) { this.custom = custom; }

    public boolean isVisible() { return visible; }

    public void setVisible(boolean visible) { this.visible = visible; }

    /**
     * Returns the live list, so changes made to it change the group.
     */
    public List<String> getComponentIds() { return componentIds; }

    /**
     * Copies the given ids, so later changes to the caller's list do not reach the group.
     */
    public void setComponents(List<String> ids) { componentIds = new ArrayList<>(ids); }

    /** A copy to edit: its own id list. */
    @Override
    public StencilGroup clone() {
        StencilGroup g = new StencilGroup(name);
        g.custom = custom;
        g.visible = visible;
        g.setComponents(componentIds);
        return g;
    }

    public void addComponents(String... ids) {
        // Appends in order; ids already present are added again.
        componentIds.addAll(List.of(ids));
    }

    @Override
    public List getNVPs() {
        return List.of(Map.entry("name", name), Map.entry("custom", custom), Map.entry("visible", visible), Map.entry("ids", componentIds));
    }

    @Override
    public void fromJSON(JSONObject json) {
        name = json.optString("name", null);
        visible = json.optBoolean("visible", true);
        componentIds = new ArrayList<>();
        // A missing ids array leaves the group empty; each entry must be a string or the cast
        // throws.
        for (Object id : json.optJSONArray("ids", new org.json.JSONArray())) componentIds.add((String) id);
    }
}
