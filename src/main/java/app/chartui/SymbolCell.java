/*
 * Represents one card in the symbol grid, holding an instrument, its grid rectangle and a small
 * shortcut-icon rectangle near its top-right corner. The constructor builds the symbol label and
 * the optional title and subtitle texts once. The hoverAt, pressAt and clickAt methods update the
 * cell's flags from pointer coordinates and report whether anything changed, so the caller can
 * repaint. draw paints the card at the host's view location and, when a shortcut is registered,
 * the icon; drawTooltip paints the shortcut text only while iconHovered is set.
 */
package app.chartui;

import com.melsanex.common.Util;
import com.melsanex.common.ui.UIUtil;
import com.melsanex.common.ui.util.FXGraphics2D;
import com.melsanex.platform.common.Settings;
import com.melsanex.platform.common.themes.Colors;
import com.melsanex.platform.databean.MWInstrument;
import com.melsanex.platform.sdk.common.Enums;
import com.melsanex.platform.sdk.common.TextStyle;
import com.melsanex.platform.sdk.draw.Text;
import com.melsanex.platform.service.ServiceManager;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import app.ui.stencil.ShortcutDialog;

class SymbolCell {
  MWInstrument instrument;
  /**
   * Laid out in grid space: isInView subtracts owner.scrollOffset before comparing it with the
   * grid's viewBounds.
   */
  java.awt.geom.Rectangle2D bounds;
  /**
   * A 12x12 box placed 15 px left of the cell's right edge and 7 px below its top;
   * isOverShortcutIcon tests a grown copy of it.
   */
  java.awt.geom.Rectangle2D shortcutBounds;

  boolean hovered, iconHovered, clicked, pressed;

  TextLabel symbolLayout;
  Text titleText;
  Text subtitleText;

  final SymbolGrid owner;

  SymbolCell(SymbolGrid grid, MWInstrument i, double x, double y) {
    this.owner = grid;
    hovered = iconHovered = clicked = pressed = false;
    // Every cell shares the popup's static cell size, so the grid can place cells from plain x, y
    // offsets.
    bounds = grid.host.createRect(x, y, SymbolSearchPopup.getCellWidth(), SymbolSearchPopup.getCellHeight());
    // For a cell whose maxX is 200 and whose top is at y 40, the icon box spans x 185 to 197 and y
    // 47 to 59.
    shortcutBounds = grid.host.createRect(bounds.getMaxX() - 15, y + 7, 12, 12);
    instrument = i;
    TextStyle ts = Settings.getSearchPreferences().getTextStyles().getSymbolStyle();
    symbolLayout = grid.host.createTextLabel(instrument.getSymbolDisplay(), ts);
    String title = i.getTitle();
    // A blank title falls back to the description; if both are blank, no title Text is created.
    if (Util.isBlank(title)) {
      title = i.getDescription();
    }
    // Secondary lines use the symbol style, not bold and 3 points smaller: a 14-point symbol style
    // gives 11-point title and subtitle.
    TextStyle tst = ts.withBold(false).withSize(ts.getFont().getSize2D() - 3);
    if (!Util.isBlank(title) && Settings.getSearchPreferences().isShowTitle()) {
      titleText = new Text(title);
      titleText.setHAlign(Enums.TextAlign.LEFT);
      titleText.setFont(tst.getFont());
      titleText.setMaxLines(1);
      titleText.layout((int) (bounds.getWidth() - 15));
      titleText.setTextColor(Colors.text()); // Change text color based on Theme
    }

    if (Settings.getSearchPreferences().isShowDetails()) {
      String subTitle = "";
      if (instrument.getExpiryDate() != null) {
        // expiry time is shifted by 10 hours before formatting
        subTitle = Util.formatDate(instrument.getExpiryTime() + 36000000L);
      }

      // The service name is added only when more than one service is registered, joined to any
      // date by one space.
      if (ServiceManager.getServices().size() > 1) {
        if (!Util.isBlank(subTitle)) subTitle += " ";
        subTitle += instrument.getServiceName();
      }

      // When nothing is collected, subtitleText stays null and drawAt leaves out its height and
      // drawing.
      if (!Util.isBlank(subTitle)) {
        subtitleText = new Text(subTitle);
        subtitleText.setHAlign(Enums.TextAlign.LEFT);
        subtitleText.setFont(tst.getFont());
        subtitleText.setMaxLines(1);
        subtitleText.layout((int) (bounds.getWidth() - 15));
        subtitleText.setTextColor(Colors.text()); // Change text color based on Theme
      }
    }
  }

