/*
 * Holds the enumerations shared by the charts, settings and menus, along with the small rules that
 * go with them. These rules cover which bar types draw as bars or lines, how Elliott wave degrees
 * compare, the price and time ratios that wave tools step through, and the chart actions with
 * their labels and keys. Action.getParam ties action names to WaveRatio, TimeRatio and WaveType by
 * name, so renaming a constant in one of them breaks that lookup at run time, not at compile time.
 * Several enums also rely on declaration order or name patterns.
 */
package com.melsanex.platform.common;

import actions.ActionKey;

import java.awt.Color;
import java.awt.Graphics2D;

import javafx.scene.input.KeyCombination;

public class Enums
{
  public enum Cursor
  {
    DEFAULT;

    public javafx.scene.Cursor toFxCursor()
    {
      // DEFAULT is the only constant, so the JavaFX default cursor is always the answer.
      return javafx.scene.Cursor.DEFAULT;
    }
  }

  public enum InstrumentType
  {
    STK, FUT, CASH
  }

  public enum RollMethod
  {
    NONE
  }

  public enum BarType
  {
    /**
     * The groups below go by these constants; POINTS and NO_BARS belong to none of them, so isBar,
     * isLine and isSquare are all false for them.
     */
    OHLC, CANDLESTICK, HOLLOWSTICK, TRENDSTICK, LINE, LINE_FILL, LINE_GRADIENT, SQUARE_LINE, SQUARE_LINE_FILL,
    SQUARE_LINE_GRADIENT, PERCENT_CHANGE, HA_CANDLE, HA_HOLLOW, HA_OHLC, HA_TREND, POINTS, NO_BARS;

    /** Drawn as one shape per bar (candle or OHLC). */
    public boolean isBar()
    {
      // The HA_ types count as bars through isHA, so HA_OHLC and HA_CANDLE both give true.
      return this == OHLC || this == CANDLESTICK || this == HOLLOWSTICK || this == TRENDSTICK || isHA();
    }

    public boolean isLine()
    {
      // PERCENT_CHANGE draws as a line, and the three SQUARE_ types count through isSquare.
      return this == LINE || this == LINE_FILL || this == LINE_GRADIENT || this == PERCENT_CHANGE || isSquare();
    }

    /** A step line: flat across each bar, vertical between bars. */
    public boolean isSquare()
    {
      return this == SQUARE_LINE || this == SQUARE_LINE_FILL || this == SQUARE_LINE_GRADIENT;
    }

    /** A line draws one value of each bar, the bar input (close, open, ...). */
    public boolean requiresInput()
    {
      // This is the same set as isLine, so a new line type needs an input with no change here.
      return isLine();
    }

    public boolean isHA()
    {
      // Goes by the name prefix, so a new constant named with HA_ becomes an HA type, and a bar,
      // without touching isBar.
      return name().startsWith("HA_");
    }
  }

  public enum DataMode
  {
    NORMAL, PERCENT_CHANGE, HEIKIN_ASHI
  }

  public enum PercentChangeBar
  {
    FIRST_BAR, LAST_BAR, SPECIFIC_BAR
  }

  public enum Scaling
  {
    AUTO_SCALE, PRICE_RANGE, SQUARE
  }

  public enum YScaleType
  {
    LINEAR, SEMI_LOG
  }

  public enum AxisStyle
  {
    STANDARD
  }

  /** Elliott wave degrees, from the lowest to the highest. */
  public enum WaveDegree
  {
    /**
     * Declared from lowest to highest; isLower and isHigher compare ordinals, so a new degree must
     * be placed at its rank in this list.
     */
    PICO, NANO, MINISCULE, SUBMICRO, MICRO, SUBMINUETTE, MINUETTE, MINUTE, MINOR, INTERMEDIATE, PRIMARY, CYCLE,
    SUPERCYCLE, GRAND_SUPERCYCLE, SUB_MILLENNIUM, MILLENNIUM, SUPER_MILLENNIUM;

    public boolean isLower(WaveDegree wd)
    {
      // Example: MINOR.isLower(PRIMARY) is true since MINOR's ordinal 8 is below PRIMARY's 10;
      // equal degrees give false both ways, and a null argument throws.
      return ordinal() < wd.ordinal();
    }

    public boolean isHigher(WaveDegree wd)
    {
      return ordinal() > wd.ordinal();
    }
  }

  public enum Align
  {
    LEFT, RIGHT, MIDDLE;

