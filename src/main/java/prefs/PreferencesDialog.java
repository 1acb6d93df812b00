/*
 * Builds a settings dialog in which no edit takes effect until the dialog closes with OK. Each
 * control, or each added page, queues an action in a shared list, and the hidden handler runs that
 * list only when the dialog was not cancelled. One constructor shows pages picked from a list. The
 * other reads a bean by reflection: it pairs each getter with a setter of the same type and adds a
 * row for each boolean or TextStyle value it finds.
 */
package prefs;

import app.chartui.BaseDialog;
import com.melsanex.platform.sdk.common.TextStyle;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ListView;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;

import preferences.SettingsContext;
import preferences.SettingsPage;

/**
 * Edits a preferences bean: a check box for each boolean property (isX/setX) and a size and bold
 * choice for each text style (getX/setX). The label of property X is the key LBL_X. OK applies.
 */
public class PreferencesDialog extends BaseDialog implements SettingsContext {
  /**
   * Runs in insertion order when the dialog hides without cancel; addPage and the bean constructor
   * fill it.
   */
  private final List<Runnable> apply = new ArrayList<>();
  private final ListView<SettingsPage> pages = new ListView<>();

  /** Settings pages: the list of pages, the chosen one beside it. OK saves each changed page. */
  public PreferencesDialog(String titleKey) {
    super(false);
    setTitle(localize(titleKey));
    StackPane page = new StackPane();
    page.setPrefSize(720, 460);
    pages.setPrefWidth(160);
    pages.getSelectionModel().selectedItemProperty().addListener((o, ov, p) -> {
      page.getChildren().setAll(p.getNode());
      setMessage(p.getMessageKey(), 850);
    });
    setContent(new HBox(10, pages, page));
    setButtons(createDefaultButton("BTN_OK"), createCancelButton());
    setOnHidden(e -> {
      if (!isCancelled()) apply.forEach(Runnable::run);
    });
  }

  public void addPage(SettingsPage page) {
    page.getNode();
    pages.getItems().add(page);
    // Each add selects the first page again, so the page added first stays the one shown.
    pages.getSelectionModel().selectFirst();
    // saveChanges is queued for every page added, so each page decides on OK what it writes.
    apply.add(page::saveChanges);
  }

  public PreferencesDialog(Object prefs, String titleKey, String msgKey, int w, int h) {
    super(false);
    setTitle(localize(titleKey));
    if (!msgKey.isEmpty()) setMessage(msgKey, w - 30);
    GridPane grid = createGridPane();
    int row = 0;
    Method[] methods = prefs.getClass().getMethods();
    // getMethods gives no fixed order, so sorting by name keeps the rows in the same order on
    // every opening.
    Arrays.sort(methods, Comparator.comparing(Method::getName));
    for (Method get : methods) {
      // For example isShowGrid gives ShowGrid; getClass gives Class, which has no setClass and is
      // skipped below.
      String name = get.getName().replaceFirst("^(is|get)", "");
      Method set;
      try {
        // The setter must take exactly the getter's return type, so isX needs setX(boolean);
        // getters without such a setter get no row.
        set = prefs.getClass().getMethod("set" + name, get.getReturnType());
      } catch (NoSuchMethodException e) {
        continue;
      }
      // For example ShowGrid becomes Show_Grid and then LBL_SHOW_GRID.
      String label = "LBL_" + name.replaceAll("([a-z])([A-Z])", "$1_$2").toUpperCase();
      // The getter runs now and gives the control's starting state; values that are neither
      // Boolean nor TextStyle get no row.
      Object value = invoke(get, prefs);
      if (value instanceof Boolean b) {
        CheckBox cb = createCheckBox(label, b);
        grid.add(cb, 0, row++, 2, 1);
        apply.add(() -> invoke(set, prefs, cb.isSelected()));
      } else if (value instanceof TextStyle ts) {
        // The current size is rounded to a whole number, so 11.6 shows as 12.
        ComboBox<Integer> size = createComboBox(List.of(9, 10, 11, 12, 13, 14, 16, 18, 20, 24), Math.round(ts.getFont().getSize2D()));
        CheckBox bold = createCheckBox("LBL_BOLD", ts.getFont().isBold());
        grid.addRow(row++, createFieldLabel(label), size, bold);
        // The new style is built from the style read when the dialog opened, not from the bean's
        // value at OK time.
        apply.add(() -> invoke(set, prefs, ts.withSize(size.getValue()).withBold(bold.isSelected())));
      }
    }
    setContent(grid);
    // A width or height of zero or less leaves that preferred size unset.
    if (w > 0) grid.setPrefWidth(w - 30);
    if (h > 0) grid.setPrefHeight(h);
    setButtons(createDefaultButton("BTN_OK"), createCancelButton());
    setOnHidden(e -> {
      if (!isCancelled()) apply.forEach(Runnable::run);
    });
  }

  private static Object invoke(Method m, Object target, Object... args) {
    try {
      return m.invoke(target, args);
    } catch (ReflectiveOperationException e) {
      // Reflection failures become unchecked, so a failing getter stops construction and a failing
      // setter stops the apply actions that come after it.
      throw new IllegalStateException(e);
    }
  }
}
