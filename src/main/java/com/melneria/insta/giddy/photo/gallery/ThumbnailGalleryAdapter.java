/*
 * Feeds a gallery with the same 99 sticker thumbnails, in the same order, that the grid adapter
 * uses. Because the order matches, a position chosen in the grid points at the same drawable here.
 * Each position becomes a new 80 by 80 pixel ImageView on a light background, and both item and id
 * are the position.
 */
package com.melneria.insta.giddy.photo.gallery;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.melneria.insta.giddy.photo.R;

/**
 * ImageAdapter For the thumbnail Gallery
 **/

public final class ThumbnailGalleryAdapter extends BaseAdapter {
	/**
	 * This context is used only to construct the ImageViews in getView.
	 */
	private Context context;

	public ThumbnailGalleryAdapter(Context context) {
		this.context = context;
	}

	/*This Integer Array have resource Id of all Thumbnail images*/
	private Integer[] thumbnails = {
			R.drawable.thumbnail_sticker_1, R.drawable.thumbnail_sticker_2,
			R.drawable.thumbnail_sticker_3, R.drawable.thumbnail_sticker_4,
			R.drawable.thumbnail_sticker_5, R.drawable.thumbnail_sticker_6,
			R.drawable.thumbnail_sticker_7, R.drawable.thumbnail_sticker_8,
			R.drawable.thumbnail_sticker_9, R.drawable.thumbnail_sticker_10,
			R.drawable.thumbnail_sticker_11, R.drawable.thumbnail_sticker_12,
			R.drawable.thumbnail_sticker_13, R.drawable.thumbnail_sticker_14,
			R.drawable.thumbnail_sticker_15, R.drawable.thumbnail_sticker_16,
			R.drawable.thumbnail_sticker_17, R.drawable.thumbnail_sticker_18,
			R.drawable.thumbnail_sticker_19, R.drawable.thumbnail_sticker_20,
			R.drawable.thumbnail_sticker_21, R.drawable.thumbnail_sticker_22,
			R.drawable.thumbnail_sticker_23, R.drawable.thumbnail_sticker_24,
			R.drawable.thumbnail_sticker_25, R.drawable.thumbnail_sticker_26,
			R.drawable.thumbnail_sticker_27, R.drawable.thumbnail_sticker_28,
			R.drawable.thumbnail_sticker_29, R.drawable.thumbnail_sticker_30,
			R.drawable.thumbnail_sticker_31, R.drawable.thumbnail_sticker_32,
			R.drawable.thumbnail_sticker_33,R.drawable.thumbnail_sticker_34,
			R.drawable.thumbnail_sticker_35,R.drawable.thumbnail_sticker_36,
			R.drawable.thumbnail_sticker_37,R.drawable.thumbnail_sticker_38,
			R.drawable.thumbnail_sticker_39,R.drawable.thumbnail_sticker_40,
			R.drawable.thumbnail_sticker_41,R.drawable.thumbnail_sticker_42,
			R.drawable.thumbnail_sticker_43,R.drawable.thumbnail_sticker_44,
			R.drawable.thumbnail_sticker_45,R.drawable.thumbnail_sticker_46,
			R.drawable.thumbnail_sticker_47,R.drawable.thumbnail_sticker_48,
			R.drawable.thumbnail_sticker_49,R.drawable.thumbnail_sticker_50,
			R.drawable.thumbnail_sticker_51,R.drawable.thumbnail_sticker_52,
			R.drawable.thumbnail_sticker_53,R.drawable.thumbnail_sticker_54,
			R.drawable.thumbnail_sticker_55,R.drawable.thumbnail_sticker_56,
			R.drawable.thumbnail_sticker_57,R.drawable.thumbnail_sticker_58,
			R.drawable.thumbnail_sticker_59,R.drawable.thumbnail_sticker_60,
			R.drawable.thumbnail_sticker_61,R.drawable.thumbnail_sticker_62,
			R.drawable.thumbnail_sticker_63,R.drawable.thumbnail_sticker_64,
			R.drawable.thumbnail_sticker_65,R.drawable.thumbnail_sticker_66,
			R.drawable.thumbnail_sticker_67,R.drawable.thumbnail_sticker_68,
			R.drawable.thumbnail_sticker_69,R.drawable.thumbnail_sticker_70,
			R.drawable.thumbnail_sticker_71,R.drawable.thumbnail_sticker_72,
			R.drawable.thumbnail_sticker_73,R.drawable.thumbnail_sticker_74,
			R.drawable.thumbnail_sticker_75,R.drawable.thumbnail_sticker_76,
			R.drawable.thumbnail_sticker_77,R.drawable.thumbnail_sticker_78,
			R.drawable.thumbnail_sticker_79,R.drawable.thumbnail_sticker_80,
			R.drawable.thumbnail_sticker_81,R.drawable.thumbnail_sticker_82,
			R.drawable.thumbnail_sticker_83,R.drawable.thumbnail_sticker_84,
			R.drawable.thumbnail_sticker_85,R.drawable.thumbnail_sticker_86,
			R.drawable.thumbnail_sticker_87,R.drawable.thumbnail_sticker_88,
			R.drawable.thumbnail_sticker_89,R.drawable.thumbnail_sticker_90,
			R.drawable.thumbnail_sticker_91,R.drawable.thumbnail_sticker_92,
			R.drawable.thumbnail_sticker_93,R.drawable.thumbnail_sticker_94,
			R.drawable.thumbnail_sticker_95,R.drawable.thumbnail_sticker_96,
			/*thumbnail_sticker_97 is not included*/
			R.drawable.thumbnail_sticker_98,R.drawable.thumbnail_sticker_99,
			R.drawable.thumbnail_sticker_100};

	/**
	 * The count is 99, because thumbnail_sticker_97 is skipped. Position 96 is therefore
	 * thumbnail_sticker_98, and position 98 is the last valid one, thumbnail_sticker_100.
	 */
	@Override
	public int getCount() {
		return thumbnails.length;
	}

	/**
	 * This returns the position rather than the resource ID, unlike GridStickerAdapter.getItem.
	 * Code moving between the two adapters must not treat their items alike.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	/**
	 * The id equals the position, so ids are unique but shift if the array is reordered.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * Every cell reports the same view type, 0, since all cells are plain ImageViews.
	 */
	@Override
	public int getItemViewType(int position) {
		return 0;
	}
	/**
	 * convertView is ignored, so a new ImageView is built each time the gallery asks for a cell.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = new ImageView(context);
		// An out-of-range position throws ArrayIndexOutOfBoundsException here.
		imageView.setImageResource(thumbnails[position]);
		// These are raw pixels, the same 80 as the grid cells but set through Gallery.LayoutParams
		// because the parent is a Gallery.
		imageView.setLayoutParams(new Gallery.LayoutParams(80, 80));
		imageView.setBackgroundResource(android.R.color.background_light);
		// FIT_XY stretches each thumbnail to exactly fill the square, so non-square images are
		// distorted rather than cropped as they are in the grid.
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		return imageView;
	}
}
