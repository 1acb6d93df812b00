/*
 * Turns an entry of the older component template file into a GenericTemplate of all its keys, but
 * only when the entry carries both a type and a name.
 */
package com.melsanex.platform.databean;

import com.melsanex.platform.ui.draw.settings.GenericTemplate;

import org.json.JSONObject;

/** An entry of the older cmp_templates file: {type, name, settings}; null when it has no type. */
public class ComponentTemplate {
    private final JSONObject json;

    public ComponentTemplate(JSONObject json) {
        this.json = json;
    }

    public GenericTemplate toV7() {
        return json.has("type") && json.has("name") ? new GenericTemplate(json.toMap()) : null;
    }
}
