/*
 * Builds the main window from a data service. Its title names the service and either the user or
 * an offline label, and its centre holds a chart container that is destroyed when the window is
 * hidden.
 */
package com.melsanex.platform.ui.console;

import app.chartui.ChartContainer;

import com.melsanex.platform.common.Resources;
import com.melsanex.platform.service.DataService;

import javafx.scene.Scene;
import javafx.scene.layout.BorderPane;
import javafx.stage.Stage;

/** The main window. */
public class Console extends Stage
{
  private static Console instance;
  private final BorderPane root = new BorderPane();

  public static Console getInstance()
  {
    return instance;
  }

  public Console(DataService session)
  {
    // The static instance points at the most recently constructed window and stays null until one
    // is made.
    instance = this;
    setTitle(Resources.getString("TITLE_CONSOLE", session.getServiceInfo().getName(),
        session.isLoggedIn() ? session.getUsername() : Resources.getString("LBL_OFFLINE")));
    setScene(new Scene(root, 1100, 750));
    ChartContainer charts = new ChartContainer();
    root.setCenter(charts);
    setOnHidden(e -> charts.destroy());
  }
}
