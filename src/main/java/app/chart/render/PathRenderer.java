/*
 * Collects a series' screen points into an outline path and, when the series asks for shading or
 * is a filled price-bar type, into a parallel shade path anchored at a base line. The constructor
 * decides from the series it is given whether shading exists, addPoint extends both paths, and
 * draw fills the shade before stroking the outline so the line stays on top. Price-bar series
 * always stroke the outline; path series either stroke it or mark each point with a shape.
 */
package app.chart.render;

import geometry.ChartPath;

import com.melsanex.common.ui.util.FXGraphics2D;
import com.melsanex.platform.sdk.common.Enums;
import com.melsanex.platform.sdk.common.PathInfo;
import com.melsanex.platform.sdk.common.PriceBarInfo;
import com.melsanex.platform.sdk.common.SeriesInfo;

import java.awt.geom.Point2D;

class PathRenderer {
	ChartPath mainPath;
	ChartPath shadePath;

  PathRenderer(SeriesInfo si, double x, double y, double base) {
		mainPath = new ChartPath();
		mainPath.moveTo(x, y);
		// Shading applies to a PathInfo whose shade type is not NONE, or to a PriceBarInfo whose
		// bar type reports isFill.
		if (((si instanceof PathInfo) && (((PathInfo)si).getShadeType() != Enums.ShadeType.NONE)) || ((si instanceof PriceBarInfo) && ((PriceBarInfo)si).getType().isFill())) {
			shadePath = new ChartPath();
			// The shade path starts on the base line directly below the first point and rises to
			// it, so the filled area is bounded by the base.
			shadePath.moveTo(x, base);
			shadePath.lineTo(x, y);
			// Only a PathInfo with ABOVE shading sets this; filled price-bar types and the other
			// shade types get false.
			shadePath.setShadeAbove((si instanceof PathInfo) && ((PathInfo)si).getShadeType() == Enums.ShadeType.ABOVE);
		}
	}

	public void addPoint(double x, double y) {
		mainPath.lineTo(x, y);
		if (shadePath != null) shadePath.lineTo(x, y);
	}

  public void draw(FXGraphics2D gc, SeriesInfo si, ChartContext ctx) {
		if (shadePath != null) {
			gc.setPaint(shadePath.getPaint());
			gc.fill(shadePath.getShape());
		}
		gc.setPaint(mainPath.getPaint());
		// The chart context decides whether the thicker selected stroke or the normal stroke is
		// used.
		gc.setStroke(ctx.isSelected() ? si.getSelectedStroke() : si.getStroke());
		if (si instanceof PriceBarInfo) {
			gc.draw(mainPath.getShape());
		} else if (si instanceof PathInfo) {
			PathInfo info = (PathInfo)si;
			Enums.PathType type = info.getType();
			// Path types other than PATH and POINT stroke nothing here; only the shade, if any, is
			// painted.
			if (type == Enums.PathType.PATH) {
				gc.draw(mainPath.getShape());
			} else if (type == Enums.PathType.POINT) {
				for(Point2D pt : mainPath.getPoints()) {
					// sz is the half-size of each mark; SMALL and any unlisted size keep 3, so
					// LARGE (6) draws a 12 by 12 square centred on the point.
					double sz = 3;
					switch (info.getPointSize()) {
						case VERY_LARGE: sz = 8; break;
						case LARGE: sz = 6; break;
						case MEDIUM: sz = 4; break;
						case VERY_SMALL: sz = 2; break;
					}
					switch (info.getPointType()) {
						case SQUARE:
							gc.drawRect(pt.getX() - sz, pt.getY() - sz, sz * 2, sz * 2);
							break;
						case X:
							gc.drawLine(pt.getX() - sz, pt.getY() - sz, pt.getX() + sz, pt.getY() + sz);
							gc.drawLine(pt.getX() - sz, pt.getY() + sz, pt.getX() + sz, pt.getY() - sz);
							break;
						case DASH:
							gc.drawLine(pt.getX() - sz, pt.getY(), pt.getX() + sz, pt.getY());
							break;
						// Screen y grows downward, so the apex at y - sz points up and the base
						// runs along y + sz.
						case TRIANGLE_UP:
							gc.drawLine(pt.getX() - sz, pt.getY() + sz, pt.getX(), pt.getY() - sz);
							gc.drawLine(pt.getX(), pt.getY() - sz, pt.getX() + sz, pt.getY() + sz);
							gc.drawLine(pt.getX() - sz, pt.getY() + sz, pt.getX() + sz, pt.getY() + sz);
							break;
						case TRIANGLE_DOWN:
							gc.drawLine(pt.getX() - sz, pt.getY() - sz, pt.getX() + sz, pt.getY() - sz);
							gc.drawLine(pt.getX() + sz, pt.getY() - sz, pt.getX(), pt.getY() + sz);
							gc.drawLine(pt.getX(), pt.getY() + sz, pt.getX() - sz, pt.getY() - sz);
							break;
						// Any point type not listed, including a circle type, is drawn as an oval.
						default:
							gc.drawOval(pt.getX() - sz, pt.getY() - sz, sz * 2, sz * 2);
							break;
					}
				}
			}
		}
	}
}
