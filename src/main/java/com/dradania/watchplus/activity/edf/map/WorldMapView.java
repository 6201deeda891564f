package com.dradania.watchplus.activity.edf.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dradania.gshockplus.application.CityInfo;
import com.dradania.gshockplus.util.GshockplusUtil;
import com.dradania.watchplus.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A SurfaceView that shows world map.
 */
public class WorldMapView extends SurfaceView {

    private static final String TAG = "WorldMapView";

    /** Whether to print debug log. */
    private static final boolean PRINT_DEBUG_LOG = false;

    /** Whether to print FPS. */
    private static final boolean PRINT_FPS = false;

    /** Whether to print zoom ratio. */
    private static final boolean PRINT_ZOOM_RATIO = false;

    /** Whether to use color for debug, to see boundaries of each component. */
    private static final boolean USE_DEBUG_COLOR = false;

    /** FPS of redraw. */
    private static final int FPS = 30;

    /** Duration each frame should be drawn, in ms. */
    private static final int FRAME_DURATION_MS = 1000 / FPS;

    /** Duration of FPS measuring. */
    private static final int FPS_MEASURE_DURATION = 3000;

    /** Magic ID for canceling city selection. */
    private static final int CANCEL_CITY_SELECTION_ID = -2;

    /** Text size of debug information. */
    private static final float TEXT_SIZE_DEBUG_INFO = 30.0f;

    /** Marker of empty timezone. */
    private static final int EMPTY_TIMEZONE = -1;

    /** Black color for background. */
    private static final int COLOR_BG = 0xff000000;

    /** Number of dots in the buffer area. */
    private static final int DOT_BUFFER_COUNT = 10;


    /** Handler. */
    private Handler mHandler;

    /** Paint for drawing map dots. */
    private Paint mDotPaint;

    /** Width of the surface. */
    private int mScreenWidth;

    /** Height of the surface. */
    private int mScreenHeight;

    /** Map model provides map info. */
    private MapModel mModel;

    /** Width of the Dot window. */
    private int mWindowWidth;

    /** Height of the Dot window. */
    private int mWindowHeight;

    /** Point-coordinates of Dots. */
    private float[] mDotPoints;

    /** Size of each Dot. */
    private int mDotSize;

    /** Inner size of each Dot. */
    private float mDotInnerSize;

    /** Size of dot buffer. This area is to anticipate area where will appear. */
    private int mDotBufferSize;

    /** Surface Holder. */
    private SurfaceHolder mHolder;

    /** Flag whether the surface is ready to draw. */
    private volatile boolean mIsSurfaceReady;

    /** Flag whether the process is started. */
    private boolean mIsStarted;

    /** Flag whether this view is resumed (about application flow). This is NOT the return value of isShown(). */
    private volatile boolean mIsResumed;

    /** Background thread for drawing map view. */
    private Thread mDrawerThread;

    /** Initial scale. */
    private float mInitialScale = 0;

    /** Initial location, whether to show the map at specified point initially. */
    private boolean mIsInitialPosSpecified;

    /** Latitude of initial point. Only valid if mIsInitialPosSpecified is true. */
    private double mInitialPosLat;

    /** Longitude of initial point. Only valid if mIsInitialPosSpecified is true. */
    private double mInitialPosLon;

    /** Whether to show the map at initially selected city. */
    private boolean mIsInitialCitySpecified;

    /** City number of initial city. */
    private int mInitialCityProfileNo;

    /** Vertical offset for initially selected city, in pixels. */
    private float mInitialVOffset;

    /** Scale parameter about scaling. */
    private ScaleParams mScaleParams;

    /** Timestamp of when FPS measuring was started. */
    private volatile long mFpsMeasureStartTime;

    /** Total number of redrawed frames. */
    private int mDrawCount;

    /** X coordinate where dragging started. */
    private float mDragStartX = -1;

    /** Y coordinate where dragging started. */
    private float mDragStartY = -1;

    /** Flag whether user is zooming by pinching in/out finger motion on the surface. */
    private boolean mIsScaling;

    /** Flag whether user is dragging the map. */
    private boolean mIsDragging;

    /** Dragging threshold. */
    private float mDragStartThreshold;

    /** Gesture detector for two-finger scaling. */
    private ScaleGestureDetector mScaleGestureDetector;

    /** Gesture detector for dragging with velocity. */
    private GestureDetector mDragVelocityDetector;

    /** Current position of map window. */
    private final PointF mWindowPos = new PointF();

    /** Amount of dragging, in pixels. */
    private volatile float mDx, mDy;

    /** Velocity of dragging. */
    private volatile float mVelX, mVelY;

    /** Requested new scale of map view. */
    private float mNewWindowScale = -1;

    /** Marker flag about map scaling. */
    private boolean mWindowScaleChanged;

    /** Bitmaps to draw. */
    private final Bitmap[] mWindowBmps = new Bitmap[2];

    /** Canvases for drawing windows. */
    private final Canvas[] mWindowCanvases = new Canvas[2];

    /** Index of current window. */
    private int mCurrentWindow = 0;

    /** Coordinate and size of each window, in pixels. */
    private final RectF mWindowRect = new RectF();

    /** Number of currently selected city. */
    private int mSelectedCityProfileNo = -1;

    /** Whether other cities are shown. */
    private boolean mOtherCitiesVisible = true;

    /** City number selected next time. */
    private int mNewSelectedCityProfileNo = -1;

    /** New flag about whether to show other cities. */
    private boolean mNewOtherCitiesVisible;

    /** Marker flag about city visibility. */
    private boolean mCitiyVisibilityChanged;

    /** Timezone to be shown after remapping. */
    private int mReservedTimezone = EMPTY_TIMEZONE;

    /** Whether to highlight timezone that a user is traveling to.
     *  Set to true if you want to use this widget as a navigation screen about traveling timezone. */
    private volatile boolean mHighlightTimezone = true;

    /** Flag about whether this view is touchable. Set true if you want to enable user interaction on this view. */
    private boolean mIsTouchable;

    /** New latitude flag. */
    private volatile boolean mIsMoved;

    /** New Latitude. */
    private volatile double mNewLat;

    /** New longitude. */
    private volatile double mNewLon;

    /** Vertical offset of new position, in pixels. */
    private volatile float mNewVertOffset;

    /** FPS measured last time. */
    private int mLastFps10 = -1;

    /** Data structure for caching in-screen cities. */
    private final List<CityLocation> mInScreenCities = new CopyOnWriteArrayList<>();

    /** Bitmap for city selection mark. */
    private Bitmap mCitySelectionMark;

    /** Padding size of city name from its city. */
    private float mCityNameMargin;

    /** Paint object about city names. */
    private Paint mCityNamePaint;

    /** Half size of the tappable area around a city. */
    private float mCityTapArea;

    /** Size of city-selection mark. */
    private float mCitySelectionMarkSize;

    /** Paint object for drawing debug information. */
    private Paint mDebugPaint;

    /** Device type. */
    private GshockplusUtil.DeviceType mDeviceType;

    /** Color of sea dots. */
    private int mDotSeaColor;

    /** Color of ground dots. */
    private int mDotGroundColor;

    /** Color of highlighted timezone dots. */
    private int mDotTzColor;

    /** Color of city dots. */
    private int mDotCityColor;

    /**
     * Listener of map start.
     */
    public interface OnMapStartListener {
        /**
         * Called when map drawing starts.
         */
        public void onMapStart();
    }

    /**
     * Listener of map gesture event.
     */
    public interface OnMapGestureEventListener {

        /**
         * Called when city or map is tapped.
         * @param cityProfileNo Number of selected city. -1 if tapped point is not a city area.
         */
        public void onTapped(int cityProfileNo);

        /**
         * Called when map is dragged.
         */
        public void onDragged();
    }

    public interface OnMapCancelListener {

        /**
         * Called when map drawing is canceled before it starts.
         */
        public void onMapCancel();
    }

    public WorldMapView(final Context context) {
        super(context);
        init(context);
    }

