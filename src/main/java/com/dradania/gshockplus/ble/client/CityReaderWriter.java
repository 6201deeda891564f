/*
 * Reads the home-time and world-time city DST information for the connected device. Each method
 * returns null when there is no service or no known device type. It then uses the device type to
 * choose between the 5427 and 5429 lookups in DstWatchStateValuesCreator.
 */
package com.dradania.gshockplus.ble.client;

import com.dradania.gshockplus.application.DSTCityInfo;
import com.dradania.gshockplus.util.GshockplusUtil;

/**
 * 接続中のデバイスからホームタイム・ワールドタイムの都市情報を取得するクラス
 */
public final class CityReaderWriter {

    private CityReaderWriter() {
    }

    public static DSTCityInfo getHTCity(GattClientService service) {
        if (service == null) {
            return null;
        }
        GshockplusUtil.DeviceType deviceType = service.getConnectionDeviceType();
        if (deviceType == null) {
            return null;
        }
        // Devices whose DST settings carry city names use the 5427 lookup; all others use 5429.
        if (deviceType.isUseCityNameOnDstSettings()) {
            return DstWatchStateValuesCreator.getHTDSTCityInfoOn5427(service);
        } else {
            return DstWatchStateValuesCreator.getHTDSTCityInfoOn5429(service);
        }
    }

    public static DSTCityInfo getWTCity(GattClientService service) {
        if (service == null) {
            return null;
        }
        GshockplusUtil.DeviceType deviceType = service.getConnectionDeviceType();
        if (deviceType == null) {
            return null;
        }
        if (deviceType.isUseCityNameOnDstSettings()) {
            return DstWatchStateValuesCreator.getWTDSTCityInfoOn5427(service);
        } else {
            return DstWatchStateValuesCreator.getWTDSTCityInfoOn5429(service);
        }
    }
}
