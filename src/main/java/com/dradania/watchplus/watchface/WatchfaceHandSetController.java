/*
 * Turns a hand-setting session on the watch face into concrete hand-set command lists for the
 * watch, adding the datewheel and split-motor rules to the shared controller base. The base calls
 * the protected hooks with the selected motor and its standard position step, and each hook
 * returns the commands for one phase: standard position, set, normal position or finish.
 * getHandSetCommands does the common work, and it picks a layout from the hands on the motor and
 * the device type. Where a position spans two motors, it writes two commands: a remainder on one
 * motor and a quotient on the next.
 */
package com.dradania.watchplus.watchface;

import android.os.Handler;
import android.view.View;

import com.dradania.gshockplus.ble.client.RemoteCasioWatchFeaturesService;
import com.dradania.gshockplus.ble.client.RemoteCasioWatchFeaturesService.HandSetCommand;
import com.dradania.gshockplus.util.GshockplusUtil;
import com.dradania.gshockplus.util.GshockplusUtil.DeviceType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class WatchfaceHandSetController extends WatchfaceHandSetControllerBase {

	/**
	 * コンストラクタ
	 * @param a_contentView コントロール対象のView
	 * @param a_uihandler
	 */
	public WatchfaceHandSetController( View a_contentView, Handler a_uihandler, GshockplusUtil.DeviceType a_deviceType ) {
		super( a_contentView, a_uihandler, a_deviceType );
	}


	/**
	 * When the selected motor is the datewheel motor or the function motor that advances the
	 * datewheel, the date motor's position for the calendar is used, so both report the same
	 * reference. Every other motor falls back to the motor's own standard position.
	 */
	@Override
	protected int getStandardPositionStep( Motor a_motor, Calendar a_calendar ) {
		int nRet = 0;

		if( isUseDatewheelStandardPositionStep( a_motor ) ) {
			nRet = getDatewheelMotor().getStandardPositionStep( a_calendar );
		} else {
			nRet = super.getStandardPositionStep( a_motor, a_calendar );
		}

		return nRet;
	}

	/**
	 * DatewheelモータのStandardPositionStepを使用するか返す
	 * @param a_motor
	 * @return 使用ならtrue不使用ならfalse
	 */
	private boolean isUseDatewheelStandardPositionStep( Motor a_motor ) {
		// This is true only when both the datewheel-setting function motor and the datewheel motor
		// exist and a_motor is one of them.
		return getFunctionMotorSetDatewheel() != null && getDatewheelMotor() != null
				&&( a_motor == getFunctionMotorSetDatewheel() || a_motor == getDatewheelMotor() );
	}


	/**
	 * 操作コマンド列を取得する
	 * @param a_commandhandset
	 * @param a_motor
	 * @param a_step
	 * @return
	 */
	private List<HandSetCommand> getHandSetCommands( int a_commandhandset, Motor a_motor, int a_step ) {
		// The first branch that matches decides the layout. Its list has two commands when the
		// step is split across a motor pair, and one command otherwise. a_commandhandset is copied
		// into every command, so callers choose the phase and this method only chooses motors and
		// counters.
		List<HandSetCommand> handset_commands = new ArrayList<RemoteCasioWatchFeaturesService.HandSetCommand>();

		if( a_motor.hasHand( getHand(HandType.BASETIME_SECOND) )
				&& a_motor.hasHand( getHand(HandType.BASETIME_MINUTE) ) ) {
			// 秒針がついているモーター（秒伝組）ならば
			int max_step = getHand( HandType.BASETIME_SECOND ).getRoundStep();

			HandSetCommand command = new HandSetCommand( a_commandhandset );
			command.setMotor( a_motor.getMotorNum() );
			command.setCounter( normalizeValue(a_step,max_step) );
			handset_commands.add( command );

			command = new HandSetCommand( a_commandhandset );
			command.setMotor( a_motor.getMotorNum()+1 );
			// The next motor gets the number of whole rounds: a step of 130 with a round step of
			// 60 gives a counter of 2.
			command.setCounter( a_step/max_step );
			handset_commands.add( command );

		} else if( (getDeviceType() == DeviceType.CASIO_EQB_800
				|| getDeviceType() == DeviceType.CASIO_EQB_900 )
				&& a_motor.hasHand( getHand(HandType.BASETIME_MINUTE) )
				&& a_motor.hasHand( getHand(HandType.BASETIME_HOUR12) ) ) {
			// 分針がついているモーター（分針秒伝組）ならば
			int max_step = getHand( HandType.BASETIME_MINUTE ).getRoundStep();

			HandSetCommand command = new HandSetCommand( a_commandhandset );
			command.setMotor( a_motor.getMotorNum() );
			command.setCounter( normalizeValue(a_step,max_step) );
			handset_commands.add( command );

			command = new HandSetCommand( a_commandhandset );
			command.setMotor( a_motor.getMotorNum()+1 );
			command.setCounter( a_step/max_step );
			handset_commands.add( command );

		} else if( a_motor == getDatewheelMotor() && getFunctionMotorSetDatewheel() == null ) {
			// 時伝組みならば
			int max_step = getHand( HandType.BASETIME_HOUR12 ).getRoundStep();
			// The hour hand's round step is doubled, so the remainder covers a 24-hour span on
			// this motor.
			max_step = max_step * 2;

			HandSetCommand command = new HandSetCommand( a_commandhandset );
			command.setMotor( a_motor.getMotorNum() );
			command.setCounter( normalizeValue(a_step, max_step) );
			handset_commands.add( command );

			command = new HandSetCommand( a_commandhandset );
			command.setMotor( a_motor.getMotorNum()+1 );
			command.setCounter( a_step/max_step );
			handset_commands.add( command );

		} else if( isUseDatewheelStandardPositionStep(a_motor) ) {
			int max_step = getHand( HandType.DATEWHEEL ).getRoundStep();
			// Integer division gives the steps per day. If the datewheel round step were 310, each
			// day would be 10 steps, and any remainder from the division is dropped.
			max_step = max_step / 31;

			HandSetCommand command = new HandSetCommand( a_commandhandset );
			// The function motor gets the within-day remainder, and the datewheel motor gets the
			// number of whole days, even when a_motor is the datewheel motor itself.
			command.setMotor( getFunctionMotorSetDatewheel().getMotorNum() );
			command.setCounter( normalizeValue(a_step,max_step) );
			handset_commands.add( command );

			command = new HandSetCommand( a_commandhandset );
			command.setMotor( getDatewheelMotor().getMotorNum() );
			command.setCounter( a_step/max_step );
			handset_commands.add( command );

		} else {
			// If no split layout applies, one command carries the raw step on the motor itself.
			HandSetCommand command = new HandSetCommand( a_commandhandset );
			command.setMotor( a_motor.getMotorNum() );
			command.setCounter( a_step );
			handset_commands.add( command );

		}

		return handset_commands;
	}



	@Override
	protected List<HandSetCommand> getStandardPositionHandSetCommands( Motor a_motor, int a_step ) {
		List<HandSetCommand> commands = new ArrayList<RemoteCasioWatchFeaturesService.HandSetCommand>();

		// The standard position phase always sends code 2 with a counter of 0 for the motor, so
		// a_step does not affect the result.
		HandSetCommand command = new HandSetCommand( 2 );
		command.setMotor( a_motor.getMotorNum() );
		command.setCounter( 0 );
		commands.add( command );

		return commands;
	}


	@Override
	protected List<HandSetCommand> getSetPositionHandSetCommands(Motor a_motor, int a_step, boolean a_isSlowMove) {
		boolean hasStepRange = a_motor.getStepRange()!=null;
		// Code 14 is used only for a motor with a step range when the caller did not ask for slow
		// movement. Every other case uses code 8.
		boolean isSlowMove = hasStepRange && !a_isSlowMove;

		int command_hand_set = isSlowMove ? 14 : 8;

		int current_step = a_motor.getStep();
		if( isUseDatewheelStandardPositionStep(a_motor)
				&& a_motor == getFunctionMotorSetDatewheel() ) {

			// From here on the datewheel motor stands in for the function motor, so its step and
			// its normalisation are the ones used.
			a_motor = getDatewheelMotor();

			// 標準位置の半ステップ手前を超える最初の位置まで現在位置を進める
			final int oneMoveStep = a_motor.getOneMoveStep();
			// The loop starts one move below the normalised current step and advances in
			// oneMoveStep increments until it passes half a move short of the target. With a move
			// of 10 and a target of 100 the limit is 95, so a start of 20 ends at 100.
			final int underLimit = a_step - (oneMoveStep/2);
			current_step = WatchfaceControllerBase.normalizeValue( current_step, oneMoveStep );
			current_step = current_step - oneMoveStep;
			for( ;current_step<=underLimit;current_step+=oneMoveStep ){
			}
		}

		if( !hasStepRange ) {
			// Without a step range the target is mirrored about the current step. A target of 100
			// and a current step of 90 become 110.
			int normalizeStep = a_step - current_step;
			a_step = a_step + normalizeStep;
		} else {
			a_step = current_step;
		}
		// The step is normalised by the motor that is now selected, which may be the datewheel
		// motor.
		a_step = a_motor.normalizeStep( a_step );

		// The command list is built for the motor chosen above, so a swap to the datewheel motor
		// sends the datewheel layout.
		return getHandSetCommands( command_hand_set, a_motor, a_step );
	}


	@Override
	protected List<HandSetCommand> getNormalPositionHandSetCommands( Motor a_motor, int a_step ) {

		// The normal position phase reuses the shared layout rules with code 9 and the standard
		// position step.
		return getHandSetCommands( 9, a_motor, a_step );
	}


	@Override
	protected List<HandSetCommand> getFinishHandSetCommands(	Motor a_motor, int a_step ) {
		List<HandSetCommand> commands = new ArrayList<RemoteCasioWatchFeaturesService.HandSetCommand>();

		// The finish phase sends a single code 4 command with no motor or counter, whichever motor
		// is passed in.
		HandSetCommand command = new HandSetCommand( 4 );
		commands.add( command );

		return commands;
	}

}
