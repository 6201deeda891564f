/*
 * Shows either an animated splash screen or a brand selection screen, depending on whether the
 * fragment is in splash mode, and routes the user onward from there. Once the activity reports the
 * Bluetooth service connection, it decides where to go from the Bluetooth state, the stored
 * paired-watch list and the current connection state. In splash mode it waits for the first layout
 * pass so view heights are known. It then slides the logos down, and when that ends it chooses one
 * of four paths: the Bluetooth-on prompt, the reconnect screen, a second animation into brand
 * selection, or straight into the main activity. The mIsSplash flag is shared by the lifecycle
 * methods, the click handlers and onCreateAnimator, and a delayed move to the Bluetooth screen is
 * cancelled in onStop and re-posted in onStart.
 */
package com.dradania.watchplus.activity;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.AnimatorSet;
import android.app.FragmentTransaction;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.ImageView;

import com.dradania.gshockplus.ble.client.GattClientService;
import com.dradania.gshockplus.ble.client.GattClientService.ConnectionState;
import com.dradania.gshockplus.util.GshockplusUtil.DeviceType;
import com.dradania.gshockplus.util.Log;
import com.dradania.gshockplus.util.Log.Tag;
import com.dradania.watchplus.R;
import com.dradania.watchplus.activity.CasioplusActivityBase.FragmentAnimationType;
import com.dradania.watchplus.application.CasioplusApplication;
import com.dradania.watchplus.view.FitImageView;
import com.dradania.watchplus.view.ObjectAnimatorBuilder;
import com.dradania.watchplus.view.ObjectAnimatorBuilder.Easing;

/**
 * スプラッシュ画面（カシオロゴ移動）<br>
 * ブランドモデル選択画面<br>
 */
public class CmnSplashFragment extends FragmentBase
{

	/**
	 * 画面遷移パラメータ定義：スプラッシュ画面かどうか
	 */
	private final static String ARG_IS_SPLASH = "is_splash";

	/**
	 * 画面遷移パラメータ定義：左ボタン表示しないかどうか
	 */
	private final static String ARG_IS_NO_ACTION_BAR_LEFT_ICON = "IS_NO_ACTION_BAR_LEFT_ICON";

	/**
	 * Set from the arguments in onCreate and overridden by saved state in onCreateView. It is
	 * cleared whenever the screen leaves splash mode. It selects the splash or brand-selection
	 * branch in onStart and onActivityServiceConnected, and makes onCreateAnimator suppress
	 * non-close transitions.
	 */
	private boolean mIsSplash = false;        // スプラッシュ画面かどうか
	/**
	 * Parent passed to onCreateView; its height feeds splashDelta and its ViewTreeObserver carries
	 * the one-shot layout listener.
	 */
	private ViewGroup mContainer;             // 画面のルートコンテナ

