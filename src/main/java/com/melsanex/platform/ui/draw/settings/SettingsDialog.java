/*
 * Builds a tabbed dialog whose controls start from the chart's current settings; each control
 * registers a writer, and nothing reaches the settings until OK. apply runs the writers in the
 * order the controls were built, against the live settings, then updates the price graph's scale
 * and calls notifyUpdated once. Some checkboxes have no writer of their own; a neighbouring writer
 * reads them, so paired values such as auto-scroll flag and padding, own time zone and zone, or
 * custom flag and colour are stored as one object. showTab opens the dialog owned by the chart's
 * window and can preselect a tab by its resource key.
 */
package com.melsanex.platform.ui.draw.settings;

import app.chartui.BarTypeButton;
import app.chartui.BaseDialog;

import com.melsanex.platform.common.Enums.BarType;
import com.melsanex.platform.common.Enums.DataMode;
import com.melsanex.platform.common.Enums.LineChartLabel;
import com.melsanex.platform.common.Enums.Location;
import com.melsanex.platform.common.Enums.Scaling;
import com.melsanex.platform.common.Enums.YScaleType;
import com.melsanex.platform.common.Resources;
import com.melsanex.platform.common.themes.ChartTheme;
import com.melsanex.platform.sdk.common.ColorInfo;
import com.melsanex.platform.sdk.common.Enums.BarData;
import com.melsanex.platform.sdk.common.Enums.BarInput;
import com.melsanex.platform.sdk.common.IndicatorInfo;
import com.melsanex.platform.sdk.common.desc.FontValue;
import com.melsanex.platform.service.DataService;
import com.melsanex.platform.ui.draw.graph.ChartPanel;

import values.TimeZoneSetting;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.paint.Color;
import javafx.util.StringConverter;

/**
 * The chart settings dialog: one tab per group, a control for each setting the chart reads. OK
 * writes the edited values into the chart's settings and tells their listeners; Cancel drops them.
 */
public class SettingsDialog extends BaseDialog {
    // the ticker values that the price graph can track on its axis
    static final String[] INDICATORS = {"high", "low", "open", "close", "last", "settle", "bid", "ask", "midpoint", "prevHigh", "prevLow", "avgEntry"};

    private final ChartPanel chart;
    private final TabPane tabs = new TabPane();
    /**
     * Filled as the controls are built; apply runs them in that order against the chart's
     * settings.
     */
    private final List<Consumer<ChartSettings>> writers = new ArrayList<>();

    public static void show(ChartPanel chart) {
        showTab(chart, null);
    }

    public static void showTab(ChartPanel chart, String tabKey) {
        // A null chart opens nothing.
        if (chart == null) return;
        SettingsDialog d = new SettingsDialog(chart);
        // Owned by the chart's window only when the chart is in a scene; otherwise the dialog
        // opens without an owner.
        if (chart.getNode().getScene() != null) d.initOwner(chart.getNode().getScene().getWindow());
        // Tab ids are their resource keys, so a null or unknown key matches no tab and leaves the
        // default selection.
        for (Tab t : d.tabs.getTabs())
            if (t.getId().equals(tabKey)) d.tabs.getSelectionModel().select(t);
        d.show();
    }

