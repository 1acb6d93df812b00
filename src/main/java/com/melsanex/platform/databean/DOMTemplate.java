/*
 * Converts an older order-book template into a GenericTemplate tagged with type DOM; an entry with
 * no name yields null.
 */
package com.melsanex.platform.databean;

import com.melsanex.platform.ui.draw.settings.GenericTemplate;

import java.util.HashMap;
import java.util.Map;

/** An entry of the older dom_templates file: a named set of order-book settings. */
public class DOMTemplate {
    private final Map<String, Object> map;

    public DOMTemplate(Map<String, Object> map) {
        this.map = map;
    }

    public GenericTemplate toGenericTemplate() {
        if (map.get("name") == null) return null;
        // The map is copied so that adding the type does not change the caller's map.
        Map<String, Object> m = new HashMap<>(map);
        m.put("type", "DOM");
        return new GenericTemplate(m);
    }
}
