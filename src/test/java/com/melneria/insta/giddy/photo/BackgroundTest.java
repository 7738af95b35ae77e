/*
 * Drives the editor's background controls and compares the resulting mainLayout background with
 * bitmaps built by the same helpers the app exposes. It covers blur by seek bar, the pattern and
 * colour galleries, and a picture chosen from the gallery or the camera through the image dialog.
 * Activity results are delivered by hand with receiveResult, and idle() lets posted work finish
 * before the checks.
 */
package com.melneria.insta.giddy.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.SeekBar;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.FileInputStream;
import java.io.OutputStream;
import java.nio.file.Files;

public class BackgroundTest extends EditorTestBase {

	private static Bitmap background(MainActivity editor) {
		// This cast fails with a ClassCastException when the background is a colour, so it is only
		// used after actions that set a bitmap.
		return ((BitmapDrawable) editor.findViewById(R.id.mainLayout).getBackground()).getBitmap();
	}

	@Test
	public void blurButtonShowsTheSeekBarWhoseReleaseBlursWithProgressPlusOne() throws Exception {
		MainActivity editor = openEditor(picture("photo.jpg", 400, 300, Color.RED));
		editor.findViewById(R.id.btn_blur).performClick();
		// Flushes the main looper so that work posted by the click has run before the visibility
		// check.
		idle();
		assertEquals(View.VISIBLE, editor.findViewById(R.id.shadowLayout).getVisibility());

		SeekBar seekBar = (SeekBar) editor.findViewById(R.id.blurSeekbar);
		// A press and release near the bar's left end gives a small progress. The release is what
		// triggers the blur.
		int y = seekBar.getHeight() / 2;
		long now = SystemClock.uptimeMillis();
		seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, y, 0));
		seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 20, y, 0));
		idle();
		int progress = seekBar.getProgress();
		// A progress below 19 gives a radius below 20, the radius the editor opens with. So a
		// match proves the background was redrawn.
		assertTrue(progress < 19);
		assertTrue(background(editor).sameAs(MainActivity.blurBitmap(editor.thumbnail, progress + 1)));
	}

	@Test
	public void patternGalleryClickSetsThatBackground() throws Exception {
		MainActivity editor = openEditor(picture("photo.jpg", 400, 300, Color.RED));
		editor.findViewById(R.id.btn_background).performClick();
		Gallery gallery = (Gallery) editor.findViewById(R.id.bgPatterGallery);
		assertEquals(View.VISIBLE, gallery.getVisibility());
		assertEquals(24, gallery.getAdapter().getCount());
		// Position 2 is the third pattern, whose resource is background_3.
		gallery.performItemClick(null, 2, 2);
		assertTrue(background(editor).sameAs(BitmapFactory.decodeResource(editor.getResources(), R.drawable.background_3)));
	}

	@Test
	public void colorGalleryClickSetsThatColour() throws Exception {
		MainActivity editor = openEditor(picture("photo.jpg", 400, 300, Color.RED));
		editor.findViewById(R.id.btn_color).performClick();
		Gallery gallery = (Gallery) editor.findViewById(R.id.colorGallery);
		assertEquals(View.VISIBLE, gallery.getVisibility());
		assertEquals(View.GONE, editor.findViewById(R.id.bgPatterGallery).getVisibility());
		// Position 5 must give the colour parsed from entry 5 of colorArray.
		gallery.performItemClick(null, 5, 5);
		String[] colors = editor.getResources().getStringArray(R.array.colorArray);
		assertEquals(Color.parseColor(colors[5]),
				((ColorDrawable) editor.findViewById(R.id.mainLayout).getBackground()).getColor());
	}

	/** Opens the image picker dialog and clicks one of its buttons; returns the request it starts. */
	private static ShadowActivity.IntentForResult pickBackground(MainActivity editor, int button) {
		editor.findViewById(R.id.btn_Imagebg).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(button).performClick();
		// Each button of the dialog must close it as well as start its request.
		assertFalse(dialog.isShowing());
		return shadowOf(editor).getNextStartedActivityForResult();
	}

	private static void assertBlurredBackgroundOf(MainActivity editor, int pickedWidth) {
		// editor.tempFile holds the picked picture, and its width shows which source the editor
		// read.
		Bitmap picked = BitmapFactory.decodeFile(editor.tempFile.getAbsolutePath());
		assertEquals(pickedWidth, picked.getWidth());
		assertTrue(background(editor).sameAs(MainActivity.blurBitmap(
				ThumbnailUtils.extractThumbnail(picked, SCREEN_WIDTH, SCREEN_WIDTH), 20)));
		assertTrue(ShadowLog.getLogsForTag("Ads").stream().anyMatch(log -> log.msg.startsWith("interstitial show")));
	}

	@Test
	public void galleryPictureBecomesTheBlurredBackground() throws Exception {
		MainActivity editor = openEditor(picture("photo.jpg", 400, 300, Color.RED));
		ShadowActivity.IntentForResult request = pickBackground(editor, R.id.fromgallery);
		// Gallery requests use code 3; camera requests use code 2.
		assertEquals(3, request.requestCode);
		assertEquals(Intent.ACTION_PICK, request.intent.getAction());

		Uri picked = Uri.parse("content://media/external/images/2");
		// Robolectric's resolver serves this stream when the editor opens the returned Uri.
		shadowOf(editor.getContentResolver()).registerInputStream(picked,
				new FileInputStream(picture("other.jpg", 300, 300, Color.BLUE)));
		shadowOf(editor).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(picked));
		idle();
		assertBlurredBackgroundOf(editor, 300);
	}

	@Test
	public void cameraPictureWrittenThroughTheProviderBecomesTheBlurredBackground() throws Exception {
		MainActivity editor = openEditor(picture("photo.jpg", 400, 300, Color.RED));
		ShadowActivity.IntentForResult request = pickBackground(editor, R.id.fromcamera);
		assertEquals(2, request.requestCode);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
		Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The camera is told to write into the app's provider URI rather than to a file path.
		assertEquals(InternalStorageContentProvider.BASE_URI, output);

		// The camera's part: it writes its picture to the output URI.
		try (OutputStream out = editor.getContentResolver().openOutputStream(output)) {
			out.write(Files.readAllBytes(picture("camera.jpg", 200, 100, Color.GREEN).toPath()));
		}
		// There is no data intent, so the editor has to find the picture through the provider it
		// named as output.
		shadowOf(editor).receiveResult(request.intent, Activity.RESULT_OK, null);
		idle();
		// Width 200, rather than the photo's 400, shows that the camera's bytes reached tempFile.
		assertBlurredBackgroundOf(editor, 200);
	}
}
