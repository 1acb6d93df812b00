/*
 * Plugs the provider's web sign-in into the shared LoginDialog. The only change is that
 * createWebDialog returns a ProviderWebLoginDialog for the chosen host.
 */
package com.melsanex.platform.service;

import app.chartui.BaseDialog;

/** The login dialog of the provider: its web dialog is the provider's sign-in page. */
public class ProviderLoginDialog extends LoginDialog
{
  public ProviderLoginDialog(DataService session, Object lock, boolean allowCancel)
  {
    super(session, lock, allowCancel);
  }

  @Override
  protected WebLoginDialog createWebDialog(BaseDialog parent, DataService session, String host)
  {
    return new ProviderWebLoginDialog(parent, session, host);
  }
}
