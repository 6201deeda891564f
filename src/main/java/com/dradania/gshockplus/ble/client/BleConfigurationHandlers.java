/*
 * Runs the per-model configuration sequence for a connected BLE watch. createHandler picks one
 * ConfigurationHandlerBase subclass from the device type and connect type. Each subclass reacts to
 * integer message codes in onHandleMessage: a case either issues the next read or write through
 * the shared BleConfiguration, pauses where a step needs spacing, or reaches a finish call
 * followed by notifyOnFinishIfNeeded. Several handlers split their sequence into swappable
 * IHandlerTask phases, so the same code can lead to a different next step depending on the active
 * phase. Handler fields, such as the parsed kinds-of-connection value, carry state from the first
 * phase into the second.
 */
package com.dradania.gshockplus.ble.client;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;

import com.dradania.gshockplus.analytics.WatchGoogleAnalyticsInfo;
import com.dradania.gshockplus.application.GshockplusApplicationBase;
import com.dradania.gshockplus.application.WatchInfo;
import com.dradania.gshockplus.ble.client.BleConfiguration.ConfigurationHandlerBase;
import com.dradania.gshockplus.ble.common.BleConstants.GattUuid;
import com.dradania.gshockplus.util.GshockplusPrefs;
import com.dradania.gshockplus.util.GshockplusUtil;
import com.dradania.gshockplus.util.Log;

import java.util.concurrent.TimeUnit;