    public WorldMapView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WorldMapView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(final Context context) {
        setClickable(true);

        mScaleGestureDetector = new ScaleGestureDetector(getContext(), mScaleGestureListener);
        mDragVelocityDetector = new GestureDetector(getContext(), mDragVelocityListener);
        mHandler = new Handler();
        mHolder = getHolder();
        mHolder.addCallback(mSrufaceCallback);

        mDotPaint = new Paint();
        mDotPaint.setColor(Color.RED);
        mDotPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        // initialize paint object for city names
        mCityNamePaint = new Paint();
        mCityNamePaint.setColor(getResources().getColor(R.color.world_time_city_name));
        final float textSize = context.getResources().getDimension(R.dimen.world_time_city_name_size);
        mCityNamePaint.setTextSize(textSize);
        mCityNamePaint.setAntiAlias(true);
        mCityNameMargin = context.getResources().getDimension(R.dimen.world_time_city_name_margin);

        mDebugPaint = new Paint();
        mDebugPaint.setColor(Color.YELLOW);
        mDebugPaint.setAntiAlias(true);
        mDebugPaint.setTextSize(TEXT_SIZE_DEBUG_INFO);

        mDotSeaColor = getResources().getColor(R.color.world_time_dot_sea);
        mDotGroundColor = getResources().getColor(R.color.world_time_dot_ground);
        mDotTzColor = getResources().getColor(R.color.world_time_dot_tz);
        mDotCityColor = getResources().getColor(R.color.world_time_dot_city);
        mCityTapArea = getResources().getDimension(R.dimen.world_time_city_tap_area_size);
        mCitySelectionMarkSize = getResources().getDimension(R.dimen.world_time_city_mark_size);
        mDragStartThreshold = getResources().getDimension(R.dimen.world_time_drag_threshold);
        mIsTouchable = true;
    }

    public void onPause() {
        mIsResumed = false;
    }

    public void onResume() {
        mIsResumed = true;
        startIfReady();
    }

    public void setOnMapStartListener(final OnMapStartListener listener) {
        mOnMapStartListener = listener;
    }

    public void setOnMapCancelListener(final OnMapCancelListener listener) {
        mOnMapCancelListener = listener;
    }

    /**
     * Sets the device type.
     */
    public void setDeviceType(final GshockplusUtil.DeviceType deviceType) {
        mDeviceType = deviceType;
    }

    /**
     * Sets whether this view is touchable or not.
     * @param isTouchable True to touch.
     */
    public void setTouchable(final boolean isTouchable) {
        mIsTouchable = isTouchable;
    }

    /**
     * Before start, events aren't consumed. When not touchable, events are consumed but ignored.
     */
    @Override
    public boolean onTouchEvent(final MotionEvent event) {

        // events before fully started will be ignored
        if (!mIsStarted) return false;

        // exclusive control not to interact if another user interaction is being performed.
        if (!mIsTouchable) return true;

        // Any touch turns highlighting back on without a remap. The next remap draws it.
        setHighlightTimezone(true, false);

        // gesture processing
        mScaleGestureDetector.onTouchEvent(event);
        // The scale detector runs first, so mIsScaling already reflects this event below.
        mDragVelocityDetector.onTouchEvent(event);

        // handles dragging only when not scaling
        if (mIsScaling) {
            // -1 marks "no drag anchor". It's reset while scaling so a drag after a pinch starts
            // from a fresh point.
            mDragStartX = -1;
            mDragStartY = -1;
            mIsDragging = false;
        } else {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mDragStartX = event.getX();
                    mDragStartY = event.getY();
                    mIsDragging = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A move without a down (for example after a pinch ends) sets the anchor here.
                    if (mDragStartX == -1) {
                        mDragStartX = event.getX();
                        mDragStartY = event.getY();
                    }

                    final float dx = event.getX() - mDragStartX;
                    final float dy = event.getY() - mDragStartY;

                    // care about threshold of distance, in order to prevent confusion of dragging and clicking.
                    if (Math.abs(dx) > mDragStartThreshold || Math.abs(dy) > mDragStartThreshold) {
                        // Smaller moves add up against the same anchor until one axis passes the
                        // threshold. The anchor then moves, so each drag carries only the movement
                        // since the last one.
                        drag(dx, dy, 0, 0);
                        mDragStartX = event.getX();
                        mDragStartY = event.getY();
                        mIsDragging = true;
                    }

                    break;
                case MotionEvent.ACTION_UP:
                    // A tap counts only if no drag passed the threshold during this gesture.
                    if (!mIsDragging && !mIsScaling) {
                        onClick(event.getX(), event.getY());
                    }
                    break;
            }
        }

