/*
 * Builds a dialog window around one BorderPane: a header row for an icon and a wrapped message,
 * the caller's content in the centre, and a right-aligned button row at the bottom. Subclasses
 * fill these parts through the factory methods and setters. The showing handler set in the
 * constructor then calls initLayout, which attaches only the non-empty parts, creates the Scene
 * once and sizes the window. Closing through closeDialog records whether the dialog was cancelled,
 * and updateButtons runs one stored callback that checkboxes and watched text fields trigger on
 * every change. Many public methods are aliases that forward to a single implementation.
 */
package app.chartui;

import com.melsanex.common.Enums;
import com.melsanex.platform.common.Resources;
import fonts.FontSettings;

import java.util.Collection;
import java.util.function.Function;

import javafx.collections.FXCollections;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

/**
 * Base of the program's dialogs: an optional icon and message on top, the content in the centre
 * and the buttons at the bottom. Text arguments are resource keys or plain text.
 */
public class BaseDialog extends Stage
{
  /**
   * Header row: setIcon always puts the icon at index 0 and setMessage appends the message, so the
   * icon comes first whichever is called first.
   */
  private final HBox header = new HBox(10);
  private final Label message = new Label();
  private final HBox buttons = new HBox(8);
  private final BorderPane root = new BorderPane();
  /**
   * Starts true, so a window closed any way other than closeDialog(false), such as by its title
   * bar, reads as cancelled.
   */
  private boolean cancelled = true;
  /**
   * Callback run by updateButtons; null means there is nothing to run.
   */
  private Runnable onUpdate;
  /**
   * Set by createOkButton or by createButton with isDefault true; the last such call wins.
   */
  protected Button okButton;

  public BaseDialog(boolean resizable)
  {
    setResizable(resizable);
    message.setWrapText(true);
    header.setAlignment(Pos.CENTER_LEFT);
    header.setPadding(insets(10, 10, 5, 10));
    buttons.setAlignment(Pos.CENTER_RIGHT);
    buttons.setPadding(insets(10, 10, 10, 10));
    // Runs on every showing, not only the first, so parts changed between showings are attached
    // again.
    setOnShowing(e -> initLayout());
  }

  /**
   * A dialog modal to its owner window only, and never resizable.
   */
  public BaseDialog(Stage owner)
  {
    this(false);
    initOwner(owner);
    initModality(Modality.WINDOW_MODAL);
  }

  /**
   * Every text of the dialog goes through this lookup; translate and getString are aliases of it.
   */
  public String localize(String key, Object... args)
  {
    return Resources.getString(key, args);
  }

  public void setIcon(Enums.Icon icon)
  {
    // Removes every child except the message, so a second call swaps the icon instead of adding
    // another.
    header.getChildren().removeIf(n -> n != message);
    header.getChildren().add(0, icon.getGraphic(32));
  }

  public void setMessage(String keyOrText, int wrapW)
  {
    // The lookup runs with no arguments; wrapW is the preferred width at which the wrapped text
    // breaks.
    message.setText(localize(keyOrText));
    message.setPrefWidth(wrapW);
    // Added only once, so repeated calls just change the text and the width.
    if (!header.getChildren().contains(message)) header.getChildren().add(message);
  }

  public Button createButton(String key)
  {
    Button b = new Button(localize(key));
    // A minimum of 80 keeps buttons with short labels from shrinking to their text width.
    b.setMinWidth(80);
    return b;
  }

  public Button createActionButton(String key, EventHandler<ActionEvent> handler)
  {
    Button b = createButton(key);
    b.setOnAction(handler);
    return b;
  }

  public Button createDefaultButton(String key)
  {
    // Closing with false marks the dialog as accepted; as the default button it also fires on
    // Enter.
    Button b = createActionButton(key, e -> closeDialog(false));
    b.setDefaultButton(true);
    return b;
  }

  public Button createOkButton()
  {
    // Kept in okButton so that subclasses, for example in their update callback, can enable or
    // disable it.
    return okButton = createDefaultButton("BTN_OK");
  }

  public Button createIconButton(Enums.Icon icon)
  {
    // Shows only the icon at size 16, and has no minimum width, unlike createButton.
    return new Button(null, icon.getGraphic(16));
  }

  public Button createCancelButton()
  {
    // Closes as cancelled; as the cancel button it also fires on Escape.
    Button b = createActionButton("BTN_CANCEL", e -> closeDialog(true));
    b.setCancelButton(true);
    return b;
  }

