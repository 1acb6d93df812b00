/*
 * Drives a web view through the provider's authorize page and picks the sign-in results out of the
 * browser. onLoginStarted attaches two listeners before loading the page. The first watches the
 * address for the redirect back to the host, parses its fragment into accessToken, error and
 * errorDescription, and closes the dialog. The second hooks the page's login form once it has
 * loaded, to read the typed username and password on submit.
 */
package com.melsanex.platform.service;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javafx.concurrent.Worker;
import javafx.scene.web.WebEngine;
import javafx.stage.Stage;

import org.w3c.dom.Element;
import org.w3c.dom.events.EventTarget;

/**
 * Shows the provider's sign-in page of the chosen server. The page redirects to REDIRECT with the
 * access token, or with error and error_description, in the address's fragment.
 */
public class ProviderWebLoginDialog extends WebLoginDialog
{
  static final String REDIRECT = "/oauth/done";

  public ProviderWebLoginDialog(Stage parent, DataService session, String host)
  {
    super(parent, session, host);
  }

  @Override
  protected void onLoginStarted(DataService session, String host)
  {
    WebEngine engine = webView.getEngine();
    engine.locationProperty().addListener((o, old, location) -> {
      // An address that is not the host's redirect, or that has no fragment, is ignored, so
      // ordinary page navigation keeps the dialog open.
      if (location == null || !location.startsWith(host + REDIRECT) || !location.contains("#")) return;
      for (String pair : location.substring(location.indexOf('#') + 1).split("&"))
      {
        String[] kv = pair.split("=", 2);
        // A key without '=' gets an empty value, and keys other than the three below fall through
        // the switch.
        String value = kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "";
        switch (kv[0])
        {
          case "access_token": accessToken = value; break;
          case "error": error = value; break;
          case "error_description": errorDescription = value; break;
        }
      }
      closeDialog(false);
    });
    // The username and password are read from the sign-in form when it is sent.
    engine.getLoadWorker().stateProperty().addListener((o, old, state) -> {
      Element form = state == Worker.State.SUCCEEDED && engine.getDocument() != null ? engine.getDocument().getElementById("login") : null;
      if (form == null) return;
      ((EventTarget) form).addEventListener("submit", e -> {
        username = (String) engine.executeScript("document.forms.login.username.value");
        password = (String) engine.executeScript("document.forms.login.password.value");
      }, false);
    });
    engine.load(host + "/oauth/authorize?redirect_uri=" + URLEncoder.encode(host + REDIRECT, StandardCharsets.UTF_8));
  }
}
