/*
 * Reads the DST data version: an app version number, a watch version passed through
 * BleUtil.toBCDFromInt, and a display string. loadDstVersion requires the asset copy named by the
 * app config and replaces it with a downloaded copy when that file exists and parses. The
 * isUseDownloadFile flag of the result is what DstSelections.loadDstSelections checks to choose
 * its source. checkDstVersionFile validates a downloaded version file against its own header and
 * returns its app version, or -1.
 */
package com.dradania.gshockplus.application;

import com.dradania.gshockplus.airdata.AirDataConfig;
import com.dradania.gshockplus.ble.common.BleUtil;
import com.dradania.gshockplus.util.FileReader;
import com.dradania.gshockplus.util.Log;

import java.io.File;
import java.io.IOException;

import lombok.SneakyThrows;

public final class DstVersion {

	private static final int MIN_LENGTH = 3;

	private static final int INDEX_APP_VERSION = 0;
	private static final int INDEX_WATCH_VERSION = 1;
	private static final int INDEX_DISP_VERSION = 2;

	/**
	 * True only for a version read from the downloaded file, never for the asset copy.
	 */
	private final boolean mUseDownloadFile;
	private final int mAppVersion;
	private final int mWatchVersion;
	private final String mDispVersion;

	private DstVersion(boolean useDownloadFile, int appVersion,
			int watchVersion, String dispVersion) {
		mUseDownloadFile = useDownloadFile;
		mAppVersion = appVersion;
		mWatchVersion = watchVersion;
		mDispVersion = dispVersion;
	}

	public boolean isUseDownloadFile() {
		return mUseDownloadFile;
	}

	public int getAppVersion() {
		return mAppVersion;
	}

	public int getWatchVersion() {
		return mWatchVersion;
	}

	public String getDisplayVersion() {
		return mDispVersion;
	}

	@SneakyThrows
	public static DstVersion loadDstVersion(GshockplusApplicationBase app) {
		DstVersion version = null;

		String assetPath = app.getConfig().mDstVersionFilePath;
		if(assetPath == null) {
			throw new RuntimeException("not found Dst Version file.");
		}

		FileReader fileReader = null;
		try {
			fileReader = FileReader.createFromAssets(app, assetPath);
			version = load(fileReader, false);
		} catch(IOException e) {
			Log.w(Log.Tag.OTHER, "catch:", e);
		} finally {
			if(fileReader != null) fileReader.close();
			fileReader = null;
		}
		if(version == null) {
			throw new RuntimeException("Dst Version file is broken.");
		}

		// ダウンロードファイルから上書き
		File file = AirDataConfig.DstFile.VERSION.getFile(app);
		if (file.exists()) {
			try {
				fileReader = FileReader.createFromFile(file);
				DstVersion downloadVersion = load(fileReader, true);
				if(downloadVersion != null) {
					version = downloadVersion;
				}
			} catch (IOException e) {
				Log.w(Log.Tag.OTHER, "catch:", e);
			} finally {
				if(fileReader != null) fileReader.close();
				fileReader = null;
			}
		}


		return version;
	}

	/**
	 * Skips the header and returns a version built from the first row that has at least three
	 * fields and whose first two fields parse as integers. Rows failing either test are logged and
	 * the next row is tried. Null means no row qualified.
	 */
	private static DstVersion load(FileReader reader, boolean useDownloadFile) throws IOException {
		boolean isTitle = true;

		String line;
		while ((line = reader.readLine()) != null) {
			// タイトル行は飛ばす
			if(isTitle) {
				isTitle = false;
				continue;
			}

			// 分解
			String[] fields = line.split(",");
			if (fields.length < MIN_LENGTH) {
				Log.w(Log.Tag.OTHER, "Unknown value:" + line);
				continue;
			}

			String appVersion = fields[INDEX_APP_VERSION];
			String watchVersion = fields[INDEX_WATCH_VERSION];
			String dispVersion = fields[INDEX_DISP_VERSION];

			try {
				int app = Integer.parseInt(appVersion);
				byte watch = (byte)BleUtil.toBCDFromInt(Integer.parseInt(watchVersion));

				return new DstVersion(useDownloadFile, app, watch, dispVersion);
			} catch(NumberFormatException e) {
				Log.w(Log.Tag.OTHER, "Unknown value:" + line, e);
			}
		}

		return null;
	}

	@SneakyThrows
	public static int checkDstVersionFile(File file) {
		if(!file.exists()) {
			Log.w(Log.Tag.OTHER, "checkDstVersionFile() file is not found.");
			return -1;
		}

		AirDataConfig.CheckFileResult result = AirDataConfig.CheckFileResult.NO_DATA;
		String line = null;

		int version = -1;

		FileReader fileReader = null;
		try {
			fileReader = FileReader.createFromFile(file);

			int[] size = new int[3];

			boolean isTitle = true;
			// A missing file, a header with no data row, a line with fewer than three fields, or a
			// non-integer header field all leave the version at -1.
			while ((line = fileReader.readLine()) != null) {
				// 分解
				String[] fields = line.split(",");
				if (fields.length < MIN_LENGTH) {
					Log.w(Log.Tag.OTHER, "Unknown value:" + line);
					result = AirDataConfig.CheckFileResult.FORMAT_ERR;
					break;
				}

				if(isTitle) {
					isTitle = false;
					size[INDEX_APP_VERSION] = Integer.parseInt(fields[INDEX_APP_VERSION]);
					size[INDEX_WATCH_VERSION] = Integer.parseInt(fields[INDEX_WATCH_VERSION]);
					size[INDEX_DISP_VERSION] = Integer.parseInt(fields[INDEX_DISP_VERSION]);
					continue;
				}

				int app = Integer.parseInt(fields[INDEX_APP_VERSION]);
				// The watch version is compared as the plain integer from the file, without the
				// BCD conversion that load applies.
				int watch = Integer.parseInt(fields[INDEX_WATCH_VERSION]);
				String disp = fields[INDEX_DISP_VERSION];

				boolean isOk = true;
				isOk &= size[INDEX_APP_VERSION] == app;
				isOk &= size[INDEX_WATCH_VERSION] == watch;
				isOk &= size[INDEX_DISP_VERSION] == disp.length();

				result = isOk ? AirDataConfig.CheckFileResult.SUCCESS : AirDataConfig.CheckFileResult.SIZE_CHECK_ERR;
				version = isOk ? app : -1;
				break;
			}

		} catch(NumberFormatException e) {
			Log.w(Log.Tag.OTHER, "Unknown value:" + line, e);
			result = AirDataConfig.CheckFileResult.FORMAT_ERR;
		} catch (IOException e) {
			Log.w(Log.Tag.OTHER, "catch:", e);
		} finally {
			if(fileReader != null) fileReader.close();
			fileReader = null;
		}

		Log.d(Log.Tag.OTHER, "checkDstVersionFile() ret=" + version);
		Log.d(Log.Tag.OTHER, "[VALD] " + file.getName() + ", result=" + result);

		return version;
	}
}