/* package */class BleConfigurationHandlers {
	/**
	 * Blocks the message thread for 2000 ms before the first request when isWaitOnFirstWrite() is
	 * true. Most handlers do this at message 2, and eight of the eleven handlers use it.
	 */
	private static final int WAIT_TIME_FIRST_WRITE_ON_BLUETOOTH_CHANGED = 2000; // 2sec
	/**
	 * Only the default handler at the end of the file sleeps this 1500 ms, at message 50, before
	 * finishing its notified settings.
	 */
	private static final int WAIT_TIME_ON_FINISHED = 1500; // 1.5sec
	/**
	 * A 100 ms pause taken just before requestWriteIasAl and before some
	 * requestWriteCvssANotComSetNotCcc(true) calls.
	 */
	private static final int WAIT_TIME_WRITE_IAS_AL = 100; // 0.1sec 
	/**
	 * A 500 ms pause used at message 50 of the two-key type-B handler, before its second
	 * requestWriteCwfsCdkc.
	 */
	private static final int WAIT_TIME_AFTER_NOTIFIED_SETTING = 500; // 0.5sec

	/**
	 * 25 * 1000 = 25 000 ms. Only the default handler passes this to setNoResponseFailedMessage,
	 * at 13, when notified settings are still pending.
	 */
	private static final long TIMEOUT_RESPONSE_TIME_AT_OLD = TimeUnit.SECONDS.toMillis(25); // 25秒
	/**
	 * A 60 000 ms no-response limit that the other handlers arm at message 13.
	 */
	private static final long TIMEOUT_RESPONSE_TIME = TimeUnit.SECONDS.toMillis(60); // 60秒
	/**
	 * A 10 000 ms no-response limit, armed only by the four-service handler's find-me phase at
	 * message 7.
	 */
	private static final long TIMEOUT_RESPONSE_TIME_AT_FIND_ME = TimeUnit.SECONDS.toMillis(10); // 10秒

	/* constructor */BleConfigurationHandlers() {}

    /**
     * Reads the string resource whose id the application config holds. The cast needs the
     * application context to be a GshockplusApplicationBase, otherwise it throws
     * ClassCastException.
     */
    private static String getMusicAppControlName(Context context) {
    	return context.getString(((GshockplusApplicationBase) context.getApplicationContext()).getConfig().mNameOfApplicationResId);
	}
    
    /**
     * Returns the stored app-control name from prefs. Only the nine-service alert handler uses it,
     * at its message 6.
     */
    private static String getSettingAppControlName(Context context) {
    	return GshockplusPrefs.getAppControlName(context);
	}
    
    /**
     * Handlers call this once in their constructor and keep the result in mAppWatchVersion. At
     * message 36 they compare it with the version read from the watch.
     */
    public static int getDstVersion(Context context) {
		Context c = context.getApplicationContext();
		return ((GshockplusApplicationBase) c).getDstVersion().getWatchVersion();
	}
	
	/**
	 * A null device type falls back to GSHOCK_TYPE_A_2KEY, which has no case of its own and so
	 * lands on the default handler. Types whose case splits on connect compare it with
	 * ConnectType.NORMAL. Any other value, null included, gives the find-me handler.
	 */
	public static ConfigurationHandlerBase createHandler(GshockplusUtil.DeviceType type, GattClientService.ConnectType connect, Looper l, BleConfiguration conf) {
		if (type == null) {
			type = GshockplusUtil.DeviceType.GSHOCK_TYPE_A_2KEY;
		}
		Log.d(Log.Tag.BLUETOOTH, "Configuration DegviceType=" + type + ", ConnectType=" + connect);
		
		switch (type) {
        case GSHOCK_TYPE_B_2KEY:
        case GSHOCK_TYPE_B_3KEY:
            return new GshockTypeBHandler(l, conf);

        case GMIX_GBA_400:
        	if (connect == GattClientService.ConnectType.NORMAL) {
        		return new GmixGba400Handler(l, conf);
        	}
        	else {
        		return new GmixGba400FindMeHandler(l, conf);
        	}

        case CASIO_STB_1000:
            return new CasioStb1000Handler(l, conf);

        case CASIO_ECB_500:
        	if (connect == GattClientService.ConnectType.NORMAL) {
        		return new CasioEcb500Handler(l, conf);
        	}
        	else {
        		return new CasioEqb500FindMeHandler(l, conf);
        	}

		case CASIO_EQB_500:
           	if (connect == GattClientService.ConnectType.NORMAL) {
        		return new CasioEqb500Handler(l, conf);
        	}
        	else {
        		return new CasioEqb500FindMeHandler(l, conf);
        	}

		case CASIO_EQB_510:
           	if (connect == GattClientService.ConnectType.NORMAL) {
        		return new CasioEqb510Handler(l, conf);
        	}
        	else {
        		return new CasioEqb500FindMeHandler(l, conf);
        	}

		case SHEEN_SHB_100:
		case SHEEN_SHB_200:
		case CASIO_EQB_600:
		case CASIO_EQB_700:
	        return new CasioShb100Handler(l, conf);

		// The boolean becomes mReadModuleId. It is false here and true for the two types below,
		// and it decides whether message 5 reads the module id.
		case CASIO_EQB_501:
	        return new CasioEqb501Handler(l, conf, false);
		case CASIO_EQB_800:
		case CASIO_EQB_900:
	        return new CasioEqb501Handler(l, conf, true);
	        
		default:
            return new GshockTypeAHandler(l, conf);
		}
	}

	/**
	 * Two-phase configuration over a single primary service. The constructor picks a first-half
	 * task according to whether watch info is already registered. Either first half reads the
	 * kinds-of-connection value and then calls startSecondHalfTask, which swaps in the find-me or
	 * the connect second half. Every message goes to whichever task mHandlerTask holds at that
	 * moment.
	 */
	private static final class CasioEqb501Handler extends ConfigurationHandlerBase {
		private static final GattUuid[] PRIMARY_SERVICE_UUIDS = {
			GattUuid.CASIO_WATCH_FEATURES_SERVICE
		};
		/**
		 * The DST version the app expects, cached once. Message 36 compares it against the watch's
		 * value.
		 */
		private final int mAppWatchVersion;
		/**
		 * Parsed from the BLEF payload at message 17 and -1 until then. Values 0 and 1 read SBLE
		 * before continuing, 2 selects the find-me second half, and other values skip to message
		 * 5. Values 3 and 4 also change the current-time write and the finish at 50.
		 */
		private int mKindsOfConnection = -1;
	    /**
	     * Fixed at construction. Only message 5 checks it, to choose between reading the module id
	     * and posting 44 directly.
	     */
	    private final boolean mReadModuleId;
		/**
		 * Set only by the new-connection first half. While true, message 44 always requests the
		 * analytics transfer with TimeOutType.END, whatever the kinds-of-connection value is.
		 */
		private boolean mIsNeedResetGoogleAnalyticsData = false;
		/**
		 * The analytics info stored at message 42. Message 35 sends it only when it is non-null,
		 * so a connection that never got 42 sends nothing.
		 */
		private WatchGoogleAnalyticsInfo mWatchGoogleAnalyticsInfo = null;
		/**
		 * Declared volatile so that a swap made in startSecondHalfTask is visible to the next
		 * onHandleMessage call, whichever thread it runs on.
		 */
		private volatile IHandlerTask mHandlerTask;

		public CasioEqb501Handler(Looper l, BleConfiguration conf, boolean readModuleId) {
			super(l, conf);
			// Registered watch info selects the reconnect first half, which reads AI at 38 instead
			// of writing it.
			if (isRegisteredWatchInfo()) {
				mHandlerTask = new FirstHalfReconnectHandlerTask();
			} else {
				mHandlerTask = new FirstHalfNewConnectHandlerTask();
			}
			mAppWatchVersion = BleConfigurationHandlers.getDstVersion(getGattClientService());
			mReadModuleId = readModuleId;
		}

        @Override
        protected void onHandleMessage(int what, Object obj) {
        	// Delegates every code to the current task. Codes the task's switch does not list are
        	// dropped without effect.
        	mHandlerTask.onHandleMessage(what, obj);
        }

        /**
         * Call this only after mKindsOfConnection is set. The new task is stored before any
         * request or message goes out, so replies and message 5 reach the second half and not the
         * old first half. For example, value 3 installs the connect task and posts 5 at once,
         * skipping the SBLE read. Value 2 installs the find-me task and issues nothing, waiting
         * for 55.
         */
        private void startSecondHalfTask() {
			if (mKindsOfConnection == 2) {
				// 紛失時
				mHandlerTask = new SecondHalfFindMeHandlerTask();
			} else {
				// 接続時
				mHandlerTask = new SecondHalfConnectHandlerTask();
				if (mKindsOfConnection != 0 && mKindsOfConnection != 1) {
					sendEmptyMessage(5);
				} else {
    		    	getConfiguration().requestReadCwfsSBLE();
				}
			}
        }

		@Override
		protected GattUuid[] getPrimaryServiceUuids() {
			return PRIMARY_SERVICE_UUIDS;
		}

		/**
		 * New-connection first half. At 2 it enables the AF CCC, at 38 it reads the watch name,
		 * and at 23 it keeps the name and reads BLEF. At 17 it parses kinds-of-connection and
		 * writes AI. At 26 it saves watch info and switches phase.
		 */
		private class FirstHalfNewConnectHandlerTask implements IHandlerTask {
			/**
			 * Held from 23 until 26 applies it. If 23 never delivered a String it stays null, and
			 * the saved watch info keeps its old name.
			 */
			private String mReadWatchName;
			
			private FirstHalfNewConnectHandlerTask() {
				mReadWatchName = null;
			}

			@Override
			public void onHandleMessage(int what, Object obj) {
				BleConfiguration conf = getConfiguration();
		        switch (what) {
		        case 2:
					if (isWaitOnFirstWrite()) {
						// Sleeps 2000 ms on this thread before the first write when
						// isWaitOnFirstWrite() asks for it.
						SystemClock.sleep(WAIT_TIME_FIRST_WRITE_ON_BLUETOOTH_CHANGED);
					}
	            	conf.requestWriteCwfsAfCcc(true);
					break;
		        case 38:
		        	conf.requestReadCwfsWn();
		        	break;
		        case 17:
		        	// A null or non-byte[] payload posts 99 instead of being parsed.
		        	if (!(obj instanceof byte[])) {
		        		sendEmptyMessage(99);
		        		break;
		        	}

		        	mKindsOfConnection = RemoteCasioWatchFeaturesService.getBLEFKindsOfConnection((byte[])obj);
		        	// Also recorded in the configuration, so the value outlives this handler.
		        	conf.setWfsBlefKindsOfConnection(mKindsOfConnection);
		        	
					// A new connection accepts only 0 or 1. Any other value, 2 for example, logs,
					// posts 99 and does not write AI.
					if (mKindsOfConnection != 0
							&& mKindsOfConnection != 1) {
						Log.d(Log.Tag.BLUETOOTH,
								"New connection, bat kinds-of-connection is not connection.");
						sendEmptyMessage(99);
						break;
					}

					// Marks the connection as new, which forces the END transfer type at 44 in the
					// second half.
					mIsNeedResetGoogleAnalyticsData = true;
		        	conf.requestWriteCwfsAi();
		        	break;
		        case 23:
		        	// A non-String payload, null included, posts 99 and leaves mReadWatchName
		        	// unset.
		        	if (!(obj instanceof String)) {
		        		sendEmptyMessage(99);
		        		break;
		        	}
					mReadWatchName = (String)obj;
	            	conf.requestReadCwfsBLEF();
		        	break;
		        case 26:
		        	WatchInfo watch = conf.getWatchInfo();
					if (mReadWatchName != null) {
						watch.setName(mReadWatchName);
					}

					// Saved before the phase switch whether or not a name was read.
					conf.saveWatchInfo();
		        	startSecondHalfTask();
		        	break;
		        }
			}
		}

		/**
		 * Reconnect first half. At 38 it reads AI, at 25 it continues to BLEF only on a true
		 * result, at 17 it parses kinds-of-connection and writes the stored name, and at 24 it
		 * switches phase. Unlike the new-connection path it accepts every kinds-of-connection
		 * value, so 2 reaches the find-me second half here.
		 */
		private class FirstHalfReconnectHandlerTask implements IHandlerTask {

			@Override
			public void onHandleMessage(int what, Object obj) {
				BleConfiguration conf = getConfiguration();
		        switch (what) {
		        case 2:
					if (isWaitOnFirstWrite()) {
						SystemClock.sleep(WAIT_TIME_FIRST_WRITE_ON_BLUETOOTH_CHANGED);
					}
	            	conf.requestWriteCwfsAfCcc(true);
					break;
		        case 38:
		        	conf.requestReadCwfsAi();
		        	break;
		        case 17:
		        	if (!(obj instanceof byte[])) {
		        		sendEmptyMessage(99);
		        		break;
		        	}

		        	mKindsOfConnection = RemoteCasioWatchFeaturesService.getBLEFKindsOfConnection((byte[])obj);
		        	conf.setWfsBlefKindsOfConnection(mKindsOfConnection);
	            	// Sends the name held in the stored watch info back to the watch.
	            	conf.requestWriteCwfsWn(conf.getWatchInfo().getName());
		        	break;
		        case 25:
		        	// A non-Boolean payload, null included, posts 99 before the AI result is
		        	// looked at.
		        	if (!(obj instanceof Boolean)) {
		        		sendEmptyMessage(99);
		        		break;
		        	}
                    // A false result disables analytics for this connection, deletes the stored
                    // watch info, records MISMATCH_AI and posts 99. Nothing further is requested.
                    if ((Boolean)obj) {
                        conf.requestReadCwfsBLEF();
                    } else {
                        getGattClientService().getAnalyticsServer().setDisableAnalyticsOnCurrentConnection();
                        conf.deleteWatchInfo();
                        setFailureCause(BleConfiguration.FailureCause.MISMATCH_AI);
                        sendEmptyMessage(99);
                    }
		        	break;

		        case 24:
		        	startSecondHalfTask();
		        	break;
		        }
			}
		}

		/**
		 * Connect second half. Every case issues one request or posts one message, except 35,
		 * which both sends analytics and writes the current time. The chain ends at 50, which
		 * finishes all settings.
		 */
		private class SecondHalfConnectHandlerTask implements IHandlerTask {
			@Override
			public void onHandleMessage(int what, Object obj) {
				BleConfiguration conf = getConfiguration();
		        switch (what) {
		        case 4:
		        {
		        	// A non-byte[] SBLE payload posts 99, unlike the single-phase handlers, which
		        	// fall back to the LLS alert-level write.
		        	if (!(obj instanceof byte[])) {
		        		sendEmptyMessage(99);
		        		break;
		        	}

		        	// The watch's SBLE bytes are merged into the configuration, and the same array
		        	// is written back.
		        	byte[] cwfsSBLE = (byte[]) obj;
                	conf.updateCwfsSBLE(cwfsSBLE);
                	conf.requestWriteCwfsSBLE(cwfsSBLE);
		        	break;
		        }
		        case 5:
					// With module-id reading off, message 44 is posted directly and the read is
					// skipped.
					if (mReadModuleId) {
	                	conf.requestReadCwfsModuleId();
					} else {
						sendEmptyMessage(44);
					}
		        	break;
		        case 41:
		        	conf.requestWriteCwfsDstVersion(mAppWatchVersion, true);
		        	break;
		        case 42:
		        	// Any other payload, null included, skips storing but still reads the DST
		        	// version, so the chain continues without analytics data.
		        	if (obj instanceof WatchGoogleAnalyticsInfo) {
		        		WatchGoogleAnalyticsInfo waInfo = (WatchGoogleAnalyticsInfo)obj;
		        		mWatchGoogleAnalyticsInfo = waInfo;
		        		WatchInfo watchInfo = conf.getWatchInfo();

		        		byte[] log = waInfo.getBatteryLogLatest();
		        		// Only the first byte of the latest battery log is kept. A null or empty
		        		// array leaves the earlier latest value, while the history is set in every
		        		// case.
		        		if (log != null && log.length > 0) {
		        			watchInfo.setBatteryLogLatest(log[0]);
		        		}
		        		watchInfo.setBatteryLogHistory(waInfo.getBatteryLogHistory());
		        		conf.saveWatchInfo();
		        	}
		        	conf.requestReadCwfsDstVersion();
		        	break;
		        case 44:
					// New connections always use END with true. Otherwise 0 or 1 use ABORT with
					// true and 3 uses ABORT with false. Any other value, such as 4 or 2, skips the
					// transfer and reads the DST version directly.
					if (mIsNeedResetGoogleAnalyticsData) {
		        		conf.requestTransGoogleAnalyticsData(ConvoyDataReceiveServer.TimeOutType.END, true);
		        		break;
		        	}
		        	if (mKindsOfConnection == 0
		        			|| mKindsOfConnection == 1) {
		        		conf.requestTransGoogleAnalyticsData(ConvoyDataReceiveServer.TimeOutType.ABORT, true);
		        	}
		        	else if (mKindsOfConnection == 3) {
		        		conf.requestTransGoogleAnalyticsData(ConvoyDataReceiveServer.TimeOutType.ABORT, false);
		        	}
		        	else {
	            		conf.requestReadCwfsDstVersion();
		        	}
		        	break;
		        case 36:
		        	// A version equal to mAppWatchVersion goes straight to reading the watch
		        	// state, and a different one first rewrites DST data with false. For example,
		        	// app 7 and watch 7 read the state, while app 7 and watch 6 write DST data. A
		        	// non-Integer payload posts 99.
		        	if (obj != null && obj instanceof Integer) {
						if (((Integer)obj).intValue() == mAppWatchVersion) {
							conf.requestReadCwfsDstWatchState();
						} else {
							conf.requestWriteDstData(false);
						}
					} else {
						sendEmptyMessage(99);
	            	}
		        	break;
		        case 37:
		        	conf.requestReadCwfsDstWatchState();
		        	break;
		        case 34:
		        {
		        	// A non-byte[] payload passes null to the values creator instead of failing.
		        	byte[] data = obj instanceof byte[] ? (byte[])obj : null;
		        	conf.requestWriteCwfsDstWatchStateValues(DstWatchStateValuesCreator.getDstWatchStateValuesOn5429(getGattClientService(), data));
					break;
		        }
		        case 35:
					// GOOGLE送信
					if (mWatchGoogleAnalyticsInfo != null) {
						// Analytics go out only if message 42 delivered an info object on this
						// connection.
						getGattClientService().getWatchGoogleAnalyticsDataSender()
								.send(mWatchGoogleAnalyticsInfo, conf.getWatchInfo());
					}

		        	// CTL送信
					if (mKindsOfConnection != 3
							&& mKindsOfConnection != 4) {
						// Values 3 and 4 use the no-wait variant of the current-time write. Every
						// other value, including 0, 1 and -1, uses the variant that waits for a
						// response.
						conf.requestWriteCctsCt();
					} else {
						conf.requestWriteCctsCtNoWaitResponse();
					}
		        	break;

		        case 50:
		        {
					if (mKindsOfConnection != 3
							&& mKindsOfConnection != 4) {
						// For values other than 3 and 4, blocks the thread 1000 ms before
						// finishing. Values 3 and 4 skip the pause and record
						// SUCCESS_AND_DISCONNECT.
						SystemClock.sleep(1000);
					} else {
						setFailureCause(BleConfiguration.FailureCause.SUCCESS_AND_DISCONNECT);
					}

					conf.sendBatteryChargeNotificationIfNeeded();
					if (mKindsOfConnection == 3) {
						// Only value 3 appends an auto-connect history entry and saves the watch
						// info.
						conf.getWatchInfo().addAutoConnectHistory();
						conf.saveWatchInfo();
					}

					// finishAllSettings runs before notifyOnFinishIfNeeded. Every finish in this
					// file keeps that order.
					finishAllSettings();
					conf.notifyOnFinishIfNeeded();
				}
		        	break;
		        }
			}
		}

		/**
		 * Find-me second half. Only message 55 is handled, and every other code is dropped.
		 */
		private class SecondHalfFindMeHandlerTask implements IHandlerTask {
			@Override
			public void onHandleMessage(int what, Object obj) {
				BleConfiguration conf = getConfiguration();
		        switch (what) {
		        case 55:
		        	// Cancels any 99 still queued, so it cannot arrive after this success finish.
		        	removeMessages(99);
		        	setFailureCause(BleConfiguration.FailureCause.SUCCESS_FINDME);
	        		finishAllSettings();
					conf.notifyOnFinishIfNeeded();
					break;
				}
		    }
		}
	}
	
	/**
	 * The same two-phase design as the single-service handler above, over four primary services.
	 * The first halves start the name read or AI read right at message 2, with no AF CCC step and
	 * no message 38. The find-me phase also enables the alert CCC and arms a timeout. The connect
	 * phase has no module-id step and uses 43 where the other handler uses 44.
	 */
	private static final class CasioShb100Handler extends ConfigurationHandlerBase {
		private static final GattUuid[] PRIMARY_SERVICE_UUIDS = {
			GattUuid.TX_POWER_SERVICE,
			GattUuid.CASIO_CURRENT_TIME_SERVICE,
			GattUuid.CASIO_IMMEDIATE_ALERT_SERVICE,
			GattUuid.CASIO_WATCH_FEATURES_SERVICE
		};
		/**
		 * The app's DST version, cached at construction and compared at message 36.
		 */
		private final int mAppWatchVersion;
		/**
		 * Parsed at 17 and -1 until then. The same value rules as the single-service handler
		 * apply: 2 selects find-me, and 3 or 4 change the finish.
		 */
		private int mKindsOfConnection = -1;
		/**
		 * Set only by the new-connection first half. It forces END at message 43.
		 */
		private boolean mIsNeedResetGoogleAnalyticsData = false;
		/**
		 * Filled at 42 and sent at 35 only when non-null.
		 */
		private WatchGoogleAnalyticsInfo mWatchGoogleAnalyticsInfo = null;
		/**
		 * Swapped by startSecondHalfTask. It is volatile so that the next onHandleMessage call
		 * sees the new phase.
		 */
		private volatile IHandlerTask mHandlerTask;
		
        public CasioShb100Handler(Looper l, BleConfiguration conf) {
            super(l, conf);
            if (isRegisteredWatchInfo()) {
                mHandlerTask = new FirstHalfReconnectHandlerTask();
            } else {
            	mHandlerTask = new FirstHalfNewConnectHandlerTask();
            }
            mAppWatchVersion = BleConfigurationHandlers.getDstVersion(getGattClientService());
        }

		@Override
		protected void onHandleMessage(int what, Object obj) {
			// Forwards every code to the current phase. Unlisted codes are ignored.
			mHandlerTask.onHandleMessage(what, obj);
        }
		
        private void startSecondHalfTask() {
			if (mKindsOfConnection == 2) {
				// 紛失時
				mHandlerTask = new SecondHalfFindMeHandlerTask();
		    	// Unlike the other two-phase handler, the find-me switch issues a request here,
		    	// enabling the alert CCC. The find-me task handles 7 by arming a 10 000 ms
		    	// no-response failure.
		    	getConfiguration().requestWriteCiasAlCcc(true);
			} else {
				// 接続時
				mHandlerTask = new SecondHalfConnectHandlerTask();
				// Values other than 0 and 1 post 5 directly and skip the SBLE read. The task is
				// already swapped, so 5 reaches the connect phase.
				if (mKindsOfConnection != 0 && mKindsOfConnection != 1) {
					sendEmptyMessage(5);
				} else {
    		    	getConfiguration().requestReadCwfsSBLE();
				}
			}
        }

		@Override
		protected GattUuid[] getPrimaryServiceUuids() {
			return PRIMARY_SERVICE_UUIDS;
		}

		private class FirstHalfNewConnectHandlerTask implements IHandlerTask {
			private String mReadWatchName;
			private FirstHalfNewConnectHandlerTask() {
				mReadWatchName = null;
			}
			
			@Override
			public void onHandleMessage(int what, Object obj) {
				BleConfiguration conf = getConfiguration();
		        switch (what) {
		        case 2:
					if (isWaitOnFirstWrite()) {
						SystemClock.sleep(WAIT_TIME_FIRST_WRITE_ON_BLUETOOTH_CHANGED);
					}
	            	// The name read starts at message 2 itself, so this path has no separate CCC
	            	// or 38 step.
	            	conf.requestReadCwfsWn();
					break;
		        case 17:
		        	if (!(obj instanceof byte[])) {
		        		sendEmptyMessage(99);
		        		break;
		        	}

		        	mKindsOfConnection = RemoteCasioWatchFeaturesService.getBLEFKindsOfConnection((byte[])obj);
		        	conf.setWfsBlefKindsOfConnection(mKindsOfConnection);

					// Only 0 and 1 are accepted for a new connection. Anything else posts 99 and
					// stops before the AI write.
					if (mKindsOfConnection != 0
							&& mKindsOfConnection != 1) {
						Log.d(Log.Tag.BLUETOOTH,
								"New connection, bat kinds-of-connection is not connection.");
						sendEmptyMessage(99);
						break;
					}

					// Remembers that AI was written on this connection, so 43 later requests the
					// END transfer.
					mIsNeedResetGoogleAnalyticsData = true;
		        	conf.requestWriteCwfsAi();
		        	break;
		        case 23:
		        	if (!(obj instanceof String)) {
		        		sendEmptyMessage(99);
		        		break;
		        	}
					mReadWatchName = (String)obj;
					conf.requestReadCwfsBLEF();
		        	break;
		        case 26:
		        	WatchInfo watch = conf.getWatchInfo();
					if (mReadWatchName != null) {
						watch.setName(mReadWatchName);
					}
					// Watch info is saved before the phase switch even when no name was read.
					conf.saveWatchInfo();
		        	startSecondHalfTask();
		        	break;
		        }
			}
		}

		private class FirstHalfReconnectHandlerTask implements IHandlerTask {

			@Override
			public void onHandleMessage(int what, Object obj) {
				BleConfiguration conf = getConfiguration();
		        switch (what) {
		        case 2:
					if (isWaitOnFirstWrite()) {
						SystemClock.sleep(WAIT_TIME_FIRST_WRITE_ON_BLUETOOTH_CHANGED);
					}
	            	// A reconnect reads AI at message 2 instead of writing it.
	            	conf.requestReadCwfsAi();
					break;
		        case 17:
		        	if (!(obj instanceof byte[])) {
		        		sendEmptyMessage(99);
		        		break;
		        	}

		        	mKindsOfConnection = RemoteCasioWatchFeaturesService.getBLEFKindsOfConnection((byte[])obj);
		        	conf.setWfsBlefKindsOfConnection(mKindsOfConnection);
	            	// Writes the stored watch name back. Any kinds-of-connection value is
	            	// accepted, so 2 can reach the find-me phase.
	            	conf.requestWriteCwfsWn(conf.getWatchInfo().getName());
		        	break;
		        case 25:
		        	if (!(obj instanceof Boolean)) {
		        		sendEmptyMessage(99);
		        		break;
		        	}
                    // True continues to the BLEF read. False disables analytics for this
                    // connection, deletes the watch info, records MISMATCH_AI and posts 99.
                    if ((Boolean)obj) {
                        conf.requestReadCwfsBLEF();
                    } else {
                        getGattClientService().getAnalyticsServer().setDisableAnalyticsOnCurrentConnection();
                        conf.deleteWatchInfo();
                        setFailureCause(BleConfiguration.FailureCause.MISMATCH_AI);
                        sendEmptyMessage(99);
                    }
		        	break;
		        case 24:
		        	startSecondHalfTask();
		        	break;
		        }
			}
		}
		
		private class SecondHalfFindMeHandlerTask implements IHandlerTask {

			@Override
			public void onHandleMessage(int what, Object obj) {
				BleConfiguration conf = getConfiguration();
		        switch (what) {
		        case 55:
		        	// Drops any pending 99 so it cannot fire after this success.
		        	removeMessages(99);
		        	setFailureCause(BleConfiguration.FailureCause.SUCCESS_FINDME);
	        		finishAllSettings();
					conf.notifyOnFinishIfNeeded();
					break;
		        case 7:
	        		// Arms the 10 000 ms no-response failure after the alert CCC step.
	        		setNoResponseFailedMessage(TIMEOUT_RESPONSE_TIME_AT_FIND_ME);
		        	break;
				}
		    }
		}
		
		private class SecondHalfConnectHandlerTask implements IHandlerTask {
			@Override
			public void onHandleMessage(int what, Object obj) {
				BleConfiguration conf = getConfiguration();
		        switch (what) {
		        case 4:
		        {
		        	if (!(obj instanceof byte[])) {
		        		sendEmptyMessage(99);
		        		break;
		        	}

		        	// Stores the watch's SBLE bytes and writes the same array back. A non-byte[]
		        	// payload has already posted 99.
		        	byte[] cwfsSBLE = (byte[]) obj;
                	conf.updateCwfsSBLE(cwfsSBLE);
                	conf.requestWriteCwfsSBLE(cwfsSBLE);
		        	break;
		        }
		        case 5:
		        	// There is no module-id read in this handler, so 5 hands straight over to 43.
		        	sendEmptyMessage(43);
		        	break;
		        case 42:
		        	if (obj instanceof WatchGoogleAnalyticsInfo) {
		        		WatchGoogleAnalyticsInfo waInfo = (WatchGoogleAnalyticsInfo)obj;
		        		mWatchGoogleAnalyticsInfo = waInfo;
		        		WatchInfo watchInfo = conf.getWatchInfo();

		        		byte[] log = waInfo.getBatteryLogLatest();
		        		if (log != null && log.length > 0) {
		        			watchInfo.setBatteryLogLatest(log[0]);
		        		}
		        		watchInfo.setBatteryLogHistory(waInfo.getBatteryLogHistory());
		        		conf.saveWatchInfo();
		        	}
	            	// Runs whether or not the payload was analytics info, so the DST step always
	            	// follows 42.
	            	conf.requestReadCwfsDstVersion();
		        	break;
		        case 41:
		        	conf.requestWriteCwfsDstVersion(mAppWatchVersion, true);
		        	break;
		        case 36:
		        	if (obj != null && obj instanceof Integer) {
						// An equal version reads the watch state next, and a different one
						// rewrites DST data with false first. A non-Integer payload posts 99.
						if (((Integer)obj).intValue() == mAppWatchVersion) {
							conf.requestReadCwfsDstWatchState();
						} else {
							conf.requestWriteDstData(false);
						}
					} else {
						sendEmptyMessage(99);
	            	}
		        	break;
		        case 37:
		        	conf.requestReadCwfsDstWatchState();
		        	break;
		        case 34:
		        {
		        	// A non-byte[] payload is passed to the values creator as null.
		        	byte[] data = obj instanceof byte[] ? (byte[])obj : null;
		        	conf.requestWriteCwfsDstWatchStateValues(DstWatchStateValuesCreator.getDstWatchStateValuesOn5429(getGattClientService(), data));
					break;
		        }
		        case 35:
					// GOOGLE送信
					if (mWatchGoogleAnalyticsInfo != null) {
						getGattClientService().getWatchGoogleAnalyticsDataSender()
								.send(mWatchGoogleAnalyticsInfo, conf.getWatchInfo());
					}

					// CTL送信
					if (mKindsOfConnection != 3
							&& mKindsOfConnection != 4) {
						// Values other than 3 and 4 wait for the current-time write response.
						// Values 3 and 4 use the no-wait write.
						conf.requestWriteCctsCt();
					} else {
						conf.requestWriteCctsCtNoWaitResponse();
					}
		        	break;
		        case 50:
		        {
					if (mKindsOfConnection != 3
							&& mKindsOfConnection != 4) {
						// A 1000 ms pause before finishing, except for 3 and 4, which record
						// SUCCESS_AND_DISCONNECT instead.
						SystemClock.sleep(1000);
					} else {
						setFailureCause(BleConfiguration.FailureCause.SUCCESS_AND_DISCONNECT);
					}

					conf.sendBatteryChargeNotificationIfNeeded();
					if (mKindsOfConnection == 3) {
						// Only value 3 adds an auto-connect history entry and saves it.
						conf.getWatchInfo().addAutoConnectHistory();
						conf.saveWatchInfo();
					}

					finishAllSettings();
					conf.notifyOnFinishIfNeeded();
				}
		        	break;
		        case 43:
		        	// The same rule as message 44 in the single-service handler. A new connection
		        	// always requests END with true, 0 or 1 request ABORT with true, 3 requests
		        	// ABORT with false, and any other value reads the DST version without a
		        	// transfer.
		        	if (mIsNeedResetGoogleAnalyticsData) {
		        		conf.requestTransGoogleAnalyticsData(ConvoyDataReceiveServer.TimeOutType.END, true);
		        		break;
		        	}
		        	if (mKindsOfConnection == 0
		        			|| mKindsOfConnection == 1) {
		        		conf.requestTransGoogleAnalyticsData(ConvoyDataReceiveServer.TimeOutType.ABORT, true);
		        	}
		        	else if (mKindsOfConnection == 3) {
		        		conf.requestTransGoogleAnalyticsData(ConvoyDataReceiveServer.TimeOutType.ABORT, false);
		        	}
		        	else {
	            		conf.requestReadCwfsDstVersion();
		        	}
		        	break;
		        }
			}
		}
	}

    /**
     * Single-phase handler driven directly by message codes, with no IHandlerTask. The flag
     * mWriteEnableCccInConfig starts true and is cleared at 51. After that, 12 and 13 take their
     * disable branches, turning CCCs off and writing the current time instead of reading SALM or
     * finishing the write setting.
     */
    private static final class CasioEcb500Handler extends ConfigurationHandlerBase {
        private static final GattUuid[] PRIMARY_SERVICE_UUIDS = {
                GattUuid.CASIO_CURRENT_TIME_SERVICE,
                GattUuid.CASIO_VIRTUAL_SERVER_SERVICE
        };
        /**
         * The app's DST version, compared at 36 and written back at 40.
         */
        private final int mAppWatchVersion;
        /**
         * Cleared only at 51, which moves 12 and 13 into their disable branches.
         */
        private boolean mWriteEnableCccInConfig = true;
        /**
         * Set at 36 when a pairing connection with mismatched versions may not update DST. A
         * successful notify at 50 then also sends the reconnect notification.
         */
        private boolean mSendReconnectToUpdateDstRuleNotification = false;

        public CasioEcb500Handler(Looper l, BleConfiguration conf) {
            super(l, conf);
            mAppWatchVersion = BleConfigurationHandlers.getDstVersion(getGattClientService());
        }

        @Override
        protected void onHandleMessage(int what, Object msgObj) {
            final BleConfiguration conf = getConfiguration();

            switch (what) {
            case 2:
                if (isWaitOnFirstWrite()) {
                    SystemClock.sleep(WAIT_TIME_FIRST_WRITE_ON_BLUETOOTH_CHANGED);
                }
                conf.requestReadCwfsSBLE();
                break;
            case 4:
            {
                byte[] cwfsSBLE = null;
                if (msgObj instanceof byte[]) {
                    cwfsSBLE = (byte[])msgObj;
                }

                // A missing or non-byte[] SBLE payload skips the SBLE write and goes to the LLS
                // alert-level write, the same step that 5 takes.
                if( cwfsSBLE == null ) {
                    conf.requestWriteLlsAlertLevel();
                } else {
                    conf.updateCwfsSBLE(cwfsSBLE);
                    conf.requestWriteCwfsSBLE(cwfsSBLE);
                }
                break;
            }
            case 5:
                conf.requestWriteLlsAlertLevel();
                break;
            case 3:
                // Pauses 100 ms before enabling the command-setting CCC.
                SystemClock.sleep(WAIT_TIME_WRITE_IAS_AL);
                conf.requestWriteCvssANotComSetNotCcc(true);
                break;
            case 6:
                conf.requestWriteCiasAlCcc(true);
                break;
            case 7:
                conf.requestWriteCvssANotWReqNotCcc(true);
                break;
            case 12:
                // While enabling, 12 reads SALM. After 51 it disables the command-setting CCC
                // instead.
                if (mWriteEnableCccInConfig) {
                    conf.requestReadCwfsSALM();
                } else {
                    conf.requestWriteCvssANotComSetNotCcc(false);
                }
                break;
            case 13:
                if (mWriteEnableCccInConfig) {
                    // Finishes the write setting and notifies. If notified settings are still
                    // pending, it also arms a 60 000 ms no-response failure.
                    finishWriteSetting();
                    conf.notifyOnFinishIfNeeded();
                    if(!isFinishedNotifiedSetting()) {
                        setNoResponseFailedMessage(TIMEOUT_RESPONSE_TIME);
                    }
                } else {
                    // In the disable branch, 13 writes the current time instead of finishing.
                    conf.requestWriteCctsCt();
                }
                break;
            case 14:
                conf.requestReadCwfsDstWatchState();
                break;
            case 34:
            {
                byte[] data = null;
                // A non-byte[] payload reaches the 5427 values creator as null.
                if (msgObj instanceof byte[]) {
                    data = (byte[])msgObj;
                }
                conf.requestWriteCwfsDstWatchStateValues(
                        DstWatchStateValuesCreator.getDstWatchStateValuesOn5427(getGattClientService(), data));

                break;
            }
            case 35:
                SystemClock.sleep(WAIT_TIME_WRITE_IAS_AL);
                conf.requestWriteIasAl();
                break;
            case 36:
                // There are three outcomes. Equal versions write the same version back with false.
                // A pairing connection whose DST update on pairing is disabled writes the watch's
                // own version and defers the update to a notification. Any other mismatch sends
                // DST data with true. For example, with app 7, watch 6 and pairing with updates
                // disabled, version 6 is written and the flag is set.
                if (msgObj != null && msgObj instanceof Integer) {
                    int watchVersion = (Integer)msgObj;
                    if (watchVersion == mAppWatchVersion) {
                        conf.requestWriteCwfsDstVersion(watchVersion, false);
                    } else if (isPairingConnect()
                            && !GshockplusUtil.isEnableUpdateDstOnPairing(getGattClientService())) {
                        mSendReconnectToUpdateDstRuleNotification = true;
                        conf.requestWriteCwfsDstVersion(watchVersion, false);
                    } else {
                        conf.requestSendDstData(true);
                    }
                } else {
                    sendEmptyMessage(99);
                }
                break;
            case 40:
                conf.requestWriteCwfsDstVersion(mAppWatchVersion, true);
                break;
            case 50:
                finishWriteNotifiedSetting();
                // The reconnect notification goes out only when notifyOnFinishIfNeeded returns
                // true and 36 set the flag.
                if (conf.notifyOnFinishIfNeeded() && mSendReconnectToUpdateDstRuleNotification) {
                    conf.sendReconnectToUpdateDstRuleNotification();
                }
                break;
            case 51:
                // Cleared before the CCC-off write, so the replies that follow take the disable
                // branches.
                mWriteEnableCccInConfig = false;

                conf.requestWriteCvssANotWReqNotCcc(false);
                break;
            case 52:
                conf.requestReadCwfsDstVersion();
                break;
            case 55:
                // Records SUCCESS_FINDME before finishing the notified settings.
                setFailureCause(BleConfiguration.FailureCause.SUCCESS_FINDME);
                finishWriteNotifiedSetting();
                conf.notifyOnFinishIfNeeded();
                break;
            default:
                break;
            }
        }

        @Override
        protected GattUuid[] getPrimaryServiceUuids() {
            return PRIMARY_SERVICE_UUIDS;
        }
    }

    /**
     * Follows the handler above with these differences. Message 6 chooses the alert CCC or the
     * notification-request CCC by the auto-connect preference, and 12 reads the DST watch state
     * instead of SALM. Message 34 uses the 5429 values creator, a version mismatch sends DST data
     * with false, and 14 is not handled.
     */
    private static final class CasioEqb510Handler extends ConfigurationHandlerBase {
        private static final GattUuid[] PRIMARY_SERVICE_UUIDS = {
                GattUuid.CASIO_CURRENT_TIME_SERVICE,
                GattUuid.CASIO_VIRTUAL_SERVER_SERVICE
        };
        private final int mAppWatchVersion;
        private boolean mWriteEnableCccInConfig = true;
        /**
         * Set at 36 for a pairing connection with DST update on pairing disabled and mismatched
         * versions. It is read at 50.
         */
        private boolean mSendReconnectToUpdateDstRuleNotification = false;

        public CasioEqb510Handler(Looper l, BleConfiguration conf) {
            super(l, conf);
            mAppWatchVersion = BleConfigurationHandlers.getDstVersion(getGattClientService());
        }

        @Override
        protected void onHandleMessage(int what, Object msgObj) {
            final BleConfiguration conf = getConfiguration();

            switch (what) {
            case 2:
                if (isWaitOnFirstWrite()) {
                    SystemClock.sleep(WAIT_TIME_FIRST_WRITE_ON_BLUETOOTH_CHANGED);
                }
                conf.requestReadCwfsSBLE();
                break;
            case 4:
            {
                byte[] cwfsSBLE = null;
                if (msgObj instanceof byte[]) {
                    cwfsSBLE = (byte[])msgObj;
                }

                // A non-byte[] SBLE payload falls back to the LLS alert-level write.
                if( cwfsSBLE == null ) {
                    conf.requestWriteLlsAlertLevel();
                } else {
                    conf.updateCwfsSBLE(cwfsSBLE);
                    conf.requestWriteCwfsSBLE(cwfsSBLE);
                }
                break;
            }
            case 5:
                conf.requestWriteLlsAlertLevel();
                break;
            case 3:
                SystemClock.sleep(WAIT_TIME_WRITE_IAS_AL);
                conf.requestWriteCvssANotComSetNotCcc(true);
                break;
            case 6:
                // Auto-connect enables the alert CCC, and otherwise the notification-request CCC
                // is enabled directly.
                if (GshockplusPrefs.isUseAutoConnect(getGattClientService())) {
                    conf.requestWriteCiasAlCcc(true);
                } else {
                    conf.requestWriteCvssANotWReqNotCcc(true);
                }
                break;
            case 35:
                SystemClock.sleep(WAIT_TIME_WRITE_IAS_AL);
                conf.requestWriteIasAl();
                break;
            case 36:
                if (msgObj != null && msgObj instanceof Integer) {
                    int watchVersion = (Integer)msgObj;
                    // Equal versions write the same version back. A pairing connection with
                    // updates disabled writes the watch's version and sets the notification flag,
                    // and any other mismatch sends DST data with false.
                    if (watchVersion == mAppWatchVersion) {
                        conf.requestWriteCwfsDstVersion(watchVersion, false);
                    } else if (isPairingConnect()
                            && !GshockplusUtil.isEnableUpdateDstOnPairing(getGattClientService())) {
                        mSendReconnectToUpdateDstRuleNotification = true;
                        conf.requestWriteCwfsDstVersion(watchVersion, false);
                    } else {
                        conf.requestSendDstData(false);
                    }
                } else {
                    sendEmptyMessage(99);
                }
                break;
            case 50:
                finishWriteNotifiedSetting();
                // The reconnect notification is sent only if notifyOnFinishIfNeeded returns true
                // and the flag was set at 36.
                if (conf.notifyOnFinishIfNeeded() && mSendReconnectToUpdateDstRuleNotification) {
                    conf.sendReconnectToUpdateDstRuleNotification();
                }
                break;
            case 7:
                conf.requestWriteCvssANotWReqNotCcc(true);
                break;
            case 12:
                // While enabling, 12 reads the DST watch state. After 51 it disables the
                // command-setting CCC.
                if (mWriteEnableCccInConfig) {
                    conf.requestReadCwfsDstWatchState();
                } else {
                    conf.requestWriteCvssANotComSetNotCcc(false);
                }
                break;
            case 13:
                if (mWriteEnableCccInConfig) {
                    finishWriteSetting();
                    conf.notifyOnFinishIfNeeded();
                    // Arms the 60 000 ms no-response failure only while notified settings are
                    // still pending.
                    if(!isFinishedNotifiedSetting()) {
                        setNoResponseFailedMessage(TIMEOUT_RESPONSE_TIME);
                    }
                }
                else {
                    conf.requestWriteCctsCt();
                }
                break;
            case 34:
            {
                byte[] data = null;
                if (msgObj instanceof byte[]) {
                    data = (byte[])msgObj;
                }

                conf.requestWriteCwfsDstWatchStateValues(
                        DstWatchStateValuesCreator.getDstWatchStateValuesOn5429(getGattClientService(), data));
                break;
            }
            case 40:
                conf.requestWriteCwfsDstVersion(mAppWatchVersion, true);
                break;
            case 51:
                // From here on, 12 and 13 take their disable branches.
                mWriteEnableCccInConfig = false;

                conf.requestWriteCvssANotWReqNotCcc(false);
                break;
            case 52:
                conf.requestReadCwfsDstVersion();
                break;
            case 55:
                setFailureCause(BleConfiguration.FailureCause.SUCCESS_FINDME);
                finishWriteNotifiedSetting();
                conf.notifyOnFinishIfNeeded();
                break;
            default:
                break;
            }
        }

        @Override
        protected GattUuid[] getPrimaryServiceUuids() {
            return PRIMARY_SERVICE_UUIDS;
        }
    }
	
	/**
	 * Handles the shared opening codes itself and passes every other code to an IHandlerTask. The
	 * task is chosen at message 17 from the discovery server's limited-random-address flag. Until
	 * 17 arrives, mHandlerTask is null and delegated codes are dropped.
	 */
	private static final class CasioEqb500Handler extends ConfigurationHandlerBase {
		private static final GattUuid[] PRIMARY_SERVICE_UUIDS = {
			GattUuid.CASIO_CURRENT_TIME_SERVICE,
			GattUuid.CASIO_VIRTUAL_SERVER_SERVICE
		};
		/**
		 * Null until message 17 picks the default or the random-address task.
		 */
		private IHandlerTask mHandlerTask = null;

		public CasioEqb500Handler(Looper l, BleConfiguration conf) {
            super(l, conf);
        }

		@Override
		protected void onHandleMessage(int what, Object obj) {
        	BleConfiguration conf = getConfiguration();

        	switch (what) {
			case 2:
				if (isWaitOnFirstWrite()) {
					SystemClock.sleep(WAIT_TIME_FIRST_WRITE_ON_BLUETOOTH_CHANGED);
				}

				// A random address reads BLEF first. Otherwise 17 is posted directly and the BLEF
				// read is skipped.
				if ( GshockplusUtil.isRandomAddress(getGattClientService()) ) {
					conf.requestReadCwfsBLEF();
				} else {
					sendEmptyMessage(17);
				}
				break;
			case 17:
			{
				InhibitServiceDiscoveryServer ids = getGattClientService().getInhibitServiceDiscoveryServer();
				// A null discovery server counts as not limited and selects DefaultHandlerTask.
				if (ids != null && ids.isLimitedRandomAddress()) {
					mHandlerTask = new RandomAddressHandlerTask();
				} else {
					mHandlerTask = new DefaultHandlerTask();
				}
				// The task is stored before the SBLE read, so the codes delegated after it reach
				// the chosen task.
				conf.requestReadCwfsSBLE();
				break;
			}
			case 4:
			{
				byte[] cwfsSBLE = null;
				if (obj instanceof byte[]) {
					cwfsSBLE = (byte[])obj;
				}

				// A non-byte[] SBLE payload skips the SBLE write and goes to the LLS alert-level
				// write.
				if( cwfsSBLE == null ) {
					conf.requestWriteLlsAlertLevel();
				} else {
					conf.updateCwfsSBLE(cwfsSBLE);
					conf.requestWriteCwfsSBLE(cwfsSBLE);
				}
				break;
			}
			case 5:
				conf.requestWriteLlsAlertLevel();
				break;
			case 6:
				// Reads SBasic. Its reply, 32, is one of the delegated codes, so it needs the task
				// chosen at 17.
				conf.requestReadCwfsSBasic(false);
				break;
			default:
				// the remaining steps depend on the address type
				IHandlerTask task = mHandlerTask;
				// Codes that arrive before 17 has chosen a task are ignored.
				if (task != null) {
					task.onHandleMessage(what, obj);
				}
			}
        }

		@Override
		protected GattUuid[] getPrimaryServiceUuids() {
			return PRIMARY_SERVICE_UUIDS;
		}

		/**
		 * Default-address path. It writes several CCCs, checks SBasic, writes IAS AL and, at 13,
		 * finishes the write settings. It has its own enable flag, cleared at 51, with the same
		 * disable branches as the single-phase handlers.
		 */
		private class DefaultHandlerTask implements IHandlerTask {
			/**
			 * Per-task flag. It is cleared at 51, which turns 12 into a CCC-off write and 13 into
			 * the current-time write.
			 */
			private boolean mWriteEnableCccInConfig = true;
			
			private DefaultHandlerTask() {}
			
			public void onHandleMessage(int what, Object obj) {
	        	BleConfiguration conf = getConfiguration();
	        	
	        	switch (what) {
				case 3:
				{
					SystemClock.sleep(WAIT_TIME_WRITE_IAS_AL);
					conf.requestWriteCvssANotComSetNotCcc(true);
					break;
				}
				case 7:
				{
					conf.requestWriteCwfsSBleCcc(true);
					break;
				}
				case 32:
				{
					byte[] cwfsSBasic = null;
					if (obj instanceof byte[]) {
						cwfsSBasic = (byte[])obj;
					}
					
					// When checkAndUpdateCwfsSBasic returns true, the SBasic bytes are written
					// back. When it returns false, the write is skipped and the
					// notification-request CCC is enabled.
					if( conf.checkAndUpdateCwfsSBasic(cwfsSBasic) ) {
						conf.requestWriteCwfsSBasic(cwfsSBasic);
					} else {
						conf.requestWriteCvssANotWReqNotCcc(true);
					}
					break;
				}
				case 33:
				{
					conf.requestWriteCvssANotWReqNotCcc(true);
					break;
				}
				case 11:
				{
					// Pauses 100 ms before the IAS AL write.
					SystemClock.sleep(WAIT_TIME_WRITE_IAS_AL);
					conf.requestWriteIasAl();
					break;
				}
				case 12:
				{
					if (mWriteEnableCccInConfig) {
						// Auto-connect enables the alert CCC, and otherwise the SBLE CCC.
						if (GshockplusPrefs.isUseAutoConnect(getGattClientService())) {
							conf.requestWriteCiasAlCcc(true);
						} else {
							conf.requestWriteCwfsSBleCcc(true);
						}
					} else {
						conf.requestWriteCvssANotComSetNotCcc(false);
					}
					break;
				}
				case 51:
				{
					mWriteEnableCccInConfig = false;
					conf.requestWriteCvssANotWReqNotCcc(false);
					break;
				}
				case 13:
				{
					if (mWriteEnableCccInConfig) {
				    	finishWriteSetting();
				    	conf.notifyOnFinishIfNeeded();
				    	// Arms the 60 000 ms no-response failure if notified settings are still
				    	// pending.
				    	if(!isFinishedNotifiedSetting()) {
							setNoResponseFailedMessage(TIMEOUT_RESPONSE_TIME);
						}
					} else {
						conf.requestWriteCctsCt();
					}
					break;
				}
				case 50:
				{
					// Messages 50 and 54 both finish the notified settings the same way.
					finishWriteNotifiedSetting();
					conf.notifyOnFinishIfNeeded();
					break;
				}
				case 54:
				{
					finishWriteNotifiedSetting();
					conf.notifyOnFinishIfNeeded();
					break;
				}
				case 55:
		        {
		        	// Records SUCCESS_FINDME, then finishes the notified settings.
		        	setFailureCause(BleConfiguration.FailureCause.SUCCESS_FINDME);
		        	finishWriteNotifiedSetting();
					conf.notifyOnFinishIfNeeded();
					break;
				}
	        	}
			}
		}

		/**
		 * Limited-random-address path. After the SBasic check it enables the SBLE CCC, then 11, 15
		 * and 16 write CVSF, LTI and the current time. At 50 it raises connection priority before
		 * finishing all settings, while 54 finishes without that request.
		 */
		private class RandomAddressHandlerTask implements IHandlerTask {
			private RandomAddressHandlerTask() {}
			
			public void onHandleMessage(int what, Object obj) {
	        	BleConfiguration conf = getConfiguration();
	        	
	        	switch (what) {
				case 32:
				{
					byte[] cwfsSBasic = null;
					if (obj instanceof byte[]) {
						cwfsSBasic = (byte[])obj;
					}
					
					// A false check skips the SBasic write and moves straight to the SBLE CCC.
					if( conf.checkAndUpdateCwfsSBasic(cwfsSBasic) ) {
						conf.requestWriteCwfsSBasic(cwfsSBasic);
					} else {
						conf.requestWriteCwfsSBleCcc(true);
					}
					break;
				}
				case 33:
				{
					conf.requestWriteCwfsSBleCcc(true);
					break;
				}
				case 11:
				{
					conf.requestWriteCvssCvsf();
					break;
				}
				case 15:
				{
					conf.requestWriteCctsLti();
					break;
				}
				case 16:
				{
					conf.requestWriteCctsCt();
					break;
				}
				case 50:
				{
					// The connection priority is requested before finishAllSettings and the
					// notify.
					conf.requestConnectionPriority();
					finishAllSettings();
					conf.notifyOnFinishIfNeeded();
					break;
				}
				case 54:
				{
					finishAllSettings();
					conf.notifyOnFinishIfNeeded();
					break;
				}
	        	}
			}
		}
	}
	
	/**
	 * Find-me configuration. It shares the opening at 2 with the normal handler, then enables the
	 * alert CCC at 17. At 7 it finishes at once for a limited random address; otherwise it enables
	 * one more CCC and finishes at 13.
	 */
	private static final class CasioEqb500FindMeHandler extends ConfigurationHandlerBase {
		private static final GattUuid[] PRIMARY_SERVICE_UUIDS = {
			GattUuid.CASIO_IMMEDIATE_ALERT_SERVICE
		};
		/**
		 * Set at 17 and read at 7, where it decides between finishing immediately and one more CCC
		 * write.
		 */
		private boolean mIsRandomAddress = false;
		
        public CasioEqb500FindMeHandler(Looper l, BleConfiguration conf) {
            super(l, conf);
        }

		@Override
		protected void onHandleMessage(int what, Object obj) {
        	BleConfiguration conf = getConfiguration();
        	
        	switch (what) {
			case 2:
				if (isWaitOnFirstWrite()) {
					SystemClock.sleep(WAIT_TIME_FIRST_WRITE_ON_BLUETOOTH_CHANGED);
				}

				// A random address reads BLEF first, and any other address posts 17 directly.
				if ( GshockplusUtil.isRandomAddress(getGattClientService()) ) {
					conf.requestReadCwfsBLEF();
				} else {
					sendEmptyMessage(17);
				}				
				break;
			case 17:
			{
				InhibitServiceDiscoveryServer ids = getGattClientService().getInhibitServiceDiscoveryServer();
				// A null discovery server counts as false.
				mIsRandomAddress = ids != null && ids.isLimitedRandomAddress();
				conf.requestWriteCiasAlCcc(true);
				break;
			}
			case 7:
				if (mIsRandomAddress) {
					// The limited-random-address case raises connection priority and finishes all
					// settings without the extra CCC write.
					conf.requestConnectionPriority();
					finishAllSettings();
					conf.notifyOnFinishIfNeeded();
				}
				else {
					conf.requestWriteCvssANotComSetNotCcc(true);
				}
				break;
			case 13:
			{
				finishAllSettings();
				conf.notifyOnFinishIfNeeded();
				break;
			}
        	}
		}
        
		@Override
		protected GattUuid[] getPrimaryServiceUuids() {
			return PRIMARY_SERVICE_UUIDS;
		}
	}
        
    /**
     * Nine-service handler with no payload-type failures. A missing SBLE falls back to the LLS
     * alert-level write, and Cdkc is written with the stored app-control name. The sequence ends
     * at 31, or at 30 when the DF check needs no write.
     */
    private static final class CasioStb1000Handler extends ConfigurationHandlerBase {
		private static final GattUuid[] PRIMARY_SERVICE_UUIDS = {
			GattUuid.CASIO_ALERT_NOTIFICATION_SERVICE,
			GattUuid.CASIO_CURRENT_TIME_SERVICE,
			GattUuid.CASIO_IMMEDIATE_ALERT_SERVICE,
			GattUuid.CASIO_PHONE_ALERT_STATUS_SERVICE,
			GattUuid.CASIO_VIRTUAL_SERVER_SERVICE,
			GattUuid.CASIO_WATCH_FEATURES_SERVICE,
			GattUuid.IMMEDIATE_ALERT_SERVICE,
			GattUuid.LINK_LOSS_SERVICE,
			GattUuid.MORE_ALERT_NOTIFICATION_SERVICE
		};
        
        public CasioStb1000Handler(Looper l, BleConfiguration conf) {
            super(l, conf);
        }

		@Override
		protected void onHandleMessage(int what, Object obj) {
        	BleConfiguration conf = getConfiguration();
        	
        	switch (what) {
			case 2:
				// No first-write sleep here. The SBLE read starts immediately at message 2.
				conf.requestReadCwfsSBLE();
				break;
			case 3:
				// Pauses 100 ms before enabling the command-setting CCC.
				SystemClock.sleep(WAIT_TIME_WRITE_IAS_AL);
				conf.requestWriteCvssANotComSetNotCcc(true);
				break;
			case 4:
			{
				byte[] cwfsSBLE = null;
				if (obj instanceof byte[]) {
					cwfsSBLE = (byte[])obj;
				}

				// A non-byte[] SBLE payload goes straight to the LLS alert-level write.
				if( cwfsSBLE == null ) {
					conf.requestWriteLlsAlertLevel();
				} else {
					conf.updateCwfsSBLE(cwfsSBLE);
					conf.requestWriteCwfsSBLE(cwfsSBLE);
				}
				break;
			}
			case 5:
				conf.requestWriteLlsAlertLevel();
				break;
			case 6:
			{
				// Uses the name kept in prefs, not the resource-based name the other Cdkc writers
				// use.
				conf.requestWriteCwfsCdkc(getSettingAppControlName(getGattClientService()));
				break;
			}
			case 7:
			{
				conf.requestWriteCpassRcpCcc(true);
				break;
			}
			case 9:
			{
				conf.requestWriteCvssANotWReqNotCcc(true);
				break;
			}
			case 12:
			{
				// Pauses 100 ms before the IAS AL write.
				SystemClock.sleep(WAIT_TIME_WRITE_IAS_AL);
				conf.requestWriteIasAl();
				break;
			}
			case 13:
			{
				finishWriteSetting();
				// The 60 000 ms timeout is armed before notifyOnFinishIfNeeded here, whereas the
				// other handlers arm it after the notify.
				if(!isFinishedNotifiedSetting()) {
					setNoResponseFailedMessage(TIMEOUT_RESPONSE_TIME);
				}
				conf.notifyOnFinishIfNeeded();
				break;
			}
			case 21:
			{
				conf.requestWriteCwfsCdkcCcc(true);
				break;
			}
			case 22:
			{
				conf.requestWriteCiasAlCcc(true);
				break;
			}
			case 30:
			{
				byte[] cwfsDf = null;
				if (obj instanceof byte[]) {
					cwfsDf = (byte[])obj;
				}

				// When checkAndUpdateCwfsDf returns true, DF is written back. When it returns
				// false, the notified settings finish at once, as 31 does after a write.
				if( conf.checkAndUpdateCwfsDf(cwfsDf) ) {
					conf.requestWriteCwfsDf(cwfsDf);
				} else {
					finishWriteNotifiedSetting();
					conf.notifyOnFinishIfNeeded();
				}
				break;
			}
			case 31:
			{
				finishWriteNotifiedSetting();
				conf.notifyOnFinishIfNeeded();
				break;
			}
			case 53:
			{
				conf.requestReadCwfsDf();
				break;
			}
        	}
        }
        
		@Override
		protected GattUuid[] getPrimaryServiceUuids() {
			return PRIMARY_SERVICE_UUIDS;
		}
    }
    
    /**
     * Resolves the app name in the constructor, then runs a sequence in which Cdkc is written
     * twice. After the first write there may be a 5000 ms wait. The auto-connect preference
     * decides whether the alert CCC is toggled around these writes.
     */
    private static final class GmixGba400Handler extends ConfigurationHandlerBase {
		private static final GattUuid[] PRIMARY_SERVICE_UUIDS = {
			GattUuid.GAP_SERVICE
		};
		/**
		 * The name sent with every Cdkc write. It is a five-dash placeholder when no usable app is
		 * stored.
		 */
		private final String mAppName;
    	/**
    	 * True while the delayed repeat of 21 is pending. The repeat sees it set, clears it and
    	 * continues instead of waiting again.
    	 */
    	private boolean mIsWaitingForAfterWriteFirstDkc = false;
    	/**
    	 * Tells the 21 handler whether the Cdkc write that just completed counts as the first one.
    	 */
    	private boolean mFirstWriteCwfsCdkc;
    	/**
    	 * Read once at construction. It decides whether 31 enables the alert CCC and whether a
    	 * first Cdkc write ends by disabling it.
    	 */
    	private final boolean mIsUseAutoConnect;
    	/**
    	 * True when auto-connect is on or the util check asks for waiting. It fixes the Cdkc order
    	 * for the whole connection.
    	 */
    	private final boolean mIsWaitAfterWritingFirstDkc;
    	/**
    	 * Cleared at 21 when auto-connect turns the alert CCC off, so the next 7 enables the Cdkc
    	 * CCC instead. It is set again at 31 under auto-connect.
    	 */
    	private boolean mWriteCiasAlCccEnable = true;

        public GmixGba400Handler(Looper l, BleConfiguration conf) {
            super(l, conf);
            
            final GattClientService service = getGattClientService();
            final String packageName = GshockplusPrefs.getAppControlName(service);
            // A missing or empty stored name clears the stored control name and uses the
            // placeholder.
            if (packageName == null || packageName.length() == 0) {
            	mAppName = "-----";
            	
            	GshockplusPrefs.setAppControlName(service, null, null);
            }
            else {
            	final String appId = GshockplusPrefs.getAppControlAppId(service);
            	// An installed app with the one fixed id gets a fixed name that is also saved
            	// back. Any other installed app uses the configured resource string, not the
            	// stored name. A null or uninstalled id falls back to the placeholder and clears
            	// the stored name.
            	if ((appId != null) && (isInstalledApplication(service, appId))) {
                	if ("com.dradania.gmixapp".equals(appId)){
                		mAppName = "G'MIX";
                		GshockplusPrefs.setAppControlName(service, "com.dradania.gmixapp", "G'MIX");
                	}
                	else {
                		mAppName = getMusicAppControlName(service);
                	}
            	}
            	else {
                	mAppName = "-----";
                	
                	GshockplusPrefs.setAppControlName(service, null, null);
            	}
            }
            // The resolved name is saved in every branch.
            GshockplusPrefs.setNameOfApplication(service, mAppName);
            mIsUseAutoConnect = GshockplusPrefs.isUseAutoConnect(getGattClientService());
            mIsWaitAfterWritingFirstDkc = mIsUseAutoConnect || GshockplusUtil.isWaitAfterWritingFirstDestinationOfKeyCommander(service);
        }

		/**
		 * getApplicationInfo throws NameNotFoundException for an absent package, which maps to
		 * false. Other exceptions are not caught here.
		 */
		private boolean isInstalledApplication(Context context, String appId) {
			final PackageManager pkgMgr = context.getPackageManager();
			try {
				pkgMgr.getApplicationInfo(appId, PackageManager.GET_META_DATA);
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}
			return true;
		}

		@Override
		protected void onHandleMessage(int what, Object obj) {
        	BleConfiguration conf = getConfiguration();
        	
        	switch (what) {
			case 2:
				if (isWaitOnFirstWrite()) {
					// Sleeps 2000 ms before the first request when isWaitOnFirstWrite() asks for
					// it.
					SystemClock.sleep(WAIT_TIME_FIRST_WRITE_ON_BLUETOOTH_CHANGED);
				}
				conf.requestReadCwfsSBLE();
				break;
			case 3:
				SystemClock.sleep(WAIT_TIME_WRITE_IAS_AL);
				conf.requestWriteCvssANotComSetNotCcc(true);
				break;
			case 4:
			{
				byte[] cwfsSBLE = null;
				if (obj instanceof byte[]) {
					cwfsSBLE = (byte[])obj;
				}

				// A non-byte[] SBLE payload falls back to the LLS alert-level write.
				if( cwfsSBLE == null ) {
					conf.requestWriteLlsAlertLevel();
				} else {
					conf.updateCwfsSBLE(cwfsSBLE);
					conf.requestWriteCwfsSBLE(cwfsSBLE);
				}
				break;
			}
			case 5:
				conf.requestWriteLlsAlertLevel();
				break;
			case 6:
				conf.requestReadCwfsDf();
				break;
			case 31:
			{
				// Under auto-connect, 31 re-enables the flag and writes the alert CCC. Otherwise
				// it posts 7 directly.
				if (mIsUseAutoConnect) {
					// start auto connect
					Log.d(Log.Tag.OTHER, "configuration - set casio immediate alert service / alert level / ccc for auto connect.");
					mWriteCiasAlCccEnable = true;
		    		conf.requestWriteCiasAlCcc(true);
				}
				else {
					sendEmptyMessage(7);
				}
				break;
			}
			case 50:
			{
				// Without the watch-features service, 50 finishes with FORCE_BT_REBOOT. With the
				// service present, 50 does nothing.
				if (getGattClientService().hasService(GattUuid.CASIO_WATCH_FEATURES_SERVICE) == false) {
					setFailureCause(BleConfiguration.FailureCause.FORCE_BT_REBOOT);
					finishWriteNotifiedSetting();
					conf.notifyOnFinishIfNeeded();
				}
				break;
			}
			case 7:
				// While the alert flag is set, waiting mode enables the SBLE CCC and leaves the
				// Cdkc writes to 10 and 11. Non-waiting mode makes this the first Cdkc write. Once
				// 21 has cleared the flag, 7 enables the Cdkc CCC instead.
				if (mWriteCiasAlCccEnable) {
	            	if (mIsWaitAfterWritingFirstDkc) {
	            		conf.requestWriteCwfsSBleCcc(true);
	            	}
	            	else {
	        			mFirstWriteCwfsCdkc = true;
	        			conf.requestWriteCwfsCdkc(mAppName);
	            	}
				}
				else {
					conf.requestWriteCwfsCdkcCcc(true);
				}
				break;
			case 10:
				// Waiting mode writes Cdkc here marked as not first. Non-waiting mode enables the
				// SBLE CCC.
				if (mIsWaitAfterWritingFirstDkc) {
					mFirstWriteCwfsCdkc = false;
					conf.requestWriteCwfsCdkc(mAppName);
				}
				else {
					conf.requestWriteCwfsSBleCcc(true);
				}
				break;
			case 11:
			{
				// Marked as first only in waiting mode, so only in that mode does this write get
				// the 5000 ms wait at 21.
				mFirstWriteCwfsCdkc = mIsWaitAfterWritingFirstDkc;
				conf.requestWriteCwfsCdkc(mAppName);
				break;
			}
			case 21:
			{
				Log.d(Log.Tag.OTHER,
						"configuration - MSG_FINISH_WRITE_CWFS_CDKC FirstWriteCwfsCdkc=" + mFirstWriteCwfsCdkc
						+ ", IsWaitAfterWritingFirstDkc=" + mIsWaitAfterWritingFirstDkc
						+ ", IsWaitingForAfterWriteFirstDkc=" + mIsWaitingForAfterWriteFirstDkc);
				// For a first write in waiting mode, the first 21 only sets the waiting flag and
				// reposts 21 after 5000 ms; the repost clears the flag and falls through. A first
				// write then turns the alert CCC off under auto-connect, or enables the Cdkc CCC
				// otherwise. A later write pauses 100 ms and writes IAS AL.
				if (mFirstWriteCwfsCdkc) {
					if (mIsWaitAfterWritingFirstDkc) {
						if (!mIsWaitingForAfterWriteFirstDkc) {
							Log.d(Log.Tag.OTHER, "configuration - start waiting... 5sec for after write first DKC.");
							mIsWaitingForAfterWriteFirstDkc = true;
							sendEmptyMessageDelayed(21, 5000L);
							break;
						}
						Log.d(Log.Tag.OTHER, "configuration - stop waiting... 5sec for after write first DKC.");
						mIsWaitingForAfterWriteFirstDkc = false;
					}
					if (mIsUseAutoConnect) {
						mWriteCiasAlCccEnable = false;
						conf.requestWriteCiasAlCcc(false);
					}
					else {
						conf.requestWriteCwfsCdkcCcc(true);
					}
				}
				else {
					SystemClock.sleep(WAIT_TIME_WRITE_IAS_AL);
					conf.requestWriteIasAl();
				}
				break;
			}
			case 22:
			{
				conf.requestWriteCvssANotWReqNotCcc(true);
				break;
			}
			case 12:
			{
				conf.requestWriteCwfsSHSCcc(true);
				break;
			}
			case 13:
			{
				finishWriteSetting();
				conf.notifyOnFinishIfNeeded();
				// Arms the 60 000 ms no-response failure only if notified settings are still
				// pending.
				if(!isFinishedNotifiedSetting()) {
					setNoResponseFailedMessage(TIMEOUT_RESPONSE_TIME);
				}
				break;
			}
			case 54:
			{
				// A missing virtual-server service records FORCE_BT_REBOOT_ON_DISCONNECT, but the
				// finish happens either way.
				if (getGattClientService().hasService(GattUuid.CASIO_VIRTUAL_SERVER_SERVICE) == false) {
					setFailureCause(BleConfiguration.FailureCause.FORCE_BT_REBOOT_ON_DISCONNECT);
				}
				finishWriteNotifiedSetting();
				conf.notifyOnFinishIfNeeded();
				break;
			}
			case 30:
			{
				byte[] cwfsDf = null;
				if (obj instanceof byte[]) {
					cwfsDf = (byte[])obj;
				}

				// When no DF write is needed, 31 is posted so the flow rejoins the step that
				// follows a DF write.
				if( conf.checkAndUpdateCwfsDf(cwfsDf) ) {
					conf.requestWriteCwfsDf(cwfsDf);
				} else {
					sendEmptyMessage(31);
				}
				break;
			}
			case 53:
			{
				isEnableStartGMixApp();
				finishWriteNotifiedSetting();
				conf.notifyOnFinishIfNeeded();
				break;
			}
			case 55: {
				// Records SUCCESS_FINDME and finishes all settings.
				setFailureCause(BleConfiguration.FailureCause.SUCCESS_FINDME);
				finishAllSettings();
				conf.notifyOnFinishIfNeeded();
			}
        	}
        }
        
        /**
         * True only for the fixed app name, and only when this app is on top and the named
         * package's activity is not running.
         */
        private boolean isEnableStartGMixApp() {
        	final GattClientService gatt = getGattClientService();
        	return "G'MIX".equals(mAppName)
        			&& GshockplusUtil.isTopMyApplication(gatt)
        			&& !GshockplusUtil.isRunningActivity(gatt, "com.dradania.gmixapp");
        }
        
		@Override
		protected GattUuid[] getPrimaryServiceUuids() {
			return PRIMARY_SERVICE_UUIDS;
		}
    }
    
    /**
     * Find-me for the three-key model. It enables the alert CCC at 2 and the command-setting CCC
     * at 7, then finishes all settings at 13.
     */
    private static final class GmixGba400FindMeHandler extends ConfigurationHandlerBase {
		private static final GattUuid[] PRIMARY_SERVICE_UUIDS = {
			GattUuid.CASIO_IMMEDIATE_ALERT_SERVICE
		};
    	
        public GmixGba400FindMeHandler(Looper l, BleConfiguration conf) {
            super(l, conf);
        }

		@Override
		protected void onHandleMessage(int what, Object obj) {
        	BleConfiguration conf = getConfiguration();
        	
        	switch (what) {
			case 2:
				conf.requestWriteCiasAlCcc(true);
				break;
			case 7:
				conf.requestWriteCvssANotComSetNotCcc(true);
				break;
			case 13:
			{
				finishAllSettings();
				conf.notifyOnFinishIfNeeded();
				break;
			}
        	}
		}
        
		@Override
		protected GattUuid[] getPrimaryServiceUuids() {
			return PRIMARY_SERVICE_UUIDS;
		}
	}
    
    /**
     * Writes Cdkc twice. The first write at 12 is followed by IAS AL. The second comes at 50 after
     * a 500 ms pause and is followed by a 4000 ms wait and a DF read, whose result ends the
     * sequence at 30 or 31.
     */
    private static final class GshockTypeBHandler extends ConfigurationHandlerBase {
		private static final GattUuid[] PRIMARY_SERVICE_UUIDS = {
			GattUuid.CASIO_ALERT_NOTIFICATION_SERVICE,
			GattUuid.CASIO_CURRENT_TIME_SERVICE,
			GattUuid.CASIO_IMMEDIATE_ALERT_SERVICE,
			GattUuid.CASIO_PHONE_ALERT_STATUS_SERVICE,
			GattUuid.CASIO_VIRTUAL_SERVER_SERVICE,
			GattUuid.CASIO_WATCH_FEATURES_SERVICE,
			GattUuid.IMMEDIATE_ALERT_SERVICE,
			GattUuid.LINK_LOSS_SERVICE,
			GattUuid.MORE_ALERT_NOTIFICATION_SERVICE
		};
		/**
		 * Pause before the DF read that follows the second Cdkc write.
		 */
		private static final int WAIT_TIME_ON_READ_CWFS_DF = 4000; // 4.0sec
		/**
		 * Resolved once from the configured resource and sent with both Cdkc writes.
		 */
		private final String mAppName;
		/**
		 * True after the write at 12 and false after the write at 50. It tells 21 which step comes
		 * next.
		 */
		private boolean mFirstWriteCwfsCdkc;

		public GshockTypeBHandler(Looper l, BleConfiguration conf) {
            super(l, conf);
            
        	mAppName = getMusicAppControlName(getGattClientService());
        }

		@Override
		protected void onHandleMessage(int what, Object obj) {
        	BleConfiguration conf = getConfiguration();
        	
        	switch (what) {
			case 2:
				if (isWaitOnFirstWrite()) {
					SystemClock.sleep(WAIT_TIME_FIRST_WRITE_ON_BLUETOOTH_CHANGED);
				}
				
				conf.requestReadCwfsSBLE();
				break;
			case 3:
				SystemClock.sleep(WAIT_TIME_WRITE_IAS_AL);
				conf.requestWriteCvssANotComSetNotCcc(true);
				break;
			case 4:
			{
				byte[] cwfsSBLE = null;
				if (obj instanceof byte[]) {
					cwfsSBLE = (byte[])obj;
				}

				// A non-byte[] SBLE payload falls back to the LLS alert-level write.
				if( cwfsSBLE == null ) {
					conf.requestWriteLlsAlertLevel();
				} else {
					conf.updateCwfsSBLE(cwfsSBLE);
					conf.requestWriteCwfsSBLE(cwfsSBLE);
				}
				break;
			}
			case 5:
				conf.requestWriteLlsAlertLevel();
				break;
			case 6:
			{
				conf.requestWriteCiasAlCcc(true);
				break;
			}
			case 7:
			{
				conf.requestWriteCansAncpCcc(true);
				break;
			}
			case 8:
			{
				conf.requestWriteCpassRcpCcc(true);
				break;
			}
			case 9:
			{
				conf.requestWriteCvssANotWReqNotCcc(true);
				break;
			}
			case 12:
			{
				mFirstWriteCwfsCdkc = true;
				conf.requestWriteCwfsCdkc(mAppName);
				break;
			}
			case 21:
			{
				// The first write leads to a 100 ms pause and IAS AL. The second waits 4000 ms on
				// this thread, then reads DF.
				if (mFirstWriteCwfsCdkc) {
					SystemClock.sleep(WAIT_TIME_WRITE_IAS_AL);
					conf.requestWriteIasAl();
					
					break;
				}
				// 次はDf Read
				SystemClock.sleep(WAIT_TIME_ON_READ_CWFS_DF);
				conf.requestReadCwfsDf();
				break;
			}
			case 50:
			{
				// 2回目のWriteCwfsCdkc
				SystemClock.sleep(WAIT_TIME_AFTER_NOTIFIED_SETTING);
				mFirstWriteCwfsCdkc = false;
				conf.requestWriteCwfsCdkc(mAppName);
				break;
			}
			case 13:
			{
				finishWriteSetting();
				conf.notifyOnFinishIfNeeded();
				// Arms the 60 000 ms no-response failure only if notified settings are still
				// pending.
				if(!isFinishedNotifiedSetting()) {
					setNoResponseFailedMessage(TIMEOUT_RESPONSE_TIME);
				}
				break;
			}
			case 31:
			{
				finishWriteNotifiedSetting();
				conf.notifyOnFinishIfNeeded();
				break;
			}
			case 30:
			{
				byte[] cwfsDf = null;
				if (obj instanceof byte[]) {
					cwfsDf = (byte[])obj;
				}

				// When checkAndUpdateCwfsDf returns true, DF is written back and 31 finishes
				// later. When it returns false, the sequence finishes here.
				if( conf.checkAndUpdateCwfsDf(cwfsDf) ) {
					conf.requestWriteCwfsDf(cwfsDf);
				} else {
					finishWriteNotifiedSetting();
					conf.notifyOnFinishIfNeeded();
				}
				break;
			}
        	}
        }
        
		@Override
		protected GattUuid[] getPrimaryServiceUuids() {
			return PRIMARY_SERVICE_UUIDS;
		}
    }
    
    /**
     * Default handler: a fixed chain of CCC writes with no payload checks. It uses the 25 000 ms
     * timeout at 13 and a 1500 ms pause before finishing at 50.
     */
    private static final class GshockTypeAHandler extends ConfigurationHandlerBase {
		private static final GattUuid[] PRIMARY_SERVICE_UUIDS = {
			GattUuid.CASIO_ALERT_NOTIFICATION_SERVICE,
			GattUuid.CASIO_CURRENT_TIME_SERVICE,
			GattUuid.CASIO_IMMEDIATE_ALERT_SERVICE,
			GattUuid.CASIO_PHONE_ALERT_STATUS_SERVICE,
			GattUuid.CASIO_VIRTUAL_SERVER_SERVICE,
			GattUuid.IMMEDIATE_ALERT_SERVICE,
			GattUuid.LINK_LOSS_SERVICE
		};

        public GshockTypeAHandler(Looper l, BleConfiguration conf) {
            super(l, conf);
        }

		@Override
		protected void onHandleMessage(int what, Object obj) {
        	BleConfiguration conf = getConfiguration();
        	
        	switch (what) {
			case 2:
				// No first-write sleep. Message 2 goes straight to the LLS alert-level write.
				conf.requestWriteLlsAlertLevel();
				break;
			case 6:
				// write CasioImmediateAlert
				conf.requestWriteCiasAlCcc(true);
				break;
			case 7:
				conf.requestWriteCansAncpCcc(true);
				break;
			case 8:
				conf.requestWriteCpassRcpCcc(true);
				break;
			case 9:
				conf.requestWriteCvssANotWReqNotCcc(true);
				break;
			case 12:
				conf.requestWriteCvssANotComSetNotCcc(true);
				break;
			case 50:
				SystemClock.sleep(WAIT_TIME_ON_FINISHED);
				finishWriteNotifiedSetting();
				conf.notifyOnFinishIfNeeded();
        		break;
			case 13:
			{
				finishWriteSetting();
				conf.notifyOnFinishIfNeeded();
        		if(!isFinishedNotifiedSetting()) {
        			// Uses the shorter 25 000 ms limit instead of the 60 000 ms the other handlers
        			// arm.
        			setNoResponseFailedMessage(TIMEOUT_RESPONSE_TIME_AT_OLD);
        			
        		}
				break;
			}
        	}
        }
        
		@Override
		protected GattUuid[] getPrimaryServiceUuids() {
			return PRIMARY_SERVICE_UUIDS;
		}
    }
    
    // one step set of a handler, switched while configuring
    private interface IHandlerTask {
    	/**
    	 * Receives codes forwarded by the owning handler's onHandleMessage. Each implementation
    	 * ignores codes its switch does not list.
    	 */
    	void onHandleMessage(int what, Object obj);
    }
}
