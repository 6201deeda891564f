/*
 * Animates up to six bitmaps, each set by layout attributes, so that they circle the centre of the
 * view while their distance from it swings back and forth like a spring. The bitmaps are decoded
 * and placed in initCircle, which runs at the first layout after attach and again whenever
 * animation is turned off, so positions go back to where they started. Each onDraw draws the
 * bitmaps, then advances them one step with stepCircle and asks for another draw, so motion keeps
 * going only while the view keeps redrawing. The Circle state is shared by these paths, and the
 * methods that touch it lock on the view. The bitmaps are recycled when the view leaves its
 * window.
 */
package com.dradania.watchplus.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import com.dradania.gshockplus.util.Log;
import com.dradania.watchplus.R;

public class SheBackgroundAnimationLayerView extends View
{
	private static final boolean PRINT_FPS = false;
	private static final int FPS = 30;
	private static final int FRAME_DURATION_MS = 1000 / FPS;
	private static final int FPS_MEASURE_DURATION = 3000;
	
	/**
	 * When true, each onDraw moves every circle one step and schedules the next draw; when false
	 * the circles stay at their initial positions.
	 */
	private boolean mAnimationEnabled = true;
	
	private static final float TEXT_SIZE_DEBUG_INFO = 30.0f;
	
	/**
	 * A slot stays null unless its bitmapNNResource attribute is set, and every loop over the
	 * slots skips nulls; circle 6 is drawn first and circle 1 last, so circle 1 ends up on top.
	 */
	private Circle mCircle1;
	private Circle mCircle2;
	private Circle mCircle3;
	private Circle mCircle4;
	private Circle mCircle5;
	private Circle mCircle6;
	
	/**
	 * 描画時の背景属性
	 */
	private final Paint mPaintAnimLayer = new Paint();
	
	// デバッグ系
	
	private Paint mDebugPaint;
	
	/**
	 * スクリーンの高さ
	 */
	private int mScreenHeight;
	
	/**
	 * Frames counted since mFpsMeasureStartTime; once more than 3000 ms have passed it is reset to
	 * 0, so the next onDraw starts a new window.
	 */
	private int mDrawCount;
	
	private volatile long mFpsMeasureStartTime;
	
	// FPS表示用
	private int mLastFps10 = -1;
	
