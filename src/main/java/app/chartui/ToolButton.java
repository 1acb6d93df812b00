package app.chartui;

import com.melsanex.platform.common.Enums.Action;
import com.melsanex.platform.common.Resources;
import com.melsanex.platform.databean.ToolGroup;
import com.melsanex.platform.ui.draw6.component.ComponentData;
import com.melsanex.platform.ui.draw6.component.ComponentRegistry;
import com.melsanex.platform.ui.draw6.component.StencilGroup;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.ObjectProperty;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;

/** Lists the registered components of a stencil group or tool group; a choice sets the selected tool. */
public class ToolButton extends MenuButton {
  public ToolButton(ObjectProperty tool, ObjectProperty graph) {
    this(tool, Action.TB_CHOOSE_TOOL.getText(), ids("STENCIL_GENERAL", ""));
  }

  public ToolButton(ObjectProperty tool, ObjectProperty graph, ToolGroup group) {
    this(tool, group.getText(), group.getComponentIds());
  }

  protected ToolButton(ObjectProperty tool, String text, List<String> ids) {
    super(text);
    for (String id : ids) {
      ComponentData cd = ComponentRegistry.getComponent(id);
      if (cd == null) continue;
      MenuItem mi = new MenuItem(cd.getName());
      mi.setOnAction(e -> tool.set(id));
      getItems().add(mi);
    }
  }

  /** The ids of the stencil group (by its text key) that contain the filter. */
  static List<String> ids(String groupKey, String filter) {
    List<String> ids = new ArrayList<>();
    for (StencilGroup sg : ComponentRegistry.getStencils())
      if (sg.getName().equals(Resources.getString(groupKey)))
        for (String id : sg.getComponentIds())
          if (id.contains(filter)) ids.add(id);
    return ids;
  }
}
