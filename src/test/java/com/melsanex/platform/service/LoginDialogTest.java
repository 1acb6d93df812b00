/*
 * Drives the program's real start-up sign-in. ServiceManager.start is posted to the FX thread, and
 * the LoginDialog it opens is found among the open windows. A server entry for the test host is
 * added and selected, and the connect button then opens a WebLoginDialog whose form is filled in
 * by script. Each test checks one outcome through the dialog's state, the saved settings and the
 * value that start returns: allow, an unticked password box, deny, a page that cannot load, or a
 * refused token.
 */
package com.melsanex.platform.service;

import static com.melsanex.platform.TestSupport.HOST;
import static com.melsanex.platform.TestSupport.onFx;
import static com.melsanex.platform.TestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.*;

import com.melsanex.common.MWException;
import com.melsanex.common.ServerEntry;
import com.melsanex.platform.TestSupport;
import com.melsanex.platform.service.srvc.ServiceInfo;

import java.util.concurrent.CompletableFuture;

import javafx.scene.control.Button;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.stage.Window;

import org.junit.jupiter.api.Test;

class LoginDialogTest
{
  /**
   * Completes with ServiceManager.start's return value; get() blocks until start returns, which
   * happens after the dialog's final button.
   */
  private CompletableFuture<Boolean> started;

  /** Starts the program's sign-in as the start does, on the stand-in's address. */
  private LoginDialog start() throws Exception
  {
    return start(HOST);
  }

  private LoginDialog start(String host) throws Exception
  {
    assertNotNull(TestSupport.HOST);
    started = new CompletableFuture<>();
    onFx(() -> {
      // start is posted with runLater rather than run inside onFx, so this call returns while
      // start is still showing its dialog; the result arrives later through started.
      javafx.application.Platform.runLater(() -> started.complete(ServiceManager.start()));
      return null;
    });
    waitFor(() -> find(LoginDialog.class) != null);
    LoginDialog dlg = find(LoginDialog.class);
    onFx(() -> {
      // The server chooser is the scene's first combo-box; the new entry is appended and selected
      // so that the sign-in goes to host.
      ComboBox<ServerEntry> servers = (ComboBox<ServerEntry>) dlg.getScene().getRoot().lookup(".combo-box");
      servers.getItems().add(new ServerEntry("test", host));
      servers.setValue(servers.getItems().getLast());
      return null;
    });
    return dlg;
  }

  private static <T> T find(Class<T> type)
  {
    // Returns null while no window of the type is open, which lets waitFor poll on it.
    return Window.getWindows().stream().filter(type::isInstance).map(type::cast).findFirst().orElse(null);
  }

  /** The error message that the sign-in shows. */
  private static Window errorWindow() throws Exception
  {
    // Error alerts are recognised by the dialog-pane node in their scene; the wait and the lookup
    // use the same test.
    waitFor(() -> Window.getWindows().stream().anyMatch(w -> w.getScene().getRoot().lookup(".dialog-pane") != null));
    return Window.getWindows().stream().filter(w -> w.getScene().getRoot().lookup(".dialog-pane") != null).findFirst().get();
  }

  private static void press(Window w, String text) throws Exception
  {
    onFx(() -> {
      w.getScene().getRoot().lookupAll(".button").stream().map(n -> (ButtonBase) n)
          .filter(b -> b.getText().equals(text)).findFirst().orElseThrow().fire();
      return null;
    });
  }

  /** Connect, then Allow or Deny on the stand-in's sign-in page. */
  private void signInPage(LoginDialog dlg, String user, String button) throws Exception
  {
    onFx(() -> {
      // The dialog's first .button is the connect button; firing it through runLater keeps a
      // window it opens from holding up this onFx call.
      javafx.application.Platform.runLater(() -> ((Button) dlg.getScene().getRoot().lookup(".button")).fire());
      return null;
    });
    // The script below needs the web page loaded as far as its login element, or
    // document.forms.login would not exist yet.
    waitFor(() -> find(WebLoginDialog.class) != null && find(WebLoginDialog.class).webView.getEngine().getDocument() != null
        && find(WebLoginDialog.class).webView.getEngine().getDocument().getElementById("login") != null);
    WebLoginDialog web = find(WebLoginDialog.class);
    // Fills in the user name and a fixed password, then clicks the page element whose id is
    // button, either allow or deny.
    onFx(() -> web.webView.getEngine().executeScript("document.forms.login.username.value='" + user
        + "'; document.forms.login.password.value='secret'; document.getElementById('" + button + "').click()"));
    waitFor(() -> !web.isShowing());
  }

