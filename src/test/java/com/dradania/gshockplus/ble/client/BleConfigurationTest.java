/*
 * Drives BleConfiguration's handler-based sequence on the main looper without a connection.
 * RecordingConfiguration overrides each GATT request to log a short name and post that step's
 * completion message straight to the handler, or MSG_FAILED for one chosen name, so a single idle
 * runs the whole chain. Results reach mResults through the finish listener, with "success"
 * standing for a null cause, and the list's size shows whether finish came more than once. Other
 * tests go through FakeWatchGatt, override the App Information read, or use the static DST version
 * codec.
 */
package com.dradania.gshockplus.ble.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.dradania.gshockplus.application.WatchInfo;
import com.dradania.gshockplus.ble.common.BleConstants;
import com.dradania.gshockplus.ble.common.BleConstants.GattUuid;
import com.dradania.gshockplus.util.GshockplusUtil.DeviceType;
import com.dradania.watchplus.application.CasioplusApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The configuration sequence of the default (G-SHOCK type A) handler: the order of its requests,
 * the watch's time request that ends it, and its failure paths. The GATT requests are answered
 * here at once with their step codes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BleConfigurationTest {

    /**
     * Request names in the order they were made; JUnit builds a new instance per test, so both
     * lists start empty.
     */
    private final List<String> mRequests = new ArrayList<String>();
    /**
     * One entry for each finish callback.
     */
    private final List<Object> mResults = new ArrayList<Object>();

    /** Records each request and answers it with its step code (99 for the named one). */
    private final class RecordingConfiguration extends BleConfiguration {
        /**
         * Name of the request answered with MSG_FAILED; null lets every step succeed.
         */
        private final String mFailing;

        RecordingConfiguration(String failing) {
            // Service, GATT wrapper and watch info are null, and the main looper is passed so
            // idle() runs the handler's messages on the test thread.
            super(null, null, null, DeviceType.GSHOCK_TYPE_A_2KEY,
                    GattClientService.ConnectType.NORMAL, Looper.getMainLooper(),
                    new IOnFinishListener() {
                        @Override
                        public void onFinish(BleConfiguration configuration, FailureCause cause) {
                            mResults.add(cause == null ? "success" : cause);
                        }
                    });
            mFailing = failing;
        }

        private void answer(String name, int step) {
            mRequests.add(name);
            // The answer is posted, not handled inline, so each next request starts from the
            // handler in order during the same idle.
            getHandler().sendEmptyMessage(name.equals(mFailing) ? MSG_FAILED : step);
        }

        @Override
        public void requestWriteLlsAlertLevel() {
            answer("LLS", MSG_WRITE_LLS_AL);
        }

        @Override
        public void requestWriteCiasAlCcc(boolean enable) {
            answer("CIAS_CCC", MSG_WRITE_CIAS_AL_CCC);
        }

        @Override
        public void requestWriteCansAncpCcc(boolean enable) {
            answer("CANS_CCC", MSG_WRITE_CANS_ANCP_CCC);
        }

        @Override
        public void requestWriteCpassRcpCcc(boolean enable) {
            answer("CPASS_CCC", MSG_WRITE_CPASS_RCP_CCC);
        }

        @Override
        public void requestWriteCvssANotWReqNotCcc(boolean enable) {
            answer("W_REQ_CCC", MSG_WRITE_CVSS_A_NOT_W_REQ_NOT_CCC);
        }

        @Override
        public void requestWriteCvssANotComSetNotCcc(boolean enable) {
            answer("COM_SET_CCC", MSG_WRITE_CVSS_A_NOT_COM_SET_NOT_CCC);
        }

        @Override
        public void requestWriteCctsCt() {
            answer("CT", MSG_WRITE_CCTS_CT);
        }
    }

    /**
     * Runs only the messages due now; delayed ones, such as a timeout, wait for idleFor.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void runsTheStepsInOrderAndFinishesOnTheWatchsTimeRequest() {
        RecordingConfiguration conf = new RecordingConfiguration(null);
        // Sending MSG_START straight to the handler begins at the first step, whereas calling
        // start() in the fourth test ends with NOT_FOUND_SERVICE before any request.
        conf.getHandler().sendEmptyMessage(BleConfiguration.MSG_START);
        idle();
        assertEquals(Arrays.asList("LLS", "CIAS_CCC", "CANS_CCC", "CPASS_CCC", "W_REQ_CCC",
                "COM_SET_CCC"), mRequests);
        // The app's writes are done; the sequence waits for the watch.
        assertFalse(conf.isFinished());
        assertTrue(mResults.isEmpty());

        // A notification that is no request of the watch changes nothing.
        assertFalse(conf.onCharacteristicChanged(GattUuid.CASIO_VIRTUAL_SERVER_SERVICE,
                GattUuid.CASIO_A_NOT_COM_SET_NOT, new byte[]{1}));
        // The watch asks for the current time: written, then the sequence ends.
        assertTrue(conf.onCharacteristicChanged(GattUuid.CASIO_VIRTUAL_SERVER_SERVICE,
                GattUuid.CASIO_A_NOT_W_REQ_NOT, new byte[]{BleConfiguration.W_REQ_CURRENT_TIME}));
        idle();
        assertEquals("CT", mRequests.get(mRequests.size() - 1));
        assertTrue(conf.isFinished());
        assertEquals(Arrays.<Object>asList("success"), mResults);

        // The no-response timer is gone and nothing is reported twice.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(1, mResults.size());
    }

    @Test
    public void failsWhenTheWatchDoesNotAnswer() {
        RecordingConfiguration conf = new RecordingConfiguration(null);
        conf.getHandler().sendEmptyMessage(BleConfiguration.MSG_START);
        idle();
        // With no time request from the watch, 26 s of looper time is enough for the NO_RESPONSE
        // timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(26));
        assertEquals(Arrays.<Object>asList(BleConfiguration.FailureCause.NO_RESPONSE), mResults);
    }

    @Test
    public void failsOnAFailedStepAndStopsThere() {
        RecordingConfiguration conf = new RecordingConfiguration("CANS_CCC");
        conf.getHandler().sendEmptyMessage(BleConfiguration.MSG_START);
        idle();
        // The chain stops at the failing request, so later requests are never sent.
        assertEquals(Arrays.asList("LLS", "CIAS_CCC", "CANS_CCC"), mRequests);
        assertEquals(Arrays.<Object>asList(BleConfiguration.FailureCause.FAILED), mResults);
        // A late answer after the failure reports nothing more.
        conf.notifyOnFinishIfNeeded();
        assertEquals(1, mResults.size());
    }

    @Test
    public void failsWithoutTheModelsServicesAndIgnoresForeignCallbacks() {
        RecordingConfiguration conf = new RecordingConfiguration(null);
        conf.start();
        idle();
        assertTrue(mRequests.isEmpty());
        assertEquals(Arrays.<Object>asList(BleConfiguration.FailureCause.NOT_FOUND_SERVICE), mResults);

        // Answers to requests the sequence did not make are left to others.
        assertFalse(conf.onCharacteristicRead(GattUuid.CASIO_WATCH_FEATURES_SERVICE,
                GattUuid.CASIO_SETTING_FOR_BLE, new byte[]{1}, 0));
        assertFalse(conf.onDescriptorWrite(GattUuid.CASIO_VIRTUAL_SERVER_SERVICE,
                GattUuid.CASIO_A_NOT_W_REQ_NOT, GattUuid.CCC, 0));
        // After close even the time request notification is not handled.
        conf.close();
        assertFalse(conf.onCharacteristicChanged(GattUuid.CASIO_VIRTUAL_SERVER_SERVICE,
                GattUuid.CASIO_A_NOT_W_REQ_NOT, new byte[]{1}));
    }

    @Test
    public void runsAFindMeSequenceOverGatt() throws Exception {
        final FakeWatchGatt watch = new FakeWatchGatt(new GattUuid[][]{
                {GattUuid.GAP_SERVICE, GattUuid.DEVICE_NAME},
                {GattUuid.CASIO_IMMEDIATE_ALERT_SERVICE, GattUuid.ALERT_LEVEL},
                {GattUuid.CASIO_VIRTUAL_SERVER_SERVICE, GattUuid.CASIO_A_NOT_COM_SET_NOT}});
        // The real request methods run here against the fake's wrapper, with the FIND_ME connect
        // type and a model whose services match the three pairs above.
        BleConfiguration conf = new BleConfiguration(null, watch.mWrapper, null,
                DeviceType.GMIX_GBA_400, GattClientService.ConnectType.FIND_ME,
                Looper.getMainLooper(), new BleConfiguration.IOnFinishListener() {
                    @Override
                    public void onFinish(BleConfiguration configuration,
                                         BleConfiguration.FailureCause cause) {
                        mResults.add(cause == null ? "success" : cause);
                    }
                });
        // Set before start() so the fake holds the configuration from the first request on.
        watch.mConfiguration = conf;
        conf.start();
        // Waits until the listener reports a result, since the fake answers the requests
        // asynchronously.
        FakeWatchGatt.waitFor(() -> !mResults.isEmpty());
        assertEquals(Arrays.<Object>asList("success"), mResults);
        // Both CCCs were switched on at the watch.
        assertArrayEquals(BleConstants.ENABLE_NOTIFICATION_VALUE, watch.get(
                GattUuid.CASIO_IMMEDIATE_ALERT_SERVICE, GattUuid.ALERT_LEVEL)
                .getDescriptor(GattUuid.CCC.getUuid()).getValue());
        assertArrayEquals(BleConstants.ENABLE_NOTIFICATION_VALUE, watch.get(
                GattUuid.CASIO_VIRTUAL_SERVER_SERVICE, GattUuid.CASIO_A_NOT_COM_SET_NOT)
                .getDescriptor(GattUuid.CCC.getUuid()).getValue());
        watch.mWrapper.close();
    }

    @Test
    @Config(application = CasioplusApplication.class)
    public void forgetsAWatchWhoseAppInformationIsForeign() {
        // Creates and starts a real GattClientService, which is passed to this configuration.
        GattClientService service = Robolectric.setupService(GattClientService.class);
        WatchInfo watch = new WatchInfo(null);
        watch.setPaired(true);
        BleConfiguration conf = new BleConfiguration(service, null, watch, DeviceType.SHEEN_SHB_100,
                GattClientService.ConnectType.NORMAL, Looper.getMainLooper(),
                new BleConfiguration.IOnFinishListener() {
                    @Override
                    public void onFinish(BleConfiguration configuration,
                                         BleConfiguration.FailureCause cause) {
                        mResults.add(cause);
                    }
                }) {
            @Override
            public void requestReadCwfsAi() {
                mRequests.add("AI");
                // Answers the App Information read with FALSE, which the test expects to end in
                // deletion and MISMATCH_AI.
                getHandler().obtainMessage(MSG_READ_CWFS_AI, Boolean.FALSE).sendToTarget();
            }

            @Override
            public void deleteWatchInfo() {
                // Only records the call, so no stored watch is removed.
                mRequests.add("delete");
            }
        };
        // A registered watch is reconnected: its App Information is read first.
        conf.getHandler().sendEmptyMessage(BleConfiguration.MSG_START);
        idle();
        // The read comes first and the deletion follows it.
        assertEquals(Arrays.asList("AI", "delete"), mRequests);
        assertEquals(Arrays.<Object>asList(BleConfiguration.FailureCause.MISMATCH_AI), mResults);
    }

    @Test
    public void encodesTheDstVersion() {
        byte[] value = BleConfiguration.createDstVersionValue(0x0123, true);
        // The version 0x0123 is encoded in three bytes and parses back unchanged.
        assertEquals(3, value.length);
        assertEquals(Integer.valueOf(0x0123), BleConfiguration.parseDstVersion(value));
        // A one-byte value cannot be parsed as a version, so the result is null.
        assertNull(BleConfiguration.parseDstVersion(new byte[]{1}));
    }
}
