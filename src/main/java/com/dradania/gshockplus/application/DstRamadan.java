/*
 * Holds a table of time windows, one row per line of a comma-separated file, each keyed by a DST
 * rule number and giving a start and end year, month, day, hour and minute, and answers whether an
 * instant falls inside a window for a given rule. loadDstRamadan fills the table from a downloaded
 * file when the DST version allows it and falls back to a bundled asset when that gives no rows;
 * loadDstRamadanFromFile reads one given file with no fallback. Both go through load, which skips
 * the header line and drops malformed rows. checkDstRamadanFile validates a file on its own, using
 * the header line as per-column checksums, while checkDstRamadanPeriod passes each loaded row to a
 * DstRules instance for a UTC consistency check.
 */
package com.dradania.gshockplus.application;

import com.dradania.gshockplus.airdata.AirDataConfig;
import com.dradania.gshockplus.gts.TimeCorrectInfo;
import com.dradania.gshockplus.util.FileReader;
import com.dradania.gshockplus.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * The constructor keeps the list it is given as is, so rows added to that list later by the caller
 * are seen by every query.
 */
public final class DstRamadan {

    /**
     * Column positions shared by the CSV text and the parsed int[] rows, so row[i] always holds
     * the value of CSV column i.
     */
    private static final int INDEX_DST_RULE = 0;
    private static final int INDEX_START_YEAR = 1;
    private static final int INDEX_START_MONTH = 2;
    private static final int INDEX_START_DAY = 3;
    private static final int INDEX_START_HOUR = 4;
    private static final int INDEX_START_MINUTE = 5;
    private static final int INDEX_END_YEAR = 6;
    private static final int INDEX_END_MONTH = 7;
    private static final int INDEX_END_DAY = 8;
    private static final int INDEX_END_HOUR = 9;
    private static final int INDEX_END_MINUTE = 10;
    /**
     * Minimum number of columns per line; load skips shorter lines, checkDstRamadanFile rejects
     * them, and any extra columns are ignored.
     */
    private static final int DST_RAMADAN_VALUE_LENGTH = 11;

    private static final CharSequence FORMAT = "yyyy\u5e74MM\u6708dd\u65e5 E\u66dc\u65e5 HH:mm z";

    /**
     * Each element is an int[11] in column order; the list is empty when no file could be read or
     * no line parsed.
     */
    private final List<int[]> mData;

    public DstRamadan(final List<int[]> data) {
        mData = data;
    }

