/*
 * Keeps drawing components in a static map keyed by component id, and stencil groups, which are
 * named ordered sets of component ids, in a static list. initialize builds the default groups,
 * which depend on the edition and the Elliott wave flag, and then registers the built-in
 * components. loadComponents overlays the saved state by parsing the workspace file through a
 * throwaway instance, whose fromJSON writes into the static fields. Saving turns a fresh instance
 * to JSON, where getNVPs supplies the stencils and the custom components. fromJSON matches stored
 * non-custom groups against the current stencils, so initialize must run before a load.
 */
package com.melsanex.platform.ui.draw6.component;

import com.melsanex.common.CommonUtil;
import com.melsanex.common.util.JsonUtil;
import com.melsanex.platform.common.Enums.Edition;
import com.melsanex.platform.common.FeatureFlags;
import com.melsanex.platform.common.JSONSerializable;
import com.melsanex.platform.common.Resources;
import com.melsanex.platform.databean.Workspace;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import fonts.FontSettings;

import org.json.JSONObject;

public class ComponentRegistry implements JSONSerializable {
    /**
     * Plain HashMap; adding a component whose id is already present replaces the earlier one, and
     * iteration order is unspecified.
     */
    private static Map<String, ComponentData> componentsById = new HashMap<>();
    /**
     * Stays null until initialize or setStencils runs.
     */
    private static List<StencilGroup> stencils = null;

    /**
     * Custom components appear in map iteration order. Map.entry rejects null values, so stencils
     * must already be set.
     */
    @Override
    public List getNVPs() {
        List custom = new ArrayList<CustomComponent>();
        for (ComponentData c : componentsById.values()) {
            if (c.isCustom()) custom.add((CustomComponent)c);
        }
        return List.of(Map.entry("stencils", stencils), Map.entry("customComponents", custom));
    }

    /**
     * Without a "stencils" key this returns without touching either the groups or the custom
     * components. Custom groups are rebuilt from the JSON. A non-custom entry only restores
     * visibility onto the existing group with the same name, the stored order becomes the new
     * order, and stored names with no current group are dropped.
     */
    @Override
    public void fromJSON(JSONObject json) {
        if (!json.has("stencils")) return;
        List<StencilGroup> newList = new ArrayList<StencilGroup>();
        for (JSONObject jo : JsonUtil.getObjList(json, "stencils")) {
            if (jo.optBoolean("custom")) {
                StencilGroup group = new StencilGroup();
                group.fromJSON(jo);
                newList.add(group);
            }
            else {
                for (StencilGroup group : stencils) {
                    if (CommonUtil.areEqual(group.getName(), jo.optString("name", null))) {
                        group.setVisible(jo.optBoolean("visible"));
                        newList.add(group);
                        break;
                    }
                }
            }
        }

        // Now add any new items not previously stored back into the list to preserve existing groups.
        if (!CommonUtil.isEmpty(stencils)) {
            // Groups from the current list that are missing from the stored list are appended in
            // their current order. For example, stored [Fib, General] with current [General,
            // Aspen, Fib] gives [Fib, General, Aspen].
            for (StencilGroup group : stencils) {
                if (group.isCustom()) continue; // skip Custom, this is already handled above
                boolean found = false;
                // The match is by name against every group in newList, custom ones included, so a
                // custom group with a built-in's name keeps that built-in from being added back.
                for (StencilGroup g : newList) if (CommonUtil.areEqual(group.getName(), g.getName())) found = true;
                if (!found) newList.add(group); // add back to end
            }
        }
        // Custom groups that exist before the load but are absent from the JSON are discarded
        // here.
        stencils = newList;

        // Load custom components
        final List<JSONObject> objs = JsonUtil.getObjList(json, "customComponents");
        // Each custom component is added or replaces the component with the same id; a null parse
        // result is ignored by addComponent.
        for (JSONObject jo : objs) {
            addComponent(CustomComponent.parse(jo));
        }
    }

    /**
     * Stencils only hold ids, so they can be built before the components they name are registered.
     */
    public static void initialize() {
        initPlaceholder();
        initDefaultStencils();
        for (ComponentData data : BuiltInComponentData.createAll()) addComponent(data);
    }

    public static void saveComponents() {
        // Saves into the workspace "components" directory, using writeFile, whereas
        // saveComponentsTo uses saveFile.
        final File componentsFile = new File(Workspace.findDir("components"), "components.json");
        final ComponentRegistry wrapper = new ComponentRegistry();
        final JSONObject json = wrapper.toJSON();
        CommonUtil.writeFile(componentsFile, json);
    }

    public static void saveComponentsTo(File location) {
        final File file = new File(location, "components.json");
        final ComponentRegistry wrapper = new ComponentRegistry();
        final JSONObject json = wrapper.toJSON();
        CommonUtil.saveFile(file, json);
    }