    public static Align[] leftRight()
    {
      // A new array on each call, so a caller may change it without affecting other callers.
      return new Align[] { LEFT, RIGHT };
    }
  }

  public enum PocMethod
  {
    TIME, VOLUME
  }

  public enum VPSide
  {
    ADJACENT, OPPOSITE
  }

  /** The drawing layers of a chart, by the id of their panel. */
  public enum ComponentCategory
  {
    DRAWING, ORDER_FLOW
  }

  public enum PanelType
  {
    /**
     * Each panel carries a camel-case id, such as trendLines for TREND_LINES, which getId gives
     * back.
     */
    PRICE("price"), VOLUME("volume"), COMMENTARY("commentary"), TREND_LINES("trendLines"), ANALYSIS("analysis"),
    STUDIES("studies"), WAVES("waves");

    private final String id;

    PanelType(String id)
    {
      this.id = id;
    }

    public String getId()
    {
      return id;
    }
  }

  public enum WaveVisibility
  {
    AUTO_HIDE, HIDE_BELOW, HIDE_ABOVE
  }

  public enum Location
  {
    TOP_LEFT, TOP_MIDDLE, TOP_RIGHT, CENTER_LEFT, CENTER, CENTER_RIGHT, BOTTOM_LEFT, BOTTOM_MIDDLE, BOTTOM_RIGHT
  }

  /** Where the watermark image shows: on every chart, or on the primary chart only. */
  public enum WatermarkDisplay
  {
    ALL, IMAGE
  }

  /** Executions as entry/exit arrows, or as quantity badges. */
  public enum ExecutionDisplay
  {
    ENTRY_EXIT, QUANTITY
  }

  public enum ExecutionSize
  {
    TINY, SMALL, MEDIUM, LARGE, EXTRA_LARGE
  }

  /** How the instrument is named in the chart title. */
  public enum TitleFormat
  {
    SYMBOL, DESC, TITLE, SYMBOL_TITLE, SYMBOL_DESC
  }

  /** The label at the last value of a line chart. */
  public enum LineChartLabel
  {
    NONE, PRICE, SYMBOL
  }

  // Kinds of the older chart settings that no current setting takes; no constant is named
  public enum ChartShade {}
  /**
   * These and ChartShade have no constants, so values() is empty and valueOf always throws
   * IllegalArgumentException.
   */
  public enum TimeMethod {}
  public enum ClickShortcut {}
  public enum Tool {}
  public enum ChartSymbol {}
  public enum RollAdjustMethod {}

  /** The colouring of a chart's bars, kept with the chart settings. */
  public enum BarScheme
  {
    STANDARD
  }

  public enum DataOp
  {
    LOAD, RELOAD, VISIBLE_RANGE
  }

  /** Which charts of a link group follow each other. */
  public enum ChartLink
  {
    /**
     * SYMBOL is the only link whose charts keep their own bar sizes; ALL and BAR_SIZE also carry
     * the bar size across the group.
     */
    ALL(true), SYMBOL(false), BAR_SIZE(true);

    private final boolean linkBarSize;

    ChartLink(boolean linkBarSize)
    {
      this.linkBarSize = linkBarSize;
    }

    public boolean isLinkBarSize()
    {
      return linkBarSize;
    }

    /** Icons are blank placeholders: no art ships with the program. */
    public FXIcon getFXIcon()
    {
      // The lambda ignores all its arguments, so every link's icon draws nothing.
      return (g, x, y, size, colors) -> {};
    }
  }

  public interface FXIcon
  {
    void draw(Graphics2D g, double x, double y, double size, Color[] colors);
  }

  public enum ConfigOption
  {
    TOOL_GROUPS, CUSTOM_ORDERS, COMPONENT_PANEL, SYSTEM_FONTS
  }

  /** The size of the fonts and icons of the program's windows. */
  public enum FontIconSize
  {
    SMALL(0.85), MEDIUM(1), LARGE(1.25);

    private final double scale;

    FontIconSize(double scale)
    {
      this.scale = scale;
    }

    public double getScale()
    {
      return scale;
    }
  }

  public enum Edition
  {
    ANALYST, CHARTS, CHARTS_PLUS, TSU_CHARTS, STRATEGY
  }

