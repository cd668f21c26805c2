/*
 * An ImageView that lets the user move and resize a crop rectangle over its displayed image, then
 * cuts the matching region out of the bitmap. On touch down, the touch point is classified against
 * the rectangle as an edge, a corner, inside or outside. Moves beyond a small slop then resize or
 * shift a copy of the rectangle, and the copy is committed only if it stays inside the on-screen
 * image bounds and keeps a minimum size. A pinch scales the rectangle about its center, and a
 * scroll during a pinch moves it. The crop rectangle, image bounds, slops and touch points are
 * static, so every instance shares them; layout changes recompute the bounds and reset the
 * rectangle.
 */
package com.app.beautycam.ui.edit.view.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import com.app.beautycam.ui.edit.EditActivity;

/**
 * This view is used to crop any given image.
 */


public class CropView extends ImageView
{

	/**
	 * Touch-target codes returned by getAffectedSide, stored in touchAffectedSide and switched on
	 * by adjustRectangle.
	 */
	private static final int OUTSIDE = -1;
	private static final int DRAG = 0;
	private static final int LEFT = 1;
	private static final int TOP = 2;
	private static final int RIGHT = 3;
	private static final int BOTTOM = 4;
	private static final int LEFT_TOP = 5;
	private static final int LEFT_BOTTOM = 6;
	private static final int RIGHT_TOP = 7;
	private static final int RIGHT_BOTTOM = 8;
	/**
	 * Factors used by scaleInitialCrop: a fixed-proportion rectangle keeps its fitted size, while
	 * a free crop shrinks to half about its center.
	 */
	private static final float SCALE_INITIAL_CROP = 1f;
	private static final float SCALE_INITIAL_CROP_FREE = 0.5f;
	private static final int MIN_WIDTH = 5;
	private static final int MIN_HEIGHT = 5;
	/**
	 * Dp values converted to pixels in initCropView; touchSlop is both the hit distance around
	 * edges and the minimum width and height a committed rectangle may have.
	 */
	private static final int TOUCHSLOP_DP = 20;
	private static final int DRAG_SLOP_DP = 4;
	/**
	 * Shared by all instances; resetPoints replaces this object when a proportion is set, so a
	 * reference taken earlier from getCropRect can go stale.
	 */
	private static RectF cropRect = new RectF(-1, -1, -1, -1);
	private static int touchSlop = 10;
	private static int dragSlop = 10;
	private static Point previous;
	private static Point pointDown;
	private static int touchAffectedSide = -1;
	/**
	 * On-screen bounds of the scaled image, set by initImageRect; it must be set before any touch,
	 * scale or crop code reads it.
	 */
	private static RectF imageRect;
	private GestureDetector gestureDetector;
	private ScaleGestureDetector scaleGestureDetector;
	private Paint paint = new Paint();
	/**
	 * Width divided by height; 0 means a free crop and skips every aspect-ratio correction.
	 */
	private float proportion = 4 / 3f;
	/**
	 * Becomes true only after the finger moves more than dragSlop from pointDown, so small jitter
	 * after touch down does not resize anything.
	 */
	private boolean isInEditMode = false;
	/**
	 * Set in onScaleBegin and cleared when the last pointer lifts; while set, single-touch edge
	 * editing is skipped and scrolls move the whole rectangle.
	 */
	private boolean isScale = false;

	/**
	 * 
	 * @return RectF: cropRect on screen
	 */
	public static RectF getCropRect()
	{
		// Returns the live shared rectangle rather than a copy, so changes by a caller affect the
		// view.
		return cropRect;
	}

	/**
	 * Instantiates a new crop image view.
	 * 
	 * @param context
	 *            the context
	 */
	public CropView(Context context)
	{
		super(context);
		initCropView();
	}

	/**
	 * Instantiates a new crop image view.
	 * 
	 * @param context
	 *            the context
	 * @param attrs
	 *            the attrs
	 */
	public CropView(Context context, AttributeSet attrs)
	{
		super(context, attrs, 0);
		initCropView();
	}