    /**
     * Controls take the settings as they are at open time; values changed elsewhere while the
     * dialog is open are not shown.
     */
    SettingsDialog(ChartPanel chart) {
        super(false);
        this.chart = chart;
        setTitle(localize("TITLE_CHART_SETTINGS"));
        ChartSettings s = chart.getViewModel().getSettings();

        GridPane g = tab("TAB_BAR_SETTINGS");
        choice(g, "LBL_BAR_TYPE", BarTypeButton.TYPES, s.getBarType(), (cs, t) -> {
            // An unchanged type returns early, so a data mode set elsewhere is not reset.
            if (t == cs.getBarType()) return;
            cs.setBarType(t);
            // the data mode follows the type, as when the toolbar changes it
            cs.setDataMode(t.isHA() ? DataMode.HEIKIN_ASHI : t == BarType.PERCENT_CHANGE ? DataMode.PERCENT_CHANGE : DataMode.NORMAL);
        });
        choice(g, "LBL_BAR_INPUT", BarInput.values(), s.getBarInput(), ChartSettings::setBarInput);
        // Disabled when the instrument lacks bar data support; its writer still runs and writes
        // back the shown value.
        choice(g, "LBL_BAR_DATA", BarData.values(), s.getBarData(), ChartSettings::setBarData)
            .setDisable(!DataService.isBarDataSupported(chart.getViewModel().getInstrument()));
        check(g, "LBL_RENKO_WICKS", s.isShowRenkoWicks(), ChartSettings::setShowRenkoWicks);
        check(g, "LBL_HYBRID_REVERSAL", s.isShowHybridReversal(), ChartSettings::setShowHybridReversal);
        number(g, "LBL_BAR_SPACING", s.getSpacing(), ChartSettings::setSpacing);

        g = tab("TAB_SCALING");
        choice(g, "LBL_SCALING", Scaling.values(), s.getScaling(), ChartSettings::setScaling);
        number(g, "LBL_FIXED_RANGE", s.getFixedTicks(), ChartSettings::setFixedTicks);
        number(g, "LBL_FIXED_PERCENT", s.getFixedPercent(), ChartSettings::setFixedPercent);
        number(g, "LBL_TOP_MARGIN", s.getTopMargin(), ChartSettings::setTopMargin);
        number(g, "LBL_BOTTOM_MARGIN", s.getBottomMargin(), ChartSettings::setBottomMargin);
        // This box has no writer of its own; the padding writer below reads it and stores both as
        // one new AutoScroll. If the padding text does not parse, that writer throws before
        // setAutoScroll, and the flag change is not stored either.
        CheckBox scroll = check(g, "LBL_AUTO_SCROLL", s.getAutoScroll().isEnabled(), null);
        number(g, "LBL_AUTO_SCROLL_PADDING", s.getAutoScroll().getPadding(),
            (cs, v) -> cs.setAutoScroll(new ChartSettings.AutoScroll(scroll.isSelected(), v)));
        check(g, "LBL_SCALE_PRICE_ONLY", s.isScaleToPriceOnly(), ChartSettings::setScaleToPriceOnly);
        // Checked writes SEMI_LOG, and unchecked writes LINEAR, whatever other type was set
        // before.
        check(g, "LBL_SEMI_LOG", s.getYScaleType() == YScaleType.SEMI_LOG,
            (cs, v) -> cs.setYScaleType(v ? YScaleType.SEMI_LOG : YScaleType.LINEAR));

        g = tab("TAB_DISPLAY");
        check(g, "LBL_SHOW_GRID", s.isShowGrid(), ChartSettings::setShowGrid);
        check(g, "LBL_SHOW_SESSIONS", s.isShowSessions(), ChartSettings::setShowSessions);
        check(g, "LBL_SHOW_PRICE_AXIS", s.isShowPriceAxis(), ChartSettings::setShowPriceAxis);
        // the chart's order and trade toggles keep their state in the instance settings too
        check(g, "LBL_SHOW_ORDERS", s.isShowOrders(), (cs, v) -> { cs.setShowOrders(v); cs.getInstanceSettings().put("showOrders", v); });
        check(g, "LBL_SHOW_EXECUTIONS", s.isShowExecutions(), (cs, v) -> { cs.setShowExecutions(v); cs.getInstanceSettings().put("showTrades", v); });
        choice(g, "LBL_LINE_LABEL", LineChartLabel.values(), s.getLineLabel(), ChartSettings::setLineLabel);
        check(g, "LBL_SHOW_LEGEND", s.isShowLegend(), ChartSettings::setShowLegend);
        TimeZoneSetting tz = s.getTimeZoneSetting();
        // Read by the zone writer, which builds one TimeZoneSetting from both controls.
        CheckBox ownZone = check(g, "LBL_OWN_TIME_ZONE", tz.isEnabled(), null);
        // Without a zone of its own, the list starts on the default time zone's ID, so the choice
        // always has a value.
        String zone = (tz.getTimeZone() != null ? tz.getTimeZone() : TimeZone.getDefault()).getID();
        // TimeZone.getAvailableIDs gives strings, which text() shows unchanged.
        choice(g, "LBL_TIME_ZONE", TimeZone.getAvailableIDs(), zone, (cs, id) -> cs.setTimeZoneSetting(new TimeZoneSetting(TimeZone.getTimeZone(id), ownZone.isSelected())));
        // Only the light and dark themes are offered.
        choice(g, "LBL_CHART_THEME", new ChartTheme[] {ChartTheme.LIGHT, ChartTheme.DARK}, s.getChartTheme(), ChartSettings::setChartTheme);

        g = tab("TAB_WATERMARK");
        check(g, "LBL_SHOW_SYMBOL_LABEL", s.isShowSymbolLabel(), ChartSettings::setShowSymbolLabel);
        font(g, "LBL_SYMBOL_FONT", s.getSymbolFont(), ChartSettings::setSymbolFont);
        font(g, "LBL_DESCRIPTION_FONT", s.getDescriptionFont(), ChartSettings::setDescriptionFont);
        // Read by the colour writer below, where it becomes the enabled flag of the new ColorInfo.
        CheckBox custom = check(g, "LBL_CUSTOM_LABEL_COLOR", s.getLabelColor().isEnabled(), null);
        java.awt.Color c = s.getLabelColor().getValue();
        // The AWT colour's 0-255 channels seed the picker; alpha is not carried over.
        ColorPicker picker = new ColorPicker(Color.rgb(c.getRed(), c.getGreen(), c.getBlue()));
        row(g, "LBL_LABEL_COLOR", picker, cs -> {
            Color v = picker.getValue();
            // JavaFX channels are 0-1 doubles, and the float AWT constructor takes the same range,
            // so no scaling is needed; the picker's opacity is dropped.
            cs.setLabelColor(new ColorInfo(new java.awt.Color((float) v.getRed(), (float) v.getGreen(), (float) v.getBlue()), custom.isSelected()));
        });
        choice(g, "LBL_LABEL_LOCATION", Location.values(), s.getLabelLocation(), ChartSettings::setLabelLocation);
        // Clamped to 0..1, so 1.5 becomes 1 and -0.2 becomes 0.
        number(g, "LBL_LABEL_OPACITY", s.getLabelOpacity(), (cs, v) -> cs.setLabelOpacity(Math.max(0, Math.min(1, v))));
        check(g, "LBL_HIDE_WATERMARK", s.isWatermarkHidden(), ChartSettings::setWatermarkHidden);

        g = tab("TAB_INDICATORS");
        // Parallel to INDICATORS: box i belongs to INDICATORS[i].
        List<CheckBox> boxes = new ArrayList<>();
        for (String id : INDICATORS) {
            IndicatorInfo info = find(s.getIndicators(), id);
            // Checked only when an entry with this id exists and is enabled.
            boxes.add(check(g, "LBL_INDICATOR_" + id, info != null && info.isEnabled(), null));
        }
        // One writer covers the whole tab. It rebuilds the list in INDICATORS order, keeps an
        // existing entry's line colour (null for new ones) and drops entries whose id is not in
        // INDICATORS.
        writers.add(cs -> {
            List<IndicatorInfo> list = new ArrayList<>();
            for (int i = 0; i < INDICATORS.length; i++) {
                // Looks the colour up in the settings being written, at OK time.
                IndicatorInfo old = find(cs.getIndicators(), INDICATORS[i]);
                list.add(new IndicatorInfo(INDICATORS[i], old == null ? null : old.getLineColor(), boxes.get(i).isSelected()));
            }
            cs.setIndicators(list);
        });

        setContent(tabs);
        // OK applies before closing; the cancel button closes without running any writer.
        Button ok = createActionButton("BTN_OK", e -> { apply(); closeDialog(false); });
        ok.setDefaultButton(true);
        setButtons(ok, createCancelButton());
    }

