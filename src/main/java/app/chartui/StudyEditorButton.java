/*
 * Builds the menu afresh each time it opens from the studies in the current ChartPanel's
 * view-model settings. Choosing a study opens a StudySettingsDialog for that panel and study.
 */
package app.chartui;

import app.chart.render.ChartComponent;
import app.chart.render.StudyInstance;
import app.chart.render.StudySettingsDialog;

import com.melsanex.platform.common.Enums.Action;
import com.melsanex.platform.common.Resources;
import com.melsanex.platform.ui.draw.graph.ChartPanel;

import javafx.beans.property.ObjectProperty;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;

/** The study editor: lists the chart's studies and opens the settings of the one chosen. */
public class StudyEditorButton extends MenuButton {
  public StudyEditorButton(ObjectProperty graph) {
    super(Action.STUDY_EDITOR.getText());
    // This placeholder gives the menu an item before its first opening. The showing handler always
    // clears it.
    getItems().add(new MenuItem());
    setOnShowing(e -> {
      getItems().clear();
      if (!(graph.get() instanceof ChartPanel panel)) return;
      for (StudyInstance s : panel.getViewModel().getSettings().getStudies()) {
        MenuItem mi = new MenuItem(s.getLabel());
        mi.setOnAction(ev -> new StudySettingsDialog(panel, s).show());
        // Items are disabled, not removed, while ChartComponent.isLocked() holds, so the list
        // still shows while no study can be edited.
        mi.setDisable(ChartComponent.isLocked());
        getItems().add(mi);
      }
      // The list is empty both when the chart has no studies and when graph holds no ChartPanel,
      // and then the disabled notice is the only item.
      if (getItems().isEmpty()) {
        MenuItem none = new MenuItem(Resources.getString("LBL_NO_STUDIES"));
        none.setDisable(true);
        getItems().add(none);
      }
    });
  }
}
