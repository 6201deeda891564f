/*
 * Hosts the watchface fragment in the back container and a top fragment in the front container.
 * Sub-screens of type EdfFragmentBase replace the front fragment and are tracked on
 * mEdfFragmentStack. The Back key (on key-up) and the home/up button pop that stack through
 * pullEdfFragmentStack, which first lets the visible sub-screen keep itself via onBackEvent. The
 * activity also relays GATT service connection events to its fragments and sends activity results
 * to the fragment on screen. It launches the other settings screens with the request codes
 * declared here.
 */
package com.dradania.watchplus.activity.edf;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.dradania.gshockplus.application.DSTCityInfo;
import com.dradania.gshockplus.ble.client.GattClientService;
import com.dradania.gshockplus.util.Log;
import com.dradania.watchplus.R;
import com.dradania.watchplus.activity.CasioplusActivityBase;
import com.dradania.watchplus.activity.HelpTopActivity;
import com.dradania.watchplus.activity.MainActivity;
import com.dradania.watchplus.activity.ScreenType;
import com.dradania.watchplus.view.AlertDialogFragment;

import java.util.LinkedList;

public class EdfTopActivity extends CasioplusActivityBase implements AlertDialogFragment.ICallback
{
    // Request codes for startActivityForResult
	public static final int REQUEST_CODE_DEVICE_NAME				= 1;
	public static final int REQUEST_CODE_EDF_WORLD_TIME				= 2;
	public static final int REQUEST_CODE_EDF_CIRCUIT_LIST			= 3;
	public static final int REQUEST_CODE_EDF_BASIC_SETTINGS			= 4;
    public static final int REQUEST_CODE_PHONE_FINDER				= 5;
    public static final int REQUEST_CODE_MAIL                       = 6;


    /**
     * Optional launch extra whose text is shown in a dialog shortly after the activity is first
     * created.
     */
    public static final String			EXTRA_MESSAGE				= "message";

	// Other Request code
	private static final int			REQUEST_CODE_OTHER			= 99;

    /**
     * Identifies the confirmation dialog from requestGoToCasioWatchSite when its positive button
     * is handled.
     */
    private static final int			DIALOG_NUMBER_CASIO_WATCH	= 1;

    /**
     * Front and back tags let onCreate find fragments the framework restored after recreation.
     */
    private static final String			FRAGMENT_TAG_FRONT			= "front";
    private static final String			FRAGMENT_TAG_BACK			= "back";

    private EdfTopFragment			    mTopFragment		        = null;
    private EdfWatchfaceFragment		mEdfWatchfaceFragment		= null;
    /**
     * Sub-screens pushed by replaceFragment, with the last one on screen; when it is empty,
     * mTopFragment is shown. Each new activity instance starts with an empty list.
     */
    private final LinkedList<EdfFragmentBase> mEdfFragmentStack = new LinkedList<EdfFragmentBase>();


	//===========================================
    //
    //  Constructor & Interface Fragment
    //
    //===========================================
	public EdfTopActivity()
	{
	    super( ScreenType.NO_DATA, CasioplusActivityBase.ActivityType.BASE );
	}

	public EdfWatchfaceFragment getEdfWatchfaceFragment()
    {
        return mEdfWatchfaceFragment;
    }