	/**
	 * Instantiates a new crop image view.
	 * 
	 * @param context
	 *            the context
	 * @param attrs
	 *            the attrs
	 * @param defStyle
	 *            the def style
	 */
	public CropView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initCropView();
	}


	/**
	 * Tests the touch against each edge within touchSlop, checking corners before single edges.
	 * Example: touchSlop 20 and cropRect (100,100,300,300): a touch at (110,290) is near both left
	 * and bottom, giving LEFT_BOTTOM; a touch at (200,200) gives DRAG.
	 */
	private static int getAffectedSide(float x, float y)
	{
		boolean isOutside = !isActionInsideRectangle(x, y);
		boolean isLeft = (x >= cropRect.left - touchSlop)
				&& x <= cropRect.left + touchSlop;
		boolean isRight = (x >= cropRect.right - touchSlop)
				&& x <= cropRect.right + touchSlop;
		boolean isTop = (y >= cropRect.top - touchSlop)
				&& y <= cropRect.top + touchSlop;
		boolean isBottom = (y >= cropRect.bottom - touchSlop)
				&& y <= cropRect.bottom + touchSlop;
		boolean isDrag = (x >= cropRect.left - touchSlop)
				&& x <= cropRect.right + touchSlop
				&& (y >= cropRect.top - touchSlop && y <= cropRect.bottom
						+ touchSlop);
		int rv = -1;
		if (isOutside)
		{
			rv = OUTSIDE;
		}
		else if (isLeft && isTop)
		{
			rv = LEFT_TOP;
		}
		else if (isLeft && isBottom)
		{
			rv = LEFT_BOTTOM;
		}
		else if (isRight && isTop)
		{
			rv = RIGHT_TOP;
		}
		else if (isRight && isBottom)
		{
			rv = RIGHT_BOTTOM;
		}
		else if (isRight)
		{
			rv = RIGHT;
		}
		else if (isLeft)
		{
			rv = LEFT;
		}
		else if (isTop)
		{
			rv = TOP;
		}
		else if (isBottom)
		{
			rv = BOTTOM;
		}
		else if (isDrag)
		{
			rv = DRAG;
		}
		else
		{
			rv = OUTSIDE;
		}
		return rv;
	}

	private static boolean isActionInsideRectangle(float x, float y)
	{
		return (x >= cropRect.left - touchSlop)
				&& x <= cropRect.right + touchSlop
				&& (y >= cropRect.top - touchSlop && y <= cropRect.bottom
						+ touchSlop);
	}

	/**
	 * Builds a candidate from the current rectangle and the touch point, then commits it only if
	 * it lies inside imageRect and both sides are at least touchSlop; otherwise this move leaves
	 * the rectangle unchanged. For an edge, the touched edge jumps to the finger and is clamped to
	 * the image. With a proportion set, the other dimension is then grown or shrunk evenly about
	 * the center, and the amount is shifted to the opposite side wherever a side would pass the
	 * image boundary.
	 */
	private void adjustRectangle(int x, int y)
	{

		float movementX;
		float movementY;
		RectF temp = new RectF(cropRect);
		switch (touchAffectedSide)
		{
		// Moves by the delta since the previous event and clips each axis, so the rectangle stops
		// at the image edge instead of being rejected.
		case DRAG:
			// drag the cropRect
			movementX = x - previous.x;
			movementY = y - previous.y;

			if (temp.left + movementX <= imageRect.left)
				movementX = imageRect.left - temp.left;
			if (temp.right + movementX >= imageRect.right)
				movementX = imageRect.right - temp.right;
			if (temp.top + movementY <= imageRect.top)
				movementY = imageRect.top - temp.top;
			if (temp.bottom + movementY >= imageRect.bottom)
				movementY = imageRect.bottom - temp.bottom;
			
			temp.left += movementX;
			temp.top += movementY;
			temp.right += movementX;
			temp.bottom += movementY;
			
			break;
		case LEFT:
			// movementX is left minus x, so subtracting it puts the left edge exactly at x.
			movementX = -x + cropRect.left;
			// apply the changes
			temp.left -= movementX;
			normolizeRect(temp);

			if (proportion != 0)
			{
				// Example: proportion 4/3, width 400 and height 250 give heightDiff 50, split 25
				// up and 25 down; if the top is only 10 below the image top, the top takes 10 and
				// the bottom takes 40.
				float heightDiff = ((temp.width() / proportion) - temp
						.height());
				float addUpHeight = heightDiff / 2;
				float addBottomHeight = heightDiff / 2;

				if (temp.top - addUpHeight < imageRect.top)
				{
					addUpHeight = temp.top - imageRect.top;
					addBottomHeight = heightDiff - addUpHeight;
				}
				if (temp.bottom + addBottomHeight > imageRect.bottom)
				{
					addBottomHeight = imageRect.bottom - temp.bottom;
					addUpHeight = heightDiff - addBottomHeight;
				}
				temp.top -= addUpHeight;
				temp.bottom += addBottomHeight;
			}
			break;
		case TOP:
			movementY = -y + cropRect.top;
			// apply the changes
			temp.top -= movementY;
			normolizeRect(temp);

			if (proportion != 0)
			{
				// Width needed to keep the proportion at the new height, spread left and right in
				// the same way as the vertical case.
				float widthDiff = temp.height() * proportion - temp.width();
				float addLeftWidth = (widthDiff / 2);
				float addRightWidth = (widthDiff / 2);

				if (temp.left - addLeftWidth < imageRect.left)
				{
					addLeftWidth = temp.left - imageRect.left;
					addRightWidth = widthDiff - addLeftWidth;
				}
				if (temp.right + addRightWidth > imageRect.right)
				{
					addRightWidth = imageRect.right - temp.right;
					addLeftWidth = widthDiff - addRightWidth;
				}

				temp.left -= addLeftWidth;
				temp.right += addRightWidth;
			}
			break;
		case RIGHT:

			movementX = -x + cropRect.right;
			// apply the changes
			temp.right -= movementX;
			normolizeRect(temp);

			if (proportion != 0)
			{
				float heightDiff = ((temp.width() / proportion) - temp
						.height());
				float addUpHeight = heightDiff / 2;
				float addBottomHeight = heightDiff / 2;

				if (temp.top - addUpHeight < imageRect.top)
				{
					addUpHeight = temp.top - imageRect.top;
					addBottomHeight = heightDiff - addUpHeight;
				}
				if (temp.bottom + addBottomHeight > imageRect.bottom)
				{
					addBottomHeight = imageRect.bottom - temp.bottom;
					addUpHeight = heightDiff - addBottomHeight;
				}
				temp.top -= addUpHeight;
				temp.bottom += addBottomHeight;
			}
			break;
		case BOTTOM:
			movementY = -y + cropRect.bottom;
			// apply the changes
			temp.bottom -= movementY;
			normolizeRect(temp);
			if (proportion != 0)
			{
				float widthDiff = temp.height() * proportion - temp.width();

				float addLeftWidth = (widthDiff / 2);
				float addRightWidth = (widthDiff / 2);
				if (temp.left - addLeftWidth < imageRect.left)
				{
					addLeftWidth = temp.left - imageRect.left;
					addRightWidth = (widthDiff) - addLeftWidth;
				}
				if (temp.right + addRightWidth > imageRect.right)
				{
					addRightWidth = imageRect.right - temp.right;
					addLeftWidth = widthDiff - addRightWidth;
				}
				temp.left -= addLeftWidth;
				temp.right += addRightWidth;

			}
			break;
		case LEFT_TOP:

			movementX = -x + cropRect.left;
			movementY = -y + cropRect.top;
			// apply the changes
			temp.left -= movementX;
			temp.top -= movementY;
			normolizeRect(temp);

			if (proportion != 0)
			{

				// The largest proportioned rectangle inside the dragged one is anchored at the
				// opposite corner, so the corner not being dragged stays fixed.
				RectF innerRect = getRectWithProportionIside(temp, proportion);
				temp.left = temp.right - innerRect.width();
				temp.top = temp.bottom - innerRect.height();
			}
			else
			{
				// In free mode, if an axis fell below touchSlop, that axis's move is undone and
				// the edge returns to its previous position.
				if (temp.width() < touchSlop)
					temp.left += movementX;
				if (temp.height() < touchSlop)
					temp.top += movementY;
			}
			break;
		case LEFT_BOTTOM:

			movementX = -x + cropRect.left;
			movementY = -y + cropRect.bottom;
			// apply the changes
			temp.left -= movementX;
			temp.bottom -= movementY;
			normolizeRect(temp);

			if (proportion != 0)
			{
				RectF innerRect = getRectWithProportionIside(temp, proportion);
				temp.left = temp.right - innerRect.width();
				temp.bottom = temp.top + innerRect.height();
			}
			else
			{
				if (temp.width() < touchSlop)
					temp.left += movementX;
				if (temp.height() < touchSlop)
					temp.bottom += movementY;
			}
			break;
		case RIGHT_TOP:

			movementX = -x + cropRect.right;
			movementY = -y + cropRect.top;
			// apply the changes
			temp.right -= movementX;
			temp.top -= movementY;
			normolizeRect(temp);

			if (proportion != 0)
			{

				RectF innerRect = getRectWithProportionIside(temp, proportion);
				temp.right = temp.left + innerRect.width();
				temp.top = temp.bottom - innerRect.height();
			}
			else
			{
				if (temp.width() < touchSlop)
					temp.right += movementX;
				if (temp.height() < touchSlop)
					temp.top += movementY;
			}
			break;
		case RIGHT_BOTTOM:

			movementX = -x + cropRect.right;
			movementY = -y + cropRect.bottom;
			// apply the changes
			temp.right -= movementX;
			temp.bottom -= movementY;

			normolizeRect(temp);

			if (proportion != 0)
			{

				RectF innerRect = getRectWithProportionIside(temp, proportion);
				temp.right = temp.left + innerRect.width();
				temp.bottom = temp.top + innerRect.height();

			}
			else
			{
				if (temp.width() < touchSlop)
					temp.right += movementX;
				if (temp.height() < touchSlop)
					temp.bottom += movementY;
			}
			break;
		default:
			break;
		}
		// This guard is the single place where edge and corner edits are committed.
		if (isInImageRange(temp) && temp.width() >= touchSlop
				&& temp.height() >= touchSlop)
			cropRect.set(temp);
		return;
	}

	/**
	 * Gets the bitmap of the cropped area. It always match with what you see on
	 * screen.
	 * 
	 * @return Bitmap: the bitmap cropped
	 */
	public Bitmap getCroppedImage()
	{
		// The source is the drawable's bitmap when it is a BitmapDrawable; otherwise it is
		// EditActivity's bitmap if it is not recycled; otherwise a 1x1 bitmap is returned.
		Bitmap rv = null;
		if ((getDrawable() != null)
				&& (getDrawable() instanceof android.graphics.drawable.BitmapDrawable))
		{
			BitmapDrawable bd = (BitmapDrawable) getDrawable();
			rv = bd.getBitmap();
		}
		if (rv == null)
		{
			// try get the bitmap from another way
			if (this.getContext() instanceof EditActivity)
			{
				Bitmap tmp = ((EditActivity)this.getContext()).getBitmap();
				if (tmp != null && !tmp.isRecycled())
				{
					rv = tmp;
				}
			}
		}
		
		// something is wrong, return 1px x 1px Bitmap
		if (rv == null)
		{
			rv = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		}
		else
		{
			// Scales the crop fractions to bitmap pixels. Example: fractions 0.25 and 0.75 on a
			// width of 800 give left 200 and width 400.
			int totalWidth = rv.getWidth();
			int totalHeight = rv.getHeight();

			RectF percentageCrop = getCropRectPercentage();
			percentageCrop.top *= totalHeight;
			percentageCrop.bottom *= totalHeight;
			percentageCrop.left *= totalWidth;
			percentageCrop.right *= totalWidth;

			int widthResut = (int) percentageCrop.width();
			int heightResult = (int) percentageCrop.height();
			// Keeps left plus width within the bitmap, because Bitmap.createBitmap throws when the
			// region exceeds the source.
			if ((widthResut + percentageCrop.left) >= totalWidth)
			{
				widthResut = (int) (totalWidth - percentageCrop.left);
			}
			if ((heightResult + percentageCrop.top) >= totalHeight)
			{
				heightResult = (int) (totalHeight - percentageCrop.top);
			}

			// A zero or negative size falls back to the full dimension starting at 0.
			if (heightResult <= 0)
			{
				percentageCrop.top = 0;
				heightResult = totalHeight;
			}
			if (widthResut <= 0)
			{
				percentageCrop.left = 0;
				widthResut = totalWidth;
			}
			
			rv = Bitmap.createBitmap(rv, (int) percentageCrop.left,
					(int) percentageCrop.top, widthResut, heightResult);
		}
		return rv;
	}

	/**
	 * Translates cropRect so the image's top-left corner becomes the origin, then divides by the
	 * image size. Vertical values are shifted by imageRect.top, held in originalLeft, and
	 * horizontal values by imageRect.left, held in originalTop. Example: imageRect
	 * (40,100,440,400) and cropRect (140,175,340,325) give (0.25,0.25,0.75,0.75).
	 */
	private RectF getCropRectPercentage()
	{
		RectF imageRectTemp = new RectF(imageRect);
		RectF cropRectTemp = new RectF(cropRect);
		float originalLeft = imageRectTemp.top;
		float originalTop = imageRectTemp.left;
		float originalWidth = imageRectTemp.width();
		float originalHeight = imageRectTemp.height();

		imageRectTemp.top -= originalLeft;
		imageRectTemp.bottom -= originalLeft;
		imageRectTemp.left -= originalTop;
		imageRectTemp.right -= originalTop;

		cropRectTemp.top -= originalLeft;
		cropRectTemp.bottom -= originalLeft;
		cropRectTemp.right -= originalTop;
		cropRectTemp.left -= originalTop;

		cropRectTemp.left /= originalWidth;
		cropRectTemp.right /= originalWidth;
		cropRectTemp.top /= originalHeight;
		cropRectTemp.bottom /= originalHeight;

		return cropRectTemp;
	}

	private double getDistanceDots(Point point, float x, float y)
	{
		return Math.abs(Math.sqrt((point.x - x) * (point.x - x) + (point.y - y)
				* (point.y - y)));
	}

	/**
	 * Returns the largest rectangle with the given width-to-height ratio centered in the given
	 * one; both parameters shadow the fields. Example: 400x300 with 16/9 gives hProp 225, which
	 * fits, so the result spans the full width with height 225 centered. If neither branch
	 * applies, the result is an empty rectangle at the origin.
	 */
	private RectF getRectWithProportionIside(RectF imageRect, float proportion)
	{
		RectF cropRect = new RectF();
		float w = imageRect.width();
		float h = imageRect.height();
		float wProp = h * proportion;
		float hProp = w / proportion;

		if (hProp <= h)
		{
			cropRect.left = imageRect.left;
			cropRect.right = imageRect.right;
			cropRect.top = imageRect.centerY() - hProp / 2;
			cropRect.bottom = imageRect.centerY() + hProp / 2;
		}
		else 
		if (wProp <= w)
		{
			cropRect.top = imageRect.top;
			cropRect.bottom = imageRect.bottom;
			cropRect.left = imageRect.centerX() - wProp / 2;
			cropRect.right = imageRect.centerX() + wProp / 2;
		}
		return cropRect;
	}

	/**
	 * Called by every constructor; it resets the shared static state, so the most recently built
	 * instance defines it.
	 */
	private void initCropView()
	{
		scaleGestureDetector = new ScaleGestureDetector(getContext(),
				scaleListener);
		gestureDetector = new GestureDetector(getContext(), scrollListener);

		paint.setColor(Color.WHITE);
		paint.setStyle(Style.STROKE);
		paint.setStrokeWidth(3);

		cropRect = new RectF(-1, -1, -1, -1);
		previous = new Point();
		pointDown = new Point();
		touchSlop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
						TOUCHSLOP_DP, getResources().getDisplayMetrics());
		dragSlop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				DRAG_SLOP_DP, getResources().getDisplayMetrics());
	}

	/**
	 * Without a drawable, the bounds are the whole view. Otherwise the bounds are the intrinsic
	 * size times the matrix scale, centered in the view. Example: 1000x750 at scale 0.4 in a
	 * 480x600 view gives (40,150,440,450).
	 */
	private void initImageRect()
	{
		if (this.getDrawable() == null)
		{
			imageRect = new RectF(0, 0, getWidth(), getHeight());
		}
		else
		{
			float[] f = new float[9];
			getImageMatrix().getValues(f);
			int imageScaledWidth = Math.round(getDrawable().getIntrinsicWidth()
					* f[Matrix.MSCALE_X]);
			int imageScaledHeight = Math.round(getDrawable()
					.getIntrinsicHeight() * f[Matrix.MSCALE_Y]);
			Point center = new Point();
			center.set(getWidth() / 2, getHeight() / 2);
			imageRect = new RectF(center.x - imageScaledWidth / 2, center.y
					- imageScaledHeight / 2, center.x + imageScaledWidth / 2,
					center.y + imageScaledHeight / 2);
		}
	}

	private boolean isInImageRange(PointF point)
	{
		// Coordinates are truncated to ints before the containment test.
		return imageRect.contains((int) point.x, (int) point.y);
	}

	private boolean isInImageRange(RectF rect)
	{
		return imageRect.contains(rect);
	}

	/**
	 * Clamps each side into imageRect independently; it does not ensure left stays below right.
	 */
	private void normolizeRect(RectF temp)
	{
		if (temp.left < imageRect.left)
		{
			temp.left = imageRect.left;
		}
		if (temp.top < imageRect.top)
		{
			temp.top = imageRect.top;
		}
		if (temp.right > imageRect.right)
		{
			temp.right = imageRect.right;
		}
		if (temp.bottom > imageRect.bottom)
		{
			temp.bottom = imageRect.bottom;
		}
	}

	private ScaleGestureDetector.OnScaleGestureListener scaleListener = new ScaleGestureDetector.OnScaleGestureListener()
	{

		@Override
		public void onScaleEnd(ScaleGestureDetector detector)
		{
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector)
		{

			// Scales about the center by the detector's factor, then shifts the rectangle back
			// inside wherever a side crossed the image, keeping its size. Example: factor 1.1 on
			// 200x150 moves each side out by 10 and 7.5. A result larger than the image stays
			// outside after the shifts and is rejected.
			RectF temp = new RectF(cropRect);
			float width = temp.width();
			float height = temp.height();

			PointF pp = new PointF(temp.centerX(), temp.centerY());

			float widthNew = temp.width() * detector.getScaleFactor();
			float heightNew = temp.height() * detector.getScaleFactor();

			float diffX = (widthNew - width);
			float diffY = (heightNew - height);

			temp.left -= diffX / 2;
			temp.right += diffX / 2;
			temp.top -= diffY / 2;
			temp.bottom += diffY / 2;

			if (temp.top < imageRect.top)
			{
				temp.bottom += (imageRect.top - temp.top);
				temp.top = imageRect.top;
			}

			if (temp.bottom > imageRect.bottom)
			{
				temp.top -= (temp.bottom - imageRect.bottom);
				temp.bottom = imageRect.bottom;
			}
			if (temp.left < imageRect.left)
			{
				temp.right += (imageRect.left - temp.left);
				temp.left = imageRect.left;
			}

			if (temp.right > imageRect.right)
			{
				temp.left -= (temp.right - imageRect.right);
				temp.right = imageRect.right;
			}

			if ((isInImageRange(temp) && temp.width() >= touchSlop)
					&& temp.height() >= touchSlop)
				cropRect.set(temp);

			invalidate();

			return true;
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector)
		{
			isScale = true;
			return true;
		}
	};

	private GestureDetector.OnGestureListener scrollListener = new GestureDetector.SimpleOnGestureListener()
	{

		// Acts only during a pinch; distanceX and distanceY are the previous position minus the
		// current one, so subtracting them moves the rectangle with the fingers.
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY)
		{
			if (isScale)
			{
				RectF temp = new RectF(cropRect);
				temp.left -= distanceX;
				temp.right -= distanceX;
				temp.top -= distanceY;
				temp.bottom -= distanceY;
				if ((isInImageRange(temp) && temp.width() >= touchSlop)
						&& temp.height() >= touchSlop)
					cropRect.set(temp);
				invalidate();
			}
			return true;
		};
	};

	@Override
	protected void onDraw(Canvas canvas)
	{
		// Drawing errors are caught and printed instead of propagating.
		try
		{
			super.onDraw(canvas);
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}

	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
		// On a size or position change, fits the rectangle to the new image bounds first, and only
		// then applies the initial scale about the new center.
		if (changed)
		{
			resetPoints();
			scaleInitialCrop();
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Both detectors see every event before the single-touch logic, so onScaleBegin can set
		// isScale for this same event.
		scaleGestureDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);

		if (!isScale)
		{
			int eventaction = event.getAction();
			switch (eventaction)
			{
			case MotionEvent.ACTION_DOWN:// touch down so check which side
				// of the crop area is touched
				isInEditMode = false;
				touchAffectedSide = getAffectedSide(event.getX(),
						event.getY());
				previous.set((int) event.getX(), (int) event.getY());
				pointDown.set((int) event.getX(), (int) event.getY());
				break;

			case MotionEvent.ACTION_MOVE:
				// Edit mode latches once the finger is beyond dragSlop and stays on until the
				// touch is released.
				if (dragSlop < getDistanceDots(pointDown, event.getX(),
						event.getY()))
				{
					isInEditMode = true;
				}
				if (isInEditMode)
				{
					adjustRectangle((int) event.getX(), (int) event.getY());
					invalidate();
				}
				// previous is updated on every move, even before edit mode starts, so the first
				// adjustment uses the delta from the last event rather than from touch down.
				previous.set((int) event.getX(), (int) event.getY());

				break;

			case MotionEvent.ACTION_UP:
				// touchAffectedSide is kept; only the points and edit mode are cleared.
				previous = new Point();
				pointDown = new Point();
				isInEditMode = false;

				break;
			default:
				break;
			}
		}
		else if (event.getPointerCount() == 1
				&& (event.getAction() == MotionEvent.ACTION_UP
				|| event.getAction() == MotionEvent.ACTION_CANCEL
				|| event.getAction() == MotionEvent.ACTION_OUTSIDE))
		{
			isScale = false;
			previous = new Point();
			pointDown = new Point();
			isInEditMode = false;
		}
		else
		{
			previous = new Point();
			pointDown = new Point();
			isInEditMode = false;
		}

		return true;
	}

	/**
	 * reset points of crop area to initial crop
	 */
	public void resetPoints()
	{
		// Recomputes the image bounds; a free crop fills the whole image, while a proportion takes
		// the largest fitting rectangle, which replaces the cropRect object.
		initImageRect();
		if (proportion == 0)
		{
			cropRect.set(imageRect);
		}
		else
		{
			cropRect = getRectWithProportionIside(imageRect, proportion);
		}
	}

	public void scaleInitialCrop()
	{
		// Example: a free crop of 400x300 becomes 200x150 with the same center; a factor of 1
		// leaves a proportioned rectangle unchanged.
		float scale;
		if (proportion == 0)
			scale = SCALE_INITIAL_CROP_FREE;

		else
			scale = SCALE_INITIAL_CROP;
		Matrix m = new Matrix();
		m.setScale(scale, scale, cropRect.centerX(), cropRect.centerY());
		m.mapRect(cropRect);
	}

	/**
	 * The ratio the crop area keeps, 0 for a free crop
	 * 
	 * @param proportion
	 *            (width/height)
	 */
	public void setProportion(float proportion)
	{
		// Does not recompute the rectangle; the new ratio takes effect at the next resetPoints or
		// edge resize.
		this.proportion = proportion;
	}

}
