/*
 * Lays out and draws a text label on a graph. Setting the text or the wrap width reruns
 * computeLayout at once. That run splits and wraps the text into lines and sizes the bounds from
 * the widest line and the line count, plus the insets, at the current location. draw paints the
 * optional filled and stroked outline and then the lines, placed by the stored alignments. The
 * second constructor makes a label with no graph context, black text and no wrapping.
 */
package items;

import com.melsanex.common.Enums.Text;
import com.melsanex.common.ui.util.FXGraphics2D;
import com.melsanex.platform.sdk.common.TextStyle;
import com.melsanex.platform.ui.draw.graph.GraphContext;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.util.ArrayList;
import java.util.List;

/**
 * A text on a graph: one or more lines (CR LF or LF), wrapped at the wrap width when it is > 0. The
 * location is the top left corner; a boxed label is drawn in its outline filled with the background.
 */
public class LabelItem extends GraphItem {
  /**
   * One shared context, anti-aliased and with fractional metrics, is used for every measurement,
   * so sizes do not depend on any screen graphics.
   */
  private static final FontRenderContext FRC = new FontRenderContext(null, true, true);

  private String text;
  private int wrap;
  private Font font;
  private Color foreground, background;
  private Insets insets = new Insets(0, 0, 0, 0);
  private boolean boxed;
  private Text.Align hAlign, vAlign;
  private Text.Outline outline;
  private Stroke borderStroke;
  private double x, y;
  private List<String> lines = new ArrayList<>();
  private double lineHeight, ascent;

  public LabelItem(GraphContext context, String text, int wrap, TextStyle style) {
    super(context);
    this.font = style.getFont();
    this.foreground = style.getTextColor();
    this.wrap = wrap;
    // Measuring needs the font and wrap set above, so setText comes last.
    setText(text);
  }

  public LabelItem(String text, Font font, Insets insets, boolean boxed) {
    super(null);
    this.font = font;
    this.foreground = Color.BLACK;
    this.insets = insets;
    this.boxed = boxed;
    // A wrap of zero or less turns wrapping off.
    this.wrap = -1;
    setText(text);
  }

  public String getText() { return text; }

  public void setText(String text) {
    this.text = text == null ? "" : text;
    computeLayout();
  }

  public void setText(String text, int wrap) {
    this.wrap = wrap;
    setText(text);
  }

  public void setWrapWidth(int wrap) {
    this.wrap = wrap;
    computeLayout();
  }

  public TextStyle getStyle() { return new TextStyle(font, foreground); }

  public void setColor(Color c) { setForeground(c); }

  public void setForeground(Color c) { foreground = c; }

  public void setBackground(Color c) { background = c; }

  public void setBorderStroke(Stroke s) { borderStroke = s; }

  public void setHorizontalAlign(Text.Align a) { hAlign = a; }

  public void setVerticalAlign(Text.Align a) { vAlign = a; }

  public void setOutline(Text.Outline o) { outline = o; }

  /** The box a boxed label is drawn in; a circle may reach past the bounds. */
  public Shape getOutline() {
    Rectangle2D b = getBounds();
    if (outline == Text.Outline.CIRCLE) {
      // The circle takes the larger side as its diameter and is centred on the bounds. Bounds of
      // 40 by 16 give a circle of diameter 40 that reaches 12 pixels past the top and bottom.
      double d = Math.max(b.getWidth(), b.getHeight());
      return new Ellipse2D.Double(b.getCenterX() - d / 2, b.getCenterY() - d / 2, d, d);
    }
    if (outline == Text.Outline.ROUNDED)
      return new RoundRectangle2D.Double(b.getX(), b.getY(), b.getWidth(), b.getHeight(), b.getHeight(), b.getHeight());
    // Without a circle or rounded outline, only a boxed label has a shape; null means no
    // background and no border are drawn.
    return boxed ? b : null;
  }

  public void setLocation(Point2D pt) { setLocation(pt.getX(), pt.getY()); }

  public void setLocation(double x, double y) {
    this.x = x;
    this.y = y;
    setBounds(createRect(x, y, getWidth(), getHeight()));
  }

  @Override
  public void moveTo(Point2D pt) { setLocation(pt); }

  public void centerAt(double cx, double cy) { setLocation(cx - getWidth() / 2, cy - getHeight() / 2); }

  public double getX() { return x; }

  public double getY() { return y; }

  public Point2D getBottomLeft() { return new Point2D.Double(x, y + getHeight()); }

  public Point2D getBottomRight() { return new Point2D.Double(x + getWidth(), y + getHeight()); }

  // Measures the lines; the size is known as soon as the text is set
  @Override
  public void computeLayout() {
    lines = new ArrayList<>();
    // The -1 limit keeps trailing empty strings, so a text ending in a line break gets an empty
    // last line that adds height.
    for (String line : text.split("\r?\n", -1))
      wrapLine(line);
    // Ascent and line height come from the font's metrics for one fixed sample, not from each
    // line, so every line gets the same height.
    ascent = font.getLineMetrics("Ag", FRC).getAscent();
    lineHeight = font.getLineMetrics("Ag", FRC).getHeight();
    double w = 0;
    for (String line : lines)
      w = Math.max(w, width(line));
    // An empty text still has one empty line after the split, but counts as zero height, which
    // leaves only the insets.
    double h = text.isEmpty() ? 0 : lines.size() * lineHeight;
    setBounds(createRect(x, y, w + insets.left + insets.right, h + insets.top + insets.bottom));
  }

  private void wrapLine(String line) {
    if (wrap <= 0 || width(line) <= wrap) {
      lines.add(line);
      return;
    }
    String current = "";
    for (String word : line.split(" ")) {
      String next = current.isEmpty() ? word : current + " " + word;
      // A word starts a new line once adding it would exceed the wrap, but never while the line is
      // empty. So a single word wider than the wrap stays whole on a line of its own.
      if (!current.isEmpty() && width(next) > wrap) {
        lines.add(current);
        current = word;
      } else
        current = next;
    }
    lines.add(current);
  }

  private double width(String s) { return font.getStringBounds(s, FRC).getWidth(); }

  @Override
  public void draw(FXGraphics2D g) {
    Rectangle2D b = getBounds();
    Shape box = getOutline();
    if (box != null && background != null) {
      g.setColor(background);
      g.fill(box);
    }
    // The border is drawn in the text colour, and only when a border stroke is set.
    if (box != null && borderStroke != null && foreground != null) {
      g.setStroke(borderStroke);
      g.setColor(foreground);
      g.draw(box);
    }
    // The background and border are painted even when there is no text to draw.
    if (text.isEmpty() || foreground == null) return;
    g.setFont(font);
    g.setColor(foreground);
    double inner = b.getHeight() - insets.top - insets.bottom;
    // VCENTER centres the block of lines in the height inside the insets; any other value starts
    // the lines at the top inset.
    double ty = b.getY() + insets.top + (vAlign == Text.Align.VCENTER ? (inner - lines.size() * lineHeight) / 2 : 0);
    for (String line : lines) {
      double tx = b.getX() + insets.left;
      if (hAlign == Text.Align.HCENTER)
        tx += (b.getWidth() - insets.left - insets.right - width(line)) / 2;
      // drawString takes the baseline, so the ascent is added to the line's top.
      g.drawString(line, (float) tx, (float) (ty + ascent));
      ty += lineHeight;
    }
  }
}
