/*
 * Holds a chart's settings as keyed values in the Settings store, with many keys mirrored into
 * fields that onChange refreshes whenever the matching key changes. Loading goes through fromJSON,
 * which takes indicator, label and time-axis entries out of the JSON around the base parser's run;
 * migrate then moves those entries into the indicator and time-axis settings objects. The two toV7
 * methods read the store and push its values into the shared ViewOptions from Globals, a caller's
 * ViewOptions and a ChartSettings, translating bar types, scales and units as they go. Keys
 * without a mirrored field are read from the store on each call.
 */
package com.melsanex.platform.databean;

import com.melsanex.common.Util;
import com.melsanex.platform.common.Enums;
import com.melsanex.platform.common.Enums.BarScheme;
import com.melsanex.platform.common.Enums.BarType;
import com.melsanex.platform.common.Enums.DataMode;
import com.melsanex.platform.common.Enums.Scaling;
import com.melsanex.platform.common.Enums.YScaleType;
import com.melsanex.platform.common.Globals;
import com.melsanex.platform.sdk.common.BarSize;
import com.melsanex.platform.sdk.common.ColorInfo;
import com.melsanex.platform.sdk.common.Enums.BarData;
import com.melsanex.platform.sdk.common.FontInfo;
import com.melsanex.platform.sdk.common.IndicatorInfo;
import com.melsanex.platform.service.DataService;
import com.melsanex.platform.ui.draw.settings.ChartSettings;
import com.melsanex.platform.ui.draw.settings.ViewOptions;

import java.awt.Color;
import java.awt.Font;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import com.melsanex.common.util.JsonUtil;
import com.melsanex.platform.sdk.common.desc.DoubleValue;
import com.melsanex.platform.sdk.common.desc.FontValue;

import labels.ChartLabel;
import values.TimeZoneSetting;

import org.json.JSONObject;

public class ChartSettingsV6 extends Settings
{
  /**
   * Cached copies of store keys; each starts at the default named here and is replaced only when
   * onChange sees the key with the same name.
   */
  private int priceBarSpacing = PRICE_BAR_SPACING;
  private int priceAxisSpacing = DEFAULT_PRICE_AXIS_SPACING;
  private int barWidth = DEFAULT_BAR_WIDTH;
  /**
   * Boolean flags, one for each store key of the same name; these initial values stand until
   * onChange first runs for that key.
   */
  private boolean calendarDays = false, studyLabels = true, drawCandleOutline = true,
      showWM = false, studyTitleSimple = true, hoverPopupEnabled = true, crEnabled = false,
      plLadder = false, showExchange = false, showSymbol = true, showBarSize = true, showAnalysisName = true,
      autoScalePriceOnly = false, doubleCrossHair = true, globalCrossHair = false, birdsEyeLines = true,
      hidePrimaryName = true, solidCrossHair = false, extendedData = true, autoMoveBar = true, gridDash = true,
      showQuickEdit = true, snapOpenClose = true, overlayVolume = true, linkMinRestore = true, autoBidAskInd = true,
      autoLoadStudies = true, confirmExit = true, zoomBarSize = true;
  private TimeZone timeZone = TimeZone.getDefault();
  /**
   * Enum-valued settings have no initial value and stay null until onChange receives their key.
   */
  private Enums.AxisStyle axisStyle;
  private Enums.ChartShade shade;
  private Enums.LineChartLabel lineChartLabel;
  private Enums.TimeMethod timeMethod;

