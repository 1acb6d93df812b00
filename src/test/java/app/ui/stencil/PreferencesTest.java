package app.ui.stencil;

import static com.melsanex.platform.TestSupport.onFx;
import static com.melsanex.platform.TestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.*;

import app.chartui.ChartContainer;
import com.melsanex.platform.TestSupport;
import com.melsanex.platform.ui.draw6.component.ComponentRegistry;
import com.melsanex.platform.ui.draw6.component.StencilGroup;

import java.util.List;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.*;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The preferences dialog as the chart window's File menu opens it. */
class PreferencesTest {
  static ChartContainer container;

  @BeforeAll
  static void openChart() throws Exception {
    TestSupport.signIn("prefs" + System.nanoTime());
    onFx(() -> {
      container = new ChartContainer();
      Stage stage = new Stage();
      stage.setScene(new Scene(container, 1000, 700));
      stage.show();
      return null;
    });
  }

  static <T extends Window> T window(Class<T> c) throws Exception {
    waitFor(() -> Window.getWindows().stream().anyMatch(c::isInstance));
    return onFx(() -> c.cast(Window.getWindows().stream().filter(c::isInstance).findFirst().get()));
  }

  static <T extends Node> List<T> nodes(Window w, String css) {
    return w.getScene().getRoot().lookupAll(css).stream().map(n -> (T) n).toList();
  }

  /** Opens Preferences from the File menu. */
  static prefs.PreferencesDialog open() throws Exception {
    onFx(() -> {
      MenuBar bar = (MenuBar) container.lookup(".menu-bar");
      bar.getMenus().getFirst().getItems().getLast().fire();
      return null;
    });
    return window(prefs.PreferencesDialog.class);
  }

  @Test
  void addsMovesAndHidesGroupsAndTheToolButtonsFollow() throws Exception {
    ComponentRegistry.initialize();
    prefs.PreferencesDialog d = open();
    TableView<StencilGroup> table = onFx(() -> (TableView<StencilGroup>) nodes(d, ".table-view").getFirst());
    int n = table.getItems().size();
    Platform.runLater(() -> ((Button) nodes(d, ".tool-bar .button").getFirst()).fire());
    StencilEditDialog e = window(StencilEditDialog.class);
    onFx(() -> {
      ((TextField) nodes(e, ".text-field").getFirst()).setText(" Mine ");
      ListView available = (ListView) nodes(e, ".list-view").getFirst();
      available.getSelectionModel().selectIndices(0, 1, 2);
      ((Button) nodes(e, ".button").get(0)).fire();
      e.getScene().getRoot().lookupAll(".button").stream().filter(b -> "OK".equals(((Button) b).getText())).findFirst().map(b -> { ((Button) b).fire(); return b; });
      return null;
    });
    onFx(() -> {
      assertEquals(n + 1, table.getItems().size());
      table.getSelectionModel().clearAndSelect(n);
      ((Button) nodes(d, ".tool-bar .button").get(3)).fire();
      table.getSelectionModel().clearAndSelect(table.getItems().indexOf(table.getItems().stream().filter(g -> g.getName().equals("Fibonacci")).findFirst().get()));
      javafx.event.Event.fireEvent(table, new javafx.scene.input.ContextMenuEvent(javafx.scene.input.ContextMenuEvent.CONTEXT_MENU_REQUESTED, 0, 0, 0, 0, false, null));
      return null;
    });
    ContextMenu menu = window(ContextMenu.class);
    onFx(() -> {
      menu.getItems().stream().filter(mi -> mi.getText().equals("Hide")).findFirst().get().fire();
      menu.hide();
      nodes(d, ".button").stream().map(b -> (Button) b).filter(Button::isDefaultButton).findFirst().get().fire();
      return null;
    });
    ComponentRegistry.initialize();
    ComponentRegistry.loadComponents();
    List<StencilGroup> saved = ComponentRegistry.getStencils();
    assertEquals("Mine", saved.get(n - 1).getName());
    assertEquals(3, saved.get(n - 1).getComponentIds().size());
    assertFalse(saved.stream().filter(g -> g.getName().equals("Fibonacci")).findFirst().get().isVisible());
    onFx(() -> {
      List<Node> tools = ((ToolBar) container.lookup(".tool-bar")).getItems().stream().filter(b -> b instanceof app.chartui.ToolButton).toList();
      List<String> groups = ((MenuButton) tools.getFirst()).getItems().stream().map(MenuItem::getText).toList();
      assertTrue(groups.contains("Mine") && !groups.contains("Fibonacci"), groups.toString());
      assertTrue(tools.stream().filter(t -> t instanceof app.chartui.FibToolButton).allMatch(t -> !t.isVisible()));
      return null;
    });
    open();
  }
}
