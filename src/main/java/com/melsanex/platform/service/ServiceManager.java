/*
 * Creates the provider's session and runs the login dialog for it, blocking until the dialog
 * closes. start reports whether the program should go on, which it does both after a login and
 * when the user chose to work offline.
 */
package com.melsanex.platform.service;

import com.melsanex.platform.common.Enums.InstrumentType;
import com.melsanex.platform.service.srvc.ServiceInfo;

import java.util.ArrayList;
import java.util.List;

/** Creates the data service of the provider and signs it in. */
public class ServiceManager
{
  private static final List<DataService> services = new ArrayList<>();

  public static List<DataService> getServices()
  {
    return services;
  }

  public static List<InstrumentType> getInstrumentTypes()
  {
    return List.of(InstrumentType.values());
  }

  /** Shows the login dialog on the FX thread; false when the user quits. */
  public static boolean start()
  {
    DataService session = new DataService(new ServiceInfo());
    // The session is listed before login, so it stays in getServices even when the user quits or
    // works offline.
    services.add(session);
    LoginDialog dlg = new ProviderLoginDialog(session, new Object(), false);
    dlg.showAndWait();
    return dlg.isLoggedIn() || dlg.isWorkOffline();
  }
}
