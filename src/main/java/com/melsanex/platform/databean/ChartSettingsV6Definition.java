/*
 * Builds the table of keys and defaults that the older chart settings are read against. The JSON
 * literal gives the plain keys, where null marks a key with no default. The constructor then adds
 * typed defaults that JSON cannot express: enums, a time zone and nested settings.
 * Settings.fromJSON uses each default's type to convert loaded values, and ChartTemplateV6 calls
 * has on a fresh instance to tell whether an object carries any of these keys.
 */
package com.melsanex.platform.databean;

import com.melsanex.platform.common.Enums;
import com.melsanex.platform.sdk.common.Enums.BarData;

import java.util.TimeZone;

import org.json.JSONObject;

/** The keys of the older chart settings and their defaults. */
public class ChartSettingsV6Definition extends Settings.Definition
{
  public ChartSettingsV6Definition()
  {
    super("{calendarDays:false,studyLabels:true,drawCandleOutline:true,showWM:false,extendedData:true,studyTitleSimple:true,"
      + "hoverPopupEnabled:true,crEnabled:false,plLadder:false,showSymbol:true,showExchange:false,showBarSize:true,showAnalysisName:true,"
      + "priceBarSpacing:2,autoScalePriceOnly:false,doubleCrossHair:true,globalCrossHair:false,birdsEyeLines:true,priceAxisSpacing:25,"
      + "hidePrimaryName:true,solidCrossHair:false,autoMoveBar:true,gridDash:true,showQuickEdit:true,snapOpenClose:true,overlayVolume:true,"
      + "linkMinRestore:true,autoBidAskInd:true,autoLoadStudies:true,confirmExit:true,zoomBarSize:true,barWidth:6,barSize:15,"
      + "topSpace:10.0,bottomSpace:10.0,wmOpacity:20.0,grid:true,showOrders:true,showTrades:true,groupStudies:false,lockStudies:false,"
      + "rangeOutline:false,restartDaily:false,autoScale:false,semiLog:false,wmShowSymbol:false,wmShowDesc:false,untitled:false,"
      + "revertTool:false,defaultTool:null,chartSymbol:null,crText:null,crLoc:null,minBars:null,maxLinearBars:null,maxNonLinearBars:null,"
      + "maxTickDays:null,maxTickDaysEnabled:null,crossHair:null,studyPrefHeight:null,studyMinHeight:null,infoOnSelect:null,"
      + "displayBars:null,lockScroll:null,studyBarUpdates:null,studyUseAccountPosition:null,studyLegendValues:null,hoverPopupDelay:null,"
      + "ctrlClick:null,ctrlAltClick:null,shiftClick:null,rollAllWindows:null,rollWatchlists:null,rollInstrSettings:null,"
      + "rollAdjustMethod:null,rollAdjustAmount:null,imageFormat:null,useLastImageName:null,resolveTrendLines:false,barLineWidth:1.0,"
      + "DOMVisible:false,orderBookVisible:false,tradeVisible:false,barSizeSelector:false,birdsEyeView:false}");
    // These defaults are enum constants, so a loaded value for the key is turned into the same
    // enum by its name.
    put("barType", Enums.BarType.CANDLESTICK);
    put("barScheme", Enums.BarScheme.STANDARD);
    put("barData", BarData.PRICE);
    put("lineChartLabel", Enums.LineChartLabel.PRICE);
    put("axisStyle", Enums.AxisStyle.STANDARD);
    put("wmLoc", Enums.Location.CENTER);
    // The default time zone is read when the definition is built; a loaded zone name is passed to
    // TimeZone.getTimeZone.
    put("timeZone", TimeZone.getDefault());
    // Nested settings serve as defaults that Settings.get clones on first use, so changes through
    // a settings object do not reach them.
    put("indicators", new IndicatorSettings());
    put("timeAxis", new TimeAxisSettings(new JSONObject()));
  }
}
