/*
 * A view for choosing a crop region of an image picked by URI. loadImageUri decodes a downsampled,
 * upright bitmap. initialize places a fixed crop rectangle with the screen's aspect ratio and fits
 * that bitmap to cover it. Pinch, drag and fling gestures then move and zoom the bitmap through a
 * single scale-and-translate matrix, which is always clamped so the bitmap keeps covering the
 * rectangle. trimmingImage maps the rectangle back to the image file's own pixels and decodes only
 * that region. The calls must run in this order: setScreenSize, loadImageUri, initialize after
 * layout, then trimmingImage.
 */
package com.dradania.watchplus.view;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Scroller;

import com.dradania.gshockplus.util.Log;
import com.dradania.watchplus.R;

import java.io.IOException;
import java.io.InputStream;

public class SheTrimmingImageView extends View {
    /**
     * Loaded from resources in initView: the colours of the dimmed area outside the crop rectangle
     * and of its grid lines, plus the margins and line width used to place and draw the rectangle.
     */
    private int mColorBackgroundOutsideMask;
    private int mColorTrimmingLine;
    private int mTrimmingTopMargin;
    private int mTrimmingBottomMargin;
    private int mActionbarHeight;
    private int mTrimmingLineWidth;

    private Bitmap mBitmap;
    /**
     * Full image size in pixels, already swapped for a 90 or 270 degree orientation so it
     * describes the upright image.
     */
    private int mBitmapOriginWidth = 0;
    private int mBitmapOriginHeight = 0;
    /**
     * Size of the downsampled, upright bitmap held in mBitmap. Multiplying it by mSampleSize gives
     * roughly the original size.
     */
    private int mBitmapWidth = 0;
    private int mBitmapHeight = 0;
    private int mSampleSize = 0;
    private int mOrientation = 0;
    /**
     * Crop rectangle in view coordinates. It stays empty until initialize runs.
     */
    private Rect mTrimmingRect = new Rect();

    /**
     * Posts the fling animation frames on the thread that created the view.
     */
    private final Handler mHandler = new Handler();

    private int mScreenWidth = 0;
    private int mScreenHeight = 0;

    private Uri mImageUri;
    /**
     * Maps mBitmap pixels to view pixels. It only ever holds an equal x/y scale plus a
     * translation, so MSCALE_X and MTRANS_X/Y fully describe it.
     */
    private Matrix mMatrix = new Matrix();
    /**
     * Smallest zoom at which the bitmap still covers mTrimmingRect. It is set by initialize.
     */
    private float mMinLimitScale = 1.0f;
    private static final int LOAD_SAMPLE_SIZE = 2;
    private static final int SAVE_SAMPLE_SIZE = 2;
    private static final int CLIPPING_BLOCK_NUM = 3;
    private static final int ANIMATION_INTERVAL = 10;

    private ScaleGestureDetector mScaleGestureDetector = null;
    private GestureDetector mGestureDetector = null;
    private Scroller mScroller;

    /**
     * Constructor
     *
     * @param context  (Context)
     */
    public SheTrimmingImageView (Context context) {
        super(context);
        // Field initializers, including both gesture listeners, run before this body, so initView
        // sees them non-null.
        initView(context);
    }

