/*
 * Builds the hand-set command lists for the older drive scheme by filling in the base controller's
 * hooks for the standard, set, normal and finish phases. The date wheel motor and the function
 * motor tied to it form a pair. When either one is addressed, both get a command, date wheel
 * first, with counters converted through the WatchfaceEQB500 date and motor-4 mappings. Any other
 * motor gets a single command carrying its own motor number. The command type code depends on the
 * phase and on whether the device type is CASIO_ECB_500.
 */
package com.dradania.watchplus.watchface;

import android.os.Handler;
import android.view.View;

import com.dradania.gshockplus.ble.client.RemoteCasioWatchFeaturesService;
import com.dradania.gshockplus.util.GshockplusUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 以前までの駆動方式の手合わせコントローラ
 */
public class WatchfaceHandSetControllerLegacy extends WatchfaceHandSetControllerBase {
    public WatchfaceHandSetControllerLegacy(View containerView, Handler handler, GshockplusUtil.DeviceType deviceType) {
        super(containerView, handler, deviceType);
    }

    /**
     * Compares by identity against the two paired motors; the null guard keeps a null motor from
     * matching when one of the paired getters also returns null.
     */
    private boolean isDatewheelOrFunctionMotor(WatchfaceControllerBase.Motor motor) {
        if (motor == null) return false;

        return getDatewheelMotor() == motor || getFunctionMotorSetDatewheel() == motor;
    }

    @Override
    protected int getStandardPositionStep(WatchfaceControllerBase.Motor motor, Calendar time) {
        // Both members of the pair take the date wheel motor's standard step for the given time;
        // every other motor defers to the base rules.
        if (isDatewheelOrFunctionMotor(motor)) {
            return getDatewheelMotor().getStandardPositionStep(time);
        }
        return super.getStandardPositionStep(motor, time);
    }

    @Override
    protected List<RemoteCasioWatchFeaturesService.HandSetCommand> getStandardPositionHandSetCommands(WatchfaceControllerBase.Motor motor, int counter) {
        // Standard position commands use type code 2; the private overload lets the normal and
        // finish phases reuse the same layout with other codes.
        return getStandardPositionHandSetCommands(2, motor, counter);
    }

    /**
     * For the pair, the counter is read as a date wheel step: the date wheel gets
     * WatchfaceEQB500.getDate(counter) minus one, and the function motor gets
     * getMotor4StepOnMotor3 of the same counter. A request for either motor therefore yields the
     * same two commands in the same order. Other motors receive the counter unchanged.
     */
    private List<RemoteCasioWatchFeaturesService.HandSetCommand> getStandardPositionHandSetCommands(int type, WatchfaceControllerBase.Motor motor, int counter) {
        List<RemoteCasioWatchFeaturesService.HandSetCommand> commands = new ArrayList<>();
        if (isDatewheelOrFunctionMotor(motor)) {
            // 日付車と機能針は同時に指令する
            final WatchfaceController.DatewheelMotor datewheelMotor = getDatewheelMotor();
            RemoteCasioWatchFeaturesService.HandSetCommand dateCommand = new RemoteCasioWatchFeaturesService.HandSetCommand(type);
            dateCommand.setMotor(datewheelMotor.getMotorNum());
            dateCommand.setCounter(WatchfaceEQB500.getDate(counter) - 1);
            commands.add(dateCommand);

            final WatchfaceController.FunctionMotor functionMotor = getFunctionMotorSetDatewheel();
            RemoteCasioWatchFeaturesService.HandSetCommand functionMotorCommand = new RemoteCasioWatchFeaturesService.HandSetCommand(type);
            functionMotorCommand.setMotor(functionMotor.getMotorNum());
            functionMotorCommand.setCounter(WatchfaceEQB500.getMotor4StepOnMotor3(counter));
            commands.add(functionMotorCommand);
        } else {
            RemoteCasioWatchFeaturesService.HandSetCommand command = new RemoteCasioWatchFeaturesService.HandSetCommand(type);
            command.setMotor(motor.getMotorNum());
            command.setCounter(counter);
            commands.add(command);
        }
        return commands;
    }

