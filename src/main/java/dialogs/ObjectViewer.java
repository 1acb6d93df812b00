/*
 * Opens a window with a tree of the chart's objects on one side and the selected object's
 * properties on the other. objects() builds fixed groups whose nodes are text keys. name() labels
 * the objects in the tree. properties() calls each public no-argument getter by reflection.
 * Selecting a group clears the property list; selecting an object fills it.
 */
package dialogs;

import app.chart.render.StudyInstance;

import render.ItemRenderer;

import com.melsanex.platform.common.Enums.Action;
import com.melsanex.platform.common.Resources;
import com.melsanex.platform.ui.draw.figure.component.ComponentRenderer;
import com.melsanex.platform.ui.draw.graph.ChartPanel;
import com.melsanex.platform.ui.draw.graph.GraphContext;
import com.melsanex.platform.ui.draw.graph.GraphPanel;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import javafx.scene.Scene;
import javafx.scene.control.ListView;
import javafx.scene.control.SplitPane;
import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.stage.Stage;

/** A window that lists the chart's objects and shows the properties of the selected one. */
public class ObjectViewer {
  public static void open(ChartPanel chart) {
    if (chart == null) return;
    TreeView<Object> tree = new TreeView<>(objects(chart));
    tree.setCellFactory(t -> new TreeCell<>() {
      @Override
      protected void updateItem(Object o, boolean empty) {
        super.updateItem(o, empty);
        // String items are group keys, shown translated; everything else is shown through name().
        setText(empty || o == null ? null : o instanceof String s ? Resources.getString(s) : name(o));
      }
    });
    ListView<String> props = new ListView<>();
    tree.getSelectionModel().selectedItemProperty().addListener((o, ov, nv) ->
        props.getItems().setAll(nv == null || nv.getValue() instanceof String ? List.of() : properties(nv.getValue())));
    Stage stage = new Stage();
    stage.setTitle(Action.SHOW_OBJECT_VIEWER.getText());
    stage.setScene(new Scene(new SplitPane(tree, props), 760, 480));
    stage.show();
  }

  /** The chart's panels, drawings, markers, studies and other items, in groups under a text key. */
  public static TreeItem<Object> objects(ChartPanel chart) {
    // Every group starts expanded; empty groups are still shown.
    TreeItem<Object> panels = group("LBL_PANELS"), drawings = group("LBL_DRAWINGS"), markers = group("LBL_MARKERS"),
        studies = group("LBL_STUDIES"), other = group("LBL_ITEMS");
    for (GraphPanel p : chart.getViewModel().getPanels()) panels.getChildren().add(new TreeItem<>(p));
    for (StudyInstance s : chart.getViewModel().getSettings().getStudies()) studies.getChildren().add(new TreeItem<>(s));
    for (GraphContext g : chart.getGraphs()) {
      for (Object item : g.getItems())
        (item instanceof ItemRenderer ? drawings : name(item).contains("Marker") ? markers : other).getChildren().add(new TreeItem<>(item));
    }
    // The root shows the instrument's symbol, or an empty label when there is no instrument.
    TreeItem<Object> root = new TreeItem<>(chart.getChartInstance().getInstrument() == null ? "" : chart.getChartInstance().getInstrument().getSymbol());
    root.getChildren().addAll(List.of(panels, drawings, markers, studies, other));
    root.setExpanded(true);
    return root;
  }

  private static TreeItem<Object> group(String key) {
    TreeItem<Object> t = new TreeItem<>(key);
    t.setExpanded(true);
    return t;
  }

  /** The class's name; an anonymous class goes by the class it extends, and a drawing of the plain renderer by its own name. */
  private static String name(Object o) {
    // An anonymous class has an empty simple name, so its superclass is used.
    Class<?> c = o.getClass().isAnonymousClass() ? o.getClass().getSuperclass() : o.getClass();
    // Panels get their id appended, so several panels can be told apart.
    return (c == ComponentRenderer.class ? ((ComponentRenderer) o).getData().getName() : c.getSimpleName()) + (o instanceof GraphPanel p ? " " + p.getId() : "");
  }

  /** "name: value" for each of the object's getters. */
  public static List<String> properties(Object o) {
    List<String> list = new ArrayList<>();
    list.add("class: " + o.getClass().getName());
    // getMethods returns the public methods, inherited ones included; sorting by name gives a
    // stable order.
    Method[] methods = o.getClass().getMethods();
    Arrays.sort(methods, Comparator.comparing(Method::getName));
    for (Method m : methods) {
      String n = m.getName();
      // Only no-argument getters named get... or is... are kept, and getClass is skipped because
      // it is listed above.
      if (m.getParameterCount() > 0 || n.equals("getClass") || !(n.startsWith("get") || n.startsWith("is"))) continue;
      String v;
      try {
        // Allows public methods declared on non-public classes to be invoked where the module
        // rules permit.
        m.trySetAccessible();
        v = String.valueOf(m.invoke(o));
      } catch (Exception e) {
        v = "?";
      }
      // The get/is prefix is dropped, and long values are cut: a 250-character value shows its
      // first 200 characters and an ellipsis.
      list.add(n.replaceFirst("^(get|is)", "") + ": " + (v.length() > 200 ? v.substring(0, 200) + "…" : v));
    }
    return list;
  }
}
