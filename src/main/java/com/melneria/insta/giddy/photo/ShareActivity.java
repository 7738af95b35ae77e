/*
 * Shows the picture at the path passed as "ImageUri" and, on the share button, hands that same
 * file to the system chooser as an ACTION_SEND stream. The path is read once in onCreate and kept
 * in imagePath for onClick.
 */
package com.melneria.insta.giddy.photo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import java.io.File;

/**
 * Shows the saved picture, whose path comes as "ImageUri", and shares it with ACTION_SEND.
 **/
public class ShareActivity extends Activity implements View.OnClickListener {

	private String imagePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		// The starting intent must carry extras with "ImageUri", since getExtras() is used without
		// a check. The whole file is decoded at once on the main thread.
		imagePath = getIntent().getExtras().getString("ImageUri");
		((ImageView) findViewById(R.id.shareImage)).setImageBitmap(BitmapFactory.decodeFile(imagePath));
		findViewById(R.id.btn_share).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// The saved file holds a JPEG whatever its name.
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("image/jpeg");
		// This is a file Uri of the path that onCreate displayed, so the receiver gets exactly the
		// picture shown.
		share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
		startActivity(Intent.createChooser(share, "Share"));
	}
}
