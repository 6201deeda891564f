/*
 * Drives a watch face built from Android views: each part object (hand, area, gage, guide, label)
 * names a view id inside one content view, and the helpers look that view up on each call to
 * change its color, image, alpha, visibility, clipping, text or position. Motor groups hands that
 * turn together, keeps a step count that wraps at the largest round step of its hands, rotates
 * each hand view on every step change and reports it to the controller's step listener. Motor
 * animations and the delayed hand color and switch tasks all run on the shared UI handler. The
 * delayed tasks act only while start() has been called and stop() has not. Subclasses supply the
 * part lists that clearAllPartsColor and initializeAnimationView walk.
 */
package com.dradania.watchplus.watchface;

import android.content.res.Resources;
import android.graphics.Point;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.dradania.watchplus.R;
import com.dradania.watchplus.view.ClippedGuideArrowView;
import com.dradania.watchplus.view.ClippedTextView;
import com.dradania.watchplus.view.IClippedView;
import com.dradania.watchplus.view.SheColorSetImageView;

import java.util.Calendar;
import java.util.List;

/**
 * 針制御とアニメーション制御の基底クラスです。
 */
public abstract class WatchfaceControllerBase {

	/**
	 * UIスレッドのハンドラー
	 */
	private final Handler mUiHandler;

	/**
	 * 各針の実要素を包括する親ViewGroup
	 */
	private final View mContentView;

	/**
	 * 各針の針角度が動いた時のリスナー
	 */
	private IMotorStepListener mMotorStepListener = null;

	/**
	 * コンストラクター
	 * @param contentView 各針の実要素を包括する親ViewGroup
	 * @param uiHandler UIスレッドのハンドラー
	 */
	public WatchfaceControllerBase(View contentView, Handler uiHandler) {
		// Views are not cached; every helper looks the view up by id in this content view, so a
		// part whose view is absent from the layout is skipped by the helpers' null checks.
		mContentView = contentView;
		mUiHandler = uiHandler;
	}

	/**
	 * Only one listener is held, and a new one replaces the old; null turns notification off.
	 * Motor.setStepInternal calls it after every step change, including each animation frame.
	 */
	public final void setMotorStepListener(IMotorStepListener aListener) {
		mMotorStepListener = aListener;
	}

	/**
	 * The delayed tasks read this flag when they run, not when they are posted, so tasks that fire
	 * after stop() do nothing even though they stay queued on the handler.
	 */
	private boolean mIsStarted = false;

	public void start() {
		mIsStarted = true;
	}

	public void stop() {
		mIsStarted = false;
	}

	public boolean isStarted() {
		return mIsStarted;
	}

	protected Resources getResources() {
		return mContentView.getResources();
	}

	/**
	 * アニメーション用の全ての針を取得します。
	 * @return 針配列
	 */
	protected abstract List<Hand> getAllHandsForAnimation();

	/**
	 * 全ての針を取得します。
	 * @return 針配列
	 */
	public abstract List<Hand> getAllHands();

	/**
	 * 全ての表示パーツを取得します。
	 * @return パーツの領域配列
	 */
	protected abstract List<Area> getAllAreas();

	/**
	 * 全ての文字盤を取得します。
	 * @return パーツ配列
	 */
	protected abstract List<Gage> getAllGages();

	/**
	 * アニメーション用の全ての文字盤を取得します。
	 * @return パーツ配列
	 */
	protected abstract List<Gage> getAllGagesForAnimation();

	/**
	 * 全てのガイドを取得します。
	 * @return ガイド配列
	 */
	protected abstract List<Guide> getAllGuides();

	/**
	 * 全てのラベルを取得します。
	 * @return パーツ配列
	 */
	protected abstract List<Label> getAllLabels();

	/**
	 * Returns null for a null part, and also when the content view has no view with the part's id.
	 */
	public View findView(IParts part) {
		// パーツがヌルの時
		if (part == null) {
			// ヌルを返します
			return null;
		}
		return mContentView.findViewById(part.getResId());
	}

	/**
	 * 全てのパーツの色をクリアし、表示状態を初期化します。
	 */
	protected final void clearAllPartsColor() {
		// For any part returned by more than one list, the later loop wins; for example, a hand in
		// both getAllHands and getAllHandsForAnimation ends up hidden.
		for (Hand hand : getAllHands()) {
			setPartsColor(hand, PartsColor.CLEAR);
			setPartsVisible(hand, true);
		}
		for (Hand hand : getAllHandsForAnimation()) {
			setPartsVisible(hand, false);
		}
		for (Area area : getAllAreas()) {
			clearPartsImage(area);
			setPartsVisible(area, false);
		}
		for (Gage gage : getAllGages()) {
			setPartsColor(gage, PartsColor.CLEAR);
			setPartsVisible(gage, true);
		}
		for (Gage gage : getAllGagesForAnimation()) {
			setPartsVisible(gage, false);
		}
		for (Guide guide : getAllGuides()) {
			setPartsVisible(guide, false);
		}
		for (Label label : getAllLabels()) {
			setPartsVisible(label, false);
		}
	}

