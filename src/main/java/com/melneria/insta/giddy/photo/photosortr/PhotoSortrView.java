/*
 * Holds the state of a single touch gesture. touchedItem is fixed at the first finger's down, and
 * every later event works on it until the fingers lift. One finger moves the centre by how far the
 * finger has gone since the drag started. Two fingers change scale and angle relative to their
 * values when the second finger came down, and leave the centre alone. Positions are written
 * straight into the shared items, and invalidate makes the next onDraw show them.
 */
package com.melneria.insta.giddy.photo.photosortr;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.melneria.insta.giddy.photo.MainActivity;
import com.melneria.insta.giddy.photo.MainActivity.ImageTouchListener;
import com.melneria.insta.giddy.photo.items.SortItem;

import java.util.ArrayList;

/**
 * The sticker overlay. It draws the items of the list it is given, the last on top. While
 * MainActivity.overlayMode is set, one finger drags the topmost item under it and a second finger
 * scales and turns that item; otherwise it takes no touch, so the photo beneath gets it.
 **/
public class PhotoSortrView extends View {

	/**
	 * Replaced by the caller's list in loadImages. The view keeps that reference, so items later
	 * added to the list appear on the next draw.
	 */
	private ArrayList<SortItem> items = new ArrayList<SortItem>();
	private final Paint outlinePaint = new Paint();
	private boolean showOutlines;

	/**
	 * Null when the first finger landed on no item; moves then change nothing.
	 */
	private SortItem touchedItem;
	private boolean twoFingers;
	private float downX, downY, startCenterX, startCenterY;
	private float startSpacing, startFingerAngle, startScale, startAngle;

	public PhotoSortrView(Context context, AttributeSet attrs) {
		super(context, attrs);
		outlinePaint.setStyle(Paint.Style.STROKE);
		outlinePaint.setStrokeWidth(2);
		outlinePaint.setColor(Color.YELLOW);
	}

	/** Takes the list to show; items already placed keep their place. */
	public void loadImages(Context context, ArrayList<SortItem> sortItems) {
		// The context argument is not used.
		items = sortItems;
	}

	/** Shows or hides an outline around each item. */
	public void trackballClicked() {
		showOutlines = !showOutlines;
		invalidate();
	}

	/**
	 * An item new to the view is placed at its centre at the item's own size when first drawn, as
	 * the view may have no size yet when the item is added.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		for (SortItem item : items) {
			if (!item.isPlaced())
				item.setPosition(getWidth() / 2f, getHeight() / 2f, 1, 0);
			item.draw(canvas, showOutlines ? outlinePaint : null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!MainActivity.overlayMode)
			return false;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			touchedItem = null;
			// Searching from the end finds the topmost item, because later items are drawn over
			// earlier ones.
			for (int i = items.size() - 1; i >= 0 && touchedItem == null; i--) {
				if (items.get(i).containsPoint(event.getX(), event.getY()))
					touchedItem = items.get(i);
			}
			startDrag(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// Only the second finger starts a pinch; a third finger coming down changes nothing.
			if (touchedItem != null && event.getPointerCount() == 2) {
				twoFingers = true;
				startSpacing = ImageTouchListener.spacing(event);
				startFingerAngle = ImageTouchListener.rotation(event);
				startScale = touchedItem.getScale();
				startAngle = touchedItem.getAngle();
			}
			break;
		case MotionEvent.ACTION_POINTER_UP: {
			// The finger that stays goes on dragging from where it is.
			twoFingers = false;
			// Re-basing the drag on the remaining finger and the item's current centre keeps the
			// item from jumping by the distance between the two fingers.
			int staying = event.getActionIndex() == 0 ? 1 : 0;
			startDrag(event.getX(staying), event.getY(staying));
			break;
		}
		case MotionEvent.ACTION_MOVE:
			if (touchedItem == null)
				break;
			if (twoFingers) {
				// Distances of 10 pixels or less at the start would give a wild ratio, so the
				// scale then stays.
				float scale = startSpacing > 10f ? startScale * ImageTouchListener.spacing(event) / startSpacing
						: touchedItem.getScale();
				touchedItem.setPosition(touchedItem.getCenterX(), touchedItem.getCenterY(), scale,
						startAngle + ImageTouchListener.rotation(event) - startFingerAngle);
			} else {
				// Example: the item's centre is 160, the down was at x 150 and the finger is now
				// at 250. The new centre is 160 + 250 − 150 = 260.
				touchedItem.setPosition(startCenterX + event.getX() - downX, startCenterY + event.getY() - downY,
						touchedItem.getScale(), touchedItem.getAngle());
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			touchedItem = null;
			twoFingers = false;
			break;
		}
		// Returning true keeps the gesture's later events coming to this view, even when the down
		// hit no item.
		return true;
	}

	private void startDrag(float x, float y) {
		// Records the finger and, when an item is held, that item's centre at this moment. Move
		// events measure from both.
		downX = x;
		downY = y;
		if (touchedItem != null) {
			startCenterX = touchedItem.getCenterX();
			startCenterY = touchedItem.getCenterY();
		}
	}
}
