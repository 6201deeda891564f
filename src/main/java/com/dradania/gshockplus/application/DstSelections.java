/*
 * Loads the DST selection table into 4-byte rows of number, time zone and DST shift in
 * quarter-hours, and rule, and validates a downloaded copy of that table. loadDstSelections reads
 * the downloaded file when DstVersion reports one is in use, and falls back to the asset named by
 * the app config whenever that yields no rows. checkDstSlectionFile is stricter than load: rows
 * must be numbered consecutively, values must be in range, and the header fields must equal the
 * column sums.
 */
package com.dradania.gshockplus.application;

import com.dradania.gshockplus.airdata.AirDataConfig;
import com.dradania.gshockplus.util.FileReader;
import com.dradania.gshockplus.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lombok.SneakyThrows;

public final class DstSelections {

	private static final int DST_SELECTION_VALUE_LENGTH = 4;

	private static final int INDEX_NO = 0;
	private static final int INDEX_TIMEZONE = 1;
	private static final int INDEX_DST_DIFF = 2;
	private static final int INDEX_DST_RULE = 3;

	/**
	 * Rows are held in file order, and getData indexes by list position, which equals the row
	 * number only when rows run from 0 without gaps.
	 */
	private final List<byte[]> mData;

	public DstSelections(List<byte[]> data) {
		mData = data;
	}

	public int getSize() {
		return mData.size();
	}

	public byte[] getData(int no) {
		return mData.get(no);
	}

	@SneakyThrows
	public static DstSelections loadDstSelections(GshockplusApplicationBase app) {
		List<byte[]> data = new ArrayList<byte[]>();
		FileReader fileReader = null;

		String assetPath = app.getConfig().mDstSelectionFilePath;
		if(assetPath == null) return new DstSelections(data);

		// ダウンロードファイルから読み込み
		if(app.getDstVersion().isUseDownloadFile()) {
			File file = AirDataConfig.DstFile.SELECTION.getFile(app);
			if (file.exists()) {
				try {
					fileReader = FileReader.createFromFile(file);
					load(fileReader, data);
				} catch (IOException e) {
					Log.w(Log.Tag.OTHER, "catch:", e);
				} finally {
					if(fileReader != null) fileReader.close();
					fileReader = null;
				}
			}
		}
		// 失敗したらアセットから読み込み
		if(data.isEmpty()) {
			try {
				fileReader = FileReader.createFromAssets(app, assetPath);
				load(fileReader, data);
			} catch (IOException e) {
				Log.w(Log.Tag.OTHER, "catch:", e);
			} finally {
				if(fileReader != null) fileReader.close();
				fileReader = null;
			}
		}

		return new DstSelections(data);
	}

