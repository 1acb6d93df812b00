/*
 * Base for a preferences page built as rows of labels and controls in a GridPane. getNode builds
 * the content on its first call. Controls made by createChoice and createFontControl record a
 * pending setter for each control instead of applying it. saveChanges runs every pending setter in
 * the order the controls were first changed, clears them, then runs the page's registered actions.
 */
package preferences;

import com.melsanex.common.Enums;
import com.melsanex.platform.common.Resources;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import javafx.beans.InvalidationListener;
import javafx.collections.FXCollections;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.Tooltip;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;

/**
 * One page of the preferences dialog: its controls in rows of a grid. A control made here keeps
 * its setter until save(), which runs the setters and then the page's actions.
 */
public abstract class SettingsPage
{
  private final GridPane pane = new GridPane();
  private final String titleKey, msgKey;
  /**
   * One pending setter per control: a later edit replaces the earlier one, so only the last value
   * is saved, while the first-change order is kept for running them.
   */
  private final Map<Node, Runnable> changes = new LinkedHashMap<>();
  /**
   * Run after the setters on every save, in the order added, and kept across saves.
   */
  private final List<Runnable> actions = new ArrayList<>();

  protected SettingsPage(SettingsContext context, String titleKey, String msgKey)
  {
    this.titleKey = titleKey;
    this.msgKey = msgKey;
    pane.setHgap(8);
    pane.setVgap(6);
  }

  protected abstract void createContent();

  protected boolean hasChanges()
  {
    return !changes.isEmpty();
  }

  protected void save()
  {
    changes.values().forEach(Runnable::run);
    // Clearing before the actions makes hasChanges false again.
    changes.clear();
    actions.forEach(Runnable::run);
  }

  public void updateButtonStates()
  {
  }

  /** The page's controls, made on the first call. */
  public Node getNode()
  {
    // An empty grid means the content is not built yet, so a page whose createContent adds nothing
    // is rebuilt on every call.
    if (pane.getChildren().isEmpty())
    {
      createContent();
      updateButtonStates();
    }
    return pane;
  }

  public void saveChanges()
  {
    // Actions run only when some control has a pending setter.
    if (hasChanges()) save();
  }

  public String getMessageKey()
  {
    return msgKey;
  }

  /** The page's title, as the dialog's list shows it. */
  @Override
  public String toString()
  {
    return translate(titleKey);
  }

  protected String translate(String key, Object... args)
  {
    return Resources.getString(key, args);
  }

  protected TableColumn createColumn(String prop, String labelKey, int width)
  {
    TableColumn c = new TableColumn(translate(labelKey));
    c.setCellValueFactory(new PropertyValueFactory(prop));
    c.setPrefWidth(width);
    return c;
  }

  /** align 0 centres the cells (the Swing constant CENTER). */
  protected TableColumn createColumn(String prop, String labelKey, int width, int align)
  {
    TableColumn c = createColumn(prop, labelKey, width);
    // Any other align value leaves the column's default style.
    if (align == 0) c.setStyle("-fx-alignment: CENTER;");
    return c;
  }

  protected TableView createTable(int width, boolean multi)
  {
    TableView t = new TableView();
    t.setPrefWidth(width);
    if (multi) t.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
    return t;
  }

  protected void addMenuItem(ContextMenu menu, String text, EventHandler<ActionEvent> handler)
  {
    MenuItem mi = new MenuItem(text);
    mi.setOnAction(handler);
    menu.getItems().add(mi);
  }

  protected Button createButton(Enums.Icon icon, EventHandler<ActionEvent> handler)
  {
    // The tooltip key is "TIP_" followed by the icon's string form.
    return createTipButton(icon, "TIP_" + icon, handler);
  }

  protected Button createTipButton(Enums.Icon icon, String tipKey, EventHandler<ActionEvent> handler)
  {
    Button b = new Button(null, icon.getGraphic(16));
    b.setTooltip(new Tooltip(translate(tipKey)));
    b.setOnAction(handler);
    return b;
  }

  /** The nodes as the next row. */
  protected void addNode(Node... nodes)
  {
    // Each call takes the next free row, so rows appear in call order.
    pane.addRow(pane.getRowCount(), nodes);
  }

  protected void addSetting(String labelKey, Node control)
  {
    addNode(createLabel(labelKey), control);
  }

  protected Label createLabel(String key)
  {
    return new Label(translate(key));
  }

  protected void addAction(Runnable action)
  {
    actions.add(action);
  }

  protected boolean confirm(String titleKey, String msg)
  {
    Alert a = new Alert(Alert.AlertType.CONFIRMATION, msg, ButtonType.YES, ButtonType.NO);
    a.setTitle(translate(titleKey));
    a.setHeaderText(translate(titleKey));
    // Needs the page to be shown in a window, since that window owns the alert.
    a.initOwner(pane.getScene().getWindow());
    // Closing the alert without pressing a button counts as No.
    return a.showAndWait().orElse(ButtonType.NO) == ButtonType.YES;
  }

  protected Node createChoice(Object[] values, Object current, Consumer<Object> setter)
  {
    ComboBox<Object> cb = new ComboBox<>(FXCollections.observableArrayList(values));
    cb.setValue(current);
    // Only changes made after the initial setValue record a setter, and each one captures its new
    // value.
    cb.valueProperty().addListener((o, ov, nv) -> changes.put(cb, () -> setter.accept(nv)));
    return cb;
  }

  /** The font's family, size and bold, and a button that shows the default font. */
  protected Node createFontControl(java.awt.Font current, java.awt.Font def, Consumer<Object> setter)
  {
    ComboBox<String> family = new ComboBox<>(FXCollections.observableArrayList(javafx.scene.text.Font.getFamilies()));
    ComboBox<Integer> size = new ComboBox<>(FXCollections.observableArrayList(8, 9, 10, 11, 12, 13, 14, 16, 18, 20, 24));
    CheckBox bold = new CheckBox(translate("LBL_BOLD"));
    Button reset = new Button(translate("BTN_DEFAULT"));
    HBox box = new HBox(6, family, size, bold, reset);
    Consumer<java.awt.Font> show = f -> {
      family.setValue(f.getFamily());
      size.setValue(f.getSize());
      bold.setSelected(f.isBold());
    };
    // The controls are filled before the listeners are added, so showing the current font records
    // nothing.
    show.accept(current);
    InvalidationListener l = o -> {
      // The font is built from all three controls at the moment of the change, with the style
      // either bold or plain.
      java.awt.Font f = new java.awt.Font(family.getValue(), bold.isSelected() ? java.awt.Font.BOLD : java.awt.Font.PLAIN, size.getValue());
      // All three controls use the box as their key, so the last edit to any of them holds the
      // complete font.
      changes.put(box, () -> setter.accept(f));
    };
    family.valueProperty().addListener(l);
    size.valueProperty().addListener(l);
    bold.selectedProperty().addListener(l);
    // Default only fills the controls with the default font. That records a setter only if a
    // control's value changes, and the font is saved like any other edit when save runs.
    reset.setOnAction(e -> show.accept(def));
    return box;
  }
}
