/*
 * Shows an illustrated guide to the connected watch's modes. onCreate picks a layout and one of
 * the static EnumMap drawable tables from the connected device type, loads the four main-mode
 * images and sets the per-device flags. showGuideMode draws a main mode (world time, stopwatch,
 * timer, alarm) and is reached from the radio-group listener, the caption toggle and
 * onBackPressed. Tapping a hotspot calls changeGuideSubMode, which zooms into one feature with its
 * own images and texts. Both methods swap the overlay and composite ImageSwitchers, fade the two
 * caption groups in opposite directions, enable only the hotspots that apply, and move the shared
 * mOverlayTexts and mOverlayTouchArea to the new views; mGuideSubMode is NONE in a main mode, a
 * sub-mode can only be entered from NONE, and it is left through onBackPressed.
 */
package com.dradania.watchplus.activity.edf;

import android.app.ActionBar;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.ViewSwitcher.ViewFactory;

import com.dradania.gshockplus.util.GshockplusUtil;
import com.dradania.gshockplus.util.GshockplusUtil.DeviceType;
import com.dradania.watchplus.R;
import com.dradania.watchplus.activity.CasioplusActivityBase;
import com.dradania.watchplus.activity.ScreenType;
import com.dradania.watchplus.view.RadioGroupLayout;

import java.util.EnumMap;

/**
 * The guide activity
 *
 */
public class EdfGuideActivity extends CasioplusActivityBase {
    
    /** the initial mode's key */
    public static final String KEY_INITIAL_MODE = "key_initial_mode";
    
    /**
     * mode
     *
     */
    public enum GuideMode {
        /** world time */
        WORLD_TIME,
        
        /** stopwatch */
        STOPWATCH,
        
        /** timer */
        TIMER,        
        
        /** alarm */
        ALARM
    }
    
    /**
     * drawables
     *
     */
    private enum DrawableType {
        /** world time overlay */
        WORLD_TIME_OVERLAY,
        
        /** world time composite image */
        WORLD_TIME_COMPOSITE,
        
        /** stopwatch overlay */
        STOPWATCH_OVERLAY,
        
        /** stopwatch composite image */
        STOPWATCH_COMPOSITE,
        
        /** timer overlay */
        TIMER_OVERLAY,
        
        /** timer composite image */
        TIMER_COMPOSITE,
        
        /** alarm overlay */
        ALARM_OVERLAY,
        
        /** alarm composite image */
        ALARM_COMPOSITE,
        
        /** airplane mode overlay */
        AIRPLANE_OVERLAY,
        
        /** airplane mode composite image */
        AIRPLANE_COMPOSITE,
        
        /** phone connection overlay */
        CONNECTION_OVERLAY,
        
        /** phone connection composite image */
        CONNECTION_COMPOSITE,
        
        /** Get Time overlay */
        GET_TIME_OVERLAY,
        
        /** Get Time composite image */
        GET_TIME_COMPOSITE,
        
        /** home-time/world-time swap overlay */
        SW_HOME_WORLD_OVERLAY,
        
        /** home-time/world-time swap composite image */
        SW_HOME_WORLD_COMPOSITE,        
        
        /** automatic-time-correction overlay */
        AUTOMATIC_TIME_CORRECTION_OVERLAY,
        
        /** automatic-time-correction composite image */
        AUTOMATIC_TIME_CORRECTION_COMPOSITE,        
        
        /** 3D globe dial overlay */
        THREE_DIMENSIONAL_GLOBE_DIAL_OVERLAY,
        
        /** 3D globe dial composite image */
        THREE_DIMENSIONAL_GLOBE_DIAL_COMPOSITE,
        
        /**
         * Indicator overlay key: only the EQB-800 and EQB-900 tables fill this pair, and the
         * INDICATOR sub-mode reads it.
         */
        INDICATOR_OVERLAY,
        
        /**
         * Indicator composite key, paired with INDICATOR_OVERLAY; the semicolon ends the constant
         * list of this key-only enum.
         */
        INDICATOR_COMPOSITE;
    }
    
    /**
     * Each screen's drawables for EQB-500
     */
    private static final EnumMap<DrawableType, Integer> DRAWABLES_EQB_500 =
        new EnumMap<DrawableType, Integer>(DrawableType.class);
    static {
        // EQB-500 table, also the fallback table for any device type onCreate does not list. It
        // has no TIMER, GET_TIME, automatic-correction, 3D-globe or indicator entries.
        // changeGuideSubMode unboxes the Integer it looks up for setImageResource, so a sub-mode
        // can only be opened on a device whose table holds both of that sub-mode's keys.
        DRAWABLES_EQB_500.put(DrawableType.WORLD_TIME_OVERLAY,
                R.drawable.edf_guide_worldtime_overlay);
        // Each main mode needs an overlay and a composite key; onCreate turns these pairs into the
        // mWorldTime*, mStopwatch*, mTimer* and mAlarm* drawables.
        DRAWABLES_EQB_500.put(DrawableType.WORLD_TIME_COMPOSITE,
                R.drawable.edf_guide_worldtime_composite);
        DRAWABLES_EQB_500.put(DrawableType.STOPWATCH_OVERLAY,
                R.drawable.edf_guide_stopwatch_overlay);
        DRAWABLES_EQB_500.put(DrawableType.STOPWATCH_COMPOSITE,
                R.drawable.edf_guide_stopwatch_composite);
        // No TIMER pair follows, so on this table mTimerOverlay and mTimerComposite stay null, and
        // showGuideMode(TIMER) keeps whatever image the switchers already show.
        DRAWABLES_EQB_500.put(DrawableType.ALARM_OVERLAY,
                R.drawable.edf_guide_alarm_overlay);
        DRAWABLES_EQB_500.put(DrawableType.ALARM_COMPOSITE,
                R.drawable.edf_guide_alarm_composite);
        // Airplane pair, read only by the AIRPLANE sub-mode in changeGuideSubMode.
        DRAWABLES_EQB_500.put(DrawableType.AIRPLANE_OVERLAY,
                R.drawable.edf_guide_airplane_overlay);
        DRAWABLES_EQB_500.put(DrawableType.AIRPLANE_COMPOSITE,
                R.drawable.edf_guide_airplane_composite);
        // Connection pair, read by the CONNECTION sub-mode.
        DRAWABLES_EQB_500.put(DrawableType.CONNECTION_OVERLAY,
                R.drawable.edf_guide_ble_overlay);
        DRAWABLES_EQB_500.put(DrawableType.CONNECTION_COMPOSITE,
                R.drawable.edf_guide_ble_composite);
        // Home/world swap pair, read by the SW_HOME_WORLD sub-mode that the world-time hotspots
        // open.
        DRAWABLES_EQB_500.put(DrawableType.SW_HOME_WORLD_OVERLAY,
                R.drawable.edf_guide_htwt_overlay);
        DRAWABLES_EQB_500.put(DrawableType.SW_HOME_WORLD_COMPOSITE,
                R.drawable.edf_guide_ht_wt_composite);        
    }
    
    
    /**
     * Each screen's drawables for EQB-510
     */
    private static final EnumMap<DrawableType, Integer> DRAWABLES_EQB_510 =
        new EnumMap<DrawableType, Integer>(DrawableType.class);
    static {
        // EQB-510 table: the same twelve keys as the EQB-500 table, but with its own resources.
        DRAWABLES_EQB_510.put(DrawableType.WORLD_TIME_OVERLAY,
                R.drawable.eqb_guide_worldtime_overlay);
        // Resource names here end in an underscore; they are used as they stand.
        DRAWABLES_EQB_510.put(DrawableType.WORLD_TIME_COMPOSITE,
                R.drawable.eqb_guide_worldtime_composite_);
        DRAWABLES_EQB_510.put(DrawableType.STOPWATCH_OVERLAY,
                R.drawable.eqb_guide_stopwatch_overlay);
        DRAWABLES_EQB_510.put(DrawableType.STOPWATCH_COMPOSITE,
                R.drawable.eqb_guide_stopwatch_composite_);
        DRAWABLES_EQB_510.put(DrawableType.ALARM_OVERLAY,
                R.drawable.eqb_guide_alarm_overlay);
        DRAWABLES_EQB_510.put(DrawableType.ALARM_COMPOSITE,
                R.drawable.eqb_guide_alarm_composite);
        DRAWABLES_EQB_510.put(DrawableType.AIRPLANE_OVERLAY,
                R.drawable.eqb_guide_airplane_overlay);
        DRAWABLES_EQB_510.put(DrawableType.AIRPLANE_COMPOSITE,
                R.drawable.eqb_guide_airplane_composite);
        DRAWABLES_EQB_510.put(DrawableType.CONNECTION_OVERLAY,
                R.drawable.eqb_guide_ble_overlay);
        DRAWABLES_EQB_510.put(DrawableType.CONNECTION_COMPOSITE,
                R.drawable.eqb_guide_ble_composite);
        DRAWABLES_EQB_510.put(DrawableType.SW_HOME_WORLD_OVERLAY,
                R.drawable.eqb_guide_ht_wt_overlay);
        DRAWABLES_EQB_510.put(DrawableType.SW_HOME_WORLD_COMPOSITE,
                R.drawable.eqb_guide_ht_wt_composite);        
    }    
	
