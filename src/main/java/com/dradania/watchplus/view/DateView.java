package com.dradania.watchplus.view;

import android.content.Context;
import android.util.AttributeSet;

import com.dradania.gshockplus.application.CityInfo;
import com.dradania.gshockplus.application.DSTCityInfo;
import com.dradania.gshockplus.gts.TimeCorrectInfo;
import com.dradania.gshockplus.util.GshockplusUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 *  Date text view following the local time of a DST city.
 */
public class DateView extends ClippedTextView {

    /**
     * Simple date format.
     */
    private final SimpleDateFormat mDateFormat = new SimpleDateFormat("E.M/dd", Locale.ENGLISH);
    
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
     * Suppressing unnecessary processing.
     * Previous update day.
     */
    private long mBeforeDayOfYear = 0;
    
    /**
     * Summer Time state.
     * @see Calendar#DST_OFFSET
     */
    private boolean mIsEnabledSummerTime = false;
    
    /**
     * Whether mapped on the window.
     */
    private boolean mAttached = false;
    
    /**
     * Transmission of listener on update day.
     * @see IOnDateViewListener
     */
    private final List<IOnDateViewListener> mListeners = new CopyOnWriteArrayList<IOnDateViewListener>();

    /**
     * For the purpose of time update at a time interval.
     * @see Runnable
     */
    private final Runnable mTicker = new Runnable() {
        /**
         * {@inheritDoc} 
         */
        public void run() {
            // Every time read in this view goes through TimeCorrectInfo, so the ticker, the DST
            // check and the initial setup agree.
            long now = TimeCorrectInfo.getInstance().currentTimeMillis();
            if ((mDSTCityInfo != null) && (mTime != null)) {
                // mTime moves first so that a date notification raised by updateTimeZone already
                // carries the new time.
                mTime.setTimeInMillis(now);                                         //set time.
                // Minute buckets differ at most once a minute, so the DST check runs about once a
                // minute, e.g. 125000 against 119000 gives 2 and 1. Because mBeforeTime starts at
                // 0, the first tick always checks.
                if (((now / (ONE_MINUTE)) - (mBeforeTime / (ONE_MINUTE))) != 0) {
                    updateTimeZone();                                               //Update timezone.
                }
                //Compare the the date and previous the date.
                long day = mTime.get(Calendar.DAY_OF_YEAR);
                //Processing because it has changed the day.
                if (day != mBeforeDayOfYear) {
                    // The day is read after any zone change, so it reflects the new zone.
                    // DAY_OF_YEAR starts at 1 while mBeforeDayOfYear starts at 0, so the first
                    // tick always notifies. A year end (365 or 366 to 1) also counts as a change.
                    notifyOnDateChanged();
                }
                mBeforeDayOfYear = day;                                             //store the day.
            }
            // The next tick is aligned to the next whole second, e.g. a remainder of 300 ms waits
            // 700 ms.
            mBeforeTime = now;                                                      //store the time.
            //Post delay of the next update request time to suppress the display blur.
            getHandler().postDelayed(mTicker, 1000 - (now % 1000));
        }
    };

    /**
     * Initialize.
     * @param context context
     */
    public DateView(Context context) {
        this(context, null);
    }

    /**
     * Initialize.
     * @param context context
     * @param attrs attributes information
     */
    public DateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Initialize.
     * @param context context
     * @param attrs attributes
     * @param defStyle default theme style 
     */
    public DateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // This built-in listener keeps the text current. It is added first, so it runs before
        // listeners added later. The English "E.M/dd" pattern gives text like "Tue.3/05".
        addListener(new IOnDateViewListener() {
            /**
             * {@inheritDoc} 
             */
            @Override
            public void onDateChanged(Calendar time) {
                // The formatter takes the calendar's time zone, so the text shows the city's date.
                mDateFormat.setCalendar(time);
                String text = mDateFormat.format(time.getTime());
                setText(text);
            }
        });
    }

    /**
     * Set DST settings information.
     * @param info DST settings information
     * @param deviceType Model information
     */
    public void setDSTCityInfo(DSTCityInfo info, GshockplusUtil.DeviceType deviceType) {
        // A null info leaves the text and time zone as they were, and the ticker then stops
        // touching mTime.
        mDSTCityInfo = info;
        mDeviceType = deviceType;
        if (info != null) {
            // The summer flag must be set before setTimeZone, which reads it to pick the offset.
            setSummerTime(mDSTCityInfo.isSummerTime(TimeCorrectInfo.getInstance().currentTimeMillis(), mDeviceType));
            CityInfo cityInfo = mDSTCityInfo.getCityInfo();
            setTimeZone(cityInfo.getTimeZoneString(mDeviceType), cityInfo.getDstDiff(mDeviceType));
            //Update day.
            notifyOnDateChanged();
        }
    }

    /**
     * Update time zone.
     * (Update only when DST is switched.)
     */
    public synchronized void updateTimeZone() {
        // Nothing changes unless the DST state has flipped, which keeps the per-minute call from
        // the ticker cheap.
        if (mDSTCityInfo != null) {
            long currentTime = TimeCorrectInfo.getInstance().currentTimeMillis();
            //Determine whether the time of daylight saving time.
            boolean summerTime = mDSTCityInfo.isSummerTime(currentTime, mDeviceType);
            if (mIsEnabledSummerTime != summerTime) {
                //Set the summer time flag.
                setSummerTime(summerTime);
                CityInfo cityInfo = mDSTCityInfo.getCityInfo();
                setTimeZone(cityInfo.getTimeZoneString(mDeviceType), cityInfo.getDstDiff(mDeviceType));
                //Update day.
                notifyOnDateChanged();
            }
        }
    }

    /**
     * Add to the listener.
     * @param listener listener
     */
    public void addListener(IOnDateViewListener listener) {
        mListeners.add(listener);
    }

    /**
     * Delete the listener.
     * @param listener listener
     */
    public void removeListener(IOnDateViewListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Update day.
     */
    private void notifyOnDateChanged() {
        // Listeners get a copy, so changes they make to it do not move mTime.
        Calendar time = (Calendar) mTime.clone();
        // Iterate over a copy so listeners can be added or removed meanwhile.
        List<IOnDateViewListener> list = new ArrayList<IOnDateViewListener>(mListeners);
        //Update day.
        for (IOnDateViewListener listener : list) {
            listener.onDateChanged(time);
        }
    }
    
    /**
     * Set the time zone.
     * @param timeZone time zone(ex,"GMT+09:00")
     * @param dstDiff difference between the location of the summer time and winter
     */
    private void setTimeZone(String timeZone, int dstDiff) {
        // In summer time the city offset is shifted by dstDiff and turned back into a GMT zone
        // string. Otherwise the given string is used as is.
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
     * @see ClippedTextView#onAttachedToWindow()
     * @see Runnable
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // mAttached keeps repeated attach calls from starting a second ticker chain. run() updates
        // at once and then schedules itself.
        if (!mAttached) {
            mAttached = true;                               //attached to the window.
            mTicker.run();                                  //start the time updating.
        }
    }

    /**
     * Stop the time update at a time interval for window unmapping.
     * @see ClippedTextView#onDetachedFromWindow()
     * @see Runnable
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mAttached) {
            // Removing the callback ends the self-rescheduling chain.
            getHandler().removeCallbacks(mTicker);          //stop the time update.
            mAttached = false;                              //not attached to the window.
        }
    }
    
    /**
     * Event listener on update day.
     */
    public static interface IOnDateViewListener {
        /**
         * Event on update day.
         * @param time Calendar information
         */
        void onDateChanged(Calendar time);
    }
}