  void clearState() {
    pressed = false;
    clicked = false;
    iconHovered = false;
    hovered = false;
  }

  boolean containsPoint(double x, double y) {
    return bounds.contains(x, y);
  }

  /**
   * Returns true only when the hover state changed, so the caller knows to repaint. iconHovered
   * is set while the pointer is over the shortcut icon, and drawTooltip shows only then.
   */
  boolean hoverAt(double x, double y) {
    if (containsPoint(x, y)) {
      // Trigger hover if we don't have a pending hover
      if (!iconHovered && isOverShortcutIcon(owner.host.toPoint(x, y))) {
        iconHovered = true;
        hovered = true;
        return true;
      }
      // If we have a hover but moving out of icon area, cancel pending hover
      if (iconHovered && !isOverShortcutIcon(owner.host.toPoint(x, y))) {
        iconHovered = false;
        hovered = true;
        return true;
      }

      if (hovered) return false;
      iconHovered = isOverShortcutIcon(owner.host.toPoint(x, y));
      hovered = true;
      return true;
    } else {
      // Leaving the cell always clears iconHovered, even when hovered was already false and the
      // method returns false.
      iconHovered = false;
    }
    if (!hovered) return false;
    hovered = false;
    return true;
  }

  /**
   * Follows the same pattern as hoverAt: the return value is true only when the pressed flag
   * actually flips.
   */
  boolean pressAt(double x, double y) {
    if (containsPoint(x, y)) {
      if (pressed) return false;
      pressed = true;
      return true;
    } else {
      if (!pressed) return false;
      pressed = false;
      return true;
    }
  }

  boolean clickAt(double x, double y) {
    if (containsPoint(x, y)) {
      if (clicked) return false;
      // Check if we clicked on the shortcut icon.
      if (isOverShortcutIcon(owner.host.toPoint(x, y))) {
        javafx.scene.input.KeyCombination prevKC = shortcuts.ShortcutRegistry.lookup(getShortcutKey());
        ShortcutDialog d = new ShortcutDialog(getDisplayName(), com.melsanex.common.Enums.Icon.NO_ICON.getGraphic(20), prevKC, getShortcutKey());
        d.showAndWait();
        // The new combination is stored only if the dialog was confirmed and returned a different
        // reference than the lookup gave; ShortcutStore.replace receives both the old and the new
        // value.
        if (!d.isCancelled() && d.getKeyCombination() != prevKC) {
          com.melsanex.platform.ui.draw.graph.StringKey sk = new com.melsanex.platform.ui.draw.graph.StringKey(getShortcutKey());
          com.melsanex.platform.common.ShortcutStore.replace(sk, prevKC, d.getKeyCombination());
        }
        return true;
      } else {
        // A body click publishes the instrument through the host's selectedInstrument property.
        owner.host.selectedInstrument.set(instrument);
      }

      clicked = true;
      return true;
    } else {
      if (!clicked) return false;
      clicked = false;
      return true;
    }
  }

  /**
   * This key links the registry lookup, the shortcut dialog and the stored shortcut for this
   * instrument.
   */
  String getShortcutKey() {
    return "SYMBOL:" + instrument.getKey();
  }

  String getDisplayName() {
    return instrument.getSymbolDisplay();
  }

  /**
   * With no registered shortcut no icon is drawn, so the icon area answers false and behaves like
   * the card body.
   */
  boolean isOverShortcutIcon(java.awt.geom.Point2D point) {
    if (shortcuts.ShortcutRegistry.lookup(getShortcutKey()) == null) return false;
    return owner.host.grow(shortcutBounds, 10, 10).contains(point);
  }


