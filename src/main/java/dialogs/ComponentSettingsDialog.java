package dialogs;

import com.melsanex.platform.common.Resources;
import com.melsanex.platform.ui.draw.figure.component.ComponentRenderer;

import model.ComponentSettings;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.Dialog;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.scene.paint.Color;

/** A drawing's settings: one control per attribute; OK applies them as one undo step. */
public class ComponentSettingsDialog {
  public static void show(ComponentRenderer r) {
    ComponentSettings settings = r.getSettings();
    Map<String, Supplier<Object>> values = new LinkedHashMap<>();
    GridPane grid = new GridPane(8, 6);
    for (String key : settings.toJSON().keySet()) {
      Object v = settings.get(key);
      javafx.scene.Node control;
      if (v instanceof Boolean b) {
        CheckBox cb = new CheckBox();
        cb.setSelected(b);
        values.put(key, cb::isSelected);
        control = cb;
      } else if (key.toLowerCase().endsWith("color") && v instanceof Number n) {
        int argb = n.intValue();
        ColorPicker cp = new ColorPicker(Color.rgb(argb >> 16 & 255, argb >> 8 & 255, argb & 255, (argb >>> 24) / 255.0));
        values.put(key, () -> argb(cp.getValue()));
        control = cp;
      } else {
        TextField tf = new TextField(String.valueOf(v));
        values.put(key, () -> v instanceof Number ? (Object) Double.parseDouble(tf.getText()) : tf.getText());
        control = tf;
      }
      grid.addRow(grid.getRowCount(), new Label(Resources.getString(key)), control);
    }
    Dialog<ButtonType> dlg = new Dialog<>();
    dlg.setTitle(r.getData().getName());
    dlg.getDialogPane().setContent(grid);
    dlg.getDialogPane().getButtonTypes().addAll(ButtonType.OK, ButtonType.CANCEL);
    if (dlg.showAndWait().orElse(ButtonType.CANCEL) != ButtonType.OK) return;
    try {
      values.forEach((k, s) -> settings.set(k, s.get()));
    } catch (NumberFormatException e) {
      return;
    }
    settings.apply();
    r.getChart().drawingsChanged();
  }

  public static int argb(Color c) {
    return (int) Math.round(c.getOpacity() * 255) << 24 | (int) Math.round(c.getRed() * 255) << 16 | (int) Math.round(c.getGreen() * 255) << 8 | (int) Math.round(c.getBlue() * 255);
  }
}
