package com.melsanex.platform.databean;

import java.io.File;

/**
 * The folder that holds the user's files. The system property "workspace" names it; the default
 * lies under the user's home.
 */
public class Workspace
{
  public static File findDir(String name)
  {
    File dir = new File(System.getProperty("workspace", System.getProperty("user.home") + File.separator + ".melsanex"));
    dir.mkdirs();
    return dir;
  }

  /** The file "name.json" of the workspace, or null when there is none. */
  public static File findFile(String name)
  {
    File f = new File(findDir(name), name + ".json");
    return f.isFile() ? f : null;
  }
}