    //===========================================
    //
    //  Overrides and Events
    //
    //===========================================
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_top );

        FragmentManager     fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // Config Changeの場合などフラグメントが存在する場合は再利用のため削除.
        Fragment fragment = fragmentManager.findFragmentByTag( FRAGMENT_TAG_FRONT );
        if( fragment != null ) transaction.remove( fragment );
        fragment = fragmentManager.findFragmentByTag( FRAGMENT_TAG_BACK );
        if( fragment != null ) transaction.remove( fragment );

		transaction.add( R.id.layout_fragment_back,  mEdfWatchfaceFragment = (EdfWatchfaceFragment) Fragment.instantiate(
                this, EdfWatchfaceFragment.class.getName() ), FRAGMENT_TAG_BACK );
        transaction.add( R.id.layout_fragment_front, mTopFragment = (EdfTopFragment) Fragment.instantiate(
                this, EdfTopFragment.class.getName() ), FRAGMENT_TAG_FRONT );

        transaction.commit();

        // Showing the message only when there is no saved state stops the dialog from reappearing
        // after recreation.
        if( savedInstanceState == null )
        {
	        String message = getIntent().getStringExtra( EXTRA_MESSAGE );
	        if( message != null )
	        {
	        	final String finalMessage = message;
	            Handler handler = new Handler();
	            // The dialog is posted to the main thread and shown 100 ms later.
	            handler.postDelayed(
	                    new Runnable()
	                    {
	                        @Override public void run()
	                        {
	                        	showDialog( finalMessage, false, -1 );
	                        }
	                    },
	                    100 );
	        }
        }
	}

	@Override
    protected void onServiceConnected( GattClientService gattClientService )
    {
	    //If this Activity is finishing, this processes nothing.
	    if( !isFinishing() )
		{
	        if( mTopFragment != null ) { mTopFragment.onServiceConnected( gattClientService ); }
	        if( mEdfWatchfaceFragment != null ) { mEdfWatchfaceFragment.onServiceConnected( gattClientService ); }
		}
    }

    @Override
    protected void onServiceDisconnected( GattClientService gattClientService )
    {
        // Only the top fragment is told about disconnection.
        if( mTopFragment        != null ) mTopFragment.onServiceDisconnected( gattClientService );
    }


	//===========================================
	//
	//  Navigation
	//
	//===========================================
    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
        // Up pops a sub-screen when one is stacked; otherwise the item goes to the top fragment
        // and then to super.
        if( item.getItemId() == android.R.id.home )
        {
            if( pullEdfFragmentStack() )
            {
                return true;   // Success
            }
        }
        if( mTopFragment != null && mTopFragment.onOptionsItemSelected( item ) )
        {
            return true;
        }
        return super.onOptionsItemSelected( item );
    }

    @Override
    public boolean dispatchKeyEvent( KeyEvent event )
    {
        if(event.getKeyCode() != KeyEvent.KEYCODE_BACK) return super.dispatchKeyEvent(event);

        // Only key-up pops the stack; if nothing was popped, the event reaches super and default
        // back handling applies.
        if(event.getAction() == KeyEvent.ACTION_UP)
        {
            if( pullEdfFragmentStack() ) return true;   // Success
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Returns true whenever the stack is non-empty, whether the top fragment kept itself or was
     * removed, and false only when the stack is empty. With the stack [A, B], if B.onBackEvent
     * returns false, B is removed and A slides back in; with [A], the top fragment returns
     * instead.
     */
    public boolean pullEdfFragmentStack()
    {
        boolean result = false;
        if( mEdfFragmentStack.size() > 0 )
        {
            EdfFragmentBase fragment = mEdfFragmentStack.getLast();
            if( fragment.onBackEvent() )
            {
                return true;
            }
            mEdfFragmentStack.removeLast();

            // Passing false reuses the fragment already on the stack without pushing it again and
            // selects the reverse slide animation.
            replaceFragment( ( mEdfFragmentStack.size() > 0 ) ? mEdfFragmentStack.getLast(): mTopFragment, false );
            return true;  // Success
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Log.d( Log.Tag.USER, "onActivityResult " + this.getClass().getSimpleName() + " requestCode=" + requestCode );

        // Only the visible fragment (stack top, or the top fragment) receives results.
        Fragment fragment = getCurrentFragment();
        if( fragment != null )
        {
            if(requestCode != REQUEST_CODE_OTHER) fragment.onActivityResult( requestCode, resultCode, data );
        }
    }

    private Fragment getCurrentFragment()
    {
        Fragment fragment = null;
        if( mEdfFragmentStack.size() > 0 )
        {
            fragment = mEdfFragmentStack.getLast();
        }
        else if( mTopFragment != null )
        {
            fragment = mTopFragment;
        }
        return fragment;
    }

    //===========================================
    //
    //  Fragment Transaction
    //
    //===========================================
    /**
     * Replace current fragment to the fragment of theclass
     * and add the fragment to stack.
     * @param clazz
     */
    public void replaceFragment( Class<? extends EdfFragmentBase> clazz )
    {
        replaceFragment( clazz, null );
    }

    /**
     * Replace current fragment to the fragment of clazz
     * and add the fragment to stack.
     * @param clazz - Fragment class name to create.
     * @param bundle - Bundle to transfer of a created fragment.
     */
    public void replaceFragment( Class<? extends EdfFragmentBase> clazz, Bundle bundle )
    {
        // The bundle becomes the new fragment's arguments.
        Fragment fragment = Fragment.instantiate( this, clazz.getName(), bundle );

        replaceFragment( fragment, true );
        // The fragment is pushed after its transaction is committed, so the stack top always
        // matches the fragment just shown.
        mEdfFragmentStack.addLast( (EdfFragmentBase) fragment );
    }

    private void replaceFragment( Fragment fragment, boolean isAddStack )
    {
        FragmentManager     fragmentManager = getFragmentManager();
        FragmentTransaction transaction     = fragmentManager.beginTransaction();

        // A push slides in from the right and a pop slides in from the left, so direction tells
        // the user which way they moved.
        if( isAddStack )
        {
            transaction.setCustomAnimations(
                    R.anim.obj_slide_in_right,
                    R.anim.obj_slide_out_left );
        }
        else
        {
            transaction.setCustomAnimations(
                    R.anim.obj_slide_in_left,
                    R.anim.obj_slide_out_right );
        }
        // Every front screen uses the same container and tag, so onCreate's lookup finds whichever
        // one was displayed.
        transaction.replace( R.id.layout_fragment_front, fragment, FRAGMENT_TAG_FRONT );
        // The transaction is allowed even after state is saved, but such a change may be lost if
        // the activity is recreated.
        transaction.commitAllowingStateLoss();
    }


    //===========================================
    //
    //  Common Function Dialog to lead connected device site
    //
    //===========================================
    public void requestGoToCasioWatchSite()
    {
        showDialog( R.string.open_casio_watch_site_message, true, DIALOG_NUMBER_CASIO_WATCH );
    }

    @Override
    public void onClickPositiveButton( int number )
    {
        switch( number )
        {
            // On confirmation the watch site opens and the top fragment's drawers close.
            case DIALOG_NUMBER_CASIO_WATCH:
                goToCasioWatchSite();
                if( null != mTopFragment )
                {
                    mTopFragment.closeDrawers();
                }
            break;
        }
    }

    //===========================================
    //
    //  Navigation
    //
    //===========================================
    public void startEdfPhoneFinderSettingsActivity()
    {
        Log.d( Log.Tag.USER, "startEdfPhoneFinderSettingsActivity" );
        Intent intent = new Intent( this, EdfPhoneFinderActivity.class );
        startActivityForResultUnMultiple( intent, REQUEST_CODE_PHONE_FINDER );
    }

    public void startMailSettingsActivity()
    {
        Log.d( Log.Tag.USER, "startMailSettingsActivity" );
        Intent intent = new Intent( this, EdfMailActivity.class );
        startActivityForResultUnMultiple( intent, REQUEST_CODE_MAIL );
    }

    // Move to the log list screen.
    public void startDataboxActivity(boolean isStartTransfer)
    {
        Log.d( Log.Tag.USER, "startDataboxActivity isStartTransfer=" + isStartTransfer );
        Intent intent = new Intent(this, EdfLogListActivity.class);
        // Extras read by the log list screen: the closing animation flag, the connected device
        // type and whether to start a transfer.
        intent.putExtra( "close_slide_down_animation", true );
        intent.putExtra( "device_type", getConnectedDeviceType() );
        intent.putExtra("start_transfer", isStartTransfer);
        startActivityUnMultiple( intent );
        overridePendingTransition( R.anim.slide_in_down, R.anim.slide_out_up );
    }

    private void goToCasioWatchSite()
    {
        Log.d( Log.Tag.USER, "goToCasioWatchSite" );
        String urlCasioWatchSite = getResources().getString( R.string.uri_casio_watch_site );
        Uri uri = Uri.parse( urlCasioWatchSite );
        // The site URI comes from a string resource and opens in a view intent; its result is
        // dropped by onActivityResult.
        startActivityForResultUnMultiple( new Intent( Intent.ACTION_VIEW, uri ), REQUEST_CODE_OTHER );
    }

    public void startEdfWorldTimeActivity( byte[] worldTimeValues )
    {
        Log.d( Log.Tag.USER, "startEdfWorldTimeActivity" );
        Intent intent = new Intent( this, EdfWorldTimeActivity.class );
        intent.putExtra( "extra_basic_value", worldTimeValues );
        startActivityForResultUnMultiple( intent, REQUEST_CODE_EDF_WORLD_TIME );
    }

    public void startEdfWorldTimeActivity( DSTCityInfo homeTime, DSTCityInfo worldTime )
    {
        Log.d( Log.Tag.USER, "startEdfWorldTimeActivity" );
        Intent intent = new Intent( this, EdfWorldTimeActivity.class );
        // The ht_ and wt_ prefixes keep the home-city and world-city extras apart in one intent.
        homeTime.saveDataTo( intent, "ht_" );
        worldTime.saveDataTo( intent, "wt_" );
        startActivityForResultUnMultiple( intent, REQUEST_CODE_EDF_WORLD_TIME );
    }

    public void startEdfCircuitListActivity()
    {
        Log.d( Log.Tag.USER, "startEdfCircuitListActivity" );
        Intent intent = new Intent( this, EdfCircuitListActivity.class );
        startActivityForResultUnMultiple( intent, REQUEST_CODE_EDF_CIRCUIT_LIST );
        overridePendingTransition( R.anim.slide_in_down, R.anim.slide_out_up );
    }

    public void startEdfSettingsConnectedWatchActivity()
    {
        Log.d( Log.Tag.USER, "startEdfSettingsConnectedWatchActivity" );
        startActivityForResultUnMultiple(
                new Intent( this, EdfSettingsConnectedWatchActivity.class ),
                REQUEST_CODE_DEVICE_NAME );
    }

    public void startEdfSettingsConnectedAnotherWatchActivity()
    {
        Log.d( Log.Tag.USER, "startEdfSettingsConnectedAnotherWatchActivity" );
        startActivityUnMultiple( new Intent( this, EdfSettingsConnectedAnotherWatchActivity.class ) );
    }

    public void startEdfBasicSettingsActivity()
    {
        Log.d( Log.Tag.USER, "startEdfBasicSettingsActivity" );
        startActivityForResultUnMultiple( new Intent( this, EdfBasicSettingsActivity.class ), REQUEST_CODE_EDF_BASIC_SETTINGS );
    }

    public void startHelpActivity()
    {
        Log.d( Log.Tag.USER, "startHelpActivity" );
        startActivityForResultUnMultiple( new Intent( this, HelpTopActivity.class ), REQUEST_CODE_OTHER );
    }

    public void startAboutActivity()
    {
        Log.d( Log.Tag.USER, "startMainActivity for About" );
        Intent intent = new Intent( this, MainActivity.class );
        // The action string selects the About screen inside MainActivity.
        intent.setAction( "com.dradania.watchplus.activity.she.action.ABOUT" );
        startActivityForResultUnMultiple( intent, REQUEST_CODE_OTHER );
    }

    public void startEdfGuideActivity(EdfWatchfaceFragment.WatchfaceMode initialMode)
    {
        Log.d( Log.Tag.USER, "startEdfGuideActivity mode=" + initialMode );
        Intent intent = new Intent( this, EdfGuideActivity.class );

        EdfGuideActivity.GuideMode mode;
        // Watchface modes map to guide modes of the same name; any other mode falls back to
        // WORLD_TIME.
        switch(initialMode)
        {
            case WORLD_TIME:
                mode = EdfGuideActivity.GuideMode.WORLD_TIME;
                break;
            case STOPWATCH:
                mode = EdfGuideActivity.GuideMode.STOPWATCH;
                break;
            case TIMER:
                mode = EdfGuideActivity.GuideMode.TIMER;
                break;
            case ALARM:
                mode = EdfGuideActivity.GuideMode.ALARM;
                 break;
            default:
                mode = EdfGuideActivity.GuideMode.WORLD_TIME;
                break;
        }
        // The enum is passed as a serializable extra under key_initial_mode.
        intent.putExtra( "key_initial_mode", mode );
        startActivityForResultUnMultiple( intent, REQUEST_CODE_OTHER );
        overridePendingTransition( R.anim.slide_in_down, R.anim.slide_out_up );
    }


}