	/**
	 * Kept in a field so that the callback can unregister itself.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener;
	
	public SheBackgroundAnimationLayerView(final Context context)
	{
		super(context);
	}
	
	public SheBackgroundAnimationLayerView(final Context context, final AttributeSet attrs)
	{
		super(context, attrs);
		init(attrs, 0);
	}
	
	public SheBackgroundAnimationLayerView(final Context context, final AttributeSet attrs, final int defStyle)
	{
		super(context, attrs, defStyle);
		init(attrs, defStyle);
	}
	
	/**
	 * Only the two- and three-argument constructors call this, so a view built with just a Context
	 * has no circles and draws nothing.
	 */
	private synchronized void init(final AttributeSet attrs, final int defStyle)
	{
		Log.d(Log.Tag.OTHER, "SheBackgroundAnimationLayerView#init");
		
		final Paint paint = new Paint();
		mDebugPaint = paint;
		paint.setColor(0xFF0000FF);
		paint.setAntiAlias(true);
		paint.setTextSize(TEXT_SIZE_DEBUG_INFO);
		
		final TypedArray styler =
		this.getContext().obtainStyledAttributes(attrs, R.styleable.SheBackgroundView, defStyle, 0);
		if (styler.hasValue(R.styleable.SheBackgroundView_bitmap01Resource))
		{
			mCircle1 = new Circle();
			mCircle1.mBitmapResId = styler.getResourceId(R.styleable.SheBackgroundView_bitmap01Resource, 0);
			// The X and Y values are percentages of the view's width and height and mark where the
			// bitmap's centre goes; for example, 25 on a 400 px wide view puts the centre at x =
			// 100.
			mCircle1.mInitPosX = styler.getFloat(R.styleable.SheBackgroundView_bitmap01XPercentage, 0);
			mCircle1.mInitPosY = styler.getFloat(R.styleable.SheBackgroundView_bitmap01YPercentage, 0);
		}
		if (styler.hasValue(R.styleable.SheBackgroundView_bitmap02Resource))
		{
			mCircle2 = new Circle();
			mCircle2.mBitmapResId = styler.getResourceId(R.styleable.SheBackgroundView_bitmap02Resource, 0);
			mCircle2.mInitPosX = styler.getFloat(R.styleable.SheBackgroundView_bitmap02XPercentage, 0);
			mCircle2.mInitPosY = styler.getFloat(R.styleable.SheBackgroundView_bitmap02YPercentage, 0);
		}
		if (styler.hasValue(R.styleable.SheBackgroundView_bitmap03Resource))
		{
			mCircle3 = new Circle();
			mCircle3.mBitmapResId = styler.getResourceId(R.styleable.SheBackgroundView_bitmap03Resource, 0);
			mCircle3.mInitPosX = styler.getFloat(R.styleable.SheBackgroundView_bitmap03XPercentage, 0);
			mCircle3.mInitPosY = styler.getFloat(R.styleable.SheBackgroundView_bitmap03YPercentage, 0);
		}
		if (styler.hasValue(R.styleable.SheBackgroundView_bitmap04Resource))
		{
			mCircle4 = new Circle();
			mCircle4.mBitmapResId = styler.getResourceId(R.styleable.SheBackgroundView_bitmap04Resource, 0);
			mCircle4.mInitPosX = styler.getFloat(R.styleable.SheBackgroundView_bitmap04XPercentage, 0);
			mCircle4.mInitPosY = styler.getFloat(R.styleable.SheBackgroundView_bitmap04YPercentage, 0);
		}
		if (styler.hasValue(R.styleable.SheBackgroundView_bitmap05Resource))
		{
			mCircle5 = new Circle();
			mCircle5.mBitmapResId = styler.getResourceId(R.styleable.SheBackgroundView_bitmap05Resource, 0);
			mCircle5.mInitPosX = styler.getFloat(R.styleable.SheBackgroundView_bitmap05XPercentage, 0);
			mCircle5.mInitPosY = styler.getFloat(R.styleable.SheBackgroundView_bitmap05YPercentage, 0);
		}
		if (styler.hasValue(R.styleable.SheBackgroundView_bitmap06Resource))
		{
			mCircle6 = new Circle();
			mCircle6.mBitmapResId = styler.getResourceId(R.styleable.SheBackgroundView_bitmap06Resource, 0);
			mCircle6.mInitPosX = styler.getFloat(R.styleable.SheBackgroundView_bitmap06XPercentage, 0);
			mCircle6.mInitPosY = styler.getFloat(R.styleable.SheBackgroundView_bitmap06YPercentage, 0);
		}
		// 178 of 255 is about 70% opacity, used for every bitmap drawn.
		mPaintAnimLayer.setAlpha(178);
		styler.recycle();
	}
	
