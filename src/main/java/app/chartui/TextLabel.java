/*
 * Measures a string once, in the constructor, with UIUtil's metrics for the style's font. It then
 * draws the string on an FXGraphics2D with the given point as the top-left corner, or centred on a
 * point, optionally over a background box.
 */
package app.chartui;

import com.melsanex.common.ui.UIUtil;
import com.melsanex.common.ui.util.FXGraphics2D;
import com.melsanex.platform.sdk.common.TextStyle;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/** One line of text in a style, measured once, drawn with its top-left corner at a point. */
public class TextLabel
{
  private final String text;
  private final TextStyle style;
  private final double width, height, ascent;

  public TextLabel(String text, TextStyle style)
  {
    // Null text becomes "", so measuring and drawing never receive null.
    this.text = text == null ? "" : text;
    this.style = style;
    FontMetrics fm = UIUtil.getFontMetrics(style.getFont());
    width = UIUtil.getTextWidth(this.text, style.getFont());
    ascent = fm.getAscent();
    // The height covers ascent plus descent and leaves out leading.
    height = fm.getAscent() + fm.getDescent();
  }

  public double getWidth()
  {
    return width;
  }

  public int getHeight()
  {
    // The height is rounded up, so 13.2 gives 14.
    return (int)Math.ceil(height);
  }

  public void draw(FXGraphics2D g, double x, double y)
  {
    drawColored(g, x, y, style.getTextColor(), null);
  }

  // Draws the text centred on the point.
  public void drawCentered(FXGraphics2D g, Point2D center)
  {
    // The top-left corner is found by taking off half the width and half the height. A 40 by 14
    // label centred on (100, 50) is drawn from (80, 43).
    draw(g, center.getX() - width / 2, center.getY() - height / 2);
  }

  // Draws the text in the colour, over a background box when background is not null.
  public void drawColored(FXGraphics2D g, double x, double y, Color color, Color background)
  {
    if (background != null) {
      g.setColor(background);
      // The box covers exactly the measured width and height from the top-left corner.
      g.fill(new Rectangle2D.Double(x, y, width, height));
    }
    g.setColor(color);
    g.setFont(style.getFont());
    // drawText takes a baseline y, so the ascent is added to turn the top y into the baseline.
    g.drawText(text, x, y + ascent);
  }
}
