package dialogs;

import com.melsanex.platform.ui.draw.graph.ChartPanel;

public class SaveAsDialog {
  public SaveAsDialog(ChartPanel chart) {
  }

  public void show() {
  }
}