  public ChartSettingsV6() { super(); }
  /**
   * Keeps the fields in step with the store. For a known key it reads the current value back with
   * is or get rather than using newValue. Keys without a case, such as crLoc or lockStudies, leave
   * every field unchanged. priceBarSpacing and priceAxisSpacing must hold a non-null Integer,
   * because the cast unboxes it.
   */
  @Override
  protected void onChange(String key, Object oldValue, Object newValue)
  {
    switch(key)
    {
      case "calendarDays": calendarDays = is(key); break;
      case "studyLabels": studyLabels = is(key); break;
      case "drawCandleOutline": drawCandleOutline = is(key); break;
      case "showWM": showWM = is(key); break;
      case "extendedData": extendedData = is(key); break;
      case "studyTitleSimple": studyTitleSimple = is(key); break;
      case "hoverPopupEnabled": hoverPopupEnabled = is(key); break;
      case "crEnabled": crEnabled = is(key); break;
      case "timeZone": timeZone = (TimeZone)get(key); break;
      case "plLadder": plLadder = is(key); break;
      case "showSymbol": showSymbol = is(key); break;
      case "showExchange": showExchange = is(key); break;
      case "showBarSize": showBarSize = is(key); break;
      case "showAnalysisName": showAnalysisName = is(key); break;
      case "priceBarSpacing": priceBarSpacing = (int)get(key); break;
      case "autoScalePriceOnly": autoScalePriceOnly = is(key); break;
      case "doubleCrossHair": doubleCrossHair = is(key); break;
      case "globalCrossHair": globalCrossHair = is(key); break;
      case "birdsEyeLines": birdsEyeLines = is(key); break;
      case "priceAxisSpacing": priceAxisSpacing = (int)get(key); break;
      case "hidePrimaryName": hidePrimaryName = is(key); break;
      case "solidCrossHair": solidCrossHair = is(key); break;
      case "axisStyle": axisStyle = (Enums.AxisStyle)get(key); break;
      case "shade": shade = (Enums.ChartShade)get(key); break;
      case "autoMoveBar": autoMoveBar = is(key); break;
      case "lineChartLabel": lineChartLabel = (Enums.LineChartLabel)get(key); break;
      case "timeMethod": timeMethod = (Enums.TimeMethod)get(key); break;
      case "gridDash": gridDash = is(key); break;
      case "showQuickEdit": showQuickEdit = is(key); break;
      case "snapOpenClose": snapOpenClose = is(key); break;
      case "overlayVolume": overlayVolume = is(key); break;
      case "linkMinRestore": linkMinRestore = is(key); break;
      case "autoBidAskInd": autoBidAskInd = is(key); break;
      case "autoLoadStudies": autoLoadStudies = is(key); break;
      case "confirmExit": confirmExit = is(key); break;
      case "zoomBarSize": zoomBarSize = is(key); break;
      // Unlike the other int keys, barWidth passes DEFAULT_BAR_WIDTH to get as the fallback value.
      case "barWidth": barWidth = (Integer)get(key, DEFAULT_BAR_WIDTH); break;
    }
  }

  /**
   * From here on, getters either return a mirrored field or read the store on each call. The keys
   * read directly are timeAxis, crLoc, untitled, lockStudies, groupStudies, indicators, the three
   * click shortcuts and revertTool.
   */
  public TimeAxisSettings getTimeAxis() { return (TimeAxisSettings)get("timeAxis"); }
  public boolean isGridDash() { return gridDash; }
  public boolean isShowQuickEdit() { return showQuickEdit; }

  public boolean isCalendarDays() { return calendarDays; }
  public boolean isCrEnabled() { return crEnabled; }
  public Enums.Location getCrLoc() { return (Enums.Location)get("crLoc"); }
  public boolean isUntitled() { return is("untitled"); }

  public boolean isStudyLabels() { return studyLabels; }
  public boolean isDrawCandleOutline() { return drawCandleOutline; }
  public boolean isShowWM() { return showWM; }
  public boolean isStudySimpleTitle() { return studyTitleSimple; }
  public boolean isHoverPopupEnabled() { return hoverPopupEnabled; }

  public boolean isPlLadder() { return plLadder; }
  public boolean isShowExchange() { return showExchange; }
  public boolean isShowBarSize() { return showBarSize; }
  public boolean isShowSymbol() { return showSymbol; }
  public boolean isShowAnalysisName() { return showAnalysisName; }
  public boolean isAutoScalePriceOnly() { return autoScalePriceOnly; }
  public boolean isSnapOpenClose() { return snapOpenClose; }
  public boolean isOverlayVolume() { return overlayVolume; }
  public boolean isLinkMinRestore() { return linkMinRestore; }
  public boolean isAutoBidAskInd() { return autoBidAskInd; }
  public boolean isAutoLoadStudies() { return autoLoadStudies; }
  public TimeZone getTimeZone() { return timeZone; }
  public int getPriceBarSpacing() { return priceBarSpacing; }
  public int getPriceAxisSpacing() { return priceAxisSpacing; }

