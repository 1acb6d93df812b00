/*
 * Lays out and draws a wrapped block of text: layout breaks the text into lines for a pixel width
 * using the font's metrics and records the block's size, and draw paints those stored lines from
 * the set location. layout must run before draw, and again after the font, text width or line
 * limit changes, because draw only paints what layout stored.
 */
package com.melsanex.platform.sdk.draw;

import com.melsanex.common.ui.UIUtil;
import com.melsanex.platform.sdk.common.Enums.TextAlign;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;

/** A block of text wrapped to a width, at most maxLines lines; the last line kept ends in "...". */
public class Text
{
  private final String text;
  private TextAlign align = TextAlign.LEFT;
  private Font font = new Font(Font.SANS_SERIF, Font.PLAIN, 12);
  private Color color = Color.BLACK;
  private int maxLines = Integer.MAX_VALUE;
  private final List<String> lines = new ArrayList<>();
  private double x, y, width, height;

  public Text(String text)
  {
    // Null text is treated as empty, which lays out as one empty line of full line height.
    this.text = text == null ? "" : text;
  }

  public void setHAlign(TextAlign align) { this.align = align; }

  public void setFont(Font font) { this.font = font; }

  public void setMaxLines(int maxLines) { this.maxLines = maxLines; }

  public void setTextColor(Color color) { this.color = color; }

  public void setLocation(double x, double y) { this.x = x; this.y = y; }

  public double getWidth() { return width; }

  public double getHeight() { return height; }

  public void layout(int w)
  {
    FontMetrics fm = UIUtil.getFontMetrics(font);
    lines.clear();
    String line = "";
    // Words are split on runs of whitespace, so line breaks in the text are not kept.
    for (String word : text.split("\\s+"))
    {
      String next = line.isEmpty() ? word : line + " " + word;
      // A word wider than w is still placed alone on an empty line rather than dropped.
      if (fm.stringWidth(next) <= w || line.isEmpty()) line = next;
      else { lines.add(line); line = word; }
    }
    lines.add(line);
    if (lines.size() > maxLines)
    {
      lines.subList(maxLines, lines.size()).clear();
      String last = lines.get(maxLines - 1);
      while (!last.isEmpty() && fm.stringWidth(last + "...") > w) last = last.substring(0, last.length() - 1);
      lines.set(maxLines - 1, last + "...");
    }
    width = lines.stream().mapToInt(fm::stringWidth).max().orElse(0);
    // The height counts every kept line at the font's line height.
    height = lines.size() * fm.getHeight();
  }

  public void draw(Graphics2D g)
  {
    FontMetrics fm = UIUtil.getFontMetrics(font);
    g.setFont(font);
    g.setColor(color);
    // y is the top of the block, so the first baseline is one ascent below it.
    double ly = y + fm.getAscent();
    for (String l : lines)
    {
      double lx = align == TextAlign.LEFT ? x : align == TextAlign.RIGHT ? x + width - fm.stringWidth(l) : x + (width - fm.stringWidth(l)) / 2;
      g.drawString(l, (float)lx, (float)ly);
      ly += fm.getHeight();
    }
  }
}
