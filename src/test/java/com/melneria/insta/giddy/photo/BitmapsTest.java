/*
 * Tests MainActivity's two static bitmap helpers on small synthetic bitmaps whose expected pixels
 * can be worked out by hand.
 */
package com.melneria.insta.giddy.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;

public class BitmapsTest extends EditorTestBase {

	@Test
	public void addBorderGrowsTheBitmapBySizeOnEachSideInTheColour() {
		Bitmap photo = Bitmap.createBitmap(10, 6, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		Bitmap framed = MainActivity.addBorder(photo, Color.BLUE, 3);
		// 10 + 2 × 3 = 16, and 6 + 2 × 3 = 12.
		assertEquals(16, framed.getWidth());
		assertEquals(12, framed.getHeight());
		assertEquals(Color.BLUE, framed.getPixel(2, 2));
		assertEquals(Color.RED, framed.getPixel(3, 3));
		// (3, 3) and (12, 8) are the photo's first and last pixels, since 3 + 10 − 1 = 12 and 3 +
		// 6 − 1 = 8. (2, 2) and (13, 9) lie just outside them, in the border.
		assertEquals(Color.RED, framed.getPixel(12, 8));
		assertEquals(Color.BLUE, framed.getPixel(13, 9));
	}

	@Test
	public void blurSoftensASharpEdgeKeepingAlphaAndTheInput() {
		Bitmap edge = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 20; x++)
			for (int y = 0; y < 10; y++)
				edge.setPixel(x, y, x < 10 ? 0x80000000 : 0x80FFFFFF);
		// Radius 0 gives no bitmap at all.
		assertNull(MainActivity.blurBitmap(edge, 0));

		Bitmap blurred = MainActivity.blurBitmap(edge, 3);
		// blurBitmap leaves its input unchanged.
		assertEquals(0x80000000, edge.getPixel(9, 5));
		assertEquals(0x80, Color.alpha(blurred.getPixel(9, 5)));
		int softened = Color.red(blurred.getPixel(9, 5));
		assertTrue(softened > 40 && softened < 200);
		// Pixels far from the edge stay within 2 of pure black and pure white.
		assertEquals(0, Color.red(blurred.getPixel(0, 5)), 2);
		assertEquals(255, Color.red(blurred.getPixel(19, 5)), 2);
	}
}