	/**
	 * Each screen's drawables for ECB-500
	 */
	private static final EnumMap<DrawableType, Integer> DRAWABLES_ECB_500 =
	    new EnumMap<DrawableType, Integer>(DrawableType.class);
	static {
	    // ECB-500 table: the EQB-500 key set plus a TIMER pair, so the timer mode has images on
	    // this device.
	    DRAWABLES_ECB_500.put(DrawableType.WORLD_TIME_OVERLAY,
	    		R.drawable.ecb_guide_worldtime_overlay);
	    DRAWABLES_ECB_500.put(DrawableType.WORLD_TIME_COMPOSITE,
	    		R.drawable.ecb_guide_worldtime_composite);
	    DRAWABLES_ECB_500.put(DrawableType.STOPWATCH_OVERLAY,
	    		R.drawable.ecb_guide_stopwatch_overlay);
	    DRAWABLES_ECB_500.put(DrawableType.STOPWATCH_COMPOSITE,
	    		R.drawable.ecb_guide_stopwatch_composite);
	    // Timer pair. Besides this table, only the EQB-900 table fills TIMER_OVERLAY and
	    // TIMER_COMPOSITE.
	    DRAWABLES_ECB_500.put(DrawableType.TIMER_OVERLAY,
	    		R.drawable.ecb_guide_timer_overlay);
	    DRAWABLES_ECB_500.put(DrawableType.TIMER_COMPOSITE,
	    		R.drawable.ecb_guide_timer_composite);
	    DRAWABLES_ECB_500.put(DrawableType.ALARM_OVERLAY,
	    		R.drawable.ecb_guide_alarm_overlay);
	    DRAWABLES_ECB_500.put(DrawableType.ALARM_COMPOSITE,
	    		R.drawable.ecb_guide_alarm_composite);
	    DRAWABLES_ECB_500.put(DrawableType.AIRPLANE_OVERLAY,
	    		R.drawable.ecb_guide_airplane_overlay);
	    DRAWABLES_ECB_500.put(DrawableType.AIRPLANE_COMPOSITE,
	    		R.drawable.ecb_guide_airplane_composite);
	    // Connection images for this device.
	    DRAWABLES_ECB_500.put(DrawableType.CONNECTION_OVERLAY,
	    		R.drawable.ecb_guide_blue_overlay);
	    DRAWABLES_ECB_500.put(DrawableType.CONNECTION_COMPOSITE,
	    		R.drawable.ecb_guide_blue_composite);
	    DRAWABLES_ECB_500.put(DrawableType.SW_HOME_WORLD_OVERLAY,
	    		R.drawable.ecb_guide_ht_wt_overlay);
	    DRAWABLES_ECB_500.put(DrawableType.SW_HOME_WORLD_COMPOSITE,
	    		R.drawable.ecb_guide_ht_wt_composite);  
	}
	
	/**
	 * Each screen's drawables for EQB-600
	 */
	private static final EnumMap<DrawableType, Integer> DRAWABLES_EQB_600 =
	    new EnumMap<DrawableType, Integer>(DrawableType.class);
	static {
	    // EQB-600 table. It has no stopwatch, timer, alarm or airplane entries, so only world time
	    // gets main-mode images. It adds the automatic-time-correction and 3D-globe-dial pairs.
	    DRAWABLES_EQB_600.put(DrawableType.WORLD_TIME_OVERLAY,
	    		R.drawable.eqb600_guide_g_overlay);
	    DRAWABLES_EQB_600.put(DrawableType.WORLD_TIME_COMPOSITE,
	    		R.drawable.eqb600_guide_g_composite);
	    DRAWABLES_EQB_600.put(DrawableType.CONNECTION_OVERLAY,
	    		R.drawable.eqb600_guide_ble_overlay);
	    DRAWABLES_EQB_600.put(DrawableType.CONNECTION_COMPOSITE,
	    		R.drawable.eqb600_guide_ble_composite);
	    DRAWABLES_EQB_600.put(DrawableType.SW_HOME_WORLD_OVERLAY,
	    		R.drawable.eqb600_guide_ht_wt_overlay);
	    DRAWABLES_EQB_600.put(DrawableType.SW_HOME_WORLD_COMPOSITE,
	    		R.drawable.eqb600_guide_ht_wt_composite);  
	    // Automatic-time-correction pair, read by the AUTOMATIC_TIME_CORRECTION sub-mode.
	    DRAWABLES_EQB_600.put(DrawableType.AUTOMATIC_TIME_CORRECTION_OVERLAY,
	    		R.drawable.eqb600_guide_atc_overlay);
	    DRAWABLES_EQB_600.put(DrawableType.AUTOMATIC_TIME_CORRECTION_COMPOSITE,
	    		R.drawable.eqb600_guide_atc_composite);
	    // 3D-globe-dial pair, read by the THREE_DIMENSIONAL_GLOBE_DIAL sub-mode; only this table
	    // fills it.
	    DRAWABLES_EQB_600.put(DrawableType.THREE_DIMENSIONAL_GLOBE_DIAL_OVERLAY,
	    		R.drawable.eqb600_guide_ed_tz_overlay);
	    DRAWABLES_EQB_600.put(DrawableType.THREE_DIMENSIONAL_GLOBE_DIAL_COMPOSITE,
	    		R.drawable.eqb600_guide_ed_tz_composite);
	}
	
	/**
	 * Each screen's drawables for EQB-700
	 */
	private static final EnumMap<DrawableType, Integer> DRAWABLES_EQB_700 =
	    new EnumMap<DrawableType, Integer>(DrawableType.class);
	static {
	    // EQB-700 table: the EQB-600 key set without the 3D-globe-dial pair.
	    DRAWABLES_EQB_700.put(DrawableType.WORLD_TIME_OVERLAY,
	    		R.drawable.eqb700_guide_g_overlay);
	    DRAWABLES_EQB_700.put(DrawableType.WORLD_TIME_COMPOSITE,
	    		R.drawable.eqb700_guide_g_composite);
	    DRAWABLES_EQB_700.put(DrawableType.CONNECTION_OVERLAY,
	    		R.drawable.eqb700_guide_ble_overlay);
	    DRAWABLES_EQB_700.put(DrawableType.CONNECTION_COMPOSITE,
	    		R.drawable.eqb700_guide_ble_composite);
	    DRAWABLES_EQB_700.put(DrawableType.SW_HOME_WORLD_OVERLAY,
	    		R.drawable.eqb700_guide_ht_wt_overlay);
	    DRAWABLES_EQB_700.put(DrawableType.SW_HOME_WORLD_COMPOSITE,
	    		R.drawable.eqb700_guide_ht_wt_composite);  
	    // Automatic-time-correction pair for this device.
	    DRAWABLES_EQB_700.put(DrawableType.AUTOMATIC_TIME_CORRECTION_OVERLAY,
	    		R.drawable.eqb700_guide_atc_overlay);
	    DRAWABLES_EQB_700.put(DrawableType.AUTOMATIC_TIME_CORRECTION_COMPOSITE,
	    		R.drawable.eqb700_guide_atc_composite);
	}

	/**
	 * Each screen's drawables for EQB-501
	 */
	private static final EnumMap<DrawableType, Integer> DRAWABLES_EQB_501 =
	    new EnumMap<DrawableType, Integer>(DrawableType.class);
	static {
		// Copies every EQB-500 entry first; the puts below then replace three overlays and add the
		// GET_TIME pair. putAll must stay first, or it would overwrite those replacements. Static
		// initializers run in text order, so DRAWABLES_EQB_500 is already filled here; moving this
		// block above its declaration would copy from a null field.
		DRAWABLES_EQB_501.putAll(DRAWABLES_EQB_500);
		
	    // Replaces the inherited world-time overlay; the inherited composite is kept.
	    DRAWABLES_EQB_501.put(DrawableType.WORLD_TIME_OVERLAY,
	    		R.drawable.edf_eqb501_guide_worldtime_overlay);
	    
	    // Replaces the inherited stopwatch overlay; the stopwatch composite still comes from the
	    // EQB-500 table.
	    DRAWABLES_EQB_501.put(DrawableType.STOPWATCH_OVERLAY,
	    		R.drawable.edf_eqb501_guide_sw_overlay);
	    
	    // Replaces the inherited alarm overlay only.
	    DRAWABLES_EQB_501.put(DrawableType.ALARM_OVERLAY,
	    		R.drawable.edf_eqb501_guide_al_overlay);

	    // GET_TIME pair, absent from the EQB-500 table, read by the GET_TIME sub-mode.
	    DRAWABLES_EQB_501.put(DrawableType.GET_TIME_OVERLAY,
	    		R.drawable.edf_eqb501_guide_adjust_overlay);
	    // Composite half of the GET_TIME pair.
	    DRAWABLES_EQB_501.put(DrawableType.GET_TIME_COMPOSITE,
	    		R.drawable.edf_eqb501_guide_ble_composite);	    
	}
	
	/**
	 * Each screen's drawables for EQB-800
	 */
	private static final EnumMap<DrawableType, Integer> DRAWABLES_EQB_800 =
	    new EnumMap<DrawableType, Integer>(DrawableType.class);
	static {
	    // EQB-800 table: world time, stopwatch, alarm, Get Time, connection and indicator. It has
	    // no airplane, swap, automatic-correction, 3D-globe or timer entries.
	    DRAWABLES_EQB_800.put(DrawableType.WORLD_TIME_OVERLAY,
	    		R.drawable.eqb800_guide_wt_overlay);
	    // Composite images in this table use hands resources.
	    DRAWABLES_EQB_800.put(DrawableType.WORLD_TIME_COMPOSITE,
	    		R.drawable.eqb800_guide_wt_hands);
	    
	    DRAWABLES_EQB_800.put(DrawableType.STOPWATCH_OVERLAY,
	    		R.drawable.eqb800_guide_sw_overlay);
	    DRAWABLES_EQB_800.put(DrawableType.STOPWATCH_COMPOSITE,
	    		R.drawable.eqb800_guide_sw_hands);
	    
	    DRAWABLES_EQB_800.put(DrawableType.ALARM_OVERLAY,
	    		R.drawable.eqb800_guide_al_overlay);
	    DRAWABLES_EQB_800.put(DrawableType.ALARM_COMPOSITE,
	    		R.drawable.eqb800_guide_al_hands);
	    
	    // Get Time pair for the GET_TIME sub-mode.
	    DRAWABLES_EQB_800.put(DrawableType.GET_TIME_OVERLAY,
	    		R.drawable.eqb800_guide_adjust_overlay);
	    DRAWABLES_EQB_800.put(DrawableType.GET_TIME_COMPOSITE,
	    		R.drawable.eqb800_guide_adjust_hands);
	    
	    DRAWABLES_EQB_800.put(DrawableType.CONNECTION_OVERLAY,
	    		R.drawable.eqb800_guide_connect_overlay);	    
	    DRAWABLES_EQB_800.put(DrawableType.CONNECTION_COMPOSITE,
	    		R.drawable.eqb800_guide_connect_hands);
	    
	    // Indicator pair, read by the INDICATOR sub-mode.
	    DRAWABLES_EQB_800.put(DrawableType.INDICATOR_OVERLAY,
	    		R.drawable.eqb800_guide_indi_overlay);	    
	    DRAWABLES_EQB_800.put(DrawableType.INDICATOR_COMPOSITE,
	    		R.drawable.eqb800_guide_indi_hands);
	}
	