  public boolean isDoubleCrossHair() { return doubleCrossHair; }
  public boolean isGlobalCrossHair() { return globalCrossHair; }
  public boolean isConfirmExit() { return confirmExit; }
  public boolean isBirdsEyeLines() { return birdsEyeLines; }
  public boolean isHidePrimaryName() { return hidePrimaryName; }
  public boolean isSolidCrossHair() { return solidCrossHair; }
  public Enums.AxisStyle getAxisStyle() { return axisStyle; }
  public Enums.ChartShade getShade() { return shade; }

  public boolean isExtendedData() { return extendedData; }
  public boolean isAutoMoveBar() { return autoMoveBar; }
  /**
   * Casts the stored object straight to boolean, so lockStudies must hold a non-null Boolean;
   * isGroupStudies below goes through is instead.
   */
  public boolean isLockStudies() { return (boolean)get("lockStudies"); }
  /**
   * onChange has no case for lockStudies or groupStudies, so these setters change only the store
   * and no field.
   */
  public void setLockStudies(boolean lock) { set("lockStudies", lock); }
  public boolean isGroupStudies() { return is("groupStudies"); }
  public void setGroupStudies(boolean group) { set("groupStudies", group); }
  public boolean isZoomBarSize() { return zoomBarSize; }

  public Enums.LineChartLabel getLineChartLabel() { return lineChartLabel; }
  public Enums.TimeMethod getTimeMethod() { return timeMethod; }

  public IndicatorSettings getIndicators() { return (IndicatorSettings)get("indicators"); }

  public Enums.ClickShortcut getChartCtrlClick() { return (Enums.ClickShortcut)get("ctrlClick"); }
  public Enums.ClickShortcut getChartCtrlAltClick() { return (Enums.ClickShortcut)get("ctrlAltClick"); }
  public Enums.ClickShortcut getChartShiftClick() { return (Enums.ClickShortcut)get("shiftClick"); }

  public int getBarWidth() { return barWidth; }
  public boolean isRevertTool() { return is("revertTool"); }


  /**
   * Moves entries that fromJSON parsed into their current homes. A priceIndicators list that
   * differs from its default is rebuilt into IndicatorInfo entries and written into a copy of
   * indicators. That copy is stored back, and then priceIndicators is set to null.
   */
  public void migrate()
  {
    if (has("priceIndicators") && !isDefault("priceIndicators"))
    {
      // Works on a clone, so the stored indicators object is replaced through set rather than
      // edited in place.
      IndicatorSettings is = (IndicatorSettings)((IndicatorSettings)get("indicators")).clone();
      @SuppressWarnings("unchecked")
      List<IndicatorInfo> oldIndicators = (List<IndicatorInfo>)get("priceIndicators");
      // Every field of the old entry is copied unchanged; only the id goes through
      // IndicatorHome.convertOldName.
      for(IndicatorInfo ii : oldIndicators)
        is.set(new IndicatorInfo(IndicatorHome.convertOldName(ii.getId()), ii.getLabelColor(), ii.getTextColor(),
            ii.getOutlineColor(), ii.isOutlineEnabled(), ii.getFont(), ii.isTop(), ii.isShowLabel(),
            ii.getLineColor(), ii.getLineWidth(), ii.getLineDash(), ii.isShowLine(), ii.isShowTag(), ii.getTag(),
            ii.getTagTextColor(), ii.getTagBgColor(), ii.isEnabled()));
      set("indicators", is);
      set("priceIndicators", null);
    }

    // Each old key that holds a non-default value is copied into the time axis settings and then
    // cleared here, so repeated calls copy nothing twice. Only majorTimes, majorTimesSpacing and
    // timeAxisSpacing are renamed here; every other key keeps its name.
    TimeAxisSettings times = (TimeAxisSettings)get("timeAxis");
    for(String key : OLD_TIME_AXIS_KEYS)
      if (!isDefault(key))
      {
        // majorTimes is read with is, so showLines receives a boolean; the other branches copy the
        // raw stored value. For example, a non-default timeAxisSpacing of 40 is written to
        // axisSpacing as 40, and timeAxisSpacing is then set to null.
        if (Util.isEqual(key, "majorTimes"))
          times.set("showLines", is(key));
        else if (Util.isEqual(key, "majorTimesSpacing"))
        {
          times.set("lineSpacing", get(key));
        }
        else if (Util.isEqual(key, "timeAxisSpacing"))
          times.set("axisSpacing", get(key));
        else
          times.set(key, get(key));
        set(key, null);
      }
  }