  public void setButtons(ButtonBase... list)
  {
    // Replaces any buttons already in the row; addButtons is the same call.
    buttons.getChildren().setAll(list);
  }

  public void addButton(ButtonBase b)
  {
    buttons.getChildren().add(b);
  }

  /** Dialogs whose buttons depend on a selection set their enabled states here. */
  public void updateButtons()
  {
    // initLayout also calls this before every showing, so the button states are right when the
    // dialog appears.
    if (onUpdate != null) onUpdate.run();
  }

  public void setOnUpdate(Runnable r)
  {
    onUpdate = r;
  }

  public void watchChanges(TextField tf)
  {
    // Any change of the text, typed or set in code, reruns the update callback.
    tf.textProperty().addListener(o -> updateButtons());
  }

  public Button createIconButton(Enums.Icon icon, EventHandler<ActionEvent> handler)
  {
    Button b = createIconButton(icon);
    b.setOnAction(handler);
    return b;
  }

  /** The default one is the dialog's OK button. */
  public Button createButton(String key, boolean isDefault, EventHandler<ActionEvent> handler)
  {
    Button b = createActionButton(key, handler);
    b.setDefaultButton(isDefault);
    // A non-default button leaves okButton as it was.
    if (isDefault) okButton = b;
    return b;
  }

  public boolean confirm(String titleKey, String msg)
  {
    Alert a = new Alert(Alert.AlertType.CONFIRMATION, msg);
    a.initOwner(this);
    a.setTitle(localize(titleKey));
    // The message is shown as given, not looked up. Dismissing the alert without a choice counts
    // as Cancel, so only OK returns true.
    return a.showAndWait().orElse(ButtonType.CANCEL) == ButtonType.OK;
  }

  public void closeDialog(boolean cancelled)
  {
    // The flag is set before close(), so it already holds its final value once the window hides.
    this.cancelled = cancelled;
    close();
  }

  /**
   * Alias of closeDialog.
   */
  public void close(boolean cancelled) { closeDialog(cancelled); }

  public String translate(String key, Object... args) { return localize(key, args); }

  /**
   * Alias of setButtons, so it replaces the row rather than appending to it.
   */
  public void addButtons(ButtonBase... list) { setButtons(list); }

  public boolean isCancelled()
  {
    return cancelled;
  }

  public boolean wasCancelled()
  {
    return isCancelled();
  }

  public String getString(String key, Object... args)
  {
    return localize(key, args);
  }

  public void setDescription(String keyOrText, int wrapW)
  {
    setMessage(keyOrText, wrapW);
  }

  public GridPane createGrid()
  {
    return createGridPane();
  }

  public HBox createRow(Node... nodes)
  {
    return createHBox(nodes);
  }

  /**
   * The list's nodes become the column's children in list order, with createVBox's spacing of 6.
   */
  public VBox createColumn(java.util.List<Node> nodes)
  {
    return createVBox(nodes.toArray(new Node[0]));
  }

  /** Empty room of the width, for an indent. */
  public Region createSpacer(double width)
  {
    Region r = new Region();
    // A minimum width keeps the layout from shrinking the spacer below the given width.
    r.setMinWidth(width);
    return r;
  }

  public void setFocusNode(Node n)
  {
    // Alias of requestFocus, so the focus only moves when the window is shown.
    requestFocus(n);
  }

  public <T> ComboBox<T> createComboBox(Collection<T> items, T sel)
  {
    // The items are copied into a new observable list, and the combo box starts with sel as its
    // value.
    ComboBox<T> cb = new ComboBox<>(FXCollections.observableArrayList(items));
    cb.setValue(sel);
    return cb;
  }

  public CheckBox createCheckBox(String key, boolean selected)
  {
    CheckBox cb = new CheckBox(localize(key));
    cb.setSelected(selected);
    // Every toggle reruns the update callback, so buttons that depend on this box follow its
    // state.
    cb.selectedProperty().addListener(o -> updateButtons());
    return cb;
  }

  public TextField createTextField(String text, int w, boolean editable)
  {
    TextField tf = new TextField(text);
    tf.setPrefWidth(w);
    tf.setEditable(editable);
    return tf;
  }

  /** A list of the items, each shown as its text and icon. */
  public <T> ListView<T> createListView(int w, int h, boolean multi, Function<T, String> text, Function<T, Node> icon)
  {
    ListView<T> lv = new ListView<>();
    lv.setPrefSize(w, h);
    // Multiple selection only when asked; otherwise the list keeps its default single selection.
    if (multi) lv.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
    lv.setCellFactory(v -> new ListCell<T>() {
      @Override
      protected void updateItem(T item, boolean empty)
      {
        super.updateItem(item, empty);
        // Cells are reused while scrolling, so an empty or null item must clear both the text and
        // the graphic, or the cell would keep the look of an earlier item.
        setText(empty || item == null ? null : text.apply(item));
        setGraphic(empty || item == null ? null : icon.apply(item));
      }
    });
    return lv;
  }

