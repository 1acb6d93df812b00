/*
 * Asks the user to pick a server and then runs the provider's web login inside a child dialog. The
 * child comes from the abstract createWebDialog. On Connect, the access token it returns is
 * wrapped in a LoginRequest and passed to session.login, and the username and encoded password are
 * stored in the session settings when the user asks for that. The Offline and Quit actions wake
 * every thread waiting on the caller's lock before closing. After the dialog closes, callers read
 * isWorkOffline and isLoggedIn.
 */
package com.melsanex.platform.service;

import app.chartui.BaseDialog;

import appkit.PasswordCodec;

import com.melsanex.common.CommonUtil;
import com.melsanex.common.Enums;
import com.melsanex.common.MWException;
import com.melsanex.common.ServerEntry;
import com.melsanex.platform.service.srvc.ServiceInfo;
import com.melsanex.platform.ui.console.Console;

import java.util.List;

import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.layout.GridPane;

public abstract class LoginDialog extends BaseDialog
{
  protected DataService session;
  private boolean workOffline = false;
  private boolean loggedIn = false;

  public LoginDialog(DataService session, Object lock, boolean allowCancel)
  {
    super(false);
    this.session = session;

    setTitle(localize("TITLE_LOGIN", session.getServiceInfo().getName()));
    setIcon(Enums.Icon.KEY);
    setMessage(localize("MSG_OAUTH_LOGIN", session.getServiceInfo().getName()), 450);

    Button btnConnect = createButton("BTN_CONNECT");
    // With allowCancel this button is relabelled Cancel but still sets workOffline, so a cancel
    // reads as working offline.
    Button btnOffline = createActionButton("BTN_WORK_OFFLINE", e -> {
      workOffline = true;
      synchronized (lock)
      {
        lock.notifyAll();
      }
      closeDialog(false);
    });
    Button btnQuit = createActionButton("BTN_QUIT", e -> {
      synchronized (lock)
      {
        lock.notifyAll();
      }
      closeDialog(true);
    });
    setButtons(btnConnect, btnOffline);

    if (allowCancel)
    {
      btnOffline.setText(localize("BTN_CANCEL"));
    }
    else
    {
      // Quit is offered only when cancelling is not allowed and there is no console instance.
      if (Console.getInstance() == null)
        addButton(btnQuit);
    }

    ServiceInfo si = session.getServiceInfo();
    List<ServerEntry> servers = si.getServers();
    // The server list must not be empty. The saved server is matched case-insensitively; if
    // several match, the last one wins, and if none match, the first is used.
    ServerEntry selected = servers.get(0);
    for (int i = 0; i < servers.size(); i++)
    {
      // Default to the server stored in the current settings.
      if (servers.get(i).getAddress().toString().equalsIgnoreCase(session.getSettings().getServer()))
        selected = servers.get(i);
    }
    ComboBox<ServerEntry> provList = createComboBox(servers, selected);
    // Starts checked when a password is already stored.
    CheckBox cbSaveUP = createCheckBox("LBL_SAVE_USERNAME_PASSWORD", !CommonUtil.isEmpty(session.getSettings().getPassword()));

    GridPane mainPanel = createGridPane();
    int row = 0;
    mainPanel.addRow(row++, createFieldLabel(si.getServerLabel()), provList);
    mainPanel.addRow(row++, createLabel(""), cbSaveUP);
    setContent(mainPanel);
    mainPanel.setPadding(insets(5,0,10,15));

    btnConnect.setOnAction(e -> {

      // The controls stay disabled while the web dialog is open. The finally block re-enables them
      // on every path, including the early returns.
      beginWait();
      btnConnect.setDisable(true);
      btnOffline.setDisable(true);
      btnQuit.setDisable(true);
      provList.setDisable(true);
      try
      {
        String host = CommonUtil.asString(provList.getValue().getAddress());
        WebLoginDialog dlg = createWebDialog(this, session, host);
        dlg.showAndWait();

        if (CommonUtil.isEmpty(dlg.getError()))    // No error
        {
          // A missing token returns with no message and leaves this dialog open so the user can
          // retry.
          if (CommonUtil.isEmpty(dlg.getAccessToken())) return;    // Fatal Error - No access token

          if (cbSaveUP.isSelected())
          {
            if (!CommonUtil.isEmpty(dlg.getUsername()))
              session.getSettings().setUsername(dlg.getUsername());
            if (!CommonUtil.isEmpty(dlg.getPassword())) {
              try
              {
                // If encoding fails, the stack trace is printed, nothing is stored, and the login
                // still goes ahead.
                session.getSettings().setPassword(PasswordCodec.encode(dlg.getPassword()));
              }
              catch(Throwable t)
              {
                t.printStackTrace();
              }
            }
          }
          else session.getSettings().setPassword("");

          LoginRequest lr = new LoginRequest();
          lr.setAccessToken(dlg.getAccessToken());
          lr.setHost(host);

          loggedIn = session.login(lr, allowCancel);
        }
        else if (CommonUtil.isEqual(dlg.getError(), "access_denied"))
        {
          showError("TITLE_ACCESS_DENIED", "MSG_ACCESS_DENIED");
          return;
        }
        else
        {
          showError("TITLE_ERROR_LOGIN", dlg.getErrorDescription());
          return;
        }
      }
      catch(MWException ex)
      {
        // A failed login leaves loggedIn unchanged and keeps the dialog open.
        showError("TITLE_LOGIN_ERROR", ex.getMessage());
      }
      finally
      {
        endWait();
        btnConnect.setDisable(false);
        btnOffline.setDisable(false);
        btnQuit.setDisable(false);
        provList.setDisable(false);
      }
      // Closes only after the finally block has restored the controls.
      if (loggedIn) closeDialog(false);
    });
  }

  /** Create the custom web login dialog to use for this data provider's login process. */
  protected abstract WebLoginDialog createWebDialog(BaseDialog parent, DataService session, String host);

  /** True if the user selected work offline */
  public boolean isWorkOffline()
  {
    return workOffline;
  }

  public boolean isLoggedIn()
  {
    return loggedIn;
  }
}