	/**
	 * Each screen's drawables for EQB-900
	 */
	private static final EnumMap<DrawableType, Integer> DRAWABLES_EQB_900 =
	    new EnumMap<DrawableType, Integer>(DrawableType.class);
	static {
	    // EQB-900 table: the EQB-800 key set plus a TIMER pair.
	    DRAWABLES_EQB_900.put(DrawableType.WORLD_TIME_OVERLAY,
	    		R.drawable.eqb900_guide_wt_overlay);
	    DRAWABLES_EQB_900.put(DrawableType.WORLD_TIME_COMPOSITE,
	    		R.drawable.eqb900_guide_wt_hands);
	    	    
	    DRAWABLES_EQB_900.put(DrawableType.STOPWATCH_OVERLAY,
	    		R.drawable.eqb900_guide_sw_overlay);
	    DRAWABLES_EQB_900.put(DrawableType.STOPWATCH_COMPOSITE,
	    		R.drawable.eqb900_guide_st_hands);
	    	    
	    // Timer pair, so the timer mode has images on this device.
	    DRAWABLES_EQB_900.put(DrawableType.TIMER_OVERLAY,
	    		R.drawable.eqb900_guide_tm_overlay);
	    DRAWABLES_EQB_900.put(DrawableType.TIMER_COMPOSITE,
	    		R.drawable.eqb900_guide_tm_hands);
	    
	    DRAWABLES_EQB_900.put(DrawableType.ALARM_OVERLAY,
	    		R.drawable.eqb900_guide_al_overlay);
	    DRAWABLES_EQB_900.put(DrawableType.ALARM_COMPOSITE,
	    		R.drawable.eqb900_guide_al_hands);
	    
	    // Get Time pair.
	    DRAWABLES_EQB_900.put(DrawableType.GET_TIME_OVERLAY,
	    		R.drawable.eqb900_guide_adjust_overlay);
	    DRAWABLES_EQB_900.put(DrawableType.GET_TIME_COMPOSITE,
	    		R.drawable.eqb900_guide_adjust_hands);
	    
	    DRAWABLES_EQB_900.put(DrawableType.CONNECTION_OVERLAY,
	    		R.drawable.eqb900_guide_connect_overlay);	    
	    DRAWABLES_EQB_900.put(DrawableType.CONNECTION_COMPOSITE,
	    		R.drawable.eqb900_guide_connect_hands);
	    
	    // Indicator pair, backed by batt resources on this device.
	    DRAWABLES_EQB_900.put(DrawableType.INDICATOR_OVERLAY,
	    		R.drawable.eqb900_guide_batt_overlay);	    
	    DRAWABLES_EQB_900.put(DrawableType.INDICATOR_COMPOSITE,
	    		R.drawable.eqb900_guide_batt_hands);
	}	
	
	/**
	 * Each screen's sub-mode type
	 */
	private enum GuideSubMode {
		/** No sub-mode */
		NONE,
		
		/** airplane mode */
		AIRPLANE,
		/** connection mode */
		CONNECTION,
		
        /** Get Time mode */
        GET_TIME,
		
		/** home-time/world-time swap mode */
		SW_HOME_WORLD,
		
		/** automatic time correction mode */
		AUTOMATIC_TIME_CORRECTION,
		
		/** 3D globe dial mode */
		THREE_DIMENSIONAL_GLOBE_DIAL,
		
		/** indicator mode */
		INDICATOR   
		
	}
    
    /** Each screen's drawables */
    private EnumMap<DrawableType, Integer> mDrawableMap;
    
    /** current mode */
    private GuideMode mGuideMode = GuideMode.WORLD_TIME;
    
    /** current sub-mode */
    private GuideSubMode mGuideSubMode = GuideSubMode.NONE;
    
    /** overlay-texts for current mode */
    private View mOverlayTexts = null;
    /** overlay-touch-area for current mode */
    private View mOverlayTouchArea = null;
    
    /** image switcher for overlay image */
    private ImageSwitcher mOverlayView;
    
    /** image switcher for composite image */
    private ImageSwitcher mCompositeView;

    /** image switcher for buttons image */
    private ImageSwitcher mButtonsView;

    /** caption view */
    private TextView mCaptionView;
    
    /** sub-mode caption view */
    private TextView mSubModeCaptionView;
    
    /** sub-mode description view - upper */
    private TextView mSubModeDescUpperView;
    
    /** sub-mode description view - lower */
    private TextView mSubModeDescLowerView;
    
    /** mode selector */
    private RadioGroupLayout mModeSelector;
    
    /** world time overlay */
    private Drawable mWorldTimeOverlay;
    
    /** world time composite image */
    private Drawable mWorldTimeComposite;

    /** stopwatch overlay */
    private Drawable mStopwatchOverlay;

    /** stopwatch composite image */
    private Drawable mStopwatchComposite;
    
    /** timer overlay */
    private Drawable mTimerOverlay;
    
    /** timer composite image */
    private Drawable mTimerComposite;
    
    /** alarm overlay */
    private Drawable mAlarmOverlay;
    
    /** alarm composite image */
    private Drawable mAlarmComposite;
    
    /** buttons image on S3 */
    private Drawable mButtonS3;
    
    /** whether to show overlay texts */
    private boolean mUseOverlayTexts = false;
    
    /** whether to enable Get Time item */
    private boolean mEnableGetTime = false;
    
    /** animation duration */
    private long mAnimDuration;
    
    /** inner button of 3D Globe Dial mode */
    private View mBtn3DGlobeDial;
	
    /** caption of world time */
    private View mBtnCaptionWorldTime;
    
    /** sub caption of world time */
    private View mBtnCaptionWorldTimeSub;
    
    /** inner button of world time */
    private View mBtnWorldTime;
    
    /** indicator area */
    private View mBtnIndicator;
    
    /** caption of indicator */
    private View mBtnCaptionIndicator;
    
    /** second caption of indicator */
    private View mBtnCaptionIndicator2;
    
    /** caption of connection */
    private View mBtnCaptionConnection;
    
    /** sub caption of connection */
    private View mBtnCaptionConnectionSub;
    
    /** inner button of connection */
    private View mBtnConnection;
	
    /** caption of airplane */
    private View mBtnCaptionAirplane;
    
    /** inner button of airplane */
    private View mBtnAirplane; 
    
    /** caption of Get Time */
    private View mBtnCaptionGetTime; 
    
    /** caption of automatic time correction */
    private View mBtnCaptionAutomaticTimeConnection;
    
    /** sub caption of automatic time correction */
    private View mBtnCaptionAutomaticTimeConnectionSub;
    
    /** inner button of automatic time correction */
    private View mBtnAutomaticTimeConnection;
    
    /** caption of 3D globe dial */
    private  View mBtnCaption3DGlobeDial;
    
    /** sub caption of 3D globe dial */
    private  View mBtnCaption3DGlobeDialSub;
    
