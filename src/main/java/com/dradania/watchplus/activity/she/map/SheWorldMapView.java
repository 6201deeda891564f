/*
 * A map view that shows one pin for the selected city or area and, in map mode, name balloons for
 * nearby cities. ready() loads the city list, lays a touch wrapper over the map and requests the
 * map asynchronously. onMapReady places the camera and creates the pin, which may drop from the
 * action bar. Only then are the camera, marker and map-click listeners attached. Each camera move
 * recomputes the zoom group, adds balloon markers once per city inside the visible region, then
 * reapplies visibility. Selection, padding and mode are stored first and pushed to the map once it
 * exists.
 */
package com.dradania.watchplus.activity.she.map;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Property;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.dradania.gshockplus.application.CityInfo;
import com.dradania.gshockplus.util.Log;
import com.dradania.watchplus.R;
import com.dradania.watchplus.activity.edf.map.CityLocation;
import com.dradania.watchplus.application.CasioplusApplication;
import com.dradania.watchplus.view.SheColorSet;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * World Map表示用のMapView
 */
public class SheWorldMapView extends MapView implements OnMapReadyCallback {

	private static final String TAG = "WorldMapView";

	private static final boolean PRINT_DEBUG_LOG = false;

	/**
	 * SELECT_CITY shows the pin and hides the balloons, with marker clicks disabled. MAP hides the
	 * pin and shows the balloons.
	 */
	public enum Mode {
		//都市選択モード
		SELECT_CITY,
		//地図モード
		MAP,
	}

	// 海上の都市を配置する緯度
	private static final double VIRTUAL_CITY_LATITUDE = 50.0;
	/**
	 * Fixed position that getCityLatLng uses for every city isUtc accepts.
	 */
	private static final LatLng UTC_LATLNG = new LatLng(VIRTUAL_CITY_LATITUDE, 11.0);

	// mapの倍率で表示都市を決めるグループ分け
	private static final float[] VISIBLE_CITY_ZOOMS = {
			-1.0f,
			0.0f, 3.0f, 3.6f, 4.1f, 4.6f, 5.1f, 5.7f, 6.2f, 6.7f, 7.2f, 7.8f,
			Float.MAX_VALUE,
	};

	/**
	 * Cities of type WT_APP with a nonzero number, filled by loadCityList. The camera listener
	 * iterates this array, so ready() must run before any camera change.
	 */
	private CityInfo[] mCities;