	/**
	 * The three sets are filled with child animators only inside the layout callback, so they stay
	 * empty until the first layout pass in splash mode.
	 */
	private AnimatorSet mAsMoveDown = new AnimatorSet();       // スプラッシュ画面のアニメーション 001_02へ
	private AnimatorSet mAsMoveTo11 = new AnimatorSet();       // スプラッシュ画面のアニメーション 001_02から011_01へ
	private AnimatorSet mAsSelectBrand = new AnimatorSet();    // ブランド選択画面の001_03から003_01へ
	/**
	 * Kept in a field so the anonymous listener can remove itself by reference; it is nulled after
	 * its first run.
	 */
	private OnGlobalLayoutListener mGlobalLayoutListener;      // レイアウト完了を待つためのListener
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs this fragment; it
	 * is the only handler whose pending move is cancelled in onStop.
	 */
	private final Handler mHandler = new Handler();
	/**
	 * True from the end of the splash animation with Bluetooth off until the runnable fires, so a
	 * stop and later start re-posts the delayed move instead of losing it.
	 */
	private boolean mIsMoveToBluetoothOnPhonePending;
	private final Runnable mMoveToBluetoothOnPhoneRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			// Cleared before moving so a later onStart does not schedule the transition a second
			// time.
			mIsMoveToBluetoothOnPhonePending = false;
			moveToBluetoothOnPhoneFragment();
		}
	};

	/**
	 * スプラッシュ画面を作成する
	 *
	 * @return CmnSplashFragment
	 */
	public static CmnSplashFragment newInstanceAsSplash()
	{
		// Only this factory sets ARG_IS_SPLASH, so only instances built here run the splash
		// animation path.
		CmnSplashFragment f = new CmnSplashFragment();
		Bundle b = new Bundle();
		b.putBoolean(ARG_IS_SPLASH, true);
		f.setArguments(b);
		return f;
	}

	/**
	 * 戻るボタンなしの画面を作成する
	 *
	 * @return CmnSplashFragment
	 */
	public static CmnSplashFragment newInstanceNoActionBarLeftIcon()
	{
		// Leaves ARG_IS_SPLASH unset, so the instance opens directly as brand selection but
		// without the back button.
		CmnSplashFragment f = new CmnSplashFragment();
		Bundle b = new Bundle();
		b.putBoolean(ARG_IS_NO_ACTION_BAR_LEFT_ICON, true);
		f.setArguments(b);
		return f;
	}

	@Override
	protected ScreenType getScreenType()
	{
		return ScreenType.NO_DATA;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Without arguments, mIsSplash keeps its default false and the instance behaves as plain
		// brand selection.
		if (getArguments() != null)
		{
			mIsSplash = getArguments().getBoolean(ARG_IS_SPLASH);
		}
	}

	/**
	 * スプラッシュ画面かどうか
	 *
	 * @return スプラッシュ画面の場合true、ない場合false
	 */
	public boolean createdAsSplash()
	{
		// Reads the arguments rather than mIsSplash, so it stays true for a splash-built instance
		// even after mIsSplash has been cleared.
		return getArguments() != null && getArguments().getBoolean(ARG_IS_SPLASH);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		Log.d(Tag.OTHER, "CmnSplashFragment#onCreateView() aContainer=" + container);

		mContainer = container;
		setContainerWidth(container);

		if (savedInstanceState != null)
		{
			// Saved state wins over the arguments because mIsSplash may already have been cleared
			// when the splash ended; the current value is the fallback if the key is missing.
			mIsSplash = savedInstanceState.getBoolean("mIsSplash", mIsSplash);
		}

		View layout = inflater.inflate(R.layout.cmn_fragment_splash, container, false);

		boolean isNoLeftIcon = getArguments() != null && getArguments().getBoolean(ARG_IS_NO_ACTION_BAR_LEFT_ICON);

		// ActionBar設定
		if (createdAsSplash() || isNoLeftIcon)
		{
			// Splash-built and no-left-icon instances both hide the back button; every other
			// instance shows it.
			hideActionBarLeftButton(layout);
		}
		else
		{
			showActionBarLeftButton(layout, R.drawable.common_barbutton_back);
		}

		hideActionBarText(layout);
		// Shown in every mode; in splash mode the move-down animation fades it out and the brand
		// animation fades it back in.
		showActionBarRightButton(layout, R.drawable.common_barbutton_setting);

		return layout;
	}

	@Override
	public void onStart()
	{
		Log.d(Tag.OTHER, "CmnSplashFragment#onStart() mIsSplash=" + mIsSplash);

		super.onStart();

		((MainActivity) getActivity()).setWorldmapBlur(false);

		if (mIsSplash)
		{
			// Only splash mode is tracked here; the splash path sends the brand-selection tracker
			// itself when its second animation ends.
			sendScreenTracker(ScreenType.SPLASH);
		}
		else
		{
			sendScreenTracker(ScreenType.BRAND_MODEL_SELECT);

			DisplayMetrics dm = getResources().getDisplayMetrics();
			View layout = getView();

			FitImageView edifice = (FitImageView) layout.findViewById(R.id.common_background_select_brand_edifice);
			FitImageView sheen = (FitImageView) layout.findViewById(R.id.common_background_select_brand_sheen);
			// Both backgrounds are shifted up by 10 density units, e.g. -30 px at density 3. This
			// equals fBrandOffset, so the static screen matches the end state of the
			// splash-to-brand animation.
			edifice.setImageOffsetY(-dm.density * 10);
			sheen.setImageOffsetY(-dm.density * 10);

			// In non-splash mode the brand buttons are live at once; in splash mode they are wired
			// only after the brand animation finishes.
			setButtonOnClickListener(layout);

			//拡張ステータスバー対応でlogoY座標が変更になってしまう対応
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
			{
				// Below Lollipop, the logo's minimum height is set to the map's measured height
				// once layout completes, and the listener removes itself on that first call.
				final FitImageView vMap = (FitImageView) layout.findViewById(R.id.select_brand_common_background_worldmap);
				final ImageView  iLogo =(ImageView) layout.findViewById(R.id.select_brand_common_logo_casiowatch);
				ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener =  new  ViewTreeObserver.OnGlobalLayoutListener(){
					@Override
					public void onGlobalLayout() {
						// OnGlobalLayoutListener is no longer needed.
						vMap.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						iLogo.setMinimumHeight(vMap.getMeasuredHeight());
					}
				};
				vMap.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
			}
		}

		if (mIsMoveToBluetoothOnPhonePending)
		{
			// Removing first keeps a single pending callback; the full splash_time delay restarts
			// from this onStart.
			mHandler.removeCallbacks(mMoveToBluetoothOnPhoneRunnable);
			mHandler.postDelayed(mMoveToBluetoothOnPhoneRunnable, getResources().getInteger(R.integer.splash_time));
		}
	}

	@Override
	public void onSaveInstanceState(final Bundle outState)
	{
		// Persists the possibly cleared flag so a recreated fragment does not replay the splash.
		outState.putBoolean("mIsSplash", mIsSplash);

		super.onSaveInstanceState(outState);
	}

	/**
	 * 遷移ボタンClickListenerをセットします。
	 *
	 * @param aView 画面のルートView
	 */
	private void setButtonOnClickListener(View aView)
	{

		Log.d(Tag.OTHER, "CmnSplashFragment#setButtonOnClickListener()");
		// Each brand has two tap targets, its logo and its background image, and both open the
		// same next screen.
		aView.findViewById(R.id.common_logo_edifice).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				CmnSplashFragment.this.moveToNextFragment(new CmnSelectEdificeModelFragment());
			}
		});

		aView.findViewById(R.id.common_background_select_brand_edifice).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				CmnSplashFragment.this.moveToNextFragment(new CmnSelectEdificeModelFragment());
			}
		});

		aView.findViewById(R.id.common_logo_sheen).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				CmnSplashFragment.this.moveToNextFragment(CmnConnectionFragment.newInstanceFrom(DeviceType.SHEEN_SHB_100));
			}
		});

		aView.findViewById(R.id.common_background_select_brand_sheen).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				CmnSplashFragment.this.moveToNextFragment(CmnConnectionFragment.newInstanceFrom(DeviceType.SHEEN_SHB_100));
			}
		});

	}

	private void moveToNextFragment(FragmentBase fragment)
	{
		// Cleared before the transaction so onCreateAnimator returns the normal animator rather
		// than null for this move.
		mIsSplash = false;
		((MainActivity) getActivity()).setWorldmapVisibility(View.VISIBLE);
		moveToNext(fragment);
	}

	@Override
	public void onStop()
	{
		super.onStop();
		((MainActivity) getActivity()).setWorldmapBlur(true);
		// Cancels the delayed move but leaves the pending flag set, so onStart can re-post it.
		mHandler.removeCallbacks(mMoveToBluetoothOnPhoneRunnable);
	}

	@Override
	public void onActivityServiceConnected(final GattClientService aGattClientService)
	{
		Log.d(Tag.OTHER, "CmnSplashFragment#onActivityServiceConnected() mIsSplash=" + mIsSplash);

		// Outside splash mode, routing happens immediately. With Bluetooth on and no paired watch,
		// nothing moves and the brand selection stays on screen.
		if (!mIsSplash)
		{
			if (GattClientService.isBluetoothEnabled(getActivity()))
			{
				if (hasPairedWatch())
				{
					final MainActivity activity = (MainActivity) getActivity();

					// 接続機種がない場合は接続状態をnullとする
					final DeviceType connectedDeviceType = aGattClientService.getConnectionDeviceType();
					// Connection state is read only when a device type is reported; a null state
					// falls into the not-connected branch.
					final ConnectionState cs = connectedDeviceType == null ? null : aGattClientService.getConnectionState();
					Log.d(Tag.OTHER, String.format("CmnSplashFragment DeviceType=[%s]", connectedDeviceType));

					if (cs == ConnectionState.CONNECTED)
					{
						// 接続済み
						// ブランドの選択の画面を飛ばしてMainActivityに遷移
						CasioplusActivityUtil.startMainActivity(activity, connectedDeviceType);
						// Finishing removes this activity after the main activity is started for
						// the connected device type.
						activity.finish();
					}
					else
					{
						// 未接続
						// ブランドの選択の画面を飛ばしてCmnConnectionFragmentに遷移
						CmnConnectionFragment fragment = CmnConnectionFragment.newInstance(false);
						fragment.setAnimationType(FragmentAnimationType.FADE);
						// No back-stack entry, so Back does not return to brand selection from the
						// reconnect screen.
						moveToNextNoBack(fragment);
					}
				}
			}
			else
			{
				moveToBluetoothOnPhoneFragment();
			}
		}
		else
		{
			// Splash mode defers all animation to the first global layout because the deltas below
			// depend on measured heights and positions.
			final View layout = getView();

			final ImageView rightButton = (ImageView) layout.findViewById(R.id.actionbar_right_button);        // 歯車ボタン
			final View splashLogoCasiowatch = layout.findViewById(R.id.splash_common_logo_casiowatch);    // カシオロゴ（スプラッシュ）
			final View logoEdifice = layout.findViewById(R.id.common_logo_edifice);            // エディフィスロゴ（ブランド選択）
			final View logoSheen = layout.findViewById(R.id.common_logo_sheen);            // シーンロゴ（ブランド選択）

			final View divider1 = layout.findViewById(R.id.divider1);                        // ライン
			final View divider2 = layout.findViewById(R.id.divider2);                        // ライン
			final View divider3 = layout.findViewById(R.id.divider3);                        // ライン
			final ImageView backgroundEdifice = (ImageView) layout.findViewById(R.id.common_background_select_brand_edifice);    //背景エディフィス
			final ImageView backgroundSheen = (ImageView) layout.findViewById(R.id.common_background_select_brand_sheen);    //背景シーン
			final View splashLogoGts = layout.findViewById(R.id.splash_common_logo_gts);            // GTSロゴ（スプラッシュ）
			final View splashBackgroundWorldmap = layout.findViewById(R.id.splash_common_background_worldmap); // 世界地図（スプラッシュ）
			final ImageView vSelectBrandLogo =  (ImageView) layout.findViewById(R.id.select_brand_common_logo_casiowatch); // カシオロゴ（ブランド選択）

			/** レイアウト完了後のコールバック */
			mGlobalLayoutListener = new OnGlobalLayoutListener()
			{
				public void onGlobalLayout()
				{
					// 一度だけ実行するためリスナーを解除
					mContainer.getViewTreeObserver().removeOnGlobalLayoutListener(mGlobalLayoutListener);
					// The listener is removed and nulled on its first call, so later layout
					// passes, including those caused by the animations, do not rebuild or restart
					// the sets.
					mGlobalLayoutListener = null;

					// 遷移途中の画面で、スプラッシュView、選択画面Viewの２種類あります。
					// あらかじめスライド後の座標を計算します。
					DisplayMetrics dm = getResources().getDisplayMetrics();
					// Example: container 1800, second splash logo 100, world map 600, settings
					// button 150, map top 300 gives (1800-100-600)/2 - 150 - 300 = 100. Integer
					// division truncates an odd difference.
					final int splashDelta = (mContainer.getHeight() - splashLogoGts.getHeight() - splashBackgroundWorldmap.getHeight()) / 2 - rightButton.getHeight() - splashBackgroundWorldmap.getTop();
					// 35 density units cast to int, e.g. density 2.625 gives 91.875, stored as 91.
					final int dividerDelta = (int) (dm.density * 35);

					// スプラッシュのアニメーション：歯車ボタン＋ライン＋サブロゴを非表示にする
					ObjectAnimatorBuilder fadeOutAb = new ObjectAnimatorBuilder(rightButton, divider1, backgroundEdifice, logoEdifice, divider2, backgroundSheen, logoSheen, divider3);
					// Hides the settings button, dividers and brand logos and backgrounds so only
					// the splash logos stay visible during the move-down.
					fadeOutAb.addFadeOutAnimation(0, 0, Easing.EASE_IN_OUT);

					// スプラッシュのアニメーション：カシオロゴを001_01>001_02へ
					ObjectAnimatorBuilder abLogoCasiowatch = new ObjectAnimatorBuilder(splashLogoCasiowatch);
					// With the numbers above the splash logo ends 150 + 100 = 250 px lower; the
					// later animations reuse this same sum as their start offset.
					abLogoCasiowatch.addTranslateYAnimation(0, 0, Easing.EASE_IN_OUT, rightButton.getHeight() + splashDelta);

					// スプラッシュのアニメーション：ライン＋サブロゴを001_01>001_02へ
					ObjectAnimatorBuilder abLogoEdifice = new ObjectAnimatorBuilder(divider1, backgroundEdifice, logoEdifice, divider2, backgroundSheen, logoSheen, divider3);
					abLogoEdifice.addTranslateYAnimation(0, 0, Easing.EASE_IN_OUT, dividerDelta);

					// スプラッシュのアニメーション：001_02の全てのアニメーションを合併
					mAsMoveDown.playTogether(fadeOutAb.build(), abLogoCasiowatch.build(), abLogoEdifice.build());

					mAsMoveDown.addListener(new AnimatorListener()
					{
						@Override
						public void onAnimationStart(Animator animation)
						{
							// カシオロゴ移動の開始前のコールバック
							splashLogoCasiowatch.setVisibility(View.VISIBLE);
							// The splash logos are made visible and the brand-selection logo
							// hidden just as the move-down begins, so only one copy of the main
							// logo is shown.
							splashLogoGts.setVisibility(View.VISIBLE);
							vSelectBrandLogo.setVisibility(View.INVISIBLE);
						}

						@Override
						public void onAnimationEnd(Animator animation)
						{
							// カシオロゴ移動後のコールバック
							final MainActivity activity = (MainActivity) getActivity();

							if (!GattClientService.isBluetoothEnabled(activity))
							{
								// Bluetooth無効：スプラッシュ->Bluetooth on確認
								Log.d(Tag.OTHER, "CmnSplashFragment -> 10");

								// スプラッシュ表示後にBluetooth on確認へ遷移する
								mIsSplash = false;
								// Posted on mHandler, so onStop can cancel it and onStart re-post
								// it while this flag remains true.
								mIsMoveToBluetoothOnPhonePending = true;
								mHandler.removeCallbacks(mMoveToBluetoothOnPhoneRunnable);
								mHandler.postDelayed(mMoveToBluetoothOnPhoneRunnable, getResources().getInteger(R.integer.splash_time));
							}
							else
							{
								final DeviceType connectedDeviceType = aGattClientService.getConnectionDeviceType();
								final ConnectionState cs = connectedDeviceType == null ? null : aGattClientService.getConnectionState();
								Log.d(Tag.OTHER, String.format("CmnSplashFragment DeviceType=[%s]", connectedDeviceType));
								// A null state, meaning no reported device type, counts as not
								// connected here.
								if (cs != ConnectionState.CONNECTED)
								{
									if (hasPairedWatch())
									{
										// 起動画面-> 011_01_自動再接続画面
										Log.d(Tag.OTHER, "CmnSplashFragment -> 11");

										// スプラッシュ状態を解除する
										mIsSplash = false;
										// Reconnect path: after splash_time, the logos slide
										// further down and fade before switching to the connection
										// screen.
										new Handler().postDelayed(new Runnable()
										{
											@Override
											public void run()
											{

												// カシオロゴとGTSロゴを下へ移動しながらフェードアウトする
												final float startY = splashDelta + rightButton.getHeight();
												final float endY = (int) (startY + dm.density * 25);
												ObjectAnimatorBuilder abCasioToPlus1 = new ObjectAnimatorBuilder(splashLogoCasiowatch);
												abCasioToPlus1.addTranslateYAnimation(0, 300, Easing.LINEAR, startY, endY);
												abCasioToPlus1.addFadeOutAnimation(0, 300, Easing.LINEAR);

												ObjectAnimatorBuilder abCasioToPlus2 = new ObjectAnimatorBuilder(splashLogoGts);
												// The second splash logo moves down the same 25
												// density units while fading, matching the main
												// logo.
												abCasioToPlus2.addTranslateYAnimation(0, 300, Easing.LINEAR, dm.density * 25);
												abCasioToPlus2.addFadeOutAnimation(0, 300, Easing.LINEAR);

												final CmnConnectionFragment nextFragment = CmnConnectionFragment.newInstance(false);

												// アニメーション開始後に画面遷移
												mAsMoveTo11.playTogether(abCasioToPlus1.build(), abCasioToPlus2.build());
												mAsMoveTo11.addListener(new AnimatorListener()
												{
													@Override
													public void onAnimationCancel(Animator animation)
													{
													}

													@Override
													public void onAnimationEnd(Animator animation)
													{
													}

													@Override
													public void onAnimationRepeat(Animator animation)
													{
													}

													@Override
													public void onAnimationStart(Animator animation)
													{
														// The switch is timed with postDelayed 300 ms after
														// the exit animation starts, because the end
														// callback above does nothing.
														new Handler().postDelayed(new Runnable()
														{
															@Override
															public void run()
															{
																Log.d(Tag.OTHER, "CmnSplashFragment -> 11 -> onAnimationEnd");

																nextFragment.setAnimationType(FragmentAnimationType.FADE);
																// Fade transition without a back-stack entry, so
																// Back cannot reopen the splash.
																moveToNextNoBack(nextFragment);
															}
														}, 300);
													}
												});
												mAsMoveTo11.start();
											}
										}, getResources().getInteger(R.integer.splash_time));
									}
									else
									{
										// 起動画面-> 003_01_ブランドモデル選択
										Log.d(Tag.OTHER, "CmnSplashFragment -> 3");

										// ブランド選択画面へのアニメーション
										new Handler().postDelayed(new Runnable()
										{
											@Override
											public void run()
											{
												// スプラッシュのアニメーション：歯車ボタンを003_01へ
												ObjectAnimatorBuilder faInAb = new ObjectAnimatorBuilder(rightButton);
												// The settings button fades back in;
												// onActionBarRightButtonClick ignores taps until its
												// alpha reaches 1.
												faInAb.addFadeInAnimation(400, 300, Easing.LINEAR);

												// スプラッシュのアニメーション：カシオロゴを001_02>003_01へ
												ObjectAnimatorBuilder abLogoCasiowatch;
												abLogoCasiowatch = new ObjectAnimatorBuilder(splashLogoCasiowatch);
												// Returns the main logo from its lowered splash
												// offset to 0, its laid-out position in brand
												// selection.
												abLogoCasiowatch.addTranslateYAnimation(0, 700, Easing.EASE_IN_OUT, splashDelta + rightButton.getHeight(), 0);

												// スプラッシュのアニメーション：ライン＋サブロゴを001_02>003_01へ
												ObjectAnimatorBuilder abLogoEdifice = new ObjectAnimatorBuilder(divider1, backgroundEdifice, logoEdifice, divider2, backgroundSheen, logoSheen, divider3);
												// Dividers and brand views hold at dividerDelta for
												// the first step, then slide back to 0 while fading
												// in.
												abLogoEdifice.addTranslateYAnimation(0, 400, Easing.EASE_IN_OUT, dividerDelta, dividerDelta);
												abLogoEdifice.addTranslateYAnimation(400, 400, Easing.EASE_OUT, dividerDelta, 0);
												abLogoEdifice.addFadeInAnimation(400, 400, Easing.EASE_OUT);

												// スプラッシュのアニメーション：背景エディフィス＋背景シーン
												float fHiddenOffset = -35 * dm.density;
												// Background image offset holds at -35 units, then
												// eases to -10 units, the same offset onStart
												// applies to a non-splash screen.
												float fBrandOffset = -10 * dm.density;

												ObjectAnimatorBuilder abBackgroundEdifice = new ObjectAnimatorBuilder(backgroundEdifice, backgroundSheen);
												abBackgroundEdifice.addImageOffsetYAnimation(0, 400, Easing.EASE_OUT, fHiddenOffset, fHiddenOffset);
												abBackgroundEdifice.addImageOffsetYAnimation(400, 400, Easing.EASE_OUT, fHiddenOffset, fBrandOffset);

												// スプラッシュのアニメーション：GTSロゴを消す
												ObjectAnimatorBuilder abBackgroundGts = new ObjectAnimatorBuilder(splashLogoGts);
												abBackgroundGts.addFadeOutAnimation(0, 500, Easing.LINEAR);

												// スプラッシュの全てのアニメーションを合併
												mAsSelectBrand.playTogether(faInAb.build(), abLogoCasiowatch.build(), abLogoEdifice.build(), abBackgroundGts.build(), abBackgroundEdifice.build());

												mAsSelectBrand.addListener(new AnimatorListener()
												{

													@Override
													public void onAnimationCancel(Animator animation)
													{
													}

													@Override
													public void onAnimationEnd(Animator animation)
													{
														// Tap handlers are attached only if the fragment is
														// still visible when the animation ends.
														if (CmnSplashFragment.this.isVisible())
														{
															CmnSplashFragment.this.setButtonOnClickListener(layout);
														}
														//ActionBarは設定しないため、ScreenTrackerのみを設定する
														sendScreenTracker(ScreenType.BRAND_MODEL_SELECT);

													}

													@Override
													public void onAnimationRepeat(Animator animation)
													{
													}

													@Override
													public void onAnimationStart(Animator animation)
													{
													}
												});

												// 選択画面をスタート
												mAsSelectBrand.start();
											}
										}, getResources().getInteger(R.integer.splash_time));

									}
								}
								else
								{
									// 接続済み：スプラッシュ表示後にMainActivityへ遷移
									new Handler().postDelayed(new Runnable()
									{
										@Override
										public void run()
										{
											// Already connected: after splash_time, open the main
											// activity for that device and finish this one.
											CasioplusActivityUtil.startMainActivity(activity, connectedDeviceType);
											activity.finish();
										}
									}, getResources().getInteger(R.integer.splash_time));
								}
							}
						}

						@Override
						public void onAnimationCancel(Animator animation)
						{
						}

						@Override
						public void onAnimationRepeat(Animator animation)
						{
						}
					});

					// ワールドマップのアニメーション開始
					final MainActivity activity = (MainActivity) getActivity();
					// The map animation and the logo move-down are started in the same callback.
					activity.startMapAnimation();
					mAsMoveDown.start();
				}
			};
			mContainer.getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);
		}
	}

	/**
	 * Bluetooth on 可否を確認フレグメントに遷移する
	 */
	private void moveToBluetoothOnPhoneFragment()
	{
		// Pairing is known when the database's paired-watch list is not empty. Paired users go to
		// the connection screen as a dialog without back entry; others get the Bluetooth-on prompt
		// with a back entry.
		boolean isPaired = hasPairedWatch();

		if (isPaired)
		{
			// ペアリング情報がある場合、CmnConnectionFragmentを表示
			final CmnConnectionFragment fragment = CmnConnectionFragment.newInstance(true);
			fragment.setAnimationType(FragmentAnimationType.DIALOG);
			moveToNextNoBack(fragment);
		}
		else
		{
			final CmnBluetoothOnPhoneFragment fragment = new CmnBluetoothOnPhoneFragment();
			fragment.setAnimationType(FragmentAnimationType.DIALOG);
			moveToNext(fragment);
		}
	}

	@Override
	protected void onActionBarRightButtonClick(final View aView)
	{
		// During splash the button's alpha is below 1 while it is hidden or fading in, so taps in
		// that window are ignored.
		if (aView.getAlpha() < 1.0f)
		{
			return; // ボタンが半透明の場合は何もしない
		}

		mIsSplash = false;
		((MainActivity) getActivity()).setWorldmapVisibility(View.VISIBLE);
		// mIsSplash is cleared and the world map shown before opening settings, matching
		// moveToNextFragment.
		moveToNext(new CmnSettingsFragment());
	}

	@Override
	public Animator onCreateAnimator(int transit, boolean enter, int nextAnim)
	{
		// While in splash mode every transit except close returns null, so those transactions run
		// without this fragment's animator.
		if (mIsSplash && transit != FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
		{
			// スプラッシュからの遷移はNULLアニメーション
			return null;
		}
		else
		{
			return super.onCreateAnimator(transit, enter, nextAnim);
		}
	}

	/**
	 * ペアリング情報があるかどうか
	 *
	 * @return true: ペアリング済み / false: ペアリングなし
	 */
	private boolean hasPairedWatch()
	{
		// DBからペアリングウォッチ情報を取得
		return !((CasioplusApplication) getActivity().getApplication()).getDBHelper().getPairedWatchInfoList().isEmpty();
	}
}