        return true;
    }

    /**
     * Sets OnMapGestureEventListener, which is invoked when the map is tapped or dragged.
     * @param listener OnMapGestureEventListener to set
     */
    public void setOnMapGestureEventListener(final OnMapGestureEventListener listener) {
        mOnMapGestureEventListener = listener;
    }

    /**
     * Try dragging the map.
     * @param dx Amount of dragging in pixels, horizontal.
     * @param dy Amount of dragging in pixels, vertical.
     * @param velX Velocity of dragging, horizontal.
     * @param velY Velocity of dragging, vertical.
     */
    public void drag(final float dx, final float dy, final float velX, final float velY) {
        if (!mIsStarted) return;
        // Drags add up until the drawer thread takes them in its next frame. Velocity is replaced,
        // not added.
        synchronized (this) {
            mDx += dx;
            mDy += dy;
            mVelX = velX;
            mVelY = velY;
        }

        // let listener know
        if (mOnMapGestureEventListener != null) {
            mOnMapGestureEventListener.onDragged();
        }
    }

    /**
     *  Change scale via pinching function.
     */
    public synchronized void setScale(final float scale) {
        final float newScale;
        if (mIsStarted) {
            mVelX = 0;
            mVelY = 0;
            // Clamped to [1, 50]: 0.5 becomes 1 and 80 becomes 50. The drawer thread applies it in
            // its next frame.
            newScale = Math.min(Math.max(scale, 1.0f), 50.0f);
            mWindowScaleChanged = true;
            mNewWindowScale = newScale;
        } else {
            // Before start, the scale is kept and applied once the drawer thread has built
            // ScaleParams.
            newScale = Math.min(Math.max(scale, 1.0f), 50.0f);
            mInitialScale = newScale;
        }
    }

    /**
     * Processes tap event on map.
     *
     * @param x X coordinate of tap event.
     * @param y Y coordinate of tap event.
     */
    public synchronized void onClick(final float x, final float y) {
        // The first city whose square tap area (side 2*mCityTapArea) contains the point wins. The
        // list is in city-number order, so on overlap the lower number wins.
        if (!mIsStarted) return;
        setHighlightTimezone(true, false);

        // check whether the tapped point is within city-tapping bounds
        for (final CityLocation cityLocation : mInScreenCities) {
            // ignore virtual city
            if (cityLocation.isVirtualCity()) {
                continue;
            }

            final PointF loc = cityLocation.mCoord;
            final RectF cityArea = new RectF(
                    loc.x - mCityTapArea, loc.y - mCityTapArea, loc.x + mCityTapArea, loc.y + mCityTapArea);
            if (cityArea.contains(x, y)) {
                mVelX = 0;
                mVelY = 0;
                mNewSelectedCityProfileNo = cityLocation.mCity.getCityNo();
                break;
            }
        }

        // Notify listener that map is tapped
        if (mNewSelectedCityProfileNo == -1) {
            // Empty taps are reported only when no selection is pending, including one still
            // waiting from an earlier tap.
            notifyMapTouched(-1);
        }
    }

    /**
     * Gets an object of CityInfo of specified city.
     */
    public CityInfo getCity(final int cityCode) {
        return mIsStarted ? mModel.getCity(cityCode) : null;
    }

    /**
     * Gets an array of CityInfo of all cities.
     */
    public CityInfo[] getCities() {
        return mIsStarted ? mModel.getCities() : null;
    }

    /**
     * Moves camera to center the specified city.
     * @param cityProfileNo NO. of destination city.
     * @param vertOffset Y offset in pixels.
     */
    public void selectCity(final int cityProfileNo, final float vertOffset) {

        // Before start, the city is remembered and selected by the drawer thread after setup.
        if (!mIsStarted) {
            mInitialCityProfileNo = cityProfileNo;
            mInitialVOffset = vertOffset;
            mIsInitialCitySpecified = true;
            return;
        }

        final CityInfo city = mModel.getCity(cityProfileNo);
        // An unknown city falls back to timezone "0", city number 0 and the UTC position.
        String timeZoneString = "0";
        int resolvedCityNo = 0;
        double lat = Constants.UTC_LAT_LNG.latitude;
        double lng = Constants.UTC_LAT_LNG.longitude;

        if (city != null) {
            timeZoneString = city.getTimeZoneString(mDeviceType);
            resolvedCityNo = city.getCityNo();
            lat = city.getLatLng().latitude;
            lng = city.getLatLng().longitude;
        }

        synchronized (this) {
            // The reserved timezone changes only for zone strings found in the map.
            if (MapData.TIME_ZONE_MAP.containsKey(timeZoneString)) {
                mReservedTimezone = MapData.TIME_ZONE_MAP.get(timeZoneString).byteValue();
            }

            mSelectedCityProfileNo = resolvedCityNo;

            mIsInitialCitySpecified = true;
            mInitialCityProfileNo = resolvedCityNo;
            mInitialVOffset = vertOffset;

            // Reentrant on the same lock. The actual move happens in the drawer loop.
            moveTo(lat, lng, vertOffset);
        }
    }

    /**
     * Cancels city selection.
     */
    public void cancelCitySelection() {
        // The drawer loop reads this marker and clears the selection.
        mNewSelectedCityProfileNo = CANCEL_CITY_SELECTION_ID;
    }

    /**
     * Moves camera to (lat, lng).
     * @param lat Latitude.
     * @param lng Longitude.
     * @param vertOffset Y offset in pixels.
     */
    public synchronized void moveTo(final double lat, final double lng, final float vertOffset) {
        // Consumed once by the drawer loop, which clamps lat/lng.
        mNewLat = lat;
        mNewLon = lng;
        mNewVertOffset = vertOffset;
        mIsMoved = true;
    }

    /**
     * Toggles visibility of other cities, except current selected one.
     * @param visible Visibility of non-selected cities.
     */
    public void setCityVisible(final boolean visible) {
        mNewOtherCitiesVisible = visible;
        // The value is written before the flag, so the drawer thread sees it when it reads the
        // flag.
        mCitiyVisibilityChanged = true;
    }

    /**
     * Whether timezone of traveling destination is highlighted.
     * @return true if highlighted.
     */
    public boolean isHighlightTimezone() {
        return mHighlightTimezone;
    }

    /**
     * Sets whether timezone of traveling destination is highlighted.
     * @param highlight True to highlight.
     * @param remap True to remap the whole window immediately.
     */
    public void setHighlightTimezone(final boolean highlight, final boolean remap) {
        mHighlightTimezone = highlight;

        // trigger redraw map by resetting current window
        if (mIsStarted && remap) {
            // Repaints the window with the reserved timezone, or an estimated one when none is
            // reserved.
            remapWholeWindow(mReservedTimezone);
        }
    }

    /**
     * Asynchronously notifies OnMapGestuerEventListener than map is touched.
     */
    private void notifyMapTouched(final int selectedCity) {
        // The handler was created in init, so listeners run on the thread that built the view, not
        // on the drawer thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mOnMapGestureEventListener != null) {
                    mOnMapGestureEventListener.onTapped(selectedCity);
                }
            }
        });
    }

    /**
     * Asynchronously notifies OnMapStartListener than map is started.
     */
    private void notifyMapStart(final boolean succeeded) {
        // Success calls the start listener and failure the cancel listener, never both.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (succeeded) {
                    if (mOnMapStartListener != null) {
                        mOnMapStartListener.onMapStart();
                    }
                } else {
                    if (mOnMapCancelListener != null) {
                        mOnMapCancelListener.onMapCancel();
                    }
                }
            }
        });
    }

    /**
     * Starts map drawing if surface is created and resumed.
     */
    private synchronized void startIfReady() {

        // Start needs a ready surface and the resumed state, and only happens once per drawer
        // thread.
        if (mIsSurfaceReady && mIsResumed && !mIsStarted) {

            // if another thread is still running, waiting until it terminats to prevent 2 threads run at the same time.
            if (mDrawerThread != null) {
                // The old drawer thread sets mDrawerThread to null only when it exits, so this
                // retries once per frame until that happens.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startIfReady();
                    }
                }, FRAME_DURATION_MS);
                return;
            }

            // set parameters
            mDotSize = (int)getResources().getDimension(R.dimen.world_time_dot_size);
            // The buffer is DOT_BUFFER_COUNT dots wide on every side. Example: dot size 8 gives 80
            // px.
            mDotBufferSize = mDotSize * DOT_BUFFER_COUNT;
            mDotInnerSize = (int)getResources().getDimension(R.dimen.world_time_dot_inner_size);
            // drawPoints uses the stroke width as the size of each point.
            mDotPaint.setStrokeWidth(mDotInnerSize);

            // draw!
            final long startTime = SystemClock.elapsedRealtime();
            mDrawerThread = new Thread(new Runnable() {

                @Override
                public void run() {

                    Log.d(TAG, "drawer thread started");

                    // Clears the surface to the background colour before the model is built.
                    // Nothing is drawn yet.
                    redraw(false);

                    mModel = new MapModel(getContext(), mScreenHeight, 0);

                    // The window holds the whole dots that fit on the screen plus a buffer on each
                    // side. Example: 1080x1920 with dot size 8 gives 135x240 dots and a 1240x2080
                    // window.
                    final int windowDotHInit = mScreenWidth / mDotSize;
                    final int windowDotVInit = mScreenHeight / mDotSize;
                    mWindowWidth = mDotSize * windowDotHInit + mDotBufferSize * 2;
                    mWindowHeight = mDotSize * windowDotVInit + mDotBufferSize * 2;
                    // Holds x,y pairs. Its size of width*height*2 floats covers every dot of any
                    // area drawn into the window.
                    mDotPoints = new float[mWindowWidth * mWindowHeight * 2];

                    for (int i = 0; i < mWindowBmps.length; i++) {
                        // Two bitmaps of window size let scrolling copy one into the other.
                        mWindowBmps[i] = Bitmap.createBitmap(mWindowWidth, mWindowHeight, Bitmap.Config.RGB_565);
                        mWindowCanvases[i] = new Canvas(mWindowBmps[i]);
                    }

                    mCitySelectionMark = BitmapFactory.decodeResource(getResources(), R.drawable.map_marker);
                    mWindowPos.x = 0;
                    mWindowPos.y = 0;
                    // The screen is the part of the window one buffer in from each edge. drawImpl
                    // copies this rect to the surface.
                    mWindowRect.set(mDotBufferSize, mDotBufferSize,
                            mDotBufferSize + mScreenWidth, mDotBufferSize + mScreenHeight);

                    // setup scale parameters
                    mScaleParams = new ScaleParams(mModel, mScreenWidth, mScreenHeight, mDotSize);

                    // draw should be stopped if application is suspended or surface is changed while initialization
                    mIsStarted = mIsResumed && mIsSurfaceReady;

                    // Neither start nor pending requests are applied if the view was paused or the
                    // surface was lost during setup. The listener is still told, through the
                    // cancel callback.
                    if (mIsStarted) {
                        // initial scale
                        if (mInitialScale > 0) {
                            mScaleParams.setScale(mInitialScale);
                        }

                        // remap points
                        if (mIsInitialCitySpecified) {
                            // Cleared first because selectCity now takes its started path and only
                            // queues a move, which the loop below applies.
                            mIsInitialCitySpecified = false;
                            selectCity(mInitialCityProfileNo, mInitialVOffset);
                        } else if (mIsInitialPosSpecified) {
                            mIsInitialPosSpecified = false;
                            moveTo(mInitialPosLat, mInitialPosLon, mInitialVOffset);
                        } else {
                            // Without an initial city or position, the window is drawn at the
                            // origin.
                            remapWholeWindow(mReservedTimezone);
                        }
                    }

                    notifyMapStart(mIsStarted);

                    // One pass is one frame. The loop ends once the surface is destroyed or the
                    // view is paused, and both are checked only here.
                    while (mIsSurfaceReady && mIsResumed) {
                        final long loopStartTime = SystemClock.elapsedRealtime();
                        // A zero count marks the first frame of a measuring period.
                        if (mDrawCount == 0) mFpsMeasureStartTime = loopStartTime;

                        // -------- 1. parameter setups --------
                        int resetTimezone;
                        boolean moved;
                        boolean scaleChanged;
                        float scale;

                        // atomically store flags
                        synchronized (WorldMapView.this) {
                            // Each request is read and cleared in one block under the same lock
                            // that setScale, moveTo and selectCity hold. A request made between
                            // the read and the reset therefore can't be lost, and each one is
                            // applied in exactly one frame.
                            resetTimezone = mReservedTimezone;
                            mReservedTimezone = EMPTY_TIMEZONE;
                            moved = mIsMoved;
                            mIsMoved = false;
                            scaleChanged = mWindowScaleChanged;
                            mWindowScaleChanged = false;
                            scale = mNewWindowScale;
                            mNewWindowScale = -1;
                        }

                        // 1.1 update selected city
                        if (mNewSelectedCityProfileNo != -1) {
                            // -1 means nothing pending, CANCEL_CITY_SELECTION_ID (-2) means clear
                            // the selection, and any other value is a city number from a tap. The
                            // pending value is reset to -1 below once it has been applied.
                            final int oldSelectedCityProfileNo = mSelectedCityProfileNo;
                            mSelectedCityProfileNo = mNewSelectedCityProfileNo;
                            mIsInitialCitySpecified = true;
                            mInitialCityProfileNo = mSelectedCityProfileNo;

                            // any city is selected?
                            if (mSelectedCityProfileNo == CANCEL_CITY_SELECTION_ID) {
                                mIsInitialCitySpecified = false;
                                mSelectedCityProfileNo = -1;
                            }
                            mNewSelectedCityProfileNo = -1;

                            if (oldSelectedCityProfileNo != mSelectedCityProfileNo) {

                                // redraw whole window if previous selected city is not visible in current zoom
                                final CityInfo oldCity = mModel.getCity(oldSelectedCityProfileNo);
                                // A city whose group is above the visible group was drawn only
                                // because it was selected. Forcing a full remap at the same scale
                                // repaints the window without it.
                                if (oldCity != null &&
                                        oldCity.getGroup() > mScaleParams.mVisibleCityGroup &&
                                        !scaleChanged) {
                                    scale = mScaleParams.getScale();
                                    scaleChanged = true;
                                }
                            }

                            // notify city-touched for new selected city
                            if (mSelectedCityProfileNo != -1) {
                                // Only selections that arrive through mNewSelectedCityProfileNo
                                // (taps) notify here. selectCity writes mSelectedCityProfileNo
                                // directly and sends no notification.
                                notifyMapTouched(mSelectedCityProfileNo);
                            }
                        }

                        // 1.2 update city visibility
                        if (mCitiyVisibilityChanged) {
                            mCitiyVisibilityChanged = false;
                            if (mOtherCitiesVisible != mNewOtherCitiesVisible) {
                                mOtherCitiesVisible = mNewOtherCitiesVisible;
                                if (!scaleChanged) {
                                    // Forces drawing of map points in the whole window, even when scale is not changed,
                                    // by setting scale-changed = true, since we display/hide all cities in map-model.
                                    scale = mScaleParams.getScale();
                                    scaleChanged = true;
                                }
                                // When no timezone is reserved, the model's current one is kept so
                                // the forced remap doesn't switch the highlighted zone.
                                if (resetTimezone == EMPTY_TIMEZONE) {
                                    resetTimezone = (int)mModel.getTimezone();
                                }
                            }
                        }

                        // -------- 2. all processes that require redrawWindow --------

                        // 2.1 remapping as scale changes
                        if (scaleChanged) {
                            synchronized (WorldMapView.this) {
                                // stop scrolling since current position will be changed
                                mDx = 0;
                                mDy = 0;

                                // get size of the window before scaling
                                final float preScaledWindowWidth = mScaleParams.mVisibleScaledModelWidth;
                                final float preScaledWindowHeight = mScaleParams.mScaledModelHeight;

                                // store new scale
                                mScaleParams.setScale(scale);
                                mNewWindowScale = -1;
                                // Remembered so that a restarted drawer thread comes back at the
                                // same zoom.
                                mInitialScale = mScaleParams.getScale();

                                // get difference of window center coordinate to set to new position with center also
                                final float diffX =
                                        (preScaledWindowWidth - mScaleParams.mVisibleScaledModelWidth) / 2;
                                // Halving the size difference keeps the window centre in place.
                                // Example: a model height of 1000 at scale 1 becomes 500 at scale
                                // 2, so diffY = 250 and the origin moves 250 down.
                                final float diffY =
                                        (preScaledWindowHeight - mScaleParams.mScaledModelHeight) / 2;
                                mWindowPos.x = mModel.getX(mWindowPos.x, diffX);
                                mWindowPos.y = mModel.getY(mWindowPos.y, diffY, mScaleParams.mScaledModelHeight);
                                // The buffers are redrawn around the new position, so the visible
                                // rect goes back to one buffer in from the window's top-left.
                                mWindowRect.offsetTo(mDotBufferSize, mDotBufferSize);

                                // redrawWindow whole window
                                remapWholeWindow(resetTimezone);
                            }
                        }

                        // 2.2 move map view
                        if (moved) {
                            // A jump cancels any fling and any drag that hasn't been applied yet.
                            mVelX = 0;
                            mVelY = 0;
                            mDx = 0;
                            mDy = 0;

                            // change current position using new lat/lon/offset
                            final double lat = Math.min(Math.max(mNewLat, -90.0), 90.0);
                            // Latitude was clamped to [-90, 90] above. Longitude is clamped to
                            // [-180, 180] here.
                            final double lon = Math.min(Math.max(mNewLon, -180.0), 180.0);
                            final float vOffset = mNewVertOffset;
                            // Stored so a restart returns to this position.
                            mInitialVOffset = mNewVertOffset;
                            mInitialPosLat = mNewLat;
                            mInitialPosLon = mNewLon;
                            mIsInitialPosSpecified = true;
                            mNewLat = 0.0;
                            mNewLon = 0.0;
                            mNewVertOffset = 0;

                            final PointF destCoord = new PointF();
                            mModel.convertLocationToCoord(lat, lon, destCoord);

                            // Regardless of windows size, put center of the window to current position
                            final float vOffsetRatio = vOffset / mScreenHeight;
                            // The window starts one buffer to the left of the screen. Subtracting
                            // half the visible width plus one buffer width puts the destination at
                            // the horizontal centre of the screen.
                            final float horiCenterDiff =
                                    -1 * (mScaleParams.mVisibleScaledModelWidth / 2 +
                                            mScaleParams.mScaledDotWidth * DOT_BUFFER_COUNT);
                            // The offset is converted to a share of the screen height and applied
                            // to the scaled model height. Example: vOffset 200 on a 1000 px screen
                            // gives 0.2, which moves the origin a further 0.2 of the scaled height
                            // up.
                            final float vertCenterDiff =
                                    -1 * (mScaleParams.mScaledModelHeight / 2 +
                                            mScaleParams.mScaledModelHeight * vOffsetRatio);
                            mWindowPos.x = mModel.getX(destCoord.x, horiCenterDiff);
                            mWindowPos.y = mModel.getY(
                                    destCoord.y, vertCenterDiff, mScaleParams.mScaledModelHeight);
                            mWindowRect.offsetTo(mDotBufferSize, mDotBufferSize);

                            // redrawWindow whole window
                            remapWholeWindow(resetTimezone);
                        }

                        // -------- 3. smooth scrolling after user finished scrolling --------
                        synchronized (WorldMapView.this) {
                            if (mDx == 0 && mDy == 0 && (mVelX != 0 || mVelY != 0)) {
                                // scroll smoothly by the distance of one frame
                                mDx = mVelX / (1000.0f / FRAME_DURATION_MS);
                                // Each frame moves one frame's worth of velocity, i.e. velocity /
                                // (1000 / 33). A fling of 3000 px/s gives about 99 px in the first
                                // frame.
                                mDy = mVelY / (1000.0f / FRAME_DURATION_MS);
                                // Velocity decays by 15% per frame. Starting from 3000 px/s it drops
                                // below 5 after about 40 frames, roughly 1.3 s.
                                mVelX *= 0.85f;
                                mVelY *= 0.85f;

                                if (Math.abs(mVelX) < 5.0f) mVelX = 0;
                                if (Math.abs(mVelY) < 5.0f) mVelY = 0;
                            }
                        }

                        // Inertia runs only when no finger drag is pending, so a new drag always
                        // takes over from a fling.
                        if (mDx != 0 || mDy != 0) {
                            // The amounts are copied and cleared before use. Drags that arrive
                            // from the touch thread meanwhile add up for the next frame.
                            final float dx;
                            final float dy;
                            synchronized (WorldMapView.this) {
                                dx = mDx;
                                dy = mDy;
                                mDx = 0;
                                mDy = 0;
                            }
                            dragWindows(dx, dy, resetTimezone);
                        }

                        // -------- 4. redrawWindow --------
                        mDrawCount++;
                        redraw(true);

                        // sleep until next frame
                        final int decodeTime = (int)(SystemClock.elapsedRealtime() - loopStartTime);
                        if (decodeTime < FRAME_DURATION_MS) {
                            try {
                                Thread.sleep(FRAME_DURATION_MS - decodeTime);
                            } catch (final InterruptedException e) {
                                // ignore
                            }
                        }

                        // 5. periodic FPS measurement
                        final int fpsMeasuringTime = (int)(SystemClock.elapsedRealtime() - mFpsMeasureStartTime);
                        // After 3 s the count is reset, and the next frame opens a new measuring
                        // period (see the top of the loop).
                        if (fpsMeasuringTime > FPS_MEASURE_DURATION) {
                            mDrawCount = 0;
                        }
                    }

                    // garbage collection
                    for (final Bitmap b : mWindowBmps) {
                        // This runs after the loop has stopped using the window bitmaps and
                        // canvases.
                        b.recycle();
                    }
                    mCitySelectionMark.recycle();
                    mIsStarted = false;
                    Log.d(TAG, "drawer thread terminated");
                    // Cleared last. startIfReady keeps retrying while this is non-null, so a new
                    // thread can't start before this cleanup has finished.
                    mDrawerThread = null;
                }
            }, WorldMapView.class.getCanonicalName() + "_" + startTime);
            mDrawerThread.start();
        }
    }

    /**
     * Scrolls current window through dragging operation. Redraws buffer if necessary.
     * @param dx Amount of scrolling, px.
     * @param dy Amount of scrolling, px.
     * @param resetTimezone Timezone used when the whole window is remapped.
     */
    private void dragWindows(final float dx, final float dy, final int resetTimezone) {

        // limit one scrolling amount at once within one bufferSize to enable to calculate windowRect easily
        float newDx = dx * -1;
        // The window rect moves opposite to the finger. Each axis is limited to one buffer, so
        // remapWindow never has to shift more than one buffer per axis.
        float newDy = dy * -1;
        if (newDx > mDotBufferSize) {
            newDx = mDotBufferSize;
        } else if (newDx < -mDotBufferSize) {
            newDx = -mDotBufferSize;
        }

        if (newDy > mDotBufferSize) {
            newDy = mDotBufferSize;
        } else if (newDy < -mDotBufferSize) {
            newDy = -mDotBufferSize;
        }

        // stop vertical scrolling at the top and bottom edges of the map
        final float edgeY = mWindowRect.top + newDy;
        final float bottomEdgeY = mWindowRect.bottom + newDy;
        if (newDy < 0) {
            // The top stops when the rect would pass the window's top edge and the window is
            // already at world y <= 0.
            if (edgeY <= 0 && mWindowPos.y <= 0) {
                newDy = 0;
            }
        } else {
            final float bottom = mScaleParams.mScaledDotHeight * DOT_BUFFER_COUNT;
            // The bottom stops the same way once the window reaches the model's bottom, including
            // the two buffer strips.
            if (bottomEdgeY >= mWindowHeight &&
                    (mWindowPos.y + mScaleParams.mScaledModelHeight + bottom * 2) >= mModel.getHeight()) {
                newDy = 0;
            }
        }

        mWindowRect.offset(newDx, newDy);

        // remove cities that is out of window (including buffer area)
        final RectF bound = new RectF(
                -mDotBufferSize * 2, -mDotBufferSize * 2,
                mScreenWidth + mDotBufferSize * 2, mScreenHeight + mDotBufferSize * 2);
        // Cities move with the content. Those more than two buffers outside the screen are
        // dropped. A CopyOnWriteArrayList iterates over a snapshot, so removing inside the loop is
        // allowed, and removal keeps the number order.
        for (final CityLocation loc : mInScreenCities) {
            loc.mCoord.offset(-newDx, -newDy);
            if (!bound.contains(loc.mCoord.x, loc.mCoord.y)) {
                mInScreenCities.remove(loc);
            }
        }

        // remap all under the atomic section, since referencing mWindowPos.x/y may be overwritten by scale-changed
        // process of another thread
        synchronized (WorldMapView.this) {
            // if we are crossing the buffer edge, start remapping and memory switching
            remapWindow();

            // if we are crossing the timezone edge (rough estimation around the window center),
            // put it into action immediately to avoid disappearing cities at tz edge.
            final float thirdScaledDotWidth = mScaleParams.mScaledDotWidth * DOT_BUFFER_COUNT;
            // The timezone is estimated at the window's horizontal centre, over a vertical span
            // inset one buffer from the top and the bottom.
            final float thirdScaledDotHeight = mScaleParams.mScaledDotHeight * DOT_BUFFER_COUNT;
            final float estX = mModel.getX(
                    mWindowPos.x, (mScaleParams.mVisibleScaledModelWidth + thirdScaledDotWidth) / 2);
            final float topY = mModel.getY(mWindowPos.y, thirdScaledDotHeight, 0);
            final float bottomY = mModel.getY(
                    mWindowPos.y, mScaleParams.mScaledModelHeight - thirdScaledDotHeight, 0);
            final byte newTimezone = mModel.getTimezone(estX, topY, bottomY);

            // Crossing into another timezone redraws the whole window at once so its dots and
            // cities are highlighted.
            if (newTimezone != mModel.getTimezone()) {
                remapWholeWindow(resetTimezone);
            }
        }
    }

    /**
     * Checks current visible area to determine whether a part of window needs to be remapped.
     */
    private void remapWindow() {

        // List of city to check whether it is in new area and whether it inherits into new canvas.
        final List<CityLocation> checkingCities = new ArrayList<>();

        // left
        if (mWindowRect.left < 0) {

            // top-left
            if (mWindowRect.top < 0) {
                // In a diagonal move, scrollLeft finds its cities before scrollUp shifts the
                // canvas down by one buffer. Their y is moved by the same buffer below so they
                // match.
                final List<CityLocation> leftChecks = new ArrayList<>();
                scrollLeft(leftChecks);
                scrollUp(checkingCities);

                for (final CityLocation c : leftChecks) {
                    c.mCoord.offset(0, mDotBufferSize);
                    checkingCities.add(c);
                }

                // bottom-left
            } else if (mWindowRect.bottom > mWindowHeight) {
                final List<CityLocation> leftChecks = new ArrayList<>();
                scrollLeft(leftChecks);
                scrollDown(checkingCities);

                for (final CityLocation c : leftChecks) {
                    c.mCoord.offset(0, -mDotBufferSize);
                    checkingCities.add(c);
                }

                // only left
            } else {
                scrollLeft(checkingCities);
            }
        }

        // right
        else if (mWindowRect.right > mWindowWidth) {

            // top-right
            if (mWindowRect.top < 0) {
                final List<CityLocation> rightChecks = new ArrayList<>();
                scrollRight(rightChecks);
                scrollUp(checkingCities);

                for (final CityLocation c : rightChecks) {
                    c.mCoord.offset(0, mDotBufferSize);
                    checkingCities.add(c);
                }

                // bottom-right
            } else if (mWindowRect.bottom > mWindowHeight) {
                final List<CityLocation> rightChecks = new ArrayList<>();
                scrollRight(rightChecks);
                scrollDown(checkingCities);

                for (final CityLocation c : rightChecks) {
                    c.mCoord.offset(0, -mDotBufferSize);
                    checkingCities.add(c);
                }

                // only right
            } else {
                scrollRight(checkingCities);
            }
        }

        // upper
        else if (mWindowRect.top < 0) {

            // At the world's top no strip is loaded. The rect is pinned to the window top instead.
            if (mWindowPos.y > 0) {
                scrollUp(checkingCities);
            } else {
                // shadow area
                mWindowRect.offsetTo(mWindowRect.left, 0);
            }
        }

        // lower
        else if (mWindowRect.bottom >= mWindowHeight) {

            // At the model's bottom the rect is pinned to the last screen-high part of the window
            // instead of loading a strip.
            final float bottom = mScaleParams.mScaledDotHeight * DOT_BUFFER_COUNT;
            if ((mWindowPos.y + mScaleParams.mScaledModelHeight + bottom * 2) < mModel.getHeight()) {
                scrollDown(checkingCities);
            } else {
                // shadow area
                mWindowRect.offsetTo(mWindowRect.left, mWindowHeight - mScreenHeight);
            }
        }

        if (checkingCities.size() > 0) {
            for (final CityLocation c : checkingCities) {
                // City positions come in window-canvas coordinates. Subtracting the rect origin
                // turns them into screen coordinates.
                c.mCoord.offset(-mWindowRect.left, -mWindowRect.top);

                // update coordinates only if the city is in the list
                final int cityInsertionCandidate =
                        Collections.binarySearch(mInScreenCities, c, CityLocation.CITY_NO_BASED_COMPARATOR);
                // mInScreenCities is kept sorted by city number, which this binary search needs. A
                // negative result r is an insertion index of -(r + 1), so r = -3 inserts at index
                // 2 and the order holds. A city already present only gets new coordinates, so it
                // never appears twice.
                if (cityInsertionCandidate >=0) {
                    final PointF loc = c.mCoord;
                    mInScreenCities.get(cityInsertionCandidate).mCoord.set(loc.x, loc.y);
                } else {
                    // insert city into inScreenCities data structure
                    mInScreenCities.add(-(cityInsertionCandidate + 1), c);
                }
            }
        }
    }

    /**
     * Scroll left.
     * @param intersectCities List of City that inherits into next canvas.
     */
    private void scrollLeft(final List<CityLocation> intersectCities) {

        // The current bitmap is the source. The other one becomes current and gets the shifted
        // copy plus the new strip.
        final Bitmap srcBmp = mWindowBmps[mCurrentWindow];
        mCurrentWindow = (mCurrentWindow + 1) % 2;

        final Canvas can = mWindowCanvases[mCurrentWindow];

        // shift old buffer
        can.drawBitmap(srcBmp,
                new Rect(0, 0, mWindowWidth - mDotBufferSize, mWindowHeight),
                new Rect(mDotBufferSize, 0, mWindowWidth, mWindowHeight),
                null);

        final float edgeCoordX = mWindowPos.x;
        final float edgeCoordY = mWindowPos.y;

        final float edgeWidth = mScaleParams.mScaledDotWidth * DOT_BUFFER_COUNT;
        final RectF edgeArea = new RectF(0, 0, mDotBufferSize, mWindowHeight);

        // remap into left
        remapWindow(
                can, edgeArea,
                mModel.getX(edgeCoordX, -edgeWidth),
                edgeCoordY,
                edgeWidth, mScaleParams.mScaledModelHeight,
                Color.BLUE, intersectCities);

        // The content moved right by one buffer, so the visible rect follows it and the window
        // origin moves one buffer width left in world units.
        mWindowRect.offset(mDotBufferSize, 0);
        mWindowPos.x = mModel.getX(mWindowPos.x, -edgeWidth);
    }

    /**
     * Scroll right.
     * @param intersectCities List of City that inherits into next canvas.
     */
    private void scrollRight(final List<CityLocation> intersectCities) {

        final Bitmap srcBmp = mWindowBmps[mCurrentWindow];
        mCurrentWindow = (mCurrentWindow + 1) % 2;

        final Canvas can = mWindowCanvases[mCurrentWindow];

        // shift old buffer
        can.drawBitmap(srcBmp,
                new Rect(mDotBufferSize, 0, mWindowWidth, mWindowHeight),
                new Rect(0, 0, mWindowWidth - mDotBufferSize, mWindowHeight),
                null);

        // The new strip starts at the window's right buffer, one visible width plus two buffer
        // widths from the window origin.
        final float edgeWidth = mScaleParams.mScaledDotWidth * DOT_BUFFER_COUNT;

        // remap into right
        remapWindow(
                can,
                new RectF(mWindowWidth - mDotBufferSize, 0, mWindowWidth, mWindowHeight),
                mModel.getX(mWindowPos.x, mScaleParams.mVisibleScaledModelWidth + 2 * edgeWidth),
                mWindowPos.y,
                edgeWidth,
                mScaleParams.mScaledModelHeight,
                Color.BLUE, intersectCities);

        // The content moved left by one buffer, so the rect follows it and the origin moves one
        // buffer width right.
        mWindowRect.offset(-mDotBufferSize, 0);
        mWindowPos.x = mModel.getX(mWindowPos.x, edgeWidth);
    }

    /**
     * Scroll up.
     * @param intersectCities List of City that inherits into next canvas.
     */
    private void scrollUp(final List<CityLocation> intersectCities) {
        final Bitmap srcBmp = mWindowBmps[mCurrentWindow];
        mCurrentWindow = (mCurrentWindow + 1) % 2;

        final Canvas can = mWindowCanvases[mCurrentWindow];

        // shift old buffer
        can.drawBitmap(srcBmp,
                new Rect(0, 0, mWindowWidth, mWindowHeight - mDotBufferSize),
                new Rect(0, mDotBufferSize, mWindowWidth, mWindowHeight),
                null);

        final float edgeWidth = mScaleParams.mScaledDotWidth * DOT_BUFFER_COUNT;
        final float edgeHeight = mScaleParams.mScaledDotHeight * DOT_BUFFER_COUNT;

        // remap top
        remapWindow(
                can,
                new RectF(0, 0, mWindowWidth, mDotBufferSize),
                mWindowPos.x,
                mModel.getY(mWindowPos.y, -edgeHeight, edgeHeight),
                mScaleParams.mVisibleScaledModelWidth + 2 * edgeWidth,
                edgeHeight,
                Color.YELLOW,
                intersectCities);

        mWindowRect.offset(0, mDotBufferSize);
        // The new strip starts a full buffer height above, but the origin moves up by one scaled
        // dot less than that.
        final float ajustedEdgeHeight = edgeHeight - mScaleParams.mScaledDotHeight;
        mWindowPos.y = mModel.getY(mWindowPos.y, -ajustedEdgeHeight, ajustedEdgeHeight);
    }

    /**
     * Scroll down.
     * @param intersectCities List of City that inherits into next canvas.
     */
    private void scrollDown(final List<CityLocation> intersectCities) {
        final Bitmap srcBmp = mWindowBmps[mCurrentWindow];
        mCurrentWindow = (mCurrentWindow + 1) % 2;

        final Canvas can = mWindowCanvases[mCurrentWindow];

        // shift old buffer
        can.drawBitmap(srcBmp,
                new Rect(0, mDotBufferSize, mWindowWidth, mWindowHeight),
                new Rect(0, 0, mWindowWidth, mWindowHeight - mDotBufferSize),
                null);

        final float edgeWidth = mScaleParams.mScaledDotWidth * DOT_BUFFER_COUNT;
        final float edgeHeight = mScaleParams.mScaledDotHeight * DOT_BUFFER_COUNT;

        // remap bottom
        remapWindow(
                can,
                new RectF(0, mWindowHeight - mDotBufferSize, mWindowWidth, mWindowHeight),
                mWindowPos.x,
                mModel.getY(mWindowPos.y, mScaleParams.mScaledModelHeight, edgeHeight),
                mScaleParams.mVisibleScaledModelWidth + 2 * edgeWidth,
                edgeHeight,
                Color.YELLOW,
                intersectCities);

        mWindowRect.offset(0, -mDotBufferSize);
        // Mirrors scrollUp: the origin moves down by one buffer height minus one scaled dot.
        final float ajustedEdgeHeight = edgeHeight - mScaleParams.mScaledDotHeight;
        mWindowPos.y = mModel.getY(mWindowPos.y, ajustedEdgeHeight, ajustedEdgeHeight);
    }

    /** Remap whole window canvas. */
    private void remapWholeWindow(final int resetTimezone) {
        // Rebuilt from scratch below, so cities no longer inside the window disappear.
        mInScreenCities.clear();

        final RectF area = new RectF(0, 0, mWindowWidth, mWindowHeight);
        final float edgeWidth = mScaleParams.mScaledDotWidth * DOT_BUFFER_COUNT;

        final float screenX = mWindowPos.x;
        final float screenY = mWindowPos.y;
        // Horizontally the window covers the visible width plus one buffer on each side.
        final float worldScreenWidth = edgeWidth * 2 + mScaleParams.mVisibleScaledModelWidth;
        final float worldScreenHeight = mScaleParams.mScaledModelHeight;

        byte tzToBeDrawn;

        // set timezone appropriately
        if (resetTimezone == EMPTY_TIMEZONE) {
            // With no reserved timezone, the zone is estimated along the centre column over the
            // full window height.
            final float estX = mModel.getX(screenX, worldScreenWidth / 2);
            final float estBottomY = mModel.getY(screenY, worldScreenHeight, 0);
            tzToBeDrawn = mModel.getTimezone(estX, screenY, estBottomY);
        } else {
            tzToBeDrawn = (byte)resetTimezone;
        }

        // Set before the map is fetched below, so the dots come back for the zone chosen here.
        if (tzToBeDrawn != mModel.getTimezone()) {
            mModel.setTimezone(tzToBeDrawn);
        }

        final List<CityLocation> intersectCities = new ArrayList<>();
        remapWindow(
                mWindowCanvases[mCurrentWindow],
                area,
                screenX, screenY,
                worldScreenWidth, worldScreenHeight,
                Color.RED, intersectCities);

        // store in-screen cities
        for (final CityLocation c : intersectCities) {
            c.mCoord.offset(-mWindowRect.left, -mWindowRect.top);
            final int cityInsertionCandidate =
                    Collections.binarySearch(mInScreenCities, c, CityLocation.CITY_NO_BASED_COMPARATOR);

            // update coordinates only if the city is in the list
            if (cityInsertionCandidate >=0) {
                final PointF loc = c.mCoord;
                mInScreenCities.get(cityInsertionCandidate).mCoord.set(loc.x, loc.y);
            } else {
                // insert city into inScreenCities data structure
                mInScreenCities.add(-(cityInsertionCandidate + 1), c);
            }
        }
    }

    /**
     * Assign new dot coordinates to specified area.
     * @param can This canvas is drawn.
     * @param area This area is newly determined.
     * @param screenXFrom X coordinate, upper-left point of the area, with respect to whole-world coordinate.
     * @param screenYFrom Y coordinate, upper-left point of the area, with respect to whole-world coordinate.
     * @param screenWidth Width of the area, with respect to whole-world coordinate.
     * @param screenHeight Height of the area, with respect to whole-world coordinate.
     * @param debugColor Debug color of this area (not drawn).
     * @param intersectCities List of City that inherits into next canvas.
     */
    private void remapWindow(final Canvas can, final RectF area,
                             final float screenXFrom, final float screenYFrom,
                             final float screenWidth, final float screenHeight,
                             final int debugColor,
                             final List<CityLocation> intersectCities) {

        // The area is split into whole dots. Example: an 80x2080 strip with dot size 8 gives
        // 10x260 dots, so 2600 bytes of map.
        final float colCount = area.width() / mDotSize;
        final float rowCount = area.height() / mDotSize;
        final byte[] map = new byte[(int)(colCount * rowCount)];

        final LinkedHashMap<CityInfo, Point> citiesMap;
        // Cities are collected only when the caller passes a list, which is cleared first.
        if (intersectCities != null) {
            citiesMap = new LinkedHashMap<>();
            intersectCities.clear();
        } else {
            citiesMap = null;
        }

        // numbers of sea, land and timezone dots
        final int[] dots = new int[3];
        mModel.getMap(screenXFrom, screenYFrom,
                screenWidth, screenHeight, map,
                colCount, rowCount,
                citiesMap, dots);

        // write positions of sea, land and timezone dots in mDotPoints
        int seaPos = 0;
        // mDotPoints is split into three runs: sea from 0, land after 2*sea floats, and timezone
        // after that. Example: 5 sea and 3 land dots start land at 10 and timezone at 16.
        int landPos = dots[0] * 2;
        int tzPos = dots[1] * 2 + landPos;

        // The clip limits drawColor and the dots to this area, so the rest of the canvas (a
        // shifted copy) is kept.
        can.save();
        can.clipRect(area);
        can.drawColor(COLOR_BG);

        for (int row = 0; row < (int)rowCount; row++) {
            final int rowStart = (int)(row * colCount);
            for (int col = 0; col < (int)colCount; col++) {
                final byte id = map[rowStart + col];
                // 0 is sea, 100 land and 101 the highlighted timezone. Any other value gets no
                // dot.
                if (id == 0) {
                    // sea
                    mDotPoints[seaPos++] = area.left + col * mDotSize + mDotSize / 2;
                    mDotPoints[seaPos++] = area.top + row * mDotSize + mDotSize / 2;
                } else if (id == 100) {
                    // land
                    mDotPoints[landPos++] = area.left + col * mDotSize + mDotSize / 2;
                    mDotPoints[landPos++] = area.top + row * mDotSize + mDotSize / 2;
                } else if (id == 101) {
                    // timezone
                    mDotPoints[tzPos++] = area.left + col * mDotSize + mDotSize / 2;
                    mDotPoints[tzPos++] = area.top + row * mDotSize + mDotSize / 2;
                }
            }
        }

        // sea points are not drawn
        if (seaPos > 0) {
            mDotPaint.setColor(mDotSeaColor);
        }

        // draw land points
        int len = landPos - seaPos;
        // The counts here are floats, two per dot, as drawPoints expects.
        if (len > 0) {
            mDotPaint.setColor(mDotGroundColor);
            can.drawPoints(mDotPoints, seaPos, len, mDotPaint);
        }

        // draw Timezone points
        len = tzPos - landPos;
        if (len > 0) {
            // With highlighting off, timezone dots look like land.
            if (mHighlightTimezone) {
                mDotPaint.setColor(mDotTzColor);
            } else {
                mDotPaint.setColor(mDotGroundColor);
            }

            can.drawPoints(mDotPoints, landPos, len, mDotPaint);
        }

        // draw cities
        if (citiesMap != null && citiesMap.size() > 0) {
            final float[] cityPoints = new float[citiesMap.size() * 2];
            int cityPos = 0;
            for (final Map.Entry<CityInfo, Point> entry : citiesMap.entrySet()) {
                final CityInfo city = entry.getKey();
                boolean drawCity;

                // Cities numbered 9000 or above are never drawn and never enter intersectCities,
                // so they can't be tapped or labelled.
                if (city.getCityNo() >= 9000) {
                    // virtual cities are not visible
                    drawCity = false;
                } else {
                    // The selected city is drawn even if its group is hidden at this zoom or other
                    // cities are switched off.
                    if (city.getCityNo() == mSelectedCityProfileNo) {
                        drawCity = true;
                    } else if (city.getGroup() <= mScaleParams.mVisibleCityGroup) {
                        drawCity = mOtherCitiesVisible;
                    } else {
                        drawCity = false;
                    }
                }

                if (drawCity) {
                    final Point dpLoc = entry.getValue();
                    final float centerX = area.left + dpLoc.x * mDotSize + mDotSize / 2;
                    final float centerY = area.top + dpLoc.y * mDotSize + mDotSize / 2;
                    cityPoints[cityPos++] = centerX;
                    cityPoints[cityPos++] = centerY;

                    // Only drawn cities are recorded, so only they take taps and show names.
                    if (intersectCities != null) {
                        final CityLocation intersect = new CityLocation(city);
                        intersect.mCoord.set(centerX, centerY);
                        intersectCities.add(intersect);
                    }
                }
            }

            mDotPaint.setColor(mDotCityColor);
            // The city colour is set even when no city is drawn.
            if (cityPos > 0) {
                can.drawPoints(cityPoints, 0, cityPos, mDotPaint);
            }
        }

        can.restore();
    }

    private void drawDebugInfo(final Canvas can) {
    }

    /** Re-draws specified current map window. */
    private synchronized void redraw(final boolean draw) {

        // Synchronized with the request setters, so a frame isn't composed while one of them runs.
        final Canvas can = mHolder.lockCanvas();
        if (can == null) return;
        can.drawColor(COLOR_BG);

        if (draw) {
            // draw map window
            drawImpl(can);
            drawDebugInfo(can);
        }

        mHolder.unlockCanvasAndPost(can);
    }

    private void drawImpl(final Canvas can) {

        // scale current window to match current scale ratio
        final Rect windowRect = new Rect(
                (int)mWindowRect.left, (int)mWindowRect.top,
                (int)(mWindowRect.right), (int)(mWindowRect.bottom));
        final Rect screenRect = new Rect(0, 0, mScreenWidth, mScreenHeight);
        // The window rect is screen-sized, so this is a 1:1 copy of the visible part of the
        // window.
        can.drawBitmap(mWindowBmps[mCurrentWindow], windowRect, screenRect, null);

        // draw city names
        for (final CityLocation cityLocation : mInScreenCities) {

            // if the city is city-less virtual city, skip to draw its name
            if (cityLocation.isVirtualCity()) {
                continue;
            }

            final String cityName = cityLocation.mCity.getCity();
            // The name sits mCityNameMargin above the dot. For the selected city it moves up half
            // the marker size more.
            float y = cityLocation.mCoord.y - mCityNameMargin;

            // in case of selected city, draw the marking image and move city-name position up
            if (cityLocation.mCity.getCityNo() == mSelectedCityProfileNo) {
                // draw marker
                final RectF selectionMarker = new RectF(
                        cityLocation.mCoord.x - mCitySelectionMarkSize / 2,
                        cityLocation.mCoord.y - mCitySelectionMarkSize / 2,
                        cityLocation.mCoord.x + mCitySelectionMarkSize / 2,
                        cityLocation.mCoord.y + mCitySelectionMarkSize / 2);
                can.drawBitmap(mCitySelectionMark, null, selectionMarker, null);
                y -= mCitySelectionMarkSize / 2;
            }

            // draw city name
            final float textWidth = mCityNamePaint.measureText(cityName);
            // Centres the name over the city.
            final float x = cityLocation.mCoord.x - textWidth / 2;
            can.drawText(cityName, x, y, mCityNamePaint);
        }
    }

    /**
     * Holder of scale parameters.
     */
    private static class ScaleParams {

        private float mScaledDotWidth;
        private float mScaledDotHeight;

        /** Scale of current map view. */
        private float mScale;

        /** Width of visible area of the map, considering the scale. */
        public float mVisibleScaledModelWidth;

        /** Height of visible area of the map, considering the scale. */
        public float mScaledModelHeight;

        private int mVisibleCityGroup;

        private final MapModel mModel;
        private final int mScreenWidth;
        private final int mScreenHeight;
        private final int mDotSize;

        public ScaleParams(final MapModel model, final int screenWidth, final int screenHeight, final int dotSize) {
            mModel = model;
            mScreenWidth = screenWidth;
            mScreenHeight = screenHeight;
            mDotSize = dotSize;
            // Scale 1 shows the full model height.
            setScale(1);
        }

        public void setScale(final float scale) {
            mScale = scale;

            // ratio of dot counts in width and height
            final float screenWHRatio =
                    (mScreenWidth / mDotSize * 1.0f) / (mScreenHeight / mDotSize);
            // Example: a model height of 1920 at scale 2 shows 960 model units, 540 wide, and each
            // dot spans 540*8/1080 = 4 units.
            mScaledModelHeight = mModel.getHeight() / mScale;
            mVisibleScaledModelWidth = mScaledModelHeight * screenWHRatio;
            mScaledDotWidth = (1.0f * mDotSize / mScreenWidth) * mVisibleScaledModelWidth;
            mScaledDotHeight = (1.0f * mDotSize / mScreenHeight) * mScaledModelHeight;

            // The group is one below the first zoom threshold greater than the scale. If the first
            // one is already greater, the group is -1 and only the selected city is shown. If none
            // is greater, the previous group is kept.
            for (int i = 0; i < Constants.VISIBLE_CITY_ZOOMS.length; i++) {
                if (Constants.VISIBLE_CITY_ZOOMS[i] > mScale) {
                    mVisibleCityGroup = i - 1;
                    break;
                }
            }
        }

        public float getScale() {
            return mScale;
        }
    }

    /** --------------- Listeners ---------------*/

    private OnMapGestureEventListener mOnMapGestureEventListener;

    private OnMapStartListener mOnMapStartListener;

    private OnMapCancelListener mOnMapCancelListener;

    private final SurfaceHolder.Callback mSrufaceCallback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceCreated(final SurfaceHolder holder) {
            // do nothing
        }

        @Override
        public void surfaceDestroyed(final SurfaceHolder holder) {
            // Only the flag is cleared. The drawer loop sees it at the start of its next frame and
            // exits.
            mIsSurfaceReady = false;
        }

        @Override
        public void surfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height) {
            // The size must be stored before startIfReady, since the drawer thread sizes its
            // window from these fields.
            mScreenWidth = width;
            mScreenHeight = height;

            mIsSurfaceReady = true;
            startIfReady();
        }
    };

    private final ScaleGestureDetector.SimpleOnScaleGestureListener mScaleGestureListener =
            new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                private float mScale = 1;

                @Override
                public boolean onScaleBegin(final ScaleGestureDetector detector) {
                    mIsScaling = true;
                    return true;
                }

                @Override
                public boolean onScale(final ScaleGestureDetector detector) {
                    final float scale = detector.getScaleFactor();
                    // The factor is relative to the previous event, so it's applied to the current
                    // scale. This can only run after start, when mScaleParams exists.
                    mScale = mScaleParams.getScale() * scale;
                    setScale(mScale);
                    return true;
                }

                @Override
                public void onScaleEnd(final ScaleGestureDetector detector) {
                    mIsScaling = false;
                }
            };

    /** Detector of dragging with velocity. */
    private final GestureDetector.OnGestureListener mDragVelocityListener =
            new GestureDetector.OnGestureListener() {

        @Override
        public boolean onSingleTapUp(final MotionEvent e) {
            // not used
            return false;
        }

        @Override
        public void onShowPress(final MotionEvent e) {
            // not used
        }

        @Override
        public boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX, final float distanceY) {
            // not used
            return false;
        }

        @Override
        public void onLongPress(final MotionEvent e) {
            // not used
        }

        @Override
        public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
            // A fling only sets velocity. The drawer loop turns it into inertia once no drag is
            // pending.
            drag(0, 0, velocityX, velocityY);
            return false;
        }

        @Override
        public boolean onDown(final MotionEvent e) {
            // not used
            return false;
        }
    };

}
