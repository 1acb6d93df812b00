/*
 * Builds menus of drawing components from ComponentRegistry, and choosing a component writes its
 * id into the tool property. The public constructors list all visible stencil groups as submenus
 * or the components of one ToolGroup. The protected constructor takes a ready id list, which
 * subclasses build with ids().
 */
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
import javafx.scene.control.Menu;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;

/** Lists the registered components of a stencil group or tool group; a choice sets the selected tool. */
public class ToolButton extends MenuButton {
  /** The visible stencil groups in their order, each a submenu of its registered components. */
  public ToolButton(ObjectProperty tool, ObjectProperty graph) {
    // Each visible stencil group becomes a submenu, in registry order.
    super(Action.TB_CHOOSE_TOOL.getText());
    for (StencilGroup sg : ComponentRegistry.getStencils()) {
      if (!sg.isVisible()) continue;
      Menu m = new Menu(sg.getName());
      addItems(m.getItems(), tool, sg.getComponentIds());
      // A group none of whose ids is registered gives an empty submenu, and that submenu is left
      // out.
      if (!m.getItems().isEmpty()) getItems().add(m);
    }
  }

  public ToolButton(ObjectProperty tool, ObjectProperty graph, ToolGroup group) {
    // The group's label and component ids go through the same path as the subclasses' id lists, so
    // an empty group hides the button.
    this(tool, group.getText(), group.getComponentIds());
  }

  protected ToolButton(ObjectProperty tool, String text, List<String> ids) {
    super(text);
    addItems(getItems(), tool, ids);
    // a button whose stencil group is hidden lists nothing and is left out
    setVisible(!getItems().isEmpty());
  }

  private static void addItems(List<MenuItem> items, ObjectProperty tool, List<String> ids) {
    for (String id : ids) {
      ComponentData cd = ComponentRegistry.getComponent(id);
      // Ids with no registered component are skipped silently.
      if (cd == null) continue;
      MenuItem mi = new MenuItem(cd.getName());
      // The tool property receives the id string, not the ComponentData.
      mi.setOnAction(e -> tool.set(id));
      items.add(mi);
    }
  }

  /** The ids of the visible stencil group (by its text key) that contain the filter. */
  static List<String> ids(String groupKey, String filter) {
    List<String> ids = new ArrayList<>();
    // A group is matched by comparing its name with the localized text of groupKey, so the key
    // must resolve to the same text the group carries. An empty filter matches every id, because
    // every string contains "". All visible groups with that name are searched.
    for (StencilGroup sg : ComponentRegistry.getStencils())
      if (sg.isVisible() && sg.getName().equals(Resources.getString(groupKey)))
        for (String id : sg.getComponentIds())
          if (id.contains(filter)) ids.add(id);
    return ids;
  }
}
