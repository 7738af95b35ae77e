/*
 * Turns the colorArray string resource into a gallery of solid color swatches, one 70 by 70 pixel
 * square per entry. Both item and id are simply the position.
 */
package com.melneria.insta.giddy.photo.gallery;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.melneria.insta.giddy.photo.R;

public final class BackgroundAdapter extends BaseAdapter {

	public String[] colors;
	private Context context;

	public BackgroundAdapter(Context c) {
		this.context = c;
		// The array is read once here, so later changes to resources are not seen by an existing
		// adapter.
		colors = context.getResources().getStringArray(R.array.colorArray);

	}

	public int getCount() {
		return colors.length;
	}

	public Object getItem(int position) {
		// The position itself is the item. A caller reads colors[position] to get the actual color
		// string.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		ImageView imageView = new ImageView(context);
		imageView.setLayoutParams(new Gallery.LayoutParams(70, 70));
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		// Each entry must be a string Color.parseColor accepts, such as "#FF0000". Any other
		// format throws IllegalArgumentException when the swatch is built.
		imageView.setBackgroundColor(Color.parseColor(colors[position]));

		return imageView;
	}
}
