/*
 * Pairs a server's display name with its address. toString gives the name, so list controls show
 * the label.
 */
package com.melsanex.common;

/** A server of a data provider: its label in the server list and its address. */
public class ServerEntry
{
  private final String name;
  private final String address;

  public ServerEntry(String name, String address)
  {
    this.name = name;
    this.address = address;
  }

  public String getAddress()
  {
    return address;
  }

  @Override
  public String toString()
  {
    return name;
  }
}
