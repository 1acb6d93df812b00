/*
 * Holds the workspace's service settings as one JSON object, read when the object is made. Each
 * setter puts the value and writes the whole object back at once. Getters give null for keys not
 * yet stored.
 */
package com.melsanex.platform.service.srvc;

import com.melsanex.platform.databean.Workspace;

import org.json.JSONObject;

/** The provider's sign-in settings, kept in service.json of the workspace and saved on change. */
public class ServiceSettings
{
  private final JSONObject data = Workspace.read("service");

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
    // The write happens on every set, so three setter calls make three writes.
    data.put(key, value);
    Workspace.write("service", data);
  }
}