  /**
   * Example: bounds from y 100 to 160 with scrollOffset 80 map to 20 to 80; the cell counts as
   * visible only if that range overlaps viewBounds, and merely touching an edge does not count.
   */
  boolean isInView() {
    double top = bounds.getY() - owner.scrollOffset;
    return bounds.getMaxY() - owner.scrollOffset > owner.viewBounds.getY() && top < owner.viewBounds.getMaxY();
  }

  void draw(FXGraphics2D g) {
    // The card is placed through toViewLocation, while the icon below is painted at the raw
    // shortcutBounds coordinates.
    drawAt(g, owner.host.toViewLocation(bounds));

    // Draw shortcut icon
    if (shortcuts.ShortcutRegistry.lookup(getShortcutKey()) != null) {
      Rectangle2D sb = shortcutBounds;
      com.melsanex.common.Enums.Icon.SHORTCUT.paint(g, sb.getX(), sb.getY(), sb.getWidth(), owner.host.gray(UIUtil.darkMode ? 220 : 80));
    }
  }

  void drawAt(FXGraphics2D g, Point2D p) {
    // All drawing below uses card-local coordinates; the finally block undoes the shift even if
    // drawing throws, so later cells are not offset.
    g.translate(p.getX(), p.getY());
    try {
      Color bgColor = owner.host.getTheme().getCard();
      if (hovered) bgColor = owner.host.getTheme().getCardHover();
      // Pressed is checked last, so a pressed color overrides the hover color.
      if (pressed) bgColor = owner.host.getTheme().getCardPressed();
      g.setColor(bgColor);
      g.fillRoundRectangle(0, 0, bounds.getWidth(), bounds.getHeight(), 5, 5);
      g.setColor(owner.host.gray(UIUtil.darkMode ? 255 : 0));

      int height = symbolLayout.getHeight();
      if (titleText != null) height += titleText.getHeight();
      if (subtitleText != null) height += subtitleText.getHeight();
      // Stacks the lines centered vertically: a 60 px card with lines of 20, 14 and 14 px starts
      // the symbol at h = 6.
      double h = (bounds.getHeight() - height) / 2.0;
      double left = 10;
      symbolLayout.draw(g, (int) left, h);
      h += symbolLayout.getHeight();
      if (titleText != null) {
        titleText.setLocation(left, h);
        titleText.draw(g);
        h += titleText.getHeight();
      }

      if (subtitleText != null) {
        subtitleText.setLocation(left, h);
        subtitleText.draw(g);
      }
    } finally {
      g.translate(-p.getX(), -p.getY());
    }
  }

  void drawTooltip(FXGraphics2D g) {
    // Draws only while the pointer is over the icon and a shortcut is registered.
    if (!iconHovered) return;
    javafx.scene.input.KeyCombination key = shortcuts.ShortcutRegistry.lookup(getShortcutKey());
    if (key == null) return;
    TextLabel layout = com.melsanex.platform.common.TextLabelFactory.create(key.getDisplayText(), com.melsanex.platform.common.Fonts.getFont(16f));
    double y = shortcutBounds.getY() - layout.getHeight() - 10;
    // The tooltip goes above the icon unless that would put it above y 80; then it goes 10 px
    // below. Example: icon y 7 and label height 20 give -23, so it moves to maxY 19 + 10 = 29.
    if (y < 80) y = shortcutBounds.getMaxY() + 10;
    // The background starts half a label width left of the icon's left edge, then is grown by 8 by
    // 4 and rounded before filling.
    Rectangle2D bg = owner.host.createRect(shortcutBounds.getX() - layout.getWidth() / 2.0, y, layout.getWidth(), layout.getHeight());
    g.setColor(owner.host.gray(UIUtil.darkMode ? 40 : 240));
    g.fill(owner.host.toRoundRect(owner.host.grow(bg, 8, 4)));
    layout.draw(g, bg.getX(), bg.getY());
  }
}
