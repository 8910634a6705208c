package com.sydavex.app.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import app.earthquake.model.AppConfig;
import app.notify.EarthquakeNotifier;
import app.notify.PowerStateReceiver;
import app.util.Constants;

import org.json.JSONObject;

/**
 * While on power, watches the accelerometer and orientation sensors. A shake is reported only
 * after the device has stayed level over 10 s and Z changes by more than AppConfig.shakeThreshold,
 * at most once per 15 s.
 */
public class EarthquakeService extends Service {
	public static volatile Handler handler;
	public static SensorManager sensorManager;
	/**
	 * Both fields come from the same getSystemService call. Each registers one sensor, and
	 * disconnect unregisters the listener from both.
	 */
	public static SensorManager sensorManagerBackup;
	public static SensorListener sensorListener;

	public PowerManager powerManager;
	public PowerManager.WakeLock wakeLock;

	public Sensor accelerometer; // 加速度传感器
	public Sensor orientationSensor; // 方向传感器
	public boolean stationary = false; // 是否静止
	public long stationarySince = 0; // 静止时刻
	public long lastShakeTime = 0; // 上次晃动时间
	public boolean stable = false; // 是否稳定

	public boolean charging = false; // 是否正在充电
	public PowerStateReceiver powerStateReceiver; // 充放电广播接收器

	@Override
	public void onCreate() {
		super.onCreate();

		int interval = Constants.value;

		// 充放电广播
		powerStateReceiver = new PowerStateReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_POWER_CONNECTED);
		intentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
		intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
		registerReceiver(powerStateReceiver, intentFilter);

		TelephonyManager TelephonyMgr = (TelephonyManager) this
				.getSystemService(TELEPHONY_SERVICE);
		// The ID is dispatched as code 7 only when it is non-null.
		String szImei;
		try {
			szImei = TelephonyMgr.getDeviceId();
		} catch (SecurityException e) { // SDK 29 起无特权时不给设备号
			szImei = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		if (szImei != null) {
			Message imeiMessage = Message.obtain();
			imeiMessage.what = 7;
			imeiMessage.obj = szImei;
			EarthquakeNotifier.getInstance().dispatchMessage(imeiMessage);
		}

		(new LooperThread()).start();
		while (handler == null) Thread.yield(); // 等线程建好 handler，紧接着的 bindcid 才不丢

		powerManager = (PowerManager) this.getSystemService(POWER_SERVICE);
		wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK,
				"EqService BackThread");
		// The lock is not reference counted, so a single release on disconnect or destroy drops it
		// however many acquires ran.
		wakeLock.setReferenceCounted(false);