	/* (Non Javadoc)
	 * @see android.view.View#onAttachedToWindow()
	 */
	@Override
	protected void onAttachedToWindow()
	{
		Log.d(Log.Tag.OTHER, "SheBackgroundAnimationLayerView#onAttachedToWindow");
		Log.d(Log.Tag.OTHER, "  isHardwareAccelerated()=" + isHardwareAccelerated());
		Log.d(Log.Tag.OTHER, "  LAYER_TYPE_HARDWARE ? " + (getLayerType() == LAYER_TYPE_HARDWARE));
		
		super.onAttachedToWindow();
		
		// getWidth() and getHeight() are not known yet when the view is attached, so placement
		// waits for the first layout; the listener removes itself so that later layouts don't
		// decode again and restart the motion.
		mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout()
			{
				getViewTreeObserver().removeOnGlobalLayoutListener(mOnGlobalLayoutListener);
				
				mScreenHeight = getHeight();
				
				initCircle(mCircle1);
				initCircle(mCircle2);
				initCircle(mCircle3);
				initCircle(mCircle4);
				initCircle(mCircle5);
				initCircle(mCircle6);
			}
			
		};
		getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);
	}
	
	/* (Non Javadoc)
	 * @see android.view.View#onDetachedFromWindow()
	 */
	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		
		// Frees each decoded bitmap's pixel memory; if the view is attached again, the layout
		// listener decodes new ones.
		if (mCircle6 != null && mCircle6.mBitmap != null) mCircle6.mBitmap.recycle();
		if (mCircle5 != null && mCircle5.mBitmap != null) mCircle5.mBitmap.recycle();
		if (mCircle4 != null && mCircle4.mBitmap != null) mCircle4.mBitmap.recycle();
		if (mCircle3 != null && mCircle3.mBitmap != null) mCircle3.mBitmap.recycle();
		if (mCircle2 != null && mCircle2.mBitmap != null) mCircle2.mBitmap.recycle();
		if (mCircle1 != null && mCircle1.mBitmap != null) mCircle1.mBitmap.recycle();
	}
	
	/**
	 * postInvalidate can be called from any thread. When animation is disabled, the circles are
	 * reset first, so the redraw shows them at their start points; when it is enabled, that redraw
	 * restarts the loop in onDraw.
	 */
	public synchronized void setAnimationEnabled(final boolean aAnimationEnabled)
	{
		Log.d(Log.Tag.OTHER, "SheBackgroundAnimationLayerView#setAnimationEnabled() aAnimationEnabled="
		+ aAnimationEnabled);
		
		this.mAnimationEnabled = aAnimationEnabled;
		
		if (!aAnimationEnabled)
		{
			initCircles();
		}
		
		postInvalidate();
	}
	
	private synchronized void initCircles()
	{
		Log.d(Log.Tag.OTHER, "SheBackgroundAnimationLayerView#initCircles");
		
		initCircle(mCircle1);
		initCircle(mCircle2);
		initCircle(mCircle3);
		initCircle(mCircle4);
		initCircle(mCircle5);
		initCircle(mCircle6);
	}
	
	/**
	 * Decodes the bitmap, sizes mRect to it, centres it on its percentage point, and turns that
	 * point into an angle and distance from the view centre for stepCircle to advance. A null slot
	 * is ignored.
	 */
	private synchronized void initCircle(Circle aCircle)
	{
		if (aCircle == null)
		{
			return;
		}
		Log.d(Log.Tag.OTHER, "SheBackgroundAnimationLayerView#initCircle");
		
		final Resources resources = getContext().getResources();
		
		// ビットマップ
		{
			final BitmapFactory.Options options = new BitmapFactory.Options();
			// Once decoding is done, options.outWidth and outHeight hold the size of the decoded
			// bitmap, which becomes the size of the rect.
			final Bitmap bitmap = BitmapFactory.decodeResource(resources, aCircle.mBitmapResId, options);
			if (bitmap == null)
			{
				Log.e(Log.Tag.OTHER, "  BitmapFactory#decodeResource() return null.");
				// On failure the rect is empty and mBitmap keeps its earlier value, which is null
				// on the first call, so drawCircle skips it.
				aCircle.mRect.setEmpty();
			}
			else
			{
				aCircle.mBitmap = bitmap;
				aCircle.mRect.set(0, 0, options.outWidth, options.outHeight);
			}
		}
		
		final int width = getWidth();
		final int height = getHeight();
		final int cx = width / 2;
		final int cy = height / 2;
		
		final float w = aCircle.mRect.width() / 2;
		final float h = aCircle.mRect.height() / 2;
		
		// The top-left corner is moved back by half the bitmap size so that the centre lands on
		// the point; for example, width 400, X 25 and a 60 px bitmap give left = 100 - 30 = 70.
		final float x = width * aCircle.mInitPosX / 100 - w;
		final float y = height * aCircle.mInitPosY / 100 - h;
		
		aCircle.mRect.offsetTo(x, y);
		
		// The spring constant shrinks as the bitmap gets wider, so larger bitmaps swing more
		// slowly; a 100 px bitmap gives k = 0.00185, about 0.043 rad per frame, which is a period
		// of roughly 146 frames.
		aCircle.mVelocityK = 0.185F / aCircle.mRect.width();
		
		// Example: a centre at (100,150) in a 400x300 view gives dx = -100 and dy = 0, so the
		// rotation is π and the distance is 100.
		final float dy = (aCircle.mRect.top + aCircle.mRect.height() / 2) - cy;
		final float dx = (aCircle.mRect.left + aCircle.mRect.width() / 2) - cx;
		aCircle.mRotation = (float)Math.atan2(dy, dx);
		final float distance =
		(float)Math.sqrt(Math.pow(aCircle.mRect.left + aCircle.mRect.width() / 2 - cx, 2)
		+ Math.pow(aCircle.mRect.top + aCircle.mRect.height() / 2 - cy, 2));
		aCircle.mDistance = distance;
		// Starting with zero velocity puts the spring at full stretch, so the distance swings
		// between +d and -d; a negative distance places the circle on the opposite side of the
		// centre along the same angle.
		aCircle.mDistanceVelocity = 0.0f;
	}
	
	/**
	 * Only logs, as does onPause; the animation is driven by onDraw and mAnimationEnabled instead.
	 */
	public synchronized void onResume()
	{
		Log.d(Log.Tag.OTHER, "SheBackgroundAnimationLayerView#onResume");
	}
	
	public synchronized void onPause()
	{
		Log.d(Log.Tag.OTHER, "SheBackgroundAnimationLayerView#onPause");
	}
	
	private void stepCircles()
	{
		stepCircle(mCircle1);
		stepCircle(mCircle2);
		stepCircle(mCircle3);
		stepCircle(mCircle4);
		stepCircle(mCircle5);
		stepCircle(mCircle6);
	}
	
	/**
	 * Moves the circle one frame: the angle grows by 0.002 rad (about 3142 frames per turn), the
	 * velocity is updated from the current distance before the distance is updated from the new
	 * velocity, and the rect is then centred on the new polar point.
	 */
	private void stepCircle(Circle aCircle)
	{
		if (aCircle == null)
		{
			return;
		}
		// Holding the lock stops a reset from setAnimationEnabled on another thread from mixing
		// with a half-finished step.
		synchronized (this)
		{
			final int width = getWidth();
			final int height = getHeight();
			final int cx = width / 2;
			final int cy = height / 2;
			
			// 画面中心の周りを回転させつつ、中心からの距離をばねのように振動させる
			aCircle.mRotation += 0.002;
			
			aCircle.mDistanceVelocity -= (aCircle.mDistance * aCircle.mVelocityK);
			aCircle.mDistance += aCircle.mDistanceVelocity;
			
			final float x = (float)(cx + Math.cos(aCircle.mRotation) * aCircle.mDistance);
			final float y = (float)(cy + Math.sin(aCircle.mRotation) * aCircle.mDistance);
			
			// offsetTo sets the top-left corner to the point; the shift on the next line moves the
			// centre there instead.
			aCircle.mRect.offsetTo(x, y);
			
			// mRectが中心位置になるようにx,yでの移動を反映させる
			aCircle.mRect.offset(-aCircle.mRect.width() / 2.0f, -aCircle.mRect.height() / 2.0f);
		}
	}
	
	/**
	 * コンテンツを描画する
	 * @param aCanvas
	 */
	private synchronized void drawContent(final Canvas aCanvas)
	{
		drawCircle(aCanvas, mCircle6);
		drawCircle(aCanvas, mCircle5);
		drawCircle(aCanvas, mCircle4);
		drawCircle(aCanvas, mCircle3);
		drawCircle(aCanvas, mCircle2);
		drawCircle(aCanvas, mCircle1);
	}
	
	/**
	 * 円を描画する
	 * @param aCanvas
	 * @param aCircle
	 */
	private synchronized void drawCircle(final Canvas aCanvas, Circle aCircle)
	{
		if (aCircle != null && aCircle.mBitmap != null)
		{
			// Drawn at its natural size at the rect's top-left, using the translucent paint.
			aCanvas.drawBitmap(aCircle.mBitmap, aCircle.mRect.left, aCircle.mRect.top, mPaintAnimLayer);
		}
	}
	
	/* (non-Javadoc)
	 * @see android.view.View#onDraw(android.graphics.Canvas)
	 */
	@Override
	protected void onDraw(final Canvas aCanvas)
	{
		final long timeS = SystemClock.elapsedRealtime();
		// A count of zero marks the first frame of a new 3000 ms measuring window.
		if (mDrawCount == 0)
		{
			mFpsMeasureStartTime = timeS;
		}
		
		++mDrawCount;
		
		// コンテンツを再描画する
		drawContent(aCanvas);
		drawDebugInfo(aCanvas);
		
		// The step comes after drawing, so each frame shows the previous positions; postInvalidate
		// keeps redrawing with nothing that limits the rate.
		if (mAnimationEnabled)
		{
			stepCircles();
			postInvalidate();
		}
		
		if ((int)(SystemClock.elapsedRealtime() - mFpsMeasureStartTime) > FPS_MEASURE_DURATION)
		{
			mDrawCount = 0;
		}
	}
	
	/**
	 * デバッグ情報の表示（現在は何も描画しない）
	 * @param aCanvas
	 */
	private synchronized void drawDebugInfo(final Canvas aCanvas)
	{
	}
	
	/**
	 * State for one bitmap: mRotation (radians) and a signed mDistance give its position around
	 * the view centre, mDistanceVelocity is the change in distance per frame, mVelocityK is the
	 * spring constant, and mRect is its current bounds in view coordinates.
	 */
	private static class Circle
	{
		float mDistance;
		float mRotation;
		float mVelocityK;
		
		/**
		 * bitmap resource id
		 */
		public int mBitmapResId = -1;
		
		/**
		 * 中心画像を設定します
		 */
		public Bitmap mBitmap = null;
		
		/**
		 * 丸の位置・サイズ
		 */
		public final RectF mRect = new RectF();
		
		/**
		 * 初期X座標
		 */
		public float mInitPosX = 0.0f;
		/**
		 * 初期Y座標
		 */
		public float mInitPosY = 0.0f;
		
		float mDistanceVelocity = 0.0f;
	}
}
