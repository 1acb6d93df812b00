package dialogs;

import com.melsanex.platform.ui.draw.graph.ChartPanel;

public class RenameAnalysisDialog {
  public RenameAnalysisDialog(ChartPanel chart) {
  }

  public void show() {
  }
}
