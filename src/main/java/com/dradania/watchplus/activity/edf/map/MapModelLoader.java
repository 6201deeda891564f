/*
 * Reads the world map bitmap asset into a MapData grid padded with sea rows above and below, and
 * derives the grid origin for MapModel's projection. The static entry point delegates to the
 * single loader implementation. That loader parses the BMP header, reads rows bottom-up, converts
 * each pixel byte to a zone code, and returns null if any read fails.
 */
package com.dradania.watchplus.activity.edf.map;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

class MapModelLoader {

    private static final String TAG = Constants.TAG;

    private static final String MAP_IMG_FILE = "Map/tz_world_per25.bmp";

    private static final double DEG2RAD = Math.PI / 180.;

    /**
     * Callers receive null when the asset cannot be read.
     */
    public static MapData loadMapModelData(final Context context, final int horizon, final int height) {
        return new DefaultMapModelLoader(context).load(horizon, height);
    }

    private static interface MapModelLoaderImpl {

        MapData load(final int horizon, final int height);

    }

    private static class DefaultMapModelLoader implements MapModelLoaderImpl {

        /** マップ北端の判別緯度 */
        private static final int NORTH_LIMIT_DEG = 75;

        /** マップ北端の判別緯度(ラジアン) */
        private static final double NORTH_LIMIT_RAD = 1.3089969389957472;

        private final Context mContext;

        public DefaultMapModelLoader(final Context context) {
            this.mContext = context;
        }

        @Override
        public MapData load(final int horizon, final int height) {

            MapData mapData = null;
            InputStream in = null;
            try {
                in = mContext.getAssets().open(MAP_IMG_FILE);

                // bmpファイル読み込み
                int ofs;
                int w;
                int h;
                // Follows the standard BMP layout: the pixel data offset sits at byte 10 of the
                // file header, and the info header starts at byte 14 with its size field, then
                // width and height.
                in.skip(10);
                ofs = readInt32(in);
                in.skip(4);
                w = readInt32(in);
                h = readInt32(in);

                // アスペクト比から原点算出(北端緯度のメルカトル投影位置)
                double originY = ( (double) (w) / (2. * Math.PI)) * Math.log(Math.tan(1.439896632895322));
                originY += height; // bmp上のマージン分移動させる

                in.skip(28);
                // After 26 header bytes plus 28 more, the reader stands at byte 54, the end of the
                // 14-byte file header and the 40-byte info header. The rest, up to ofs, is
                // skipped.
                in.skip(ofs - 14 - 40);

                Log.d(TAG, "load bitmap");
                Log.d(TAG, "  size: " + w + " x " + h);

                // The height argument serves as padding. With h 500 and height 100 the grid has
                // 700 rows: 100 rows at each end are sea, and the 500 bitmap rows fill the middle.
                final int containerHeight = h + (height * 2);

                // 読み込み
                mapData = new MapData(w, containerHeight);
                final byte[] data = new byte[w];
                // Each row is read as one byte per pixel and padded to a multiple of four bytes.
                // For w 1441, 1441 % 4 = 1, so 3 padding bytes follow each row.
                final int margin = (4 - (w % 4)) % 4;
                for (int y = 0; y < containerHeight; y++) {
                    // BMP rows run bottom to top, so the y-th row read goes to grid row
                    // containerHeight - y - 1.
                    final int dataOffset = (containerHeight - y - 1) * w;
                    // bmp上のマージン分(y軸)はマップデータを埋めるだけ
                    if (y < height || y >= (containerHeight - height)) {
                        Arrays.fill(mapData.mMap, dataOffset, dataOffset + w, MapData.MARK_SEA);
                        continue;
                    }

                    // 各列のデータ読み込み
                    int read = 0;
                    // read may return fewer bytes than requested, so this loops until the row is
                    // full; hitting end of stream aborts the whole load.
                    while (read < w) {
                        final int n = in.read(data, read, w - read);
                        if (n < 0) {
                            throw new IOException("data not found");
                        }
                        read += n;
                    }
                    // The padding bytes are discarded; a short stream here only ends the skip.
                    for (int i = 0; i < margin; i++) {
                        if (in.read() < 0) {
                            break;
                        }
                    }
                    // データからタイムゾーンを算出
                    for (int x = 0; x < w; x++) {
                        mapData.mMap[dataOffset + x] = getMark(data[x]);
                    }
                }

                // 原点座標を設定
                mapData.mOriginX = w / 2; // 東西線地点
                mapData.mOriginY = (int) originY;

            } catch (final IOException e) {
                e.printStackTrace();
                Log.e(TAG, "failed to load map file");
                mapData = null;

            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (final IOException e) {
                        // ignore
                    }
                }
            }

