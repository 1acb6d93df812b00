/*
 * A menu button that shows the chosen bar size. It offers the recent bar sizes from
 * PlatformConfig, the fixed BAR_SIZES and a submenu of time spans. Both properties are shared with
 * the chart: the items write to them, and a listener keeps the button text in step with the bar
 * size.
 */
package app.chartui;

import com.melsanex.platform.common.Enums.Action;
import com.melsanex.platform.common.Enums.TimeSpan;
import com.melsanex.platform.common.PlatformConfig;
import com.melsanex.platform.common.Resources;
import com.melsanex.platform.sdk.common.BarSize;

import javafx.beans.property.ObjectProperty;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;

/** Sets the chart's bar size, the recent sizes first, and the time span shown. */
public class IntervalButton extends MenuButton {
  public static final BarSize[] BAR_SIZES = {BarSize.minute(1), BarSize.minute(5), BarSize.minute(15), BarSize.minute(30),
      BarSize.minute(60), BarSize.minute(240), BarSize.DAILY};

  public IntervalButton(ObjectProperty barSize, ObjectProperty timeSpan) {
    barSize.addListener((o, ov, nv) -> setText(nv == null ? Action.CHANGE_INTERVAL.getText() : nv.toString()));
    // Sets the text for the value already held, since the listener only fires on later changes;
    // null shows the action's text.
    setText(barSize.get() == null ? Action.CHANGE_INTERVAL.getText() : barSize.get().toString());
    Menu spans = new Menu(Action.TIME_SPAN.getText());
    for (TimeSpan ts : TimeSpan.values()) {
      MenuItem mi = new MenuItem(Resources.getString("LBL_TIME_SPAN_" + ts.name()));
      // Cleared first so that the same span chosen again is applied again
      mi.setOnAction(e -> {
        timeSpan.set(null);
        timeSpan.set(ts);
      });
      spans.getItems().add(mi);
    }
    // The recent sizes change with every choice, so the items are made again when the menu opens
    fill(barSize, spans);
    setOnShowing(e -> fill(barSize, spans));
  }

  private void fill(ObjectProperty barSize, Menu spans) {
    getItems().clear();
    // A recent size that is also in BAR_SIZES appears in both sections.
    for (BarSize bs : PlatformConfig.getRecentBarSizes()) getItems().add(item(barSize, bs));
    // The separator comes only when there were recent sizes.
    if (!getItems().isEmpty()) getItems().add(new SeparatorMenuItem());
    for (BarSize bs : BAR_SIZES) getItems().add(item(barSize, bs));
    // The same spans submenu is added again after each clear; it is not rebuilt.
    getItems().addAll(new SeparatorMenuItem(), spans);
  }

  private static MenuItem item(ObjectProperty barSize, BarSize bs) {
    MenuItem mi = new MenuItem(bs.toString());
    mi.setOnAction(e -> barSize.set(bs));
    return mi;
  }
}
