/*
 * Keeps the chart panels of one window and the link mode they share, as an observable property.
 * The scale sync is created once with the group but offered only while a link is set. Callers must
 * therefore treat a null scale sync as "not linked".
 */
package links;

import com.melsanex.platform.common.Enums.ChartLink;
import com.melsanex.platform.ui.draw.graph.ChartPanel;

import sync.ScaleSync;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

/** The charts of a window and the link they share (null: not linked). */
public class LinkGroup {
  private final ObjectProperty<ChartLink> link = new SimpleObjectProperty<>();
  private final List<ChartPanel> charts = new ArrayList<>();
  private final ScaleSync scaleSync = new ScaleSync(this);

  public ObjectProperty<ChartLink> linkProperty() {
    return link;
  }

  public ChartLink getLink() {
    return link.get();
  }

  /** Null while the charts are not linked. */
  public ScaleSync getScaleSync() {
    return getLink() == null ? null : scaleSync;
  }

  public List<ChartPanel> getCharts() {
    return charts;
  }

  public void add(ChartPanel chart) {
    charts.add(chart);
  }

  public void remove(ChartPanel chart) {
    charts.remove(chart);
  }
}
