/*
 * A toolbar menu for chart templates, rebuilt from the registry each time it opens. Choosing a
 * template applies it to the current chart; the Edit submenu, and Save as template (a new template
 * made from the chart), open the editor, and the registry is saved when the editor closes without
 * cancelling. Import adds the templates from a file to the registry, and export writes all
 * templates to a chosen folder. apply and create copy studies in both directions so that a
 * template and a chart never share a study instance.
 */
package app.chartui;

import app.chart.render.StudyInstance;

import chart.SettingsDescriptor;

import com.melsanex.common.Util;
import com.melsanex.platform.common.Resources;
import com.melsanex.platform.common.Enums.Action;
import com.melsanex.platform.common.themes.ChartTheme;
import com.melsanex.platform.ui.draw.graph.ChartPanel;
import com.melsanex.platform.ui.draw.graph.ChartViewModel;
import com.melsanex.platform.ui.draw.settings.ChartTemplateRegistry;
import com.melsanex.platform.ui.draw.settings.SettingsTemplate;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import dalrarix.TemplateEditorDialog;

import javafx.beans.property.ObjectProperty;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.stage.DirectoryChooser;
import javafx.stage.FileChooser;

/** Lists the chart templates (choosing one applies it), then Save as template, import and export. */
public class ApplyTemplateButton extends MenuButton {
  public ApplyTemplateButton(ObjectProperty graph) {
    super(Action.APPLY_TEMPLATE.getText());
    // Rebuilding on every opening keeps the list in line with templates that were added, edited or
    // imported since.
    setOnShowing(e -> {
      getItems().clear();
      // Without a chart panel in the property the menu stays empty.
      if (!(graph.get() instanceof ChartPanel panel)) return;
      Menu edit = new Menu(Resources.getString("LBL_EDIT_TEMPLATE"));
      for (Object o : ChartTemplateRegistry.getTemplates()) {
        MenuItem mi = new MenuItem(((SettingsTemplate) o).getName());
        // Each template appears twice: as an item that applies it, and in the Edit submenu as an
        // item that opens its editor.
        mi.setOnAction(a -> apply((SettingsTemplate) o, panel));
        getItems().add(mi);
        MenuItem ed = new MenuItem(mi.getText());
        ed.setOnAction(a -> edit((SettingsTemplate) o, panel).show());
        edit.getItems().add(ed);
      }
      MenuItem save = new MenuItem(Resources.getString("LBL_SAVE_AS_TEMPLATE"));
      // The new template starts with an empty name, which is entered in the editor; it reaches the
      // registry only through the editor.
      save.setOnAction(a -> edit(create("", panel), panel).show());
      MenuItem imp = new MenuItem(Resources.getString("LBL_IMPORT_TEMPLATE"));
      imp.setOnAction(a -> {
        File f = new FileChooser().showOpenDialog(getScene().getWindow());
        // The error shows only when a file was chosen and nothing could be imported from it.
        if (f != null && !importFile(f)) panel.getChartInstance().getContainer().showError("TITLE_ERROR", "MSG_NOT_A_TEMPLATE");
      });
      MenuItem exp = new MenuItem(Resources.getString("LBL_EXPORT_TEMPLATES"));
      exp.setOnAction(a -> {
        File dir = new DirectoryChooser().showDialog(getScene().getWindow());
        if (dir != null) ChartTemplateRegistry.saveTemplatesTo(dir);
      });
      // The order is: the templates, a separator, Save, Edit, Import and Export.
      getItems().addAll(new SeparatorMenuItem(), save, edit, imp, exp);
    });
  }

