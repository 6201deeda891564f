/*
 * Gives subclass fragments shared behaviour: action-bar button and title helpers, lifecycle hooks,
 * passing results between fragments, fragment replacement, custom transition animators and
 * soft-keyboard control. onStart casts the host to CasioplusActivityBase, so the host must be that
 * class. The move methods and onCreateAnimator share that activity's fragment animation type,
 * which decides how both fragments in one transaction animate. Results travel back along the
 * target-fragment link set by the moveToNextForResult variants and reach the caller's
 * onFragmentResult through setResult.
 */
package com.dradania.watchplus.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradania.gshockplus.ble.client.GattClientService;
import com.dradania.gshockplus.util.Log;
import com.dradania.watchplus.R;
import com.dradania.watchplus.activity.she.SheMainActivity;
import com.dradania.watchplus.view.ObjectAnimatorBuilder;
import com.dradania.watchplus.view.SheColorSet;
import com.dradania.watchplus.view.SheColorSetImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * コンポーネントのベースとなるフラグメント(ダイアログ除く)
 * 再接続要求などをActivityへ求める以外の共通動作を実装
 */
public abstract class FragmentBase extends Fragment {
/*---&lt;定数定義&gt;--------------------------------------------------------*/

	/** リクエストタイムアウト時間 */
	protected static final int REQUEST_TIMEOUT = 20 * 1000;

	/**
	 * フラグメント同士のやりとり用の結果列挙体
	 */
	public enum Result {
		/** OK */
		OK,
		/** CANCELED */
		CANCELED,
	}

/*---&lt;メンバ変数&gt;--------------------------------------------------------*/

	/** アプリ固有色設定情報 */
	private SheColorSet mColorSet;

	/**
	 * True only between onStart and onStop, so subclasses can ask through isStart whether the
	 * fragment is currently started.
	 */
	private boolean mIsStart = false;

	/** {@link IOnFragmentStopListener}のリスト */
	private List<IOnFragmentStopListener> mOnFragmentStopListeners = new ArrayList<IOnFragmentStopListener>();

	/** 遷移アニメーションの種類 */
	private CasioplusActivityBase.FragmentAnimationType mFragmentAnimationType =
			CasioplusActivityBase.FragmentAnimationType.SLIDE;

/*---&lt;動作&gt;----------------------------------------------------------*/

	public void setAnimationType(CasioplusActivityBase.FragmentAnimationType animationType) {
		// The stored type is copied to the activity in the move methods when this fragment is the
		// one being opened, and again in onCreateAnimator.
		mFragmentAnimationType = animationType;
	}

	/**
	 * Private, so only the move methods and onCreateAnimator read it; other fragments read it only
	 * on a FragmentBase passed to them.
	 */
	private CasioplusActivityBase.FragmentAnimationType getAnimationType() {
		return mFragmentAnimationType;
	}

	/**
	 * {@link #mOnFragmentStopListeners}に引数のリスナーを追加します。
     * @param listener  追加するリスナー
     */
	public void addOnFragmentStopListener(IOnFragmentStopListener listener) {
		// The ArrayList keeps duplicates, so a listener added twice is called twice on each stop.
		mOnFragmentStopListeners.add(listener);
	}

	/**
	 * {@link #mOnFragmentStopListeners}から引数のリスナーを削除します。
	 * @param listener  削除するリスナー
	 */
	public void removeOnFragmentStopListener(IOnFragmentStopListener listener) {
		// Removes only the first matching entry; removing a listener that was never added changes
		// nothing.
		mOnFragmentStopListeners.remove(listener);
	}

	/** コンテナの幅を設定します。必要に応じてサブクラスで実装 */
	protected void setContainerWidth(ViewGroup view) {
		/* 何もしない */
	}

	/**
	 * アプリ固有色情報を取得します。
	 * @return アプリ固有色の情報
	 */
	public SheColorSet getColorSet() {
		return mColorSet;
	}

	/**
	 * アプリ固有色情報を設定します。
	 * @param colorSet アプリ固有色設定情報
	 */
	public void setColorSet(SheColorSet colorSet) {
		mColorSet = colorSet;
	}