    /**
     * View factory for ImageSwitcher. 
     * This factory view provides a default valid ImageView to ImageSwitchrs.
     */
    private final ViewFactory mViewFactory = new ViewFactory() {
        
        /**
         * Make ImageView
         */
        @Override
        public View makeView() {
            // Called by each ImageSwitcher set up in onCreate to build the child views it flips
            // between. It uses the application context rather than the activity.
            ImageView imageView = new ImageView(getApplicationContext());
            // FIT_CENTER keeps each guide image's aspect ratio inside the switcher frame.
            imageView.setScaleType(ScaleType.FIT_CENTER);
            // MATCH_PARENT on both axes, so both children of a switcher fill the same FrameLayout
            // area and the fade between them stays in place.
            imageView.setLayoutParams(
                    new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT));
            return imageView;
        }
    };
    
    /** mode toggle button */
    private final OnClickListener mModeToggleBtnClickListener = 
        new OnClickListener() {

        // Shared by the caption view and the inner airplane button. It cycles the main mode world
        // time → stopwatch → timer → alarm → world time, and leaves a sub-mode instead when one is
        // showing.
        @Override
        public void onClick(final View v) {
            // Changes the mode only by checking a radio button; the check reaches
            // mModeCheckedListener, which calls showGuideMode, so the selector and the images stay
            // in step.
            if (mGuideSubMode == GuideSubMode.NONE) {
                switch (mGuideMode) {
                    case WORLD_TIME:
                        mModeSelector.check(R.id.radio_button_edf_guide_stopwatch);
                        break;
                        
                    case STOPWATCH:
                        // The timer step is skipped when the current layout has no timer radio
                        // button. Example: on stopwatch with no timer button, findViewById returns
                        // null and the next mode is alarm.
                        if (findViewById(R.id.radio_button_edf_guide_timer) == null) {
                            mModeSelector.check(R.id.radio_button_edf_guide_alarm);
                        } else {
                            mModeSelector.check(R.id.radio_button_edf_guide_timer);
                        }
                        break;
                        
                    // Timer is only reachable when the timer button exists, and it always goes on
                    // to alarm.
                    case TIMER:
                        mModeSelector.check(R.id.radio_button_edf_guide_alarm);
                        break;
                        
                    case ALARM:
                        // Alarm wraps back to world time, closing the cycle.
                        mModeSelector.check(R.id.radio_button_edf_guide_worldtime);
                        break;
                    default:
                }
            } else {
                // In a sub-mode the toggle works like Back: onBackPressed calls showGuideMode with
                // the unchanged mGuideMode.
                onBackPressed();
            }
        }
    };
    
    /** sub-mode buttons */
    private final OnClickListener mSubModeBtnClickListener =
        new OnClickListener() {
        // Maps each group of hotspot views (caption, sub caption, inner button) to one sub-mode. A
        // tap in a main mode opens that sub-mode; a tap on any listed view while a sub-mode is
        // showing goes back to the main mode.
        @Override
        public void onClick(final View v) {
              
            // Compared by reference to the views found in onCreate; a view the layout lacks is
            // null here and never equals the clicked view.
            if ((v == mBtnCaptionAirplane) || (v == mBtnAirplane)) {
                if (mGuideSubMode == GuideSubMode.NONE) {
                    changeGuideSubMode(GuideSubMode.AIRPLANE);
                } else { 
                    onBackPressed();
                }
            } else if ((v == mBtnCaptionWorldTime) || 
            		(v == mBtnCaptionWorldTimeSub) ||
            		(v == mBtnWorldTime)) {
            	// All three world-time views open the home-time/world-time swap sub-mode, not a
            	// world-time screen.
            	if (mGuideSubMode == GuideSubMode.NONE) {
                    changeGuideSubMode(GuideSubMode.SW_HOME_WORLD);
                } else { 
                    onBackPressed();
                }
            } else if ((v == mBtnCaptionConnection) || 
            		(v == mBtnCaptionConnectionSub) ||
            		(v == mBtnConnection)) {
                if (mGuideSubMode == GuideSubMode.NONE) {
                    changeGuideSubMode(GuideSubMode.CONNECTION);
                } else { 
                    onBackPressed();
                }
            } else if (v == mBtnCaptionGetTime) {            	
                if (mGuideSubMode == GuideSubMode.NONE) {
                    changeGuideSubMode(GuideSubMode.GET_TIME);
                } else { 
                    onBackPressed();
                }
            } else if ((v == mBtnCaptionAutomaticTimeConnection) || 
            		(v == mBtnCaptionAutomaticTimeConnectionSub) ||
            		(v == mBtnAutomaticTimeConnection)) {
                // Named "Connection" but opens the automatic-time-correction sub-mode.
                if (mGuideSubMode == GuideSubMode.NONE) {
                    changeGuideSubMode(GuideSubMode.AUTOMATIC_TIME_CORRECTION);
                } else { 
                    onBackPressed();
                }
            } else if ((v == mBtnCaption3DGlobeDial) || (v == mBtn3DGlobeDial) ||
                    (v == mBtnCaption3DGlobeDialSub)) {
            	if (mGuideSubMode == GuideSubMode.NONE) {
                    changeGuideSubMode(GuideSubMode.THREE_DIMENSIONAL_GLOBE_DIAL);
                } else { 
                    onBackPressed();
                }
            } else if ((v == mBtnIndicator) || (v == mBtnCaptionIndicator) ||
                    (v == mBtnCaptionIndicator2)) {
            	// The indicator area and both indicator captions open INDICATOR;
            	// changeGuideSubMode disables the two captions there, so only the area can send
            	// the second tap back.
            	if (mGuideSubMode == GuideSubMode.NONE) {
                    changeGuideSubMode(GuideSubMode.INDICATOR);
                } else { 
                    onBackPressed();
                }
            }
        }
    };
    
    /**
     * Mode selector callback
     */
    private final OnCheckedChangeListener mModeCheckedListener =
        new OnCheckedChangeListener() {

        // Turns a radio-button check into showGuideMode for the matching mode. onCreate attaches
        // this listener only after the initial check.
        @Override
        public void onCheckedChanged(final RadioGroup group, final int checkedId) {
            // Ignores selector changes while a sub-mode is showing, so the images of the open
            // sub-mode stay untouched.
            if (mGuideSubMode == GuideSubMode.NONE) {
                switch (checkedId) {
                    case R.id.radio_button_edf_guide_worldtime: 
                        showGuideMode(GuideMode.WORLD_TIME);
                        break;
                        
                    case R.id.radio_button_edf_guide_stopwatch: 
                        showGuideMode(GuideMode.STOPWATCH);
                        break;
                        
                    case R.id.radio_button_edf_guide_timer: 
                        showGuideMode(GuideMode.TIMER);
                        break;
                        
                    case R.id.radio_button_edf_guide_alarm: 
                        showGuideMode(GuideMode.ALARM);
                        break;
                    // Unknown button ids fall through and change nothing.
                    default:
                }
            }
        }
    };
    
    public EdfGuideActivity() {
        // Registers this activity with the base class as the GUIDE screen.
        super(ScreenType.GUIDE);
    }
    
    /**
     * method for onCreate event
     * 
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Sets up the whole screen once: layout and drawable table, hotspot wiring, switchers,
        // drawables and flags, then the initial mode from the intent.
        super.onCreate(savedInstanceState);
        
        // The connected device type chosen here drives both the layout and the drawable table.
        // showGuideMode and changeGuideSubMode read the device type again each time for their own
        // device checks.
        GshockplusUtil.DeviceType dt = getConnectedDeviceType();
        
        // show main content
        if (dt == DeviceType.CASIO_ECB_500) {
            // Layout and table are always chosen together. The table's keys must match the
            // hotspots the layout offers, because opening a sub-mode looks up its keys without a
            // containsKey check.
            setContentView(R.layout.edf_activity_guide_ecb);
            mDrawableMap = DRAWABLES_ECB_500;
        } else 
        if (dt == DeviceType.CASIO_EQB_510) {
            setContentView(R.layout.edf_activity_guide_eqb510);
            mDrawableMap = DRAWABLES_EQB_510;
        } else if (dt == DeviceType.CASIO_EQB_600) {
        	setContentView(R.layout.edf_activity_guide_eqb600);
        	mDrawableMap = DRAWABLES_EQB_600;
        } else if (dt == DeviceType.CASIO_EQB_700) {
        	setContentView(R.layout.edf_activity_guide_eqb700);
        	mDrawableMap = DRAWABLES_EQB_700;
        } else if (dt == DeviceType.CASIO_EQB_501) {
        	setContentView(R.layout.edf_activity_guide_eqb501);
        	mDrawableMap = DRAWABLES_EQB_501;
        } else if (dt == DeviceType.CASIO_EQB_800) {
        	setContentView(R.layout.edf_activity_guide_eqb800);
        	mDrawableMap = DRAWABLES_EQB_800;
        } else if (dt == DeviceType.CASIO_EQB_900) {
        	setContentView(R.layout.edf_activity_guide_eqb900);
        	mDrawableMap = DRAWABLES_EQB_900;
        } else{
            // Any device type not listed above, including EQB-500 itself, uses the generic layout
            // with the EQB-500 table.
            setContentView(R.layout.edf_activity_guide_eqb);
            mDrawableMap = DRAWABLES_EQB_500;
        }
        
        // prepare and setup views
        
        // caption of airplane
        mBtnCaptionAirplane = findViewById(R.id.view_edf_guide_airplane);
        // findViewById returns null when the chosen layout has no view with this id, so every
        // optional hotspot is null-checked here and again wherever it is used.
        if (mBtnCaptionAirplane != null) {
        		mBtnCaptionAirplane.setOnClickListener(mSubModeBtnClickListener);
        }
        
        // inner button of airplane
        mBtnAirplane = findViewById(R.id.view_edf_guide_airplane_btn);
        // The inner airplane button gets the mode toggle listener, unlike the other inner buttons,
        // which get the sub-mode listener.
        if (mBtnAirplane != null) {
        	mBtnAirplane.setOnClickListener(mModeToggleBtnClickListener);
        }
        
        // caption of world time
        mBtnCaptionWorldTime = findViewById(R.id.view_edf_guide_worldtime);
        if (mBtnCaptionWorldTime != null) {
        	mBtnCaptionWorldTime.setOnClickListener(mSubModeBtnClickListener);
        }
        
        // Sub captions are second tap targets for the same sub-mode as their caption.
        mBtnCaptionWorldTimeSub = findViewById(R.id.view_edf_guide_worldtime_sub);
        if (mBtnCaptionWorldTimeSub != null) {
        	mBtnCaptionWorldTimeSub.setOnClickListener(mSubModeBtnClickListener);
        }
        
        // inner button of world time
        mBtnWorldTime = findViewById(R.id.view_edf_guide_worldtime_btn);
        if (mBtnWorldTime != null) {
        	mBtnWorldTime.setOnClickListener(mSubModeBtnClickListener);
        }
        
        // caption of connection
        mBtnCaptionConnection =  findViewById(R.id.view_edf_guide_connection);
        if (mBtnCaptionConnection != null) {
        	mBtnCaptionConnection.setOnClickListener(mSubModeBtnClickListener);
        }
        
        mBtnCaptionConnectionSub =  findViewById(R.id.view_edf_guide_connection_sub);
        if (mBtnCaptionConnectionSub != null) {
        	mBtnCaptionConnectionSub.setOnClickListener(mSubModeBtnClickListener);
        }
        
        // caption of Get Time
        mBtnCaptionGetTime =  findViewById(R.id.view_edf_guide_get_time);
        // The Get Time caption is also repositioned against the connection caption in
        // showGuideMode and changeGuideSubMode.
        if (mBtnCaptionGetTime != null) {
        	mBtnCaptionGetTime.setOnClickListener(mSubModeBtnClickListener);
        }
        
        // inner button of connection
        mBtnConnection =  findViewById(R.id.view_edf_guide_connection_btn);
        if (mBtnConnection != null) {
        	mBtnConnection.setOnClickListener(mSubModeBtnClickListener);
        }
        
        // caption of automatic time correction
        mBtnCaptionAutomaticTimeConnection = 
        		findViewById(R.id.view_edf_guide_automatic_time_correction);
        // These three views drive the automatic-time-correction sub-mode despite the Connection
        // spelling of the field names.
        if (mBtnCaptionAutomaticTimeConnection != null) {
        	mBtnCaptionAutomaticTimeConnection.
                setOnClickListener(mSubModeBtnClickListener);
        }
        
        mBtnCaptionAutomaticTimeConnectionSub = 
        		findViewById(R.id.view_edf_guide_automatic_time_correction_sub);
        if (mBtnCaptionAutomaticTimeConnectionSub != null) {
        	mBtnCaptionAutomaticTimeConnectionSub.
                setOnClickListener(mSubModeBtnClickListener);
        }
        
        // inner button of automatic time correction
        mBtnAutomaticTimeConnection =  
        		findViewById(R.id.view_edf_guide_automatic_time_correction_btn);
        if (mBtnAutomaticTimeConnection != null) {
        	mBtnAutomaticTimeConnection.setOnClickListener(mSubModeBtnClickListener);
        }
        
        // caption of 3D globe dial
        mBtnCaption3DGlobeDial = findViewById(R.id.view_edf_guide_ed_tz);
        // 3D globe dial hotspots; only the EQB-600 table has the images this sub-mode needs.
        if (mBtnCaption3DGlobeDial != null) {
        	mBtnCaption3DGlobeDial.setOnClickListener(mSubModeBtnClickListener);
        }
        
        mBtnCaption3DGlobeDialSub = findViewById(R.id.view_edf_guide_ed_tz_sub);
        if (mBtnCaption3DGlobeDialSub != null) {
        	mBtnCaption3DGlobeDialSub.setOnClickListener(mSubModeBtnClickListener);
        }
        
        // inner button of 3D globe dial
        mBtn3DGlobeDial = findViewById(R.id.view_edf_guide_ed_tz_btn);
        if (mBtn3DGlobeDial != null) {
        	mBtn3DGlobeDial.setOnClickListener(mSubModeBtnClickListener);
        }
        
        // Indicator hotspots; the EQB-800 and EQB-900 tables hold their images.
        mBtnCaptionIndicator = findViewById(R.id.view_edf_guide_indicator);
        if (mBtnCaptionIndicator != null) {
        	mBtnCaptionIndicator.setOnClickListener(mSubModeBtnClickListener);
        }
        
        mBtnCaptionIndicator2 = findViewById(R.id.view_edf_guide_indicator_2);
        if (mBtnCaptionIndicator2 != null) {
        	mBtnCaptionIndicator2.setOnClickListener(mSubModeBtnClickListener);
        }
        
        mBtnIndicator = findViewById(R.id.view_edf_guide_indicator_area);
        if (mBtnIndicator != null) {
        	mBtnIndicator.setOnClickListener(mSubModeBtnClickListener);
        }
        
        // images
        mOverlayView = (ImageSwitcher) findViewById(R.id.image_edf_guide_overlay);
        // The overlay switcher is used without a null check, so every layout chosen above must
        // contain it. setFactory lets the switcher build its ImageViews through mViewFactory.
        mOverlayView.setFactory(mViewFactory);
        // The fade animations set here are reused later; their durations are changed in place
        // before each image swap.
        mOverlayView.setInAnimation(getApplicationContext(), R.anim.fade_in);
        mOverlayView.setOutAnimation(getApplicationContext(), R.anim.fade_out);

        // The composite switcher is required in every layout as well and is set up the same way as
        // the overlay one.
        mCompositeView = (ImageSwitcher) findViewById(R.id.image_edf_guide_composite);
        mCompositeView.setFactory(mViewFactory);
        mCompositeView.setInAnimation(getApplicationContext(), R.anim.fade_in);
        mCompositeView.setOutAnimation(getApplicationContext(), R.anim.fade_out);
        
        // The buttons switcher is optional. It is only used when mButtonS3 is non-null, which
        // happens on EQB-800 and EQB-900.
        mButtonsView = (ImageSwitcher) findViewById(R.id.image_edf_guide_buttons);
        if (mButtonsView != null) {
            mButtonsView.setFactory(mViewFactory);
            mButtonsView.setInAnimation(getApplicationContext(), R.anim.fade_in);
            mButtonsView.setOutAnimation(getApplicationContext(), R.anim.fade_out);
        }
        
        // caption
        mCaptionView = (TextView) findViewById(R.id.text_edf_guide_caption);
        // Tapping the main caption cycles the mode through mModeToggleBtnClickListener. It is
        // disabled in sub-modes, so it only fires in a main mode.
        mCaptionView.setOnClickListener(mModeToggleBtnClickListener);
        
        // The three sub-mode text views are filled by changeGuideSubMode and faded in there, and
        // faded out by showGuideMode.
        mSubModeCaptionView = (TextView) findViewById(R.id.text_edf_guide_sub_caption);
        mSubModeDescUpperView = (TextView) findViewById(R.id.text_edf_guide_sub_desc_upper);
        mSubModeDescLowerView = (TextView) findViewById(R.id.text_edf_guide_sub_desc_lower);

        // mode selector
        mModeSelector = (RadioGroupLayout) findViewById(R.id.radio_edf_guide_mode);
        
        // drawable resources
        Resources resources = getResources();

        // drawable - world time - overlay
        if (mDrawableMap.containsKey(DrawableType.WORLD_TIME_OVERLAY)) {
            // Each main-mode drawable is loaded once here. It stays null when the table lacks the
            // key, and showGuideMode then skips that switcher. Example: on the EQB-600 table
            // mStopwatchOverlay is null.
            mWorldTimeOverlay = resources.
                    getDrawable(mDrawableMap.get(DrawableType.WORLD_TIME_OVERLAY));
        } else {
            mWorldTimeOverlay = null;
        }
        // drawable - world time - composite image
        if (mDrawableMap.containsKey(DrawableType.WORLD_TIME_COMPOSITE)) {
            mWorldTimeComposite = resources.
                    getDrawable(mDrawableMap.get(DrawableType.WORLD_TIME_COMPOSITE));
        } else {
            mWorldTimeComposite = null;
        }

        // drawable - stopwatch - overlay
        if (mDrawableMap.containsKey(DrawableType.STOPWATCH_OVERLAY)) {
            mStopwatchOverlay = resources.
                    getDrawable(mDrawableMap.get(DrawableType.STOPWATCH_OVERLAY));
        } else {
            mStopwatchOverlay = null;
        }
        // drawable - stopwatch - composite
        if (mDrawableMap.containsKey(DrawableType.STOPWATCH_COMPOSITE)) {
            mStopwatchComposite = resources.
                    getDrawable(mDrawableMap.get(DrawableType.STOPWATCH_COMPOSITE));
        } else {
            mStopwatchComposite = null;
        }
        
        // drawable - timer - overlay
        if (mDrawableMap.containsKey(DrawableType.TIMER_OVERLAY)) {
            // Timer drawables are non-null only on the ECB-500 and EQB-900 tables.
            mTimerOverlay = resources.
                    getDrawable(mDrawableMap.get(DrawableType.TIMER_OVERLAY));
        } else {
            mTimerOverlay = null;
        }
        // drawable - timer - composite
        if (mDrawableMap.containsKey(DrawableType.TIMER_COMPOSITE)) {
            mTimerComposite = resources.
                    getDrawable(mDrawableMap.get(DrawableType.TIMER_COMPOSITE));
        } else {
            mTimerComposite = null;
        }
        
        // drawable - alarm - overlay
        if (mDrawableMap.containsKey(DrawableType.ALARM_OVERLAY)) {
            mAlarmOverlay = resources.
                    getDrawable(mDrawableMap.get(DrawableType.ALARM_OVERLAY));
        } else {
            mAlarmOverlay = null;
        }
        // drawable - alarm - composite
        if (mDrawableMap.containsKey(DrawableType.ALARM_COMPOSITE)) {
            mAlarmComposite = resources.
                    getDrawable(mDrawableMap.get(DrawableType.ALARM_COMPOSITE));
        } else {
            mAlarmComposite = null;
        }
        
        // The extra buttons image exists only for EQB-800 and EQB-900. Every later use of
        // mButtonsView is guarded by mButtonS3 != null.
        if (dt == DeviceType.CASIO_EQB_800){
        	mButtonS3 = resources.getDrawable(R.drawable.eqb800_watchface_guide_btns3);
        } else if (dt == DeviceType.CASIO_EQB_900) {
        	mButtonS3 = resources.getDrawable(R.drawable.eqb900_watchface_guide_btns3);
        } else {
        	mButtonS3 = null;
        }	
            
        // other resources
        mAnimDuration = resources.getInteger(R.integer.edf_guide_animation_time);
        
        // flags
        mUseOverlayTexts = (
        		(dt != DeviceType.CASIO_EQB_500) && 
        		(dt != DeviceType.CASIO_EQB_501) &&
        		(dt != DeviceType.CASIO_EQB_800) &&
        		(dt != DeviceType.CASIO_EQB_900));
        
        // mUseOverlayTexts is false on EQB-500, EQB-501, EQB-800 and EQB-900, so those devices
        // never look up overlay text layouts. mEnableGetTime is true unless the device is one of
        // the five listed. Example: EQB-501 passes every test and gets true; EQB-600 gets false.
        mEnableGetTime = (
        		(dt != DeviceType.CASIO_EQB_500) && 
        		(dt != DeviceType.CASIO_ECB_500) &&
        		(dt != DeviceType.CASIO_EQB_510) &&
        		(dt != DeviceType.CASIO_EQB_600) &&
        		(dt != DeviceType.CASIO_EQB_700));        		

        // Actionbar
        setActonBarMenuIcon(R.drawable.icn_action_cancel, R.string.cancel);
        
        // ----- show initial mode
        
        // mode selector
        GuideMode mode = (GuideMode) getIntent().getSerializableExtra(KEY_INITIAL_MODE);
        // KEY_INITIAL_MODE carries a GuideMode as a Serializable extra. When it is absent, the
        // field default WORLD_TIME is kept.
        if (mode != null) {
            mGuideMode = mode;
        }
        
        // Checks the matching radio button before the listener below is attached, so this initial
        // check never reaches mModeCheckedListener. The images come from the explicit
        // showGuideMode call at the end instead.
        switch (mGuideMode) {
            case WORLD_TIME:
                mModeSelector.check(R.id.radio_button_edf_guide_worldtime);
                break;
            case STOPWATCH:
                mModeSelector.check(R.id.radio_button_edf_guide_stopwatch);
                break;
            case TIMER:
                mModeSelector.check(R.id.radio_button_edf_guide_timer);
                break;
            case ALARM:
                mModeSelector.check(R.id.radio_button_edf_guide_alarm);
                break;
            // Every GuideMode value has a case, so the default branch does nothing.
            default:
        }
        // Attached only now, so from here on every check, including those from the mode toggle,
        // goes through showGuideMode.
        mModeSelector.setOnCheckedChangeListener(mModeCheckedListener);
        
        // images
        showGuideMode(mGuideMode);      
    }

    /**
     * When ActionBar's Cancel item has clicked, stop this activity
     * 
     * {@inheritDoc}
     */
    @Override
    protected void onClickedActionBarMenuIcon() {
        // The action bar cancel icon closes the guide outright, even when a sub-mode is showing.
        finish();
    }
    

    /**
     * change feedback animation
     * 
     * {@inheritDoc}
     */
    @Override
    public void finish() {
        // Every way of closing, cancel or Back from a main mode, goes through finish.
        super.finish();
        // Called after super.finish so the guide leaves with the slide-down transition.
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
    }
    
    @Override
    protected void onResume() {
        // The radio button labels are replaced on every resume, not only at creation.
        super.onResume();
        
        // override RadioGroup-names
        mModeSelector.overrideButtonText(
                R.id.radio_button_edf_guide_worldtime,
                R.string.guide_mode_worldtime);
        // Overrides the stopwatch, alarm and timer labels the same way as world time.
        mModeSelector.overrideButtonText(R.id.radio_button_edf_guide_stopwatch,
                R.string.guide_mode_stopwatch);
        mModeSelector.overrideButtonText(R.id.radio_button_edf_guide_alarm,
                R.string.guide_mode_alarm);
        mModeSelector.overrideButtonText(R.id.radio_button_edf_guide_timer,
                R.string.guide_mode_timer);
    }

    @Override
    public void onBackPressed() {
        // Back has two levels: from a sub-mode it redraws the current main mode, and showGuideMode
        // resets mGuideSubMode to NONE. Only from a main mode does it fall through to the default
        // close.
        if (mGuideSubMode != GuideSubMode.NONE) {
            showGuideMode(mGuideMode);
        } else {
            super.onBackPressed();
        }
    }
    
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow, shown only in sub-modes by updateActionBar, behaves exactly like Back.
            case android.R.id.home: {
                onBackPressed();
                return true;
            }
            default: {
                return super.onOptionsItemSelected(item);
            }
        }
    }
    
   
    /**
     * Update actionbar's state (show/hide home button)
     */
    private void updateActionBar() {
        // Must run after mGuideSubMode has been updated. Both callers call it last, so the up
        // arrow shows only while a sub-mode is open.
        boolean b = (mGuideSubMode != GuideSubMode.NONE);
        
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(b);
        actionBar.setHomeButtonEnabled(b);
    }
    
    /**
     * show mode (animate if sub-mode is showing)
     * 
     * @param mode mode
     */
    private void showGuideMode(final GuideMode mode) {
        
        // drawable
        Drawable overlay = null;
        // Three images the main mode may show; null means that switcher is not updated.
        Drawable composite = null;
        Drawable buttons = null;
        
        // enable/disable
        boolean enableAirplane = false;
        // Every hotspot starts disabled, and each mode case turns on only the groups that apply.
        boolean enableConnection = false;
        boolean enableGetTime = false;
        boolean enableWorldTime = false;
        boolean enableAutomaticTimeConnection = false;
        boolean enable3DGlobeDial = false;
        boolean enableIndicator = false;
        
        // overlay-texts
        View ovt = null;
        // overlay-touch-area
        View ota = null;     

        // current device-type
        GshockplusUtil.DeviceType dt = getConnectedDeviceType();
        
        // setup resources / enable flags for views
        this.mGuideMode = mode;
        // mGuideMode is set before the switch, so onBackPressed and the toggle later see the mode
        // drawn here.
        switch (mGuideMode) {
            case WORLD_TIME:
                // overlay and composite may be null when the device table lacks this mode's keys.
                overlay = mWorldTimeOverlay;
                composite = mWorldTimeComposite;
                // Get Time is offered in every main mode, but only on devices where mEnableGetTime
                // is true.
                enableGetTime = mEnableGetTime;
                // Indicator is enabled in world time only on EQB-900; on EQB-800 it belongs to the
                // stopwatch case below.
                if (dt == DeviceType.CASIO_EQB_900){
                	enableIndicator = true;
                } else {
                	enableIndicator = false;
                }
                // Overlay texts are looked up only on devices with mUseOverlayTexts; otherwise ovt
                // stays null and the previous texts just fade out.
                if (mUseOverlayTexts) {
                    ovt = findViewById(R.id.layout_overlay_texts_worldtime);
                }
                // The touch area is looked up on every device and may be null if the layout lacks
                // it.
                ota = findViewById(R.id.layout_overlay_view_worldtime);
                enableAirplane = true;
                enableAutomaticTimeConnection = true;
                enableConnection = true;
                // The 3D globe dial and automatic correction hotspots are enabled in all four
                // modes, but only layouts that contain them are affected.
                enable3DGlobeDial = true;
                // World time is the only mode that enables the swap hotspots.
                enableWorldTime = true;
                break;
                
            case STOPWATCH:
                overlay = mStopwatchOverlay;
                composite = mStopwatchComposite;
                enableGetTime = mEnableGetTime;
                if (mUseOverlayTexts) {
                    ovt = findViewById(R.id.layout_overlay_texts_stopwatch);
                }
                ota = findViewById(R.id.layout_overlay_view_stopwatch);
                enableAirplane = true;
                enableConnection = true;
                enableWorldTime = false;
                enableAutomaticTimeConnection = true;
                enable3DGlobeDial = true;
                // Example: on EQB-800 the indicator hotspot appears with the stopwatch; on EQB-900
                // it does not.
                if (dt == DeviceType.CASIO_EQB_800){
                	enableIndicator = true;
                } else {
                	enableIndicator = false;
                }
                break;
                
            case TIMER:
                // Null on tables without a TIMER pair, such as EQB-500 or EQB-510, so the
                // switchers keep their previous images there.
                overlay = mTimerOverlay;
                composite = mTimerComposite;
                enableGetTime = mEnableGetTime;
                if (mUseOverlayTexts) {
                    ovt = findViewById(R.id.layout_overlay_texts_timer);
                }
                ota = findViewById(R.id.layout_overlay_view_timer);
                enableAirplane = true;
                enableConnection = true;
                enableWorldTime = false;
                enableAutomaticTimeConnection = true;
                enable3DGlobeDial = true;
                // Timer and alarm never enable the indicator.
                enableIndicator = false;
                break;
                
            case ALARM:
                overlay = mAlarmOverlay;
                composite = mAlarmComposite;
                enableGetTime = mEnableGetTime;
                if (mUseOverlayTexts) {
                    ovt = findViewById(R.id.layout_overlay_texts_alarm);
                }
                ota = findViewById(R.id.layout_overlay_view_alarm);
                enableAirplane = true;
                enableConnection = true;
                enableWorldTime = false;
                enableAutomaticTimeConnection = true;
                enable3DGlobeDial = true;
                enableIndicator = false;
                break;
                
            default:
        }
        // set animation time
        long duration = (mGuideSubMode != GuideSubMode.NONE) ? mAnimDuration : 0;

        // set resources to views with animation
        if (overlay != null) {
            // duration is 0 when switching between main modes and mAnimDuration when coming back
            // from a sub-mode, because it is read before mGuideSubMode is reset below. A null
            // overlay leaves the switcher and its animation durations untouched.
            mOverlayView.getInAnimation().setDuration(duration);
            mOverlayView.getOutAnimation().setDuration(duration);
            mOverlayView.setImageDrawable(overlay);
        }
        if (composite != null) {
            // Same rule for the composite switcher: a null composite leaves the previous image in
            // place.
            mCompositeView.getInAnimation().setDuration(duration);
            mCompositeView.getOutAnimation().setDuration(duration);
            mCompositeView.setImageDrawable(composite);
        }

        // Every main-mode case sets enableConnection, so on EQB-800 and EQB-900 the buttons image
        // is always put back here after a sub-mode may have cleared it.
        if (mButtonS3 != null) {
            mButtonsView.getInAnimation().setDuration(duration);
            mButtonsView.getOutAnimation().setDuration(duration);
            if (enableConnection) {
            	buttons = mButtonS3;
            }
            // setImageDrawable(null) shows an empty image; that path is only taken when connection
            // is disabled.
            mButtonsView.setImageDrawable(buttons);
        }
        
        // captions animation
        
        // mode selector
        mModeSelector.startAnimation(createFadeInAnimation(duration));
        
        // caption
        mCaptionView.startAnimation(createFadeInAnimation(duration));

        // sub-caption
        mSubModeCaptionView.startAnimation(createFadeOutAnimation(duration));
        // The selector and caption fade in while the three sub-mode texts fade out. With duration
        // 0 the change is immediate, and fill-after keeps the final alpha.
        mSubModeDescUpperView.startAnimation(createFadeOutAnimation(duration));
        mSubModeDescLowerView.startAnimation(createFadeOutAnimation(duration));

        // reset sub-mode flag
        mGuideSubMode = GuideSubMode.NONE;
        
        // enable/disable other views and show corresponding overlay texts
        if (mBtnCaptionAirplane != null) {
        	// The enable states below follow the flags set in the switch; enabled views are the
        	// tappable hotspots of this mode.
        	mBtnCaptionAirplane.setEnabled(enableAirplane);
        }
        if (mBtnAirplane != null) {
        	mBtnAirplane.setEnabled(enableAirplane);
        }
        if (mBtnCaptionWorldTime != null) {
        	mBtnCaptionWorldTime.setEnabled(enableWorldTime);
        }
        if (mBtnCaptionWorldTimeSub != null) {
        	mBtnCaptionWorldTimeSub.setEnabled(enableWorldTime);
        }
        if (mBtnWorldTime != null) {
        	mBtnWorldTime.setEnabled(enableWorldTime);
        }
        if (mBtnCaptionConnection != null) {
        	// The connection caption is enabled before the Get Time block below reads isEnabled,
        	// so this order must stay.
        	mBtnCaptionConnection.setEnabled(enableConnection);
        }
        if (mBtnCaptionConnectionSub != null) {
        	mBtnCaptionConnectionSub.setEnabled(enableConnection);
        }
        if (mBtnCaptionGetTime != null) {
        	mBtnCaptionGetTime.setEnabled(enableGetTime);
        	// place the connection caption below the Get Time caption when that one is shown
        	if ((mBtnCaptionConnection != null) && (mBtnCaptionConnection.isEnabled())) {
        		// Stacks the connection caption relative to the Get Time caption. Example: Get
        		// Time at y=100 with height 40 puts connection at 140 when Get Time is enabled,
        		// and at 100, in its place, when it is not.
        		mBtnCaptionConnection.setY(
        				enableGetTime ?
        						mBtnCaptionGetTime.getY() + mBtnCaptionGetTime.getHeight() :
        							mBtnCaptionGetTime.getY());
        	}
        }
        if (mBtnConnection != null) {
        	mBtnConnection.setEnabled(enableConnection);
        }
        if (mBtnCaptionAutomaticTimeConnection != null) {
        	mBtnCaptionAutomaticTimeConnection.setEnabled(enableAutomaticTimeConnection);
        }
        if (mBtnCaptionAutomaticTimeConnectionSub != null) {
        	mBtnCaptionAutomaticTimeConnectionSub.setEnabled(enableAutomaticTimeConnection);
        }
        if (mBtnAutomaticTimeConnection != null) {
        	mBtnAutomaticTimeConnection.setEnabled(enableAutomaticTimeConnection);
        }
        if (mBtnCaption3DGlobeDial != null) {
        	mBtnCaption3DGlobeDial.setEnabled(enable3DGlobeDial);
        }
        if (mBtnCaption3DGlobeDialSub != null) {
        	mBtnCaption3DGlobeDialSub.setEnabled(enable3DGlobeDial);
        }
        if (mBtn3DGlobeDial != null) {
        	mBtn3DGlobeDial.setEnabled(enable3DGlobeDial);
        }
        if (mBtnIndicator != null) {
        	mBtnIndicator.setEnabled(enableIndicator);
        }
        if (mBtnCaptionIndicator != null) {
        	mBtnCaptionIndicator.setEnabled(enableIndicator);
        }
        if (mBtnCaptionIndicator2 != null) {
        	mBtnCaptionIndicator2.setEnabled(enableIndicator);
        }
                
        // Re-enables the caption that changeGuideSubMode disabled, so it can cycle modes again.
        mCaptionView.setEnabled(true);
        
        // The old overlay texts only fade out and stay VISIBLE, kept transparent by fill-after;
        // the new ones are made visible and faded in.
        if (mOverlayTexts != null) {
            mOverlayTexts.startAnimation(createFadeOutAnimation(duration));
        }
        mOverlayTexts = ovt;
        if (mOverlayTexts != null) {
            mOverlayTexts.setVisibility(View.VISIBLE);
            mOverlayTexts.startAnimation(createFadeInAnimation(duration));
        }
        
        if (mOverlayTouchArea != null) {
            // Touch areas switch without animation: the old one is set GONE so it takes no taps,
            // and the one for this mode is shown.
            mOverlayTouchArea.setVisibility(View.GONE);
        }
        mOverlayTouchArea = ota;
        if (mOverlayTouchArea != null) {
            mOverlayTouchArea.setVisibility(View.VISIBLE);
        }
        
        // update actionbar's icon
        updateActionBar();
    }
    
    /**
     * Change sub-mode
     * 
     * @param mode new mode
     */
    private void changeGuideSubMode(final GuideSubMode mode) {
        
        // Only a move from a main mode into a real sub-mode is accepted. A sub-mode-to-sub-mode
        // change or NONE returns without changing anything; leaving goes through onBackPressed.
        if ((mGuideSubMode != GuideSubMode.NONE)
                || (mode == GuideSubMode.NONE)) {
            return;
        }
        // Set before the switch below, which branches on the field rather than on the parameter.
        mGuideSubMode = mode;
        
        // The switchers always animate for the full duration when entering a sub-mode, whatever
        // showGuideMode set last.
        mOverlayView.getInAnimation().setDuration(mAnimDuration);
        mOverlayView.getOutAnimation().setDuration(mAnimDuration);
        
        mCompositeView.getInAnimation().setDuration(mAnimDuration);
        mCompositeView.getOutAnimation().setDuration(mAnimDuration);

        // device type
        GshockplusUtil.DeviceType dt = getConnectedDeviceType();
      
        // enable/disable
        boolean enableAirplane = false;
        boolean enableConnection = false;
        boolean enableGetTime = false;
        boolean enableWorldTime = false;
        boolean enableAutomaticTimeConnection = false;
        boolean enable3DGlobeDial = false;
        boolean enableIndicator = false;
        
        // overlay-texts
        View ovt = null;
        // overlay-touch-area
        View ota = null;
        
        // change resources for specified sub-mode
        Drawable buttonS3 = null;
        // Each case loads both images from mDrawableMap by key and fills the caption and two
        // description texts. The lookups are unboxed, so the table must hold both keys of the
        // chosen case.
        switch (mGuideSubMode) {
            case AIRPLANE:
                mOverlayView.setImageResource(
                        mDrawableMap.get(DrawableType.AIRPLANE_OVERLAY));
                mCompositeView.setImageResource(
                        mDrawableMap.get(DrawableType.AIRPLANE_COMPOSITE));
                mSubModeCaptionView.setText(R.string.guide_airplane_mode);
                // ECB-500 shows only the first airplane description line; other devices join both
                // lines with a newline.
                if (dt == GshockplusUtil.DeviceType.CASIO_ECB_500) {
                	mSubModeDescUpperView.setText(R.string.guide_mode_airplane_desc_upper_first);
                } else {
                	String s = getString(R.string.guide_mode_airplane_desc_upper_first) 
                			+ "\n" + getString(R.string.guide_mode_airplane_desc_upper_second);
                	mSubModeDescUpperView.setText(s);
                }
                mSubModeDescLowerView.setText(R.string.guide_mode_airplane_desc_lower);
                if (mUseOverlayTexts) {
                    ovt = findViewById(R.id.layout_overlay_texts_airplane);
                }
                ota = findViewById(R.id.layout_overlay_view_airplane);
                // Only the airplane hotspots stay enabled, so a second tap on them goes back to
                // the main mode.
                enableAirplane = true;
                break;
                
            case CONNECTION:  
                mOverlayView.setImageResource(
                        mDrawableMap.get(DrawableType.CONNECTION_OVERLAY));
                mCompositeView.setImageResource(
                	mDrawableMap.get(DrawableType.CONNECTION_COMPOSITE));

                mSubModeCaptionView.setText(R.string.guide_connection);
                
                // EQB-600 builds a two-line upper text joined by the platform line separator.
                if (dt == DeviceType.CASIO_EQB_600) {
                	StringBuilder sb = new StringBuilder(
                	        getResources().getString(R.string.second_hand_bluetooth))
                    	    .append(System.getProperty("line.separator"))
                    	    .append(getResources().getString(R.string.needle_round_every_minutes));
           	      	mSubModeDescUpperView.setText(sb);
                } else if (dt == DeviceType.CASIO_EQB_700) {
                	mSubModeDescUpperView.setText(R.string.sheet5_177);
                } else if ((dt == DeviceType.CASIO_EQB_800) ||
                		(dt == DeviceType.CASIO_EQB_900)) {
                	mSubModeDescUpperView.setText(R.string.eqb800_25);
                } else {
                	mSubModeDescUpperView.setText(R.string.guide_mode_connection_desc_upper);
                }                
                
                // Only EQB-500 and EQB-501 get a lower description. Other devices set an empty
                // string so the text from an earlier sub-mode does not remain.
                if ((dt == DeviceType.CASIO_EQB_500) || (dt == DeviceType.CASIO_EQB_501)) {
                	mSubModeDescLowerView.setText(R.string.guide_mode_connection_desc_lower);	
                }
                else {
                	mSubModeDescLowerView.setText("");	
                }                
                
                if (mUseOverlayTexts) {
                    ovt = findViewById(R.id.layout_overlay_texts_connection);
                }
                ota = findViewById(R.id.layout_overlay_view_connection);
                // The connection hotspots stay enabled; this also makes the buttons image appear
                // below on EQB-800 and EQB-900.
                enableConnection = true;
                break;
                
            // Get Time has no overlay texts or touch area, so ovt and ota stay null and the main
            // mode's touch area is hidden.
            case GET_TIME: 
                mOverlayView.setImageResource(
                        mDrawableMap.get(DrawableType.GET_TIME_OVERLAY));
                mCompositeView.setImageResource(
                        mDrawableMap.get(DrawableType.GET_TIME_COMPOSITE));
                mSubModeCaptionView.setText(R.string.guide_time_adjustment_title_uc);
                mSubModeDescUpperView.setText(R.string.adjust_time_watch_from_phone);
                mSubModeDescLowerView.setText("");
                // enableConnection is true here while enableGetTime stays false, so the connection
                // hotspots, not the Get Time caption, receive the tap that goes back.
                enableConnection = true;
                break;
                
            case SW_HOME_WORLD: 
            	mOverlayView.setImageResource(
                        mDrawableMap.get(DrawableType.SW_HOME_WORLD_OVERLAY));
                mCompositeView.setImageResource(
                        mDrawableMap.get(DrawableType.SW_HOME_WORLD_COMPOSITE));
                mSubModeCaptionView.setText(R.string.guide_ht_wt_swap);
                // EQB-510 gets its own swap description; other devices share the world-time one.
                if (dt == DeviceType.CASIO_EQB_510) {
                	mSubModeDescUpperView.setText(R.string.swap_right_wt_ht_desc);
                } else {
                	mSubModeDescUpperView.setText(R.string.guide_mode_worldtime_desc_upper);
                }                
                mSubModeDescLowerView.setText(R.string.guide_mode_worldtime_desc_lower);                
                
                if (mUseOverlayTexts) {
                    ovt = findViewById(R.id.layout_overlay_texts_ht_wt);
                }
                // The swap sub-mode keeps the world-time hotspots enabled for the tap that goes
                // back.
                enableWorldTime = true;
                ota = findViewById(R.id.layout_overlay_view_ht_wt);
                break;
                
            case AUTOMATIC_TIME_CORRECTION: 
            	mOverlayView.setImageResource(
                        mDrawableMap.get(DrawableType.AUTOMATIC_TIME_CORRECTION_OVERLAY));
                mCompositeView.setImageResource(
                        mDrawableMap.get(DrawableType.AUTOMATIC_TIME_CORRECTION_COMPOSITE));
                // Uses the same caption and description as Get Time, with its own images and
                // overlay layouts.
                mSubModeCaptionView.setText(R.string.guide_time_adjustment_title_uc);
                mSubModeDescUpperView.setText(R.string.adjust_time_watch_from_phone);               
                mSubModeDescLowerView.setText("");	            
                if (mUseOverlayTexts) {
                    ovt = findViewById(R.id.layout_overlay_texts_automatic_time_correction);
                }
                enableAutomaticTimeConnection = true;
                // Set to false explicitly, which also keeps the buttons image cleared in this
                // sub-mode.
                enableConnection = false;
                ota = findViewById(R.id.layout_overlay_view_automatic_time_correction);
                break;
                
            case THREE_DIMENSIONAL_GLOBE_DIAL:
            	mOverlayView.setImageResource(
                        mDrawableMap.get(DrawableType.THREE_DIMENSIONAL_GLOBE_DIAL_OVERLAY));
                mCompositeView.setImageResource(
                        mDrawableMap.get(DrawableType.THREE_DIMENSIONAL_GLOBE_DIAL_COMPOSITE));
                mSubModeCaptionView.setText(R.string.three_d_globe_dial);
                // Both 3D-globe texts are fixed resources for all devices.
                mSubModeDescUpperView.setText(R.string.guide_3d);
                mSubModeDescLowerView.setText(R.string.guide_london);	
                if (mUseOverlayTexts) {
                    ovt = findViewById(R.id.layout_overlay_texts_3d_globe_dial);
                }
                enable3DGlobeDial = true;
                enableConnection = false;
                ota = findViewById(R.id.layout_overlay_view_3d_globe_dial);
                break;
                
            case INDICATOR:
            	mOverlayView.setImageResource(
                        mDrawableMap.get(DrawableType.INDICATOR_OVERLAY));
                
            	mCompositeView.setImageResource(
                        mDrawableMap.get(DrawableType.INDICATOR_COMPOSITE));
            	
            	// Only the EQB-800 and EQB-900 tables contain indicator images, and each of those
            	// two devices gets its own caption and description text.
            	if (dt == DeviceType.CASIO_EQB_800) {
            		   mSubModeCaptionView.setText(R.string.eqb800_17);
                       mSubModeDescUpperView.setText(R.string.eqb800_28);
                       mSubModeDescLowerView.setText(R.string.eqb800_29);	 
            	} else if (dt == DeviceType.CASIO_EQB_900) {
            		   mSubModeCaptionView.setText(R.string.eqb900_34);
                       mSubModeDescUpperView.setText(R.string.eqb900_37);
                       mSubModeDescLowerView.setText("");	 
            	}            	
            	// No overlay texts or touch area are set for the indicator sub-mode, so both stay
            	// null.
            	enableIndicator = true;
            	enableConnection = false;
                break;
                
            default:
        }
        // The buttons image stays only in the CONNECTION and GET_TIME sub-modes. Everywhere else
        // buttonS3 stays null and the image is cleared below, for example in AIRPLANE on EQB-800.
        if (enableConnection) {
            buttonS3 = mButtonS3;
        }
        
        // The reverse of showGuideMode's fades: the selector and main caption fade out and the
        // sub-mode texts fade in, always over mAnimDuration.
        mModeSelector.startAnimation(createFadeOutAnimation(mAnimDuration));
        mCaptionView.startAnimation(createFadeOutAnimation(mAnimDuration));
        mSubModeCaptionView.startAnimation(createFadeInAnimation(mAnimDuration));
        mSubModeDescUpperView.startAnimation(createFadeInAnimation(mAnimDuration));
        mSubModeDescLowerView.startAnimation(createFadeInAnimation(mAnimDuration));
        
        // enable/disable other views and show corresponding overlay texts
        if (mButtonS3 != null) {
            mButtonsView.getInAnimation().setDuration(mAnimDuration);
            mButtonsView.getOutAnimation().setDuration(mAnimDuration);
            mButtonsView.setImageDrawable(buttonS3);
        }
        
        // The enable pass below uses the sub-mode's flags, so only the hotspot of the open feature
        // stays tappable and a tap on it goes back.
        if (mBtnCaptionAirplane != null) {
        	mBtnCaptionAirplane.setEnabled(enableAirplane);
        }
        if (mBtnAirplane != null) {
        	mBtnAirplane.setEnabled(enableAirplane);
        }
        if (mBtnCaptionWorldTime != null) {
        	mBtnCaptionWorldTime.setEnabled(enableWorldTime);
        }
        if (mBtnCaptionWorldTimeSub != null) {
        	mBtnCaptionWorldTimeSub.setEnabled(enableWorldTime);
        }
        if (mBtnWorldTime != null) {
        	mBtnWorldTime.setEnabled(enableWorldTime);
        }
        if (mBtnCaptionConnection != null) {
        	mBtnCaptionConnection.setEnabled(enableConnection);
        }
        if (mBtnCaptionConnectionSub != null) {
        	mBtnCaptionConnectionSub.setEnabled(enableConnection);
        }
        if (mBtnCaptionGetTime != null) {
        	mBtnCaptionGetTime.setEnabled(enableGetTime);
        	// In a sub-mode the connection caption sits in the Get Time caption's place; it is
        	// enabled only in the CONNECTION and GET_TIME sub-modes.
        	if ((mBtnCaptionConnection != null) && (mBtnCaptionConnection.isEnabled())) {
        		mBtnCaptionConnection.setY(mBtnCaptionGetTime.getY());
        	}
        }
        if (mBtnConnection != null) {
        	mBtnConnection.setEnabled(enableConnection);
        }
        if (mBtnCaptionAutomaticTimeConnection != null) {
        	mBtnCaptionAutomaticTimeConnection.setEnabled(enableAutomaticTimeConnection);
        }
        if (mBtnCaptionAutomaticTimeConnectionSub != null) {
        	mBtnCaptionAutomaticTimeConnectionSub.setEnabled(enableAutomaticTimeConnection);
        }
        if (mBtnAutomaticTimeConnection != null) {
        	mBtnAutomaticTimeConnection.setEnabled(enableAutomaticTimeConnection);
        }
        if (mBtnCaption3DGlobeDial != null) {
        	mBtnCaption3DGlobeDial.setEnabled(enable3DGlobeDial);
        }
        if (mBtnCaption3DGlobeDialSub != null) {
        	mBtnCaption3DGlobeDialSub.setEnabled(enable3DGlobeDial);
        }
        if (mBtn3DGlobeDial != null) {
        	mBtn3DGlobeDial.setEnabled(enable3DGlobeDial);
        }
        if (mBtnIndicator != null) {
        	mBtnIndicator.setEnabled(enableIndicator);
        }
        // Both indicator captions are always disabled in a sub-mode, even INDICATOR; only the
        // indicator area follows the flag.
        if (mBtnCaptionIndicator != null) {
        	mBtnCaptionIndicator.setEnabled(false);
        }
        if (mBtnCaptionIndicator2 != null) {
        	mBtnCaptionIndicator2.setEnabled(false);
        }
        // A disabled view does not fire its click listener, so the caption cannot cycle modes
        // while a sub-mode is open.
        mCaptionView.setEnabled(false);
        // Same text and touch-area swap as in showGuideMode, animated over the full duration.
        if (mOverlayTexts != null) {
            mOverlayTexts.startAnimation(createFadeOutAnimation(mAnimDuration));
        }
        mOverlayTexts = ovt;
        if (mOverlayTexts != null) {
            mOverlayTexts.setVisibility(View.VISIBLE);
            mOverlayTexts.startAnimation(createFadeInAnimation(mAnimDuration));
        }
        if (mOverlayTouchArea != null) {
            mOverlayTouchArea.setVisibility(View.GONE);
        }
        mOverlayTouchArea = ota;
        if (mOverlayTouchArea != null) {
            mOverlayTouchArea.setVisibility(View.VISIBLE);
        }
        
        updateActionBar();
    }
    
    
    /**
     * Create fade-in animation with specified duration
     * 
     * @param duration duration
     * @return fade-in animation with specified duration
     */
    private Animation createFadeInAnimation(final long duration) {
        // loadAnimation gives a new Animation each call, so changing the duration does not affect
        // the switchers' shared in-animations. A duration of 0 jumps straight to the end state.
        Animation animation = 
            AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
        animation.setDuration(duration);
        // Fill-after keeps the view at the animation's end state, so faded views keep their final
        // alpha.
        animation.setFillAfter(true);
        return animation;
    }
    
    /**
     * Create fade-out animation with specified duration
     * 
     * @param duration duration
     * @return fade-out animation with specified duration
     */
    private Animation createFadeOutAnimation(final long duration) {
        // Mirror of createFadeInAnimation. Views faded out this way keep their visibility setting
        // and are only transparent, because fill-after holds the final alpha.
        Animation animation = 
            AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
        animation.setDuration(duration);
        animation.setFillAfter(true);
        return animation;
    }
}