    /**
     * An empty file leaves the state from initialize untouched, and any exception while parsing is
     * printed and swallowed.
     */
    public static void loadComponents() {
        try {
            final String text = CommonUtil.readFile(Workspace.findFile("components"));
            if (CommonUtil.isNullOrEmpty(text)) return;
            final ComponentRegistry wrapper = new ComponentRegistry();
            wrapper.parseJSON(text);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String translate(String key, Object ... params) {
        return Resources.getString(key, params);
    }

    /**
     * Returns the field itself, so a caller's changes to the list change the registry.
     */
    public static List<StencilGroup> getStencils() {
        return stencils;
    }

    public static void setStencils(List theStencils) {
        stencils = theStencils;
    }

    /**
     * Collects the ids of registered components that are in no stencil group, in map order.
     * stencils must be non-null.
     */
    public static List getUnassignedComponentIds() {
        List list = new ArrayList();
        Set ids = new HashSet();
        for (StencilGroup group : getStencils()) {
            for (String id : group.getComponentIds()) {
                ids.add(id);
            }
        }
        for (ComponentData component : getAllComponents()) {
            if (!ids.contains(component.getId())) {
                list.add(component.getId());
            }
        }
        return list;
    }

    /**
     * Replaces any existing list, and the order groups are added here is their order in the list.
     * Some ids, such as "line", appear in more than one group.
     */
    private static void initDefaultStencils() {
        stencils = new ArrayList<StencilGroup>();
        StencilGroup group = new StencilGroup(translate("STENCIL_GENERAL"));
        stencils.add(group);
        group.addComponents("volume_profile", "tpo", "vwap",
                "price_label_left", "price_label_right",
                "support_zone", "resistance_zone",
                "time_label_top", "time_label_bottom",
                "horizontal_line", "ext_horizontal_line",
                "vertical_line", "ext_vertical_line",
                "line", "extended_line",
                "channel", "extended_channel",
                "quad_line", "tirone_levels", "speed_lines",
                "fork",
                "label_line_tl", "label_line_bl", "label_line_cl",
                "mschiff", "range",
                "support", "resist",
                "cross_line",
                "pl1_buy","pl1_sell","pl2_buy","pl2_sell","pl3_buy","pl3_sell",
                "src_price_range", "src_time_range", "time_range", "cycle",
                "angle_wedge", "square_wedge", "free_wedge",
                "angle_wedge_ext", "square_wedge_ext", "free_wedge_ext",
                "disjoint_angle_wedge", "disjoint_free_wedge",
                "flat_top_wedge", "flat_bottom_wedge",
                "curve", "double_curve",
                "regression_line", "ext_regression_line", "regression_channel", "ext_regression_channel", "regression_channel_std",
                "circle_radius", "circle_diameter", "triangle_shape", "quadrilateral", "ellipse", "price_box",
                "cross_grid", "time_cycle",
                "sine_wave");

        group = new StencilGroup(translate("STENCIL_ASPEN_LABELS"));
        stencils.add(group);
        group.addComponents("frz_zone", "fsz_zone",
                "price_label_wc_invalid",
                "price_label_support",
                "price_label_resistence",
                "price_label_target",
                "price_label_entry1",
                "price_label_entry2",
                "price_label_entry3",
                "price_label_take_profit1",
                "price_label_take_profit2",
                "price_label_take_profit3",
                "price_label_sl",
                "price_label_avg",
                "price_label_tp");

        // The basic components group is included only for the editions listed here.
        if (CommonUtil.isOneOf(FontSettings.getEdition(), new Object[]{Edition.ANALYST, Edition.CHARTS, Edition.CHARTS_PLUS, Edition.TSU_CHARTS, Edition.STRATEGY})) {
            group = new StencilGroup(translate("STENCIL_BASIC_COMPONENTS"));
            stencils.add(group);
            group.addComponents("comment", "line", "fib_retrace", "fib_extension", "fib_expansion",
                    "extended_line",
                    "horizontal_line", "ext_horizontal_line",
                    "vertical_line", "ext_vertical_line",
                    "price_label_left", "price_label_right",
                    "fork", "channel", "ellipse", "box",
                    "arrow_up", "arrow_down", "arrow_right", "arrow_left",
                    "support", "resist",
                    "cross_line",
                    "pl1_buy","pl1_sell","pl2_buy","pl2_sell","pl3_buy","pl3_sell");
        }

        group = new StencilGroup(translate("STENCIL_COMMENTARY"));
        stencils.add(group);
        group.addComponents("balloon_callout", "line_callout", "box_callout", "annotation", "curly_annotation",
                "note", "comment", "ellipse", "box", "rounded_box", "arrow", "curve1", "curve2",
                "curly_brace", "square_brace");

        group = new StencilGroup(translate("STENCIL_MARKERS"));
        stencils.add(group);
        group.addComponents("triangle_up", "triangle_down", "arrow_up", "arrow_down", "arrow_right", "arrow_left",
                "circle_marker", "square_marker", "diamond_marker", "octogon_marker", "price_label_marker",
                "marker_qm", "marker_zero", "marker_one", "marker_two", "marker_three", "marker_four",
                "marker_five","marker_six","marker_seven","marker_eight","marker_nine",
                "marker_a", "marker_b", "marker_c", "marker_d", "marker_e",
                "marker_w", "marker_x", "marker_y", "marker_z");

        group = new StencilGroup(translate("STENCIL_FIBONACCI"));
        stencils.add(group);
        group.addComponents("fib_retrace", "fib_extension", "fib_expansion",
                "fib_retrace_no_lines", "fib_extension_no_lines", "fib_expansion_no_lines",
                "fib_circle", "fib_fan", "fib_arc", "fib_half_arc",
                "fib_ratio", "fib_wedge", "fib_box", "fib_grid",
                "fib_src_price_range", "fib_src_time_range", "fib_time_range",
                "fib_ratio_timeline", "fib_bar_timeline",
                "fib_range", "fib_bar",
                "channel_retrace", "channel_extension",
                "regression_retrace", "regression_extension", "regression_fan", "regression_circle", "regression_arc", "regression_half_arc",
                "reg_channel_retrace", "reg_channel_ext",
                "fork_top", "fork_bottom", "fork_center");

        group = new StencilGroup(translate("STENCIL_GANN"));
        stencils.add(group);
        group.addComponents("pyrapoint", "cross_square", "rotatable_square", "gann_grid",
                "gann_1x1", "gann_2x1", "gann_3x1", "gann_4x1", "gann_8x1", "gann_16x1",
                "gann_1x2", "gann_1x3", "gann_1x4", "gann_1x8", "gann_1x16",
                "gann_fan", "gann_retrace", "gann_extension", "gann_expansion",
                "gann_circle", "gann_arc", "gann_half_arc", "gann_wedge",
                "gann_ratio", "gann_range", "gann_src_price_range", "gann_src_time_range", "gann_time_range", "gann_ratio_timeline", "gann_box", "gann_ratio_grid");

        // Both Elliott wave groups are added only when the feature flag is on.
        if (FeatureFlags.isElliottWaveEnabled()) {
            group = new StencilGroup(translate("STENCIL_ELLIOTT_WAVE"));
            stencils.add(group);
            group.addComponents("impulse", "leading_diagonal", "ending_diagonal", "abc_correction", "triangle", "triangle9", "combination", "triple_combination",
                    "impulse_bear", "leading_diagonal_bear", "ending_diagonal_bear", "abc_correction_bear", "triangle_bear", "triangle9_bear", "combination_bear", "triple_combination_bear");
            group = new StencilGroup(translate("STENCIL_ELLIOTT_WAVE_MARKERS"));
            stencils.add(group);
            group.addComponents("ewmarker_1", "ewmarker_2", "ewmarker_3", "ewmarker_4", "ewmarker_5",
                    "ewmarker_a", "ewmarker_b", "ewmarker_c", "ewmarker_d", "ewmarker_e", "ewmarker_f", "ewmarker_g", "ewmarker_h", "ewmarker_i",
                    "ewmarker_w", "ewmarker_x", "ewmarker_y", "ewmarker_z");
        }

        group = new StencilGroup(translate("STENCIL_HARMONICS"));
        stencils.add(group);
        group.addComponents("gartley", "gartley_bear", "butterfly", "butterfly_bear", "crab", "crab_bear", "deep_crab", "deep_crab_bear",
                "bat", "bat_bear", "alt_bat", "alt_bat_bear", "shark", "shark_bear", "cypher", "cypher_bear",
                "abcd", "abcd_bear", "alt_abcd", "alt_abcd_bear", "fiveo", "fiveo_bear", "three_drives", "three_drives_bear");
    }

    private static void initPlaceholder() {
    }

    /**
     * A null component is ignored, and an existing id is overwritten.
     */
    public static void addComponent(ComponentData component) {
        if (component == null) return;
        componentsById.put(component.getId(), component);
    }

    public static void removeComponent(CustomComponent component) {
        if (component == null) return;
        componentsById.remove(component.getId());
    }

    public static ComponentData getComponent(String id) {
        return componentsById.get(id);
    }

    /**
     * Returns a copy, so callers can change it without affecting the registry. Its order follows
     * the HashMap and is unspecified.
     */
    public static List<ComponentData> getAllComponents() {
        return new ArrayList<ComponentData>(componentsById.values());
    }

    /**
     * The cast assumes that every component reporting isCustom is a CustomComponent.
     */
    public static List<CustomComponent> getCustomComponents() {
        List list = new ArrayList();
        for (ComponentData data : getAllComponents()) {
            if (data.isCustom()) list.add((CustomComponent)data);
        }
        return list;
    }

    /**
     * The cast assumes that every non-custom component is a BuiltInComponentData.
     */
    public static List getBuiltInComponents() {
        List list = new ArrayList<BuiltInComponentData>();
        for (ComponentData data : getAllComponents()) {
            if (!data.isCustom()) {
                list.add((BuiltInComponentData)data);
            }
        }
        return list;
    }
}
