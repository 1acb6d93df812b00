/*
 * Marks components that ship with the program, and builds the full list of them with one component
 * per stencil id. createAll makes a new list on each call, in a fixed order: lines, markers, the
 * three single-instance components, comments, the fib tools, harmonic patterns, regression tools,
 * waves and then wave markers. The harmonic and wave ids are derived from
 * HarmonicComponent.PATTERNS and Enums.Wave. Adding a pattern or a wave constant therefore adds
 * ids without any change to this method.
 */
package com.melsanex.platform.ui.draw6.component;

import com.melsanex.platform.common.Enums;
import com.melsanex.platform.ui.draw.figure.component.general.CommentComponent;
import com.melsanex.platform.ui.draw.figure.component.general.DeltaProfile;
import com.melsanex.platform.ui.draw.figure.component.general.FibComponent;
import com.melsanex.platform.ui.draw.figure.component.general.HarmonicComponent;
import com.melsanex.platform.ui.draw.figure.component.general.LineComponent;
import com.melsanex.platform.ui.draw.figure.component.general.MarkerComponent;
import com.melsanex.platform.ui.draw.figure.component.general.RegressionComponent;
import com.melsanex.platform.ui.draw.figure.component.general.TpoComponent;
import com.melsanex.platform.ui.draw.figure.component.general.VolumeProfileDescriptor;
import com.melsanex.platform.ui.draw.figure.component.general.WaveComponent;

import java.util.ArrayList;
import java.util.List;

/** A component of the program, as against a user's custom one. */
public abstract class BuiltInComponentData extends ComponentData {
    @Override
    public boolean isCustom() { return false; }

    /** The components of the stencil ids whose kind is built. */
    static List<BuiltInComponentData> createAll() {
        List<BuiltInComponentData> list = new ArrayList<>();
        for (String id : new String[]{"line", "extended_line", "horizontal_line", "ext_horizontal_line", "vertical_line", "ext_vertical_line"})
            list.add(new LineComponent(id));
        for (String id : new String[]{"triangle_up", "triangle_down", "arrow_up", "arrow_down", "arrow_right", "arrow_left",
                "circle_marker", "square_marker", "diamond_marker", "marker_qm", "marker_zero", "marker_one", "marker_two", "marker_three",
                "marker_four", "marker_five", "marker_six", "marker_seven", "marker_eight", "marker_nine",
                "marker_a", "marker_b", "marker_c", "marker_d", "marker_e", "marker_w", "marker_x", "marker_y", "marker_z"})
            list.add(new MarkerComponent(id));
        list.add(new TpoComponent());
        list.add(new VolumeProfileDescriptor());
        list.add(new DeltaProfile.Descriptor());
        for (String id : new String[]{"comment", "note"}) list.add(new CommentComponent(id));
        for (String id : new String[]{"fib_retrace", "fib_extension", "fib_circle", "fib_fan", "fib_arc"}) list.add(new FibComponent(id));
        // Each pattern gives two ids: the pattern itself and the pattern with "_bear" appended.
        for (String id : HarmonicComponent.PATTERNS) {
            list.add(new HarmonicComponent(id));
            list.add(new HarmonicComponent(id + "_bear"));
        }
        for (String id : new String[]{"regression_line", "ext_regression_line", "regression_channel", "ext_regression_channel"})
            list.add(new RegressionComponent(id));
        // Each wave constant gives its name in lower case and the same name with "_bear", and the
        // constant itself is passed to both components; a constant FOO would give "foo" and
        // "foo_bear".
        for (Enums.Wave w : Enums.Wave.values())
            for (String id : new String[]{w.name().toLowerCase(), w.name().toLowerCase() + "_bear"}) list.add(new WaveComponent(id, w));
        // Builds eighteen marker ids, "ewmarker_1" through "ewmarker_z", by putting the prefix
        // before each token of the split string.
        for (String id : "1 2 3 4 5 a b c d e f g h i w x y z".split(" ")) list.add(new MarkerComponent("ewmarker_" + id));
        return list;
    }
}
