/*
 * Runs a single-screen photo editor. onCreate decodes the photo whose path arrives in the
 * "ImageUri" extra and shows it in an ImageView that can be dragged, pinched and rotated. A
 * screen-width square crop of the photo is blurred and used as the layout's background. Toolbar
 * clicks in onClick switch between blur, pattern, colour, picked-image background, text and
 * sticker modes, which share the pickerMode, textMode and static overlayMode flags. Blur and
 * border work run in AsyncTasks that post their bitmaps back on the UI thread, and images picked
 * elsewhere return through onActivityResult as request codes 1, 2 or 3. Saving snapshots the
 * layout into tempFile, copies it to a numbered file and opens ShareActivity with that path.
 */
package com.melneria.insta.giddy.photo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.melneria.insta.giddy.photo.gallery.BackgroundAdapter;
import com.melneria.insta.giddy.photo.gallery.StickerGalleryAdapter;
import com.melneria.insta.giddy.photo.gallery.ThumbnailGalleryAdapter;
import com.melneria.insta.giddy.photo.items.BitmapItem;
import com.melneria.insta.giddy.photo.items.SortItem;
import com.melneria.insta.giddy.photo.photosortr.PhotoSortrView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * The activity registers itself as the click, touch, gallery-item and seek-bar listener for
 * several views. The callbacks below therefore branch on the view ID or on mode flags.
 */
