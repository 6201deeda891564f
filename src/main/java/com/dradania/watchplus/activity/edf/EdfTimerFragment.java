/*
 * Shows and edits a countdown timer setting held as a byte array, where byte 0 is hours and byte 1
 * is minutes. The array comes from the demo settings or the GATT client's remote value cache when
 * the view is created. The user picks a new time in a 24-hour picker, which reveals the Done
 * button. Done, or Set in the back-key dialog, writes the array to the watch, guarded by a
 * 20-second timeout. On success the fragment pops itself off the host activity's stack and plays
 * the set animation on the watchface fragment.
 */
package com.dradania.watchplus.activity.edf;

import android.app.ActionBar;
import android.app.Activity;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dradania.gshockplus.ble.client.GattClientService;
import com.dradania.gshockplus.ble.client.RemoteCasioWatchFeaturesService;
import com.dradania.gshockplus.ble.common.BleConstants;
import com.dradania.gshockplus.util.Log;
import com.dradania.watchplus.R;
import com.dradania.watchplus.activity.DemoModeSetting;
import com.dradania.watchplus.activity.ScreenType;
import com.dradania.watchplus.view.CasioplusAnimationUtils;

import java.util.Arrays;
import java.util.Locale;

public class EdfTimerFragment extends EdfFragmentBase
{
    public static final String	TAG	= EdfTimerFragment.class.getSimpleName();

    public static final String			RESULT_BEFORE_TMR_VALUE	= "before_tmr_value";
    public static final String			RESULT_AFTER_TMR_VALUE	= "after_tmr_value";

    /**
     * Passed as the dialog number to the host's showWriteErrorDialog for every write failure on
     * this screen.
     */
    private static final int			DEFAULT_DIALOG_NO	= 0;
    /**
     * Milliseconds to wait for the write response, which is 20 seconds, before the timeout path
     * reports an error.
     */
    private static final int			REQUEST_TIMEOUT		= 20 * 1000;

    private EdfTopActivity	mActivity;
    private View			mContentView				= null;

    /**
     * Working copy that the picker edits in place and that is sent to the watch; it stays null if
     * loading failed, which turns the picker and the write into no-ops.
     */
    private byte[]				mTmrValue			= null;
    /**
     * Snapshot taken at load time, after the flag bits are cleared; later picker edits never touch
     * it, and it is what finishFragment passes to the set animation.
     */
    private byte[]				mTmrValueOrigin		= null;
    /**
     * Set by showDoneButton and cleared by finishFragment; onBackEvent reads it to decide whether
     * to ask before leaving.
     */
    private boolean				mIsChanged		= false;

    @Override
    public void onCreate( Bundle savedInstanceStates )
    {
        Log.d( Log.Tag.USER, TAG + " onCreate" );
        super.onCreate( savedInstanceStates );
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        Log.d( Log.Tag.USER, TAG + " onCreateView" );

        // Inflate the layout for this fragment
        mContentView = inflater.inflate( R.layout.edf_fragment_timer, container, false );

        // set listeners for the timer text and the Done button
        mContentView.findViewById( R.id.text_timer ).setOnClickListener( mOnClickListener );
        View doneButton = mContentView.findViewById( R.id.button_done );
        doneButton.setOnClickListener( mOnClickListener );
        // The button stays hidden until showDoneButton runs after the first time is picked.
        doneButton.setVisibility( View.INVISIBLE );

        // Relies on mActivity, which onAttach assigns before the framework calls onCreateView.
        loadTimerValue();

        return mContentView;
    }

    @Override
    public void onAttach( Activity activity )
    {
        Log.d( Log.Tag.USER, TAG + " onAttach" );
        super.onAttach( activity );

        // The cast means this fragment can only be hosted by EdfTopActivity; any other host throws
        // ClassCastException here.
        mActivity = (EdfTopActivity) activity;
    }

    @Override
    public void onDetach()
    {
        Log.d( Log.Tag.USER, TAG + " onDetach" );
        super.onDetach();
    }

    @Override
    public void onStart()
    {
        Log.d( Log.Tag.USER, TAG + " onStart" );
        super.onStart();

        ActionBar actionBar = mActivity.getActionBar();
        actionBar.setTitle( R.string.timer );
        actionBar.setDisplayHomeAsUpEnabled( true );
        actionBar.setHomeButtonEnabled( true );

        mActivity.requestExtendConnecting();

        mActivity.sendScreenTracker( ScreenType.TIMER );
    }

    @Override
    public void onStop()
    {
        Log.d( Log.Tag.USER, TAG + " onStop" );
        super.onStop();
    }

