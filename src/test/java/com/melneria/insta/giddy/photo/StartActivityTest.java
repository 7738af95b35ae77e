/*
 * Follows a photo from the launcher into the editor. It covers StartActivity's pick request, the
 * copy it makes of the returned content and the editor intent it sends. It then checks how the
 * editor fits the photo and builds its blurred square background. Robolectric never launches the
 * recorded activities, so each test starts the next screen itself from the recorded intent.
 */
package com.melneria.insta.giddy.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileInputStream;

public class StartActivityTest extends EditorTestBase {

	private static Bitmap shownPhoto(MainActivity editor) {
		return ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.image)).getDrawable()).getBitmap();
	}

	@Test
	public void pickedPhotoOpensTheEditorFittedOverItsBlurredThumbnail() throws Exception {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		ShadowActivity shadow = shadowOf(start);
		Intent pick = shadow.getNextStartedActivityForResult().intent;
		// A start for result is also recorded in the plain started list. Dropping it here lets the
		// later getNextStartedActivity return the editor intent.
		shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals("image/*", pick.getType());

		Uri picked = Uri.parse("content://media/external/images/1");
		shadowOf(start.getContentResolver()).registerInputStream(picked,
				new FileInputStream(picture("photo.jpg", 400, 300, Color.RED)));
		// The resolver serves the registered stream, which StartActivity copies into its private
		// file.
		shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		assertTrue(start.isFinishing());

		Intent opened = shadow.getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
		// The editor is opened by hand on the copied file's path.
		MainActivity editor = openEditor(new File(opened.getStringExtra("ImageUri")));
		Bitmap photo = shownPhoto(editor);
		assertEquals(SCREEN_WIDTH, photo.getWidth());
		// The 400 by 300 photo fitted to the 320 width gives 320 by 240.
		assertEquals(240, photo.getHeight());
		Bitmap background = ((BitmapDrawable) editor.findViewById(R.id.mainLayout).getBackground()).getBitmap();
		// On opening, the background is the editor's thumbnail blurred with radius 20.
		assertTrue(background.sameAs(MainActivity.blurBitmap(editor.thumbnail, 20)));
		assertEquals(SCREEN_WIDTH, background.getWidth());
		assertEquals(SCREEN_WIDTH, background.getHeight());
	}

	@Test
	public void cancelledPickJustCloses() {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		ShadowActivity shadow = shadowOf(start);
		Intent pick = shadow.getNextStartedActivityForResult().intent;
		shadow.getNextStartedActivity();
		shadow.receiveResult(pick, Activity.RESULT_CANCELED, null);
		assertTrue(start.isFinishing());
		// No editor intent follows a cancelled pick.
		assertNull(shadow.getNextStartedActivity());
	}

	@Test
	public void largeAndPortraitPhotosAreFittedToTheScreenWidth() throws Exception {
		Bitmap large = shownPhoto(openEditor(picture("large.jpg", 4000, 2000, Color.BLUE)));
		assertEquals(SCREEN_WIDTH, large.getWidth());
		// 4000 by 2000 becomes 320 by 160.
		assertEquals(160, large.getHeight());
		Bitmap portrait = shownPhoto(openEditor(picture("portrait.jpg", 300, 400, Color.GREEN)));
		// A tall photo is fitted by its height instead: 300 by 400 becomes 240 by 320.
		assertEquals(240, portrait.getWidth());
		assertEquals(SCREEN_WIDTH, portrait.getHeight());
	}
}
