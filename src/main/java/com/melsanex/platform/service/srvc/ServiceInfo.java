/*
 * Reads provider.json from the classpath once, in the constructor, and answers from it. The name,
 * server label and default instrument are read from the JSON on each call, while the server list
 * is built up front.
 */
package com.melsanex.platform.service.srvc;

import com.melsanex.common.ServerEntry;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/** Describes the data provider: its name and its servers, read from the program's provider.json. */
public class ServiceInfo
{
  private final JSONObject info;
  private final List<ServerEntry> servers = new ArrayList<>();

  public ServiceInfo()
  {
    // A missing resource leaves in null and makes readAllBytes throw; every failure becomes an
    // IllegalStateException, so a bad provider.json stops the constructor.
    try (InputStream in = ServiceInfo.class.getResourceAsStream("/provider.json"))
    {
      info = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
    }
    catch (Exception e)
    {
      throw new IllegalStateException(e);
    }
    for (Object o : info.getJSONArray("servers"))
    {
      JSONObject s = (JSONObject) o;
      servers.add(new ServerEntry(s.getString("name"), s.getString("address")));
    }
  }

  public String getName()
  {
    return info.getString("name");
  }

  public String getServerLabel()
  {
    return info.getString("serverLabel");
  }

  /** The symbol of the instrument the first chart opens on. */
  public String getDefaultInstrument()
  {
    return info.getString("defaultInstrument");
  }

  public List<ServerEntry> getServers()
  {
    return servers;
  }
}
