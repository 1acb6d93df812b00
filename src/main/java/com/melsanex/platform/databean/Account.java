/*
 * Models a provider account read from JSON; "id" and "name" must be present or getString throws
 * JSONException, while "hedging" defaults to false.
 */
package com.melsanex.platform.databean;

import java.util.Objects;

import org.json.JSONObject;

/** A trading account of the signed-in user at the provider. */
public class Account
{
  private final String id;
  private final String name;
  private final boolean hedging;

  public Account(JSONObject json)
  {
    id = json.getString("id");
    name = json.getString("name");
    hedging = json.optBoolean("hedging");
  }

  public String getId()
  {
    return id;
  }

  public String getDisplayName()
  {
    return name;
  }

  /** The provider has no lead and follower accounts: each account leads itself. */
  public Account getLeadAccount()
  {
    return this;
  }

  /** A hedging account keeps each position under its id, so orders can be attached to it. */
  public boolean isHedging()
  {
    return hedging;
  }

  @Override
  public boolean equals(Object o)
  {
    // Identity is the id alone, so two accounts with the same id but different names are equal and
    // hash alike.
    return o instanceof Account a && a.id.equals(id);
  }

  @Override
  public int hashCode()
  {
    return Objects.hash(id);
  }
}
