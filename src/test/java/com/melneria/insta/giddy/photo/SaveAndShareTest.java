/*
 * Checks the save button end to end. It covers the saved picture's size and middle colour, and
 * where it is written with and without mounted external storage. It then checks the counter,
 * toast, media scan and interstitial that follow, and the ShareActivity that receives the path and
 * sends the file through the chooser.
 */
package com.melneria.insta.giddy.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class SaveAndShareTest extends EditorTestBase {

	/** Clicks btn_save; checks that the share screen's path holds the canvas and returns its intent. */
	private static Intent save(MainActivity editor) {
		editor.findViewById(R.id.btn_save).performClick();
		idle();
		// Robolectric records the ShareActivity start instead of launching it, so the path is read
		// back from that intent.
		Intent share = shadowOf(editor).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		Bitmap saved = BitmapFactory.decodeFile(share.getStringExtra("ImageUri"));
		// The saved canvas is a SCREEN_WIDTH square.
		assertEquals(SCREEN_WIDTH, saved.getWidth());
		assertEquals(SCREEN_WIDTH, saved.getHeight());
		// The red photo in the middle of the canvas.
		int middle = saved.getPixel(160, 160);
		// These thresholds allow for lossy decoding of the red source picture.
		assertTrue(Color.red(middle) > 240 && Color.green(middle) < 16 && Color.blue(middle) < 16);
		return share;
	}

	@Test
	public void saveWithStorageMountedWritesTheNumberedPictureAndOpensTheShareScreen() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity editor = openEditor(picture("photo.jpg", 400, 300, Color.RED));
		String path = save(editor).getStringExtra("ImageUri");

		File storage = Environment.getExternalStorageDirectory();
		// The file goes into a folder named after the app under external storage, with this fixed
		// name.
		assertEquals(new File(storage, editor.getString(R.string.app_name) + "/21311652481.png").getAbsolutePath(), path);
		// The "count" preference starts at 0, and the save raises it to 1.
		assertEquals(1, PreferenceManager.getDefaultSharedPreferences(editor).getInt("count", 0));
		assertEquals("Save to : " + storage, ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(path));
		assertTrue(ShadowLog.getLogsForTag("Ads").stream().anyMatch(log -> log.msg.startsWith("interstitial show")));
	}

	@Test
	public void savesWithoutMountedStorageGiveNonEmptyPicturesAndTheShareScreenSendsTheLast() throws Exception {
		// External storage is not set to mounted in this test.
		MainActivity editor = openEditor(picture("photo.jpg", 400, 300, Color.RED));
		String first = save(editor).getStringExtra("ImageUri");
		Intent secondShare = save(editor);
		String second = secondShare.getStringExtra("ImageUri");
		// Two saves in a row must not write to the same file.
		assertNotEquals(first, second);
		assertTrue(new File(first).length() > 0);

		// The second save's own intent starts ShareActivity, as the editor would.
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class, secondShare).setup().get();
		Bitmap shown = ((BitmapDrawable) ((ImageView) share.findViewById(R.id.shareImage)).getDrawable()).getBitmap();
		assertEquals(SCREEN_WIDTH, shown.getWidth());
		share.findViewById(R.id.btn_share).performClick();
		Intent chooser = shadowOf(share).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the actual ACTION_SEND intent in EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		// The stream is a file Uri of exactly the second saved path.
		assertEquals(Uri.fromFile(new File(second)), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}
}