    /** Writes the edited values into the chart's settings; the chart follows through their listeners. */
    void apply() {
        ChartSettings s = chart.getViewModel().getSettings();
        // Writers run in the order the rows were built, so the indicator writer runs last.
        for (Consumer<ChartSettings> w : writers) w.accept(s);
        // a fixed range or percent applies now, not at the next load
        chart.getPriceGraph().updateScale();
        // Called once after every writer has run, so listeners see all the edits together.
        s.notifyUpdated();
    }

    private static IndicatorInfo find(List<IndicatorInfo> list, String id) {
        // The first entry with the id wins, and null is returned when none matches.
        for (IndicatorInfo i : list)
            if (i.getId().equals(id)) return i;
        return null;
    }

    private GridPane tab(String key) {
        GridPane g = createGridPane();
        g.setPadding(insets(10, 10, 10, 10));
        Tab t = new Tab(localize(key), g);
        // The resource key doubles as the tab id that showTab matches.
        t.setId(key);
        t.setClosable(false);
        tabs.getTabs().add(t);
        return g;
    }

    // A labelled control; the writer (when given) hands its value to the settings on OK
    private void row(GridPane g, String key, Node control, Consumer<ChartSettings> writer) {
        control.setId(key);
        // getRowCount appends the label and control as a new row below the last one.
        g.addRow(g.getRowCount(), createFieldLabel(key), control);
        if (writer != null) writers.add(writer);
    }