  /**
   * Changes the JSON it is given: the keys it handles itself are removed, so the caller's object
   * no longer holds them afterwards. The two lists are built and removed before super.fromJSON
   * runs, so the base parser never sees them. The time-axis keys are removed only after it.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void fromJSON(JSONObject i)
  {
    if (i.has("priceIndicators"))
    {
      // Each element is parsed by IndicatorHome.fromJSON with a null first argument; the list
      // stays as stored until migrate moves it.
      List<IndicatorInfo> priceIndicators = new ArrayList<>();
      for(JSONObject obj : JsonUtil.getObjList(i, "priceIndicators"))
        priceIndicators.add(IndicatorHome.fromJSON(null, obj));
      set("priceIndicators", priceIndicators);
      i.remove("priceIndicators");
    }
    // The old chart labels likewise wait in "chartLabels" for toV7
    if (i.has("chartLabels"))
    {
      // Only the name of each label object is read; any other fields it carries are dropped.
      List<ChartLabel> labels = new ArrayList<>();
      for(JSONObject obj : JsonUtil.getObjList(i, "chartLabels"))
        labels.add(new ChartLabel(obj.optString("name")));
      set("chartLabels", labels);
      i.remove("chartLabels");
    }
    super.fromJSON(i);
    // Runs when JsonUtil.has finds OLD_TIME_AXIS_KEYS in the JSON. A TimeAxisSettings is then
    // built from the same object, replacing whatever timeAxis the base parser set, and the three
    // renamed keys are copied under their new names.
    if (JsonUtil.has(i, OLD_TIME_AXIS_KEYS))
    {
      set("timeAxis", new TimeAxisSettings(i));
      // optBoolean yields false for a value that is not a boolean, while getInt below throws
      // JSONException for a non-numeric spacing.
      if (i.has("majorTimes"))
        ((TimeAxisSettings)get("timeAxis")).set("showLines", i.optBoolean("majorTimes"));
      if (i.has("majorTimesSpacing"))
        ((TimeAxisSettings)get("timeAxis")).set("lineSpacing", i.getInt("majorTimesSpacing"));
      if (i.has("timeAxisSpacing"))
        ((TimeAxisSettings)get("timeAxis")).set("axisSpacing", i.getInt("timeAxisSpacing"));
      // Removal comes last because TimeAxisSettings was built from these same keys.
      JsonUtil.remove(i, OLD_TIME_AXIS_KEYS);
    }
  }

  /**
   * Every instance returns the same static definition.
   */
  @Override
  protected Settings.Definition getDefinition()
  {
    return def;
  }

  /**
   * Created once in the static initializer and shared by all instances.
   */
  static private Settings.Definition def;
  static { def = new ChartSettingsV6Definition(); }

  /**
   * Fifteen time-axis keys: fromJSON reads them from the JSON, and migrate copies any non-default
   * ones into timeAxis.
   */
  static private String OLD_TIME_AXIS_KEYS[] = { "showRollLines", "rolloverLines", "rollMarkerBottom", "rollMarkerTop", "majorTimes", "majorTimesSpacing",
      "midnightLines", "sodEthLines", "sodRthLines", "eodEthLines", "eodRthLines", "startOfWeekLines", "startOfMonthLines", "startOfYearLines", "timeAxisSpacing" };

