/*
 * A SortItem whose size is taken from its bitmap, so hit tests and outlines match the picture
 * exactly. drawItem paints the bitmap unscaled, and SortItem's canvas transform does the moving,
 * turning and scaling.
 */
package com.melneria.insta.giddy.photo.items;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * A sticker on the overlay that draws a bitmap.
 **/
public final class BitmapItem extends SortItem {

	private final Bitmap bitmap;

	public BitmapItem(Bitmap bitmap) {
		super(bitmap.getWidth(), bitmap.getHeight());
		this.bitmap = bitmap;
	}

	@Override
	protected void drawItem(Canvas canvas, float left, float top) {
		canvas.drawBitmap(bitmap, left, top, null);
	}
}
