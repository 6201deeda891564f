package com.dradania.watchplus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dradania.gshockplus.application.CityInfo;
import com.dradania.gshockplus.application.DSTCityInfo;
import com.dradania.gshockplus.gts.TimeCorrectInfo;
import com.dradania.gshockplus.util.GshockplusUtil;
import com.dradania.watchplus.R;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/**
 * WT HT analog clock.
 */
public class EdfAnalogClockView extends RelativeLayout {

    /**
     * Clock Type.
     */
    public enum ClockType {
        WT,
        HT
    }
    
    
    /**
     * Hour hand.
     */
    private final ImageView mHourHand;
    
    /**
     * Minutes hand.
     */
    private final ImageView mMinuteHand;
    
    /**
     * Watch frame.
     */
    private final ImageView mWatchFrame;
    
    /**
     * Current local time.
     */
    private final Calendar mTime = TimeCorrectInfo.getCommonCalendar();
    
    /**
     * DST settings information.
     */
    private DSTCityInfo mDSTCityInfo = null;
    
    /**
     * Model information.
     */
    private GshockplusUtil.DeviceType mDeviceType = null;
    
    /**
     * One minute in milliseconds.
     */
    private static final long ONE_MINUTE = 60 * 1000L;
    
    /**
     * Suppressing unnecessary processing.
     * Previous update time.
     */
    private long mBeforeTime = 0;
    
    /**
     * Summer Time state.
     * @see Calendar#DST_OFFSET
     */
    private boolean mIsEnabledSummerTime = false;
    
    /**
     * Whether mapped on the window.
     */
    private boolean mAttached = false;
    
    /** context. */
    private final Context mContext;
    
    /** ClockType. */
    private ClockType mClockType = ClockType.WT;
    
    /**
     * previous clock.
     */
    private int mPreHour = 0;
    
   

    /**
     * For the purpose of time update at a time interval.
     * @see Runnable
     */
    private final Runnable mTicker = new Runnable() {
        /**
         * {@inheritDoc} 
         */
        public void run() {
            // The DST check is throttled to once a minute by the same minute-bucket test, but the
            // hands move on every tick.
            long now = TimeCorrectInfo.getInstance().currentTimeMillis();
            if (mDSTCityInfo != null) {
                if (((now / (ONE_MINUTE)) - (mBeforeTime / (ONE_MINUTE))) != 0) {
                    updateTimeZone();                                               //Update timezone.
                }
            }
            // Without DST info the hands still update and rest at 12:00.
            onTimeChanged(now);
            mBeforeTime = now;                                                      //store the time.
            //Post delay of the next update request time to suppress the display blur.
            getHandler().postDelayed(mTicker, 1000 - (now % 1000));
        }
    };

    /**
     * Initialize.
     * @param context context
     */
    public EdfAnalogClockView(Context context) {
        this(context, null);
    }

    /**
     * Initialize.
     * @param context context
     * @param attrs attributes information
     */
    public EdfAnalogClockView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Initialize.
     * @param context context
     * @param attrs attributes
     * @param defStyle default theme style 
     */
    public EdfAnalogClockView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        // The layout is inflated into this view and must contain the three image ids looked up
        // below.
        View.inflate(context, R.layout.wt_ht_analog_clock, this);
        
