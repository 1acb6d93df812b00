/*
 * Shows a toggle button whose pressed state opens a context menu of the studies in STUDIES. A
 * chosen study goes to the handler set by setOnStudyCreated. When there is no handler, the study
 * is created, added to the current ChartPanel, and its StudySettingsDialog opens. Menu and toggle
 * stay in step: selecting opens the menu, and hiding the menu deselects the button.
 */
package app.chartui;

import app.chart.render.StudyInfo;
import app.chart.render.StudyInstance;
import app.chart.render.StudySettingsDialog;

import com.melsanex.platform.common.Enums.Action;
import com.melsanex.platform.premium_study.order_flow.tpo.TPOStudy;
import com.melsanex.platform.study.instrument.InstrumentGraph;
import com.melsanex.platform.ui.draw.graph.ChartPanel;

import java.util.List;
import java.util.function.Consumer;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.geometry.Side;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ToggleButton;

/** The study chooser: lists the studies; the chosen one is added to the chart and its settings open. */
public class ToolBarToggle extends ToggleButton {
  /**
   * These are the only studies the menu offers, in this order.
   */
  public static final List<StudyInfo> STUDIES = List.of(InstrumentGraph.INFO, TPOStudy.INFO);

  static final String ARROW = " \u25BE";
  final ContextMenu menu = new ContextMenu();
  private Consumer<StudyInfo> onStudyCreated;

  /** A chooser whose studies go to the handler of setOnStudyCreated. */
  public ToolBarToggle() {
    this(new SimpleObjectProperty());
  }

  public ToolBarToggle(ObjectProperty graph) {
    super(Action.STUDY_CHOOSER.getText() + ARROW);
    for (StudyInfo info : STUDIES) {
      MenuItem mi = new MenuItem(info.getName());
      mi.setOnAction(e -> {
        // A set handler takes precedence: the study is then neither created nor added to the
        // chart. Without a handler and without a ChartPanel in graph, the choice does nothing.
        if (onStudyCreated != null) onStudyCreated.accept(info);
        else if (graph.get() instanceof ChartPanel panel) add(panel, info).show();
      });
      menu.getItems().add(mi);
    }
    // Deselecting when the menu hides, including by auto-hide, means the next click selects again
    // and reopens the menu.
    menu.setOnHidden(e -> setSelected(false));
    setOnAction(e -> {
      if (isSelected()) menu.show(this, Side.BOTTOM, 0, 0);
      else menu.hide();
    });
  }

  /** Without its label the button shows the add icon alone. */
  public void setShowLabel(boolean show) {
    // Showing the label removes the icon, and hiding the label shows only the 16-pixel plus icon.
    setGraphic(show ? null : com.melsanex.common.Enums.Icon.PLUS.getGraphic(16));
    setContentDisplay(show ? ContentDisplay.LEFT : ContentDisplay.GRAPHIC_ONLY);
  }

  /** The arrow after the label tells of the menu. */
  public void setShowArrow(boolean show) {
    // The text is rebuilt from the action text, so repeated calls never stack arrows.
    setText(Action.STUDY_CHOOSER.getText() + (show ? ARROW : ""));
  }

  /** The chosen study goes to the handler instead of the chart. */
  public void setOnStudyCreated(Consumer<StudyInfo> handler) {
    onStudyCreated = handler;
  }

  /**
   * The study is added to the panel before its dialog is built. The dialog is returned unshown, so
   * the caller decides when to show it.
   */
  static StudySettingsDialog add(ChartPanel panel, StudyInfo info) {
    StudyInstance study = info.create();
    panel.addStudy(study);
    return new StudySettingsDialog(panel, study);
  }
}
