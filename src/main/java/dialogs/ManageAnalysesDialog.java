/*
 * Lists the names of the chart's stored analyses and acts on the selected one. Open loads the
 * analysis and closes the dialog. Delete removes it and reloads the list from the chart, so the
 * list matches what is stored. Close is the only dialog button.
 */
package dialogs;

import chart.ChartInstance;

import com.melsanex.platform.common.Enums.Action;
import com.melsanex.platform.common.Resources;

import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.control.ListView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

/** The chart instrument's stored analyses: open or delete one. */
public class ManageAnalysesDialog {
  private final ChartInstance chart;

  public ManageAnalysesDialog(ChartInstance chart) {
    this.chart = chart;
  }

  public void show() {
    ListView<String> list = new ListView<>();
    list.getItems().setAll(chart.getAnalysisNames());
    Dialog<ButtonType> dlg = new Dialog<>();
    Button open = new Button(Resources.getString("BTN_OPEN")), delete = new Button(Resources.getString("BTN_DELETE"));
    open.setOnAction(e -> {
      // With no selection, the button does nothing.
      if (list.getSelectionModel().getSelectedItem() == null) return;
      chart.open(list.getSelectionModel().getSelectedItem());
      dlg.close();
    });
    delete.setOnAction(e -> {
      if (list.getSelectionModel().getSelectedItem() == null) return;
      chart.deleteAnalysis(list.getSelectionModel().getSelectedItem());
      // Reloaded rather than removing the one item, so the list mirrors the chart's names.
      list.getItems().setAll(chart.getAnalysisNames());
    });
    dlg.setTitle(Action.MANAGE_ANALYSES.getText());
    dlg.getDialogPane().setContent(new VBox(6, list, new HBox(6, open, delete)));
    dlg.getDialogPane().getButtonTypes().add(ButtonType.CLOSE);
    dlg.showAndWait();
  }
}
