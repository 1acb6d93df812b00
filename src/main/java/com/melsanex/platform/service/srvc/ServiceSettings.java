package com.melsanex.platform.service.srvc;

import com.melsanex.platform.databean.Workspace;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

import org.json.JSONObject;

/** The provider's sign-in settings, kept in service.json of the workspace and saved on change. */
public class ServiceSettings
{
  private final JSONObject data;

  public ServiceSettings()
  {
    File f = Workspace.findFile("service");
    try
    {
      data = f == null ? new JSONObject() : new JSONObject(Files.readString(f.toPath()));
    }
    catch (IOException e)
    {
      throw new UncheckedIOException(e);
    }
  }

  public String getServer()
  {
    return data.optString("server", null);
  }

  public void setServer(String server)
  {
    set("server", server);
  }

  public String getUsername()
  {
    return data.optString("username", null);
  }

  public void setUsername(String username)
  {
    set("username", username);
  }

  public String getPassword()
  {
    return data.optString("password", null);
  }

  public void setPassword(String password)
  {
    set("password", password);
  }

  private void set(String key, String value)
  {
    data.put(key, value);
    try
    {
      Files.writeString(new File(Workspace.findDir("service"), "service.json").toPath(), data.toString(2));
    }
    catch (IOException e)
    {
      throw new UncheckedIOException(e);
    }
  }
}