        mHourHand = (ImageView) findViewById(R.id.wt_ht_analogclock_hour_hand);
        mMinuteHand = (ImageView) findViewById(R.id.wt_ht_analogclock_minute_hand);
        mWatchFrame = (ImageView) findViewById(R.id.wt_ht_analogclock_background);
        mContext = context;
       
    }

    /**
     * Set DST settings information.
     * @param info DST settings information
     * @param deviceType Model information
     */
    public void setDSTCityInfo(DSTCityInfo info, GshockplusUtil.DeviceType deviceType) {
        mDSTCityInfo = info;
        mDeviceType = deviceType;
        if (info != null) {
            // The summer flag must be set before setTimeZone, which reads it to pick the offset.
            setSummerTime(mDSTCityInfo.isSummerTime(mDeviceType));
            CityInfo cityInfo = mDSTCityInfo.getCityInfo();
            setTimeZone(cityInfo.getTimeZoneString(mDeviceType), cityInfo.getDstDiff(mDeviceType));
            // Draws at once instead of waiting for the next tick.
            long now = TimeCorrectInfo.getInstance().currentTimeMillis();
            //Update time.
            onTimeChanged(now);
        }
    }
    
    /**
     * Set ClockType.
     * @param clock  ClockType
     * */
    public void setClockType(ClockType clock) {
        // The call is ignored until DST info is set, and mClockType keeps its old value. Images
        // are picked by the half of the day in mTime, so mTime must already hold the current time.
        if (mDSTCityInfo != null) {
            int hour = mTime.get(Calendar.HOUR_OF_DAY);
            switch (clock) {
            case WT:
                if (hour < 12) {
                mHourHand
                .setImageDrawable(mContext.getResources().getDrawable(R.drawable.icn_wtam_watch_hand_h));
                mMinuteHand
                .setImageDrawable(mContext.getResources().getDrawable(R.drawable.icn_wtam_watch_hand_m));
                mWatchFrame
                .setImageDrawable(mContext.getResources().getDrawable(R.drawable.icn_wtam_watch_hand_bace));
                } else {
                    mHourHand
                    .setImageDrawable(mContext.getResources().getDrawable(R.drawable.icn_wtpm_watch_hand_h));
                    mMinuteHand
                    .setImageDrawable(mContext.getResources().getDrawable(R.drawable.icn_wtpm_watch_hand_m));
                    mWatchFrame
                    .setImageDrawable(mContext.getResources().getDrawable(R.drawable.icn_wtpm_watch_hand_bace));
                        
                }
                break;
            case HT:
                if (hour < 12) {
                    mHourHand
                    .setImageDrawable(mContext.getResources().getDrawable(R.drawable.icn_htam_watch_hand_h));
                    mMinuteHand
                    .setImageDrawable(mContext.getResources().getDrawable(R.drawable.icn_htam_watch_hand_m));
                    mWatchFrame
                    .setImageDrawable(mContext.getResources().getDrawable(R.drawable.icn_htam_watch_hand_bace));
                    } else {
                        mHourHand
                        .setImageDrawable(mContext.getResources().getDrawable(R.drawable.icn_htpm_watch_hand_h));
                        mMinuteHand
                        .setImageDrawable(mContext.getResources().getDrawable(R.drawable.icn_htpm_watch_hand_m));
                        mWatchFrame
                        .setImageDrawable(mContext.getResources().getDrawable(R.drawable.icn_htpm_watch_hand_bace));
                            
                    }
                break;
            default:
                // nothing to do.
                break;
            }
            // Stored so that onTimeChanged can reapply the same type when the half of the day
            // changes.
            mClockType = clock;
        }
    }
    
    
    /**
     * Update time zone.
     * (Update only when DST is switched.)
     */
    public synchronized void updateTimeZone() {
        // Acts only when the DST state flips. The hands are then redrawn at once in the new zone.
        if (mDSTCityInfo != null) {
            //Determine whether the time of daylight saving time.
            boolean summerTime = mDSTCityInfo.isSummerTime(mDeviceType);
            if (mIsEnabledSummerTime != summerTime) {
                //Set the summer time flag.
                setSummerTime(summerTime);
                CityInfo cityInfo = mDSTCityInfo.getCityInfo();
                setTimeZone(cityInfo.getTimeZoneString(mDeviceType), cityInfo.getDstDiff(mDeviceType));
                //Update time.
                long now = TimeCorrectInfo.getInstance().currentTimeMillis();
                onTimeChanged(now);
            }
        }
    }
    
    /**
     * Set the time zone.
     * @param timeZone time zone(ex,"GMT+09:00")
     * @param dstDiff difference between the location of the summer time and winter
     */
    private void setTimeZone(String timeZone, int dstDiff) {
        // In summer time the city offset is shifted by dstDiff and turned back into a GMT zone
        // string.
        if (mIsEnabledSummerTime) {
            int gmtTime = GshockplusUtil.getTimeZone(timeZone) + dstDiff;
            timeZone = GshockplusUtil.getTimeZone(gmtTime);
        }
        mTime.setTimeZone(TimeCorrectInfo.getCommonTimeZoneGMT(timeZone));
    }

    /**
     * Set the summer time flag.
     * @param state summer time flag
     * @see Calendar#DST_OFFSET
     */
    private void setSummerTime(boolean state) {
        mIsEnabledSummerTime = state;
    }

    /**
     * Update time at a time interval for mapping window.
     * @see RelativeLayout#onAttachedToWindow()
     * @see Runnable
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // mAttached keeps repeated attach calls from starting a second ticker chain.
        if (!mAttached) {
            mAttached = true;                               //attached to the window.
            mTicker.run();                                  //start the time updating.
        }
    }

    /**
     * Stop the time update at a time interval for window unmapping.
     * @see RelativeLayout#onDetachedFromWindow()
     * @see Runnable
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mAttached) {
            getHandler().removeCallbacks(mTicker);          //stop the time update.
            mAttached = false;                              //not attached to the window.
        }
    }
    
    /**
     * Event on update time.
     * @param millis Update time
     */
    private void onTimeChanged(long millis) {
       
        mTime.setTimeInMillis(millis);
        
        int second = 0;
        int minute = 0;
        int hour = 0;
        // Without DST info hour, minute and second stay 0, so the hands point at 12:00.
        if (mDSTCityInfo != null) {
            hour = mTime.get(Calendar.HOUR_OF_DAY);
            minute = mTime.get(Calendar.MINUTE);
            second = mTime.get(Calendar.SECOND);
        }

        // 720 is the minutes in 12 hours, and angle becomes the minute position on the 12-hour
        // dial. For example, 14:30:45 is 52245 s, and 720 * 52245 / 43200 = 870.75, which
        // truncates to 870 and normalises to 150.
        int manR = 12 * 60;
        double seconds = second + 60d * (minute + 60d * hour);
        int angle = (int) (manR * seconds / TimeUnit.HOURS.toSeconds(12));
        angle = normalizeValue(angle, manR);

        // With angle 150 the hour hand is at 75 degrees (half a degree per minute). The minute
        // hand is at 150 % 60 = 30, which gives 180 degrees (six per minute). Seconds only affect
        // truncation, so both hands step once a minute.
        float hAngle = angle % (manR) * 360f / manR;
        float mAngle = angle % (manR / 12) * 360f / (manR / 12);

        mHourHand.setRotation(hAngle);
        mMinuteHand.setRotation(mAngle);
        
        // Images swap only when the hour crosses noon or midnight between ticks. mPreHour starts
        // at 0, so a first tick in the afternoon swaps too.
        if ((mPreHour / 12) != (hour / 12)) {
            setClockType(mClockType);
        }
        mPreHour = hour;
        
        // The rotations are redrawn along with any new images.
        mWatchFrame.invalidate();
        mHourHand.invalidate();
        mMinuteHand.invalidate();
    }

    /**
     * Keeps values are within the division.
     * @param value value
     * @param division division
     * @return Final value
     */
    private int normalizeValue(int value, int division) {
        // Java's % keeps the dividend's sign, e.g. -30 % 720 is -30, which is shifted to 690. The
        // inputs here are never negative.
        int target = value % division;
        if (target < 0) {
            target += division;
        }
        return target;
    }
    
    /**
     * Stop the time update at a time interval for window unmapping.
     * @see Runnable
     */
    public void stopTimeUpdate() {
        // Unlike onDetachedFromWindow, this leaves mAttached set, so startTimeUpdate can resume
        // the ticker.
        if (mAttached) {
            getHandler().removeCallbacks(mTicker);          //stop the time update.
        }
    }
    
    /**
     * Start the time update at a time interval for mapping window.
     * @see Runnable
     */
    public void startTimeUpdate() {
        // run() redraws at once and schedules itself. While detached the call is ignored, and
        // onAttachedToWindow starts the ticker instead.
        if (mAttached) {
            mTicker.run();                                  //start the time updating.
        }
    }
}