  /** The time range a chart shows at once. */
  public enum TimeSpan
  {
    /**
     * Each span's length in days, with months and years rounded to whole days; YEARS_5 is 1826,
     * five 365-day years plus one.
     */
    DAY_1(1), DAYS_5(5), MONTH_1(30), MONTHS_3(91), MONTHS_6(182), YEAR_1(365), YEARS_5(1826);

    private final int days;

    TimeSpan(int days)
    {
      this.days = days;
    }

    public long getMillis()
    {
      // The L makes the product a long. In int arithmetic MONTH_1 would already overflow, since 30
      // × 86400000 = 2,592,000,000 is above Integer.MAX_VALUE; YEARS_5 gives 157,766,400,000.
      return days * 86400000L;
    }
  }

  /** The Elliott wave patterns, each with the labels of its waves. */
  public enum Wave
  {
    IMPULSE("1 2 3 4 5"), LEADING_DIAGONAL("1 2 3 4 5"), ENDING_DIAGONAL("1 2 3 4 5"), ABC_CORRECTION("A B C"),
    TRIANGLE("A B C D E"), TRIANGLE9("A B C D E F G H I"), COMBINATION("W X Y"), TRIPLE_COMBINATION("W X Y X2 Z");

    private final String[] labels;

    Wave(String labels)
    {
      // Splits on single spaces; TRIPLE_COMBINATION, for example, gives the five labels W, X, Y,
      // X2 and Z.
      this.labels = labels.split(" ");
    }

    public String[] getLabels()
    {
      // Gives the enum's own array, so a caller that changes it changes the labels for every later
      // caller.
      return labels;
    }
  }

  /** The wave whose ratios a cycle steps through. */
  public enum WaveType
  {
    /**
     * WaveRatio.getCycle has a cycle for each of these types; TimeRatio.getCycle has none for
     * WAVE_Y and WAVE_X.
     */
    WAVE_C, WAVE_3, WAVE_4, WAVE_5, WAVE_Y, WAVE_X
  }

  /** Price ratios of an Elliott wave to an earlier wave, each with its usual ratio. */
  public enum WaveRatio
  {
    /**
     * Action.getParam finds these constants by name with valueOf, so each must keep exactly the
     * name of its Action constant.
     */
    RATIO_B_VS_A_ZIG_ZAG(0.618), RATIO_C_VS_A_ZIG_ZAG(1.0), RATIO_C_VS_B_ZIG_ZAG(1.618),
    RATIO_B_VS_A_FLAT(1.0), RATIO_C_VS_A_FLAT(1.0), RATIO_C_VS_B_FLAT(1.0),
    RATIO_B_VS_A_TRIANGLE(0.618), RATIO_C_VS_A_TRIANGLE(0.618), RATIO_D_VS_B(0.618), RATIO_E_VS_C(0.618),
    RATIO_E_VS_D(0.618), RATIO_F_VS_D(0.618), RATIO_G_VS_E(0.618), RATIO_H_VS_F(0.618), RATIO_I_VS_G(0.618),
    RATIO_X_VS_W(0.618), RATIO_X2_VS_W(0.618), RATIO_Y_VS_W(1.0), RATIO_Y_VS_X(1.618), RATIO_Z_VS_W(1.0),
    RATIO_2_VS_1(0.618), RATIO_3_VS_1(1.618), RATIO_3_VS_2(1.618), RATIO_4_VS_3(0.382), RATIO_4_VS_2(1.0),
    RATIO_5_VS_3_1(0.618), RATIO_5_3_VS_1(1.618), RATIO_5_VS_1(1.0), RATIO_5_VS_3(0.618), RATIO_5_VS_4(1.618),
    RATIO_5_VS_1_4(0.618);

    public final double ratio;

    WaveRatio(double ratio)
    {
      this.ratio = ratio;
    }

    /** Whether the wave has the waves that the ratio names. */
    public boolean supports(wave.Wave wave)
    {
      // A null wave gives false; otherwise the answer is true when the wave's ratio table has a
      // price ratio for this constant.
      return wave != null && wave.getRatios().getPriceRatio(this) != null;
    }

