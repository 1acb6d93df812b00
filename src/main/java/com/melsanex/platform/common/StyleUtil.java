/*
 * Adds a stylesheet to a scene once, ignoring null and a url already present.
 */
package com.melsanex.platform.common;

import javafx.scene.Scene;

public class StyleUtil
{
  public static void addStylesheet(Scene scene, String url)
  {
    if (url != null && !scene.getStylesheets().contains(url)) scene.getStylesheets().add(url);
  }
}
