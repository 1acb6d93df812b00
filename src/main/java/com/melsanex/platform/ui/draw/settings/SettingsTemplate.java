/*
 * Holds a chart template read from a map of stored values and written back by toJson, so a
 * template keeps the same JSON keys across a save and a load. The constructor turns each stored
 * value into a typed field and leaves the field null when its key is absent. It rebuilds each
 * study by matching the study's id against ToolBarToggle.STUDIES. toJson reverses this.
 * hasChartSettings and clearChartSettings treat the chart fields as one group, apart from id, name
 * and studies.
 */
package com.melsanex.platform.ui.draw.settings;

import app.chart.render.StudyInfo;
import app.chart.render.StudyInstance;
import app.chartui.ToolBarToggle;

import com.melsanex.platform.common.Enums.BarScheme;
import com.melsanex.platform.common.Enums.BarType;
import com.melsanex.platform.sdk.common.BarSize;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * A chart template: its studies and the chart settings it carries; a null setting is not included.
 * Stored as {id, name, chartThemeId, barThemeId, barSize (minutes), barType, extendedData, semiLog,
 * groupStudies, barScheme, labels: [name], options: {the chart settings' options}, studies: [{id, settings}]}.
 */
public class SettingsTemplate {
    private long id;
    private String name, chartThemeId, barThemeId;
    private BarSize barSize;
    private BarType barType;
    private Boolean extendedData, semiLog, groupStudies;
    private BarScheme barScheme;
    private List<String> labels;
    private Map<String, Object> options;
    private List<StudyInstance> studies = new ArrayList<>();

    public SettingsTemplate(Map<String, Object> map) {
        JSONObject j = new JSONObject(map);
        // A map without an id gets the current time in milliseconds, so two templates parsed in
        // the same millisecond can get the same id.
        id = j.optLong("id", System.currentTimeMillis());
        name = j.optString("name", null);
        chartThemeId = j.optString("chartThemeId", null);
        barThemeId = j.optString("barThemeId", null);
        // Bar size is stored as a whole number of minutes: a stored 60 gives BarSize.minute(60),
        // and toJson writes barSize.minutes() back.
        barSize = j.has("barSize") ? BarSize.minute(j.getInt("barSize")) : null;
        // optEnum gives null when the key is absent, so an unset bar type stays unset, and the
        // same holds for barScheme.
        barType = j.optEnum(BarType.class, "barType");
        // opt returns null for a missing key, so each of these three flags stays null unless it is
        // stored; a stored value must be a Boolean for the cast.
        extendedData = (Boolean) j.opt("extendedData");
        semiLog = (Boolean) j.opt("semiLog");
        groupStudies = (Boolean) j.opt("groupStudies");
        barScheme = j.optEnum(BarScheme.class, "barScheme");
        // Each label is turned into text with String.valueOf; the list from Stream.toList cannot
        // be modified, so labels change only through setLabels.
        labels = j.has("labels") ? j.getJSONArray("labels").toList().stream().map(String::valueOf).toList() : null;
        // options is never null: a missing object gives an empty one, and toMap yields a fresh map
        // that clearChartSettings empties in place.
        options = j.optJSONObject("options", new JSONObject()).toMap();
        // Each study entry must be a JSON object with a string id and a settings object; an id
        // that matches no entry of ToolBarToggle.STUDIES adds nothing.
        for (Object o : j.optJSONArray("studies", new org.json.JSONArray())) {
            JSONObject s = (JSONObject) o;
            for (StudyInfo info : ToolBarToggle.STUDIES) {
                if (!info.id().equals(s.getString("id"))) continue;
                StudyInstance si = info.create();
                JSONObject values = s.getJSONObject("settings");
                // Each stored value takes the type of the study's own default
                for (Map.Entry<String, Object> e : si.getSettings().getValueMap().entrySet()) {
                    // A key missing from the stored settings keeps the study's default. Stored
                    // values are recast to the default's type: a stored 2.0 for an Integer default
                    // becomes 2, and a stored 3 for a Double default becomes 3.0. An enum default
                    // takes the constant whose name is the stored text, and other types are copied
                    // unchanged.
                    Object def = e.getValue(), v = values.opt(e.getKey());
                    if (v == null) continue;
                    if (def instanceof Enum en) v = Enum.valueOf(en.getDeclaringClass(), v.toString());
                    else if (def instanceof Integer) v = ((Number) v).intValue();
                    else if (def instanceof Double) v = ((Number) v).doubleValue();
                    // Writes into the study instance's own value map through its entry.
                    e.setValue(v);
                }
                studies.add(si);
            }
        }
    }

    public JSONObject toJson() {
        List<JSONObject> list = new ArrayList<>();
        for (StudyInstance si : studies)
            list.add(new JSONObject().put("id", si.getStudyInfo().id()).put("settings", new JSONObject(si.getSettings().getValueMap())));
        // put with a null value drops the key, which keeps unset fields out of the JSON; the
        // Object cast on labels picks the overload that does the same for a null list.
        return new JSONObject().put("id", id).put("name", name).put("chartThemeId", chartThemeId).put("barThemeId", barThemeId)
            .put("barSize", barSize == null ? null : barSize.minutes()).put("barType", barType).put("extendedData", extendedData)
            .put("semiLog", semiLog).put("groupStudies", groupStudies).put("barScheme", barScheme).put("labels", (Object) labels)
            .put("options", options).put("studies", list);
    }

    public long getId() { return id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    // No template is shipped with the program
    public boolean isBuiltIn() { return false; }
    public List<StudyInstance> getStudies() { return studies; }
    public void setStudies(List<StudyInstance> studies) { this.studies = studies; }

    /**
     * Studies do not count, so a template that holds only studies reports false.
     */
    public boolean hasChartSettings() {
        return chartThemeId != null || barThemeId != null || barSize != null || barType != null || extendedData != null
            || semiLog != null || groupStudies != null || barScheme != null || labels != null || !options.isEmpty();
    }

    /**
     * Keeps id, name and studies, so the template still carries its studies after this call.
     */
    public void clearChartSettings() {
        chartThemeId = barThemeId = null;
        barSize = null;
        barType = null;
        extendedData = semiLog = groupStudies = null;
        barScheme = null;
        labels = null;
        options.clear();
    }

    public String getChartThemeId() { return chartThemeId; }
    public void setChartThemeId(String id) { chartThemeId = id; }
    public String getBarThemeId() { return barThemeId; }
    public void setBarThemeId(String id) { barThemeId = id; }
    public BarSize getBarSize() { return barSize; }
    public void setBarSize(BarSize barSize) { this.barSize = barSize; }
    public BarType getBarType() { return barType; }
    public void setBarType(BarType barType) { this.barType = barType; }
    public Boolean getExtendedData() { return extendedData; }
    public void setExtendedData(Boolean b) { extendedData = b; }
    public Boolean getSemiLog() { return semiLog; }
    public void setSemiLog(Boolean b) { semiLog = b; }
    public Boolean getGroupStudies() { return groupStudies; }
    public void setGroupStudies(Boolean b) { groupStudies = b; }
    public BarScheme getBarScheme() { return barScheme; }
    public void setBarScheme(BarScheme scheme) { barScheme = scheme; }
    public List<String> getLabels() { return labels; }
    public void setLabels(List<String> names) { labels = names; }
    public Map<String, Object> getOptions() { return options; }
}
