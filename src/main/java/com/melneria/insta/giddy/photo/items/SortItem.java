/*
 * Keeps the pose of one overlay item and applies it in both directions. draw maps the item's own
 * pixels onto the canvas, and containsPoint maps a canvas point back into the item's frame.
 * Subclasses only paint at their natural size. The width and height fixed at construction are the
 * box both methods use.
 */
package com.melneria.insta.giddy.photo.items;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * One item on the sticker overlay: its centre, scale and angle (degrees), whether a point falls on
 * it, and drawing itself with them. An item is placed once setPosition has been called.
 **/
public abstract class SortItem {

	private final int width, height;
	private float centerX, centerY, scale = 1, angle;
	/**
	 * Starts false. PhotoSortrView gives an unplaced item its first position when it draws it.
	 */
	private boolean placed;

	protected SortItem(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/** Draws the item at its own size with its top left corner at (left, top). */
	protected abstract void drawItem(Canvas canvas, float left, float top);

	public boolean isPlaced() {
		return placed;
	}

	public void setPosition(float centerX, float centerY, float scale, float angle) {
		this.centerX = centerX;
		this.centerY = centerY;
		this.scale = scale;
		this.angle = angle;
		placed = true;
	}

	public float getCenterX() {
		return centerX;
	}

	public float getCenterY() {
		return centerY;
	}

	public float getScale() {
		return scale;
	}

	public float getAngle() {
		return angle;
	}

	/** The point is turned back by the angle around the centre, then tested against the scaled bounds. */
	public boolean containsPoint(float x, float y) {
		double radians = Math.toRadians(-angle);
		float dx = x - centerX, dy = y - centerY;
		// Example: a 100 by 20 item at (50, 50) turned 90 degrees, tested with the point (55, 95).
		// Here dx is 5, dy is 45, sin is -1 and cos is 0. So localX is 45 and localY is -5, both
		// inside the half sizes 50 and 10.
		double localX = dx * Math.cos(radians) - dy * Math.sin(radians);
		double localY = dx * Math.sin(radians) + dy * Math.cos(radians);
		return Math.abs(localX) <= width * scale / 2 && Math.abs(localY) <= height * scale / 2;
	}

	/** Draws the item moved, turned and scaled; with an outline paint, its bounds too. */
	public void draw(Canvas canvas, Paint outline) {
		// The canvas calls compose so the item is scaled first, then turned, then moved to its
		// centre. save and restore keep this transform from reaching the next item drawn.
		canvas.save();
		canvas.translate(centerX, centerY);
		canvas.rotate(angle);
		canvas.scale(scale, scale);
		drawItem(canvas, -width / 2f, -height / 2f);
		if (outline != null)
			canvas.drawRect(-width / 2f, -height / 2f, width / 2f, height / 2f, outline);
		canvas.restore();
	}
}
