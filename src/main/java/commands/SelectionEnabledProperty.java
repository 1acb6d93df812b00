/*
 * Exposes a JavaFX read-only boolean whose value is computed on each get() from the chart panel
 * currently held by graphProperty. It stores no value of its own. The constructor registers for
 * changes of graphProperty, and track() moves the selection and zoom listeners from the old panel
 * to the new one. Each change fires an invalidation so that bound controls re-read get().
 */
package commands;

import com.melsanex.platform.ui.draw.graph.ChartPanel;

import render.ItemRenderer;

import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyBooleanPropertyBase;

/**
 * True while the test passes for the graph in graphProperty (false without one). It is read from
 * the graph each time, and tells its listeners when the graph, its selection or its zoom changes.
 */
public class SelectionEnabledProperty extends ReadOnlyBooleanPropertyBase {
  private final ObjectProperty graphProperty;
  private final GraphPredicate test;
  /**
   * One listener instance, so that track() can remove exactly what it added.
   */
  private final InvalidationListener changed = o -> fireValueChangedEvent();
  private ChartPanel graph;

  public SelectionEnabledProperty(ObjectProperty graphProperty, GraphPredicate test) {
    this.graphProperty = graphProperty;
    this.test = test;
    // The initial track() call attaches to whatever panel is already set.
    graphProperty.addListener(o -> track());
    track();
  }

  /** True when a selected drawing passes the test. */
  public SelectionEnabledProperty(ObjectProperty graphProperty, ComponentPredicate test) {
    // Any one passing selected renderer is enough; an empty selection gives false.
    this(graphProperty, (GraphPredicate) g -> {
      for (ItemRenderer r : g.getSelectedRenderers())
        if (test.test(g, r)) return true;
      return false;
    });
  }

  /** True when a selected drawing has the attribute. */
  public SelectionEnabledProperty(ObjectProperty graphProperty, String attr) {
    // The renderer must have settings, and the named entry in them must not be null.
    this(graphProperty, (ComponentPredicate) (g, r) -> r.getSettings() != null && r.getSettings().get(attr) != null);
  }

  private void track() {
    // Detach from the previous panel first, or it would keep firing after being replaced.
    if (graph != null) {
      if (graph.getSelection() instanceof Observable o) o.removeListener(changed);
      graph.zoomProperty().removeListener(changed);
    }
    graph = (ChartPanel) graphProperty.get();
    if (graph != null) {
      // A selection that is not Observable is not watched, so only zoom or panel changes refresh
      // the value.
      if (graph.getSelection() instanceof Observable o) o.addListener(changed);
      graph.zoomProperty().addListener(changed);
    }
    fireValueChangedEvent();
  }

  @Override
  public boolean get() {
    ChartPanel g = (ChartPanel) graphProperty.get();
    // Reads graphProperty directly rather than the tracked field, and a destroyed panel counts as
    // false.
    return g != null && !g.isDestroyed() && test.test(g);
  }

  @Override
  public Object getBean() {
    return null;
  }

  @Override
  public String getName() {
    return "";
  }
}
