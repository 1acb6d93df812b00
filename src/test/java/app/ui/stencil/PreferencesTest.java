/*
 * Tests the preferences dialog opened from the chart window's File menu: editing the stencil group
 * table (add, move up, hide, edit, delete, cancel), the fonts page, and loading stored component
 * settings. One chart window is shown once for the class. After each test the component registry
 * is reinitialised and saved, so stored stencil groups return to the built-in set. Dialogs are
 * found in Window.getWindows by type and controls inside them by style class and index, so the
 * tests depend on the order of controls in each dialog.
 */
package app.ui.stencil;

import static com.melsanex.platform.TestSupport.onFx;
import static com.melsanex.platform.TestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.*;

import app.chartui.*;
import com.melsanex.platform.TestSupport;
import com.melsanex.platform.common.Enums.FontIconSize;
import com.melsanex.platform.databean.Workspace;
import com.melsanex.platform.ui.draw6.component.*;
import fonts.FontSettings;
import prefs.PreferencesDialog;

import java.util.List;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.control.*;
import javafx.scene.input.ContextMenuEvent;
import javafx.stage.Window;

import org.json.JSONObject;
import org.junit.jupiter.api.*;

/** The preferences dialog as the chart window's File menu opens it. */
class PreferencesTest {
  static ChartContainer container;

  @BeforeAll
  static void openChart() throws Exception {
    // The nanoTime suffix gives each run a user of its own on the provider server.
    TestSupport.signIn("prefs" + System.nanoTime());
    container = TestSupport.showChartWindow();
  }

  @AfterEach
  void reset() {
    // Saving right after initialising overwrites the stored groups with the built-in set, undoing
    // whatever the test stored.
    ComponentRegistry.initialize();
    ComponentRegistry.saveComponents();
  }

  static <T> T window(Class<T> c) throws Exception {
    // Matches either the window itself, such as PreferencesDialog or ContextMenu, or its scene
    // root, such as a DialogPane; after the wait, the first match is returned from the FX thread.
    waitFor(() -> Window.getWindows().stream().anyMatch(w -> c.isInstance(w) || w.getScene() != null && c.isInstance(w.getScene().getRoot())));
    return onFx(() -> Window.getWindows().stream().map(w -> c.isInstance(w) ? w : w.getScene().getRoot()).filter(c::isInstance).map(c::cast).findFirst().get());
  }

  static <T extends Node> List<T> nodes(Window w, String css) {
    return w.getScene().getRoot().lookupAll(css).stream().map(n -> (T) n).toList();
  }

  static void button(Window w, String text) {
    // Fires the first button with exactly this text and throws when there is none; call it on the
    // FX thread.
    nodes(w, ".button").stream().map(b -> (Button) b).filter(b -> text.equals(b.getText())).findFirst().get().fire();
  }

  static PreferencesDialog open() throws Exception {
    // The last item of the menu bar's first menu opens the preferences dialog.
    onFx(() -> { ((MenuBar) container.lookup(".menu-bar")).getMenus().getFirst().getItems().getLast().fire(); return null; });
    return window(PreferencesDialog.class);
  }

  static TableView<StencilGroup> table(Window d) throws Exception {
    return onFx(() -> (TableView<StencilGroup>) nodes(d, ".table-view").getFirst());
  }

  /**
   * Queued without waiting, because the tool bar buttons open dialogs the test then finds with
   * window(); index 0 adds a group, 1 edits, 2 deletes and 3 moves the selected group up.
   */
  static void tool(Window d, int i) { Platform.runLater(() -> ((Button) nodes(d, ".tool-bar .button").get(i)).fire()); }

  @Test
  void addsMovesAndHidesGroupsAndTheToolButtonsFollow() throws Exception {
    PreferencesDialog d = open();
    TableView<StencilGroup> table = table(d);
    int n = table.getItems().size();
    tool(d, 0);
    StencilEditDialog e = window(StencilEditDialog.class);
    onFx(() -> {
      ((TextField) nodes(e, ".text-field").getFirst()).setText(" Mine ");
      ((ListView) nodes(e, ".list-view").getFirst()).getSelectionModel().selectIndices(0, 1, 2);
      ((Button) nodes(e, ".button").get(0)).fire();
      button(e, "OK");
      return null;
    });
    waitFor(() -> table.getItems().size() == n + 1);
    onFx(() -> {
      // Selecting the new group at row n and moving it up puts it at n - 1, ahead of Harmonics, as
      // the stored order checked below shows.
      table.getSelectionModel().clearAndSelect(n);
      ((Button) nodes(d, ".tool-bar .button").get(3)).fire();
      table.getSelectionModel().clearAndSelect(4);
      // A context menu request on the table for row 4; its last item hides that group.
      Event.fireEvent(table, new ContextMenuEvent(ContextMenuEvent.CONTEXT_MENU_REQUESTED, 0, 0, 0, 0, false, null));
      return null;
    });
    ContextMenu menu = window(ContextMenu.class);
    onFx(() -> {
      menu.getItems().getLast().fire();
      menu.hide();
      button(d, "OK");
      List<Node> items = ((ToolBar) container.lookup(".tool-bar")).getItems();
      assertFalse(items.stream().anyMatch(t -> t instanceof FibToolButton));
      // Only buttons of exactly the ToolButton class are read, so subclasses such as FibToolButton
      // are left out; their menu item texts are the visible group names.
      List<String> groups = items.stream().filter(t -> t.getClass() == ToolButton.class)
          .flatMap(t -> ((MenuButton) t).getItems().stream()).map(MenuItem::getText).toList();
      assertEquals(List.of("General", "Commentary", "Markers", "Mine", "Harmonics"), groups);
      return null;
    });
    // Reloads from storage to check that OK saved the new group, its place and the hidden flag.
    ComponentRegistry.initialize();
    ComponentRegistry.loadComponents();
    StencilGroup mine = ComponentRegistry.getStencils().get(n - 1);
    assertEquals("Mine", mine.getName());
    assertEquals(3, mine.getComponentIds().size());
    assertFalse(ComponentRegistry.getStencils().get(4).isVisible());
  }