	/**
	 * 配色設定をフラグメントに適用します。
	 */
	protected void applyColorSet() {
		// Colours are only applied under SheMainActivity; under any other host this does nothing.
		Activity activity = getActivity();
		if (activity instanceof SheMainActivity) {
			// With no colour set of its own, the fragment lets the activity apply its default
			// colouring; otherwise the stored set is passed along.
			if (mColorSet == null) {
				((SheMainActivity) activity).applyColorSetToFragment(this);
			} else {
				((SheMainActivity) activity).applyColorSetToFragment(this, mColorSet);
			}
		}
	}

	/**
	 * Supplied by each subclass and sent to the screen tracker on every onStart.
	 */
	protected abstract ScreenType getScreenType();

	/**
	 * Alpha is reset to fully opaque because earlier code may have faded the button; without it a
	 * reused button could stay invisible.
	 */
	protected void showActionBarLeftButton(View view, int resourceId) {
		ImageView leftButton = (ImageView) view.findViewById(R.id.actionbar_left_button);
		leftButton.setImageAlpha(255);
		leftButton.setImageResource(resourceId);
		leftButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Actionbarの左ボタンを表示します。
	 * @param view  アクションバーの左ボタンを持つ親のView
	 * @param resourceBaseName  画像のリソース名
	 */
	protected void showActionBarLeftButton(View view, String resourceBaseName) {
		// Unlike the int overload, this needs the view to be a SheColorSetImageView, which picks
		// its image from a base name.
		SheColorSetImageView leftButton = (SheColorSetImageView) view.findViewById(R.id.actionbar_left_button);
		leftButton.setImageAlpha(255);
		leftButton.setResourceBaseName(resourceBaseName);
		leftButton.setVisibility(View.VISIBLE);

		// Enabling the title makes taps on it reach onActionBarTextClick, which forwards them to
		// the left button; the title is optional, hence the null check.
		View actionBarText = view.findViewById(R.id.actionbar_text);
		if (actionBarText != null) {
			actionBarText.setEnabled(true);
		}
	}

	/**
	 * Also disables the title, so taps on it no longer trigger the now-hidden left button.
	 */
	protected void hideActionBarLeftButton(View view) {
		ImageView leftButton = (ImageView) view.findViewById(R.id.actionbar_left_button);
		leftButton.setVisibility(View.GONE);

		View actionBarText = view.findViewById(R.id.actionbar_text);
		if (actionBarText != null) {
			actionBarText.setEnabled(false);
		}
	}

	/**
	 * Same as the left-button int overload, with the alpha reset so an earlier fade does not leave
	 * the button unseen.
	 */
	protected void showActionBarRightButton(View view, int resourceId) {
		ImageView rightButton = (ImageView) view.findViewById(R.id.actionbar_right_button);
		rightButton.setImageAlpha(255);
		rightButton.setImageResource(resourceId);
		rightButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Actionbarの右ボタンを表示します。
	 * @param view  アクションバーの右ボタンを持つ親のView
	 * @param resourceBaseName  画像のリソース名
	 */
	protected void showActionBarRightButton(View view, String resourceBaseName) {
		SheColorSetImageView rightButton = (SheColorSetImageView) view.findViewById(R.id.actionbar_right_button);
		rightButton.setImageAlpha(255);
		rightButton.setResourceBaseName(resourceBaseName);
		rightButton.setVisibility(View.VISIBLE);
	}

	protected void hideActionBarRightButton(View view) {
		ImageView rightButton = (ImageView) view.findViewById(R.id.actionbar_right_button);
		rightButton.setVisibility(View.GONE);
	}

	/**
	 * Actionbarの右のテキストボタンを表示します。
	 * @param view  アクションバーの右ボタンを持つ親のView
	 * @param stringResourceId  文字列のリソースID
     */
	protected void showActionBarRightText(View view, int stringResourceId) {
		// Looks up the same id as the right image button; only text and alpha are set, and
		// visibility is left untouched.
		TextView rightText = (TextView) view.findViewById(R.id.actionbar_right_button);
		rightText.setAlpha(1.0f);
		rightText.setText(stringResourceId);
	}

	/**
	 * Resolves the string resource and delegates, so both overloads share the divider logic.
	 */
	protected void showActionBarText(View view, int stringResourceId) {
		showActionBarText(view, getResources().getString(stringResourceId));
	}

	protected void showActionBarText(View view, CharSequence title) {
		TextView text = (TextView) view.findViewById(R.id.actionbar_text);
		text.setAlpha(1.0f);
		text.setText(title);
		text.setVisibility(View.VISIBLE);
		// The divider shows only for a non-empty title; an empty string hides it, as
		// hideActionBarText does.
		showActionBarDivider(view, title.length() > 0);
	}

	/**
	 * Hiding the title always hides the divider too, so it never shows without a title.
	 */
	protected void hideActionBarText(View view) {
		TextView text = (TextView) view.findViewById(R.id.actionbar_text);
		text.setVisibility(View.GONE);
		showActionBarDivider(view, false);
	}


	/**
	 * Layouts without a divider are allowed; the call is then a no-op.
	 */
	protected void showActionBarDivider(View view, boolean isShow) {
		View divider = view.findViewById(R.id.actionbar_divider);
		if (divider != null) {
			divider.setVisibility(isShow ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Set before the colour, tracking and connection steps, so isStart already reads true
		// while they run.
		mIsStart = true;

		// 配色設定を適用
		applyColorSet();

		// Reported on every start, including returns from the back stack, not only on first
		// creation.
		sendScreenTracker(getScreenType());

		((CasioplusActivityBase) getActivity()).requestExtendConnecting();
    }

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Each action-bar view is optional; the listeners only route clicks to the overridable
		// onActionBar… methods, so subclasses override those instead of setting listeners.
		View button = getView().findViewById(R.id.actionbar_left_button);
		if (button != null) {
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onActionBarLeftButtonClick(v);
				}
			});
		}

		View buttonText = getView().findViewById(R.id.actionbar_text);
		if (buttonText != null) {
			buttonText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onActionBarTextClick(v);
				}
			});
		}

		button = getView().findViewById(R.id.actionbar_right_button);
		if (button != null) {
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onActionBarRightButtonClick(v);
				}
			});
		}
	}

	@Override
	public void onStop() {
		super.onStop();

		mIsStart = false;

		// Listeners are called in the order they were added, after mIsStart is cleared, so they
		// already see the fragment as stopped.
		for (IOnFragmentStopListener listener : mOnFragmentStopListeners) {
			listener.onFragmentStop();
		}
	}

	protected boolean isStart() {
		return mIsStart;
	}

	/**
	 * A detached fragment has no activity; the tracking call is then skipped.
	 */
	public void sendScreenTracker(ScreenType screenType) {
		CasioplusActivityBase activityBase = (CasioplusActivityBase) getActivity();
		if (activityBase != null) {
			activityBase.sendScreenTracker(screenType);
		}
    }

	/**
	 * An empty hook that subclasses override to use the GATT service once the activity is bound to
	 * it.
	 */
	public void onActivityServiceConnected(GattClientService service) {
	}

	/**
	 * このFragmentを返す際に実行される処理
	 * @return true:処理したときtrue(親Activityのbuck()は呼ばれない）、それ以外はfalse
     */
	public boolean onBackPressed() {
		// Returning false lets the activity carry out its normal back handling.
		return false;
	}

	/**
	 * アクションバーの左のテキストボタンをタップすると呼ばれます。
	 * @param v 左テキストボタンに対応したViewオブジェクト
     */
	protected void onActionBarTextClick(View v) {
		// Looks the left button up in the activity and fires its click, so tapping the title
		// behaves like tapping the left button.
		getActivity().findViewById(R.id.actionbar_left_button).callOnClick();
	}

	/**
	 * アクションバーの左のボタンをタップすると呼ばれます。<br>
	 * 内部の処理では、Activityのバックボタンを自動で押します。（＝このFragmentを閉じます）<br>
	 * バックボタン以外の処理を行いたい場合には，{@link FragmentBase#onBackPressed()} を継承してください。
	 * @param v 左ボタンに対応したViewオブジェクト
     */
	protected void onActionBarLeftButtonClick(View v) {
		// Delegates to the activity's back handling, which can give this fragment's onBackPressed
		// a chance to handle it.
		getActivity().onBackPressed();
	}

	/**
	 * アクションバーの右のボタンをタップすると呼ばれます。
	 * @param v 右テキストボタンに対応したViewオブジェクト
     */
	protected void onActionBarRightButtonClick(View v) {
		/* 各Fragmentクラスで要求に応じて処理を実装 */
	}

	/**
	 * DialogFragment側の処理終了をFragment側に通知する.
	 * @param dialogId 終了するダイアログID
	 * @param cancelable キャンセル可能か否か
     */
	public void onDismissDialog(int dialogId, boolean cancelable) {
	}

	/**
	 * ターゲットフラグメントからの返信.
	 * {@link #setResult(Result, Intent)}で返信したものが返ってきます。
	 * @param requestCode ターゲットフラグメントに異動したときのコード
	 * @param result 返信結果
	 * @param intent 返信データ
     */
	protected void onFragmentResult(int requestCode, Result result, Intent intent) {
	}

	/**
	 * ターゲットフラグメントへ返信します。
	 * ターゲットフラグメント先の{@link #onFragmentResult(int, Result, Intent)} に返信されます。
	 * @param result 処理の結果
	 * @param intent 特にない場合はnullを指定
     */
	protected void setResult(Result result, Intent intent) {
		// Nothing is delivered when there is no target (null fails the instanceof) or the target
		// is not a FragmentBase.
		Fragment targetFragment = getTargetFragment();
		if (targetFragment instanceof FragmentBase) {
			((FragmentBase)targetFragment).onFragmentResult(getTargetRequestCode(), result, intent);
		}
	}

	/**
	 * 次のフラグメントに移動します。このフラグメントはbackStackに追加されます。
	 * @param nextFragment 移動先のフラグメント
     * @param nextRequestCode 移動先のフラグメントに対するリクエストコード
     */
	protected void moveToNextForResult(FragmentBase nextFragment, int nextRequestCode) {
		// Makes this fragment the target, so the next fragment's setResult arrives in this
		// fragment's onFragmentResult with nextRequestCode.
		nextFragment.setTargetFragment(this, nextRequestCode);
		moveToNext(nextFragment);
	}

	/**
	 * Passes this fragment's own target and request code on, so the next fragment answers whoever
	 * opened this one and skips this fragment.
	 */
	protected void moveToNextForResultWithTarget(FragmentBase nextFragment) {
		nextFragment.setTargetFragment(getTargetFragment(), getTargetRequestCode());
		moveToNext(nextFragment);
	}

	/**
	 * Same as moveToNextForResult, but the back-stack entry gets a name so the stack can later be
	 * popped back to it.
	 */
	protected void moveToNextForResultWithName(FragmentBase nextFragment, String name, int requestCode) {
		nextFragment.setTargetFragment(this, requestCode);
		moveToNextWithName(nextFragment, name);
	}

	/**
	 * 次のフラグメントに移動します。このフラグメントはbackStackに追加されます。
	 * @param nextFragment 移動先のフラグメント
	 */
	protected void moveToNext(FragmentBase nextFragment) {
		// Detached fragments cannot navigate; the move is dropped with a warning and no exception.
		Activity activity = getActivity();
		if (activity == null) {
			Log.w(Log.Tag.OTHER, "getActivity() return null");
			return;
		}
		FragmentManager fragmentManager = getFragmentManager();
		if (fragmentManager == null) {
			Log.w(Log.Tag.OTHER, "getFragmentManager() return null");
			return;
		}

		// Stores the incoming fragment's animation type in the activity before the transaction, so
		// onCreateAnimator in both fragments picks the same type.
		if (activity instanceof CasioplusActivityBase) {
			((CasioplusActivityBase) activity).setFragmentAnimationType(nextFragment.getAnimationType());
		}

		// commitAllowingStateLoss also commits after the activity has saved its state; in that
		// case the change can be lost if the activity is recreated.
		fragmentManager.beginTransaction()
				.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
				.replace(R.id.fragment_container, nextFragment)
				.addToBackStack(null)
				.commitAllowingStateLoss();
    }

    /**
     * 次のフラグメントに移動します。このフラグメントはnameで指定した名前でbackStackに追加されます。
     * @param nextFragment 移動先のフラグメント
     * @param name backStackに積むのの名前<br>この値でbackStackに積まれたFragmentを指定できます。
     */
	protected void moveToNextWithName(FragmentBase nextFragment, String name) {
		Activity activity = getActivity();
		if (activity == null) {
			Log.w(Log.Tag.OTHER, "getActivity() return null");
			return;
		}

		FragmentManager fragmentManager = getFragmentManager();
		if (fragmentManager == null) {
			Log.w(Log.Tag.OTHER, "getFragmentManager() return null");
			return;
		}

		if (activity instanceof CasioplusActivityBase) {
			((CasioplusActivityBase) activity).setFragmentAnimationType(nextFragment.getAnimationType());
		}

		// Differs from moveToNext only in the back-stack name; a null name gives the same
		// behaviour.
		fragmentManager.beginTransaction()
				.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
				.replace(R.id.fragment_container, nextFragment)
				.addToBackStack(name)
				.commitAllowingStateLoss();
    }

	/**
	 * 次のフラグメントに移動します。addToBackStackはされません。
	 * @param nextFragment 移動先のフラグメント
	 */
	protected void moveToNextNoBack(FragmentBase nextFragment) {
		// Defaults to the forward (open) animation.
		moveToNextNoBack(nextFragment, true);
	}

	/**
	 * 次のフラグメントに移動します。addToBackStackはされません。
	 * @param nextFragment 移動先のフラグメント
	 * @param forward 次画面が奥面か手前面かでアニメーションを変える
     */
	protected void moveToNextNoBack(FragmentBase nextFragment, boolean forward) {
		Activity activity = getActivity();
		if (activity == null) {
			Log.w(Log.Tag.OTHER, "getActivity() return null");
			return;
		}

		FragmentManager fragmentManager = getFragmentManager();
		if (fragmentManager == null) {
			Log.w(Log.Tag.OTHER, "getFragmentManager() return null");
			return;
		}

		if (activity instanceof CasioplusActivityBase) {
			((CasioplusActivityBase) activity).setFragmentAnimationType(nextFragment.getAnimationType());
		}

		// forward=false uses the close transition, so onCreateAnimator plays the back-style
		// animations even though nothing is popped.
		int animation = forward ? FragmentTransaction.TRANSIT_FRAGMENT_OPEN : FragmentTransaction.TRANSIT_FRAGMENT_CLOSE;
		fragmentManager.beginTransaction()
				.setTransition(animation)
				.replace(R.id.fragment_container, nextFragment)
				.commitAllowingStateLoss();
    }


	/**
	 * 各Fragmentで独自アニメーションさせたい場合はこのメソッドをコールしてください
	 * @param transit 遷移の種別
	 * @param enter　開く場合には True
	 * @param nextAnim  Animator ID
	 * @return Animator
	 */
	@Override
	public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
		// With 200 ms, the slide and modal moves take 200 ms, and the fade steps use 200 / 2 = 100
		// for their timing arguments.
		final int DURATION_MILLIS = 200;

		CasioplusActivityBase activity = (CasioplusActivityBase)getActivity();

		// Only the incoming fragment on an open, or the outgoing fragment on a close, writes its
		// own type to the activity; the other fragment in the same transaction then reads that
		// value below.
		if (((transit == FragmentTransaction.TRANSIT_FRAGMENT_OPEN && enter)
				|| (transit == FragmentTransaction.TRANSIT_FRAGMENT_CLOSE && !enter)) && activity != null) {
			activity.setFragmentAnimationType(getAnimationType());
		}

        // The full display size stands in for the container size, so slides travel a whole screen
        // width or height.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int containerWidth = size.x;
        int containerHeight = size.y;
		Log.d(Log.Tag.OTHER, "FragmentBase#onCreateAnimator() " +
				"containerWidth=" + containerWidth +
				" containerHeight=" + containerHeight);

		Animator resultAnimator = null;

		// Falls back to SLIDE when the fragment is detached.
		CasioplusActivityBase.FragmentAnimationType animationType = CasioplusActivityBase.FragmentAnimationType.SLIDE;
		if (activity != null) {
			animationType = activity.getFragmentAnimationType();
		}

		// Only the open and close transitions get custom animators; any other transit value leaves
		// resultAnimator null and goes to the default below.
		if (transit == FragmentTransaction.TRANSIT_FRAGMENT_OPEN) {
			if (enter) {
				// * -> xxx 他のFragmentからこのFragmentば開かれた時
				Log.d(Log.Tag.OTHER, String.format("onCreateAnimator: Open - Enter for %s (%s)", this.getClass().getSimpleName(), animationType.toString()));

				switch (animationType) {
					case SLIDE: {
						ObjectAnimatorBuilder builder = new ObjectAnimatorBuilder(getView());
						builder.addTranslateXAnimation(0, DURATION_MILLIS, ObjectAnimatorBuilder.Easing.LINEAR, containerWidth, 0);
						resultAnimator = builder.build();
						break;
					}
					case MODAL: {
						ObjectAnimatorBuilder builder = new ObjectAnimatorBuilder(getView());
						builder.addTranslateYAnimation(0, DURATION_MILLIS, ObjectAnimatorBuilder.Easing.LINEAR, containerHeight, 0);
						resultAnimator = builder.build();
						break;
					}
					case FADE:
					case DIALOG: {
						ObjectAnimatorBuilder outBuilder = new ObjectAnimatorBuilder(getView());
						// A zero-length fade-out hides the view at once; the fade-in that follows
						// (timing arguments 100 and 100) then shows it, giving the cross-fade
						// look.
						outBuilder.addFadeOutAnimation(0, 0, ObjectAnimatorBuilder.Easing.LINEAR);

						ObjectAnimatorBuilder inBuilder = new ObjectAnimatorBuilder(getView());
						inBuilder.addFadeInAnimation(DURATION_MILLIS / 2, DURATION_MILLIS / 2, ObjectAnimatorBuilder.Easing.LINEAR);

						AnimatorSet animatorSet = new AnimatorSet();
						animatorSet.playSequentially(outBuilder.build(), inBuilder.build());
						resultAnimator = animatorSet;
						break;
					}
				}
			} else {
				// Anim3: Fragment「A -> B」に遷移したとき「A」が退場するアニメーション
				Log.d(Log.Tag.OTHER, String.format("onCreateAnimator: Open - Exit for %s (%s)", this.getClass().getSimpleName(), animationType.toString()));

				// The outgoing fragment slides off to the left, by minus the container width,
				// while the new one slides in from the right.
				switch (animationType) {
					case SLIDE: {
						ObjectAnimatorBuilder builder = new ObjectAnimatorBuilder(getView());
						builder.addTranslateXAnimation(0, DURATION_MILLIS, ObjectAnimatorBuilder.Easing.LINEAR, 0, -containerWidth);
						resultAnimator = builder.build();
						break;
					}
					case MODAL: {
						ObjectAnimatorBuilder builder = new ObjectAnimatorBuilder(getView());
						builder.addFadeOutAnimation(0, DURATION_MILLIS, ObjectAnimatorBuilder.Easing.LINEAR);
						resultAnimator = builder.build();
						break;
					}
					case FADE:
					case DIALOG: {
						ObjectAnimatorBuilder builder = new ObjectAnimatorBuilder(getView());
						builder.addFadeOutAnimation(0, DURATION_MILLIS / 2, ObjectAnimatorBuilder.Easing.LINEAR);
						resultAnimator = builder.build();
						break;
					}
				}
			}

		} else if (transit == FragmentTransaction.TRANSIT_FRAGMENT_CLOSE) {

			if (enter) {
				// 自Fragmentが手前面に戻ったことによる自Fragment表示アニメーション。
				// Anim3: Fragment「B -> A」に遷移したとき、「A」が再度表示されするアニメーション
                // クロスフェードのとき、「A」をフェードインで見せる
                Log.d(Log.Tag.OTHER, String.format("onCreateAnimator: Close - Enter for %s (%s)", this.getClass().getSimpleName(), animationType.toString()));

				// MODAL has no case here, so a returning fragment under MODAL gets the default
				// animator from super.
				switch (animationType) {
					case SLIDE: {
						ObjectAnimatorBuilder builder = new ObjectAnimatorBuilder(getView());
						builder.addTranslateXAnimation(0, DURATION_MILLIS, ObjectAnimatorBuilder.Easing.LINEAR, -containerWidth, 0);
						resultAnimator = builder.build();
						break;
					}
					case FADE:
					case DIALOG: {
						ObjectAnimatorBuilder outBuilder = new ObjectAnimatorBuilder(getView());
						outBuilder.addFadeOutAnimation(0, 0, ObjectAnimatorBuilder.Easing.LINEAR);

						ObjectAnimatorBuilder inBuilder = new ObjectAnimatorBuilder(getView());
						inBuilder.addFadeInAnimation(DURATION_MILLIS / 2, DURATION_MILLIS / 2, ObjectAnimatorBuilder.Easing.LINEAR);

						AnimatorSet animatorSet = new AnimatorSet();
						animatorSet.playSequentially(outBuilder.build(), inBuilder.build());
						resultAnimator = animatorSet;
						break;
					}
				}
			} else {
				Log.d(Log.Tag.OTHER, String.format("onCreateAnimator: Close - Exit for %s (%s)", this.getClass().getSimpleName(), animationType.toString()));

				// Anim4: Fragment「B -> A」に遷移したとき、「B」が退場するアニメーション
				switch (animationType) {
					// Mirror of the open case: the leaving fragment slides right from 0 to
					// containerWidth while the returning one comes in from -containerWidth.
					case SLIDE: {
						ObjectAnimatorBuilder builder = new ObjectAnimatorBuilder(getView());
						builder.addTranslateXAnimation(0, DURATION_MILLIS, ObjectAnimatorBuilder.Easing.LINEAR, 0, containerWidth);
						resultAnimator = builder.build();
						break;
					}
					case MODAL: {
						ObjectAnimatorBuilder builder = new ObjectAnimatorBuilder(getView());
						builder.addTranslateYAnimation(0, DURATION_MILLIS, ObjectAnimatorBuilder.Easing.LINEAR, 0, containerHeight);
						resultAnimator = builder.build();
						break;
					}
					case FADE:
					case DIALOG: {
						ObjectAnimatorBuilder builder = new ObjectAnimatorBuilder(getView());
						builder.addFadeOutAnimation(0, DURATION_MILLIS / 2, ObjectAnimatorBuilder.Easing.LINEAR);
						resultAnimator = builder.build();
						break;
					}
				}
			}
		}

		// Reached for transits other than open and close, and for type and direction pairs without
		// a case, such as MODAL on close-enter.
		if (resultAnimator == null) {
            Log.d(Log.Tag.OTHER, String.format("onCreateAnimator: transit=[0x%x] enter=[%b] nextAnim=[%d]for %s",
                    transit, enter, nextAnim, this.getClass().getSimpleName()));

			// 上記以外は、デフォルトアニメーションをそのまま適用させる
			resultAnimator = super.onCreateAnimator(transit, enter, nextAnim);
		}

		return resultAnimator;
	}

    /**
     * A detached fragment reports false instead of failing.
     */
    public boolean isDemoMode() {
        Activity activity = getActivity();
        if (activity != null) {
            return ((CasioplusActivityBase)activity).isDemoMode();
        }

        return false;
    }

    protected void showSoftInput(final EditText editText) {
		// The Handler needs a Looper on the calling thread. If the fragment is detached after
		// 100 ms, nothing is done.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Activity activity = getActivity();
				if (activity == null) {
					return;
				}
				// The EditText is focused before showSoftInput is called, since the keyboard is
				// requested for that view.
				InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				editText.requestFocus();
				imm.showSoftInput(editText, 0);
			}
		}, 100);
	}

	/**
	 * Focus is cleared first, then the keyboard is closed using the EditText's window token.
	 */
	protected void hideSoftInput(EditText editText) {
		editText.clearFocus();
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	/**
	 * Fragmentの停止をactivityで受け取るためのlistener
	 */
	public interface IOnFragmentStopListener{
		void onFragmentStop();
	}
}