  @Test
  void allowSignsInAndSavesTheEncodedPassword() throws Exception
  {
    LoginDialog dlg = start();
    onFx(() -> {
      ((CheckBox) dlg.getScene().getRoot().lookup(".check-box")).setSelected(true);
      return null;
    });
    signInPage(dlg, "alice", "allow");
    assertTrue(started.get());
    assertTrue(dlg.isLoggedIn());
    assertEquals("alice", dlg.session.getUsername());
    assertEquals("alice", dlg.session.getSettings().getUsername());
    assertEquals("c2VjcmV0", dlg.session.getSettings().getPassword());
    // A new DataService reads the settings afresh, which shows that the chosen server was stored
    // and not just held by this session.
    assertEquals(HOST, new DataService(new ServiceInfo()).getSettings().getServer());
  }

  @Test
  void untickedBoxClearsTheStoredPassword() throws Exception
  {
    LoginDialog dlg = start();
    // A saved password is planted first, so the unticked box can be seen to clear it to an empty
    // string.
    dlg.session.getSettings().setPassword("c2VjcmV0");
    onFx(() -> {
      ((CheckBox) dlg.getScene().getRoot().lookup(".check-box")).setSelected(false);
      return null;
    });
    signInPage(dlg, "bob", "allow");
    assertTrue(started.get());
    assertEquals("", new DataService(new ServiceInfo()).getSettings().getPassword());
  }

  @Test
  void denyShowsAccessDeniedAndTheDialogStays() throws Exception
  {
    LoginDialog dlg = start();
    signInPage(dlg, "carol", "deny");
    Window error = errorWindow();
    assertEquals("Access denied", onFx(() -> ((javafx.stage.Stage) error).getTitle()));
    press(error, "OK");
    assertTrue(onFx(dlg::isShowing));
    assertFalse(dlg.isLoggedIn());
    press(dlg, "Work offline");
    assertTrue(started.get());
    assertTrue(dlg.isWorkOffline());
  }

  @Test
  void aPageThatFailsToLoadShowsItsErrorThenQuitEndsTheStart() throws Exception
  {
    int port;
    // Binding port 0 gets a free port, and the socket closes at the end of the block, so nothing
    // listens there and the sign-in page fails to load.
    try (java.net.ServerSocket s = new java.net.ServerSocket(0))
    {
      port = s.getLocalPort();
    }
    LoginDialog dlg = start("http://127.0.0.1:" + port);
    onFx(() -> {
      javafx.application.Platform.runLater(() -> ((Button) dlg.getScene().getRoot().lookup(".button")).fire());
      return null;
    });
    Window error = errorWindow();
    assertEquals("Loading error...", onFx(() -> ((javafx.stage.Stage) error).getTitle()));
    press(error, "OK");
    // The web dialog is closed by hand before Quit is pressed; start then returns false and the
    // dialog reports itself cancelled.
    onFx(() -> { find(WebLoginDialog.class).close(); return null; });
    press(dlg, "Quit");
    assertFalse(started.get());
    assertTrue(dlg.isCancelled());
  }

  @Test
  void loginRefusesATokenTheServerDidNotIssue() throws Exception
  {
    LoginRequest lr = new LoginRequest();
    lr.setHost(HOST);
    lr.setAccessToken("not-issued");
    DataService session = new DataService(new ServiceInfo());
    // A token the server did not hand out is rejected with this exact message and leaves the
    // session signed out, while a normal sign-in afterwards still succeeds.
    MWException e = assertThrows(MWException.class, () -> session.login(lr, false));
    assertEquals("The access token was not issued by this server", e.getMessage());
    assertFalse(session.isLoggedIn());
    assertTrue(TestSupport.signIn("dave").isLoggedIn());
  }
}
