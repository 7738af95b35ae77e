/*
 * Exercises the photo editor's text feature end to end under Robolectric. It opens a 400×300 red
 * picture and types into the text dialog, inserting an emoji from the dialog's gallery. It then
 * confirms the text onto the strip and checks that reopening and cancelling leaves the strip
 * unchanged. Last, it checks that the blur seek bar sets the strip layout's bottom padding as a
 * percentage of the screen width.
 */
package com.melneria.insta.giddy.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class TextTest extends EditorTestBase {

	@Test
	public void textDialogPutsEmojiAndTextOnTheStripAndTheSeekBarLiftsIt() throws Exception {
		MainActivity editor = openEditor(picture("photo.jpg", 400, 300, Color.RED));
		editor.findViewById(R.id.btn_text).performClick();
		// ShadowDialog only reports the most recently shown dialog, so this must follow the button
		// click that opens it.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());

		EditText input = (EditText) dialog.findViewById(R.id.editText);
		input.setText("Hi!");
		input.setSelection(2);
		Gallery emojis = (Gallery) dialog.findViewById(R.id.emojiGallery);
		assertEquals(28, emojis.getAdapter().getCount());
		// With the cursor at 2, between "i" and "!", the first emoji inserts one character there,
		// drawn by an ImageSpan. The text becomes "Hi.!" and the cursor moves past it to 3.
		emojis.performItemClick(null, 0, 0);
		assertEquals("Hi.!", input.getText().toString());
		assertEquals(3, input.getSelectionStart());
		ImageSpan[] spans = input.getText().getSpans(0, 4, ImageSpan.class);
		assertEquals(1, spans.length);
		assertEquals(2, input.getText().getSpanStart(spans[0]));

		dialog.findViewById(R.id.btn_edittext_done).performClick();
		assertFalse(dialog.isShowing());
		TextView strip = (TextView) editor.findViewById(R.id.textView);
		assertEquals("Hi.!", strip.getText().toString());
		assertEquals(1, ((Spanned) strip.getText()).getSpans(0, 4, ImageSpan.class).length);

		// Tapping the strip opens the dialog again; Cancel leaves the strip as it was.
		strip.performClick();
		Dialog again = ShadowDialog.getLatestDialog();
		// Reopening builds a fresh dialog rather than showing the old one again.
		assertNotSame(dialog, again);
		((EditText) again.findViewById(R.id.editText)).setText("other");
		again.findViewById(R.id.btn_edittext_cancel).performClick();
		assertFalse(again.isShowing());
		assertEquals("Hi.!", strip.getText().toString());

		((SeekBar) editor.findViewById(R.id.blurSeekbar)).setProgress(25);
		// Progress 25 becomes 25% of the screen width in integer arithmetic, set as bottom padding
		// that lifts the strip.
		assertEquals(SCREEN_WIDTH * 25 / 100, editor.findViewById(R.id.outerStripLayout).getPaddingBottom());
	}
}
