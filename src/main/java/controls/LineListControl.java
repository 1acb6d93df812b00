/*
 * Edits the list of lines stored under one setting key. It shows one row per line, plus a final
 * "+" button. Each row wraps its line in a single-entry SettingsBase, so an ordinary line control
 * can edit it. Every write copies the stored list and sets the copy back on obj. Adding or
 * removing a line also rebuilds all rows.
 */
package controls;

import com.melsanex.platform.sdk.common.LineInfo;
import com.melsanex.platform.sdk.common.SettingsBase;
import com.melsanex.platform.sdk.common.desc.LineDescriptor;
import com.melsanex.platform.sdk.common.desc.SettingDescriptor;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.control.Button;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

/** A list of lines: each edited like a line setting and removed with its button; + adds the default line. */
public class LineListControl extends VBox {
  private final SettingDescriptor descriptor;
  private final SettingsBase obj;

  public LineListControl(SettingDescriptor descriptor, SettingsBase obj, boolean canEdit) {
    super(4);
    this.descriptor = descriptor;
    this.obj = obj;
    // Disabling the box greys out every row and button, so nothing can be edited.
    setDisable(!canEdit);
    build();
  }

  // a copy of the lines, changed and stored back
  private void change(java.util.function.Consumer<List<LineInfo>> c) {
    // Works on a copy, so the stored list object is replaced rather than mutated; build() then
    // renumbers the rows.
    List<LineInfo> l = new ArrayList<>(obj.<List<LineInfo>>get(descriptor.getKey()));
    c.accept(l);
    obj.set(descriptor.getKey(), l);
    build();
  }

  private void build() {
    getChildren().clear();
    List<LineInfo> lines = obj.get(descriptor.getKey());
    for (int i = 0; i < lines.size(); i++) {
      // The loop variable is copied into a final local so the lambdas below can capture it.
      int index = i;
      SettingsBase one = new SettingsBase() {
        { values.put("line", lines.get(index)); }

        @Override
        public void set(String name, Object value) {
          // Ignores the name passed in and replaces only the element at this row's index. It does
          // not rebuild, so the control being edited stays in place.
          List<LineInfo> l = new ArrayList<>(obj.<List<LineInfo>>get(descriptor.getKey()));
          l.set(index, (LineInfo) value);
          obj.set(descriptor.getKey(), l);
        }
      };
      Button remove = new Button("-");
      // The index stays correct because every add or remove rebuilds the rows with fresh indices.
      remove.setOnAction(e -> change(l -> l.remove(index)));
      getChildren().add(new HBox(6, new LineDescriptor("line", "", lines.get(i), false).createControl(one, true), remove));
    }
    Button add = new Button("+");
    // A new line is a copy of the first entry in the descriptor's default list.
    add.setOnAction(e -> change(l -> l.add(((List<LineInfo>) descriptor.getDefaultValue()).getFirst())));
    getChildren().add(add);
  }
}
