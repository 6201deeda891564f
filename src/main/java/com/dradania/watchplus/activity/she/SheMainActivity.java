/*
 * Hosts the main screen: it picks the first fragment from the launch intent's action, builds the
 * stacked background layers from the current color set and from whether a user background image
 * file exists, and runs fade animations over those layers. The color set is shared state. It is
 * loaded in onCreate (always SH1 in demo mode), reapplied in onStart and setColorSet, and read by
 * both animation controllers. A progress overlay sets a flag that blocks BACK. setContentView must
 * run before the controllers are built, because their constructors capture the background views.
 */
package com.dradania.watchplus.activity.she;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradania.gshockplus.ble.client.GattClientService;
import com.dradania.gshockplus.util.Log;
import com.dradania.gshockplus.util.Log.Tag;
import com.dradania.watchplus.R;
import com.dradania.watchplus.activity.CasioplusActivityBase;
import com.dradania.watchplus.activity.CmnAlertDialogFragment;
import com.dradania.watchplus.activity.FragmentBase;
import com.dradania.watchplus.activity.ScreenType;
import com.dradania.watchplus.application.CasioplusUIPrefs;
import com.dradania.watchplus.view.FitImageView;
import com.dradania.watchplus.view.ObjectAnimatorBuilder;
import com.dradania.watchplus.view.SheBackgroundAnimationLayerView;
import com.dradania.watchplus.view.SheColorSet;
import com.dradania.watchplus.view.SheColorSetView;
import com.dradania.watchplus.view.SheProgressView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The base class is given the NO_DATA screen type and the BASE activity type.
 */
public class SheMainActivity extends CasioplusActivityBase {
	/**
	 * These intent actions choose the first fragment in onCreate; any other action, or none, opens
	 * the home fragment.
	 */
	public static final String ACTION_NICKNAME = "com.dradania.watchplus.activity.she.action.NICKNAME";
	public static final String ACTION_GUIDANCE = "com.dradania.watchplus.activity.she.action.GUIDANCE";
	/**
	 * This boolean extra is read only on the home-fragment path; when it is true and a user
	 * background image file exists, onCreate runs the fade-in animation.
	 */
	public static final String EXTRA_LAUNCH_ANIM = "launch_anim";
	/**
	 * Optional text; when present, onCreate shows it in an alert dialog built against the first
	 * fragment.
	 */
	public static final String EXTRA_MESSAGE = "message";

	/**
	 * SH1 is handled as Theme1 and every other value as Theme2-5 throughout the background setup
	 * and both animation controllers.
	 */
	private SheColorSet mColorSet = SheColorSet.SH1;
	/**
	 * This is true while the progress overlay is shown; onBackPressed ignores BACK while it is
	 * set.
	 */
	private boolean mIsShowProgressDialog = false;
	/**
	 * Set only for the guidance action, so that closing by BACK uses the slide-down modal
	 * transition.
	 */
	private boolean mIsShowPopupFragment = false;

	/**
	 * Built in every onCreate, so startBackgroundFadeAnimation can rely on it being non-null after
	 * creation.
	 */
	private BackgroundFadeAnimationController mBackgroundFadeAnimationController = null;

	/**
	 * Created only when the launch fade-in runs; otherwise it stays null.
	 */
	private BackgroundFadeInAnimationController mBackgroundFadeInAnimationController = null;