    /** The ratios of the wave that a cycle for the wave type steps through, or null when it has none. */
    public static WaveRatio[] getCycle(wave.Wave wave, WaveType type)
    {
      // A null wave or type gives null, the same answer as a wave with no usable ratio.
      if (wave == null || type == null) return null;
      WaveRatio[] all;
      switch (type)
      {
        // The order in each array is the order in which a cycle steps; WAVE_C offers the zig-zag,
        // flat and triangle ratios of C.
        case WAVE_C: all = new WaveRatio[] {RATIO_C_VS_A_ZIG_ZAG, RATIO_C_VS_B_ZIG_ZAG, RATIO_C_VS_A_FLAT, RATIO_C_VS_B_FLAT, RATIO_C_VS_A_TRIANGLE}; break;
        case WAVE_3: all = new WaveRatio[] {RATIO_3_VS_1, RATIO_3_VS_2}; break;
        case WAVE_4: all = new WaveRatio[] {RATIO_4_VS_3, RATIO_4_VS_2}; break;
        case WAVE_5: all = new WaveRatio[] {RATIO_5_VS_1, RATIO_5_VS_3, RATIO_5_VS_4, RATIO_5_VS_3_1, RATIO_5_3_VS_1, RATIO_5_VS_1_4}; break;
        case WAVE_Y: all = new WaveRatio[] {RATIO_Y_VS_W, RATIO_Y_VS_X}; break;
        case WAVE_X: all = new WaveRatio[] {RATIO_X_VS_W, RATIO_X2_VS_W}; break;
        default: return null;
      }
      // Drops the ratios the wave does not support and keeps the order. If a wave supports only
      // RATIO_3_VS_2, for example, the WAVE_3 cycle is that one ratio, and an empty result turns
      // into null.
      WaveRatio[] c = java.util.Arrays.stream(all).filter(r -> r.supports(wave)).toArray(WaveRatio[]::new);
      return c.length == 0 ? null : c;
    }
  }

  /** Time ratios of an Elliott wave to earlier waves, each with its usual ratio. */
  public enum TimeRatio
  {
    /**
     * Action.getParam finds these constants by name, as it does for WaveRatio, so the names must
     * match their Action constants.
     */
    TIME_TWO_VS_1(1.0), TIME_THREE_VS_1(1.618), TIME_THREE_VS_1_2(1.0), TIME_FOUR_VS_2(1.618), TIME_FOUR_VS_3(0.618),
    TIME_FIVE_VS_1(1.0), TIME_FIVE_VS_3(0.618), TIME_FIVE_VS_ALL(0.382),
    TIME_B_VS_A_ZIG_ZAG(0.618), TIME_C_VS_A_ZIG_ZAG(1.0), TIME_C_VS_B_ZIG_ZAG(1.618),
    TIME_C_VS_A_FLAT(1.0), TIME_C_VS_B_FLAT(1.0), TIME_B_VS_A_FLAT(1.0),
    TIME_C_VS_A_TRIANGLE(0.618), TIME_D_VS_B(0.618), TIME_E_VS_C(0.618), TIME_C_VS_A_B(0.618),
    TIME_X_VS_W(0.618), TIME_Y_VS_W(1.0), TIME_Y_VS_X(1.618), TIME_X2_VS_W(0.618), TIME_Z_VS_W(1.0);

    public final double ratio;

    TimeRatio(double ratio)
    {
      this.ratio = ratio;
    }

    /** The ratios of the wave that a cycle for the wave type steps through, or null when it has none. */
    public static TimeRatio[] getCycle(wave.Wave wave, WaveType type)
    {
      if (wave == null || type == null) return null;
      TimeRatio[] all;
      switch (type)
      {
        case WAVE_C: all = new TimeRatio[] {TIME_C_VS_A_ZIG_ZAG, TIME_C_VS_B_ZIG_ZAG, TIME_C_VS_A_FLAT, TIME_C_VS_B_FLAT, TIME_C_VS_A_TRIANGLE, TIME_C_VS_A_B}; break;
        case WAVE_3: all = new TimeRatio[] {TIME_THREE_VS_1, TIME_THREE_VS_1_2}; break;
        case WAVE_4: all = new TimeRatio[] {TIME_FOUR_VS_2, TIME_FOUR_VS_3}; break;
        case WAVE_5: all = new TimeRatio[] {TIME_FIVE_VS_1, TIME_FIVE_VS_3, TIME_FIVE_VS_ALL}; break;
        // WAVE_Y and WAVE_X land here, since time ratios have no cycle for them.
        default: return null;
      }
      // The support test is made inline against getTimeRatio; a null wave was already caught
      // above.
      TimeRatio[] c = java.util.Arrays.stream(all).filter(r -> wave.getRatios().getTimeRatio(r) != null).toArray(TimeRatio[]::new);
      return c.length == 0 ? null : c;
    }
  }

