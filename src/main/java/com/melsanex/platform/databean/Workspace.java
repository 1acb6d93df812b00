/*
 * Finds the workspace folder and reads or writes JSON files named after a key inside it. Every
 * call resolves the folder again from the system properties, so a changed property takes effect on
 * the next call. I/O failures surface as UncheckedIOException.
 */
package com.melsanex.platform.databean;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

import org.json.JSONObject;

/**
 * The folder that holds the user's files. The system property "workspace" names it; the default
 * lies under the user's home.
 */
public class Workspace
{
  public static File findDir(String name)
  {
    File dir = new File(System.getProperty("workspace", System.getProperty("user.home") + File.separator + ".melsanex"));
    // Runs on every lookup, so the folder exists before any write into it.
    dir.mkdirs();
    return dir;
  }

  /** The file "name.json" of the workspace, or null when there is none. */
  public static File findFile(String name)
  {
    File f = new File(findDir(name), name + ".json");
    return f.isFile() ? f : null;
  }

  /** The JSON of the file "name.json", empty when there is none. */
  public static JSONObject read(String name)
  {
    File f = findFile(name);
    try
    {
      return f == null ? new JSONObject() : new JSONObject(Files.readString(f.toPath()));
    }
    catch (IOException e)
    {
      throw new UncheckedIOException(e);
    }
  }

  public static void write(String name, JSONObject data)
  {
    try
    {
      // Pretty-prints with two-space indentation and replaces any existing file; unlike read, it
      // does not need the file to exist.
      Files.writeString(new File(findDir(name), name + ".json").toPath(), data.toString(2));
    }
    catch (IOException e)
    {
      throw new UncheckedIOException(e);
    }
  }
}