  public void setOnDoubleClick(ListView view, EventHandler<MouseEvent> handler)
  {
    view.setOnMouseClicked(e -> {
      // Only a click count of exactly 2 passes, so a third click is ignored. This replaces any
      // click handler the view already had.
      if (e.getClickCount() == 2) handler.handle(e);
    });
  }

  public VBox createVBox(Node... nodes)
  {
    return new VBox(6, nodes);
  }

  public HBox createHBox(Node... nodes)
  {
    return new HBox(8, nodes);
  }

  /** The node takes the focus when the dialog shows. */
  public void requestFocus(Node n)
  {
    // Each call adds a new handler that fires on every showing, not only the first.
    addEventHandler(WindowEvent.WINDOW_SHOWN, e -> n.requestFocus());
  }

  public GridPane createGridPane()
  {
    GridPane gp = new GridPane();
    gp.setHgap(8);
    gp.setVgap(6);
    return gp;
  }

  public Label createFieldLabel(String keyOrText)
  {
    // The colon is appended after the lookup, so "LBL_DATE" gives its text followed by ":".
    return createLabel(localize(keyOrText) + ":");
  }

  public Label createLabel(String keyOrText)
  {
    return new Label(localize(keyOrText));
  }

  public Label createWrappedLabel(String keyOrText, int w)
  {
    Label l = createLabel(keyOrText);
    l.setWrapText(true);
    // The maximum width is where the wrapped text breaks.
    l.setMaxWidth(w);
    return l;
  }

  public void setContent(Node content)
  {
    root.setCenter(content);
  }

  public Insets insets(double t, double r, double b, double l)
  {
    return new Insets(t, r, b, l);
  }

  public void beginWait()
  {
    // Does nothing before the scene exists, that is, before the first showing.
    if (getScene() != null) getScene().setCursor(Cursor.WAIT);
  }

  public void endWait()
  {
    if (getScene() != null) getScene().setCursor(Cursor.DEFAULT);
  }

  public void showError(String titleKeyOrText, String msgKeyOrText)
  {
    // A null message becomes an empty string before the lookup, and the title serves as both the
    // header text and the window title.
    Alert a = new Alert(Alert.AlertType.ERROR, localize(msgKeyOrText == null ? "" : msgKeyOrText));
    a.initOwner(this);
    a.setHeaderText(localize(titleKeyOrText));
    a.setTitle(localize(titleKeyOrText));
    a.showAndWait();
  }

  public void styleBuy(Label l)
  {
    // Appends the background rule to the label's existing inline style instead of replacing that
    // style.
    l.setStyle(l.getStyle() + "-fx-background-color: #1a7f37;");
  }

  public void styleSell(Label l)
  {
    // Appends to the existing inline style, like styleBuy.
    l.setStyle(l.getStyle() + "-fx-background-color: #c62828;");
  }

  protected Insets getContentPadding()
  {
    // Subclasses override this to change the margin that initLayout puts around the centre
    // content.
    return insets(10, 15, 5, 15);
  }

  /** The window font at the user's window font icon size. */
  public static String fontStyle()
  {
    // The scale is given in em, so all text under a node styled with this grows with it;
    // ChartContainer applies the same style.
    return "-fx-font-size: " + FontSettings.getWindowFontIconSize().getScale() + "em;";
  }

  /** Builds the scene on first use; later calls only refresh the parts. */
  public void initLayout()
  {
    // Reapplied on each showing, so a changed font setting takes effect the next time the dialog
    // opens.
    root.setStyle(fontStyle());
    updateButtons();
    // The content set by setContent gets the padding margin each time the dialog is shown.
    if (root.getCenter() != null) BorderPane.setMargin(root.getCenter(), getContentPadding());
    // Empty rows are left out, so they take no room in the window.
    root.setTop(header.getChildren().isEmpty() ? null : header);
    root.setBottom(buttons.getChildren().isEmpty() ? null : buttons);
    // The Scene is created only once; later showings reuse it with the refreshed root.
    if (getScene() == null) setScene(new Scene(root));
    // Fits the window to the scene's preferred size, since parts may have changed since the last
    // showing.
    sizeToScene();
  }
}