	public SheMainActivity() {
		super(ScreenType.NO_DATA, ActivityType.BASE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.she_activity_main);

		// Demo mode never reads the saved preference.
		if (isDemoMode()) {
			mColorSet = SheColorSet.SH1;
		} else {
			mColorSet = CasioplusUIPrefs.getSheColorSet(this);
		}

		boolean launchAnim = false;
		// The fragment is added only on first creation. After recreation the fragment manager
		// restores the existing fragment, and launchAnim stays false, so the launch animation does
		// not replay.
		if (savedInstanceState == null) {
			// 起動時処理：画面を初期化する
			Intent intent = getIntent();
			String action = intent == null ? null : intent.getAction();
			String message = intent == null ? null : intent.getStringExtra(EXTRA_MESSAGE);
			FragmentBase f;

			mIsShowPopupFragment = false;
			if (ACTION_NICKNAME.equals(action)) {
				f = new SheNicknameFragment();
				f.setAnimationType(FragmentAnimationType.NONE);
			} else if (ACTION_GUIDANCE.equals(action)) {
				f = new SheGuidanceFragment();
				f.setAnimationType(FragmentAnimationType.MODAL);
				mIsShowPopupFragment = true;
			} else {
				SheHomeFragment homeFragment = new SheHomeFragment();
				homeFragment.setAnimationType(FragmentAnimationType.NONE);
				homeFragment.setEnterAnimationEnabled(true);
				f = homeFragment;
				// A missing intent and a missing extra both give false.
				launchAnim = (intent != null && intent.getBooleanExtra(EXTRA_LAUNCH_ANIM, false));
			}

			getFragmentManager().beginTransaction()
					.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
					.add(R.id.fragment_container, f)
					.commit();

			// 一部の画面はダイアログを表示して状態を通知する場合がある
			if (message != null) {
				CmnAlertDialogFragment.Builder builder = new CmnAlertDialogFragment.Builder(f);
				builder.setMessage(message);
				builder.show();
			}
		}

		// 背景にカラーセットを設定する
		applyColorSetToBackground(mColorSet);

		mBackgroundFadeAnimationController = new BackgroundFadeAnimationController(this);

		// 起動時の背景のアニメーション
		if (launchAnim) {
			// ユーザ背景画像ファイルが設定してある場合のみ、登場アニメーションする
			File userImageFile = SheFragmentBase.getUserBackgroundImageFile(this, isDemoMode());
			// isFile is false for a missing path or a directory; in that case no fade-in runs.
			if (userImageFile.isFile()) {
				mBackgroundFadeInAnimationController = new BackgroundFadeInAnimationController(this);

				// 表示アニメーションを開始させる
				mBackgroundFadeInAnimationController.startAnimation();
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(Tag.OTHER, "onResume()");

		startBackgroundAnimation();
	}

	/**
	 * Plays the cross-fade on the views captured in onCreate, using the color set current at call
	 * time.
	 */
	public void startBackgroundFadeAnimation() {
		mBackgroundFadeAnimationController.startAnimation();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d(Tag.OTHER, "onPause()");

		stopBackgroundAnimation();
	}

	@Override
	protected void onServiceConnected(GattClientService service) {
		// Forwards the service to whatever fragment is in the container; an empty container or a
		// fragment that is not a FragmentBase gets nothing.
		Fragment f = getFragmentManager().findFragmentById(R.id.fragment_container);
		if (f instanceof FragmentBase) {
			((FragmentBase) f).onActivityServiceConnected(service);
		}
	}

	@Override
	public void onBackPressed() {
		// プログレス表示中は BACK 禁止とする
		if (mIsShowProgressDialog) {
			return;
		}

		// The fragment gets the first chance at BACK; a true return consumes the event before the
		// activity handles it.
		Fragment f = getFragmentManager().findFragmentById(R.id.fragment_container);
		if (f instanceof FragmentBase) {
			if (((FragmentBase) f).onBackPressed()) {
				return;
			}
		}

		super.onBackPressed();

		// バックでFragmentが閉じられる時、Fragmentがモーダルの時のみモーダルのアニメーションを行う
		if (mIsShowPopupFragment) {
			overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
		}
	}

	@Override
	public void showDialog(int stringId, boolean showCancelButton, int buttonId) {
		new CmnAlertDialogFragment.BuilderForActivity(this).setMessage(stringId)
				.setNegativeButton(showCancelButton).show();
	}

	@Override
	public void showDialog(String text, boolean showCancelButton, int buttonId) {
		new CmnAlertDialogFragment.BuilderForActivity(this).setMessage(text)
				.setNegativeButton(showCancelButton).show();
	}

	@Override
	public void showProgress(boolean show, int stringId) {
		// The flag is set before the views change, so onBackPressed and the delayed callbacks in
		// showCompleteProgress see the new state.
		mIsShowProgressDialog = show;
		View v = findViewById(R.id.layout_progress);
		if (show) {
			v.setVisibility(View.VISIBLE);
			// A listener that returns true consumes every touch, so taps never reach the views
			// under the overlay.
			v.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					return true;
				}
			});

			SheProgressView progressView = (SheProgressView) v.findViewById(R.id.progress_view);
			progressView.setVisibility(View.VISIBLE);
			progressView.reset();

			TextView tv = (TextView) v.findViewById(R.id.text_progress_message);
			tv.setVisibility(View.VISIBLE);
			tv.setText(stringId);

			// Hides the completion view that showCompleteProgress may have left visible.
			findViewById(R.id.layout_progress_complete).setVisibility(View.GONE);
		} else {
			v.setVisibility(View.GONE);
			v.setOnTouchListener(null);
		}
	}

	public void showCompleteProgress() {
		// プログレスを表示し、一定時間後に「完了」表示へ切り替えてから閉じる
		showProgress(true);

		// Both delayed callbacks run on this handler's looper, the one of the calling thread.
		// Timeline: spinner for 800 ms, then the completion view for 500 ms, and the overlay
		// closes at about 1300 ms.
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// プログレスバーが表示されている状態では「完了」モードへ
				if (mIsShowProgressDialog) {
					View v = SheMainActivity.this.findViewById(R.id.layout_progress);
					v.findViewById(R.id.progress_view).setVisibility(View.GONE);
					v.findViewById(R.id.text_progress_message).setVisibility(View.GONE);
					v.findViewById(R.id.layout_progress_complete).setVisibility(View.VISIBLE);

					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							showProgress(false);
						}
					}, 500);
				}
			}
		}, 800);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Rebuilds the background from the current user image file and color set each time the
		// activity starts.
		applyColorSetToBackground(mColorSet);
	}

	public void setColorSet(SheColorSet colorSet) {
		mColorSet = colorSet;

		// デモモードでは保存しない
		if (!isDemoMode()) {
			// Outside demo mode the choice is saved, so the next onCreate loads it.
			CasioplusUIPrefs.setSheColorSet(this, mColorSet);
		}

		// このクラスが持つ色定義を設定
		applyColorSetToBackground(mColorSet);

		// このクラスが持つ色定義を子 View に差し込む（FragmentContainer の先頭の子 View）
		ViewGroup fragmentContainer = (ViewGroup) findViewById(R.id.fragment_container);
		// Only the first child of the container is walked, and it is cast to ViewGroup.
		applyColorSetToChildren((ViewGroup) fragmentContainer.getChildAt(0), mColorSet);
	}

	/**
	 * Sets up four layers: user picture, theme background, cover and animation layer. A layer is
	 * skipped when its view is missing or has another type. SH1 with an image gives background
	 * 0.8, cover 0 and a static animation layer. SH1 without an image gives background 1.0, cover
	 * 0 and an animated layer. Other sets with an image give background 0, cover 1 and the layer
	 * hidden. Other sets without an image give a blurred background at 1.0, cover 1 and the layer
	 * hidden.
	 */
	private void applyColorSetToBackground(SheColorSet colorSet) {
		File userImageFile = SheFragmentBase.getUserBackgroundImageFile(this, isDemoMode());

		float backAlpha;
		float coverAlpha;

		// 背景を設定する
		// アニメーションを考慮して「背景写真」「背景画像」「カバー画像」は分離して設定する
		View v0 = findViewById(R.id.she_background_picture);
		if (v0 != null && v0 instanceof FitImageView) {
			FitImageView ii0 = (FitImageView) v0;

			// ユーザ画像ファイル
			if (userImageFile.isFile()) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Decodes at the file's own pixel size, without density scaling.
				options.inScaled = false;
				Bitmap bitmap = BitmapFactory.decodeFile(userImageFile.getAbsolutePath(),options);
				// On a decode failure the error is only logged; the view is still made visible
				// below without a new bitmap.
				if(bitmap == null) {
					Log.e(Tag.OTHER, "BitmapFactory#decodeFile() returns null. File=" + userImageFile.getAbsolutePath());
				} else {
					int backgroundBlur = getResources().getDimensionPixelSize(R.dimen.she_background_blur);
					ii0.setImageBitmap(bitmap);
					ii0.setBlur(backgroundBlur);
					Log.d(Tag.OTHER, "SheMainActivity#applyColorSetToBackground() set User Image (Blur)");
				}
				v0.setVisibility(View.VISIBLE);
			}
			else {
				v0.setVisibility(View.GONE);
				Log.d(Tag.OTHER, "SheMainActivity#applyColorSetToBackground() no User Image");
			}
		}

		// 背景画像ファイル
		v0 = findViewById(R.id.she_background_background);
		if (v0 != null && v0 instanceof FitImageView) {
			FitImageView ii0 = (FitImageView) v0;

			// カラーセットの設定
			ii0.applyColorSet(colorSet);

			int backgroundBlur;

			// Theme1
			if (colorSet == SheColorSet.SH1) {
				if (userImageFile.isFile()) {
					// Theme1 + ユーザ画像
					backgroundBlur = 0; // ぼかしなし
					backAlpha = 0.8f;
				}
				else {
					// Theme1 + 元画像
					backgroundBlur = 0; // ぼかしなし
					backAlpha = 1.0f;
				}
			} // Theme2-5
			else {
				if (userImageFile.isFile()) {
					// Theme2-5 + ユーザ画像
					backgroundBlur = 0; // ぼかしなし
					backAlpha = 0.0f;
				}
				else {
					// Theme2-5 + 元画像
					backgroundBlur = getResources().getDimensionPixelSize(R.dimen.she_background_blur);
					backAlpha = 1.0f;
				}
			}

			// A zero blur clears any blur left from an earlier color set or from an animation.
			if (backgroundBlur == 0) {
				Log.d(Tag.OTHER, "SheMainActivity#applyColorSetToBackground() set Background (no Blur) Alpha=" + backAlpha);
				ii0.clearBlur();
			} else {
				Log.d(Tag.OTHER, "SheMainActivity#applyColorSetToBackground() set Background (Blur) Alpha=" + backAlpha);
				ii0.setBlur(backgroundBlur);
			}
			ii0.setAlpha(backAlpha);
		}

		// カバー
		v0 = findViewById(R.id.she_background_cover);
		// This layer is used only when its view implements SheColorSetView.
		if (v0 != null && v0 instanceof SheColorSetView) {
			FitImageView ii0 = (FitImageView) v0;

			// カラーセットの設定
			ii0.applyColorSet(colorSet);

			// Theme1
			if (colorSet == SheColorSet.SH1) {
				// どんな状態でも非表示
				coverAlpha = 0.0f;
			} // Theme2-5
			else {
				// どんな状態でも表示
				coverAlpha = 1.0f;
			}
			ii0.setAlpha(coverAlpha);

			Log.d(Tag.OTHER, "SheMainActivity#applyColorSetToBackground() set Cover Alpha=" + coverAlpha);
		}

		// 背景のアニメーション
		v0 = findViewById(R.id.she_animation_background_animation_layer_view);
		if (v0 != null && v0 instanceof SheBackgroundAnimationLayerView) {
			SheBackgroundAnimationLayerView ii0 = (SheBackgroundAnimationLayerView) v0;

			// Theme1
			if (colorSet == SheColorSet.SH1) {
				ii0.setVisibility(View.VISIBLE);

				if (userImageFile.isFile()) {
					ii0.setAnimationEnabled(false);
					Log.d(Tag.OTHER, "SheMainActivity#applyColorSetToBackground() set Animation Layer (VISIBLE & no Anim).");
				} else {
					ii0.setAnimationEnabled(true);
					Log.d(Tag.OTHER, "SheMainActivity#applyColorSetToBackground() set Animation Layer (VISIBLE & Anim).");
				}
			} // Theme2-5
			else {
				// どんな状態でも非表示
				ii0.setVisibility(View.GONE);
				Log.d(Tag.OTHER, "SheMainActivity#applyColorSetToBackground() set Animation Layer (GONE).");
			}

		}
	}

	public void startBackgroundAnimation() {
		// do nothing
	}

	public void stopBackgroundAnimation() {
		// do nothing
	}

	public SheColorSet getColorSet() {
		return mColorSet;
	}

	/**
	 * A fragment with no view, or with a root that is not a ViewGroup, is skipped.
	 */
	public void applyColorSetToFragment(FragmentBase f) {
		View root = f.getView();
		if (root instanceof ViewGroup) {
			applyColorSetToChildren((ViewGroup) root, mColorSet);
		}
	}

	/**
	 * Applies the given set only to this fragment's views; mColorSet and the stored preference are
	 * unchanged.
	 */
	public void applyColorSetToFragment(FragmentBase f, SheColorSet colorSet) {
		View root = f.getView();
		if (root instanceof ViewGroup) {
			applyColorSetToChildren((ViewGroup) root, colorSet);
		}
	}

	/**
	 * コンテナ内に存在する View より {@link com.dradania.watchplus.view.SheColorSetView} を実装した View を
	 * 見つけて色定義を適用する.
	 *
	 * @param c コンテナ
	 * @param colorSet 適用するカラーセット
	 */
	public static void applyColorSetToChildren(ViewGroup c, SheColorSet colorSet) {
		// Depth-first walk. A view that implements SheColorSetView is not descended into, even
		// when it is itself a ViewGroup.
		int size = c.getChildCount();
		for (int i = 0; i < size; i++) {
			View v = c.getChildAt(i);
			if (v instanceof SheColorSetView) {
				((SheColorSetView) v).applyColorSet(colorSet);
			} else if (v instanceof ViewGroup) {
				applyColorSetToChildren((ViewGroup) v, colorSet);
			}
		}
	}

	/**
	 * Empty callbacks, so the listeners below override only start and end.
	 */
	private static abstract class AbsAnimatorListener implements Animator.AnimatorListener {

		@Override
		public void onAnimationStart(Animator animation) {
		}

		@Override
		public void onAnimationEnd(Animator animation) {
		}

		@Override
		public void onAnimationCancel(Animator animation) {
		}

		@Override
		public void onAnimationRepeat(Animator animation) {
		}

	}

	/**
	 * Cross-fades the background out and back in around a change, returning to the same end state
	 * that applyColorSetToBackground sets.
	 */
	private final class BackgroundFadeAnimationController {

		private final View mAnimationLayer;
		private final View mCover;
		private final View mBackground;
		private final FitImageView mPicture;

		public BackgroundFadeAnimationController(Activity baseActivity) {
			mAnimationLayer = baseActivity.findViewById(R.id.she_animation_background_animation_layer_view);

			mCover = baseActivity.findViewById(R.id.she_background_cover);

			mBackground = baseActivity.findViewById(R.id.she_background_background);

			mPicture = (FitImageView) baseActivity.findViewById(R.id.she_background_picture);
		}

		/**
		 * Timeline: the cover and animation layer fade out from 100 to 500 ms, stay hidden until
		 * 700 ms, then fade in until 1300 ms. Over the same windows the picture blur drops from
		 * full to 0 and then rises back.
		 */
		public void startAnimation() {
			Log.d(Tag.OTHER, "BackgroundFadeAnimationController#startAnimation()");

			final List<Animator> animatorList = new ArrayList<Animator>();

			ObjectAnimatorBuilder pB = new ObjectAnimatorBuilder(mAnimationLayer, mCover);
			// カバー＆アニメレイヤフェードアウト [100ms 遅延後実行 / 開始 alpha 1.0]
			pB.addFadeOutAnimation(100, 400, ObjectAnimatorBuilder.Easing.LINEAR);
			// カバー＆アニメレイヤをフェードイン [700ms 遅延後実行 / 開始 alpha 0.0]
			pB.addFadeInAnimation(700, 600, ObjectAnimatorBuilder.Easing.EASE_IN);
			animatorList.add(pB.build());


			boolean hasUserImage = SheFragmentBase.getUserBackgroundImageFile(SheMainActivity.this, isDemoMode()).isFile();

			pB = new ObjectAnimatorBuilder(mBackground);

			// 背景フェードアウト→フェードイン
			// Theme1
			if (SheMainActivity.this.mColorSet == SheColorSet.SH1) {
				pB.addFadeOutAnimation(100, 400, ObjectAnimatorBuilder.Easing.LINEAR);

				// フェードイン先は 画像あり or 画像なし
				if (hasUserImage) {
					// 0.8 is the alpha applyColorSetToBackground uses for Theme1 with a user
					// image, so the animation ends where the static setup would.
					pB.addFloatAnimation(700, 600, ObjectAnimatorBuilder.Easing.LINEAR, "Alpha", 0, 0.8f);
				}
				else {
					pB.addFadeInAnimation(700, 600, ObjectAnimatorBuilder.Easing.LINEAR);
				}
			} // Theme2-5
			else {
				// ユーザー背景画像ファイルが無い場合のみが対象
				if (!hasUserImage) {
					pB.addFadeOutAnimation(100, 400, ObjectAnimatorBuilder.Easing.LINEAR);
					pB.addFadeInAnimation(700, 600, ObjectAnimatorBuilder.Easing.LINEAR);
				}
			}
			animatorList.add(pB.build());

			// 背景写真：ぼかしを一旦外してから戻す
			int backgroundBlur = getResources().getDimensionPixelSize(R.dimen.she_background_blur); // ぼかしあり
			pB = new ObjectAnimatorBuilder(mPicture);
			pB.addFloatAnimation(100, 400, ObjectAnimatorBuilder.Easing.LINEAR, "Blur", backgroundBlur, 0);
			pB.addFloatAnimation(700, 600, ObjectAnimatorBuilder.Easing.LINEAR, "Blur", 0, backgroundBlur);
			animatorList.add(pB.build());

			AnimatorSet animSet = new AnimatorSet();
			// All tracks start together; the delays inside each builder set the order.
			animSet.playTogether(animatorList);
			animSet.addListener(new AbsAnimatorListener() {

				@Override
				public void onAnimationStart(Animator animation) {
					Log.d(Tag.OTHER, "BackgroundFadeAnimationController anim#onAnimationStart()");
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					Log.d(Tag.OTHER, "BackgroundFadeAnimationController anim#onAnimationEnd()");
				}

			});
			animSet.start();
		}

	}

	/**
	 * Launch-time fade-in that builds up the layers from hidden, used only when a user background
	 * image file exists.
	 */
	private final class BackgroundFadeInAnimationController {

		private final View mAnimationLayer; // アニメーション用のレイヤー（カラーパーティクル）
		private final View mCover;
		private final View mBackground;
		private final FitImageView mPicture;

		public BackgroundFadeInAnimationController(Activity baseActivity) {
			mAnimationLayer = baseActivity.findViewById(R.id.she_animation_background_animation_layer_view);

			mCover = baseActivity.findViewById(R.id.she_background_cover);

			mBackground = baseActivity.findViewById(R.id.she_background_background);

			mPicture = (FitImageView) baseActivity.findViewById(R.id.she_background_picture);
		}

		/**
		 * Timeline: the cover and animation layer are cut to hidden at 0 ms and fade in from 400
		 * to 1100 ms, and the background follows the same window. The picture fades in from 0 to
		 * 300 ms, then its blur rises from 0 to full between 300 and 900 ms.
		 */
		public void startAnimation() {
			Log.d(Tag.OTHER, "BackgroundFadeInAnimationController#startAnimation()");

			final List<Animator> animatorList = new ArrayList<Animator>();

			ObjectAnimatorBuilder pB = new ObjectAnimatorBuilder(mAnimationLayer, mCover);
			// カバー＆アニメレイヤを一旦非表示にする
			pB.addCutOutAnimation(0);
			// カバー＆アニメレイヤをフェードイン [400ms 遅延後実行 / 開始 alpha 0.0]
			pB.addFadeInAnimation(400, 700, ObjectAnimatorBuilder.Easing.LINEAR);
			animatorList.add(pB.build());

			boolean hasUserImage = SheFragmentBase.getUserBackgroundImageFile(SheMainActivity.this, isDemoMode()).isFile();

			pB = new ObjectAnimatorBuilder(mBackground);

			// 背景フェードイン
			// 一旦非表示を前提として持っておく
			pB.addCutOutAnimation(0);

			// Theme1
			if (SheMainActivity.this.mColorSet == SheColorSet.SH1) {
				// フェードイン 画像 なし or 画像 あり

				if (hasUserImage) {
					// As in the cross-fade, Theme1 with a user image ends at 0.8 to match
					// applyColorSetToBackground.
					pB.addFloatAnimation(400, 700, ObjectAnimatorBuilder.Easing.LINEAR, "Alpha", 0, 0.8f);
				}
				else {
					pB.addFadeInAnimation(400, 700, ObjectAnimatorBuilder.Easing.LINEAR);
				}
			} // Theme2-5
			else {
				if (!hasUserImage) {
					// Theme2 - Theme5 でユーザー背景画像ファイルが無い場合のみが対象
					pB.addFadeInAnimation(400, 700, ObjectAnimatorBuilder.Easing.LINEAR);
				}
			}
			animatorList.add(pB.build());

			// 背景写真：フェードイン後にぼかしをかける
			int backgroundBlur = getResources().getDimensionPixelSize(R.dimen.she_background_blur); // ぼかしあり
			pB = new ObjectAnimatorBuilder(mPicture);
			pB.addFadeInAnimation(0, 300, ObjectAnimatorBuilder.Easing.LINEAR);
			// A zero-length step pins the blur at 0 from the start, so the picture fades in sharp
			// before the blur is applied.
			pB.addFloatAnimation(0, 0, ObjectAnimatorBuilder.Easing.LINEAR, "Blur", 0, 0);
			pB.addFloatAnimation(300, 600, ObjectAnimatorBuilder.Easing.LINEAR, "Blur", 0, backgroundBlur);
			animatorList.add(pB.build());

			AnimatorSet animSet = new AnimatorSet();
			animSet.playTogether(animatorList);
			animSet.addListener(new AbsAnimatorListener() {

				@Override
				public void onAnimationStart(Animator animation) {
					Log.d(Tag.OTHER, "BackgroundFadeInAnimationController anim#onAnimationStart()");
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					Log.d(Tag.OTHER, "BackgroundFadeInAnimationController anim#onAnimationEnd()");
				}

			});
			animSet.start();
		}

	}

}
