/*
 * Feeds a horizontal gallery with 28 full-size sticker drawables. Each position becomes a new 80
 * by 80 pixel ImageView stretched over a light background. Items and ids are bare positions.
 * Observer registration is overridden to do nothing, so the gallery is never told of data changes.
 */
package com.melneria.insta.giddy.photo.gallery;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.melneria.insta.giddy.photo.R;

/**
 * ImageAdapter For the sticker Gallery
 **/
public final class StickerGalleryAdapter extends BaseAdapter {

	/**
	 * This context is used only to construct the ImageViews in getView.
	 */
	private Context context;

	public StickerGalleryAdapter(Context context) {
		this.context = context;
	}

	/* This Integer Array have resource Id of all sticker images */
	private Integer[] stickers = { R.drawable.stickers_1, R.drawable.stickers_2,
			R.drawable.stickers_3, R.drawable.stickers_4,
			R.drawable.stickers_5, R.drawable.stickers_6,
			R.drawable.stickers_7, R.drawable.stickers_8,
			R.drawable.stickers_9, R.drawable.stickers_10,
			R.drawable.stickers_11, R.drawable.stickers_12,
			R.drawable.stickers_13, R.drawable.stickers_14,
			R.drawable.stickers_15, R.drawable.stickers_16,
			R.drawable.stickers_17, R.drawable.stickers_18,
			R.drawable.stickers_19, R.drawable.stickers_20,
			R.drawable.stickers_21, R.drawable.stickers_22,
			R.drawable.stickers_23, R.drawable.stickers_24,
			R.drawable.stickers_25, R.drawable.stickers_26,
			R.drawable.stickers_27, R.drawable.stickers_28 };

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return null;
	}

	/**
	 * Because this body is empty, the observers the gallery registers are dropped. As a result,
	 * notifyDataSetChanged on this adapter reaches no view.
	 */
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public int getCount() {
		return stickers.length;
	}

	@Override
	public Object getItem(int position) {
		// Callers get the position back and must index their own copy of the sticker list to find
		// the drawable.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Returning false tells the widget not to rely on ids across data changes, which fits ids that
	 * are only positions.
	 */
	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so every call allocates a new ImageView.
		ImageView imageView = new ImageView(context);
		imageView.setImageResource(stickers[position]);
		imageView.setLayoutParams(new Gallery.LayoutParams(80, 80));
		imageView.setBackgroundResource(android.R.color.background_light);
		// FIT_XY stretches each sticker to exactly 80 by 80 pixels, which distorts any sticker
		// that is not square.
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);

		return imageView;
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 0;
	}

	/**
	 * This answers false whatever getCount says. That agrees with the fixed 28-entry array, but
	 * would not if the array were emptied.
	 */
	@Override
	public boolean isEmpty() {
		return false;
	}
}
