/*
 * Holds the decoded world map as a byte grid of region codes, together with the code constants and
 * a lookup from offset text to code. MapModelLoader fills the grid and its origin from a bitmap
 * asset. MapModel samples the grid for drawing, for placing cities and for time zone lookups.
 */
package com.dradania.watchplus.activity.edf.map;

import java.util.LinkedHashMap;
import java.util.Map;

public class MapData {

    /**
     * MapModel.getMap fills every chip with this before sampling. MapModel.getTimezone returns it
     * when it finds no nonzero cell.
     */
    public static final byte MARK_UNKNOWN = -1; // マップデータ未読み込み

    /**
     * Zero also marks cells with no zone. MapModelLoader writes it for pixel values it does not
     * recognise and for the padding rows, and MapModel.getTimezone skips zero cells while it
     * searches.
     */
    public static final byte MARK_SEA = 0x00;
    /**
     * GROUND (100) and FOCUSED (101) lie above every zone code, and zone codes run from 1 to 0x2A,
     * so display codes never collide with zone codes.
     */
    public static final byte MARK_GROUND = 0x64;
    public static final byte MARK_FOCUSED = 0x65; // 選択中タイムゾーン

    /**
     * Whole-hour codes are consecutive: -12 is 1 and each later hour adds one, so +14 is 0x1B.
     */
    public static final byte MARK_TZ_N12 = 1;
    public static final byte MARK_TZ_N11 = 2;
    public static final byte MARK_TZ_N10 = 3;
    public static final byte MARK_TZ_N9  = 4;
    public static final byte MARK_TZ_N8  = 5;
    public static final byte MARK_TZ_N7  = 6;
    public static final byte MARK_TZ_N6  = 7;
    public static final byte MARK_TZ_N5  = 8;
    public static final byte MARK_TZ_N4  = 9;
    public static final byte MARK_TZ_N3  = 0x0A;
    public static final byte MARK_TZ_N2  = 0x0B;
    public static final byte MARK_TZ_N1  = 0x0C;
    public static final byte MARK_TZ_0   = 0x0D;
    public static final byte MARK_TZ_1   = 0x0E;
    public static final byte MARK_TZ_2   = 0x0F;
    public static final byte MARK_TZ_3   = 0x10;
    public static final byte MARK_TZ_4   = 0x11;
    public static final byte MARK_TZ_5   = 0x12;
    public static final byte MARK_TZ_6   = 0x13;
    public static final byte MARK_TZ_7   = 0x14;
    public static final byte MARK_TZ_8   = 0x15;
    public static final byte MARK_TZ_9   = 0x16;
    public static final byte MARK_TZ_10  = 0x17;
    public static final byte MARK_TZ_11  = 0x18;
    public static final byte MARK_TZ_12  = 0x19;
    public static final byte MARK_TZ_13  = 0x1A;
    public static final byte MARK_TZ_14  = 0x1B;