		sensorManager = (SensorManager) this
				.getSystemService(Context.SENSOR_SERVICE);
		sensorManagerBackup = (SensorManager) this
				.getSystemService(Context.SENSOR_SERVICE);
		accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		orientationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		sensorListener = new SensorListener(this);
	}

	/*
	 * 处理晃动上报和 cid 绑定
	 */
	public static class ServiceHandler extends Handler {
		/**
		 * Runs on LooperThread. msg.obj must be an Intent: code 0 carries the magX/magY/magZ
		 * string extras, and code 1 carries cid.
		 */
		public void handleMessage(Message msg) {
			int id = msg.what;
			Intent intent = (Intent) msg.obj;

			if (id == 0) {
				// shake
				int interval = Constants.value;

				// The extras come from String.valueOf(float), so they parse back. Any other string
				// would throw here.
				float deltaX = Float.valueOf(intent.getStringExtra("magX"));
				float deltaY = Float.valueOf(intent.getStringExtra("magY"));
				float deltaZ = Float.valueOf(intent.getStringExtra("magZ"));
				
				EarthquakeNotifier notifier = EarthquakeNotifier.getInstance();
				// Only magnitudes are sent, and the sign of each axis change is dropped.
				float absX = Math.abs(deltaX);
				float absY = Math.abs(deltaY);
				float absZ = Math.abs(deltaZ);
				notifier.httpPost("https://quake-data.example/api.do",
						"{\"action\":\"upload\",\"uid\":\"" + AppConfig.uid
								+ "\",\"type\":\"mobile\",\"loc\":{\"lon\":"
								+ String.valueOf(0.0F) + ",\"lat\":"
								+ String.valueOf(0.0F) + "},\"x\":{\"mag\":" + absX
								+ ",\"last\":10},\"y\":{\"mag\":" + absY
								+ ",\"last\":10},\"z\":{\"mag\":" + absZ
								+ ",\"last\":10}}");
			} else if (id == 1) {
				// 绑定
				String cid = intent.getStringExtra("cid");
				EarthquakeNotifier notifier = EarthquakeNotifier.getInstance();
				String uid = AppConfig.uid;
				try {
					JSONObject bindObject = new JSONObject();
					bindObject.put("action", "bind");
					bindObject.put("cid", cid);
					bindObject.put("uid", uid);
					notifier.httpPost("https://quake-data.example/api.do",
							bindObject.toString());
					int interval = Constants.value;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static class LooperThread extends Thread {
		@Override
		public void run() {
			Looper.prepare();
			handler = new ServiceHandler();
			Looper.loop();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent.hasExtra("action")) {
			String action = intent.getStringExtra("action");
			if (action.equals("bindcid")) {
				String szCid = intent.getStringExtra("cid"); // 获得个推的cid
				// 启动绑定
				Intent bindIntent = new Intent(this, EarthquakeService.class);
				bindIntent.putExtra("cid", szCid);

				Message m = new Message();
				m.what = 1; // 绑定任务
				m.obj = bindIntent;
				if (handler != null) {
					handler.sendMessage(m);
				}
				int interval = Constants.value;
			} else if (action.equals("powerConnected")) {
				// The charging flag makes repeated powerConnected intents a no-op, so listeners
				// are registered and the lock is acquired once.
				if (charging == false) {
					charging = true;

					int interval = Constants.value;

					// Resetting stable blocks shake reports until the device proves level for
					// another 10 s.
					stable = false;
					sensorManager.registerListener(sensorListener, accelerometer,
							SensorManager.SENSOR_DELAY_GAME);
					sensorManagerBackup.registerListener(sensorListener,
							orientationSensor, SensorManager.SENSOR_DELAY_GAME);
					if (wakeLock != null) {
						wakeLock.acquire();
					}
				}
			} else if (action.equals("powerDisconnected")) {
				if (charging) {
					charging = false;

					int interval = Constants.value;

					stable = false;
					sensorManager.unregisterListener(sensorListener);
					sensorManagerBackup.unregisterListener(sensorListener);
					if (wakeLock != null) {
						wakeLock.release();
					}
				}
			}
		}
		// If the process is killed, the system restarts the service and redelivers the last
		// intent.
		return START_REDELIVER_INTENT; // 杀死后自动唤起
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(powerStateReceiver);
		sensorManager.unregisterListener(sensorListener);
		sensorManagerBackup.unregisterListener(sensorListener);
		if (wakeLock != null) {
			wakeLock.release();
		}
		handler.getLooper().quitSafely(); // 结束线程，下次创建时重建 handler
		handler = null;
	}

	/*
	 * 传感器监听器
	 */
	public float filteredX = 0;
	public float filteredY = 0;
	public float filteredZ = 0;
	
	public float prevX = 0;
	public float prevY = 0;
	public float prevZ = 0;
	
	public float tiltRoll = 0;
	public float tiltPitch = 0;

	public class SensorListener implements SensorEventListener {
		public EarthquakeService service;

		public SensorListener(EarthquakeService eqService) {
			service = eqService;
		}

		@Override
		public void onSensorChanged(final SensorEvent event) {
			if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
				float zoomLevel = 0; // 灵敏度，越大越不灵敏
				zoomLevel = AppConfig.shakeThreshold;

				// With weights 0 and 1 the filtered value equals the raw reading, so each delta is
				// the change between consecutive samples.
				filteredX = 0 * filteredX + 1 * event.values[0];
				filteredY = 0 * filteredY + 1 * event.values[1];
				filteredZ = 0 * filteredZ + 1 * event.values[2];
				
				float deltaX = filteredX - prevX;
				float deltaY = filteredY - prevY;
				float deltaZ = filteredZ - prevZ;
	
				boolean needShake = false;
				// Only the Z change triggers a report. X and Y are just sent along.
				if (Math.abs(deltaZ) > zoomLevel) { // Z轴加速度大于阈值
					needShake = true;
				}
				if (stable && needShake) {
					long now = System.currentTimeMillis();
					// lastShakeTime starts at 0, so the first shake always passes. For example,
					// with reports at t=0 s and t=12 s, the second is ignored, and one at t=16 s
					// is sent.
					if (now - service.lastShakeTime > 15000) { // 抖动消除(大于15秒)
						service.lastShakeTime = now;

						int interval = Constants.value;

						Intent intent = new Intent(service,
								EarthquakeService.class);
						intent.putExtra("magX", String.valueOf(deltaX));
						intent.putExtra("magY", String.valueOf(deltaY));
						intent.putExtra("magZ", String.valueOf(deltaZ));
						Message m = new Message();
						m.what = 0;
						m.obj = intent;
						if (handler != null) {
							handler.sendMessage(m);
						}
					}
				}
				
				// prev is updated on every sample, including shakes that were not reported.
				prevX = filteredX;
				prevY = filteredY;
				prevZ = filteredZ;
			}

			if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
				float newX = event.values[SensorManager.DATA_X];
				tiltRoll = event.values[1];
				tiltPitch = event.values[2];
				boolean tiltLevel = false;
				// Level means roll and pitch both lie within ±10 degrees.
				if (Math.abs(tiltRoll) <= 10 && Math.abs(tiltPitch) <= 10) {
					tiltLevel = true;
				}
				long now = System.currentTimeMillis();
				// stable flips only after the tilt state has held for over 10 s, and any change
				// restarts the timer. For example, level from t=0 sets stable on the first
				// orientation event after t=10 s.
				if (tiltLevel == service.stationary) { // 是否静止
					if (service.stable != tiltLevel) {
						if (now - service.stationarySince > 10000) { // 抖动消除(大于10秒)
							int interval = Constants.value;
							service.stable = tiltLevel;
						}
					}
				} else {
					service.stationary = tiltLevel;
					service.stationarySince = now;
				}
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	}
}