    /**
     * Walks every row whose rule equals dst, builds its start and end in timeZone, moves the start
     * earlier by offset minutes, and returns true for the first window that strictly contains
     * time; false if no row matches.
     */
    public boolean isRamadan(final int dst, final TimeZone timeZone, final long time, final int offset) {
        //判定対象日時
        final Calendar targetCal = TimeCorrectInfo.getCommonCalendar(timeZone, time);
        //断食開始日時
        final Calendar start = TimeCorrectInfo.getCommonCalendar(timeZone);
        // Seconds and milliseconds are cleared once here; the loop sets only year to minute, so
        // every window boundary falls on a whole minute.
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        //断食終了日時
        final Calendar end = TimeCorrectInfo.getCommonCalendar(timeZone);
        end.set(Calendar.SECOND, 0);
        end.set(Calendar.MILLISECOND, 0);

        // Rows are not sorted or indexed, so every row is visited until a hit.
        for (final int[] row : mData) {
            if (dst != row[INDEX_DST_RULE]) {
                continue;
            }

            start.set(Calendar.YEAR, row[INDEX_START_YEAR]);
            // The file uses months 1 to 12 while Calendar months start at 0, so a file value of 3
            // becomes Calendar.MARCH.
            start.set(Calendar.MONTH, row[INDEX_START_MONTH] - 1 + Calendar.JANUARY);
            start.set(Calendar.DATE, row[INDEX_START_DAY]);
            start.set(Calendar.HOUR_OF_DAY, row[INDEX_START_HOUR]);
            start.set(Calendar.MINUTE, row[INDEX_START_MINUTE]);

            end.set(Calendar.YEAR, row[INDEX_END_YEAR]);
            end.set(Calendar.MONTH, row[INDEX_END_MONTH] - 1 + Calendar.JANUARY);
            end.set(Calendar.DATE, row[INDEX_END_DAY]);
            end.set(Calendar.HOUR_OF_DAY, row[INDEX_END_HOUR]);
            end.set(Calendar.MINUTE, row[INDEX_END_MINUTE]);

            //offsetを戻しておく
            final long startTimeInMillis = start.getTimeInMillis();
            // Only the start is shifted; the end stays as listed. With offset 60, a start of 00:00
            // becomes 23:00 on the previous day, and a negative offset moves the start later
            // instead.
            start.setTimeInMillis(startTimeInMillis - TimeUnit.MINUTES.toMillis(offset));

            if (isRamadan(targetCal, start, end)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Both comparisons are strict, so an instant exactly equal to the start or the end is outside
     * the window.
     */
    private static boolean isRamadan(final Calendar targetCal, final Calendar start, final Calendar end) {
        return targetCal.after(start) && targetCal.before(end);
    }

    /**
     * Builds each row's window in UTC with no offset and asks utcDstRules to accept it, passing
     * the row text for its messages; it stops at the first rejected row, and an empty table gives
     * true.
     */
    public boolean checkDstRamadanPeriod(DstRules utcDstRules) {
        boolean ret = true;

        //断食開始日時
        final Calendar start = TimeCorrectInfo.getCommonCalendarUTC();
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        //断食終了日時
        final Calendar end = TimeCorrectInfo.getCommonCalendarUTC();
        end.set(Calendar.SECOND, 0);
        end.set(Calendar.MILLISECOND, 0);

        for (final int[] row : mData) {
            int dst = row[INDEX_DST_RULE];

            start.set(Calendar.YEAR, row[INDEX_START_YEAR]);
            start.set(Calendar.MONTH, row[INDEX_START_MONTH] - 1 + Calendar.JANUARY);
            start.set(Calendar.DATE, row[INDEX_START_DAY]);
            start.set(Calendar.HOUR_OF_DAY, row[INDEX_START_HOUR]);
            start.set(Calendar.MINUTE, row[INDEX_START_MINUTE]);

            end.set(Calendar.YEAR, row[INDEX_END_YEAR]);
            end.set(Calendar.MONTH, row[INDEX_END_MONTH] - 1 + Calendar.JANUARY);
            end.set(Calendar.DATE, row[INDEX_END_DAY]);
            end.set(Calendar.HOUR_OF_DAY, row[INDEX_END_HOUR]);
            end.set(Calendar.MINUTE, row[INDEX_END_MINUTE]);

            // One rejected row makes the whole table fail, so later rows are not checked.
            if (!utcDstRules.checkDstRamadanPeriod(dst, start, end, Arrays.toString(row))) {
                ret = false;
                break;
            }
        }

        Log.d(Log.Tag.OTHER, "checkDstRamadanPeriod() ret=" + ret);
        Log.d(Log.Tag.OTHER, "[VALD] " + AirDataConfig.DstFile.RAMADAN.getFileName()
                + ", result=" + (ret ? AirDataConfig.CheckFileResult.SUCCESS : AirDataConfig.CheckFileResult.FORMAT_ERR));

        return ret;
    }

    /**
     * Returns an empty table when no asset path is configured, without looking for a downloaded
     * file either.
     */
    public static DstRamadan loadDstRamadan(GshockplusApplicationBase context) {
        List<int[]> list = new ArrayList<>();

        final String ramadanFilePath = context.getConfig().mDstRamadanFilePath;
        if (ramadanFilePath == null) {
            return new DstRamadan(list);
        }

        //ダウンロードファイルがある場合は、そちらを優先する
        substitution:
        if (context.getDstVersion().isUseDownloadFile()) {
            // The labeled block lets a missing download file jump straight to the asset fallback
            // below.
            final File downloadFile = AirDataConfig.DstFile.RAMADAN.getFile(context);
            if (!downloadFile.exists()) {
                break substitution;
            }

            FileReader reader = null;
            try {
                reader = FileReader.createFromFile(downloadFile);
                // Rows parsed before an IOException stay in the list, so a download that gave at
                // least one row blocks the fallback even if it was cut short.
                load(reader, list);
            } catch (final IOException e) {
                Log.w(Log.Tag.OTHER, "catch:", e);
                //なにもしない。
            } finally {
                if (reader != null) {
                    reader.close();
                }
            }
        }

        // The asset is read when downloads are not in use, the download file is missing, or it
        // gave no valid rows.
        if (list.isEmpty()) {
            FileReader reader = null;
            try {
                reader = FileReader.createFromAssets(context, ramadanFilePath);
                load(reader, list);
            } catch (final IOException e) {
                Log.w(Log.Tag.OTHER, "catch:", e);
                //なにもしない。
            } finally {
                if (reader != null) {
                    reader.close();
                }
            }
        }

        return new DstRamadan(list);
    }

    /**
     * Unlike loadDstRamadan there is no fallback: a missing file gives an empty table, and after
     * an IOException the rows parsed so far are returned.
     */
    public static DstRamadan loadDstRamadanFromFile(GshockplusApplicationBase application, File ramadanFile) {
        List<int[]> list = new ArrayList<>();

        if (ramadanFile.exists()) {
            FileReader reader = null;
            try {
                reader = FileReader.createFromFile(ramadanFile);
                load(reader, list);
                return new DstRamadan(list);
            } catch (final IOException e) {
                Log.w(Log.Tag.OTHER, "catch:", e);
                //なにもしない。
            } finally {
                if (reader != null) {
                    reader.close();
                }
            }
        }

        return new DstRamadan(list);
    }

    /**
     * Appends one int[] per valid data line to list; the first line is skipped as a header, short
     * or non-numeric lines are logged and skipped, and an IOException from the reader is passed to
     * the caller.
     */
    private static void load(final FileReader reader, final List<int[]> list) throws IOException {
        boolean isFirstLine = true;
        while (true) {
            final String line = reader.readLine();
            if (line == null) {
                break;
            }

            if (isFirstLine) {
                isFirstLine = false;
                continue;
            }

            // String.split drops trailing empty strings, so a line whose last columns are empty
            // counts as short; a value with spaces around it fails parseInt.
            final String[] dataArray = line.split(",");

            // CSVファイル列数チェック
            if (dataArray.length < DST_RAMADAN_VALUE_LENGTH) {
                Log.w(Log.Tag.OTHER, "Unknown DST Ramadan data:" + line);
                continue;
            }

            try {
                list.add(new int[]{
                        Integer.parseInt(dataArray[INDEX_DST_RULE]),
                        Integer.parseInt(dataArray[INDEX_START_YEAR]),
                        Integer.parseInt(dataArray[INDEX_START_MONTH]),
                        Integer.parseInt(dataArray[INDEX_START_DAY]),
                        Integer.parseInt(dataArray[INDEX_START_HOUR]),
                        Integer.parseInt(dataArray[INDEX_START_MINUTE]),
                        Integer.parseInt(dataArray[INDEX_END_YEAR]),
                        Integer.parseInt(dataArray[INDEX_END_MONTH]),
                        Integer.parseInt(dataArray[INDEX_END_DAY]),
                        Integer.parseInt(dataArray[INDEX_END_HOUR]),
                        Integer.parseInt(dataArray[INDEX_END_MINUTE])
                });
            } catch (final NumberFormatException e) {
                Log.w(Log.Tag.OTHER, "Unknown value:" + line, e);
            }
        }
    }

    /**
     * Validates a file without keeping its rows: every data line must have 11 integer columns in
     * range, and the header line must hold, column by column, the sum of that column over all data
     * lines. Returns true only for SUCCESS.
     */
    public static boolean checkDstRamadanFile(File ramadanFile) {
        if (!ramadanFile.exists()){
            Log.w(Log.Tag.OTHER, "checkDstRamadanFile() file is not found.");
            return false;
        }

        boolean ret;
        // Stays NO_DATA when the file is empty or an IOException stops the read, and both give
        // false.
        AirDataConfig.CheckFileResult result = AirDataConfig.CheckFileResult.NO_DATA;

        FileReader reader = null;
        String line = null;
        try {
            reader = FileReader.createFromFile(ramadanFile);
            int[] size = new int[DST_RAMADAN_VALUE_LENGTH];
            int[] count = new int[DST_RAMADAN_VALUE_LENGTH];
            // A value of -1 in size marks that no header was read; only the first column is tested
            // for this later.
            Arrays.fill(size, -1); // 全てに-1を設定する
            Arrays.fill(count, 0); // 全てに0を設定する
            boolean isFirstLine = true;

            while (true) {
                line = reader.readLine();
                if (line == null) {
                    break;
                }

                final String[] dataArray = line.split(",");
                final int len = dataArray.length;
                // CSVファイル列数チェック
                if (len < DST_RAMADAN_VALUE_LENGTH) {
                    Log.w(Log.Tag.OTHER, "Unknown value:" + line);
                    result = AirDataConfig.CheckFileResult.FORMAT_ERR;
                    break;
                }

                try {
                    // 先頭行は各列の合計値
                    if (isFirstLine) {
                        size[INDEX_DST_RULE] = Integer.parseInt(dataArray[INDEX_DST_RULE]);
                        size[INDEX_START_YEAR] = Integer.parseInt(dataArray[INDEX_START_YEAR]);
                        size[INDEX_START_MONTH] = Integer.parseInt(dataArray[INDEX_START_MONTH]);
                        size[INDEX_START_DAY] = Integer.parseInt(dataArray[INDEX_START_DAY]);
                        size[INDEX_START_HOUR] = Integer.parseInt(dataArray[INDEX_START_HOUR]);
                        size[INDEX_START_MINUTE] = Integer.parseInt(dataArray[INDEX_START_MINUTE]);
                        size[INDEX_END_YEAR] = Integer.parseInt(dataArray[INDEX_END_YEAR]);
                        size[INDEX_END_MONTH] = Integer.parseInt(dataArray[INDEX_END_MONTH]);
                        size[INDEX_END_DAY] = Integer.parseInt(dataArray[INDEX_END_DAY]);
                        size[INDEX_END_HOUR] = Integer.parseInt(dataArray[INDEX_END_HOUR]);
                        size[INDEX_END_MINUTE] = Integer.parseInt(dataArray[INDEX_END_MINUTE]);
                        isFirstLine = false;
                        continue;
                    }
                    int dst = Integer.parseInt(dataArray[INDEX_DST_RULE]);
                    int startYear = Integer.parseInt(dataArray[INDEX_START_YEAR]);
                    int startMonth = Integer.parseInt(dataArray[INDEX_START_MONTH]);
                    int startDay = Integer.parseInt(dataArray[INDEX_START_DAY]);
                    int startHour = Integer.parseInt(dataArray[INDEX_START_HOUR]);
                    int startMinute = Integer.parseInt(dataArray[INDEX_START_MINUTE]);
                    int endYear = Integer.parseInt(dataArray[INDEX_END_YEAR]);
                    int endMonth = Integer.parseInt(dataArray[INDEX_END_MONTH]);
                    int endDay = Integer.parseInt(dataArray[INDEX_END_DAY]);
                    int endHour = Integer.parseInt(dataArray[INDEX_END_HOUR]);
                    int endMinute = Integer.parseInt(dataArray[INDEX_END_MINUTE]);
                    // Sums are added before the range checks. With two data rows whose rule values
                    // are 3 and 5, the header's first column must read 8.
                    count[0] = count[0] + dst;
                    count[1] = count[1] + startYear;
                    count[2] = count[2] + startMonth;
                    count[3] = count[3] + startDay;
                    count[4] = count[4] + startHour;
                    count[5] = count[5] + startMinute;
                    count[6] = count[6] + endYear;
                    count[7] = count[7] + endMonth;
                    count[8] = count[8] + endDay;
                    count[9] = count[9] + endHour;
                    count[10] = count[10] + endMinute;
                    // DST ルール値(dst:1～40以外は異常値)
                    if (dst < 1 || 40 < dst) {
                        Log.w(Log.Tag.OTHER, "invalid dst-rule:" + line);
                        result = AirDataConfig.CheckFileResult.FORMAT_ERR;
                        break;
                    }
                    // startYear:2000～2099以外は異常値
                    if (startYear < 2000 || 2099 < startYear) {
                        Log.w(Log.Tag.OTHER, "invalid end-year:" + line);
                        result = AirDataConfig.CheckFileResult.FORMAT_ERR;
                        break;
                    }
                    // startMonth:1～12以外は異常値
                    if (startMonth < 1 || 12 < startMonth) {
                        Log.w(Log.Tag.OTHER, "invalid end-month:" + line);
                        result = AirDataConfig.CheckFileResult.FORMAT_ERR;
                        break;
                    }
                    // startDay:1～31以外は異常値
                    if (startDay < 1 || 31 < startDay) {
                        Log.w(Log.Tag.OTHER, "invalid end-day:" + line);
                        result = AirDataConfig.CheckFileResult.FORMAT_ERR;
                        break;
                    }
                    // startHour:0～23以外は異常値
                    if (startHour < 0 || 23 < startHour) {
                        Log.w(Log.Tag.OTHER, "invalid end-hour:" + line);
                        result = AirDataConfig.CheckFileResult.FORMAT_ERR;
                        break;
                    }
                    // startMinute:0～59以外は異常値
                    if (startMinute < 0 || 59 < startMinute) {
                        Log.w(Log.Tag.OTHER, "invalid end-minute:" + line);
                        result = AirDataConfig.CheckFileResult.FORMAT_ERR;
                        break;
                    }
                    // endYear:2000～2099以外は異常値
                    if (endYear < 2000 || 2099 < endYear) {
                        Log.w(Log.Tag.OTHER, "invalid start-year:" + line);
                        result = AirDataConfig.CheckFileResult.FORMAT_ERR;
                        break;
                    }
                    // endMonth:1～12以外は異常値
                    if (endMonth < 1 || 12 < endMonth) {
                        Log.w(Log.Tag.OTHER, "invalid start-month:" + line);
                        result = AirDataConfig.CheckFileResult.FORMAT_ERR;
                        break;
                    }
                    // endDay:1～31以外は異常値
                    if (endDay < 1 || 31 < endDay) {
                        Log.w(Log.Tag.OTHER, "invalid start-day:" + line);
                        result = AirDataConfig.CheckFileResult.FORMAT_ERR;
                        break;
                    }
                    // endHour:0～23以外は異常値
                    if (endHour < 0 || 23 < endHour) {
                        Log.w(Log.Tag.OTHER, "invalid start-hour:" + line);
                        result = AirDataConfig.CheckFileResult.FORMAT_ERR;
                        break;
                    }
                    // endMinute:0～59以外は異常値
                    if (endMinute < 0 || 59 < endMinute) {
                        Log.w(Log.Tag.OTHER, "invalid start-minute:" + line);
                        result = AirDataConfig.CheckFileResult.FORMAT_ERR;
                        break;
                    }
                } catch (final NumberFormatException e) {
                    // 数値変換エラー
                    Log.w(Log.Tag.OTHER, "Unknown value:" + line, e);
                    result = AirDataConfig.CheckFileResult.FORMAT_ERR;
                    break;
                }
            }

            // 先頭行の合計値と各列の合計を照合する
            if (size[INDEX_DST_RULE] != -1 && result != AirDataConfig.CheckFileResult.FORMAT_ERR) {
                boolean correct = true;
                for (int i = 0; i < DST_RAMADAN_VALUE_LENGTH; i++) {
                    // The non-short-circuit & evaluates every column, so the log below shows the
                    // full size and count arrays.
                    correct = correct & (size[i] == count[i]);
                }
                result = correct ? AirDataConfig.CheckFileResult.SUCCESS : AirDataConfig.CheckFileResult.SIZE_CHECK_ERR;
                if (!correct) {
                    Log.w(Log.Tag.OTHER, "checkDstRamadanFile size=" + Arrays.toString(size) +", count=" + Arrays.toString(count));
                }
            }
        } catch (final NumberFormatException e) {
            // 数値変換エラー
            Log.w(Log.Tag.OTHER, "Unknown value:" + line, e);
            result = AirDataConfig.CheckFileResult.FORMAT_ERR;
        } catch (final IOException e) {
            // An IOException leaves result as it was, normally NO_DATA, so the file is reported as
            // failing.
            Log.w(Log.Tag.OTHER, "catch:", e);
            //なにもしない。
        } finally {
            if (reader != null){
                reader.close();
            }
        }
        // NO_DATA, FORMAT_ERR and SIZE_CHECK_ERR all return false; only matching checksums give
        // true.
        ret = result == AirDataConfig.CheckFileResult.SUCCESS;

        Log.d(Log.Tag.OTHER, "checkDstRamadanFile() ret=" + ret);
        Log.d(Log.Tag.OTHER, "[VALD] " + ramadanFile.getName() + ", result=" + result);

        return ret;
    }
}
