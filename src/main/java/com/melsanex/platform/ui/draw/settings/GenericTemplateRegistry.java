/*
 * Keeps generic templates in one static ordered list, where a template is identified by its type
 * together with its name. Loading reads the workspace generic_templates file, or, when the
 * workspace has none, migrates the older cmp_templates and dom_templates files through
 * ComponentTemplate.toV7 and DOMTemplate.toGenericTemplate. The converter used for a file is
 * chosen by the file name's prefix. Saving always writes generic_templates.json, and a file load
 * that passes its validity checks schedules the listeners through Tasks.
 */
package com.melsanex.platform.ui.draw.settings;

import com.melsanex.common.CommonUtil;
import com.melsanex.common.Tasks;
import com.melsanex.common.util.ItemList;
import com.melsanex.common.util.JsonUtil;
import com.melsanex.platform.databean.ComponentTemplate;
import com.melsanex.platform.databean.DOMTemplate;
import com.melsanex.platform.databean.Workspace;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GenericTemplateRegistry {
    private static ItemList genericTemplates = new ItemList();
    private static ItemList listeners = new ItemList();
    private static Runnable notifyListeners = () -> {
        for (Runnable run : (List<Runnable>) listeners.getItems()) {
            run.run();
        }
    };
    private GenericTemplateRegistry() { /* empty */ }

    /**
     * The scan stops at the first template with the same type and name, and the new one takes its
     * position. If the same instance is already registered, nothing changes. A template with no
     * match is appended at the end.
     */
    public static void addOrReplace(GenericTemplate template) {
        GenericTemplate current = null;
        for (GenericTemplate t : (List<GenericTemplate>) genericTemplates.getItems()) {
            if (t == template) return;
            if (CommonUtil.areEqual(t.getType(), template.getType()) && CommonUtil.areEqual(t.getName(), template.getName())) {
                current = t;
                break;
            }
        }
        if (current != null) {
            final int idx = genericTemplates.indexOf(current);
            genericTemplates.insert(idx, template);
            genericTemplates.remove(current);
        }
        else {
            genericTemplates.add(template);
        }
    }

    public static List getTemplates() {
        return genericTemplates.getItems();
    }

    /**
     * Returns a new list each call, holding the matching templates in registry order.
     */
    public static List getTemplatesByType(String type) {
        List<GenericTemplate> templates = new ArrayList<>();
        for (GenericTemplate template : (List<GenericTemplate>)genericTemplates.getItems()) {
            if (CommonUtil.areEqual(template.getType(), type)) {
                templates.add(template);
            }
        }
        return templates;
    }

    public static GenericTemplate findTemplate(String type, String templateName) {
        for (GenericTemplate template : (List<GenericTemplate>)genericTemplates.getItems()) {
            if (CommonUtil.areEqual(template.getName(), templateName) && CommonUtil.areEqual(template.getType(), type)) {
                return template;
            }
        }
        return null;
    }

    public static void removeTemplate(GenericTemplate template) {
        genericTemplates.remove(template);
    }

    /**
     * Removing and then adding moves the template to the end of the list, or appends it when it
     * was not present.
     */
    public static void update(GenericTemplate template) {
        genericTemplates.remove(template);
        genericTemplates.add(template);
    }

    public static void saveTemplates() {
        final List<JSONObject> objs = new ArrayList<>();
        for (GenericTemplate t : (List<GenericTemplate>)genericTemplates.getItems()) {
            objs.add(t.toJson());
        }
        final File genericTemplatesFile = new File(Workspace.findDir("generic_templates"), "generic_templates.json");
        CommonUtil.writeFile(genericTemplatesFile, JsonUtil.toJson(objs));
    }

    public static void saveTemplatesTo(File location) {
        final List<JSONObject> objs = new ArrayList<>();
        for (GenericTemplate t : (List<GenericTemplate>)genericTemplates.getItems()) {
            objs.add(t.toJson());
        }
        final File genericTemplatesFile = new File(location, "generic_templates.json");
        CommonUtil.writeFile(genericTemplatesFile, JsonUtil.toJson(objs));
    }

    /**
     * Clears the list first because loadTemplates(File) only appends. In the migration branch,
     * entries from both old files end up combined in one list, and the result is not saved here.
     */
    public static void loadTemplates() {
        genericTemplates.clear();
        File genericTemplatesFile = Workspace.findFile("generic_templates");
        if (genericTemplatesFile != null) {
            loadTemplates(genericTemplatesFile);
        }
        else {
            //migrate from cmp_templates and dom_templates
            File cmpTemplates = Workspace.findFile("cmp_templates");
            loadTemplates(cmpTemplates);

            File domTemplates = Workspace.findFile("dom_templates");
            loadTemplates(domTemplates);
        }
    }

    public static void clear() {
        genericTemplates.clear();
    }

    /**
     * Returns silently, without notifying listeners, when the file is null, empty or not valid
     * JSON.
     */
    public static void loadTemplates(File tmpls) {
        if (tmpls == null) return;

        final String s = CommonUtil.readFile(tmpls);
        if (CommonUtil.isNullOrEmpty(s)) return;
        if (!JsonUtil.isValidJson(s)) return;
        try {
            // Lower-casing makes the prefix check case-insensitive. A name matching none of the
            // three prefixes adds nothing, but listeners are still notified.
            final String fileName = tmpls.getName().toLowerCase();
            List<GenericTemplate> list = new ArrayList<>();
            final JSONArray array = new JSONArray(s);

            if (fileName.startsWith("generic_templates")) {
                for (JSONObject jo : JsonUtil.getObjList(array)) {
                    list.add(new GenericTemplate(jo.toMap()));
                }
            } else if (fileName.startsWith("cmp_templates")) {
                for (JSONObject jo : JsonUtil.getObjList(array)) {
                    // Conversions can return null, and those entries are skipped rather than
                    // added.
                    GenericTemplate gt = new ComponentTemplate(jo).toV7();
                    if (gt != null) {
                        list.add(gt);
                    }
                }
            } else if (fileName.startsWith("dom_templates")) {
                for (JSONObject jo : JsonUtil.getObjList(array)) {
                    GenericTemplate gt = new DOMTemplate(jo.toMap()).toGenericTemplate();
                    if (gt != null) {
                        list.add(gt);
                    }
                }
            }
            // Entries are added only after the whole array has converted, so an exception on any
            // single entry leaves the registry unchanged for this file.
            genericTemplates.addAll(list);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        Tasks.executeLater(notifyListeners, 10);
    }
}