	/**
	 * アニメーション用にパーツの表示状態を初期化します。
	 */
	protected void initializeAnimationView() {
		// Unlike clearAllPartsColor, regular hands are left as they are, and regular gages keep
		// their visibility but are grayed and made fully opaque.
		for (Area area : getAllAreas()) {
			clearPartsImage(area);
			setPartsVisible(area, false);
			setPartsAlpha(area, 1.0f);
		}
		for (Hand hand : getAllHandsForAnimation()) {
			setPartsColor(hand, PartsColor.CLEAR);
			setPartsVisible(hand, true);
		}
		for (Gage gage : getAllGages()) {
			setPartsColor(gage, PartsColor.GRAY);
			setPartsAlpha(gage, 1.0f);
		}
		for (Gage gage : getAllGagesForAnimation()) {
			setPartsColor(gage, PartsColor.CLEAR);
			setPartsVisible(gage, true);
		}
		for (Guide guide : getAllGuides()) {
			setPartsVisible(guide, false);
		}
		for (Label label : getAllLabels()) {
			setPartsVisible(label, false);
		}
	}

	/**
	 * ImageViewのパーツを消去します。
	 * @param part パーツ
	 */
	protected final void clearPartsImage(IParts part) {
		// パーツがヌルの場合
		if (part == null) {
			// 処理しません
			return;
		}
		// Assumes the part's view is an ImageView; a null lookup is skipped below.
		ImageView imageView = ((ImageView) mContentView.findViewById(part
				.getResId()));
		// imageViewがヌルの場合
		if (imageView == null) {
			// 処理しません
			return;
		}
		imageView.setImageBitmap(null);
	}

	/**
	 * パーツの色を変更します。
	 * 
	 * <pre>
	 * パーツとその針に'setColorParts'が設定されている場合、その全てに色を変更します。
	 * そして、ImageViewならbitmap設定で色を変更します。
	 * ClippedViewならsetColor()などView独自の方法で色を変更します。
	 * また、Partsが'IPartsColorSetable'を実装している場合、PartsColorSet方式での変更を最優先します。
	 * </pre>
	 * @param part パーツ
	 * @param color 色
	 */
	public final void setPartsColor(IParts part, PartsColor color) {
		// パーツがヌルの場合
		if (part == null) {
			// 処理しません
			return;
		}

		// パーツオブジェクトのViewを取得
		View partView = mContentView.findViewById(part.getResId());
		// パーツのViewがヌルでない場合
		if (partView != null) {
			// partに対して色の設定を行う
			boolean culorSetTask = false;
			// The color-set path is taken only when the part supplies base names and its view is a
			// SheColorSetImageView; in every other case the color resource path below runs.
			if (part instanceof IPartsColorSetable && partView instanceof SheColorSetImageView) {
				// part がIPartsColorSetableの場合
				IPartsColorSetable colorSetPartsObj = ((IPartsColorSetable) part);

				// partのカラーセットリソースネームを求める
				final String colorSetSrcBaseName = colorSetPartsObj
						.getColorSetSrcBaseName(color);

				// A null base name means the part has no color set for this color, so culorSetTask
				// stays false and the plain resource path handles it.
				if (colorSetSrcBaseName != null) {
					culorSetTask = true;
					SheColorSetImageView colorSetImageView = (SheColorSetImageView) partView;
					colorSetImageView.setResourceBaseName(colorSetSrcBaseName);
				}
			}
			if (!culorSetTask) {
				// 色の設定が行われてない場合
				// プリミティブな色変更の場合

				// 色を取得
				int colorResId = part.getColorResId(color);
				// 色のリソースIDがある場合
				if (colorResId != 0) {
					// 色をセットする
					if (partView instanceof ClippedGuideArrowView) {
						// Clipped views take a resolved color value, so the id is treated as a
						// color resource here.
						ClippedGuideArrowView clippedView = (ClippedGuideArrowView) partView;
						clippedView.setColor(getResources().getColor(colorResId));
					} else if (partView instanceof ClippedTextView) {
						ClippedTextView clippedView = (ClippedTextView) partView;
						clippedView.setTextColor(getResources().getColor(colorResId));
					} else {
						// Any other view is cast to ImageView and the id is used as an image
						// resource, so for image parts getColorResId must return a drawable id.
						ImageView imageView = (ImageView) partView;
						imageView.setImageResource(colorResId);
					}
				}
				// 色のリソースIDが無い場合
				else {
					// ImageView partの場合
					if (partView instanceof ImageView
							&& !(partView instanceof SheColorSetImageView)) {
						// 画像を消去する
						final ImageView imageView = (ImageView) partView;
						// A zero id erases plain ImageViews. SheColorSetImageView and clipped
						// views keep what they show; for example, CLEAR on a Hand whose
						// getColorResId returns 0 blanks its picture.
						imageView.setImageBitmap(null);
					}
				}
			}
		}

		// 針の場合、'setColorParts'の全てに色を変更する
		if (part instanceof Hand) {
			// Runs even when the hand's own view was not found; each linked part gets the same
			// color, and linked parts that are hands recurse into their own linked parts.
			IParts[] setColorParts = ((Hand) part).getSetColorParts();
			if (setColorParts != null) {
				for (IParts partsObj : setColorParts) {
					setPartsColor(partsObj, color);
				}
			}
		}
	}

