package com.dradania.gshockplus.phonefinder;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import com.dradania.gshockplus.util.GshockplusPrefs;
import com.dradania.gshockplus.util.GshockplusUtil;
import com.dradania.gshockplus.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Plays the phone finder sounds: the app's own sounds, audio files at the top of the assets
 * (such as the default "Simple.mp3"), and music the user picked, given as a content URI.
 * The sound plays on the alarm stream at the phone finder volume setting.
 */
public class PhoneFinderSoundPlayer {

	/** File name endings of the sounds among the assets. */
	private static final String[] SOUND_EXTENSIONS = {".mp3", ".ogg", ".wav", ".m4a", ".aac"};

	/** Highest value of the phone finder volume setting (its seek bar runs 0 to 1000). */
	private static final float MAX_VOLUME_SETTING = 1000f;

	private final AssetManager mAssetManager;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private MediaPlayer mMediaPlayer = null;

	/** Stops the sound when its play time is over. */
	private final Runnable mStopRunnable = new Runnable() {
		@Override
		public void run() {
			Log.d(Log.Tag.OTHER, "PhoneFinderSoundPlayer play time is over");
			stop();
		}
	};

	/**
	 * @param aContext コンテキスト
	 * @param aAssetManager where the app's own sounds are read from
	 */
	public PhoneFinderSoundPlayer(Context aContext, AssetManager aAssetManager) {
		mAssetManager = aAssetManager;
	}

	/**
	 * @return the file names of the sounds at the top of the assets, sorted
	 */
	public List<String> getSoundList() {
		final List<String> list = new ArrayList<String>();
		try {
			final String[] names = mAssetManager.list("");
			if (names != null) {
				for (String name : names) {
					if (isSoundFileName(name)) {
						list.add(name);
					}
				}
			}
		} catch (IOException e) {
			Log.w(Log.Tag.FILE, "PhoneFinderSoundPlayer cannot list the assets", e);
		}
		Collections.sort(list);
		return list;
	}

	/**
	 * Gives the title of a sound: for an asset file its name without the ending ("Simple.mp3"
	 * gives "Simple"), for a content URI the title the media provider holds.
	 * @param aContext コンテキスト
	 * @param aFileName an asset file name or a content URI
	 * @param aCheckPlayable true to give "" for a sound that can no longer be opened (a removed
	 *        track), so that the caller shows its default instead
	 * @return the title, or "" when there is none
	 */
	public static String getSoundName(Context aContext, String aFileName, boolean aCheckPlayable) {
		if (TextUtils.isEmpty(aFileName)) {
			return "";
		}
		if (!GshockplusUtil.isUri(aFileName)) {
			if (aCheckPlayable) {
				try {
					aContext.getAssets().open(aFileName).close();
				} catch (IOException e) {
					return "";
				}
			}
			return removeExtension(aFileName);
		}

		final Uri uri = Uri.parse(aFileName);
		final ContentResolver resolver = aContext.getContentResolver();
		if (aCheckPlayable) {
			try {
				final AssetFileDescriptor fd = resolver.openAssetFileDescriptor(uri, "r");
				if (fd == null) {
					return "";
				}
				fd.close();
			} catch (IOException | RuntimeException e) {
				return "";
			}
		}
		String title = queryString(resolver, uri, MediaStore.MediaColumns.TITLE);
		if (TextUtils.isEmpty(title)) {
			title = removeExtension(queryString(resolver, uri, OpenableColumns.DISPLAY_NAME));
		}
		return title == null ? "" : title;
	}

	/**
	 * @return whether a sound is playing
	 */
	public synchronized boolean isPlaying() {
		try {
			return mMediaPlayer != null && mMediaPlayer.isPlaying();
		} catch (IllegalStateException e) {
			return false;
		}
	}

	/**
	 * Plays a sound from its start, stopping the one playing before. The sound repeats until
	 * aMaxPlayTime has passed, so that a short sound is heard for the whole find-me time.
	 * @param aContext コンテキスト
	 * @param aFileName an asset file name or a content URI
	 * @param aMaxPlayTime how long the sound plays (ms); 0 or less until {@link #reset(Context)}
	 */
	public synchronized void playSound(Context aContext, String aFileName, int aMaxPlayTime) {
		reset(aContext);
		if (TextUtils.isEmpty(aFileName)) {
			return;
		}
		final MediaPlayer player = new MediaPlayer();
		try {
			player.setAudioAttributes(new AudioAttributes.Builder()
					.setUsage(AudioAttributes.USAGE_ALARM)
					.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
					.build());
			if (GshockplusUtil.isUri(aFileName)) {
				player.setDataSource(aContext, Uri.parse(aFileName));
			} else {
				final AssetFileDescriptor fd = mAssetManager.openFd(aFileName);
				try {
					player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
				} finally {
					fd.close();
				}
			}
			final float volume = Math.min(Math.max(
					GshockplusPrefs.getPhoneFinderVolume(aContext), 0), (int) MAX_VOLUME_SETTING)
					/ MAX_VOLUME_SETTING;
			player.setVolume(volume, volume);
			player.setLooping(true);
			player.prepare();
			player.start();
		} catch (IOException | RuntimeException e) {
			Log.w(Log.Tag.OTHER, "PhoneFinderSoundPlayer cannot play " + aFileName, e);
			player.release();
			return;
		}
		mMediaPlayer = player;
		Log.d(Log.Tag.OTHER, "PhoneFinderSoundPlayer play " + aFileName + " for " + aMaxPlayTime);
		if (aMaxPlayTime > 0) {
			mHandler.postDelayed(mStopRunnable, aMaxPlayTime);
		}
	}

	/**
	 * Stops the sound; the player can play again.
	 * @param aContext コンテキスト
	 */
	public synchronized void reset(Context aContext) {
		stop();
	}

	/**
	 * Stops the sound and frees the player.
	 */
	public synchronized void release() {
		stop();
	}

	private synchronized void stop() {
		mHandler.removeCallbacks(mStopRunnable);
		if (mMediaPlayer != null) {
			try {
				mMediaPlayer.stop();
			} catch (IllegalStateException e) {
				// Not started: nothing to stop.
			}
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	private static boolean isSoundFileName(String aName) {
		final String lower = aName.toLowerCase(Locale.US);
		for (String extension : SOUND_EXTENSIONS) {
			if (lower.endsWith(extension)) {
				return true;
			}
		}
		return false;
	}

	private static String removeExtension(String aName) {
		if (aName == null) {
			return null;
		}
		final int dot = aName.lastIndexOf('.');
		return dot > 0 ? aName.substring(0, dot) : aName;
	}

	private static String queryString(ContentResolver aResolver, Uri aUri, String aColumn) {
		try (Cursor cursor = aResolver.query(aUri, new String[] {aColumn}, null, null, null)) {
			if (cursor != null && cursor.moveToFirst()) {
				final int index = cursor.getColumnIndex(aColumn);
				return index < 0 ? null : cursor.getString(index);
			}
		} catch (RuntimeException e) {
			Log.w(Log.Tag.FILE, "PhoneFinderSoundPlayer cannot read " + aColumn + " of " + aUri, e);
		}
		return null;
	}
}
