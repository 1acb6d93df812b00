/*
 * Converts a template stored in the old format into the current SettingsTemplate. The old object
 * is read into the old chart settings and migrated, then written into a fresh ChartSettings. The
 * template copies the fields it keeps from that ChartSettings.
 */
package com.melsanex.platform.databean;

import chart.SettingsDescriptor;

import com.melsanex.platform.common.Enums.YScaleType;
import com.melsanex.platform.ui.draw.settings.ChartSettings;
import com.melsanex.platform.ui.draw.settings.SettingsTemplate;

import java.util.Map;

import org.json.JSONObject;

/** A template of the old format (no id): its name beside the old chart settings' keys, migrated by toV7. */
public class ChartTemplateV6 {
    private final JSONObject json;

    public ChartTemplateV6(JSONObject json) {
        this.json = json;
    }

    /** Null when the object is not an old-format template: that has a name and keys of the old chart settings. */
    public SettingsTemplate toV7() {
        // The check runs has on a freshly built definition, so a name alone does not make an old
        // template: at least one key must belong to the old settings.
        if (!json.has("name") || json.keySet().stream().noneMatch(new ChartSettingsV6Definition()::has)) return null;
        SettingsTemplate t = new SettingsTemplate(Map.of("name", json.optString("name", "")));
        ChartSettingsV6 v6 = new ChartSettingsV6();
        v6.fromJSON(json);
        v6.migrate();
        ChartSettings cs = new ChartSettings();
        v6.toV7(cs);
        t.setBarSize(cs.getBarSize());
        t.setBarType(cs.getBarType());
        t.setExtendedData(cs.isExtendedData());
        t.setSemiLog(cs.getYScaleType() == YScaleType.SEMI_LOG);
        t.setGroupStudies(cs.isGroupStudies());
        t.setBarScheme(cs.getBarScheme());
        t.setLabels(cs.getLabels().stream().map(SettingsDescriptor::getName).toList());
        t.getOptions().putAll(cs.getOptions());
        return t;
    }
}
