/*
 * Keeps chart settings templates in two static structures, an ordered list that sets display and
 * save order and a synchronized map from template id for lookup, and changes both together on
 * every add, replace and remove. Templates are read from JSON, and an entry without an "id" key is
 * treated as the older ChartTemplateV6 format and converted through toV7. Bulk loads and
 * setTemplates schedule the registered listeners through Tasks, while single-item edits do not
 * notify anyone.
 */
package com.melsanex.platform.ui.draw.settings;

import com.melsanex.common.CommonUtil;
import com.melsanex.common.Tasks;
import com.melsanex.common.util.ItemList;
import com.melsanex.common.util.JsonUtil;
import com.melsanex.platform.databean.ChartTemplateV6;
import com.melsanex.platform.databean.Workspace;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChartTemplateRegistry {
    /**
     * Ordered store behind getTemplates, getTemplateAt and both save methods; it must hold the
     * same templates as templatesById.
     */
    private static ItemList templateList = new ItemList();
    /**
     * Raw map from getId to template. When two templates share an id, the one put last wins, while
     * both stay in templateList.
     */
    private static Map templatesById = Collections.synchronizedMap(new HashMap());
    private static ItemList listeners = new ItemList();
    /**
     * Runs each registered listener in list order. It is scheduled after bulk loads and never
     * called inline.
     */
    private static Runnable notifyListeners = () -> {
        for (Runnable run : (List<Runnable>) listeners.getItems()) {
            run.run();
        }
    };

    private ChartTemplateRegistry() { /* empty */ }

    /**
     * Parses one template file without registering it. It returns null for empty text, invalid
     * JSON or any exception, and the exception is printed.
     */
    public static SettingsTemplate loadTemplate(File file) {
        final String text = CommonUtil.readFile(file);
        if (CommonUtil.isNullOrEmpty(text)) return null;
        try {
            if (!JsonUtil.isValidJson(text)) return null;
            final JSONObject json = new JSONObject(text);
            if (!json.has("id")) {
                final ChartTemplateV6 v6 = new ChartTemplateV6(json);
                return v6.toV7();//migrate the template if it is stored in the old format
            }
            else {
                return new SettingsTemplate(json.toMap());
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * newTemplate is removed first so it cannot appear twice once it is reinserted. For example,
     * with [A,B,C] and B' replacing B, the insert gives [A,B',B,C] and the remove gives [A,B',C].
     */
    public static void replaceTemplate(SettingsTemplate newTemplate, SettingsTemplate oldTemplate) {
        removeTemplate(newTemplate);
        final int idx = templateList.indexOf(oldTemplate);
        // The old id is dropped before the new one is put, so when both ids are equal the map ends
        // up pointing at newTemplate.
        templatesById.remove(oldTemplate.getId());
        templatesById.put(newTemplate.getId(), newTemplate);
        templateList.insert(idx, newTemplate);
        templateList.remove(oldTemplate);
    }

    /**
     * Matches first by id and then by name, so a template with a new id but an existing name
     * replaces that entry at the same position. Registering the same instance again changes
     * nothing, and a template with no match is appended.
     */
    public static void addOrUpdate(SettingsTemplate template) {
        SettingsTemplate t = (SettingsTemplate)templatesById.get(template.getId());
        if (t == template) return;
        if (t == null) t = getTemplateByName(template.getName());
        if (t != null) {
            final int idx = templateList.indexOf(t);
            templatesById.remove(t.getId());
            templatesById.put(template.getId(), template);
            templateList.insert(idx, template);
            templateList.remove(t);
        }
        else {
            templatesById.put(template.getId(), template);
            templateList.add(template);
        }
    }

    public static List getTemplates() {
        return templateList.getItems();
    }

    public static SettingsTemplate getTemplateAt(int pos) {
        return (SettingsTemplate)templateList.get(pos);
    }

    public static SettingsTemplate getTemplateById(long id) {
        return (SettingsTemplate)templatesById.get(id);
    }

    /**
     * Linear scan that returns the first template whose name is equal, or null when none matches.
     */
    public static SettingsTemplate getTemplateByName(String name) {
        for (SettingsTemplate template : (List<SettingsTemplate>) templateList.getItems()) {
            if (CommonUtil.areEqual(template.getName(), name)) return template;
        }
        return null;
    }

    public static void removeTemplate(SettingsTemplate template) {
        templatesById.remove(template.getId());
        templateList.remove(template);
    }

    /**
     * Writes every template, built-ins included, to templates.json in the workspace "templates"
     * directory.
     */
    public static void saveTemplates() {
        final List<JSONObject> objs = new ArrayList<>();
        for (SettingsTemplate t : (List<SettingsTemplate>)templateList.getItems()) {
            objs.add(t.toJson());
        }
        final File templates = new File(Workspace.findDir("templates"), "templates.json");
        CommonUtil.writeFile(templates, JsonUtil.toJson(objs));
    }

    /**
     * Unlike saveTemplates, this writes only the templates that are not built-in.
     */
    public static void saveTemplatesTo(File location) {
        final List<JSONObject> objs = new ArrayList<>();
        for (SettingsTemplate t : (List<SettingsTemplate>)templateList.getItems()) {
            if (t.isBuiltIn()) continue;
            objs.add(t.toJson());
        }
        final File templates = new File(location, "templates.json");
        CommonUtil.writeFile(templates, JsonUtil.toJson(objs));
    }

    public static void loadTemplates() {
        loadTemplates(Workspace.findFile("templates"));
    }

    /**
     * Both structures are cleared first, so a null, unreadable or empty file leaves the registry
     * empty, and in that case listeners are not notified.
     */
    public static void loadTemplates(File templates) {
        templateList.clear();
        templatesById.clear();
        if (templates == null) return;

        final String s = CommonUtil.readFile(templates);
        if (CommonUtil.isNullOrEmpty(s)) return;
        try {
            List<SettingsTemplate> list = new ArrayList<>();
            if (JsonUtil.isValidJson(s)) {
                final JSONArray array = new JSONArray(s);
                for (JSONObject jo : JsonUtil.getObjList(array)) {
                    try {
                        if (!jo.has("id")) {
                            final ChartTemplateV6 v6 = new ChartTemplateV6(jo);
                            list.add(v6.toV7()); // migrate old templates
                        }
                        else {
                            list.add(new SettingsTemplate(jo.toMap()));
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // The list is installed only after the whole array has been parsed. An entry that
            // throws is printed and left out; the others are kept.
            templateList.setItems(list);
            for (SettingsTemplate template : list) {
                templatesById.put(template.getId(), template);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // Listeners are notified through Tasks, not inline. This also happens after a parse
        // failure, but not on the early returns above.
        Tasks.executeLater(notifyListeners, 10);
    }

    /**
     * A null list is treated as empty. The id map is rebuilt from scratch so that it matches the
     * new list.
     */
    public static void setTemplates(List list) {
        if (list == null) list = new ArrayList();
        templateList.setItems(list);
        templatesById.clear();
        for (SettingsTemplate template : (List<SettingsTemplate>)templateList.getItems()) {
            templatesById.put(template.getId(), template);
        }
        Tasks.executeLater(notifyListeners, 10);
    }
}
