package com.melsanex.platform.ui.draw6.component;

import com.melsanex.platform.common.Enums;
import com.melsanex.platform.common.Enums.PanelType;
import com.melsanex.platform.ui.draw.figure.component.ComponentRenderer;
import com.melsanex.platform.ui.draw.figure.component.general.CommentComponent;
import com.melsanex.platform.ui.draw.figure.component.general.FibComponent;
import com.melsanex.platform.ui.draw.figure.component.general.HarmonicComponent;
import com.melsanex.platform.ui.draw.figure.component.general.LineComponent;
import com.melsanex.platform.ui.draw.figure.component.general.MarkerComponent;
import com.melsanex.platform.ui.draw.figure.component.general.RegressionComponent;
import com.melsanex.platform.ui.draw.graph.GraphContext;

import model.WaveGroup;
import wave.Wave;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;

import org.json.JSONObject;

/** A component of the program: a stencil id that maps onto a kind of drawing. */
public class BuiltInComponentData extends ComponentData {
    private final String id;
    private final int points;
    private final PanelType panel;
    private final BiFunction<GraphContext, ComponentData, ComponentRenderer> kind;

    public BuiltInComponentData(String id, int points, PanelType panel, BiFunction<GraphContext, ComponentData, ComponentRenderer> kind) {
        this.id = id;
        this.points = points;
        this.panel = panel;
        this.kind = kind;
    }

    @Override
    public String getId() { return id; }

    @Override
    public String getName() {
        String s = id.replace('_', ' ');
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    @Override
    public boolean isCustom() { return false; }

    /** The number of points the tool places. */
    public int getPoints() { return points; }

    public PanelType getPanel() { return panel; }

    @Override
    public ComponentRenderer create(GraphContext context, JSONObject settings) {
        ComponentRenderer r = kind.apply(context, this);
        if (settings != null) r.getSettings().fromJSON(settings);
        return r;
    }

    /** The stencil ids whose kind is built. */
    static List<BuiltInComponentData> createAll() {
        List<BuiltInComponentData> list = new ArrayList<>();
        for (String id : new String[]{"line", "extended_line"}) list.add(new BuiltInComponentData(id, 2, PanelType.TREND_LINES, LineComponent::new));
        for (String id : new String[]{"horizontal_line", "ext_horizontal_line", "vertical_line", "ext_vertical_line"})
            list.add(new BuiltInComponentData(id, 1, PanelType.TREND_LINES, LineComponent::new));
        for (String id : new String[]{"triangle_up", "triangle_down", "arrow_up", "arrow_down", "arrow_right", "arrow_left",
                "circle_marker", "square_marker", "diamond_marker", "marker_qm", "marker_zero", "marker_one", "marker_two", "marker_three",
                "marker_four", "marker_five", "marker_six", "marker_seven", "marker_eight", "marker_nine",
                "marker_a", "marker_b", "marker_c", "marker_d", "marker_e", "marker_w", "marker_x", "marker_y", "marker_z"})
            list.add(new BuiltInComponentData(id, 1, PanelType.ANALYSIS, MarkerComponent::new));
        for (String id : new String[]{"comment", "note"}) list.add(new BuiltInComponentData(id, 1, PanelType.COMMENTARY, CommentComponent::new));
        for (String id : new String[]{"fib_retrace", "fib_extension", "fib_circle", "fib_fan", "fib_arc"})
            list.add(new BuiltInComponentData(id, 2, PanelType.ANALYSIS, FibComponent::new));
        for (String id : HarmonicComponent.PATTERNS.keySet()) {
            list.add(new BuiltInComponentData(id, id.contains("abcd") ? 4 : 5, PanelType.ANALYSIS, HarmonicComponent::new));
            list.add(new BuiltInComponentData(id + "_bear", id.contains("abcd") ? 4 : 5, PanelType.ANALYSIS, HarmonicComponent::new));
        }
        for (String id : new String[]{"regression_line", "ext_regression_line", "regression_channel", "ext_regression_channel"})
            list.add(new BuiltInComponentData(id, 2, PanelType.ANALYSIS, RegressionComponent::new));
        for (Enums.Wave w : Enums.Wave.values())
            for (String id : new String[]{w.name().toLowerCase(), w.name().toLowerCase() + "_bear"})
                list.add(new BuiltInComponentData(id, w.getLabels().length + 1, PanelType.WAVES, (c, d) -> Wave.create(new WaveGroup(c, Wave.DEFAULT_DEGREE), w)));
        for (String id : "1 2 3 4 5 a b c d e f g h i w x y z".split(" "))
            list.add(new BuiltInComponentData("ewmarker_" + id, 1, PanelType.WAVES, MarkerComponent::new));
        return list;
    }
}
