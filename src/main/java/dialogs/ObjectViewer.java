package dialogs;

import com.melsanex.platform.ui.draw.graph.ChartPanel;

public class ObjectViewer {
  public static void open(ChartPanel chart) {
  }
}
