/*
 * Shows a grid of sticker thumbnails and hands the tapped cell's position back to the caller. The
 * grid only gets an adapter when the starting intent's "SelectObjectCode" extra is 1. A tap stores
 * the position as the integer extra "result" with RESULT_OK and closes the screen.
 */
package com.melneria.insta.giddy.photo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * Activity showing a GridView of stickers; the clicked position is returned as the result.
 **/

public class GridLayoutActivity extends Activity{
	
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.grid_layout);
		GridView gridview = findViewById(R.id.grid_view);
		// The starting intent must carry an extras bundle. If the key is absent, getInt returns 0,
		// so the grid is left without an adapter and shows nothing.
		int objectCode = getIntent().getExtras().getInt("SelectObjectCode");
		if(objectCode==1)
			gridview.setAdapter(new GridStickerAdapter(this));
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Intent returnIntent = new Intent();
				// The position indexes the adapter's thumbnail array, not a sticker number. For
				// example, tapping the 97th cell returns 96, which is thumbnail_sticker_98 because
				// 97 is skipped.
				returnIntent.putExtra("result",position);
				setResult(Activity.RESULT_OK,returnIntent);
				finish();
			}
		});
	}
	
}