  /** The template's chart settings that it includes, and its studies in place of the chart's. */
  static void apply(SettingsTemplate t, ChartPanel panel) {
    ChartViewModel vm = panel.getViewModel();
    // A theme id that is not the dark theme's id gives the light theme.
    if (t.getChartThemeId() != null) vm.getSettings().setChartTheme(ChartTheme.DARK.getId().equals(t.getChartThemeId()) ? ChartTheme.DARK : ChartTheme.LIGHT);
    // Fields the template leaves null keep the chart's current value.
    if (t.getBarSize() != null) vm.setBarSize(t.getBarSize());
    if (t.getBarType() != null) vm.setBarType(t.getBarType());
    if (t.getExtendedData() != null) vm.setExtendedData(t.getExtendedData());
    if (t.getSemiLog() != null) vm.setSemiLog(t.getSemiLog());
    if (t.getGroupStudies() != null) vm.setGroupStudies(t.getGroupStudies());
    if (t.getBarScheme() != null) vm.getSettings().setBarScheme(t.getBarScheme());
    if (t.getLabels() != null) vm.getSettings().setChartLabels(t.getLabels().stream().map(SettingsDescriptor::new).toList());
    // Options are merged into the chart's: keys the template lacks keep their values.
    vm.getSettings().getOptions().putAll(t.getOptions());
    // The loop works on a copy of the list, since removeStudy changes the chart's list.
    for (StudyInstance s : new ArrayList<>(vm.getSettings().getStudies())) panel.removeStudy(s);
    // Copies keep the template's own studies off the chart, so their component stays null.
    for (StudyInstance s : t.getStudies()) panel.addStudy(s.copy());
    // Listeners are told once, after every setting and study has changed.
    vm.getSettings().notifyUpdated();
  }

  /** A template of the chart: its settings and copies of its studies. */
  static SettingsTemplate create(String name, ChartPanel panel) {
    ChartViewModel vm = panel.getViewModel();
    SettingsTemplate t = new SettingsTemplate(Map.of("name", name));
    t.setChartThemeId(vm.getChartTheme().getId());
    t.setBarThemeId(vm.getBarTheme().getId());
    t.setBarSize(vm.getBarSize());
    t.setBarType(vm.getBarType());
    t.setExtendedData(vm.isExtendedData());
    t.setSemiLog(vm.isSemiLog());
    t.setGroupStudies(vm.isGroupStudies());
    t.setBarScheme(vm.getSettings().getBarScheme());
    // Labels are stored by name; apply makes descriptors from those names again.
    t.setLabels(vm.getSettings().getLabels().stream().map(SettingsDescriptor::getName).toList());
    t.getOptions().putAll(vm.getSettings().getOptions());
    // Copies keep each study's id, so inputs that name other studies still match them.
    for (StudyInstance s : vm.getSettings().getStudies()) t.getStudies().add(s.copy());
    return t;
  }

  /** The editor on a template; the registry is saved when it adds or updates it. */
  static TemplateEditorDialog edit(SettingsTemplate t, ChartPanel panel) {
    TemplateEditorDialog d = new TemplateEditorDialog(t, panel, true);
    d.initOwner(panel.getNode().getScene().getWindow());
    // Any close that is not a cancel saves the whole registry.
    d.setOnHidden(e -> { if (!d.isCancelled()) ChartTemplateRegistry.saveTemplates(); });
    return d;
  }

  /** One template, or the array of templates that an export wrote, added to the registry; false when the file holds none. */
  static boolean importFile(File f) {
    // The first non-blank character decides the format: { for one template, [ for an export's
    // array.
    String text = Util.nonNull(Util.readFile(f)).trim();
    SettingsTemplate t = text.startsWith("{") ? ChartTemplateRegistry.loadTemplate(f) : null;
    List list = t != null ? List.of(t) : List.of();
    // The array is read through the registry's own loader, then the previous list is put back, so
    // only the add calls below change the registry.
    if (text.startsWith("[")) {
      List old = ChartTemplateRegistry.getTemplates();
      ChartTemplateRegistry.loadTemplates(f);
      list = ChartTemplateRegistry.getTemplates();
      ChartTemplateRegistry.setTemplates(old);
    }
    // Each template is added and saved in turn: a file with 3 templates gives 3 adds and 3 saves,
    // and returns true.
    for (Object o : list) add((SettingsTemplate) o);
    // False for an empty file, another format, or a file that loads to no templates.
    return !list.isEmpty();
  }

  static void add(SettingsTemplate t) {
    // A template that is already registered is updated, and the registry is written at once.
    ChartTemplateRegistry.addOrUpdate(t);
    ChartTemplateRegistry.saveTemplates();
  }
}