    private CheckBox check(GridPane g, String key, boolean value, BiConsumer<ChartSettings, Boolean> set) {
        CheckBox cb = new CheckBox();
        cb.setSelected(value);
        // The writer reads the box at OK time, not the value it held when built.
        row(g, key, cb, set == null ? null : cs -> set.accept(cs, cb.isSelected()));
        return cb;
    }

    private <T> ComboBox<T> choice(GridPane g, String key, T[] values, T value, BiConsumer<ChartSettings, T> set) {
        ComboBox<T> cb = createComboBox(Arrays.asList(values), value);
        cb.setConverter(new StringConverter<T>() {
            public String toString(T v) { return text(v); }
            public T fromString(String s) { return null; }
        });
        // A null selection is passed to the setter as is.
        row(g, key, cb, cs -> set.accept(cs, cb.getValue()));
        return cb;
    }

    // A number field; text that is not a number leaves the setting as it was
    private void number(GridPane g, String key, double value, BiConsumer<ChartSettings, Double> set) {
        // Whole numbers show without a decimal point: 6.0 shows as 6, while 0.2 stays 0.2.
        TextField tf = new TextField(value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value));
        tf.setPrefColumnCount(8);
        row(g, key, tf, cs -> {
            try {
                set.accept(cs, Double.parseDouble(tf.getText().trim()));
            } catch (NumberFormatException e) {
                // kept
            }
        });
    }

    // Shown or not, and its size
    private void font(GridPane g, String key, FontValue value, BiConsumer<ChartSettings, FontValue> set) {
        // The original font is kept so that OK derives the new size from it, keeping its family
        // and style.
        java.awt.Font f = value.getStyle().getFont();
        CheckBox shown = new CheckBox(localize("LBL_SHOW"));
        shown.setSelected(value.isEnabled());
        // The field shows the font's integer point size.
        TextField size = new TextField(String.valueOf(f.getSize()));
        size.setPrefColumnCount(4);
        size.setId(key + "_SIZE");
        row(g, key, new HBox(8, shown, size), cs -> {
            // Unparsable text keeps the old fractional size, and a parsed value below 1 is raised
            // to 1, so 0 becomes 1.
            float pt = f.getSize2D();
            try {
                pt = Math.max(1, Float.parseFloat(size.getText().trim()));
            } catch (NumberFormatException e) {
                // kept
            }
            // The text colour carries over from the old style; only the size and the shown flag
            // change.
            set.accept(cs, new FontValue(f.deriveFont(pt), value.getStyle().getTextColor(), shown.isSelected()));
        });
    }

    private static String text(Object v) {
        // Bar types and bar data are labelled from resources by enum name.
        if (v instanceof BarType t) return Resources.getString("LBL_BAR_TYPE_" + t.name());
        if (v instanceof BarData d) return Resources.getString("LBL_BAR_DATA_" + d.name());
        String s = v instanceof ChartTheme t ? t.getId() : String.valueOf(v);
        // Anything that is neither an enum nor a theme, such as a time zone ID, is returned
        // unchanged.
        if (!(v instanceof Enum) && !(v instanceof ChartTheme)) return s;
        // Other enums and themes get sentence case: a string form AUTO_SCALE becomes Auto scale,
        // and an empty string stays empty.
        return s.isEmpty() ? s : s.charAt(0) + s.substring(1).toLowerCase().replace('_', ' ');
    }
}