  /**
   * Values are read from the store with is, get, toInt and getDouble, except priceAxisSpacing,
   * which comes from its mirrored field.
   */
  public void toV7(ViewOptions vo)
  {
    // Most options go to the shared view options; bar limits and the price axis spacing go to the given ones
    ViewOptions prefs = Globals.getViewOptions();
    prefs.setDefaultTool((Enums.Tool)get("defaultTool"));
    prefs.setRevertTool(is("revertTool"));
    prefs.setChartSymbol((Enums.ChartSymbol)get("chartSymbol"));
    prefs.setOverlayVolume(is("overlayVolume"));
    prefs.setUntitled(is("untitled"));
    prefs.setHidePrimaryName(is("hidePrimaryName"));
    prefs.setCrEnabled(is("crEnabled"));
    FontInfo fi = (FontInfo)get("crFont");
    // With no crFont stored, the shared font stays as it was; otherwise the font, colour and
    // enabled flag move into one FontValue.
    if (fi != null)
      prefs.setCrFont(new FontValue(fi.getFont(), fi.getColor(), fi.isEnabled()));
    String str = (String)get("crText");
    // An empty or missing crText likewise leaves the current text in place.
    if (!Util.isEmpty(str))
      prefs.setCrText(str);
    prefs.setCrLoc(getCrLoc());

    // Zero or negative limits count as unset and leave vo's own value; for example, a minBars of 0
    // is skipped while 200 is copied.
    if (toInt("minBars") > 0)
      vo.setMinBars(toInt("minBars"));
    if (toInt("minBars") > 0)
      vo.setMinBars(toInt("minBars"));
    if (toInt("maxLinearBars") > 0)
      vo.setMaxLinearBars(toInt("maxLinearBars"));
    if (toInt("maxNonLinearBars") > 0)
      vo.setMaxNonLinearBars(toInt("maxNonLinearBars"));

    // The tick-day limit is copied only when it is positive and maxTickDaysEnabled is on, and it
    // is always passed with true.
    if (toInt("maxTickDays") > 0 && is("maxTickDaysEnabled"))
      vo.setMaxTickDays(toInt("maxTickDays"), true);
    prefs.setShowExchange(is("showExchange"));
    prefs.setShowSymbol(is("showSymbol"));
    prefs.setShowBarSize(is("showBarSize"));
    prefs.setShowAnalysisName(is("showAnalysisName"));
    prefs.setCrossHair(is("crossHair"));
    prefs.setLockStudies(is("lockStudies"));
    prefs.setStudyPrefHeight(getDouble("studyPrefHeight"));
    prefs.setStudyMinHeight(getDouble("studyMinHeight"));
    prefs.setInfoOnSelect(is("infoOnSelect"));
    prefs.setConfirmExit(is("confirmExit"));
    // The stored value is multiplied by 100, so 0.8 becomes 80.
    prefs.setDisplayBars(getDouble("displayBars") * 100);
    prefs.setSnapOpenClose(is("snapOpenClose"));
    prefs.setGlobalCrossHair(is("globalCrossHair"));
    prefs.setDoubleCrossHair(is("doubleCrossHair"));
    prefs.setSolidCrossHair(is("solidCrossHair"));
    prefs.setLockScroll(is("lockScroll"));
    prefs.setStudyBarUpdates(is("studyBarUpdates"));
    prefs.setStudyUseAccountPosition(is("studyUseAccountPosition"));
    prefs.setStudyLegendValues(is("studyLegendValues"));
    prefs.setAutoMoveBar(is("autoMoveBar"));
    prefs.setBirdsEyeLines(is("birdsEyeLines"));
    // The delay and the enabled flag are combined into one DoubleValue; for example, a delay of
    // 500 with hoverPopupEnabled on gives DoubleValue(500, true).
    prefs.setHoverPopup(new DoubleValue(toInt("hoverPopupDelay"), is("hoverPopupEnabled")));
    prefs.setDrawCandleOutline(is("drawCandleOutline"));
    prefs.setCtrlClick((Enums.ClickShortcut)get("ctrlClick"));
    prefs.setCtrlAltClick((Enums.ClickShortcut)get("ctrlAltClick"));
    prefs.setShiftClick((Enums.ClickShortcut)get("shiftClick"));
    prefs.setAutoLoadStudies(is("autoLoadStudies"));
    prefs.setRollAllWindows(is("rollAllWindows"));
    prefs.setRollWatchlists(is("rollWatchlists"));
    prefs.setRollInstrSettings(is("rollInstrSettings"));
    prefs.setRollAdjustMethod((Enums.RollAdjustMethod)get("rollAdjustMethod"));
    prefs.setRollAdjustAmount(getDouble("rollAdjustAmount"));
    prefs.setImageFormat((String)get("imageFormat"));
    prefs.setUseLastImageName(is("useLastImageName"));
    prefs.setWindowSize((Point2D)get("windowSize"));
    prefs.setAutoMoveBar(is("autoMoveBar"));
    prefs.setTimeMethod((Enums.TimeMethod)get("timeMethod"));
    prefs.setLinkMinRestore(is("linkMinRestore"));
    // Only a positive spacing that differs from DEFAULT_PRICE_AXIS_SPACING is copied: 30 is
    // written to vo, while 25 or 0 leaves vo's own value.
    if (priceAxisSpacing > 0 && priceAxisSpacing != DEFAULT_PRICE_AXIS_SPACING)
      vo.setPriceAxisSpacing(priceAxisSpacing);
  }