    /**
     * Fractional offsets continue from 0x1C but do not follow offset order: +08:30 takes the last
     * code, 0x2A, after +12:45.
     */
    public static final byte MARK_TZ_N9_H  = 0x1C; // -09:30
    public static final byte MARK_TZ_N4_H  = 0x1D; // -04:30
    public static final byte MARK_TZ_N3_H  = 0x1E; // -03:30
    public static final byte MARK_TZ_3_H   = 0x1F; // +03:30
    public static final byte MARK_TZ_4_H   = 0x20; // +04:30
    public static final byte MARK_TZ_5_H   = 0x21; // +05:30
    public static final byte MARK_TZ_5_3Q  = 0x22; // +05:45
    public static final byte MARK_TZ_6_H   = 0x23; // +06:30
    public static final byte MARK_TZ_8_3Q  = 0x24; // +08:45
    public static final byte MARK_TZ_9_H   = 0x25; // +09:30
    public static final byte MARK_TZ_10_H  = 0x26; // +10:30
    public static final byte MARK_TZ_11_H  = 0x27; // +11:30
    public static final byte MARK_TZ_12_H  = 0x28; // +12:30
    public static final byte MARK_TZ_12_3Q = 0x29; // +12:45
    public static final byte MARK_TZ_8_H   = 0x2A; // +08:30
    /**
     * An insertion-ordered map from offset text to code. Positive offsets appear both bare and
     * with "+", so "5:30" and "+5:30" both give 0x21; zero has "0" and "+0" but no "-0". Other
     * formats such as "05:30" are absent, so a lookup for them returns null.
     */
    public static final Map<String, Byte> TIME_ZONE_MAP;
    static {
        final LinkedHashMap<String, Byte> tzMap = new LinkedHashMap<>();
        tzMap.put("-12", MARK_TZ_N12);
        tzMap.put("-11", MARK_TZ_N11);
        tzMap.put("-10", MARK_TZ_N10);
        tzMap.put("-9",  MARK_TZ_N9);
        tzMap.put("-8",  MARK_TZ_N8);
        tzMap.put("-7",  MARK_TZ_N7);
        tzMap.put("-6",  MARK_TZ_N6);
        tzMap.put("-5",  MARK_TZ_N5);
        tzMap.put("-4",  MARK_TZ_N4);
        tzMap.put("-3",  MARK_TZ_N3);
        tzMap.put("-2",  MARK_TZ_N2);
        tzMap.put("-1",  MARK_TZ_N1);
        tzMap.put("0",   MARK_TZ_0);
        tzMap.put("1",   MARK_TZ_1);
        tzMap.put("2",   MARK_TZ_2);
        tzMap.put("3",   MARK_TZ_3);
        tzMap.put("4",   MARK_TZ_4);
        tzMap.put("5",   MARK_TZ_5);
        tzMap.put("6",   MARK_TZ_6);
        tzMap.put("7",   MARK_TZ_7);
        tzMap.put("8",   MARK_TZ_8);
        tzMap.put("9",   MARK_TZ_9);
        tzMap.put("10",  MARK_TZ_10);
        tzMap.put("11",  MARK_TZ_11);
        tzMap.put("12",  MARK_TZ_12);
        tzMap.put("13",  MARK_TZ_13);
        tzMap.put("14",  MARK_TZ_14);
        tzMap.put("-9:30",  MARK_TZ_N9_H);
        tzMap.put("-4:30",  MARK_TZ_N4_H);
        tzMap.put("-3:30",  MARK_TZ_N3_H);
        tzMap.put("3:30",   MARK_TZ_3_H);
        tzMap.put("4:30",   MARK_TZ_4_H);
        tzMap.put("5:30",   MARK_TZ_5_H);
        tzMap.put("5:45",   MARK_TZ_5_3Q);
        tzMap.put("6:30",   MARK_TZ_6_H);
        tzMap.put("8:30",   MARK_TZ_8_H);
        tzMap.put("8:45",   MARK_TZ_8_3Q);
        tzMap.put("9:30",   MARK_TZ_9_H);
        tzMap.put("10:30",  MARK_TZ_10_H);
        tzMap.put("11:30",  MARK_TZ_11_H);
        tzMap.put("12:30",  MARK_TZ_12_H);
        tzMap.put("12:45",  MARK_TZ_12_3Q);
        tzMap.put("+0",   MARK_TZ_0);
        tzMap.put("+1",   MARK_TZ_1);
        tzMap.put("+2",   MARK_TZ_2);
        tzMap.put("+3",   MARK_TZ_3);
        tzMap.put("+4",   MARK_TZ_4);
        tzMap.put("+5",   MARK_TZ_5);
        tzMap.put("+6",   MARK_TZ_6);
        tzMap.put("+7",   MARK_TZ_7);
        tzMap.put("+8",   MARK_TZ_8);
        tzMap.put("+9",   MARK_TZ_9);
        tzMap.put("+10",  MARK_TZ_10);
        tzMap.put("+11",  MARK_TZ_11);
        tzMap.put("+12",  MARK_TZ_12);
        tzMap.put("+13",  MARK_TZ_13);
        tzMap.put("+14",  MARK_TZ_14);
        tzMap.put("+3:30",  MARK_TZ_3_H);
        tzMap.put("+4:30",  MARK_TZ_4_H);
        tzMap.put("+5:30",  MARK_TZ_5_H);
        tzMap.put("+5:45",  MARK_TZ_5_3Q);
        tzMap.put("+6:30",  MARK_TZ_6_H);
        tzMap.put("+8:30",  MARK_TZ_8_H);
        tzMap.put("+8:45",  MARK_TZ_8_3Q);
        tzMap.put("+9:30",  MARK_TZ_9_H);
        tzMap.put("+10:30", MARK_TZ_10_H);
        tzMap.put("+11:30", MARK_TZ_11_H);
        tzMap.put("+12:30", MARK_TZ_12_H);
        tzMap.put("+12:45", MARK_TZ_12_3Q);
        TIME_ZONE_MAP = tzMap;
    }

    public final int mWidth;
    public final int mHeight;
    /**
     * A row-major grid of width * height cells. Cell (x, y) sits at index y * mWidth + x, which is
     * the layout every reader in MapModel uses.
     */
    public final byte[] mMap;

    /**
     * MapModelLoader sets both values: mOriginX is the column for longitude 0, and mOriginY is the
     * row that latitude 0 projects to in MapModel.convertLocationToCoord.
     */
    public int mOriginX;
    public int mOriginY;

    public MapData(final int width, final int height) {
        this.mWidth = width;
        this.mHeight = height;
        this.mMap = new byte[width * height];
    }

}
