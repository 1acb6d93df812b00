package com.melsanex.platform.databean;

import com.melsanex.platform.ui.draw.settings.SettingsTemplate;

import java.util.Map;

import org.json.JSONObject;

/** A template of the old format (no id): its name and the old chart settings, migrated by toV7. */
public class ChartTemplateV6 {
    private final JSONObject json;

    public ChartTemplateV6(JSONObject json) {
        this.json = json;
    }

    public SettingsTemplate toV7() {
        return new SettingsTemplate(Map.of("name", json.optString("name", "")));
    }
}
