/*
 * Runs the on-screen hand-setting flow for a watch face: choosing a hand, showing where it should
 * sit, letting the user move it and asking the subclass for the commands of each phase. selectHand
 * stores the chosen hand's motor and its standard position in shared fields. That position comes
 * from the current time, moved into the home city's zone and summer time. startMoveHold and
 * stopMoveHold drive press-and-hold movement through tasks posted on the UI Handler, and the hold
 * fields they share must be reset between presses. The public get*HandSetCommands methods pass the
 * selected motor and standard position to abstract hooks, and they return null until a hand with a
 * motor has been selected.
 */
package com.dradania.watchplus.watchface;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.dradania.gshockplus.application.DSTCityInfo;
import com.dradania.gshockplus.ble.client.RemoteCasioWatchFeaturesService.HandSetCommand;
import com.dradania.gshockplus.gts.TimeCorrectInfo;
import com.dradania.gshockplus.util.GshockplusUtil.DeviceType;
import com.dradania.gshockplus.util.Log;
import com.dradania.watchplus.R;
import com.dradania.watchplus.view.WatchFaceLayout;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public abstract class WatchfaceHandSetControllerBase extends WatchfaceController {

	/**
	 * A hold that lasts this many milliseconds starts continuous LEVEL1 movement, and stopMoveHold
	 * then skips its single step.
	 */
	private static final int HOLD_TIME_LEVEL1 = 250; // 捲き上げモードになるHold時間
	/**
	 * A hold that lasts this many milliseconds switches to LEVEL2, which also cancels the pending
	 * LEVEL1 runs.
	 */
	private static final int HOLD_TIME_LEVEL2 = 5000; // 高速モードになるHold時間

	/**
	 * 標準で表示するもの
	 */
	private static final DigitalDisplayType[] VISIBLE_DIGITAL_DISPLAYS = new DigitalDisplayType[]{
	};


	private final View mContentView;	// コントロールするView
	private final Handler mUiHandler;	// UIスレッドのHandler


	/**
	 * This is null when no hand is selected, or when the selected hand has no motor. Every
	 * movement and command method checks it first.
	 */
	private Motor mTargetMotor = null;	// 現在選択されているモーター
	/**
	 * The value is recalculated on each selectHand and is used by isMovedHand and by every command
	 * hook.
	 */
	private int mStandardPositionStep = 0; // 現在選択されている針の標準位置

	private DSTCityInfo mHTCityInfo = null; // 現在設定されている基準都市の情報

	/**
	 * A hold task sets this on its first run so that stopMoveHold can tell a short press from a
	 * long hold. clearHoldTask resets it.
	 */
	private boolean mIsHoldFast = false; // HOLDで高速移動中か
	private boolean mIsHoldCw = false;	// HOLDで右回りか
	/**
	 * The fields keep the posted tasks so that clearHoldTask can remove them from the Handler.
	 */
	private Runnable mHoldLevel1Task = null;
	private Runnable mHoldLevel2Task = null;


	/**
	 * コンストラクタ
	 */
	public WatchfaceHandSetControllerBase( View a_contentView, Handler a_uihandler, DeviceType a_deviceType ) {
		super( a_contentView, a_uihandler, a_deviceType );

		mUiHandler = a_uihandler;
		mContentView = a_contentView;

		setDigitalDisplayVisibilities( VISIBLE_DIGITAL_DISPLAYS );
	}


	/**
	 * 標準位置を合わせる都市設定
	 * @param a_city
	 */
	public final void setHTCityInfo( DSTCityInfo a_city ) {
		mHTCityInfo = a_city;
	}

	/**
	 * 標準位置を合わせるのに使うCalender情報を取得する
	 * @return
	 */
	private Calendar getHTCalendar() {
		// Without a city, the corrected current time is returned unchanged.
		Calendar pCalender = TimeCorrectInfo.getInstance().currentCalendar();

		if( mHTCityInfo != null ) {
			// TimeZone変更
			DeviceType deviceType = getDeviceType();
			String timezoneStr = mHTCityInfo.getCityInfo().getTimeZoneString( deviceType );
			final TimeZone timezone = TimeCorrectInfo.getCommonTimeZoneGMT( timezoneStr );
			// Only the zone changes here: the instant is unchanged, so the calendar fields now
			// show the city's local time.
			pCalender.setTimeZone( timezone );

			// サマータイムか
			if( mHTCityInfo.isSummerTime( deviceType ) ) {
				// During summer time the instant itself is moved forward by the city's DST
				// difference. A difference of 60 minutes adds 3,600,000 ms.
				long delta = TimeUnit.MINUTES.toMillis( mHTCityInfo.getCityInfo().getDstDiff(deviceType) );
				pCalender.setTimeInMillis( pCalender.getTimeInMillis()+delta );
			}
		}

		return pCalender;
	}


	/**
	 * パーツのDrawableの再表示
	 * パーツの色を変更した後、レイアウトオブジェクトを手動で再描画する必要がある。
	 */
	private void redrawLayoutPartsDrawable() {
		// Base
		ViewGroup baseView = (ViewGroup) mContentView.findViewById( R.id.layout_watch_base );
		// Only a WatchFaceLayout is invalidated, and a missing view is skipped because instanceof
		// is false for null.
		if( baseView != null && baseView instanceof WatchFaceLayout ) {
			baseView.postInvalidate();
		}
	}


	/**
	 * The function motors are scanned on every call, and the first one flagged to advance the
	 * datewheel is returned. Null means the datewheel is not driven through a function motor.
	 */
	protected FunctionMotor getFunctionMotorSetDatewheel() {
		for( FunctionMotor pMotor: getFunctionMotors() ) {
			if( pMotor.isSetDatewheel() ) {
				return pMotor;
			}
		}
		return null;
	}


	/**
	 * 針選択要素を削除した状態へ遷移する
	 */
	public final void setSelectHandMode() {
		// The previous motor's hand-set hand is released before the selection is dropped.
		if( mTargetMotor != null ) {
			mTargetMotor.setHandSetHand( null );
			mTargetMotor = null;
		}

		// すべてのモーターを針選択用の位置に
		for( Motor pMotor: getAllMotors() ) {
			pMotor.setSelectHandStep();
		}

		// すべてのGageを透明
		for( Gage pGage: getAllGages() ) {
			setPartsColor( pGage, PartsColor.CLEAR );
		}

		// すべてのHandを青色に
		for( Hand pHand: getAllHands() ) {
			setPartsColor( pHand, PartsColor.BLUE );
		}

		redrawLayoutPartsDrawable();
	}

	/**
	 * 針選択中要素を表示した状態へ遷移する
	 * @param a_targetHand
	 */
	public final void selectHand( Hand a_targetHand ) {
		// An unknown hand or a hand without a motor clears the selection but leaves the colours
		// unchanged.
		mTargetMotor = getMotorOfHand( a_targetHand );

		if( mTargetMotor == null ) {
			mStandardPositionStep = 0;
		} else {
			mTargetMotor.setHandSetHand( a_targetHand );

			clearAllPartsColor();
			redrawLayoutPartsDrawable();

			// For the datewheel hand only that hand and its gage turn blue, and the other hands on
			// the same motor stay cleared.
			boolean isResetOtherMotor = a_targetHand==getHand(HandType.DATEWHEEL);

			// モーター上のすべてのハンドを青色に
			for( Hand pHand: mTargetMotor.getHands() ) {
				if( isResetOtherMotor == false || pHand == a_targetHand ) {
					setPartsColor( pHand, PartsColor.BLUE );
					setPartsColor( pHand.getGage(), PartsColor.BLUE );
				}
			}

			// EQB-900で機能針選択時は、機能針用のGageとAreaを表示して青色にする
			if( getDeviceType() == DeviceType.CASIO_EQB_900
					&& a_targetHand == getHand(HandType.FUNCTION) ) {
				setPartsVisible( getGage(GageType.FUNCTION_STOPWATCH_FOR_EASE), true );
				setPartsVisible( getGage(GageType.FUNCTION_TIMER_FOR_EASE), true );
				setPartsVisible( getGage(GageType.FUNCTION_ALARM_FOR_EASE), true );
				setPartsColor( getGage(GageType.FUNCTION_STOPWATCH_FOR_EASE), PartsColor.BLUE );
				setPartsColor( getGage(GageType.FUNCTION_TIMER_FOR_EASE), PartsColor.BLUE );
				setPartsColor( getGage(GageType.FUNCTION_ALARM_FOR_EASE), PartsColor.BLUE );

				setPartsVisible( getArea(AreaType.FUNCTION_STOPWATCH_FOR_EASE), true );
				setPartsVisible( getArea(AreaType.FUNCTION_TIMER_FOR_EASE), true );
				setPartsVisible( getArea(AreaType.FUNCTION_ALARM_FOR_EASE), true );
				setPartsColor( getArea(AreaType.FUNCTION_STOPWATCH_FOR_EASE), PartsColor.BLUE );
				setPartsColor( getArea(AreaType.FUNCTION_TIMER_FOR_EASE), PartsColor.BLUE );
				setPartsColor( getArea(AreaType.FUNCTION_ALARM_FOR_EASE), PartsColor.BLUE );
			}


			// This goes through the overridable getStandardPositionStep, so a subclass can
			// redirect datewheel-related motors to another reference.
			mStandardPositionStep = getStandardPositionStep( mTargetMotor, getHTCalendar() );
		}
	}

	/**
	 * 標準位置を取得する
	 * @param a_motor 対象Motor
	 * @param a_calender カレンダー
	 * @return 標準位置
	 */
	protected int getStandardPositionStep( Motor a_motor, Calendar a_calender ) {
		return a_motor.getStandardPositionStep( a_calender );
	}


	/**
	 * 標準位置への移動アニメーションを実行する
	 * @param aListener
	 * @param a_isSameView
	 */
	public final void startAnimationToStandardPosition( final IMotorAnimationListener aListener, boolean a_isSameView ) {
		// With no selected motor nothing moves, and aListener is never called.
		if( mTargetMotor != null ) {
			// 指定された場所・要素で移動アニメーションを実行する

			if( a_isSameView ) {
				// 即座に移動する場合
				mTargetMotor.setStep( mStandardPositionStep );
				if( aListener != null ) {
					aListener.onFinishAnimation();
				}
			} else {
				// アニメーションで移動する場合
				mTargetMotor.animateStep( mStandardPositionStep, MotorAnimationLevel.LEVEL2,
						new IMotorAnimationListener() {
					@Override
					public void onFinishAnimation() {
						if( aListener != null ) {
							aListener.onFinishAnimation();
						}
					}
				});
			}

			// The datewheel motor and its setting function motor are moved as a pair: when one is
			// animated, the other snaps to its own standard position so both show the same date.
			Motor pSetDateMotor = getFunctionMotorSetDatewheel();
			Motor pDateMotor = getDatewheelMotor();
			if( mTargetMotor == pSetDateMotor ) {
				// 日付送り用の機能モーターの場合
				if( pDateMotor != null ) {
					pDateMotor.setStep( pDateMotor.getStandardPositionStep(getHTCalendar()) );
				}

			} else if( mTargetMotor == pDateMotor ) {
				// Dateモーターの場合
				if( pSetDateMotor != null ) {
					pSetDateMotor.setStep( pSetDateMotor.getStandardPositionStep(getHTCalendar()) );
				}
			}
		}
	}


	/**
	 * 針が標準位置から動かされたか判定する
	 * @return 動かされていればtrue、そうでなければfalse
	 */
	public boolean isMovedHand() {
		// This is false when no motor is selected.
		boolean bRet = mTargetMotor != null && mTargetMotor.getStep() != mStandardPositionStep;

		return bRet;
	}


	/**
	 * Each hold level calls this once, on the first run of its task.
	 */
	public static interface IHoleCallback
	{
		public void onChangeHoleLevel( MotorAnimationLevel a_level );
	}

	/**
	 * HOLD移動を開始する（右回転or左回転時）
	 * 右回転のときtrue、左回転のときfalse
	 */
	public final void startMoveHold( boolean a_bCw, IHoleCallback a_holdCallbcak ) {
		// Tasks from an earlier hold are removed first, so two holds never move the motor at the
		// same time.
		clearHoldTask( );

		if( mTargetMotor != null ) {
			mIsHoldCw = a_bCw;

			// The direction is inverted for the UTC motor, so a clockwise press moves that motor
			// counter-clockwise.
			if( mTargetMotor == getUtcMotor() ) {
				if( mIsHoldCw ) {
					mIsHoldCw = false;
				}
				else {
					mIsHoldCw = true;
				}
			}

			if( mTargetMotor.isEnabledMotorAnimationLevel(MotorAnimationLevel.LEVEL1) ) {
				mHoldLevel1Task = new HoldTask( MotorAnimationLevel.LEVEL1, a_holdCallbcak, null );
			}
			if( mTargetMotor.isEnabledMotorAnimationLevel(MotorAnimationLevel.LEVEL2) ) {
				// The LEVEL2 task takes the LEVEL1 task as its cancel task, so reaching the fast
				// level stops the slower repeats.
				mHoldLevel2Task = new HoldTask( MotorAnimationLevel.LEVEL2, a_holdCallbcak, mHoldLevel1Task );
			}
			mUiHandler.postDelayed( mHoldLevel1Task, HOLD_TIME_LEVEL1 );
			mUiHandler.postDelayed( mHoldLevel2Task, HOLD_TIME_LEVEL2 );
		}
	}


	/**
	 * HOLD移動を終了する
	 * 1回押し＝1ステップ移動終了
	 */
	public final void stopMoveHold() {
		// A press released before the first hold task runs moves one step in the hold direction,
		// for example from 40 to 30 counter-clockwise with a move of 10. This single step is not
		// clamped to the step range.
		if( mTargetMotor != null ) {
		// 高速移動していなければ1ステップ移動する

			if( mIsHoldFast == false ) {
				int setpos = mTargetMotor.getStep();

				setpos += mTargetMotor.getOneMoveStep() *(mIsHoldCw?1:-1);

				mTargetMotor.setStep(setpos);
			}
		}

		// This runs even without a selected motor, so pending tasks never outlive the press.
		clearHoldTask();
	}


	/**
	 * Holdのタスク破棄処理
	 */
	private void clearHoldTask() {
		if( mHoldLevel1Task != null ) {
			mUiHandler.removeCallbacks( mHoldLevel1Task );
			mHoldLevel1Task = null;
		}
		if( mHoldLevel2Task != null ) {
			mUiHandler.removeCallbacks( mHoldLevel2Task );
			mHoldLevel2Task = null;
		}
		// Resetting the flag makes the next short press move a single step again.
		mIsHoldFast = false;
	}


	/**
	 * HOLD移動を行うためのタイマータスク
	 */
	private class HoldTask implements Runnable {
		/**
		 * The level chooses the step size and the frame interval for each repeat.
		 */
		private final MotorAnimationLevel mLevel;
		private final IHoleCallback mCallback;
		/**
		 * This task is removed from the Handler on this task's first run. It is null for LEVEL1.
		 */
		private final Runnable mCancelTask;
		private boolean mIsFirst;
		public HoldTask( MotorAnimationLevel a_level, IHoleCallback a_callback, Runnable a_cancelTask ) {
			mLevel = a_level;
			mCallback = a_callback;
			mCancelTask = a_cancelTask;
			mIsFirst = true;
		}

		@Override
		public void run() {
			// The callback and the cancellation happen once per task, and later reposts only move
			// the motor.
			if( mIsFirst ) {
				final IHoleCallback callback = mCallback;
				if( callback != null ) {
					callback.onChangeHoleLevel( mLevel );
				}

				if( mCancelTask != null ) {
					mUiHandler.removeCallbacks( mCancelTask );
				}
				mIsFirst = false;
			}

			mIsHoldFast = true;

			if( mTargetMotor != null ) {
				if( mIsHoldCw ) {	// 右回り
					// The new position is clamped to the first two entries of the step range. With
					// a range of {0, 100}, a step of 95 and an animation step of 10, the result is
					// 100.
					int nPos = mTargetMotor.getStep() + mTargetMotor.getAnimationStep( mLevel );
					int stepRanges[] = mTargetMotor.getStepRange();
					if( stepRanges != null && stepRanges.length >=2 ) {
						nPos = Math.max( stepRanges[0], nPos );
						nPos = Math.min( stepRanges[1], nPos );
					}
					mTargetMotor.setStep( nPos );
					// The task reposts itself after each frame until clearHoldTask removes it, so
					// movement continues for as long as the press lasts.
					mUiHandler.postDelayed( this,mTargetMotor.getAnimationFrameDuration( mLevel ) );

				} else {	// 左回り
					// This mirrors the clockwise branch, subtracting the animation step before the
					// same clamp.
					int nPos = mTargetMotor.getStep() - mTargetMotor.getAnimationStep( mLevel );
					int stepRanges[] = mTargetMotor.getStepRange();
					if( stepRanges != null && stepRanges.length >=2 ) {
						nPos = Math.max( stepRanges[0], nPos );
						nPos = Math.min( stepRanges[1], nPos );
					}
					mTargetMotor.setStep( nPos );
					mUiHandler.postDelayed( this,mTargetMotor.getAnimationFrameDuration( mLevel ) );

				}
			}
		}
	}


	/**
	 * StandardPosition状態のHandSetCommandを取得する
	 * @return
	 */
	public final List<HandSetCommand> getStandardPositionHandSetCommands() {

		List<HandSetCommand> ret = null;
		if( mTargetMotor!= null ) {
			// The command lists below all use the step found in selectHand, not the motor's
			// current position.
			ret = getStandardPositionHandSetCommands( mTargetMotor, mStandardPositionStep );
		}

		Log.d( Log.Tag.OTHER, "getStandardPositionHandSetCommands() commands="+ret );

		return ret;
	}
	/**
	 * Subclasses return the commands that put the motor at its standard position.
	 */
	protected abstract List<HandSetCommand> getStandardPositionHandSetCommands( Motor a_motor, int a_step );

	/**
	 * setするときのHandSetCommandを取得する
	 * @return
	 */
	public final List<HandSetCommand> getSetPositionHandSetCommands( boolean a_isSlow ) {

		List<HandSetCommand> ret = null;
		if( mTargetMotor!= null ) {
			// a_isSlow is passed through, and the subclass uses it to choose the command code.
			ret = getSetPositionHandSetCommands( mTargetMotor, mStandardPositionStep, a_isSlow );
		}

		Log.d( Log.Tag.OTHER, "getSetPositionHandSetCommands() commands="+ret );

		return ret;
	}
	/**
	 * 針設定時のHandSetCommandを取得する
	 * @return
	 */
	protected abstract List<HandSetCommand> getSetPositionHandSetCommands( Motor a_motor, int a_step, boolean a_isSlowMove );

	/**
	 *
	 * NormalPosition状態のHandSetCommandを取得する
	 * @return
	 */
	public final List<HandSetCommand> getNormalPositionHandSetCommands() {
		List<HandSetCommand> ret = null;
		if( mTargetMotor!= null ) {
			ret = getNormalPositionHandSetCommands( mTargetMotor, mStandardPositionStep );
		}

		Log.d( Log.Tag.OTHER, "getNormalPositionHandSetCommands() commands="+ret );

		return ret;
	}
	/**
	 * Subclasses return the commands that return the motor to its normal position.
	 */
	protected abstract List<HandSetCommand> getNormalPositionHandSetCommands( Motor a_motor, int a_step );

	/**
	 * 針合わせを終了するときのHandSetCommandを取得する
	 * @return
	 */
	public final List<HandSetCommand> getFinishHandSetCommands() {

		List<HandSetCommand> ret = null;
		if( mTargetMotor!= null ) {
			ret = getFinishHandSetCommands( mTargetMotor, mStandardPositionStep );
		}

		Log.d( Log.Tag.OTHER, "getFinishHandSetCommands() commands="+ret );

		return ret;
	}
	/**
	 * Subclasses return the commands that end hand setting.
	 */
	protected abstract List<HandSetCommand> getFinishHandSetCommands( Motor a_motor, int a_step );


}