    @Override
    protected List<RemoteCasioWatchFeaturesService.HandSetCommand> getSetPositionHandSetCommands(WatchfaceControllerBase.Motor motor, int counter, boolean unusedIsReverse) {
        // Type 8 on CASIO_ECB_500, 2 otherwise; the branch is picked by motor identity, so any
        // non-null motor yields at least one command.
        int type = getDeviceType() == GshockplusUtil.DeviceType.CASIO_ECB_500 ? 8 : 2;

        List<RemoteCasioWatchFeaturesService.HandSetCommand> commands = new ArrayList<>();
        if (!isDatewheelOrFunctionMotor(motor)) {
            RemoteCasioWatchFeaturesService.HandSetCommand command = new RemoteCasioWatchFeaturesService.HandSetCommand(type);

            // 目標位置に現在位置からの差分を加えた値を指令する
            int nomalized = motor.normalizeStep(counter + (counter - motor.getStep()));
            command.setMotor(motor.getMotorNum());
            command.setCounter(nomalized);
            commands.add(command);
        }
        else if (motor == getDatewheelMotor()) {
            WatchfaceController.DatewheelMotor datewheelMotor = getDatewheelMotor();
            RemoteCasioWatchFeaturesService.HandSetCommand dateCommand = new RemoteCasioWatchFeaturesService.HandSetCommand(type);

            // The date wheel delta is taken in dates, not steps. With the target on date 10 and
            // the wheel now on date 8, stepDelta is 2 and date becomes 12, so normalizeValue is
            // called with 11 and 31.
            int stepDelta =  WatchfaceEQB500.getDate(counter) - WatchfaceEQB500.getDate(datewheelMotor.getStep());
            int date = WatchfaceEQB500.getDate(counter) + stepDelta;
            dateCommand.setMotor(datewheelMotor.getMotorNum());
            dateCommand.setCounter(normalizeValue(date - 1, 31));
            commands.add(dateCommand);

            final WatchfaceController.FunctionMotor functionMotor = getFunctionMotorSetDatewheel();
            RemoteCasioWatchFeaturesService.HandSetCommand functionMotorCommand = new RemoteCasioWatchFeaturesService.HandSetCommand(type);
            // The function motor's counter is twice the target minus the date wheel's current
            // step, mapped with getMotor4StepOnMotor3; the function motor's own current step is
            // not consulted here.
            int normalized = WatchfaceEQB500.getMotor4StepOnMotor3(counter + (counter - datewheelMotor.getStep()));
            functionMotorCommand.setMotor(functionMotor.getMotorNum());
            functionMotorCommand.setCounter(normalized);
            commands.add(functionMotorCommand);
        }
        else if (motor == getFunctionMotorSetDatewheel()) {
            WatchfaceController.DatewheelMotor datewheelMotor = getDatewheelMotor();
            RemoteCasioWatchFeaturesService.HandSetCommand dateCommand = new RemoteCasioWatchFeaturesService.HandSetCommand(type);
            // When the function motor itself is being set, the date wheel gets the plain date for
            // counter, with no delta added.
            dateCommand.setMotor(datewheelMotor.getMotorNum());
            dateCommand.setCounter(WatchfaceEQB500.getDate(counter) - 1);
            commands.add(dateCommand);

            final WatchfaceController.FunctionMotor functionMotor = getFunctionMotorSetDatewheel();
            RemoteCasioWatchFeaturesService.HandSetCommand functionMotorCommand = new RemoteCasioWatchFeaturesService.HandSetCommand(type);

            // Here the delta is normalized by the function motor before it is added, and the sum
            // is mapped with getMotor4StepOnStandardPosition rather than getMotor4StepOnMotor3.
            int delta = functionMotor.normalizeStep(counter - functionMotor.getStep());
            int calledCounter = counter + delta;
            int mappedCounter = WatchfaceEQB500.getMotor4StepOnStandardPosition(calledCounter);
            functionMotorCommand.setMotor(functionMotor.getMotorNum());
            functionMotorCommand.setCounter(mappedCounter);

            commands.add(functionMotorCommand);
        }
        return commands;
    }

    @Override
    protected List<RemoteCasioWatchFeaturesService.HandSetCommand> getNormalPositionHandSetCommands(WatchfaceControllerBase.Motor motor, int nextStep) {
        // Type 9 on CASIO_ECB_500, 4 otherwise, with the same paired layout as the standard
        // position.
        int type = getDeviceType() == GshockplusUtil.DeviceType.CASIO_ECB_500 ? 9 : 4;
        return getStandardPositionHandSetCommands(type, motor, nextStep);
    }

    @Override
    protected List<RemoteCasioWatchFeaturesService.HandSetCommand> getFinishHandSetCommands(WatchfaceControllerBase.Motor motor, int nextStep) {
        // Only CASIO_ECB_500 gets finish commands; other devices get null rather than an empty
        // list, so callers have to check for null.
        if (getDeviceType() != GshockplusUtil.DeviceType.CASIO_ECB_500) {
            return null;
        }
        int type = 4;
        return getStandardPositionHandSetCommands(type, motor, nextStep);
    }
}