  /** The chart's menu, toolbar and key actions. The label of each is the text "LBL_" + its name. */
  public enum Action implements ActionKey
  {
    /**
     * Names follow patterns that getParam reads: RATIO_CYCLE_ and TIME_CYCLE_ names end in a
     * wave-type suffix, and every name with _VS_ equals a WaveRatio or TimeRatio constant.
     */
    ADD_DRAWINGS, ANCHORED, APPLY_CMP_TEMPLATE1, APPLY_CMP_TEMPLATE2, APPLY_CMP_TEMPLATE3, APPLY_CMP_TEMPLATE4,
    APPLY_CMP_TEMPLATE5, APPLY_CMP_TEMPLATE6, APPLY_CMP_TEMPLATE7, APPLY_CMP_TEMPLATE8, APPLY_CMP_TEMPLATE9,
    APPLY_TEMPLATE, AUTO_ANALYZE, AUTO_SCALE, BAR_SETTINGS, BOLD, CANCEL_ALERTS, CHANGE_FONT, CHANGE_INTERVAL,
    CHART_SETTINGS, CIRCLE_DIAMETER, CIRCLE_RADIUS, CLEAR_DATA, CLOSE_POSITION_DLG, CLOSE_POSITION_NOW,
    CONSTRAIN_WIDTH, CREATE_ALERT, CREATE_COMPONENT_ALERT, DECOMPOSE_1_LEVEL, DECOMPOSE_2_LEVELS,
    DECREASE_DEGREE, DECREASE_FONT, DECREASE_HIDE_BELOW, DECREASE_VERTICAL_RANGE, DELETE, DELETE_ALL,
    DISPLAY_SHADOW, DUPLICATE, EXPAND_WIDTH, EXPORT_ANALYSIS, EXPORT_DATA, EXTEND, EXTENDED_DATA, EXTEND_LEFT,
    EXTEND_LEFT_RIGHT, FLIP, GANN_FAN, GOTO_DATE, GROUP_STUDIES, HIDE_FIGURE, HORIZONTAL, IGNORE_ISSUES,
    IMPORT_DATA, IMPORT_TICK_DATA, INCREASE_DEGREE, INCREASE_FONT, INCREASE_HIDE_BELOW, INCREASE_VERTICAL_RANGE,
    INVERT_GRID, ITALIC, LOCK_COMPONENTS, LOCK_FIGURE, LOCK_SCROLL, LOCK_STUDIES, MANAGE_ANALYSES, MOVE_BACK,
    MOVE_FRONT, MOVE_GRAPH_LEFT, MOVE_GRAPH_LEFT_FRAME, MOVE_GRAPH_RIGHT, MOVE_GRAPH_RIGHT_FRAME,
    MOVE_SELECTED_DOWN, MOVE_SELECTED_DOWN_PIXEL, MOVE_SELECTED_LEFT, MOVE_SELECTED_LEFT_PIXEL,
    MOVE_SELECTED_RIGHT, MOVE_SELECTED_RIGHT_PIXEL, MOVE_SELECTED_UP, MOVE_SELECTED_UP_PIXEL, NEW_ANALYSIS,
    NEW_UNTITLED, NEXT_ANALYSIS, NEXT_BAR_TYPE, OPEN_ANALYSIS, PREV_ANALYSIS, PRINT, RATIO_2_VS_1, RATIO_3_VS_1,
    RATIO_3_VS_2, RATIO_4_VS_2, RATIO_4_VS_3, RATIO_5_3_VS_1, RATIO_5_VS_1, RATIO_5_VS_1_4, RATIO_5_VS_3,
    RATIO_5_VS_3_1, RATIO_5_VS_4, RATIO_ARC, RATIO_B_VS_A_FLAT, RATIO_B_VS_A_TRIANGLE, RATIO_B_VS_A_ZIG_ZAG,
    RATIO_CIRCLE, RATIO_CYCLE_3, RATIO_CYCLE_4, RATIO_CYCLE_5, RATIO_CYCLE_C, RATIO_CYCLE_X, RATIO_CYCLE_Y,
    RATIO_C_VS_A_FLAT, RATIO_C_VS_A_TRIANGLE, RATIO_C_VS_A_ZIG_ZAG, RATIO_C_VS_B_FLAT, RATIO_C_VS_B_ZIG_ZAG,
    RATIO_D_VS_B, RATIO_EXTEND_LEFT, RATIO_EXTEND_RIGHT, RATIO_EXTENSION, RATIO_E_VS_C, RATIO_E_VS_D, RATIO_FAN,
    RATIO_F_VS_D, RATIO_G_VS_E, RATIO_H_VS_F, RATIO_I_VS_G, RATIO_NONE, RATIO_RETRACEMENT, RATIO_START_ORIGIN,
    RATIO_X2_VS_W, RATIO_X_VS_W, RATIO_Y_VS_W, RATIO_Y_VS_X, RATIO_Z_VS_W, REDO, REDUCE_WIDTH, RENAME_ANALYSIS,
    RESET_CHART_SCALE, RESET_SPACE, REVERT_TO_DEFAULT_TOOL, SAVE, SAVE_AS, SAVE_AS_IMAGE, SELECT_ALL,
    SELECT_ALL_COMMENTARY, SELECT_ALL_LINES, SELECT_ALL_MARKERS, SELECT_ALL_WAVES, SEMI_LOG, SET_FILL_COLOR,
    SET_LINE_COLOR, SET_LINE_DASH, SET_LINE_WIDTH, SET_ROUNDED, SET_TEXT_COLOR, SHIFT_PRESENT,
    SHOW_2ND_WAVE_RANGE, SHOW_4TH_WAVE_RANGE, SHOW_ALERTS, SHOW_ALERT_HISTORY, SHOW_ANALYSIS, SHOW_ANGLE,
    SHOW_ARROWHEAD, SHOW_BARS, SHOW_BAR_SIZE_SELECTOR, SHOW_BIRDS_EYE_VIEW, SHOW_BOTTOM_ARC, SHOW_BOTTOM_FAN,
    SHOW_CHANNEL, SHOW_COMMENTARY, SHOW_CROSS_GRID, SHOW_CROSS_HAIR, SHOW_CURSOR_DATA, SHOW_DOM_PANEL, SHOW_END,
    SHOW_EW_LINES, SHOW_EXT_RATIOS, SHOW_FILL, SHOW_GRID, SHOW_GUIDES, SHOW_HARMONIC_LINES, SHOW_HARMONIC_RANGES,
    SHOW_HIDDEN_COMPONENTS, SHOW_INFO, SHOW_LABELS, SHOW_LINE, SHOW_MIDLINE, SHOW_MIDPOINT, SHOW_NEWS_PANEL,
    SHOW_OBJECT_VIEWER, SHOW_ORDERS, SHOW_ORDER_BOOK, SHOW_OUTLINE, SHOW_PNL, SHOW_POSITIONS, SHOW_PRICE,
    SHOW_RANGE_OUTLINE, SHOW_RATIOS, SHOW_RATIO_FILL, SHOW_RATIO_GRID, SHOW_RATIO_PRICE, SHOW_SOURCE_LINE,
    SHOW_SRC_LINES, SHOW_STUDIES, SHOW_TIME, SHOW_TOP_ARC, SHOW_TOP_FAN, SHOW_TRADES, SHOW_TRADE_PANEL,
    SHOW_TREND_LINES, SHOW_TS_PANEL, SHOW_VOLUME, SNAP_WAVE_POINTS, STUDY_CHOOSER, STUDY_EDITOR, TB_BAR_DATA,
    TB_CHOOSE_BAR_TYPE, TB_CHOOSE_COMMENTARY_TOOL, TB_CHOOSE_DATA_MODE, TB_CHOOSE_EW_MARKER_TOOL,
    TB_CHOOSE_EW_TOOL, TB_CHOOSE_FIB_TOOL, TB_CHOOSE_HARMONIC_TOOL, TB_CHOOSE_MARKER_TOOL,
    TB_CHOOSE_REGRESSION_TOOL, TB_CHOOSE_TOOL, TB_LINK_CHART, TB_QUICK_SEARCH, TIME_B_VS_A_FLAT,
    TIME_B_VS_A_ZIG_ZAG, TIME_CYCLE_3, TIME_CYCLE_4, TIME_CYCLE_5, TIME_CYCLE_C, TIME_C_VS_A_B, TIME_C_VS_A_FLAT,
    TIME_C_VS_A_TRIANGLE, TIME_C_VS_A_ZIG_ZAG, TIME_C_VS_B_FLAT, TIME_C_VS_B_ZIG_ZAG, TIME_D_VS_B, TIME_E_VS_C,
    TIME_FIVE_VS_1, TIME_FIVE_VS_3, TIME_FIVE_VS_ALL, TIME_FOUR_VS_2, TIME_FOUR_VS_3, TIME_SPAN, TIME_THREE_VS_1,
    TIME_THREE_VS_1_2, TIME_TWO_VS_1, TIME_X2_VS_W, TIME_X_VS_W, TIME_Y_VS_W, TIME_Y_VS_X, TIME_Z_VS_W,
    TXT_HCENTER, TXT_LEFT_JUSTIFY, TXT_RIGHT_JUSTIFY, UNDERLINE, UNDO, VFLIP, ZOOM_OUT;

