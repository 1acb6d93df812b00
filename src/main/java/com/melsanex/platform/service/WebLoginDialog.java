/*
 * Hosts an embedded web page for a data provider's login and exposes its results through getters
 * that LoginDialog reads after showAndWait. Subclasses start the flow in onLoginStarted and fill
 * the protected token, credential and error fields. The dialog's title follows the page title, and
 * a progress bar tracks page loads. A failed load is reported in an error dialog that shows the
 * page location.
 */
package com.melsanex.platform.service;

import app.chartui.BaseDialog;

import fonts.FontSettings;

import com.melsanex.common.CommonUtil;
import com.melsanex.common.Enums;
import com.melsanex.common.util.network.AppCookieHandler;
import com.melsanex.platform.common.StyleUtil;

import java.awt.Dimension;
import java.net.CookieHandler;

import javafx.concurrent.Worker;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.ProgressBar;
import javafx.scene.layout.BorderPane;
import javafx.scene.web.WebView;
import javafx.stage.Stage;

public class WebLoginDialog extends BaseDialog
{
  protected WebView webView;
  protected String accessToken;
  protected String username;
  protected String password;
  protected String authCode;
  protected String error;
  protected String errorDescription;

  public WebLoginDialog(Stage parent, DataService session, String host)
  {
    super(parent);
    setIcon(Enums.Icon.KEY);

    setTitle(localize("TITLE_LOGIN", session.getServiceInfo().getName()));

    // Replaces the JVM-wide default cookie handler every time one of these dialogs is built.
    CookieHandler.setDefault(new AppCookieHandler());
    webView = new WebView();
    Dimension size = getWebViewSize();
    webView.setPrefWidth(size.width);
    webView.setPrefHeight(size.height);
    ProgressBar progBar = new ProgressBar();
    progBar.setPrefWidth(300);
    progBar.setPadding(insets(5, 0, 0, 0));

    webView.getEngine().titleProperty().addListener((observable, oldValue, newValue) -> {
      if (!CommonUtil.isEmpty(newValue))
          setTitle(newValue);
    });

    webView.getEngine().getLoadWorker().workDoneProperty().addListener((observable, oldValue, newValue) -> {
      // The bar shows busy while a load is running and is cleared once the work reaches 100.
      progBar.setProgress(newValue.intValue() >= 100 ? 0 : -1);
    });

    // Capture failed loads and report their exceptions
    webView.getEngine().getLoadWorker().stateProperty().addListener((observable, oldValue, state) -> {
      // Only a failed load is reported. The engine sets the exception before the state turns to
      // failed, so it is read here.
      if (state != Worker.State.FAILED) return;
      progBar.setProgress(0);
      Throwable ex = webView.getEngine().getLoadWorker().getException();
      // The location is included so the user can see which page failed; a missing exception falls
      // back to a generic message.
      showError("Loading error...", ex != null ? (webView.getEngine().getLocation() + "\n" + ex.getMessage()) :  (webView.getEngine().getLocation() + "\nUnexpected error."));
    });

    BorderPane.setAlignment(progBar, Pos.CENTER_RIGHT);
    setContent(new BorderPane(webView, null, null, progBar, null));

    initLayout();
    StyleUtil.addStylesheet(getScene(), FontSettings.getInstance().getCssFile());
    // Called last, after layout, so the web view is ready to load. Because this runs inside the
    // constructor, a subclass's own field initializers have not run yet when its override is
    // invoked.
    onLoginStarted(session, host);
  }

  @Override
  protected Insets getContentPadding()
  {
    return insets(2, 2, 2, 2);
  }

  /**
   * Subclasses can override this to size the page area; it is read once, in the constructor.
   */
  protected Dimension getWebViewSize()
  {
    return new Dimension(800, 700);
  }

  /**
   * Hook for subclasses to load the provider's login page and capture its results; the default
   * does nothing.
   */
  protected void onLoginStarted(DataService session, String host)
  {

  }

  public String getAccessToken()
  {
    return accessToken;
  }

  public String getUsername()
  {
    return username;
  }

  public String getPassword()
  {
    return password;
  }

  /**
   * Null or empty means no error. LoginDialog then requires an access token, and it treats
   * "access_denied" as a separate case.
   */
  public String getError()
  {
    return error;
  }

  public String getErrorDescription()
  {
    return errorDescription;
  }

}