	/**
	 * Skips the first line, then turns each row with at least four comma-separated fields into
	 * bytes; extra fields are ignored, and rows with unparseable numbers are logged and dropped.
	 * Example: "3,5.5,1,12" becomes {3, 22, 4, 12}, since 5.5 h is 330 minutes and 330/15 = 22,
	 * and 1 h is 60 minutes and 60/15 = 4.
	 */
	private static void load(FileReader reader, List<byte[]> data) throws IOException {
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
			if (fields.length < DST_SELECTION_VALUE_LENGTH) {
				Log.w(Log.Tag.OTHER, "Unknown DST Selection data:" + line);
				continue;
			}

			try {
				byte[] array = new byte[DST_SELECTION_VALUE_LENGTH];
				String no = fields[INDEX_NO];
				String timeZone = fields[INDEX_TIMEZONE];
				String dstDiff = fields[INDEX_DST_DIFF];
				String dstRule = fields[INDEX_DST_RULE];

				array[0] = (byte)Integer.parseInt(no);
				array[1] = (byte)(parseHourToMinite(timeZone) / 15);
				array[2] = (byte)(parseHourToMinite(dstDiff) / 15);
				array[3] = (byte)Integer.parseInt(dstRule);

				data.add(array);
			} catch(NumberFormatException e) {
				Log.w(Log.Tag.OTHER, "Unknown value:" + line, e);
			}
		}
	}

	/**
	 * Converts decimal hours to rounded minutes, e.g. "-3.5" gives -210 and "5.75" gives 345. A
	 * non-number throws NumberFormatException, which both callers catch.
	 */
	private static int parseHourToMinite(String value) throws NumberFormatException {
		return Math.round(Float.parseFloat(value) * 60.0f);
	}

	@SneakyThrows
	public static boolean checkDstSlectionFile(File file) {
		if(!file.exists()) {
			Log.w(Log.Tag.OTHER, "checkDstSlectionFile() file is not found.");
			return false;
		}

		AirDataConfig.CheckFileResult result = AirDataConfig.CheckFileResult.NO_DATA;
		String line = null;

		FileReader fileReader = null;
		try {
			fileReader = FileReader.createFromFile(file);

			int[] size = new int[4];
			int[] count = new int[4];

			Arrays.fill(size, -1);
			Arrays.fill(count, 0);

			// Starts at -1 because it is incremented before the comparison, so rows must be
			// numbered 0, 1, 2 and so on. A gap or reordering is a format error.
			int checkNo = -1;

			boolean isTitle = true;
			while ((line = fileReader.readLine()) != null) {
				// 分解
				String[] fields = line.split(",");
				if (fields.length < DST_SELECTION_VALUE_LENGTH) {
					Log.w(Log.Tag.OTHER, "Unknown value:" + line);
					result = AirDataConfig.CheckFileResult.FORMAT_ERR;
					break;
				}

				if(isTitle) {
					isTitle = false;
					size[INDEX_NO] = Integer.parseInt(fields[INDEX_NO]);
					size[INDEX_TIMEZONE] = parseHourToMinite(fields[INDEX_TIMEZONE]);
					size[INDEX_DST_DIFF] = parseHourToMinite(fields[INDEX_DST_DIFF]);
					size[INDEX_DST_RULE] = Integer.parseInt(fields[INDEX_DST_RULE]);
					continue;
				}

				int no = Integer.parseInt(fields[INDEX_NO]);
				int timeZone = parseHourToMinite(fields[INDEX_TIMEZONE]);
				int dstDiff = parseHourToMinite(fields[INDEX_DST_DIFF]);
				int dstRule = Integer.parseInt(fields[INDEX_DST_RULE]);

				count[INDEX_NO] += no;
				count[INDEX_TIMEZONE] += timeZone;
				count[INDEX_DST_DIFF] += dstDiff;
				count[INDEX_DST_RULE] += dstRule;

				checkNo++;
				if(checkNo != no || no < 0 || 40 < no) {
					Log.w(Log.Tag.OTHER, "invalid no:" + line);
					result = AirDataConfig.CheckFileResult.FORMAT_ERR;
					break;
				}

				// Offsets up to 14 hours either way, in minutes.
				if(timeZone < -840 || 840 < timeZone) {
					Log.w(Log.Tag.OTHER, "invalid timezone:" + line);
					result = AirDataConfig.CheckFileResult.FORMAT_ERR;
					break;
				}

				// Allowed shifts are none, 30 minutes, 1 hour or 2 hours.
				if(!(dstDiff == 0 || dstDiff == 30 || dstDiff == 60 || dstDiff == 120)) {
					Log.w(Log.Tag.OTHER, "invalid dst-diff:" + line);
					result = AirDataConfig.CheckFileResult.FORMAT_ERR;
					break;
				}

				if(dstRule < 0 || 45 < dstRule) {
					Log.w(Log.Tag.OTHER, "invalid dst-rule:" + line);
					result = AirDataConfig.CheckFileResult.FORMAT_ERR;
					break;
				}
			}

			// Sums are compared only when a header was read and no row failed. A mismatch in any
			// one of the four columns gives SIZE_CHECK_ERR.
			if(size[0] != -1 && result != AirDataConfig.CheckFileResult.FORMAT_ERR) {
				boolean isOk = true;
				for(int ii = 0; ii < count.length; ii++) {
					isOk &= size[ii] == count[ii];
				}
				result = isOk ? AirDataConfig.CheckFileResult.SUCCESS : AirDataConfig.CheckFileResult.SIZE_CHECK_ERR;

				if(!isOk) {
					Log.w(Log.Tag.OTHER, "checkDstSlectionFile size=" + Arrays.toString(size) + ", count=" + Arrays.toString(count));
				}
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

		boolean ret = result == AirDataConfig.CheckFileResult.SUCCESS;
		Log.d(Log.Tag.OTHER, "checkDstSlectionFile() ret=" + ret);
		Log.d(Log.Tag.OTHER, "[VALD] " + file.getName() + ", result=" + result);

		return ret;
	}
}
