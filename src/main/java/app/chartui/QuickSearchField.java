package app.chartui;

import javafx.beans.property.ObjectProperty;
import javafx.scene.control.TextField;

/** The toolbar's symbol search field: its text is the chart's search query. */
public class QuickSearchField extends TextField {
  public QuickSearchField(ObjectProperty query, boolean flag) {
    textProperty().addListener((o, ov, nv) -> query.set(nv));
  }
}
