/*
 * A rectangle in chart pixels tied to one volume level of a TPO study, filled with a translucent
 * grey unless overrideColor is set.
 */
package com.melsanex.platform.premium_study.order_flow.tpo;

import com.melsanex.platform.sdk.profile.VolumeLevel;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

/** One volume bar of a TPO profile's volume columns. */
class ProfileLevelBar {
	static final Color VOLUME_COLOR = new Color(150, 150, 150, 160);

	final TPOStudy study;
	final VolumeLevel level;
	final Rectangle2D bounds;
	/**
	 * Null selects VOLUME_COLOR in paint.
	 */
	Color overrideColor;

	ProfileLevelBar(TPOStudy study, VolumeLevel level, Rectangle2D bounds) {
		this.study = study;
		this.level = level;
		this.bounds = bounds;
	}

	void paint(Graphics2D g) {
		g.setColor(overrideColor == null ? VOLUME_COLOR : overrideColor);
		g.fill(bounds);
	}
}