  @Test
  void editsAndDeletesACustomGroupAndCancelKeepsIt() throws Exception {
    StencilGroup g = new StencilGroup();
    g.fromJSON(new JSONObject().put("name", "Mine").put("ids", List.of("line")));
    // A custom group is added to the registry before the dialog opens, so the table shows it last.
    ComponentRegistry.getStencils().add(g);
    PreferencesDialog d = open();
    TableView<StencilGroup> table = table(d);
    onFx(() -> { table.getSelectionModel().clearAndSelect(table.getItems().size() - 1); return null; });
    tool(d, 1);
    StencilEditDialog e = window(StencilEditDialog.class);
    onFx(() -> { ((TextField) nodes(e, ".text-field").getFirst()).setText(" Yours "); button(e, "OK"); return null; });
    assertEquals("Yours", table.getItems().getLast().getName());
    // NO first leaves the group; YES then deletes it.
    for (ButtonType answer : List.of(ButtonType.NO, ButtonType.YES)) {
      tool(d, 2);
      DialogPane confirm = window(DialogPane.class);
      onFx(() -> { ((Button) confirm.lookupButton(answer)).fire(); return null; });
    }
    waitFor(() -> table.getItems().stream().noneMatch(StencilGroup::isCustom));
    // Cancel discards the dialog's changes, so the registry still holds "Mine" under its old name.
    onFx(() -> { button(d, "Cancel"); return null; });
    assertEquals("Mine", ComponentRegistry.getStencils().getLast().getName());
  }

  @Test
  void fontsPageSetsTheIconSizeAndWatchListFont() throws Exception {
    PreferencesDialog d = open();
    onFx(() -> {
      ((ListView) nodes(d, ".list-view").getFirst()).getSelectionModel().select(1);
      List<ComboBox> boxes = nodes(d, ".combo-box");
      boxes.get(0).setValue(FontIconSize.LARGE);
      boxes.get(2).setValue(16);
      button(d, "OK");
      // With LARGE, an icon graphic asked for at 16 gets a preferred width of 20.
      assertEquals(20, ((javafx.scene.layout.Region) com.melsanex.common.Enums.Icon.PLUS.getGraphic(16)).getPrefWidth());
      assertTrue(container.getStyle().contains("1.25em"));
      return null;
    });
    JSONObject stored = Workspace.read("fonts");
    assertEquals("LARGE", stored.getString("windowFontIconSize"));
    assertEquals(16, stored.getJSONObject("watchList").getInt("size"));
    assertEquals(16, FontSettings.getWatchListFont().getSize());
    // Puts the icon size back so later tests start from MEDIUM.
    FontSettings.setWindowFontIconSize(FontIconSize.MEDIUM);
  }

  @Test
  void loadKeepsTheStoredOrderAndDropsARemovedBuiltInGroup() {
    // Stored order is Markers, Gone, General, with Markers hidden and Gone a name that is no
    // longer a built-in group.
    Workspace.write("components", new JSONObject().put("stencils", List.of(new JSONObject().put("name", "Markers").put("visible", false),
        new JSONObject().put("name", "Gone"), new JSONObject().put("name", "General").put("visible", true))));
    ComponentRegistry.loadComponents();
    List<StencilGroup> s = ComponentRegistry.getStencils();
    // Stored groups keep their order; the remaining built-in groups follow, starting with Price
    // Labels, and Gone is dropped.
    assertEquals(List.of("Markers", "General", "Price Labels"), s.stream().limit(3).map(StencilGroup::getName).toList());
    assertFalse(s.get(0).isVisible());
    assertFalse(s.stream().anyMatch(g -> g.getName().equals("Gone")));
  }

  @Test
  void editDialogDropsUnknownIdsAndMovesNothingWithoutASelection() throws Exception {
    StencilGroup g = new StencilGroup();
    // "nope" is not a known component id, so the dialog must drop it.
    g.fromJSON(new JSONObject().put("name", "Mine").put("ids", List.of("line", "nope", "comment")));
    onFx(() -> {
      // The dialog is laid out without being shown; initLayout builds the nodes the lookups need.
      StencilEditDialog e = new StencilEditDialog(g, new StencilRegistry(), false);
      e.initLayout();
      // add, then remove, with nothing selected in either list
      ((Button) nodes(e, ".button").get(0)).fire();
      ((Button) nodes(e, ".button").get(1)).fire();
      button(e, "OK");
      return null;
    });
    // Add and remove with nothing selected change nothing, so only the unknown id is gone.
    assertEquals(List.of("line", "comment"), g.getComponentIds());
  }
}