public class MainActivity extends Activity implements View.OnClickListener,
		View.OnTouchListener, AdapterView.OnItemClickListener, SeekBar.OnSeekBarChangeListener {

	ImageView imageView;
	/**
	 * This field is static so that the static addSticker can reach it. It is set in onCreate, so
	 * addSticker must not run before onCreate.
	 */
	static PhotoSortrView photoSorter;
	private RelativeLayout mainLayout;
	/**
	 * loadBitmap writes these: the length of the short side after the long side has been fitted to
	 * screenWidth.
	 */
	float scaledWidth, scaledHeight;
	private int screenWidth;
	private RelativeLayout stripLayout;
	private BackgroundAdapter colorAdapter;
	/**
	 * This is the radius passed to blurBitmap. The seek bar sets it to progress + 1, so once the
	 * bar is moved it is at least 1.
	 */
	private int blurRadius = 20;
	/**
	 * This holds a snapshot of currentMatrix taken at each touch-down. Move events rebuild
	 * currentMatrix from it, so each event applies the total change since touch-down rather than
	 * adding to the last event.
	 */
	private Matrix savedMatrix = new Matrix();
	private int borderColor;
	private Matrix currentMatrix = new Matrix();
	/**
	 * These are the items photoSorter draws. The list is static and outlives the activity, which
	 * is why onCreate clears it on a fresh start.
	 */
	public static ArrayList<SortItem> sortItems = new ArrayList<SortItem>();
	private Point screenSize;
	private Display display;

	/**
	 * onTouch records these for stripLayout: the down position, and the latest move or up
	 * position.
	 */
	float touchDownX = 0, touchDownY = 0, touchUpX = 0, touchUpY = 0;
	private float startAngle;

	private int borderWidth = 2;
	/**
	 * This selects what a colour pick does in colorListener: 2 redraws the photo border and 3
	 * fills the layout background. It starts at 1, where a pick only updates borderColor.
	 */
	private int pickerMode = 1;
	private Uri photoUri;

	private Dialog imagePickerDialog, textDialog;
	private Gallery emojiGallery;
	private EditText textInput = null;
	private TextView textPreview = null;
	private ImageButton fromGalleryButton;
	private ImageButton fromCameraButton;

	/**
	 * The pattern gallery's click position indexes this array directly, so its order and length
	 * must line up with that gallery's items.
	 */
	private Integer[] backgroundIds = { R.drawable.background_1,
			R.drawable.background_2, R.drawable.background_3,
			R.drawable.background_4, R.drawable.background_5,
			R.drawable.background_6, R.drawable.background_7,
			R.drawable.background_8, R.drawable.background_9,
			R.drawable.background_10, R.drawable.background_11,
			R.drawable.background_12, R.drawable.background_13,
			R.drawable.background_14, R.drawable.background_15,
			R.drawable.background_16, R.drawable.background_17,
			R.drawable.background_18, R.drawable.background_19,
			R.drawable.background_20, R.drawable.background_21,
			R.drawable.background_22, R.drawable.background_23,
			R.drawable.background_24 };

	/**
	 * Both the sticker gallery position and the "result" extra from GridLayoutActivity index this
	 * array. Position i maps to the i-th entry, not to the number in the resource name.
	 */
	private Integer[] stickerIds = { R.drawable.sticker_1,
			R.drawable.sticker_2, R.drawable.sticker_3, R.drawable.sticker_4,
			R.drawable.sticker_5, R.drawable.sticker_6, R.drawable.sticker_7,
			R.drawable.sticker_8, R.drawable.sticker_9, R.drawable.sticker_10,
			R.drawable.sticker_11, R.drawable.sticker_12, R.drawable.sticker_13,
			R.drawable.sticker_14, R.drawable.sticker_15, R.drawable.sticker_16,
			R.drawable.sticker_17, R.drawable.sticker_18, R.drawable.sticker_19,
			R.drawable.sticker_20, R.drawable.sticker_21, R.drawable.sticker_22,
			R.drawable.sticker_23, R.drawable.sticker_24, R.drawable.sticker_25,
			R.drawable.sticker_26, R.drawable.sticker_27, R.drawable.sticker_28,
			R.drawable.sticker_29, R.drawable.sticker_30, R.drawable.sticker_31,
			R.drawable.sticker_32, R.drawable.sticker_33, R.drawable.sticker_34,
			R.drawable.sticker_35, R.drawable.sticker_36, R.drawable.sticker_37,
			R.drawable.sticker_38, R.drawable.sticker_39, R.drawable.sticker_40,
			R.drawable.sticker_41, R.drawable.sticker_42, R.drawable.sticker_43,
			R.drawable.sticker_44, R.drawable.sticker_45, R.drawable.sticker_46,
			R.drawable.sticker_47, R.drawable.sticker_48, R.drawable.sticker_49,
			R.drawable.sticker_50, R.drawable.sticker_51, R.drawable.sticker_52,
			R.drawable.sticker_53, R.drawable.sticker_54, R.drawable.sticker_55,
			R.drawable.sticker_56, R.drawable.sticker_57, R.drawable.sticker_58,
			R.drawable.sticker_59, R.drawable.sticker_60, R.drawable.sticker_61,
			R.drawable.sticker_62, R.drawable.sticker_63, R.drawable.sticker_64,
			R.drawable.sticker_65, R.drawable.sticker_66, R.drawable.sticker_67,
			R.drawable.sticker_68, R.drawable.sticker_69, R.drawable.sticker_70,
			R.drawable.sticker_71, R.drawable.sticker_72, R.drawable.sticker_73,
			R.drawable.sticker_74, R.drawable.sticker_75, R.drawable.sticker_76,
			R.drawable.sticker_77, R.drawable.sticker_78, R.drawable.sticker_79,
			R.drawable.sticker_80, R.drawable.sticker_81, R.drawable.sticker_82,
			R.drawable.sticker_83, R.drawable.sticker_84, R.drawable.sticker_85,
			R.drawable.sticker_86, R.drawable.sticker_87, R.drawable.sticker_88,
			R.drawable.sticker_89, R.drawable.sticker_90, R.drawable.sticker_91,
			R.drawable.sticker_92, R.drawable.sticker_93, R.drawable.sticker_94,
			R.drawable.sticker_95, R.drawable.sticker_96,
			R.drawable.sticker_98, R.drawable.sticker_99,
			R.drawable.sticker_100, };

	/**
	 * thumbnail is the screen-width square that the blurred background is made from. photoBitmap
	 * is the scaled photo shown in imageView and bordered by BorderTask.
	 */
	Bitmap thumbnail, photoBitmap, stickerBitmap;

	/**
	 * This scratch file is reused for camera output, gallery copies and each save before the save
	 * is copied to outputFile.
	 */
	public File tempFile = null;
	public File outputFile = null;

	/**
	 * While this is true, the seek bar moves the text strip instead of setting the blur radius.
	 * hideGalleries resets it.
	 */
	private boolean textMode = false;
	/**
	 * This static flag is set true when entering sticker or text-preview editing. It is set false
	 * for the blur, pattern, colour and image-background modes.
	 */
	public static boolean overlayMode = false;

	/**
	 * onItemClick indexes this array with the position from the text dialog's emoji gallery.
	 */
	private Integer[] emojiIds = { R.drawable.stickers_1,
			R.drawable.stickers_2, R.drawable.stickers_3,
			R.drawable.stickers_4, R.drawable.stickers_5,
			R.drawable.stickers_6, R.drawable.stickers_7,
			R.drawable.stickers_8, R.drawable.stickers_9,
			R.drawable.stickers_10, R.drawable.stickers_11,
			R.drawable.stickers_12, R.drawable.stickers_13,
			R.drawable.stickers_14, R.drawable.stickers_15,
			R.drawable.stickers_16, R.drawable.stickers_17,
			R.drawable.stickers_18, R.drawable.stickers_19,
			R.drawable.stickers_20, R.drawable.stickers_21,
			R.drawable.stickers_22, R.drawable.stickers_23,
			R.drawable.stickers_24, R.drawable.stickers_25,
			R.drawable.stickers_26, R.drawable.stickers_27,
			R.drawable.stickers_28 };

	/**
	 * The screen width is read before loadBitmap because loadBitmap scales to it. getSize is used
	 * above API 13, and the older getWidth otherwise.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		AdView adView = findViewById(R.id.adView);
		adView.loadAd(new AdRequest.Builder().build());

		adManager = new InterstitialAdManager(this);

		mainLayout = findViewById(R.id.mainLayout);
		imageView = findViewById(R.id.image);

		colorAdapter = new BackgroundAdapter(this);

		display = ((WindowManager) getBaseContext().getSystemService(
				Context.WINDOW_SERVICE)).getDefaultDisplay();
		screenSize = new Point();
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR1) {
			display.getSize(screenSize);
			screenWidth = screenSize.x;
		} else
			screenWidth = display.getWidth();

		Intent i = getIntent();
		// The launching intent must carry an "ImageUri" string extra holding a file path.
		photoBitmap = loadBitmap(i.getExtras().getString("ImageUri"));
		// This centre-crops the photo to a screenWidth square as the blur source, which matches
		// the square layout set in onStart.
		thumbnail = ThumbnailUtils.extractThumbnail(photoBitmap, screenWidth,
				screenWidth);

		imageView.setImageBitmap(photoBitmap);
		imageView.setOnTouchListener(new ImageTouchListener());

		// The first blur uses the default radius of 20.
		new BlurTask().execute(thumbnail);

		findViewById(R.id.btn_blur).setOnClickListener(this);
		findViewById(R.id.btn_background).setOnClickListener(this);
		findViewById(R.id.btn_color).setOnClickListener(this);
		findViewById(R.id.btn_Imagebg).setOnClickListener(this);
		findViewById(R.id.btn_text).setOnClickListener(this);
		findViewById(R.id.btn_sticker).setOnClickListener(this);
		findViewById(R.id.btn_save).setOnClickListener(this);
		((SeekBar) findViewById(R.id.blurSeekbar))
				.setOnSeekBarChangeListener(this);

		Gallery stickerGallery = findViewById(R.id.stickerGallery);
		stickerGallery.setAdapter(new ThumbnailGalleryAdapter(this));
		stickerGallery.setOnItemClickListener(stickerListener);

		Gallery backgroundGallery = findViewById(R.id.bgPatterGallery);
		backgroundGallery.setAdapter(new BackgroundAdapter(this));
		backgroundGallery.setOnItemClickListener(backgroundListener);

		Gallery colorGallery = findViewById(R.id.colorGallery);
		colorGallery.setAdapter(colorAdapter);
		colorGallery.setOnItemClickListener(colorListener);

		// borderColor starts at the first palette colour, so a border drawn before any pick has a
		// defined colour.
		borderColor = Color.parseColor(colorAdapter.colors[0]);
		textPreview = findViewById(R.id.textView);
		textPreview.setOnClickListener(this);
		stripLayout = findViewById(R.id.stripLayout);
		stripLayout.setOnTouchListener(this);

		// create the temp directory
		File storage = Environment.getExternalStorageDirectory();
		// The directory is created under external storage whether or not it is mounted. mkdirs
		// also creates any missing parents.
		File photoDir = new File(storage.toString() + "/" + getString(R.string.app_name)
				+ "/temp");
		photoDir.mkdirs();

		// use external storage when it is mounted, else the app's files directory
		if (Environment.MEDIA_MOUNTED
				.equals(Environment.getExternalStorageState())) {
			// create a File object for the output file
			tempFile = new File(photoDir, "TEMP_PHOTO_FILE_NAME" + "1");
			try {
				// Opening and closing a stream creates the file empty, so later writers and the
				// camera find an existing target.
				new FileOutputStream(tempFile).close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			// When external storage is not mounted, tempFile falls back to app-private storage.
			// The camera then writes through the content provider's URI instead; see the
			// fromcamera case.
			tempFile = new File(getFilesDir(), "Image_1" + ".jpg");
		}

		photoSorter = findViewById(R.id.photoSorter);
		photoSorter.setVisibility(View.GONE);
		// A new photo starts without the stickers of the last one.
		if (savedInstanceState == null)
			sortItems.clear();

		// The instance is stored for the static addSticker, which passes it to
		// photoSorter.loadImages.
		instance = this;
	}

	private static MainActivity instance;

	/**
	 * This is created in onCreate. It is shown after a save and after a camera or gallery image is
	 * applied.
	 */
	InterstitialAdManager adManager;

	/**
	 * Each call builds a new dialog, replacing textDialog and textInput. The done and cancel
	 * buttons route back into onClick, and emoji taps go into onItemClick.
	 */
	private void showTextDialog() {
		textDialog = new Dialog(this);
		textDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		textDialog.setContentView(R.layout.edit_text_dialog);

		textDialog.findViewById(R.id.btn_edittext_done).setOnClickListener(
				this);
		textDialog.findViewById(R.id.btn_edittext_cancel).setOnClickListener(
				this);

		textInput = textDialog.findViewById(R.id.editText);

		emojiGallery = textDialog.findViewById(R.id.emojiGallery);
		emojiGallery.setAdapter(new StickerGalleryAdapter(this));
		emojiGallery.setOnItemClickListener(this);

		textDialog.show();
	}

	/**
	 * This inserts a placeholder character at the cursor and covers it with an ImageSpan showing
	 * the emoji at half its intrinsic size. After the insert, the cursor sits one past the
	 * placeholder, so the span runs from newCursorPosition - 1 to newCursorPosition. For example,
	 * a cursor at 3 puts the placeholder at index 3 and the span over [3,4).
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		Drawable d = getResources().getDrawable(emojiIds[pos]);
		d.setBounds(0, 0, d.getIntrinsicWidth() / 2, d.getIntrinsicHeight() / 2);
		int cursorPosition = textInput.getSelectionStart();
		textInput.getText().insert(cursorPosition, ".");
		int newCursorPosition = textInput.getSelectionStart();
		SpannableStringBuilder str = new SpannableStringBuilder(
				textInput.getText());
		str.setSpan(new ImageSpan(d), newCursorPosition - 1, newCursorPosition,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// setText resets the cursor, so it is restored to just after the inserted image.
		textInput.setText(str);
		textInput.setSelection(newCursorPosition);
	}

	/**
	 * This returns true on every event so the strip keeps receiving the rest of the gesture after
	 * ACTION_DOWN.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			touchDownX = event.getX();
			touchDownY = event.getY();
			break;
		}
		case MotionEvent.ACTION_UP: {
			touchUpX = event.getX();
			touchUpY = event.getY();
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			touchUpX = event.getX();
			touchUpY = event.getY();
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.topMargin = (int) touchUpX;
			break;
		}
		}
		return true;
	}

	/**
	 * The decode runs in two passes. The first reads only the dimensions. inSampleSize then
	 * becomes the power of two that brings both sides to 1500 or less. For example, 4000x3000
	 * halves to 2000x1500 and then to 1000x750, giving scale 4.
	 */
	private Bitmap loadBitmap(String aPath) {
		BitmapFactory.Options optionSize = new BitmapFactory.Options();
		optionSize.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(aPath, optionSize);

		int scale = 1;
		int height = optionSize.outHeight;
		int width = optionSize.outWidth;
		while (true) {
			if ((width > 1500) || (height > 1500)) {
				width /= 2;
				height /= 2;
				scale *= 2;
			} else
				break;
		}
		BitmapFactory.Options optionLoadImage = new BitmapFactory.Options();
		optionLoadImage.inSampleSize = scale;

		Bitmap bitmap = BitmapFactory.decodeFile(aPath, optionLoadImage);
		// For a landscape or square image, the width becomes screenWidth and the height scales by
		// h/w; 1000x750 on a 1080-px screen gives 1080x810. A portrait image sets its height to
		// screenWidth and scales its width by w/h.
		if(bitmap.getWidth()>=bitmap.getHeight()){
			scaledHeight = ((float)bitmap.getHeight()/(float)bitmap.getWidth())*screenWidth;
			return ThumbnailUtils.extractThumbnail(bitmap, screenWidth, (int)scaledHeight);
		}else {
			scaledWidth = ((float)bitmap.getWidth()/(float)bitmap.getHeight())*screenWidth;
			return ThumbnailUtils.extractThumbnail(bitmap, (int)scaledWidth, screenWidth);
		}
	}

	/**
	 * This performs a stack blur on a mutable copy. Each channel becomes a weighted average of the
	 * pixels within radius, with weights rising linearly from 1 at the edges to radius+1 at the
	 * centre. A horizontal pass writes into red/green/blue, and a vertical pass writes back into
	 * pixels. Each pixel keeps its own alpha. When radius is 0 or less, the method returns null
	 * rather than a bitmap.
	 */
	public static Bitmap blurBitmap(Bitmap bitmap, int radius) {
		Bitmap blurredBitmap = bitmap.copy(bitmap.getConfig(), true);
		if (radius > 0) {
			int width = blurredBitmap.getWidth();
			int height = blurredBitmap.getHeight();
			int[] pixels = new int[width * height];
			Log.e("pix", width + " " + height + " " + pixels.length);
			blurredBitmap.getPixels(pixels, 0, width, 0, 0, width, height);

			// stack blur: a horizontal pass into the channel arrays, then a
			// vertical pass back into the pixels
			int widthMax = width - 1;
			int heightMax = height - 1;
			int pixelCount = width * height;
			// div is the window size, 2r+1; radius 20 gives 41 pixels.
			int div = radius + radius + 1;

			int[] red = new int[pixelCount];
			int[] green = new int[pixelCount];
			int[] blue = new int[pixelCount];

			int[] vmin = new int[Math.max(width, height)];
			// The weights sum to (r+1)^2, and (div+1)>>1 equals r+1, so dv maps a weighted sum
			// straight to its average. For example, radius 1 gives divSum 4, weights 1,2,1 and
			// dv[400] = 100. The table size of 256*divSum covers the largest possible sum,
			// 255*divSum.
			int divHalf = div + 1 >> 1;
			int divSum = divHalf * divHalf;

			int[] dv = new int[divSum * 256];
			for (int index = 0; index < divSum * 256; index++) {
				dv[index] = index / divSum;
			}

			// The stack holds the RGB of the div pixels currently in the window and is used as a
			// circular buffer.
			int[][] stack = new int[div][3];

			int r1 = radius + 1;

			int yw = 0;
			int yi = 0;
			for (int y = 0; y < height; y++) {
				int rinsum = 0, ginsum = 0, binsum = 0;
				int routsum = 0, goutsum = 0, boutsum = 0;
				int rsum = 0, gsum = 0, bsum = 0;
				// This primes the window for x = 0. Offsets left of 0 are clamped to the row's
				// first pixel and offsets right of the end to its last pixel. The centre and the
				// left half count as outgoing, and the right half as incoming.
				for (int offset = -radius; offset <= radius; offset++) {
					int pixel = pixels[yi + Math.min(widthMax, Math.max(offset, 0))];
					int[] sir = stack[offset + radius];
					sir[0] = (pixel & 0xff0000) >> 16;
					sir[1] = (pixel & 0xff00) >> 8;
					sir[2] = pixel & 0xff;
					int weight = r1 - Math.abs(offset);
					rsum += sir[0] * weight;
					gsum += sir[1] * weight;
					bsum += sir[2] * weight;
					if (offset > 0) {
						rinsum += sir[0];
						ginsum += sir[1];
						binsum += sir[2];
					} else {
						routsum += sir[0];
						goutsum += sir[1];
						boutsum += sir[2];
					}
				}

				int stackPointer = radius;

				// Each step writes the current average and then slides the window one pixel right.
				// It subtracts the outgoing sum, replaces the oldest stack entry with the pixel
				// r+1 ahead (clamped to the row end), adds the incoming sum, and moves one entry
				// from the incoming half to the outgoing half.
				for (int x = 0; x < width; x++) {
					red[yi] = dv[rsum];
					green[yi] = dv[gsum];
					blue[yi] = dv[bsum];
					rsum -= routsum;
					gsum -= goutsum;
					bsum -= boutsum;
					// (stackPointer - radius + div) % div is the slot of the window's oldest
					// pixel, which is about to leave the window.
					int[] sir = stack[(stackPointer - radius + div) % div];
					routsum -= sir[0];
					goutsum -= sir[1];
					boutsum -= sir[2];
					// vmin caches the clamped look-ahead columns. They are the same for every row,
					// so only the first row fills them.
					if (y == 0)
						vmin[x] = Math.min(x + radius + 1, widthMax);
					int pixel = pixels[yw + vmin[x]];
					sir[0] = (pixel & 0xff0000) >> 16;
					sir[1] = (pixel & 0xff00) >> 8;
					sir[2] = pixel & 0xff;
					rinsum += sir[0];
					ginsum += sir[1];
					binsum += sir[2];
					rsum += rinsum;
					gsum += ginsum;
					bsum += binsum;
					stackPointer = (stackPointer + 1) % div;
					sir = stack[stackPointer % div];
					routsum += sir[0];
					goutsum += sir[1];
					boutsum += sir[2];
					rinsum -= sir[0];
					ginsum -= sir[1];
					binsum -= sir[2];
					yi++;
				}

				yw += width;
			}

			// The vertical pass repeats the same window over each column, reading the horizontal
			// results. Here offsets step by whole rows of width.
			for (int x = 0; x < width; x++) {
				int rinsum = 0, ginsum = 0, binsum = 0;
				int routsum = 0, goutsum = 0, boutsum = 0;
				int rsum = 0, gsum = 0, bsum = 0;
				// yp starts radius rows above the top, and Math.max(0, yp) clamps those reads to
				// row 0.
				int yp = -radius * width;
				for (int offset = -radius; offset <= radius; offset++) {
					int index = Math.max(0, yp) + x;
					int[] sir = stack[offset + radius];
					sir[0] = red[index];
					sir[1] = green[index];
					sir[2] = blue[index];
					int weight = r1 - Math.abs(offset);
					rsum += red[index] * weight;
					gsum += green[index] * weight;
					bsum += blue[index] * weight;
					if (offset > 0) {
						rinsum += sir[0];
						ginsum += sir[1];
						binsum += sir[2];
					} else {
						routsum += sir[0];
						goutsum += sir[1];
						boutsum += sir[2];
					}
					// yp stops advancing once offset reaches heightMax, so on images shorter than
					// the window, reads clamp to the last row. With height 3 and radius 20, for
					// example, the later offsets all read row 2.
					if (offset < heightMax)
						yp += width;
				}

				int position = x;
				int stackPointer = radius;
				for (int y = 0; y < height; y++) {
					// The source pixel's alpha is kept, and the three averaged channels are ORed
					// into their byte positions.
					pixels[position] = 0xff000000 & pixels[position] | dv[rsum] << 16
							| dv[gsum] << 8 | dv[bsum];
					rsum -= routsum;
					gsum -= goutsum;
					bsum -= boutsum;
					int[] sir = stack[(stackPointer - radius + div) % div];
					routsum -= sir[0];
					goutsum -= sir[1];
					boutsum -= sir[2];
					if (x == 0)
						vmin[y] = Math.min(y + r1, heightMax) * width;
					int index = x + vmin[y];
					sir[0] = red[index];
					sir[1] = green[index];
					sir[2] = blue[index];
					rinsum += sir[0];
					ginsum += sir[1];
					binsum += sir[2];
					rsum += rinsum;
					gsum += ginsum;
					bsum += binsum;
					stackPointer = (stackPointer + 1) % div;
					sir = stack[stackPointer];
					routsum += sir[0];
					goutsum += sir[1];
					boutsum += sir[2];
					rinsum -= sir[0];
					ginsum -= sir[1];
					binsum -= sir[2];
					position += width;
				}

			}

			Log.e("pix", width + " " + height + " " + pixels.length);
			blurredBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
			return blurredBitmap;
		}
		return null;
	}

	/**
	 * This blurs the thumbnail field at the current blurRadius off the UI thread and installs the
	 * result as mainLayout's background. The execute argument is ignored: doInBackground reads the
	 * fields at the time it runs.
	 */
	public final class BlurTask extends AsyncTask {
		private ProgressDialog progressDialog;

		@Override
		protected final void onPreExecute() {
			super.onPreExecute();
			// Cancelling only closes the dialog; the blur keeps running and still applies its
			// result.
			progressDialog = ProgressDialog.show(MainActivity.this, "",
					"please wait..", true, true,
					new DialogInterface.OnCancelListener() {
						@Override
						public final void onCancel(DialogInterface dialog) {
							dialog.cancel();
						}
					});
		}

		@Override
		protected final Object doInBackground(Object... params) {
			return blurBitmap(thumbnail, blurRadius);
		}

		@Override
		protected final void onPostExecute(Object param) {
			super.onPostExecute(param);
			// The user may already have closed the dialog, so it is only cancelled while still
			// showing.
			if (progressDialog.isShowing()) {
				progressDialog.cancel();
			}

			try {
				mainLayout
						.setBackgroundDrawable(new BitmapDrawable(
								getResources(), (Bitmap) param));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * This draws a border in borderColor and borderWidth around photoBitmap in the background and
	 * shows the result in imageView. photoBitmap itself is not replaced, so each run borders the
	 * unbordered photo instead of stacking borders.
	 */
	public final class BorderTask extends AsyncTask {
		private ProgressDialog progressDialog;

		@Override
		protected final void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(MainActivity.this, "",
					"please wait..", true, true,
					new DialogInterface.OnCancelListener() {
						@Override
						public final void onCancel(DialogInterface dialog) {
							dialog.cancel();
						}
					});
		}

		@Override
		protected final Object doInBackground(Object... params) {
			return addBorder(photoBitmap, borderColor, borderWidth);
		}

		@Override
		protected final void onPostExecute(Object param) {
			super.onPostExecute(param);
			if (progressDialog.isShowing()) {
				progressDialog.cancel();
			}

			try {
				Log.i("", "param="+param);
				imageView.setImageBitmap((Bitmap) param);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * This fills a bitmap that is borderSize larger on every side with the colour, then draws bmp
	 * inset by borderSize. For example, 1080x810 with border 2 gives 1084x814. The final
	 * createBitmap uses a null matrix, so it keeps that size.
	 */
	public static Bitmap addBorder(final Bitmap bmp, int color, int borderSize) {
		Bitmap bmpWithBorder = Bitmap.createBitmap(bmp.getWidth() + borderSize
				* 2, bmp.getHeight() + borderSize * 2, bmp.getConfig());
		Canvas canvas = new Canvas(bmpWithBorder);
		Paint paint = new Paint();
		paint.setColor(color);
		canvas.drawRect(0, 0, bmpWithBorder.getWidth(),
				bmpWithBorder.getHeight(), paint);
		canvas.drawBitmap(bmp, borderSize, borderSize, new Paint(
				Paint.FILTER_BITMAP_FLAG));
		return Bitmap.createBitmap(bmpWithBorder, 0, 0,
				bmpWithBorder.getWidth(), bmpWithBorder.getHeight(), null, true);
	}

	/**
	 * A pattern pick replaces whatever background was set last, including the blurred one.
	 */
	AdapterView.OnItemClickListener backgroundListener = new AdapterView.OnItemClickListener() {
		@Override
		public final void onItemClick(AdapterView<?> parent, View v,
				int position, long id) {
			mainLayout.setBackgroundResource(backgroundIds[position]);
		}
	};

	AdapterView.OnItemClickListener stickerListener = new AdapterView.OnItemClickListener() {
		@Override
		public final void onItemClick(AdapterView<?> parent, View v,
				int position, long id) {
			stickerBitmap = BitmapFactory.decodeResource(getResources(),
					stickerIds[position]);
			addSticker(stickerBitmap);
		}
	};

	/**
	 * This appends to the shared list, has photoSorter reload every item and then redraws. It
	 * needs onCreate to have set photoSorter and instance.
	 */
	public static void addSticker(Bitmap stickerBitmap) {
		sortItems.add(new BitmapItem(stickerBitmap));
		photoSorter.loadImages(instance, sortItems);
		photoSorter.invalidate();
	}

	/**
	 * The D-pad centre key is forwarded to photoSorter and consumed. Every other key gets the
	 * default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_CENTER:
			photoSorter.trackballClicked();
			break;

		default:
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	AdapterView.OnItemClickListener colorListener = new AdapterView.OnItemClickListener() {
		@Override
		public final void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// borderColor is updated on every pick in any mode, so a later border uses the last
			// colour chosen.
			borderColor = Color.parseColor(colorAdapter.colors[position]);

			if (pickerMode == 2) {
				borderColor = Color
						.parseColor(colorAdapter.colors[position]);
				new BorderTask().execute(photoBitmap);
			} else if (pickerMode == 3) {
				mainLayout.setBackgroundColor(Color
						.parseColor(colorAdapter.colors[position]));
			}
		}
	};

	/**
	 * One finger drags the image; two fingers pinch-scale and twist it. touchMode is 1 for a drag,
	 * 2 for a pinch and 0 when idle. Each move rebuilds currentMatrix from savedMatrix plus the
	 * change since touch-down.
	 */
	public final class ImageTouchListener implements View.OnTouchListener {
		ImageView imageView;
		int touchMode = 0;
		PointF startPoint = new PointF();
		PointF midPoint = new PointF();
		float startSpacing = 1;

		@Override
		public final boolean onTouch(View view, MotionEvent event) {
			// setImageMatrix only takes effect when the scale type is MATRIX.
			MainActivity.this.imageView.setScaleType(ImageView.ScaleType.MATRIX);
			imageView = (ImageView) view;
			// Masking the action lets secondary-pointer down and up events match their cases.
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				savedMatrix.set(currentMatrix);
				startPoint.set(event.getX(), event.getY());
				touchMode = 1;
				break;
			case MotionEvent.ACTION_POINTER_DOWN: {
				startAngle = rotation(event);
				startSpacing = spacing(event);
				savedMatrix.set(currentMatrix);
				midPoint.set((event.getX(0) + event.getX(1)) / 2,
						(event.getY(0) + event.getY(1)) / 2);
				touchMode = 2;
				break;
			}
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				touchMode = 0;
				break;
			case MotionEvent.ACTION_MOVE: {
				if (touchMode == 1) {
					currentMatrix.set(savedMatrix);
					currentMatrix
							.postTranslate(event.getX() - startPoint.x,
									event.getY() - startPoint.y);
				} else if (touchMode == 2) {
					float currentSpacing = spacing(event);
					currentMatrix.set(savedMatrix);
					// Scaling is skipped when the fingers are 10 px apart or closer, which keeps a
					// near-zero spacing from producing a huge factor; rotation still applies. For
					// example, fingers that start 100 px apart and move to 150 px scale by 1.5
					// about their starting midpoint.
					if (currentSpacing > 10f) {
						float scaleFactor = currentSpacing / startSpacing;
						currentMatrix.postScale(scaleFactor, scaleFactor,
								midPoint.x, midPoint.y);
					}
					float rotate = rotation(event) - startAngle;
					// Rotation turns about the view's centre, not the fingers' midpoint.
					currentMatrix.postRotate(rotate,
							imageView.getMeasuredWidth() / 2,
							imageView.getMeasuredHeight() / 2);
				}
				break;
			}
			}
			imageView.setImageMatrix(currentMatrix);
			return true;
		}

		/**
		 * This returns the straight-line distance in pixels between the first two pointers.
		 */
		public static float spacing(MotionEvent event) {
			float spacingX = event.getX(0) - event.getX(1);
			float spacingY = event.getY(0) - event.getY(1);
			return (float) Math.sqrt(spacingX * spacingX + spacingY * spacingY);
		}

		/**
		 * This returns the angle in degrees of the line from pointer 1 to pointer 0, from atan2,
		 * so it falls within -180 to 180.
		 */
		public static float rotation(MotionEvent event) {
			double deltaX = event.getX(0) - event.getX(1);
			double deltaY = event.getY(0) - event.getY(1);
			double radians = Math.atan2(deltaY, deltaX);
			return (float) Math.toDegrees(radians);
		}
	}

	/**
	 * The layout is made a centred screenWidth square on every start, which matches the square
	 * thumbnail used for the background.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				screenWidth, screenWidth);
		// The layout is a centred screenWidth square.
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		mainLayout.setLayoutParams(layoutParams);
	}

	/**
	 * In text mode, the progress is a percentage of screenWidth used as the strip's bottom
	 * padding; 50 on a 1080-px screen gives 540 px. Otherwise it only stores the radius, and the
	 * blur runs when the thumb is released.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		if (textMode) {
			int bottomPadding = screenWidth * progress / 100;
			findViewById(R.id.outerStripLayout).setPadding(0, 0, 0, bottomPadding);
		} else {
			blurRadius = progress + 1;
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if (!textMode) {
			new BlurTask().execute(thumbnail);
		}
	}

	/**
	 * This copies the file in 1 KB chunks and overwrites destFile.
	 */
	private static void copyFile(File sourceFile, File destFile)
			throws IOException {
		InputStream in = new FileInputStream(sourceFile);
		OutputStream out = new FileOutputStream(destFile);
		byte[] buf = new byte[1024];
		int len;
		while ((len = in.read(buf)) > 0) {
			out.write(buf, 0, len);
		}
		in.close();
		out.close();
	}

	/**
	 * Each toolbar action calls this first, so only its own panel is left showing and text mode
	 * ends.
	 */
	private void hideGalleries() {
		findViewById(R.id.shadowLayout).setVisibility(View.GONE);
		findViewById(R.id.bgPatterGallery).setVisibility(View.GONE);
		findViewById(R.id.colorGallery).setVisibility(View.GONE);
		findViewById(R.id.stickerGallery).setVisibility(View.GONE);
		textMode = false;
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_text: {
			hideGalleries();
			showTextDialog();
			textMode = true;
			findViewById(R.id.shadowLayout).setVisibility(View.VISIBLE);
			break;
		}
		// This renders mainLayout through its drawing cache and writes it to tempFile as JPEG at
		// quality 90. Those bytes are then copied to a new file named from a persistent counter.
		case R.id.btn_save: {
			hideGalleries();
			mainLayout.setDrawingCacheEnabled(true);
			int width = mainLayout.getMeasuredWidth();
			int height = mainLayout.getMeasuredHeight();
			mainLayout.layout(0, 0, width, height);

			Bitmap b = mainLayout.getDrawingCache(true);

			try {
				FileOutputStream fos = new FileOutputStream(tempFile);
				b.compress(Bitmap.CompressFormat.JPEG, 90, fos);
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(this);
			// The counter in the default preferences is incremented and committed before the file
			// is named, so the first save uses 1 and each later save uses the next number.
			int count = prefs.getInt("count", 0);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("count", ++count);
			editor.commit();

			// create the output directory
			File storage = Environment.getExternalStorageDirectory();
			File photoDir = new File(storage.toString() + "/" + getString(R.string.app_name));
			photoDir.mkdir();

			// use external storage when it is mounted, else the app's files directory
			if (Environment.MEDIA_MOUNTED
					.equals(Environment.getExternalStorageState())) {
				// create a File object for the output file
				outputFile = new File(photoDir, "2131165248" + count + ".png");
				try {
					new FileOutputStream(outputFile).close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				outputFile = new File(getFilesDir(), "2131165248" + count + ".png");
			}

			try {
				copyFile(tempFile, outputFile);
			} catch (IOException e) {
				e.printStackTrace();
			}

			// The layout is resized to the captured bitmap's size and stays centred.
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					b.getWidth(), b.getHeight());
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			mainLayout.setLayoutParams(layoutParams);

			mainLayout.setDrawingCacheEnabled(false);

			Toast.makeText(this, "Save to : " + storage, Toast.LENGTH_SHORT).show();
			try {
				// The scan makes the new file visible to the media store; the completion callback
				// does nothing.
				MediaScannerConnection.scanFile(getApplicationContext(),
						new String[] { outputFile.getAbsolutePath() }, null,
						new MediaScannerConnection.OnScanCompletedListener() {
							@Override
							public void onScanCompleted(String path, Uri uri) {
							}
						});
			} catch (Exception e) {

			}

			// The share screen receives the saved file's absolute path under the same "ImageUri"
			// key this activity reads.
			Intent intent = new Intent(getApplicationContext(), ShareActivity.class);
			intent.putExtra("ImageUri", outputFile.getAbsolutePath());
			startActivity(intent);

			adManager.showAd();
		}
			break;
		// This re-runs the blur on the current thumbnail at the current radius.
		case R.id.btn_blur:
			hideGalleries();
			findViewById(R.id.shadowLayout).setVisibility(View.VISIBLE);
			new BlurTask().execute(thumbnail);
			overlayMode = false;
			break;
		case R.id.btn_background:
			hideGalleries();
			findViewById(R.id.bgPatterGallery).setVisibility(View.VISIBLE);
			findViewById(R.id.colorGallery).setVisibility(View.GONE);

			pickerMode = 3;
			overlayMode = false;
			break;
		case R.id.btn_color:
			hideGalleries();
			findViewById(R.id.bgPatterGallery).setVisibility(View.GONE);
			findViewById(R.id.colorGallery).setVisibility(View.VISIBLE);
			pickerMode = 3;
			overlayMode = false;
			break;
		// This opens the sticker grid with request code 1. The chosen index comes back as "result"
		// in onActivityResult.
		case R.id.btn_sticker: {
			overlayMode = true;
			photoSorter.setVisibility(View.VISIBLE);
			hideGalleries();
			Intent intent = new Intent(getBaseContext(), GridLayoutActivity.class);
			intent.putExtra("SelectObjectCode", 1);
			startActivityForResult(intent, 1);
			break;
		}
		// The dialog's two buttons route back into onClick through the fromcamera and fromgallery
		// cases.
		case R.id.btn_Imagebg:
			hideGalleries();
			imagePickerDialog = new Dialog(this);
			imagePickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			imagePickerDialog.setContentView(R.layout.imagepicker_dialog);
			imagePickerDialog.setCancelable(true);
			fromGalleryButton = imagePickerDialog
					.findViewById(R.id.fromgallery);
			fromCameraButton = imagePickerDialog
					.findViewById(R.id.fromcamera);
			fromCameraButton.setOnClickListener(this);
			fromGalleryButton.setOnClickListener(this);
			imagePickerDialog.show();
			overlayMode = false;
			break;
		// The preview receives the spanned text, so emoji images inserted in the dialog carry
		// over.
		case R.id.btn_edittext_done:
			textDialog.dismiss();
			textPreview.setText(textInput.getText());
			break;
		case R.id.btn_edittext_cancel:
			textDialog.dismiss();
			break;
		case R.id.textView:
			showTextDialog();
			overlayMode = true;
			break;
		// The camera writes to tempFile when external storage is mounted, and otherwise to the
		// content provider's URI. The result arrives as request code 2.
		case R.id.fromcamera:
			Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			try {
				photoUri = null;
				if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
					photoUri = Uri.fromFile(tempFile);
				} else {
					photoUri = InternalStorageContentProvider.BASE_URI;
				}
				cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
				cameraIntent.putExtra("return-data", true);
				startActivityForResult(cameraIntent, 2);
			} catch (ActivityNotFoundException ex) {
				Toast.makeText(this, "No camera app found", Toast.LENGTH_SHORT).show();
			}
			imagePickerDialog.dismiss();
			break;
		// A picked image returns as request code 3 with its content URI in data.
		case R.id.fromgallery:
			imagePickerDialog.dismiss();
			Intent openGallery = new Intent(Intent.ACTION_PICK);
			openGallery.setType("image/*");
			startActivityForResult(openGallery, 3);
			break;
		}
	}

	/**
	 * This copies until end of stream. It leaves both streams open for the caller to close.
	 */
	static void copyStream(InputStream input, OutputStream output)
			throws IOException {
		byte[] buffer = new byte[1024];
		int bytesRead;
		while ((bytesRead = input.read(buffer)) != -1) {
			output.write(buffer, 0, bytesRead);
		}
	}

	/**
	 * Results other than RESULT_OK are ignored. The camera and gallery cases replace only the
	 * background thumbnail, and the photo in imageView stays the same.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				// Any failure while reading the index or decoding the sticker is swallowed, and no
				// sticker is added.
				try {
					addSticker(BitmapFactory.decodeResource(getResources(),
							stickerIds[data.getExtras().getInt("result")]));
				} catch (Exception e) {

				}
				break;
			case 2:
				// This re-reads the camera output from tempFile and crops it to a screenWidth
				// square before re-blurring.
				thumbnail = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(tempFile.getAbsolutePath()), screenWidth, screenWidth);
				new BlurTask().execute(thumbnail);

				adManager.showAd();
				break;
			case 3:
				try {
					Log.i("", "inOnResult");
					// The picked content is first copied into tempFile, so it is decoded by path
					// the same way as the camera image.
					InputStream in = getContentResolver().openInputStream(
							data.getData());
					FileOutputStream fos = new FileOutputStream(tempFile);
					copyStream(in, fos);
					fos.close();
					in.close();
					thumbnail = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(tempFile.getAbsolutePath()), screenWidth, screenWidth);
					new BlurTask().execute(thumbnail);
					adManager.showAd();
				} catch (Exception e) {
					Log.i("", "inOn=" + e);
				}
				break;
			}

		}
	}

}
