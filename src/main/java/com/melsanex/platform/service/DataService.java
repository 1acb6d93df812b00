package com.melsanex.platform.service;

import com.melsanex.common.MWException;
import com.melsanex.platform.service.srvc.ServiceInfo;
import com.melsanex.platform.service.srvc.ServiceSettings;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.json.JSONTokener;

/** The session with the data provider's server, reached over HTTP at the signed-in host. */
public class DataService
{
  private final ServiceInfo serviceInfo;
  private final ServiceSettings settings = new ServiceSettings();
  private final HttpClient http = HttpClient.newHttpClient();
  private String host;
  private String accessToken;
  private String username;

  public DataService(ServiceInfo serviceInfo)
  {
    this.serviceInfo = serviceInfo;
  }

  public ServiceInfo getServiceInfo()
  {
    return serviceInfo;
  }

  public ServiceSettings getSettings()
  {
    return settings;
  }

  public boolean isLoggedIn()
  {
    return username != null;
  }

  public String getUsername()
  {
    return username;
  }

  /** Signs in to the request's host with the access token; the host becomes the stored server. */
  public boolean login(LoginRequest request, boolean allowCancel) throws MWException
  {
    host = request.getHost();
    accessToken = request.getAccessToken();
    JSONObject r = (JSONObject) call("POST", "/api/login", Map.of());
    username = r.getString("username");
    settings.setServer(host);
    return true;
  }

  /** Calls the server: a GET with query parameters, or a POST with form fields. */
  Object call(String method, String path, Map<String, ?> params) throws MWException
  {
    String query = params.entrySet().stream()
        .map(e -> e.getKey() + "=" + URLEncoder.encode(String.valueOf(e.getValue()), StandardCharsets.UTF_8))
        .collect(Collectors.joining("&"));
    boolean get = method.equals("GET");
    HttpRequest.Builder rb = HttpRequest.newBuilder(URI.create(host + path + (get && !query.isEmpty() ? "?" + query : "")))
        .header("Authorization", "Bearer " + accessToken);
    if (!get) rb.header("Content-Type", "application/x-www-form-urlencoded");
    rb.method(method, get ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(query));
    try
    {
      HttpResponse<String> resp = http.send(rb.build(), HttpResponse.BodyHandlers.ofString());
      Object body = new JSONTokener(resp.body()).nextValue();
      if (resp.statusCode() != 200)
        throw new MWException(((JSONObject) body).optString("error_description", "HTTP " + resp.statusCode()));
      return body;
    }
    catch (IOException e)
    {
      throw new MWException(host + ": " + e);
    }
    catch (InterruptedException e)
    {
      Thread.currentThread().interrupt();
      throw new MWException(e.toString());
    }
  }
}
