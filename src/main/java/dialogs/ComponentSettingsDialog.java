/*
 * Shows a tabbed editor for a drawing's settings, working on a JSON copy of them. Every change to
 * the copy re-runs update(), which shows, hides, enables or disables rows according to the
 * descriptor's dependencies. OK, or choosing a stored template, copies the settings back to the
 * drawing and notifies the chart. Cancel simply drops the copy.
 */
package dialogs;

import com.melsanex.platform.common.Resources;
import com.melsanex.platform.sdk.common.desc.EnabledDependency;
import com.melsanex.platform.sdk.common.desc.SettingDescriptor;
import com.melsanex.platform.sdk.common.desc.SettingTab;
import com.melsanex.platform.sdk.common.desc.SettingsDescriptor;
import com.melsanex.platform.ui.draw.figure.component.ComponentRenderer;

import com.melsanex.platform.ui.draw.settings.GenericTemplate;
import com.melsanex.platform.ui.draw.settings.GenericTemplateRegistry;

import model.ComponentSettings;

import java.util.HashMap;
import java.util.Map;

import javafx.scene.Node;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.control.Label;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.TextInputDialog;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.layout.GridPane;

/** A drawing's settings, built from its component's descriptors; OK applies them as one undo step. */
public class ComponentSettingsDialog extends Dialog<ButtonType> {
  private final ComponentRenderer drawing;
  private final ComponentSettings edited;
  /**
   * Setting key to its label and control, so that update() can find the rows a dependency targets.
   */
  private final Map<String, Node[]> rows = new HashMap<>();

  public ComponentSettingsDialog(ComponentRenderer drawing) {
    this.drawing = drawing;
    SettingsDescriptor desc = drawing.getSettings().getDescriptor();
    // Overriding set() keeps dependent rows in step with each edit made in the controls.
    edited = new ComponentSettings(desc) {
      @Override
      public void set(String name, Object value) {
        super.set(name, value);
        update();
      }
    };
    // A copy through JSON, so edits do not reach the drawing until apply().
    edited.fromJSON(drawing.getSettings().toJSON());
    TabPane tabs = new TabPane();
    for (SettingTab tab : desc.getTabs()) {
      GridPane grid = new GridPane(10, 6);
      for (Object row : tab.getRows()) {
        // A row is either a setting descriptor or a text key, which becomes a heading spanning
        // both columns.
        if (row instanceof SettingDescriptor d) {
          Node[] nodes = {new Label(Resources.getString(d.getName())), d.createControl(edited, true)};
          rows.put(d.getKey(), nodes);
          grid.addRow(grid.getRowCount(), nodes);
        } else grid.add(new Label(Resources.getString((String) row)), 0, grid.getRowCount(), 2, 1);
      }
      tabs.getTabs().add(new Tab(Resources.getString(tab.getName()), grid));
    }
    tabs.setTabClosingPolicy(TabPane.TabClosingPolicy.UNAVAILABLE);
    // Run once after all rows exist, so the initial dependency states are shown.
    update();
    setTitle(drawing.getData().getName());
    getDialogPane().setHeader(templates());
    getDialogPane().setContent(tabs);
    getDialogPane().getButtonTypes().addAll(ButtonType.OK, ButtonType.CANCEL);
    setResultConverter(b -> {
      // Only OK applies; any other button leaves the drawing unchanged.
      if (b == ButtonType.OK) apply();
      return b;
    });
  }

  /** Hides or disables the rows of each dependency whose source is off. */
  private void update() {
    for (EnabledDependency d : edited.getDescriptor().getDependencies())
      for (String key : d.getTargets())
        for (Node n : rows.getOrDefault(key, new Node[0])) {
          boolean on = d.isEnabled(edited);
          // Hidden rows are also unmanaged, so the grid leaves no gap for them.
          if (d.isHideControl()) {
            n.setVisible(on);
            n.setManaged(on);
          } else n.setDisable(!on);
        }
  }

  /** Saves the settings as a named template of the drawing's type, or applies a stored one. */
  private MenuButton templates() {
    String type = drawing.getData().getId();
    MenuButton mb = new MenuButton(Resources.getString("LBL_TEMPLATES"));
    // The menu is rebuilt each time it opens, so a newly saved template is listed.
    mb.setOnShowing(e -> {
      MenuItem save = new MenuItem(Resources.getString("LBL_SAVE_AS_TEMPLATE"));
      save.setOnAction(a -> new TextInputDialog().showAndWait().filter(n -> !n.isBlank()).ifPresent(n -> {
        // Saves the current edited values, even though they have not been applied yet.
        GenericTemplateRegistry.addOrReplace(new GenericTemplate(Map.of("type", type, "name", n.trim(), "settings", edited.toJSON())));
        GenericTemplateRegistry.saveTemplates();
      }));
      mb.getItems().setAll(save, new SeparatorMenuItem());
      for (Object o : GenericTemplateRegistry.getTemplatesByType(type)) {
        MenuItem mi = new MenuItem(((GenericTemplate) o).getName());
        mi.setOnAction(a -> {
          // Choosing a template loads it into the copy, applies it at once and closes the dialog.
          edited.fromJSON(((GenericTemplate) o).getSettings());
          apply();
          close();
        });
        mb.getItems().add(mi);
      }
    });
    return mb;
  }

  private void apply() {
    // Copies back first, then applies, then tells the chart, so the chart sees the new settings.
    drawing.getSettings().fromJSON(edited.toJSON());
    drawing.getSettings().apply();
    drawing.getChart().drawingsChanged();
  }

  public static void show(ComponentRenderer r) {
    // No dialog opens while the chart is locked.
    if (!r.isChartLocked()) new ComponentSettingsDialog(r).showAndWait();
  }
}
