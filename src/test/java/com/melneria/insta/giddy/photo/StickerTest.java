/*
 * Exercises stickers from both sources, the grid activity and the sticker gallery, and how touches
 * reach them. In overlay mode, PhotoSortrView moves, scales and turns the topmost sticker. Out of
 * it, the same gestures change the photo's image matrix instead and leave the stickers alone.
 * Results are checked by rendering the overlay and sampling pixels against the sticker resources,
 * and by reading items from MainActivity.sortItems. It also tests SortItem.containsPoint directly
 * and the grid's response to another code.
 */
package com.melneria.insta.giddy.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import com.melneria.insta.giddy.photo.items.BitmapItem;
import com.melneria.insta.giddy.photo.items.SortItem;

public class StickerTest extends EditorTestBase {

	private static int stickerColor(MainActivity editor, int id) {
		// Takes one pixel of the sticker's own bitmap. The tests compare it with what the overlay
		// shows where that sticker should be.
		return BitmapFactory.decodeResource(editor.getResources(), id).getPixel(48, 48);
	}

	/** Clicks btn_sticker, clicks a cell of the grid it opens and hands the result back. */
	private static void pickFromGrid(MainActivity editor, int position) {
		editor.findViewById(R.id.btn_sticker).performClick();
		ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
		assertEquals(1, request.requestCode);
		// The grid activity is built from the recorded request intent, because Robolectric does
		// not start it.
		GridLayoutActivity grid = Robolectric.buildActivity(GridLayoutActivity.class, request.intent).setup().get();
		GridView gridView = (GridView) grid.findViewById(R.id.grid_view);
		assertEquals(99, gridView.getAdapter().getCount());
		gridView.performItemClick(null, position, position);
		assertTrue(grid.isFinishing());
		// The grid's result is handed back by hand, with the code and intent it finished with.
		shadowOf(editor).receiveResult(request.intent, shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());
		idle();
	}