    /** The ratio or wave type that a ratio or cycle action works on, else null. */
    public Object getParam()
    {
      String n = name();
      // Takes the text after the last underscore as the wave type; RATIO_CYCLE_C gives WAVE_C and
      // TIME_CYCLE_5 gives WAVE_5.
      if (n.startsWith("RATIO_CYCLE_") || n.startsWith("TIME_CYCLE_")) return WaveType.valueOf("WAVE_" + n.substring(n.lastIndexOf('_') + 1));
      // Other actions without _VS_, such as RATIO_RETRACEMENT or SAVE, carry no parameter.
      if (!n.contains("_VS_")) return null;
      // A RATIO_ name maps to WaveRatio and any other name to TimeRatio, so TIME_TWO_VS_1 gives
      // TimeRatio.TIME_TWO_VS_1. A name missing from the target enum makes valueOf throw
      // IllegalArgumentException.
      return n.startsWith("RATIO_") ? WaveRatio.valueOf(n) : TimeRatio.valueOf(n);
    }

    @Override
    public boolean isAllowed()
    {
      // Every action is allowed, whatever the chart's state.
      return true;
    }

    @Override
    public String getText()
    {
      return Resources.getString("LBL_" + name());
    }

    @Override
    public KeyCombination getAccelerator()
    {
      // Key texts use the KeyCombination syntax of JavaFX, where Shortcut means Ctrl on most
      // systems and Meta on macOS.
      String key;
      switch (this)
      {
        case UNDO: key = "Shortcut+Z"; break;
        case REDO: key = "Shortcut+Y"; break;
        case DELETE: key = "Delete"; break;
        case SELECT_ALL: key = "Shortcut+A"; break;
        case DUPLICATE: key = "Shortcut+D"; break;
        case SAVE: key = "Shortcut+S"; break;
        case SAVE_AS: key = "Shortcut+Shift+S"; break;
        case PRINT: key = "Shortcut+P"; break;
        case GOTO_DATE: key = "Shortcut+G"; break;
        case SHIFT_PRESENT: key = "End"; break;
        case MOVE_GRAPH_LEFT: key = "Left"; break;
        case MOVE_GRAPH_RIGHT: key = "Right"; break;
        case MOVE_GRAPH_LEFT_FRAME: key = "Page Up"; break;
        case MOVE_GRAPH_RIGHT_FRAME: key = "Page Down"; break;
        case INCREASE_VERTICAL_RANGE: key = "Up"; break;
        case DECREASE_VERTICAL_RANGE: key = "Down"; break;
        case REDUCE_WIDTH: key = "Shortcut+Minus"; break;
        case EXPAND_WIDTH: key = "Shortcut+Equals"; break;
        case ZOOM_OUT: key = "Shortcut+Shift+Minus"; break;
        case RESET_CHART_SCALE: key = "Shortcut+0"; break;
        case MOVE_SELECTED_UP: key = "Shift+Up"; break;
        case MOVE_SELECTED_DOWN: key = "Shift+Down"; break;
        case MOVE_SELECTED_LEFT: key = "Shift+Left"; break;
        case MOVE_SELECTED_RIGHT: key = "Shift+Right"; break;
        case MOVE_SELECTED_UP_PIXEL: key = "Shift+Alt+Up"; break;
        case MOVE_SELECTED_DOWN_PIXEL: key = "Shift+Alt+Down"; break;
        case MOVE_SELECTED_LEFT_PIXEL: key = "Shift+Alt+Left"; break;
        case MOVE_SELECTED_RIGHT_PIXEL: key = "Shift+Alt+Right"; break;
        // Actions with no key give null, so callers must handle a missing accelerator.
        default: return null;
      }
      // The text is parsed anew on each call, so each call returns a new KeyCombination.
      return KeyCombination.keyCombination(key);
    }
  }
}