            return mapData;
        }

        /**
         * Reads a little-endian value as the BMP header stores it: bytes 0x36, 0, 0, 0 give 54.
         * Throws if fewer than four bytes are reported available.
         */
        private static int readInt32(final InputStream in) throws IOException {
            if (in.available() < 4) {
                throw new IOException("data not found");
            }
            final byte[] data = new byte[4];
            in.read(data, 0, 4);
            return (int) (((int) (data[0]) & 0xFF)
                    | ((int) (data[1]) & 0xFF) << 8
                    | ((int) (data[2]) & 0xFF) << 16
                    | ((int) (data[3]) & 0xFF) << 24);
        }

        /**
         * Maps a pixel byte to a zone code; every value not listed, including 0, becomes MARK_SEA.
         */
        private static byte getMark(final byte b) {
            switch (b) {

                case -48: return MapData.MARK_TZ_N12;
                case -44: return MapData.MARK_TZ_N11;
                case -40: return MapData.MARK_TZ_N10;
                case -36: return MapData.MARK_TZ_N9;
                case -32: return MapData.MARK_TZ_N8;
                case -28: return MapData.MARK_TZ_N7;
                case -24: return MapData.MARK_TZ_N6;
                case -20: return MapData.MARK_TZ_N5;
                case -16: return MapData.MARK_TZ_N4;
                case -12: return MapData.MARK_TZ_N3;
                case -8:  return MapData.MARK_TZ_N2;
                case -4:  return MapData.MARK_TZ_N1;
                case 4:   return MapData.MARK_TZ_0;
                case 8:   return MapData.MARK_TZ_1;
                case 12:  return MapData.MARK_TZ_2;
                case 16:  return MapData.MARK_TZ_3;
                case 20:  return MapData.MARK_TZ_4;
                case 24:  return MapData.MARK_TZ_5;
                case 28:  return MapData.MARK_TZ_6;
                case 32:  return MapData.MARK_TZ_7;
                case 36:  return MapData.MARK_TZ_8;
                case 40:  return MapData.MARK_TZ_9;
                case 44:  return MapData.MARK_TZ_10;
                case 48:  return MapData.MARK_TZ_11;
                case 52:  return MapData.MARK_TZ_12;
                case 56:  return MapData.MARK_TZ_13;
                case 60:  return MapData.MARK_TZ_14;

                case -38: return MapData.MARK_TZ_N9_H;
                case -18: return MapData.MARK_TZ_N4_H;
                case -14: return MapData.MARK_TZ_N3_H;
                case 18:  return MapData.MARK_TZ_3_H;
                case 22:  return MapData.MARK_TZ_4_H;
                case 26:  return MapData.MARK_TZ_5_H;
                case 27:  return MapData.MARK_TZ_5_3Q;
                case 30:  return MapData.MARK_TZ_6_H;
                case 38:  return MapData.MARK_TZ_8_H;
                case 39:  return MapData.MARK_TZ_8_3Q;
                case 42:  return MapData.MARK_TZ_9_H;
                case 46:  return MapData.MARK_TZ_10_H;
                case 50:  return MapData.MARK_TZ_11_H;
                case 54:  return MapData.MARK_TZ_12_H;
                case 55:  return MapData.MARK_TZ_12_3Q;
                default:  return MapData.MARK_SEA;
            }
        }

    }

}
