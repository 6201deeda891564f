package com.dradania.gshockplus.gts;

/**
 * One stored record of an accurate-time collection: the corrected ("GTS") current time at the
 * moment it was collected, as text and in milliseconds, under its database row id.
 */
public class AccurateTimeCollectLogInfo {

	/** Database row id. */
	public long mId;

	/** The corrected current time as text. */
	public String mGtsCurrentTime;

	/** The corrected current time in milliseconds since the epoch. */
	public long mGtsCurrentTimeMillis;
}
