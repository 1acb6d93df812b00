/*
 * Shared set-up for the UI tests. The static initialiser runs once per JVM, when the class is
 * first used, and creates a temporary workspace directory, a provider server child process on a
 * free local port, the JavaFX runtime and the loaded component registries. onFx and waitFor carry
 * test-thread code onto the FX thread. signIn gets a token from the server's sign-in endpoint and
 * logs a DataService in with it.
 */
package com.melsanex.platform;

import app.chartui.ChartContainer;

import com.melsanex.platform.service.DataService;
import com.melsanex.platform.service.LoginRequest;
import com.melsanex.platform.service.srvc.ServiceInfo;
import com.melsanex.platform.ui.draw6.component.ComponentRegistry;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URI;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.stage.Stage;

/** Starts JavaFX, a temporary workspace and the stand-in provider server on a free port, once per test run. */
public class TestSupport
{
  public static final String HOST;

  static
  {
    try
    {
      // Set before anything else reads the workspace property, so all stored settings go to a
      // fresh temporary directory.
      System.setProperty("workspace", Files.createTempDirectory("workspace").toString());
      int port;
      // Port 0 lets the system choose a free port, which is read and handed to the server once
      // this socket is closed.
      try (ServerSocket s = new ServerSocket(0))
      {
        port = s.getLocalPort();
      }
      String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
      // Runs ProviderServer.java as a single-file source program with the same Java installation;
      // standard error is merged so one reader drains all of its output.
      Process server = new ProcessBuilder(java, "stubs/ProviderServer.java", String.valueOf(port), "0").redirectErrorStream(true).start();
      Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
      BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
      // Blocks until the server prints a line containing "listening"; if the process ends first,
      // readLine returns null and the loop stops.
      for (String line = out.readLine(); line != null && !line.contains("listening"); line = out.readLine()) ;
      HOST = "http://127.0.0.1:" + port;
      // Platform.startup may be called only once per JVM, which the static initialiser ensures;
      // turning implicit exit off keeps the FX runtime alive when test windows close.
      Platform.startup(() -> {});
      Platform.setImplicitExit(false);
      // the registries load as the start loads them
      ComponentRegistry.initialize();
      ComponentRegistry.loadComponents();
    }
    catch (Exception e)
    {
      // Any failure fails class initialisation, so every later use of TestSupport in the run
      // throws NoClassDefFoundError.
      throw new ExceptionInInitializerError(e);
    }
  }

  /** Runs code on the FX thread and waits for its result. */
  public static <T> T onFx(Callable<T> code) throws Exception
  {
    CompletableFuture<T> f = new CompletableFuture<>();
    // The result or the thrown exception is passed through the future; get rethrows an exception
    // wrapped in ExecutionException and throws TimeoutException after 30 seconds.
    Platform.runLater(() -> {
      try
      {
        f.complete(code.call());
      }
      catch (Throwable t)
      {
        f.completeExceptionally(t);
      }
    });
    // Calling this on the FX thread would block that thread, so the queued code could not run
    // until the timeout.
    return f.get(30, TimeUnit.SECONDS);
  }

  /** The chart window as the start builds it, shown in a stage of 1000 x 700. */
  public static ChartContainer showChartWindow() throws Exception
  {
    return onFx(() -> {
      ChartContainer c = new ChartContainer();
      Stage stage = new Stage();
      stage.setScene(new Scene(c, 1000, 700));
      stage.show();
      return c;
    });
  }

  /** Waits until the condition, checked on the FX thread, holds. */
  public static void waitFor(BooleanSupplier condition) throws Exception
  {
    // Polls every 100 ms for up to 30 seconds, each check going through onFx.
    for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(100))
      if (onFx(condition::getAsBoolean)) return;
    throw new AssertionError("timed out");
  }

  /** A session signed in to the stand-in as the user, with a token that the sign-in page issued. */
  public static DataService signIn(String user) throws Exception
  {
    HttpURLConnection c = (HttpURLConnection) URI.create(HOST + "/oauth/decide").toURL().openConnection();
    // Redirects are not followed, so the Location header of the response carries the token.
    c.setInstanceFollowRedirects(false);
    c.setDoOutput(true);
    c.getOutputStream().write(("action=allow&password=x&redirect_uri=x&username=" + user).getBytes());
    String location = c.getHeaderField("Location");
    LoginRequest lr = new LoginRequest();
    lr.setHost(HOST);
    // Takes the access_token value from the redirect location; when no token is present,
    // replaceAll returns the whole location unchanged.
    lr.setAccessToken(location.replaceAll(".*access_token=([^&]*).*", "$1"));
    DataService session = new DataService(new ServiceInfo());
    session.login(lr, false);
    return session;
  }
}