	/**
	 * Stores the latest position and zoom, which getCameraPositon and getZoom hand back for
	 * restoring. It then derives the zoom group before the deferred marker pass reads it.
	 */
	private GoogleMap.OnCameraChangeListener mOnCameraChangeListener = new GoogleMap.OnCameraChangeListener() {
		@Override
		public void onCameraChange(CameraPosition cameraPosition) {
			mRestoreCameraPosition = cameraPosition;
			mMapZoom = cameraPosition.zoom;
			updateVisibleCityGroup(mMapZoom);

			// UI threadに加えてオーバーレイ表示を遅らせる
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// 表示範囲指定でpaddingをクリアし、表示範囲取得後に元に戻す
					mMap.setPadding(0, 0, 0, 0);
					// The padding is cleared so the region covers the whole view rather than the
					// padded inner area, then restored at once.
					VisibleRegion visibleRegion = mMap.getProjection().getVisibleRegion();
					mMap.setPadding(mPadding.left, mPadding.top, mPadding.right, mPadding.bottom);

					// Each city gets at most one marker; mCityNoCityInfoMap blocks duplicates
					// across camera moves. New markers start hidden, and updateMarkerVisible
					// decides whether they show.
					for (CityInfo city : mCities) {
						int cityNo = city.getCityNo();
						if (CityLocation.isVirtualCity(cityNo)) {
							continue;
						}
						// Cities whose group is above the current zoom group are left for later,
						// so zooming in adds finer cities.
						if (city.getGroup() > mVisibleCityGroup) {
							continue;
						}
						LatLng latLng = city.getLatLng();
						if (mCityNoCityInfoMap.get(cityNo) != null) {
							// 作成済み
							continue;
						}

						// Cities outside the current region get no marker yet; they are created
						// when a later camera move brings them into view.
						if (isVisibleRegion(visibleRegion, latLng)) {
							String cityName = city.getDisplayCityForApp();
							MarkerOptions options = new MarkerOptions().visible(false).position(latLng).title(cityName);
							options.icon(BitmapDescriptorFactory.fromBitmap(createBalloonMarkerBitmap(cityName)));

							Marker marker = mMap.addMarker(options);

							mMarkersList.add(marker);
							mMarkerCityInfoMap.put(marker.getId(), city);
							mCityNoCityInfoMap.put(cityNo, city);
						}
					}
				}
			});

			// This posts to the same handler after the creation runnable, so it runs second and
			// also covers the markers just added.
			updateMarkerVisible();
		}
	};

	/**
	 * Always returns true, which consumes the click so the map's default marker handling does not
	 * run. The click is forwarded only while mEnableMarkerClick is set.
	 */
	private GoogleMap.OnMarkerClickListener mOnMarkerClickListenerDelegate = new GoogleMap.OnMarkerClickListener() {
		@Override
		public boolean onMarkerClick(Marker marker) {
			if (mEnableMarkerClick && mOnMarkerClickListener != null) {
				mOnMarkerClickListener.onMarkerClick(marker);
			}
			return true;
		}
	};

	/**
	 * A tap on the map surface is reported as a click on this view.
	 */
	private GoogleMap.OnMapClickListener mOnMapClickListener = new GoogleMap.OnMapClickListener() {
		@Override
		public void onMapClick(LatLng latLng) {
			if (mOnClickListener != null) {
				mOnClickListener.onClick(SheWorldMapView.this);
			}
		}
	};

	private GoogleMap mMap = null;
	private SheColorSet mSheColorSet = null;

	/**
	 * Overlay added in ready(). It turns ACTION_DOWN into a view click and swallows all touches
	 * while disabled.
	 */
	private TouchableWrapper mTouchWrapper = null;
	private OnClickListener mOnClickListener = null;
	private GoogleMap.OnMarkerClickListener mOnMarkerClickListener = null;

	/**
	 * Bound to the looper of the thread that constructs the view, so all posted marker work runs
	 * there in posting order.
	 */
	private Handler mHandler = new Handler();

	//表示する都市
	private CityInfo mSelectCity = null;
	/**
	 * Centre used only when no city is selected.
	 */
	private LatLng mSelectArea = null;
	// Mapのパディング
	private Rect mPadding = new Rect();
	// 場所復帰時のState
	private CameraPosition mRestoreCameraPosition = null;
	// 場所復帰時のズーム倍率
	private float mMapZoom = 10.0f;
	// ズーム倍率に応じて表示する都市グループ
	private int mVisibleCityGroup = 0;

	/**
	 * Created in onMapReady; selectCity and updateMarkerVisible assume it exists once mMap is set.
	 */
	private Marker mPinMarker = null;
	/**
	 * One-shot request for the drop animation; onMapReady clears it once the animation is started.
	 */
	private boolean mIsPinAnimation;

	// オーバーレイしている都市リスト
	private List<Marker> mMarkersList = new ArrayList<Marker>();
	// Markerから都市データ
	private Map<String, CityInfo> mMarkerCityInfoMap = new HashMap<String, CityInfo>();
	// 作成済みの都市リスト
	private Map<Integer, CityInfo> mCityNoCityInfoMap = new HashMap<Integer, CityInfo>();

	// 表示モード
	private Mode mMode = null;

	// ピン(?)タッチ許可
	private boolean mEnableMarkerClick = true;

	// ready済みフラグ
	private boolean mMapReady = false;

	public SheWorldMapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public SheWorldMapView(Context context) {
		super(context);
		init(context);
	}

	public SheWorldMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public void recycle() {
	}
	/**
	 * The padding is kept for the GoogleMap instead of the view, and super is not called. Before
	 * the map exists it is only stored, and onMapReady applies it.
	 */
	@Override
	public void setPadding(int left, int top, int right, int bottom) {
		mPadding.left = left;
		mPadding.top = top;
		mPadding.right = right;
		mPadding.bottom = bottom;
		if (mMap != null) {
			mMap.setPadding(mPadding.left, mPadding.top, mPadding.right, mPadding.bottom);
		}
	}

	/**
	 * isPinAnimation asks for the drop animation on the first onMapReady. A non-null
	 * cameraPosition overrides the selected city or area as the starting camera.
	 */
	public void ready(CameraPosition cameraPosition, boolean isPinAnimation) {

		loadCityList(getContext());

		mIsPinAnimation = isPinAnimation;

		mTouchWrapper = new TouchableWrapper(getContext());
		mTouchWrapper.setOnTouchListener(new TouchableWrapper.IOnTouchListener() {
			@Override
			public void onTouch(MotionEvent ev) {
				// Only ACTION_DOWN is reported, so one gesture such as a drag raises a single
				// click at its start.
				if (ev.getAction() == MotionEvent.ACTION_DOWN) {
					if (mOnClickListener != null) {
						mOnClickListener.onClick(SheWorldMapView.this);
					}
				}
			}
		});
		this.addView(mTouchWrapper);
		// Mirrors this view's enabled state; refreshDrawableState keeps the two in step later.
		mTouchWrapper.setEnabled(isEnabled());

		mRestoreCameraPosition = cameraPosition;
		getMapAsync(this);
	}
	@Override
	public void setOnClickListener(OnClickListener listener) {
		mOnClickListener = listener;
	}

	public void setOnMarkerClickListener(GoogleMap.OnMarkerClickListener listener) {
		mOnMarkerClickListener = listener;
	}

	/**
	 * Returns null for the pin and for any marker that is not a city balloon.
	 */
	public CityInfo getPinInfo(Marker marker) {
		return mMarkerCityInfoMap.get(marker.getId());
	}

	public void setColorSet(SheColorSet colorSet) {
		mSheColorSet = colorSet;
	}

	// タッチ用ラッパーの有効状態を合わせる
	@Override
	public void refreshDrawableState() {
		if (mTouchWrapper != null) {
			mTouchWrapper.setEnabled(isEnabled());
		}
		super.refreshDrawableState();
	}

	/**
	 * Keeps only WT_APP cities with a nonzero number. The cast requires the application object to
	 * be a CasioplusApplication.
	 */
	private void loadCityList(Context context) {
		CasioplusApplication application = (CasioplusApplication) context.getApplicationContext();
		List<CityInfo> list = application.getCityInfoList();
		List<CityInfo> resultList = new ArrayList<CityInfo>();
		for (CityInfo city : list) {
			if (city.getCityType() != CityInfo.CityType.WT_APP) {
				continue;
			}
			if (city.getCityNo() == 0) {
				continue;
			}
			resultList.add(city);
		}
		mCities = resultList.toArray(new CityInfo[resultList.size()]);
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		Log.d(Log.Tag.OTHER, "SheWorldMapView#onMapReady()");

		mMap = googleMap;

		mMap.setPadding(mPadding.left, mPadding.top, mPadding.right, mPadding.bottom);

		// A selected city wins over a selected area. One of them must be set unless a restore
		// position exists, since defaultLatLng feeds the camera update and the screen projection
		// below.
		LatLng defaultLatLng = null;
		if (mSelectCity != null) {
			defaultLatLng = getCityLatLng(mSelectCity);
		} else {
			defaultLatLng = mSelectArea;
		}
		CameraUpdate cameraUpdate = null;
		// A restored position takes priority; otherwise the camera centres on the default point at
		// mMapZoom, 10 unless a select call changed it.
		if (mRestoreCameraPosition == null) {
			cameraUpdate = CameraUpdateFactory.newLatLngZoom(defaultLatLng, mMapZoom); //デフォルト値は10倍
		} else {
			cameraUpdate = CameraUpdateFactory.newCameraPosition(mRestoreCameraPosition);
		}
		mMap.moveCamera(cameraUpdate);

		final boolean isMapMode = mMode == Mode.MAP;
		// Same rule updateMarkerVisible uses for showing the pin: not a virtual city, not UTC, and
		// not map mode.
		boolean isPinAnimation = !(mSelectCity != null && CityLocation.isVirtualCity(mSelectCity.getCityNo()))
				&& !isUtc(mSelectCity)
				&& !isMapMode; // Map Modeではアニメーションしない

		// The start keeps the target's screen x but moves y to the action bar height, so the pin
		// falls straight down. For example, a target at (540, 900) with a 168 px bar starts at
		// (540, 168).
		Point startScreenLocation = mMap.getProjection().toScreenLocation(defaultLatLng);
		startScreenLocation = new Point((int) startScreenLocation.x, getResources().getDimensionPixelSize(R.dimen.cmn_actionbar_height));
		Log.d(Log.Tag.OTHER, "SheWorldMapView#onMapReady() startScreenLocation="+ startScreenLocation.toString());

		LatLng startLatLng = mMap.getProjection().fromScreenLocation(startScreenLocation);

		// The pin starts hidden and without its base; the base icon replaces it after the drop or
		// immediately when there is no animation.
		MarkerOptions options = new MarkerOptions();
		options.icon(BitmapDescriptorFactory.fromBitmap(createMapMarkerBitmap(true)));
		options.position(startLatLng).visible(false);
		mPinMarker = mMap.addMarker(options);

		// animation
		if (isPinAnimation && mIsPinAnimation) {
			mIsPinAnimation = false;

			TypeEvaluator<LatLng> typeEvaluator = new TypeEvaluator<LatLng>() {
				@Override
				public LatLng evaluate(float fraction, LatLng startValue, LatLng endValue) {
					// Latitude is linear. Longitude takes the short way across ±180: from 170 to
					// -170 the delta -340 becomes +20, so fraction 0.5 gives 180.
					double lat = (endValue.latitude - startValue.latitude) * fraction + startValue.latitude;
					double deltaLng = endValue.longitude - startValue.longitude;
					if (Math.abs(deltaLng) > 180) { // 国際付近の対応
						deltaLng -= Math.signum(deltaLng) * 360;
					}
					double lng = deltaLng * fraction + startValue.longitude;
					return new LatLng(lat, lng);
				}
			};
			// The property reaches Marker's getPosition and setPosition by reflection.
			Property<Marker, LatLng> property = Property.of(Marker.class, LatLng.class, "position");
			// With only an end value given, the animator reads the start from the marker's current
			// position, which is startLatLng.
			ObjectAnimator pinAnimator = ObjectAnimator.ofObject(mPinMarker, property, typeEvaluator, defaultLatLng);
			// The drop waits 1 s, then lasts 200 ms.
			pinAnimator.setStartDelay(1000);
			pinAnimator.setDuration(200);
			final CameraUpdate finalCameraUpdate = cameraUpdate;
			pinAnimator.addListener(new AbsAnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
					mPinMarker.setVisible(true);
				}
				@Override
				public void onAnimationEnd(Animator animation) {
					// 100 ms after landing, the pin gains its base and the listeners are attached.
					// Until then, camera moves create no balloons.
					postDelayed(new Runnable() {
						@Override
						public void run() {
							mPinMarker.setIcon(BitmapDescriptorFactory.fromBitmap(createMapMarkerBitmap(false)));
							//アニメーション処理完了時に呼び出す
							mMap.setOnCameraChangeListener(mOnCameraChangeListener);
							mMap.setOnMarkerClickListener(mOnMarkerClickListenerDelegate);
							mMap.setOnMapClickListener(mOnMapClickListener);

							mMap.moveCamera(finalCameraUpdate);
						}
					}, 100);
				}
			});
			pinAnimator.start();
		} else {
			mPinMarker.setPosition(defaultLatLng);
			mPinMarker.setIcon(BitmapDescriptorFactory.fromBitmap(createMapMarkerBitmap(false)));

			mMap.setOnCameraChangeListener(mOnCameraChangeListener);
			mMap.setOnMarkerClickListener(mOnMarkerClickListenerDelegate);
			mMap.setOnMapClickListener(mOnMapClickListener);

			mMap.moveCamera(cameraUpdate);
		}
		// Until this is set, updateMarkerVisible does nothing, because the pin does not exist yet.
		mMapReady = true;
	}

	/**
	 * Returns the last position seen by the camera listener, or the one passed to ready() if no
	 * change has arrived yet.
	 */
	public CameraPosition getCameraPositon() {
		return mRestoreCameraPosition;
	}

	public float getZoom() {
		return mMapZoom;
	}

	public Rect getPadding() {
		return mPadding;
	}

	/**
	 * Negative city numbers count as UTC as well as cities flagged by isUtc().
	 */
	private boolean isUtc(CityInfo city) {
		return city != null && (city.isUtc() || city.getCityNo() < 0);
	}

	/**
	 * Markers with no city, such as the pin, are ignored.
	 */
	public void selectCity(Marker marker, float zoom) {
		CityInfo info = getPinInfo(marker);
		if (info != null) {
			selectCity(info, zoom);
		}
	}

	/**
	 * The city and zoom are kept even before the map is ready, so onMapReady centres on them. Once
	 * ready, the camera animates for 1 s while the pin jumps to the target at once.
	 */
	public void selectCity(CityInfo city, float zoom) {
		LatLng latLng = getCityLatLng(city);

		mSelectCity = city;
		mMapZoom = zoom;

		if (mMap != null) {
			mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom), 1000, null);
			mPinMarker.setPosition(latLng);
		}
	}

	/**
	 * mSelectCity is not cleared here, and onMapReady prefers it, so the area takes effect at
	 * start only when no city was ever selected.
	 */
	public void selectArea(LatLng defaultLatLng, float zoom) {

		mSelectArea = defaultLatLng;
		mMapZoom = zoom;

		if (mMap != null) {
			mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(defaultLatLng, zoom), 1000, null);
		}
	}

	/**
	 * Repeating the current mode does nothing. On entering MAP, marker clicks stay off for 500 ms,
	 * so a touch in that window is not forwarded. Any other mode turns them off at once.
	 */
	public void setMode(Mode mode) {
		if (mMode == mode) {
			return;
		}
		mMode = mode;

		updateMarkerVisible();

		if (mMode == Mode.MAP) {
			postDelayed(new Runnable() {
				@Override
				public void run() {
					// 遅延解除
					mEnableMarkerClick = true;
				}
			}, 500);
		} else {
			mEnableMarkerClick = false;
		}
	}

	/**
	 * The group is the index of the first threshold above the zoom, minus one. Zoom 3.5 first
	 * falls below 3.6 at index 3, giving group 2. Zoom 8 first falls below MAX_VALUE at index 12,
	 * giving group 11. Zoom -2 gives -1, which hides every balloon.
	 */
	private void updateVisibleCityGroup(float mapZoom) {
		int visibleGroup = VISIBLE_CITY_ZOOMS.length - 1;
		for (int i = 0; i < VISIBLE_CITY_ZOOMS.length; i++) {
			if (mapZoom < VISIBLE_CITY_ZOOMS[i]) {
				visibleGroup = i - 1;
				break;
			}
		}
		mVisibleCityGroup = visibleGroup;
	}

	/**
	 * Work is posted so it runs after any pending marker-creation runnable on the same handler.
	 */
	private void updateMarkerVisible() {
		if (!mMapReady) {
			return;
		}
		final boolean isMapMode = mMode == Mode.MAP;

		mHandler.post(new Runnable() {
			@Override
			public void run() {
				boolean isPinAnimated = false;
				if (!(mSelectCity != null && CityLocation.isVirtualCity(mSelectCity.getCityNo()))) {
					isPinAnimated = true;
				}
				isPinAnimated &= !isUtc(mSelectCity);
				isPinAnimated &= !isMapMode;

				mPinMarker.setVisible(isPinAnimated);

				for (Marker marker : mMarkersList) {
					CityInfo city = mMarkerCityInfoMap.get(marker.getId());
					// Balloons show only in map mode, and only for groups up to the current zoom
					// group.
					boolean isVisible = isMapMode && city.getGroup() <= mVisibleCityGroup;
					marker.setVisible(isVisible);
				}
			}
		});
	}

	/**
	 * Latitude bounds are inclusive. When southwest longitude is not below northeast, the region
	 * crosses ±180. A point is then outside only if it lies strictly between the two: with sw 170
	 * and ne -170, longitude 175 is inside and 0 is outside.
	 */
	private boolean isVisibleRegion(VisibleRegion region, LatLng latLng) {
		double northEastLat = region.latLngBounds.northeast.latitude;
		double northEastLng = region.latLngBounds.northeast.longitude;
		double southWestLat = region.latLngBounds.southwest.latitude;
		double southWestLng = region.latLngBounds.southwest.longitude;

		if (southWestLat > latLng.latitude || northEastLat < latLng.latitude) {
			return false;
		}

		if (southWestLng < northEastLng) {
			if (southWestLng > latLng.longitude || northEastLng < latLng.longitude) {
				return false;
			}
		} else {
			if (southWestLng > latLng.longitude && northEastLng < latLng.longitude) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Virtual cities keep their longitude but move to latitude 50; UTC cities use the fixed UTC
	 * point. The virtual check comes first.
	 */
	private LatLng getCityLatLng(CityInfo city) {
		LatLng latLng = city.getLatLng();
		if (CityLocation.isVirtualCity(city.getCityNo())) {
			// 海上の都市
			latLng = new LatLng(VIRTUAL_CITY_LATITUDE, latLng.longitude);
		} else if (isUtc(city)) {
			latLng = UTC_LATLNG;
		}
		return latLng;
	}

	/**
	 * All sizes are dp multiplied by density. At density 2 the text is 26 px. The background is
	 * the text width plus 28 px, inset 14 px from the corner. The bitmap is a further 28 px wider
	 * and 80 px tall, and the arrow is drawn at y 58 px, centred horizontally.
	 */
	private Bitmap createBalloonMarkerBitmap(String cityName) {
		Context context = getContext();
		Resources res = context.getResources();
		float scale = res.getDisplayMetrics().density;

		Paint textPaint = new Paint();
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize((int) (13 * scale));
		textPaint.setAntiAlias(true);

		BitmapFactory.Options options = new BitmapFactory.Options();

		int textOffsetX = (int) (14 * scale); // インジケータ中の文字開始位置(e.g.TOKYO)
		int textOffsetY = (int) (11 * scale - textPaint.getFontMetrics().ascent); // インジケータ中での文字縦位置

		int backgroundOffset = (int) (7 * scale); // インジケータ表示領域オフセット
		int backgroundWidth = (int) (textPaint.measureText(cityName) + 14 * scale); // インジケータ表示領域幅(e.g.OTTAWA)
		int backgroundHeight = (int) (23 * scale); // インジケータ表示領域高さ

		// The nine-patch stretches to the measured text width, so long names widen the balloon.
		NinePatchDrawable foregroundDrawable = (NinePatchDrawable) res.getDrawable(getPinBackgroundMapResourceId());
		foregroundDrawable.setBounds(backgroundOffset, backgroundOffset, backgroundOffset + backgroundWidth, backgroundOffset + backgroundHeight);

		int arrowWidth = (int) (8 * scale); // バルーン型インジケータのマークサイズ横
		int arrowOffsetX = ((int) (14 * scale + backgroundWidth) - arrowWidth) / 2; // バルーン型インジケータのマーク配置位置
		options.outWidth = arrowWidth;
		options.outHeight = (int) (10 * scale); // バルーン型インジケータのマークサイズ縦
		Bitmap arrowBitmap = BitmapFactory.decodeResource(res, getPinArrowMapResourceId(), options);

		int markerWidth = (int) (14 * scale + backgroundWidth); // インジケータ画像横幅
		int markerHeight = (int) (17 * scale + backgroundHeight); // インジケータ画像縦幅
		Bitmap indicatorBitmap = Bitmap.createBitmap(markerWidth, markerHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(indicatorBitmap);

		foregroundDrawable.draw(canvas);
		canvas.drawBitmap(arrowBitmap, arrowOffsetX, (int) (29 * scale), new Paint());

		canvas.drawText(cityName, textOffsetX, textOffsetY, textPaint);
		// The arrow's pixels are already on the canvas bitmap, so the decoded source can be
		// released.
		arrowBitmap.recycle();

		return indicatorBitmap;
	}

	/**
	 * With isInitialize true only the pin is drawn, as during the drop; false also draws the base
	 * at a 30 dp vertical offset. The canvas is 14 dp wider than the pin and drawn 7 dp in from
	 * the left.
	 */
	private Bitmap createMapMarkerBitmap(boolean isInitialize) {
		Context context = getContext();
		Resources res = context.getResources();
		float scale = res.getDisplayMetrics().density;

		BitmapFactory.Options options = new BitmapFactory.Options();

		int originalOffsetX = (int) (7 * scale); // ピンの表示オフセット
		// ピンの画像サイズ（こちら優先）
		int pinWidth = (int) (30 * scale);
		int pinHeight = (int) (50 * scale);
		options.outWidth = pinWidth;
		options.outHeight = pinHeight;
		Bitmap pinBitmap = BitmapFactory.decodeResource(res, getPinMapMarkerResourceId(), options);

		// ピン台座の画像サイズ
		int pinBaseWidth = pinWidth;
		int pinBaseHeight = (int) (20 * scale);
		options.outWidth = pinBaseWidth;
		options.outHeight = pinBaseHeight;
		Bitmap pinBaseBitmap = BitmapFactory.decodeResource(res, getPinMapMarkerBaseResourceId(), options);

		int bitmapWidth = pinWidth + (int) (14 * scale);
		int bitmapHeight = pinHeight;
		Bitmap indicatorBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(indicatorBitmap);

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		if (!isInitialize) {
			canvas.drawBitmap(pinBaseBitmap, originalOffsetX, pinBaseWidth, paint);
		}
		canvas.drawBitmap(pinBitmap, originalOffsetX, 0, paint);
		pinBitmap.recycle();
		pinBaseBitmap.recycle();

		return indicatorBitmap;
	}

	/**
	 * Each resource getter returns the SH1 drawable unless the colour set is SH2 to SH4. Because
	 * they switch on mSheColorSet, setColorSet must be called before any marker bitmap is built.
	 */
	private int getPinArrowMapResourceId() {
		int id = R.drawable.sheen_figure_balloon_arrow_map_sh1;
		switch (mSheColorSet) {
		case SH2:
			id = R.drawable.sheen_figure_balloon_arrow_map_sh2;
			break;
		case SH3:
			id = R.drawable.sheen_figure_balloon_arrow_map_sh3;
			break;
		case SH4:
			id = R.drawable.sheen_figure_balloon_arrow_map_sh4;
			break;
		default:
			break;
		}
		return id;
	}

	private int getPinBackgroundMapResourceId() {
		int id = R.drawable.sheen_figure_balloon_background_map_sh1;
		switch (mSheColorSet) {
		case SH2:
			id = R.drawable.sheen_figure_balloon_background_map_sh2;
			break;
		case SH3:
			id = R.drawable.sheen_figure_balloon_background_map_sh3;
			break;
		case SH4:
			id = R.drawable.sheen_figure_balloon_background_map_sh4;
			break;
		default:
			break;
		}
		return id;
	}

	private int getPinMapMarkerBaseResourceId() {
		int id = R.drawable.sheen_figure_map_marker_base_sh1;
		switch (mSheColorSet) {
		case SH2:
			id = R.drawable.sheen_figure_map_marker_base_sh2;
			break;
		case SH3:
			id = R.drawable.sheen_figure_map_marker_base_sh3;
			break;
		case SH4:
			id = R.drawable.sheen_figure_map_marker_base_sh4;
			break;
		default:
			break;
		}
		return id;
	}

	private int getPinMapMarkerResourceId() {
		int id = R.drawable.sheen_figure_map_marker_sh1;
		switch (mSheColorSet) {
		case SH2:
			id = R.drawable.sheen_figure_map_marker_sh2;
			break;
		case SH3:
			id = R.drawable.sheen_figure_map_marker_sh3;
			break;
		case SH4:
			id = R.drawable.sheen_figure_map_marker_sh4;
			break;
		default:
			break;
		}
		return id;
	}

	/**
	 * initialize.
	 */
	private void init(Context context) {
	}
	/**
	 * Added as the last child, it is the first to receive touches. When disabled it returns true
	 * and consumes them; when enabled it reports them and then lets super dispatch, so they can
	 * still reach the map.
	 */
	private static class TouchableWrapper extends FrameLayout {
		public interface IOnTouchListener {
			public void onTouch(MotionEvent event);
		}

		private IOnTouchListener mOnTouchListener = null;

		public TouchableWrapper(Context context) {
			super(context);
		}

		public TouchableWrapper(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
		}

		public TouchableWrapper(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public void setOnTouchListener(IOnTouchListener listener) {
			mOnTouchListener = listener;
		}

		@Override
		public boolean dispatchTouchEvent(MotionEvent ev) {
			if (!isEnabled()) {
				return true;
			}
			if (mOnTouchListener != null) {
				mOnTouchListener.onTouch(ev);
			}
			return super.dispatchTouchEvent(ev);
		}
	}

	/**
	 * No-op base class, so a listener overrides only the callbacks it needs.
	 */
	private abstract static class AbsAnimatorListener implements Animator.AnimatorListener {
		@Override
		public void onAnimationStart(Animator animation) {}
		@Override
		public void onAnimationEnd(Animator animation) {}
		@Override
		public void onAnimationCancel(Animator animation) {}
		@Override
		public void onAnimationRepeat(Animator animation) {}
	}
}