  /**
   * Copies chart-level settings into cs, splitting combined bar types into a bar type plus a data
   * mode. It ends by letting the time-axis and indicator settings apply their own values.
   */
  @SuppressWarnings({ "unchecked", "rawtypes" })
  public void toV7(ChartSettings cs)
  {
    cs.setBarWidth(getBarWidth());
    // mode stays null for plain bar types, and then cs keeps its current data mode.
    DataMode mode = null;
    BarType bt = (BarType)get("barType");
    // Percent change and Heikin-Ashi are bar types in the store but separate data modes in cs.
    // PERCENT_CHANGE becomes LINE with mode PERCENT_CHANGE, and HA_HOLLOW becomes HOLLOWSTICK with
    // mode HEIKIN_ASHI.
    if (bt == BarType.PERCENT_CHANGE)
    {
      mode = DataMode.PERCENT_CHANGE;
      bt = BarType.LINE;
    }
    else if (bt.isHA())
    {
      mode = DataMode.HEIKIN_ASHI;
      switch(bt)
      {
        case HA_CANDLE: bt = BarType.CANDLESTICK; break;
        case HA_HOLLOW: bt = BarType.HOLLOWSTICK; break;
        case HA_OHLC: bt = BarType.OHLC; break;
        case HA_TREND: bt = BarType.TRENDSTICK; break;
        // Any other Heikin-Ashi type falls back to CANDLESTICK.
        default: bt = BarType.CANDLESTICK; break;
      }
    }
    if (mode != null)
      cs.setDataMode(mode);
    cs.setBarType(bt);
    cs.setExtendedData(isExtendedData());

    BarData bd = (BarData)get("barData");
    // A bar data choice other than PRICE is kept only when DataService.isBarDataSupported(null)
    // returns true; otherwise it drops to PRICE. A null barData leaves cs unchanged.
    if (bd != null && !(bd == BarData.PRICE || DataService.isBarDataSupported(null)))
      bd = BarData.PRICE;
    if (bd != null)
      cs.setBarData(bd);
    cs.setBarScheme((BarScheme)get("barScheme"));

    cs.setCalendarDays(is("calendarDays"));
    cs.setRestartDaily(is("restartDaily"));
    cs.setGrid(is("grid"));
    cs.setGridDash(is("gridDash"));
    cs.setShade((Enums.ChartShade)get("shade"));
    cs.setResolveTrendLines(is("resolveTrendLines"));
    cs.setPlLadder(is("plLadder"));
    cs.setBarLineWidth(getDouble("barLineWidth"));
    // Scaling and price-only autoscale are only ever switched on here; when a flag is false, cs
    // keeps its current setting.
    if (is("autoScale"))
      cs.setScaling(Scaling.AUTO_SCALE);
    if (is("autoScalePriceOnly"))
      cs.setAutoScalePriceOnly(is("autoScalePriceOnly"));
    cs.setLineChartLabel((Enums.LineChartLabel)get("lineChartLabel"));
    cs.setDOMVisible(is("DOMVisible"));
    cs.setOrderBookVisible(is("orderBookVisible"));
    cs.setTradeVisible(is("tradeVisible"));
    cs.setShowOrders(is("showOrders"));
    cs.setShowTrades(is("showTrades"));
    cs.setGroupStudies(is("groupStudies"));
    cs.setRangeOutline(is("rangeOutline"));
    cs.setShowWM(is("showWM"));
    if (get("wmColor") != null)
      cs.setWmColor(new ColorInfo((Color)get("wmColor"), is("wmUseDefColor")));
    if (get("wmLoc") != null)
      cs.setWmLoc((Enums.Location)get("wmLoc"));
    // Each watermark font is copied only when its show flag is set.
    if (is("wmShowSymbol"))
      cs.setWmFont(new FontValue((Font)get("wmSymbolFont")));
    if (is("wmShowDesc"))
      cs.setDescriptionFont(new FontValue((Font)get("wmDescFont")));
    // The stored opacity is divided by 100, so 75 becomes 0.75.
    cs.setWmOpacity(getDouble("wmOpacity") / 100.0);
    int barSize = toInt("barSize");
    // A missing or non-positive barSize falls back to 15, and the value is always taken as minutes
    // through BarSize.minute.
    if (barSize <= 0) barSize = 15;
    cs.setBarSize(BarSize.minute(barSize));
    if (is("semiLog"))
      cs.setYScaleType(YScaleType.SEMI_LOG);
    cs.setTopSpace(getDouble("topSpace"));
    cs.setBottomSpace(getDouble("bottomSpace"));
    cs.setBarWidth(toInt("barWidth"));
    if (is("barSizeSelector"))
      cs.setBarSizeSelector(true);
    if (is("birdsEyeView"))
      cs.setBirdsEyeView(true);
    if (get("timeZone") != null)
      cs.setTimeZone(new TimeZoneSetting((TimeZone)get("timeZone")));

    // Each stored ChartLabel converts itself; when Util.isEmpty reports no labels, cs keeps its
    // own.
    List<ChartLabel> labels = (List<ChartLabel>)get("chartLabels");
    if (!Util.isEmpty(labels))
    {
      List ls = new ArrayList<>();
      for(ChartLabel l : labels)
        ls.add(l.convert());
      cs.setChartLabels(ls);
    }
    // Only a spacing other than PRICE_BAR_SPACING is copied; for example, 4 is written while 2 is
    // skipped.
    if (toInt("priceBarSpacing") != PRICE_BAR_SPACING)
      cs.setPriceBarSpacing(toInt("priceBarSpacing"));

    // Both nested settings objects may be absent; when present, each applies its own values to cs
    // through its toV7.
    TimeAxisSettings tas = getTimeAxis();
    if (tas != null)
      tas.toV7(cs);

    IndicatorSettings is = getIndicators();
    if (is != null)
      is.toV7(cs);
  }

  /**
   * Serves both as the field's starting value and as the value toV7 treats as unchanged when
   * deciding whether to copy the price axis spacing.
   */
  private static final int DEFAULT_PRICE_AXIS_SPACING = 25;
  /**
   * Serves both as the field's starting value and as the value toV7 skips when copying
   * priceBarSpacing.
   */
  private static final int PRICE_BAR_SPACING = 2;
  /**
   * Starting value of barWidth and the fallback that onChange passes to get.
   */
  private static final int DEFAULT_BAR_WIDTH = 6;
}