	@Test
	public void stickersFromGridAndGalleryAreDraggedScaledAndTurnedOnTheOverlay() throws Exception {
		MainActivity editor = openEditor(picture("photo.jpg", 400, 300, Color.DKGRAY));
		View overlay = editor.findViewById(R.id.photoSorter);
		// The overlay stays hidden until the first sticker is added.
		assertEquals(View.GONE, overlay.getVisibility());
		pickFromGrid(editor, 0);
		assertEquals(View.VISIBLE, overlay.getVisibility());
		// A new sticker is placed at the overlay's centre at its own size, so the centre pixel
		// shows it.
		assertEquals(stickerColor(editor, R.drawable.sticker_1), render(overlay).getPixel(160, 160));
		pickFromGrid(editor, 96);
		// Grid position 96 must give sticker_98, which is drawn over the first sticker.
		assertEquals(stickerColor(editor, R.drawable.sticker_98), render(overlay).getPixel(160, 160));

		((Gallery) editor.findViewById(R.id.stickerGallery)).performItemClick(null, 4, 4);
		// The gallery adds a third item to the same list; being last, it is drawn on top.
		assertEquals(3, MainActivity.sortItems.size());
		assertEquals(stickerColor(editor, R.drawable.sticker_5), render(overlay).getPixel(160, 160));

		// One finger drags the top sticker; sticker_98 shows again where it was.
		overlay.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 150, 160));
		// Overlay mode is on by now, since PhotoSortrView takes no touch otherwise. The down at
		// 150 hits the top sticker centred at 160, and moving 100 to the right puts its centre at
		// 260.
		overlay.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 250, 160));
		overlay.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 250, 160));
		SortItem top = MainActivity.sortItems.get(2);
		assertEquals(260, top.getCenterX(), 0.01);
		Bitmap shown = render(overlay);
		assertEquals(stickerColor(editor, R.drawable.sticker_5), shown.getPixel(260, 160));
		// The middle sticker shows again where the top one was.
		assertEquals(stickerColor(editor, R.drawable.sticker_98), shown.getPixel(160, 160));

		// Two fingers twice as far apart, turned by a quarter: scale 2, angle 90.
		overlay.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 240, 160));
		// The first finger at 240 lands on the top sticker, now at 260. The second finger at 280
		// is 40 px away.
		overlay.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 240, 160, 280, 160));
		// The fingers go from a horizontal 40 px span to a vertical 80 px span.
		overlay.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 260, 140, 260, 220));
		assertEquals(2, top.getScale(), 0.01);
		// Adding 360 before the modulo accepts either -270 or 90 from the angle maths.
		assertEquals(90, (top.getAngle() + 360) % 360, 0.01);
		assertEquals(260, top.getCenterX(), 0.01);
		// At scale 2 the sticker now reaches x 180, which is 80 px left of its centre.
		assertEquals(stickerColor(editor, R.drawable.sticker_5), render(overlay).getPixel(180, 160));

		// The DPAD centre key outlines the stickers; other keys are passed on.
		assertTrue(editor.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER)));
		// (160, 112) falls on the yellow outline of a sticker still at the centre.
		assertEquals(Color.YELLOW, render(overlay).getPixel(160, 112));
		assertFalse(editor.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
	}

	@Test
	public void aNewPhotoStartsWithoutTheStickersOfTheLast() throws Exception {
		MainActivity first = openEditor(picture("photo.jpg", 400, 300, Color.DKGRAY));
		((Gallery) first.findViewById(R.id.stickerGallery)).performItemClick(null, 0, 0);
		MainActivity second = openEditor(picture("next.jpg", 400, 300, Color.DKGRAY));
		((Gallery) second.findViewById(R.id.stickerGallery)).performItemClick(null, 4, 4);
		// Opening the second editor emptied the list, so only its own sticker is in it.
		assertEquals(1, MainActivity.sortItems.size());
	}

	@Test
	public void outOfOverlayModeTouchesMoveThePhotoWithDragPinchAndTurn() throws Exception {
		MainActivity editor = openEditor(picture("photo.jpg", 400, 300, Color.DKGRAY));
		pickFromGrid(editor, 0);
		// Drawing the overlay once places the sticker at the centre, 160. Without this its centre
		// would still be 0, and the later check could not show that it stayed put.
		render(editor.findViewById(R.id.photoSorter));
		// This click leaves overlay mode, so touches pass through the overlay to the photo.
		editor.findViewById(R.id.btn_blur).performClick();
		ViewGroup canvas = (ViewGroup) editor.findViewById(R.id.mainLayout);
		ImageView photo = (ImageView) editor.findViewById(R.id.image);

		canvas.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 160, 160));
		canvas.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 170, 180));
		canvas.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 170, 180));
		// The 10, 20 drag moves the photo's matrix by exactly that and leaves the sticker at 160.
		assertEquals(160, MainActivity.sortItems.get(0).getCenterX(), 0.01);
		float[] values = new float[9];
		photo.getImageMatrix().getValues(values);
		assertEquals(10, values[Matrix.MTRANS_X], 0.01);
		assertEquals(20, values[Matrix.MTRANS_Y], 0.01);

		photo.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
		photo.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 100, 200, 100));
		// The fingers go from 100 apart horizontally to 200 apart vertically: twice the spread and
		// a quarter turn.
		photo.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 150, 50, 150, 250));
		Matrix expected = new Matrix();
		expected.setTranslate(10, 20);
		expected.postScale(2, 2, 150, 100);
		// The expected matrix is the earlier drag, then a scale by 2 about the first fingers'
		// midpoint (150, 100), then a 90 degree turn about the image view's centre.
		expected.postRotate(90, photo.getMeasuredWidth() / 2, photo.getMeasuredHeight() / 2);
		float[] want = new float[9];
		expected.getValues(want);
		photo.getImageMatrix().getValues(values);
		for (int i = 0; i < 9; i++)
			assertEquals(want[i], values[i], 0.01);
	}

	@Test
	public void hitTestFollowsTheItemsScaleAndTurn() {
		SortItem bar = new BitmapItem(Bitmap.createBitmap(100, 20, Bitmap.Config.ARGB_8888));
		bar.setPosition(50, 50, 1, 0);
		// Unturned, the 100 by 20 bar spans x 0 to 100 and y 40 to 60 around (50, 50).
		assertTrue(bar.containsPoint(95, 55));
		assertFalse(bar.containsPoint(50, 70));
		bar.setPosition(50, 50, 1, 90);
		// Turned 90 degrees, it stands upright, spanning x 40 to 60 and y 0 to 100.
		assertTrue(bar.containsPoint(55, 95));
		assertFalse(bar.containsPoint(95, 50));
		bar.setPosition(50, 50, 2, 90);
		// At scale 2 the upright bar reaches y 150, so y 140 is inside.
		assertTrue(bar.containsPoint(50, 140));
	}

	@Test
	public void gridOfAnotherCodeIsEmpty() {
		Intent intent = new Intent(context(), GridLayoutActivity.class).putExtra("SelectObjectCode", 2);
		GridLayoutActivity grid = Robolectric.buildActivity(GridLayoutActivity.class, intent).setup().get();
		// With code 2 the GridView gets no adapter at all.
		assertNull(((GridView) grid.findViewById(R.id.grid_view)).getAdapter());
	}
}
