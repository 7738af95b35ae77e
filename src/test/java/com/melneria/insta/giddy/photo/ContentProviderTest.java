/*
 * Checks InternalStorageContentProvider through a ContentResolver. It covers the MIME type the
 * provider reports from a path's extension and the Image_1.jpg file in the files directory that
 * opening the base URI reaches. It also covers the FileNotFoundException once that file is gone.
 */
package com.melneria.insta.giddy.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import org.junit.Test;

import java.io.File;
import java.io.FileNotFoundException;

public class ContentProviderTest extends EditorTestBase {

	@Test
	public void providerCreatesTypesAndOpensImage1AndSaysWhenItIsMissing() throws Exception {
		ContentResolver resolver = context().getContentResolver();
		Uri base = InternalStorageContentProvider.BASE_URI;
		assertEquals("image/jpeg", resolver.getType(Uri.withAppendedPath(base, "a.jpg")));
		assertEquals("image/jpeg", resolver.getType(Uri.withAppendedPath(base, "a.jpeg")));
		// Only .jpg and .jpeg get a type; other extensions give null.
		assertNull(resolver.getType(Uri.withAppendedPath(base, "a.png")));

		File image = new File(context().getFilesDir(), "Image_1.jpg");
		assertTrue(image.exists());
		try (ParcelFileDescriptor file = resolver.openFileDescriptor(base, "rw")) {
			// Size 0 shows that the base URI opens the empty Image_1.jpg checked above.
			assertEquals(0, file.getStatSize());
		}
		assertTrue(image.delete());
		try {
			// With the file deleted, opening in read mode does not create it again.
			resolver.openFileDescriptor(base, "r");
			fail();
		} catch (FileNotFoundException expected) {
		}
	}
}
