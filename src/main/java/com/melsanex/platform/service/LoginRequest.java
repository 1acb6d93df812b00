/*
 * Carries the host and access token that DataService.login reads; both must be set before login,
 * since every request is built from them.
 */
package com.melsanex.platform.service;

public class LoginRequest
{
  private String accessToken;
  private String host;

  public String getAccessToken()
  {
    return accessToken;
  }

  public void setAccessToken(String accessToken)
  {
    this.accessToken = accessToken;
  }

  public String getHost()
  {
    return host;
  }

  public void setHost(String host)
  {
    this.host = host;
  }
}
