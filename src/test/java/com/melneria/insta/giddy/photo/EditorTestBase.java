/*
 * Shared setup for the editor tests. Before each test it resets the editor's static state and
 * makes AsyncTask work run on the calling thread. It offers helpers to write one-colour JPEGs,
 * open MainActivity on a file, drain the main looper, draw a view into a bitmap and build
 * multi-finger touch events. Tests call idle() before checking, because results are posted back to
 * the main looper and wait there.
 */
package com.melneria.insta.giddy.photo;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Opens the editor on a picture file, with AsyncTasks run in place and the sticker list emptied. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class EditorTestBase {

	/**
	 * Tests compare the editor's canvas, thumbnail and fitted photo sizes with this width.
	 */
	static final int SCREEN_WIDTH = 320;

	@Before
	public void resetEditor() {
		// The background part of each AsyncTask then runs at once on the caller. What it posts to
		// the main thread still waits for idle().
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Both are static in MainActivity. Without this reset, a sticker or overlay mode from one
		// test would carry into the next.
		MainActivity.sortItems.clear();
		MainActivity.overlayMode = false;
	}

	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** A JPEG file of one colour. */
	static File picture(String name, int width, int height, int color) throws IOException {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		File file = new File(context().getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			// JPEG is lossy, so decoded colours are close to the given one but not exact, and
			// tests compare with tolerances.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
		return file;
	}

	static MainActivity openEditor(File photo) {
		Intent intent = new Intent(context(), MainActivity.class).putExtra("ImageUri", photo.getAbsolutePath());
		// setup() takes the activity through create, start, resume and becoming visible. idle then
		// lets the editor's posted loading finish.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		idle();
		return activity;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Bitmap render(View view) {
		// The view must already be laid out, because a zero width or height makes createBitmap
		// throw.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** A touch event with one pointer for each (x, y) pair; the pointer index goes in the action. */
	static MotionEvent touch(int action, float... xy) {
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		long now = SystemClock.uptimeMillis();
		// Pointer ids run from 0 to count − 1, matching their indices. The remaining arguments are
		// zero metadata, with x and y precision 1.
		return MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}
}