    @Override
    public boolean onBackEvent()
    {
        // Returning true makes pullEdfFragmentStack keep this fragment on the stack while the
        // Set/discard dialog decides what happens next.
        if( mIsChanged )
        {
            mActivity.showSetWatchAlertDialog( new View.OnClickListener()
            {
                @Override
                public void onClick( View v )
                {
                    switch( v.getId() )
                    {
                        case R.id.button_set:
                            requestWriteWFSforTMR();
                            break;
                        case R.id.button_destruct:
                            finishFragment( false );
                            break;
                    }
                }
            }, true );
            return true;  // The back event is consumed while the dialog is shown.
        }

        // With nothing changed, the watchface is made opaque again and false lets the activity pop
        // this fragment.
        EdfWatchfaceFragment fragment = mActivity.getEdfWatchfaceFragment();
        if( fragment != null )
        {
            fragment.setSemitransparent( false );
        }
        return false;
    }

    /**
     * Finish this Fragment.
     * @param isWithAnimation - Animation is played if true, or not played if false.
     */
    private void finishFragment( boolean isWithAnimation )
    {
        if( isWithAnimation )
        {
            EdfWatchfaceFragment fragment = mActivity.getEdfWatchfaceFragment();
            if( fragment != null )
            {
                // The animation gets the snapshot taken at load, not the edited mTmrValue.
                fragment.startTmrSetAnimation( mTmrValueOrigin );
            }
        }
        // Must be cleared before popping, because pullEdfFragmentStack calls onBackEvent on this
        // fragment, which would otherwise show the dialog again instead of letting it go.
        mIsChanged = false;
        View doneButton = mContentView.findViewById( R.id.button_done );
        // Detaching the listener stops a second Done tap during the exit transition from starting
        // another write.
        doneButton.setOnClickListener( null );
        mActivity.pullEdfFragmentStack();
    }