	/**
	 * パーツの色を変更します。
	 * @param part パーツ
	 * @param colorId 色
	 */
	protected final void setPartsColor(IParts part, int colorId) {
		// パーツがヌルの場合
		if (part == null) {
			// 処理しません
			return;
		}
		// Partsオブジェクトからlayoutを取得
		View partView = mContentView.findViewById(part.getResId());

		// This overload takes an already resolved color value, not a resource id, and affects only
		// the two clipped view types; ImageViews are ignored.
		if (partView != null) {
			// ClippedViewの場合はそれぞれの方法で色を指定する
			if (partView instanceof ClippedGuideArrowView) {
				ClippedGuideArrowView clippedView = (ClippedGuideArrowView) partView;
				clippedView.setColor(colorId);
			} else if (partView instanceof ClippedTextView) {
				ClippedTextView clippedView = (ClippedTextView) partView;
				clippedView.setTextColor(colorId);
			}
		}
	}

	/**
	 * パーツのアルファ値を変更します。
	 * @param part パーツ
	 * @param alpha アルファ値
	 */
	protected final void setPartsAlpha(IParts part, float alpha) {
		// パーツがヌルの場合
		if (part == null) {
			// 処理しません
			return;
		}
		// Partsオブジェクトからlayoutを取得
		View partView = mContentView.findViewById(part.getResId());

		if (partView != null) {
			partView.setAlpha(alpha);
		}
	}

	
	/**
	 * パーツを可視もしくは非表示化します。
	 * <pre>
	 *  partsがViewのとき、GONEもしくはVISIBLEのどちらかに設定します.
	 * </pre>
	 * @param part　パーツ
	 * @param visible	true で可視化、 false で非表示化
	 */
	public final void setPartsVisible(IParts part, boolean visible) {
		// パーツがヌルの場合
		if (part == null) {
			// 処理しません
			return;
		}
		// Viewを取得
		View partView = mContentView.findViewById(part.getResId());
		// Viewがヌルの場合
		if (partView == null) {
			// 処理しません;
			return;
		}
		// Viewの可視状態を変更
		partView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * ガイドの向きを設定します。
	 * @param part パーツ
	 * @param pattern ガイドの方向
	 * @param cornerPoint 角の位置
	 */
	protected final void setGuideDirection(IParts part, ClippedGuideArrowView.GuideDirection pattern,
			Point cornerPoint) {
		if (part == null) {
			return;
		}
		// Viewを取得
		View partView = mContentView.findViewById(part.getResId());
		// Viewのインスタンスは ClippedGuideArrowView のみ設定可とする
		if ((partView != null) && (partView instanceof ClippedGuideArrowView)) {
			ClippedGuideArrowView clippedView = (ClippedGuideArrowView) partView;

			// The pattern is always applied. A null corner point leaves the view's previous corner
			// point in place.
			clippedView.setGuidePatern(pattern);
			// cornerPointがnullでない場合のみ設定する
			if (cornerPoint != null) {
				clippedView.setCornerPoint(cornerPoint);
			}
		}
	}

	/**
	 * viewの切り取り設定を行います
	 * @param part パーツ
	 * @param pattern 切り取りの方向
	 * @param clipType 切り取りの種別
	 */
	protected final void setPartsClippingSetting(IParts part, IClippedView.ClipDirection pattern,
			IClippedView.ClipType clipType) {
		if (part == null) {
			return;
		}
		// Viewを取得
		View partView = mContentView.findViewById(part.getResId());
		// Viewのインスタンスは IClippedView のみ設定可とする
		if ((partView != null) && (partView instanceof IClippedView)) {
			IClippedView clippedView = (IClippedView) partView;
			// Direction and type are set together; views that are not IClippedView are ignored
			// without error.
			clippedView.setDirection(pattern);
			clippedView.setType(clipType);
		}
	}

	/**
	 * viewの切り取り部分長さ設定を行います
	 * @param part パーツ
	 * @param clippedViewRateValue　長さの割合(０～１）
	 */
	protected final void setPartsClippingRate(IParts part, float clippedViewRateValue) {
		if (part == null) {
			return;
		}
		// Viewを取得
		View partView = mContentView.findViewById(part.getResId());
		// Viewのインスタンスは IClippedView のみ設定可とする
		if ((partView != null) && (partView instanceof IClippedView)) {
			IClippedView clippedView = (IClippedView) partView;
			// The rate is passed on unchanged; the documented range is 0 to 1.
			clippedView.setClippedRate(clippedViewRateValue);
		}
	}

	/**
	 * テキストラベルの位置設定を行います
	 * @param part パーツ
	 * @param aText テキストタイプ
	 */
	protected void setPartsLayout(ILabelParts part, PartsText aText) {
		if (part == null) {
			return;
		}

		// Viewを取得
		View partView = mContentView.findViewById(part.getResId());
		// Viewがヌルの場合
		if (partView == null) {
			// 処理しません
			return;
		}
		// ClippedTextViewのインスタンスのみ設定可とする
		if (!(partView instanceof ClippedTextView)) {
			return;
		}

		// Same view as partView, already checked to be a ClippedTextView.
		ClippedTextView clippedView = (ClippedTextView) mContentView.findViewById(part.getResId());
		// 位置設定が存在する場合のみ、変更を行う
		if (part.getLabelPositionX(aText) != -1 && part.getLabelPositionY(aText) != -1) {
			// Positions are dimension resource ids turned into pixels by getDimension; -1 on
			// either axis leaves both coordinates as they were.
			clippedView.setX(getResources().getDimension(part.getLabelPositionX(aText)));
			clippedView.setY(getResources().getDimension(part.getLabelPositionY(aText)));
		}
	}

	/**
	 * Viewに文字列を設定します
	 * @param part パーツ
	 * @param aText テキストタイプ
	 */
	protected final void setPartsText(ILabelParts part, PartsText aText) {
		// パーツがヌルの場合
		if (part == null) {
			// 処理しません
			return;
		}
		// Viewを取得
		View partView = mContentView.findViewById(part.getResId());
		// Viewがヌルの場合
		if (partView == null) {
			// 処理しません
			return;
		}
		// ClippedTextViewのインスタンス以外はスルー
		if (partView instanceof ClippedTextView) {
			ClippedTextView clippedView = (ClippedTextView) partView;

			// String設定のResIDが存在する場合のみ、変更を行う
			int textResId = part.getTextResId(aText);
			// -1 means no text for this type, and the view keeps its previous text.
			if (textResId != -1) {
				clippedView.setText(textResId);
			}
		}
	}

	/**
	 * アニメーション開始時の急針スイッチ設定のタスクをポストします。
	 * <pre>
	 * 指定フレーム後、開始処理が行われていればタスクを実行します。
	 * </pre>
	 * @param aTask タスクとなるコード。
	 */
	protected final void postSetAnimationHandSwitchTask(final Runnable aTask) {
		// The delay is the frame count from resources times 33 ms; for example, 10 frames gives
		// 330 ms.
		mUiHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// 開始処理が行われていた場合、実行する
				if (isStarted()) {
					aTask.run();
				}
			}
		},
		getResources().getInteger(R.integer.edf_set_animation_hand_switch_frame)
				* ANIMATION_A_FRAME_DURATION);
	}

	/**
	 * アニメーション開始時の急針点灯カラー設定のタスクをポストします。
	 * <pre>
	 * 急針の色を赤にし、指定フレーム後に再度赤に、その後青にします。
	 * </pre>
	 * @param aHands タスクとなる急針達。
	 */
	protected final void postSetAnimationHandColorTask(final Hand... aHands) {
		// 急針の色を赤に変える
		for (Hand hand : aHands) {
			// The hands turn red at once. Both delayed tasks are timed from this call, so whether
			// red or blue comes last depends only on the two frame counts.
			setPartsColor(hand, PartsColor.RED);
		}

		mUiHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// 開始処理が行われていた場合、実行する
				if (isStarted()) {
					// 急針の色を赤に
					for (Hand hand : aHands) {
						setPartsColor(hand, PartsColor.RED);
					}
				}
			}
		},
		getResources().getInteger(R.integer.edf_set_animation_hand_color_red_frame)
				* ANIMATION_A_FRAME_DURATION);

		mUiHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// 開始処理が行われていた場合、実行する
				if (isStarted()) {
					// 急針の色を青に
					for (Hand hand : aHands) {
						setPartsColor(hand, PartsColor.BLUE);
					}
				}
			}
		},
		getResources().getInteger(R.integer.edf_set_animation_hand_color_blue_frame)
				* ANIMATION_A_FRAME_DURATION);
	}

	/**
	 * アニメーション開始時の急針点灯カラー設定のタスクをポストします。
	 * <pre>
	 * 急針の色を前の急針カラーにし、指定フレーム後に再度前の急針カラーに、
	 * その後後の急針カラーにします。
	 * </pre>
	 * @param aPreColor 前の急針カラー
	 * @param aPostColor 後の急針カラー
	 * @param aHands タスクとなる急針達。
	 */
	protected final void postSetAnimationHandColorTask(final PartsColor aPreColor,
			final PartsColor aPostColor, final Hand... aHands) {
		// 急針の色を前の急針カラーに変える
		for (Hand hand : aHands) {
			// Same pattern as the red and blue variant, but the post color is timed by the swap
			// frame count instead of the blue one.
			setPartsColor(hand, aPreColor);
		}

		mUiHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// 開始処理が行われていた場合、実行する
				if (isStarted()) {
					// 急針の色を前の急針カラーで点灯
					for (Hand hand : aHands) {
						setPartsColor(hand, aPreColor);
					}
				}
			}
		},
		getResources().getInteger(R.integer.edf_set_animation_hand_color_red_frame)
				* ANIMATION_A_FRAME_DURATION);

		mUiHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// 開始処理が行われていた場合、実行する
				if (isStarted()) {
					// 急針の色を後の急針カラーで点灯
					for (Hand hand : aHands) {
						setPartsColor(hand, aPostColor);
					}
				}
			}
		},
				getResources().getInteger(R.integer.edf_set_animation_hand_swap_frame)
						* ANIMATION_A_FRAME_DURATION);
	}

	/**
	 * アニメーションを停止します。
	 */
	public void stopAnimation() {
		// 各アニメでオーバライドしてください
	}

	/**
	 * 
	 * モードを変更します。
	 */
	public void startModeChangeAnimation() {
		// 各アニメでオーバライドしてください
	}

	/**
	 * The resource id is the view id looked up in the content view; a color resource id of 0 means
	 * the part has no color for that value.
	 */
	public interface IParts {
		/**
		 * リソースIDを取得します。
		 * @return リソースID
		 */
		int getResId();

		/**
		 * 指定された色指定方法に応じた、色のリソースIDを取得します。
		 * @param color 色指定方法
		 * @return リソースID
		 */
		int getColorResId(PartsColor color);
	}

	/**
	 * A null base name means no color set exists for that color, which sends setPartsColor to the
	 * plain resource path.
	 */
	public interface IPartsColorSetable {
		/**
		 * 指定された色指定方法に応じた、色セットリソースの共通ベース名称を取得します。
		 * @param color 色指定方法
		 * @return 色セットリソースの共通ベース名称、例："edf_auto_forcast_hc_2_"
		 */
		String getColorSetSrcBaseName(PartsColor color);
	}

	/**
	 * 針とその周辺の文字盤を表します。
	 */
	public static abstract class Hand implements IParts, IPartsColorSetable {
		/**
		 * ゼロ度の時点での角度の設定値を取得します。
		 * @return ゼロ度の角度の設定値
		 */
		public int getZeroAngleStep() {
			// Default zero position: a motor step of 0 points this hand at 0 degrees.
			return 0;
		}

		/**
		 * 時計回りか、そうでないかを取得します。
		 * @return 時計回りの場合true、そうじゃない場合false
		 */
		public boolean isCW() {
			return true;
		}

		/**
		 * 1回転の歩数を取得します。
		 * @return 1回転の歩数
		 */
		public abstract int getRoundStep();

		/**
		 * 文字盤を取得します。
		 * @return 文字盤
		 */
		public abstract Gage getGage();

		@Override
		public int getColorResId(PartsColor color) {
			// Hands have no plain color resource by default, so coloring a plain ImageView hand
			// without a color set clears its image.
			return 0;
		}

		/**
		 * 指定色に対応した色設定ベース名称を取得します。存在しない場合は null を返します。
		 * @param color 色指定方法
		 * @return 色セットリソースのベース名称、例："edf_lunar_phase_hc_b"
		 */
		@Override
		public String getColorSetSrcBaseName(PartsColor color) {
			return null;
		}

		/**
		 * 色変更の対象要素を取得します。
		 * @return 色変更の対象要素配列
		 */
		public IParts[] getSetColorParts() {
			// Null means no linked parts; setPartsColor checks for it before recursing.
			return null;
		}

		/**
		 * 角度変更の対象要素を取得します。
		 * @return 角度変更の対象要素配列
		 */
		public IParts[] getSetAngleParts() {
			// Null means no linked parts to rotate; setStepInternal checks for it.
			return null;
		}

		/**
		 * 関連するガイドを取得します。
		 * @return ガイド、存在しない場合はnull
		 */
		public Guide getGuide() {
			return null;
		}
	}

	/**
	 * ガイドを表します。
	 */
	public static abstract class Guide implements IParts {
		/**
		 * ラベルを取得します。
		 * @return ラベル単体パーツ
		 */
		public abstract Label getLabel();

		@Override
		public int getColorResId(PartsColor color) {
			// Maps colors to color resources used by clipped views; CLEAR and GRAY fall back to
			// white.
			switch (color) {
			case WHITE:
				return R.color.edf_watchface_white;
			case BLUE:
				return R.color.edf_watchface_blue;
			case RED:
				return R.color.edf_watchface_red;
			default:
				return R.color.edf_watchface_white;
			}
		}
	}

	/**
	 * 表示パーツを表します。
	 */
	public static abstract class Area implements IParts {
		/**
		 * 関連するガイドを取得します。
		 * @return ガイド、存在しない場合はnull
		 */
		public abstract Guide getGuide();
	}

	/**
	 * 文字盤を表します。
	 */
	public static abstract class Gage extends Area implements IParts, IPartsColorSetable {
		/**
		 * ガイドを取得します。
		 * @return null
		 */
		@Override
		public Guide getGuide() {
			// Gages never have a guide, overriding Area.
			return null;
		}

		@Override
		public int getColorResId(PartsColor color) {
			return 0;
		}

		/**
		 * 指定色に対応した色設定ベース名称を取得します。存在しない場合は null を返します。
		 * @param color 色指定方法
		 * @return 色セットリソースのベース名称、例："edf_auto_forcast_hc_2_"
		 */
		@Override
		public String getColorSetSrcBaseName(PartsColor color) {
			return null;
		}
	}

	/**
	 * 文字列の表示を表します。
	 */
	public static abstract class Label implements ILabelParts {
		@Override
		public int getColorResId(PartsColor color) {
			// Same mapping as Guide; CLEAR and GRAY give white.
			switch (color) {
			case WHITE:
				return R.color.edf_watchface_white;
			case BLUE:
				return R.color.edf_watchface_blue;
			case RED:
				return R.color.edf_watchface_red;
			default:
				return R.color.edf_watchface_white;
			}
		}
	}

	/**
	 * テキストの内容と位置を変更するラベル部品を定義します。
	 */
	public interface ILabelParts extends IParts {
		/**
		 * Textview のX位置を取得します。
		 * 
		 * @param asType ラベルのテキストタイプ。
		 * @return 位置設定がある場合は値を、無い場合は-1 を 返す。
		 */
		int getLabelPositionX(PartsText asType);

		/**
		 * Textview のY位置を取得します。
		 * 
		 * @param asType ラベルのテキストタイプ。
		 * @return 位置設定がある場合は値を、無い場合は-1 を 返す。
		 */
		int getLabelPositionY(PartsText asType);

		/**
		 * ラベルのテキストを求めます。
		 * 
		 * @param asType ラベルのテキストタイプ。
		 * @return 文字列を表すリソースIDを返します。
		 */
		int getTextResId(PartsText asType);

	}

	/**
	 * (アニメーション中の)パーツの色を表します。
	 */
	public enum PartsColor {
		CLEAR, BLUE, RED, WHITE, GRAY
	}

	/**
	 * テキストのタイプ
	 */
	public enum PartsText {
		WORLDTIME, STOPWATCH, ALARM, TIMER
	}

	/**
	 * Called synchronously from Motor.setStepInternal with the motor whose step changed.
	 */
	public interface IMotorStepListener {
		void onChangedStep(Motor aMotor);
	}

	/**
	 * Called once per animateStep: on finish, on cancel by a later setStep or animateStep, or at
	 * once when already at the target.
	 */
	public interface IMotorAnimationListener {
		void onFinishAnimation();
	}

	/**
	 * モーターを表します。
	 */
	public static abstract class Motor {
		/**
		 * Gives access to the controller's content view, UI handler and step listener.
		 */
		private final WatchfaceControllerBase mController;

		private final Hand[] mHands;

		/**
		 * Largest round step among the hands; all steps wrap at this value, so at least one hand
		 * with a positive round step is required.
		 */
		private final int mMaxStep;

		private Hand mHandSetHand = null;

		private int mStep = 0;

		private IMotorAnimationListener mAnimationListener = null;

		/**
		 * Non-null while an animation is pending; finishAnimation clears it and, when cancelling,
		 * removes it from the handler.
		 */
		private Runnable mAnimationTask = null;

		public Motor(WatchfaceControllerBase controller, Hand... hands) {
			mController = controller;
			// The varargs array is stored as passed and returned by getHands.
			mHands = hands;
			int maxStep = 0;
			for (Hand hand : hands) {
				int roundStep = hand.getRoundStep();
				if (roundStep > maxStep) {
					maxStep = roundStep;
				}
			}
			mMaxStep = maxStep;
		}

		public abstract int getMotorNum();

		public boolean hasHand(Hand hand) {
			for (Hand aHand : mHands) {
				if (aHand == hand) {
					return true;
				}
			}
			return false;
		}

		public Hand[] getHands() {
			return mHands;
		}

		/**
		 * アニメーション/セット時に表示する駆動針を設定します。
		 * @param aHandSetHand 駆動針
		 */
		public void setHandSetHand(Hand aHandSetHand) {
			mHandSetHand = aHandSetHand;
		}

		/**
		 * アニメーション/セット時に表示する駆動針を取得します。
		 * @return 駆動針
		 */
		public Hand getHandSetHand() {
			return mHandSetHand;
		}

		protected int normalizeStep(int step) {
			return normalizeValue(step, mMaxStep);
		}

		/**
		 * 現在の歩数を取得します。
		 * @return 歩数
		 */
		public int getStep() {
			return mStep;
		}

		/**
		 * 歩数を設定します。
		 * <pre>
		 * アニメーション中の場合は中断して、即座に設定します。
		 * </pre>
		 * @param aStep 歩数
		 */
		public void setStep(int aStep) {
			// A running animation is cancelled first, and its listener is called, before the step
			// jumps.
			finishAnimation(true);
			setStepInternal(aStep);
		}

		private void setStepInternal(int aStep) {
			// Stored in the range 0 to mMaxStep - 1.
			mStep = normalizeStep(aStep);

			for (Hand hand : mHands) {
				int roundStep = hand.getRoundStep();
				// Example: round step 60, zero step 0, motor step 15 gives 15 * 360 / 60 = 90
				// degrees, or -90 when counterclockwise. A hand with round step 60 on a motor
				// whose max is 120 turns twice per motor revolution: step 90 gives 30, which is
				// 180 degrees.
				float rotation = (mStep - hand.getZeroAngleStep()) % roundStep
						* 360.0f / roundStep;
				rotation = hand.isCW() ? rotation : -rotation;

				// 角度を設定する
				View partView = mController.mContentView
						.findViewById(hand.getResId());
				if (partView != null) {
					partView.setRotation(rotation);
				}

				// 角度変更要素が存在するとき、現在の回転角度を設定する
				IParts[] setAngleParts = hand.getSetAngleParts();
				if (setAngleParts != null) {
					for (IParts aSetAngleParts : setAngleParts) {
						// Linked parts copy the hand's rotation exactly; missing views are
						// skipped.
						partView = mController.mContentView.findViewById(aSetAngleParts.getResId());
						if (partView != null) {
							partView.setRotation(rotation);
						}
					}
				}
			}

			if (mController.mMotorStepListener != null) {
				mController.mMotorStepListener.onChangedStep(this);
			}
		}

		abstract public void setSelectHandStep();

		/**
		 * 最短方向へアニメーションしながら希望の歩数まで移動します。
		 * @param aStep 希望の歩数
		 * @param aLevel 駆動レベル
		 * @param aListener 完了リスナー
		 */
		public void animateStep(final int aStep, final MotorAnimationLevel aLevel,
				IMotorAnimationListener aListener) {
			// Any animation in progress is cancelled and its listener notified before the new one
			// is set up.
			finishAnimation(true);
			final int step = normalizeStep(aStep);
			// Clockwise distance from the current step to the target, between 0 and mMaxStep - 1.
			int diff = normalizeStep(step - mStep);
			// Already at the target: the listener is called right away and nothing is posted.
			if (diff == 0) {
				if (aListener != null) {
					aListener.onFinishAnimation();
				}
				return;
			}
			mAnimationListener = aListener;
			// Goes counterclockwise only when the clockwise distance exceeds two thirds of a turn;
			// with mMaxStep 60 the limit is 40, so a diff of 41 goes backward and 40 goes forward.
			final boolean cw = diff > mMaxStep * 2 / 3 ? false : true;
			mAnimationTask = new Runnable() {
				@Override
				public void run() {
					// The step size is read again on each frame.
					int animationStep = getAnimationStep(aLevel);
					final int nextStep = normalizeStep(mStep + (cw ? 1 : -1)
							* animationStep);
					boolean isFinishAnimation = false;
					// Finishes when the next position is less than one animation step from the
					// target, either directly or across the wrap point. Example: mMaxStep 60, step
					// size 5, target 1, current 4 goes counterclockwise to 59; |59 - 1| = 58, but
					// |1 + 60 - 59| = 2 is under 5, so it snaps to 1.
					if (Math.abs(nextStep - step) < animationStep) {
						isFinishAnimation = true;
					} else {
						if (nextStep < step) {
							if (Math.abs(mMaxStep + nextStep - step) < animationStep) {
								isFinishAnimation = true;
							}
						} else {
							if (Math.abs(step + mMaxStep - nextStep) < animationStep) {
								isFinishAnimation = true;
							}
						}
					}
					if (isFinishAnimation) {
						// Snapping to the target makes the final step exact.
						// finishAnimation(false) skips removeCallbacks because this run is the
						// last.
						setStepInternal(step);
						finishAnimation(false);
					} else {
						setStepInternal(nextStep);
						// Reposts the same Runnable, which stays in mAnimationTask so a cancel can
						// remove it.
						mController.mUiHandler.postDelayed(this,
								getAnimationFrameDuration(aLevel));
					}
				}
			};
			// The first frame runs on a later handler pass, not inside this call.
			mController.mUiHandler.post(mAnimationTask);
		}

		private void finishAnimation(boolean canceled) {
			// Both fields are cleared before the listener runs, so a listener that starts a new
			// animation is not called again and keeps its new task.
			IMotorAnimationListener listener = mAnimationListener;
			mAnimationListener = null;
			if (mAnimationTask != null) {
				if (canceled) {
					mController.mUiHandler.removeCallbacks(mAnimationTask);
				}
				mAnimationTask = null;
			}
			if (listener != null) {
				listener.onFinishAnimation();
			}
		}

		/**
		 * 駆動レベルで駆動歩数を取得します。
		 * @param aLevel 駆動レベル
		 * @return 駆動歩数
		 */
		public abstract int getAnimationStep(MotorAnimationLevel aLevel);

		/**
		 * 駆動レベルで駆動する1フレームの時間をミリ秒で取得します。
		 * @param aLevel 駆動レベル
		 * @return 1フレームの時間（ミリ秒）
		 */
		public abstract int getAnimationFrameDuration(MotorAnimationLevel aLevel);

		/**
		 * モータが有効な駆動レベルかを取得します。
		 * @param aLevel 判定レベル
		 * @return 有効な場合true、そうでなければfalse
		 */
		public boolean isEnabledMotorAnimationLevel(MotorAnimationLevel aLevel) {
			// A level counts only if it has no previous level or differs from it in step count or
			// frame time; for example, if LEVEL2 and LEVEL1 both give 1 step at 33 ms, LEVEL2 is
			// not enabled.
			MotorAnimationLevel before = aLevel.getBeforeLevel();
			// 比較がないから有効値
			if (before == null) {
				return true;
			}
			// 一つ前の駆動レベルと比較して、ステップ数、1コマの長さが異なる場合は有効値
			if (getAnimationStep(before) == getAnimationStep(aLevel)
					&& getAnimationFrameDuration(before) == getAnimationFrameDuration(aLevel)) {
				return false;
			} else {
				return true;
			}
		}

		/**
		 * 歩数の範囲を取得します。
		 * @return 歩数の範囲、不要な場合はnull
		 */
		public int[] getStepRange() {
			return null;
		}

		/**
		 * 1回の移動の歩数を取得します。
		 * @return 移動する大きさ
		 */
		public int getOneMoveStep() {
			return 1;
		}

		/**
		 * 基準位置の歩数を取得します。
		 * @param currentTime 日時
		 * @return 基準位置の歩数
		 */
		public int getStandardPositionStep(Calendar currentTime) {
			return 0;
		}

		/**
		 * About 1000 / 30 ms per frame; the 15 frame value is twice this, 66 ms, and the 12 frame
		 * value is about 1000 / 12 ms.
		 */
		protected static final int ANIMATION_30FRAME_DURATION = 33;
		protected static final int ANIMATION_15FRAME_DURATION = ANIMATION_30FRAME_DURATION * 2;
		protected static final int ANIMATION_12FRAME_DURATION = 83;
	}

	/**
	 * モータ駆動のレベルを表します。
	 */
	public enum MotorAnimationLevel {
		/**
		 * Each level points to the one below it for isEnabledMotorAnimationLevel; LEVEL1 has none.
		 */
		LEVEL1 {
			@Override
			public MotorAnimationLevel getBeforeLevel() {
				return null;
			}
		},
		LEVEL2 {
			@Override
			public MotorAnimationLevel getBeforeLevel() {
				return LEVEL1;
			}
		},
		LEVEL3 {
			@Override
			public MotorAnimationLevel getBeforeLevel() {
				return LEVEL2;
			}
		},
		LEVEL4 {
			@Override
			public MotorAnimationLevel getBeforeLevel() {
				return LEVEL3;
			}
		},
		LEVEL5 {
			@Override
			public MotorAnimationLevel getBeforeLevel() {
				return LEVEL4;
			}
		};

		/**
		 * 比較するレベルを取得します。
		 * @return 比較するレベル、ない場合はnull
		 */
		public abstract MotorAnimationLevel getBeforeLevel();
	}

	/**
	 * デジタル文字列表示を表します。
	 */
	public static interface IDigitalDisplay {
		/**
		 * 全てのImageViewのリソースIDを取得します。
		 * @return ImageViewのリソースID配列
		 */
		int[] getResIds();

		/**
		 * 数字に対応したImageViewのリソースID配列を取得します。
		 * @param num 数字
		 * @return ImageViewのリソースID配列
		 */
		int[] getImageResIds(int num);
	}

	/**
	 * デジタル文字列を表示します。
	 * @param aDisplay 表示の対象となる文字列
	 * @param aNum 桁の位置
	 * @param aImageId 画像のリソースID
	 */
	protected void setDigitalDisplayImage(IDigitalDisplay aDisplay, int aNum, int aImageId) {
		// ヌルの場合
		if (aDisplay == null) {
			// 何もしない
			return;
		}
		// 全てのImageViewのリソースIDを用意する
		int[] allRedIds = aDisplay.getResIds();
		// 表示を設定するのが無い場合
		if (allRedIds == null || aNum >= allRedIds.length) {
			// 何もしない
			return;
		}
		// Only the upper bound of aNum is checked, so it must not be negative; the view must be an
		// ImageView.
		ImageView imageView = (ImageView) mContentView.findViewById(allRedIds[aNum]);
		if (imageView != null) {
			imageView.setImageResource(aImageId);
		}
	}

	/**
	 * デジタル文字列表示を可視もしくは非表示化します。
	 * @param aDialiDisplay　デジタル文字列表示
	 * @param aBool　可視もしくは非表示のbool値
	 */
	public void setDigitalDisplayVisible(IDigitalDisplay aDialiDisplay, boolean aBool) {
		// デジタル文字列表示がヌルの場合
		if (aDialiDisplay == null) {
			// 何もしない
			return;
		}
		// 全てのImageViewのリソースIDを用意する
		int[] allRedIds = aDialiDisplay.getResIds();
		// INVISIBLE keeps the layout space, unlike setPartsVisible, which uses GONE. getResIds
		// must not return null here.
		int visibility = aBool ? View.VISIBLE : View.INVISIBLE;
		for (int id : allRedIds) {
			View view = mContentView.findViewById(id);
			if (view != null) {
				view.setVisibility(visibility);
			}
		}
	}

	/**
	 * コマ絵の1フレームの時間をミリ秒で表しています。
	 */
	private static final int ANIMATION_A_FRAME_DURATION = 33;

	/**
	 * 値を単位でループさせた値に正規化します。
	 * <pre>
	 * ex. normalizeValue(-1, 10) == 9
	 * </pre>
	 * @param aValue 正規化したい値
	 * @param aUnit 1単位となる大きさ
	 * @return 正規化した値
	 */
	protected final static int normalizeValue(int aValue, int aUnit) {
		// Java's % keeps the sign of the dividend, so -1 % 10 is -1, which is shifted to 9; -10
		// gives 0, and values already in range are unchanged. aUnit must not be zero.
		aValue = aValue % aUnit;
		return aValue < 0 ? aUnit + aValue : aValue;
	}
}