    /**
     * Constructor
     *
     * @param context  (Context)
     * @param attrs  (AttributeSet)
     */
    public SheTrimmingImageView (Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Constructor
     *
     * @param context  (Context)
     * @param attrs  (AttributeSet)
     * @param defStyle  (int)
     */
    public SheTrimmingImageView (Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Returns the loaded bitmap.
     *
     * @return Bitmap
     */
    public Bitmap trimmingBitmap() {
        // Returns the downsampled display bitmap, not the cropped result of trimmingImage.
        return mBitmap;
    }

    /**
     * Load an image and create a bitmap.
     *
     * @param imageUri  (Uri)
     */
    public void loadImageUri(Uri imageUri) {
        mImageUri = imageUri;
        InputStream is = null;

        try {
            // Read first because the orientation decides whether the decoded width and height are
            // swapped.
            mOrientation = getOrientation(mImageUri);

            // Read 1/2 of screen size.
            BitmapFactory.Options options = new BitmapFactory.Options();
            is = getContext().getContentResolver().openInputStream(mImageUri);
            options.inJustDecodeBounds = true;
            options.inScaled = false;

            // With inJustDecodeBounds set, only outWidth and outHeight are filled in and no pixels
            // are allocated.
            BitmapFactory.decodeStream(is, null, options);
            mBitmapOriginWidth = (mOrientation % 180 == 0) ? options.outWidth : options.outHeight;
            mBitmapOriginHeight = (mOrientation % 180 == 0) ? options.outHeight : options.outWidth;

            // The sample size doubles until the upright image fits within half the screen in both
            // directions. For a 4000x3000 image on a 1080x1920 screen: 2 gives 2000>540 and 4
            // gives 1000>540, while 8 gives 500 and 375, so 8 is used. Screen size must be set
            // beforehand; with zero, the loop keeps doubling until the sample exceeds both
            // dimensions.
            options.inSampleSize = LOAD_SAMPLE_SIZE;
            while ((mBitmapOriginWidth / options.inSampleSize > mScreenWidth / LOAD_SAMPLE_SIZE) ||
                    (mBitmapOriginHeight / options.inSampleSize > mScreenHeight / LOAD_SAMPLE_SIZE)) {
                options.inSampleSize *= LOAD_SAMPLE_SIZE;
            }
            mBitmapWidth = mBitmapOriginWidth / options.inSampleSize;
            mBitmapHeight = mBitmapOriginHeight / options.inSampleSize;
            mSampleSize = options.inSampleSize;

            // The bounds pass consumed the stream, so a fresh one is opened for the real decode.
            is.close();
            is = getContext().getContentResolver().openInputStream(mImageUri);

            options.inJustDecodeBounds = false;
            options.inScaled = false;

            Bitmap sampleBitmap = BitmapFactory.decodeStream(is, null, options);
            if (mOrientation == 0) {
                if (mBitmap != null) {
                    mBitmap.recycle();
                    mBitmap = null;
                }
                mBitmap = sampleBitmap;
            } else {
                Matrix matrix = new Matrix();
                matrix.postRotate(mOrientation);
                // Rotates the sampled bitmap upright. options.outWidth and outHeight are the
                // unrotated decoded size from the second pass.
                Bitmap mtxBitmap = Bitmap.createBitmap(sampleBitmap, 0, 0, options.outWidth, options.outHeight, matrix, true);
                // createBitmap may hand back its source unchanged, so the source is recycled only
                // when a new bitmap was made.
                if (mtxBitmap != sampleBitmap) {
                    sampleBitmap.recycle();
                }
                if (mBitmap != null) {
                    mBitmap.recycle();
                    mBitmap = null;
                }
                mBitmap = mtxBitmap;
            }

        } catch (IOException e) {
            Log.w(Log.Tag.OTHER, "catch:", e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Get the clipped bitmap.
     *
     * @param imageUri  (Uri)
     * @return Bitmap
     */
    public Bitmap trimmingImage(Uri imageUri) {
        InputStream is = null;
        Bitmap outBitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();

            is = getContext().getContentResolver().openInputStream(mImageUri);
            BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(is, true);

            options.inJustDecodeBounds = false;
            options.inScaled = false;

            // The rectangle is in the file's stored pixel coordinates, which is the form the
            // region decoder expects.
            Rect trimmingRect = getTrimmingRect(mMatrix, mTrimmingRect);

            // Same doubling rule as loading, applied to the region: its decoded size is kept
            // within half the screen.
            options.inSampleSize = SAVE_SAMPLE_SIZE;
            while ((trimmingRect.width() / options.inSampleSize > mScreenWidth / SAVE_SAMPLE_SIZE) ||
                    (trimmingRect.height() / options.inSampleSize > mScreenHeight / SAVE_SAMPLE_SIZE)) {
                options.inSampleSize *= SAVE_SAMPLE_SIZE;
            }

            Bitmap trimmingBitmap = decoder.decodeRegion(trimmingRect, options);
            decoder.recycle();

            // Chosen so the decoded height maps to half the screen height. For example, an
            // outHeight of 480 on a 1920-pixel screen gives a scale of 2.
            float scale = (float)mScreenHeight / (options.outHeight * 2.0f);

            Matrix matrix = new Matrix();
            // Rotation goes first, so the stored-orientation region comes out upright and is then
            // scaled.
            matrix.postRotate(mOrientation);
            matrix.postScale(scale, scale);

            Bitmap mtxBitmap = Bitmap.createBitmap(trimmingBitmap, 0, 0, options.outWidth, options.outHeight, matrix, true);
            if (mtxBitmap != trimmingBitmap) {
                trimmingBitmap.recycle();
            }

            outBitmap = mtxBitmap;

        } catch (IOException e) {
            Log.w(Log.Tag.OTHER, "catch:", e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
        return outBitmap;
    }

    /**
     * Converts the clipping rectangle on the view into a rectangle on the original image.
     *
     * @param matrix  (Matrix)
     * @param clipRect  (Rect)
     * @return Rect
     */
    private Rect getTrimmingRect(Matrix matrix, Rect clipRect) {
        // Inverts the view matrix, where view = bitmap * scale + move, and then multiplies by
        // mSampleSize to reach full-size pixels. For a clip left of 100, move of 40, scale of 2
        // and sample of 8: (100 - 40) * 8 / 2 = 240.
        RectF clipRectF = new RectF();

        float[] mtxValues = new float[9];
        matrix.getValues(mtxValues);

        float mtxScale = mtxValues[Matrix.MSCALE_X];
        float mtxMoveX = mtxValues[Matrix.MTRANS_X];
        float mtxMoveY = mtxValues[Matrix.MTRANS_Y];

        clipRectF.left = (clipRect.left - mtxMoveX) * mSampleSize/ mtxScale;
        clipRectF.right = clipRectF.left + clipRect.width() * mSampleSize/ mtxScale;
        clipRectF.top = (clipRect.top - mtxMoveY) * mSampleSize/ mtxScale;
        clipRectF.bottom = clipRectF.top + clipRect.height() * mSampleSize/ mtxScale;

        if (mOrientation != 0) {
            Matrix cMat = new Matrix();
            // The region decoder reads the file in its stored orientation, so a rotated rectangle
            // is turned back: move the display image's centre to the origin, rotate by the
            // negative angle, then move to the centre of the stored image, whose width and height
            // are swapped for 90 and 270 degrees.
            cMat.setTranslate(-mBitmapOriginWidth / 2.0f, -0.0f - mBitmapOriginHeight / 2.0f);
            cMat.postRotate(-mOrientation);
            cMat.postTranslate((mOrientation % 180 == 0) ? mBitmapOriginWidth / 2.0f : mBitmapOriginHeight / 2.0f,
                    (mOrientation % 180 == 0) ? mBitmapOriginHeight / 2.0f : mBitmapOriginWidth / 2.0f);
            cMat.mapRect(clipRectF);
        }

        Rect trimmingRect = new Rect();
        // roundOut takes the smallest integer rectangle that encloses the float one, so no
        // fractional edge pixels are dropped.
        clipRectF.roundOut(trimmingRect);

        return trimmingRect;
    }

    /**
     * Initialization.
     *
     * @param context
     */
    private void initView(Context context) {
        Resources r = getResources();
        mColorBackgroundOutsideMask = r.getColor(R.color.she_trimming_outside_mask);
        mColorTrimmingLine = r.getColor(R.color.she_trimming_line_color);
        mTrimmingTopMargin = getResources().getDimensionPixelSize(R.dimen.she_trimming_top_margin);
        mTrimmingBottomMargin = getResources().getDimensionPixelSize(R.dimen.she_trimming_bottom_margin);
        mActionbarHeight = getResources().getDimensionPixelSize(R.dimen.cmn_actionbar_height);
        mTrimmingLineWidth = getResources().getDimensionPixelSize(R.dimen.she_trimming_line_width);

        // Both listeners are fields declared further down the class. Their initializers have
        // already run by the time this is called.
        mScaleGestureDetector = new ScaleGestureDetector(context, onSimpleOnScaleGestureListener);
        mGestureDetector = new GestureDetector(context, onGestureListener);
        mScroller = new Scroller(context);
    }

    /**
     * Limits the scale and position so that the bitmap always covers the clipping rectangle.
     *
     * @param baseMtx  (Matrix)
     * @param mtx  (Matrix)
     * @param minScale  (float)
     * @param clipRect  (Rect)
     * @param wBmp  (int)
     * @param hBmp  (int)
     *
     * @return Matrix
     */
    private Matrix correctClipRect(Matrix baseMtx, Matrix mtx, float minScale, Rect clipRect, int wBmp, int hBmp) {

        float[] mtxValues = new float[9];
        mtx.getValues(mtxValues);

        float m_scale = mtxValues[Matrix.MSCALE_X];
        float m_move_x = mtxValues[Matrix.MTRANS_X];
        float m_move_y = mtxValues[Matrix.MTRANS_Y];

        boolean changed = false;
        // When the proposed scale is too small, minScale is kept and the bounds below use it.
        // Otherwise minScale takes the proposed scale, so the bounds match the matrix.
        if (minScale > m_scale) {
            changed = true;
        } else {
            minScale = m_scale;
        }
        if (m_move_x > mTrimmingRect.left) {
            m_move_x = mTrimmingRect.left;
            changed = true;
        }
        if (m_move_x < clipRect.right - minScale * wBmp) {
            m_move_x = clipRect.right - minScale * wBmp;
            changed = true;
        }
        if (m_move_y > clipRect.top) {
            m_move_y = clipRect.top;
            changed = true;
        }
        if (m_move_y < clipRect.bottom - minScale * hBmp) {
            m_move_y = clipRect.bottom - minScale * hBmp;
            changed = true;
        }
        // The matrix is rebuilt only on a change. Otherwise the proposed matrix is returned as it
        // is, focus-point translation included.
        if (changed) {
            mtx.reset();
            mtx.postScale(minScale, minScale);
            mtx.postTranslate(m_move_x, m_move_y);
        }
        return mtx;
    }

    /**
     * Height and width on the screen.
     *
     * @param screenSize  (Point)
     */
    public void setScreenSize(Point screenSize) {
        mScreenWidth = screenSize.x;
        mScreenHeight = screenSize.y;
    }

    /**
     * Calculate the rectangle for clipping according to the size of the image and
     * the size of the region for clipping.
     */
    public void initialize() {
        // Calculate the rectangle for clipping.
        int viewWidth = getWidth();
        int viewHeight = getHeight();

        // Calculate the clipping area.
        int clmarginTop = mActionbarHeight + mTrimmingTopMargin;
        // Example: with a view height of 1800, action bar of 168, top margin of 40 and bottom
        // margin of 60, the rectangle starts at y=208 and is 1532 high.
        int clHeight = viewHeight - clmarginTop - mTrimmingBottomMargin;
        int clWidth = 0;
        if (mScreenHeight > 0) {
            // The width keeps the screen's aspect ratio. For a 1080x1920 screen: 1532 * 1080 /
            // 1920 = 861 in integer arithmetic, so clmarginLeft is (1080 - 861) / 2 = 109.
            clWidth = clHeight * mScreenWidth /mScreenHeight;
        }
        int clmarginLeft = (viewWidth - clWidth) /2;

        mTrimmingRect = new Rect(clmarginLeft, clmarginTop, clmarginLeft + clWidth, clmarginTop + clHeight);

        float scaleW = 1.0f;
        if (mBitmapWidth > 0) {
            scaleW = (float) clWidth / mBitmapWidth;
        }
        float scaleH = 1.0f;
        if (mBitmapHeight > 0) {
            scaleH = (float) clHeight / mBitmapHeight;
        }

        // Taking the larger ratio makes the bitmap cover the rectangle on both axes. For a 500x375
        // bitmap in 861x1532: max(1.722, 4.085) = 4.085, and the excess width is centred by the
        // offsets below.
        float newScale = Math.max(scaleW, scaleH);
        mMinLimitScale = newScale;

        float newMoveX = clmarginLeft + (clWidth - mBitmapWidth * newScale) * 0.5f;
        float newMoveY = clmarginTop + (clHeight - mBitmapHeight * newScale) * 0.5f;

        mMatrix.reset();
        mMatrix.postScale(newScale, newScale);
        mMatrix.postTranslate(newMoveX, newMoveY);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Selected Image.
        canvas.save();
        Paint paint = new Paint();
        // Drawn first, so the dimmed mask and the grid paint over it.
        canvas.drawBitmap(mBitmap, mMatrix, null);

        // Mask Background.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            canvas.clipRect(mTrimmingRect, Region.Op.XOR);
        } else {
            canvas.clipOutRect(mTrimmingRect);
        }
        paint.setColor(mColorBackgroundOutsideMask);
        // Because of the clip, this fill dims only the area outside the crop rectangle.
        canvas.drawRect(0.0f, 0.0f, getWidth(), getHeight(), paint);
        canvas.restore();

        // Trimming Line
        canvas.save();
        Paint trimPaint= new Paint();
        trimPaint.setColor(mColorTrimmingLine);
        trimPaint.setStrokeWidth(mTrimmingLineWidth);

        float leftClipping = mTrimmingRect.left;
        float rightClipping = mTrimmingRect.right;
        // The inclusive bound draws four lines on each axis: the two borders and two inner lines,
        // splitting the rectangle into a 3x3 grid. For a height of 1532 the integer offsets are 0,
        // 510, 1021 and 1532.
        for (int hIndex = 0; hIndex <= CLIPPING_BLOCK_NUM; hIndex++) {
            float horizonHeamYPos = mTrimmingRect.top + mTrimmingRect.height() * hIndex / CLIPPING_BLOCK_NUM;
            canvas.drawLine(leftClipping, horizonHeamYPos, rightClipping, horizonHeamYPos, trimPaint);
        }

        float topClipping = mTrimmingRect.top;
        float bottomClipping = mTrimmingRect.bottom;
        for (int wIndex = 0; wIndex <= CLIPPING_BLOCK_NUM; wIndex++) {
            float lengthWeamXPos = mTrimmingRect.left + mTrimmingRect.width() * wIndex / CLIPPING_BLOCK_NUM;
            canvas.drawLine(lengthWeamXPos, topClipping, lengthWeamXPos, bottomClipping, trimPaint);
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector is checked before and after it sees the event. The gesture detector
        // only gets events when no pinch was running at either point, so a pinch does not also pan
        // or fling.
        boolean isScaleStart = mScaleGestureDetector.isInProgress();

        mScaleGestureDetector.onTouchEvent(event);
        if (!isScaleStart && !mScaleGestureDetector.isInProgress()) {
            mGestureDetector.onTouchEvent(event);
        }
        // Always claims the event so the rest of the touch stream keeps arriving here.
        return true;
    }

    private ScaleGestureDetector.SimpleOnScaleGestureListener onSimpleOnScaleGestureListener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {

        /** (non-Javadoc)
         * @see android.view.ScaleGestureDetector.SimpleOnScaleGestureListener#onScale(android.view.ScaleGestureDetector)
         */
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Any running fling is stopped, so its animation frames do not overwrite the new zoom.
            if (!mScroller.isFinished()) {
                mScroller.forceFinished(true);
            }

            float scale = detector.getScaleFactor();

            Matrix newMtx = new Matrix(mMatrix);
            // Applies the per-event factor around the pinch focus. The clamp may then change the
            // scale and the translation.
            newMtx.postScale(scale, scale, detector.getFocusX(), detector.getFocusY());
            mMatrix = correctClipRect(mMatrix, newMtx, mMinLimitScale, mTrimmingRect, mBitmapWidth, mBitmapHeight);

            invalidate();

            return true;
        }
    };

    private GestureDetector.OnGestureListener onGestureListener = new GestureDetector.OnGestureListener() {
        /** (non-Javadoc)
         * @see android.view.GestureDetector.OnGestureListener#onDown(android.view.MotionEvent)
         */
        @Override
        public boolean onDown(MotionEvent e) {
            // A new touch stops a fling in progress. The return value is not used, because
            // onTouchEvent always returns true.
            if (!mScroller.isFinished()) {
                mScroller.forceFinished(true);
            }
            return false;
        }

        /** (non-Javadoc)
         * @see android.view.GestureDetector.OnGestureListener#onShowPress(android.view.MotionEvent)
         */
        @Override
        public void onShowPress(MotionEvent e) {
        }

        /** (non-Javadoc)
         * @see android.view.GestureDetector.OnGestureListener#onSingleTapUp(android.view.MotionEvent)
         */
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        /** (non-Javadoc)
         * @see android.view.GestureDetector.OnGestureListener#onScroll(android.view.MotionEvent, android.view.MotionEvent, float, float)
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (!mScroller.isFinished()){
                mScroller.forceFinished(true);
            }

            Matrix newMtx = new Matrix(mMatrix);
            // distanceX and distanceY are the previous position minus the current one, so negating
            // them moves the image with the finger.
            newMtx.postTranslate(-distanceX, -distanceY);
            mMatrix = correctClipRect(mMatrix, newMtx, mMinLimitScale, mTrimmingRect, mBitmapWidth, mBitmapHeight);

            invalidate();

            return true;
        }

        /** (non-Javadoc)
         * @see android.view.GestureDetector.OnGestureListener#onLongPress(android.view.MotionEvent)
         */
        @Override
        public void onLongPress(MotionEvent e) {
        }

        /** (non-Javadoc)
         * @see android.view.GestureDetector.OnGestureListener#onFling(android.view.MotionEvent, android.view.MotionEvent, float, float)
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            float[] mtxValues = new float[9];
            mMatrix.getValues(mtxValues);

            float mtxScale = mtxValues[Matrix.MSCALE_X];
            float mtxMoveX = mtxValues[Matrix.MTRANS_X];
            float mtxMoveY = mtxValues[Matrix.MTRANS_Y];

            // The fling bounds match the translation clamp in correctClipRect for the current
            // scale: x runs from the rectangle's right minus the scaled width up to its left, and
            // the same for y.
            mScroller.fling((int)mtxMoveX, (int)mtxMoveY, (int)velocityX, (int)velocityY,
                    mTrimmingRect.left + mTrimmingRect.width() - (int)(mBitmapWidth * mtxScale), mTrimmingRect.left,
                    mTrimmingRect.top + mTrimmingRect.height() - (int)(mBitmapHeight * mtxScale), mTrimmingRect.top);
            // Each frame reads the scroller's position, rebuilds the matrix at the current scale
            // and clamps it. The frame reposts itself every ANIMATION_INTERVAL ms until the
            // scroller finishes or a new gesture force-finishes it.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mScroller.computeScrollOffset();
                    int currX = mScroller.getCurrX();
                    int currY = mScroller.getCurrY();

                    float[] mtxValues = new float[9];
                    mMatrix.getValues(mtxValues);
                    float mtxScale = mtxValues[Matrix.MSCALE_X];

                    Matrix animationMtx = new Matrix();
                    animationMtx.postScale(mtxScale, mtxScale);
                    animationMtx.postTranslate(currX, currY);

                    mMatrix = correctClipRect(mMatrix, animationMtx, mMinLimitScale, mTrimmingRect, mBitmapWidth, mBitmapHeight);

                    invalidate();

                    if (!mScroller.isFinished()) {
                        mHandler.postDelayed(this, ANIMATION_INTERVAL);
                    }
                }
            });
            return true;
        }
    };

    /**
     * @param orientationUri (Uri)
     * @return Image Rotation angle.
     */
    private int getOrientation(Uri orientationUri) {
        ContentResolver cr = getContext().getContentResolver();
        // Requests only the orientation column for the given URI.
        Cursor cr2 = MediaStore.Images.Media.query(cr, orientationUri, new String[]{MediaStore.Images.ImageColumns.ORIENTATION});
        int orientation = 0;
        // Returns 0 when there is no row or no orientation column. Callers test the result against
        // 0 and modulo 180.
        if (cr2.moveToFirst()) {
            int column_index_image_orientation = cr2.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION);
            if (column_index_image_orientation >= 0) {
                orientation = cr2.getInt(column_index_image_orientation);
            }
        }
        // The cursor is closed on both paths, whether or not a row was found.
        cr2.close();
        return orientation;
    }
}
