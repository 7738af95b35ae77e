/*
 * Runs the app's first step. It asks the system for a picture, copies the chosen content into a
 * private file and starts MainActivity with that file's path under "ImageUri". The picker's answer
 * comes back through onActivityResult. After that this activity always finishes, whether the pick
 * was made, cancelled or failed.
 */
package com.melneria.insta.giddy.photo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The launcher: asks for a photo, copies it into the app's files and opens the editor with that
 * file's path as "ImageUri".
 **/
public class StartActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent pick = new Intent(Intent.ACTION_PICK);
		pick.setType("image/*");
		startActivityForResult(pick, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			try {
				// Every pick writes to this same name, so only the latest photo is kept.
				File photo = new File(getFilesDir(), "picked_photo");
				InputStream in = getContentResolver().openInputStream(data.getData());
				FileOutputStream out = new FileOutputStream(photo);
				MainActivity.copyStream(in, out);
				out.close();
				in.close();
				Intent editor = new Intent(this, MainActivity.class);
				editor.putExtra("ImageUri", photo.getAbsolutePath());
				startActivity(editor);
			} catch (IOException e) {
				// When the copy fails, no editor is started, and the finish below still closes
				// this screen.
				e.printStackTrace();
			}
		}
		finish();
	}
}