    /**
     * A listener for this Fragment.
     */
    private final View.OnClickListener mOnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick( View v )
        {
            switch( v.getId() )
            {
                case R.id.text_timer:
                    showTimePickerDialog();
                    mActivity.requestExtendConnecting();
                    break;

                case R.id.button_done:
                    requestWriteWFSforTMR();
                    break;
            }
        }
    };

    /**
     * Load Timer data from the demo settings or RemoteValueCache,
     * and set the time
     */
    private void loadTimerValue()
    {
        // Either early return leaves mTmrValue null, so the timer text keeps its layout default.
        if( mActivity == null )
        {
            return;
        }

        GattClientService gattClientService = mActivity.getGattClientService();
        if( gattClientService == null )
        {
            return;
        }

        if( mActivity.isDemoMode() )
        {
            mTmrValue = DemoModeSetting.getInstance().getWfsTimerValue();
        }
        else
        {
            mTmrValue = gattClientService.getRemoteValueCache().get(
                    BleConstants.GattUuid.CASIO_WATCH_FEATURES_SERVICE,
                    BleConstants.GattUuid.CASIO_SETTING_FOR_TMR );
        }

        if( mTmrValue != null )
        {
            // The bits are cleared on the array returned by the cache or demo settings itself,
            // before the snapshot is copied.
            mTmrValue[6] &= ~3;  // clear the two low flag bits

            // A separate copy, so later edits to mTmrValue do not change the snapshot.
            mTmrValueOrigin = Arrays.copyOf( mTmrValue, mTmrValue.length );

            setTime( mTmrValue[0], mTmrValue[1] );
        }
    }

    /**
     * Open a TimePickerDialog.
     */
    private void showTimePickerDialog()
    {
        if( mTmrValue == null )
        {
            return;
        }

        // Bytes widen to int, so stored values 1 and 30 open the picker at 1:30.
        int hour   = mTmrValue[0];
        int minute = mTmrValue[1];

        TimePickerDialog dialog = new TimerPickerDialog( mActivity, new TimePickerDialog.OnTimeSetListener()
        {
            @Override
            public void onTimeSet( TimePicker view, int hour, int minute )
            {
                setTime( hour, minute );
                // Picker values are 0–23 and 0–59, which fit in a byte without wrapping.
                mTmrValue[0] = (byte) hour;
                mTmrValue[1] = (byte) minute;
                showDoneButton();
            }
        }, hour, minute );
        dialog.setTitle( getTimeString( hour, minute ) );
        dialog.show();
    }

    /** Time format => h:mm */
    private static String getTimeString( int hour, int minute )
    {
        // Hours are unpadded and minutes are zero-padded, so hour 1, minute 5 gives "1:05".
        return String.format( Locale.getDefault(), "%d:%02d", hour, minute );
    }

    /**
     * Set the time to TextView
     * @param hour - hours of the timer
     * @param minute - minutes of the timer
     */
    private void setTime( int hour, int minute )
    {
        TextView timer = (TextView) mContentView.findViewById( R.id.text_timer );
        timer.setText( getTimeString( hour, minute ) );

    }

    /**
     * Show the Done button
     */
    private void showDoneButton()
    {
        if( mActivity == null )
        {
            return;
        }

        // The flag is set even if the same time was chosen again.
        mIsChanged = true;
        View view  = mContentView.findViewById( R.id.button_done );
        // The visibility check stops the slide-in animation from replaying on later picks.
        if( view.getVisibility() == View.VISIBLE )
        {
            //既に表示ずみ
            return;
        }
        view.setVisibility( View.VISIBLE );
        CasioplusAnimationUtils.startAnimationSlideInFromBottom( view );
    }

    /**
     * Request RemoteCasioWatchFeatureService to write Setting for TMR to the watch.
     */
    private void requestWriteWFSforTMR()
    {
        Log.d( Log.Tag.BLUETOOTH, "start requestWriteWFSforTMR" );

        if( mTmrValue == null )
        {
            return;
        }

        // Demo mode.
        if( mActivity.isDemoMode() )
        {
            DemoModeSetting.getInstance().setWfsTimerValue( mTmrValue );
            finishFragment( true );
            return;
        }

        GattClientService gattClientService = mActivity.getGattClientService();

        if( gattClientService == null )
        {
            Log.d( Log.Tag.BLUETOOTH, "not found GattClientService." );
            showWriteErrorDialog( 6 );
            return;
        }

        final RemoteCasioWatchFeaturesService service = gattClientService.getCasioWatchFeaturesService();
        if( service == null )
        {
            Log.d( Log.Tag.BLUETOOTH, "not found Watch Features Service." );
            showWriteErrorDialog( 6 );
            return;
        }

        mActivity.showProgress( true );

        // Timeout for the write request
        final Handler handler = new Handler()
        {
            @Override
            public void handleMessage( Message msg )
            {
                if( msg.what == 1 )
                {
                    // The listener travels in msg.obj so the timeout can unregister it.
                    service.removeListener( (RemoteCasioWatchFeaturesService.RemoteWatchFeatureServiceListenerBase) msg.obj );
                    mActivity.showProgress( false );
                    showWriteErrorDialog( 6 );
                }
            }
        };

        final RemoteCasioWatchFeaturesService.RemoteWatchFeatureServiceListenerBase listener = new RemoteCasioWatchFeaturesService.RemoteWatchFeatureServiceListenerBase()
        {
            @Override
            public void onWriteSettingForTMR( final int aStatus )
            {
                service.removeListener( this );
                // A reply that arrives after the timeout has fired finds no pending message and is
                // ignored, because the error dialog was already shown.
                if( handler.hasMessages( 1 ) )
                {
                    handler.removeMessages( 1 );
                    // UI work is posted with runOnUiThread, so the result is handled on the main
                    // thread whatever thread delivers the callback.
                    mActivity.runOnUiThread( new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            mActivity.showProgress( false );
                            // Status 0 counts as success; any other status is passed on to the
                            // error dialog.
                            if( aStatus == 0 )
                            {
                                // play the set animation on success
                                finishFragment( true );
                            }
                            else
                            {
                                showWriteErrorDialog( aStatus );
                            }
                        }
                    } );
                }
            }
        };

        // After 20 * 1000 ms with no reply, the listener is removed, the progress is hidden and
        // the error dialog is shown.
        handler.sendMessageDelayed( handler.obtainMessage( 1, listener ), REQUEST_TIMEOUT );

        // The timeout is queued and the listener registered before the write is issued, so the
        // response has somewhere to go.
        service.addListener( listener );

        // The whole array is sent, including the flag bits cleared at load time.
        service.writeCasioSettingForTMR( mTmrValue );
    }

    /**
     * Shows an error dialog on Write Settings for TMR
     * @param status - status code to show
     */
    private void showWriteErrorDialog( int status )
    {
        mActivity.showWriteErrorDialog( status, DEFAULT_DIALOG_NO );
    }

    //==========================================
    // inner class
    //==========================================
    /** Timer用のタイマーピッカーのカスタム */
    private static final class TimerPickerDialog extends TimePickerDialog
    {
        private final EdfTopActivity mActivity;

        public TimerPickerDialog(
                EdfTopActivity activity,
                TimePickerDialog.OnTimeSetListener listener,
                int hourOfDay, int minute )
        {
            // The final true selects 24-hour view, so hours range from 0 to 23.
            super( activity, listener, hourOfDay, minute, true );
            mActivity = activity;
        }

        @Override
        public void onTimeChanged( TimePicker view, int hourOfDay, int minute )
        {
            setTitle( getTimeString( hourOfDay, minute ) );

            // インジゲータ延長
            mActivity.requestExtendConnecting();
        }
    }
}
