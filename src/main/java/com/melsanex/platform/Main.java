/*
 * Runs the JavaFX start-up: applies the workspace argument, loads the component and template
 * registries, signs in through ServiceManager, then opens a Console on the first service.
 * Automatic exit stays off while no window shows and is turned back on once the console is open.
 */
package com.melsanex.platform;

import com.melsanex.platform.service.ServiceManager;
import com.melsanex.platform.ui.console.Console;
import com.melsanex.platform.ui.draw.settings.ChartTemplateRegistry;
import com.melsanex.platform.ui.draw.settings.GenericTemplateRegistry;
import com.melsanex.platform.ui.draw6.component.ComponentRegistry;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.stage.Stage;

/** Starts the program: sign-in to the provider, then the main window. */
public class Main extends Application
{
  public static void main(String[] args)
  {
    launch(args);
  }

  @Override
  public void start(Stage stage)
  {
    // --workspace=<folder> names the workspace.
    String workspace = getParameters().getNamed().get("workspace");
    if (workspace != null) System.setProperty("workspace", workspace);
    ComponentRegistry.initialize();
    ComponentRegistry.loadComponents();
    ChartTemplateRegistry.loadTemplates();
    GenericTemplateRegistry.loadTemplates();
    // No window is open between the login dialog and the main window.
    Platform.setImplicitExit(false);
    // When start returns false, Platform.exit is needed because implicit exit is off.
    if (!ServiceManager.start())
    {
      Platform.exit();
      return;
    }
    new Console(ServiceManager.getServices().get(0)).show();
    // From here on, closing the last window ends the program.
    Platform.setImplicitExit(true);
  }
}
