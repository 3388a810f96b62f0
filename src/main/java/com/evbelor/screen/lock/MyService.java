/*
 * Listens to the accelerometer through Shakeclass and, while the "shakelock" preference is on,
 * toggles the device between locked and unlocked on each shake. The state comes from the "locked"
 * flag in the "lockapp" preferences, which LockScreen also sets. A shake while locked clears the
 * flag and turns the screen on; a shake while unlocked sets it and calls lockNow if the admin is
 * active. Both paths refresh TrainingActivity when an instance exists, and the unlock path may
 * also open AdsActivity once per six hours.
 */
package com.evbelor.screen.lock;

import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;
import android.widget.Toast;

public class MyService extends Service {

	SharedPreferences.Editor editor;
	SharedPreferences sharedPreferences;
	Context context;
	long lock_time = 0;
	int first_time = 1;
	float mLastX, mLastY, mLastZ;
	boolean mInitialized;
	Sensor mAccelerometer;
	private float NOISE = 12.0f;
	private String Filename = "Seek";
	private String Filename1 = "Shake";
	/**
	 * Set in onCreate and cleared in onDestroy; isInstanceCreated reads it to tell whether the
	 * service is running.
	 */
	private static MyService service_instance = null;

	public static boolean isInstanceCreated() {
		return service_instance != null;
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	SensorManager mSensorManager;
	private Shakeclass mSensorListener;

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the accelerometer callbacks so the shake listener no longer runs once the service
		// is gone.
		mSensorManager.unregisterListener(mSensorListener);
		service_instance = null;	
		}

	@Override
	public void onCreate() {
		service_instance = this;
		super.onCreate();
	}

	ComponentName demoDeviceAdmin;
	DevicePolicyManager mDPM;
	@Override
	@Deprecated
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

		
		Log.v("SHAKE", "onstart");
		mInitialized = false;
		context = this;

		sharedPreferences = getSharedPreferences("lockapp", Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

		// Each start replaces the listener of the one before, so a shake is handled once.
		mSensorManager.unregisterListener(mSensorListener);
		mSensorListener = new Shakeclass();
		mSensorManager.registerListener(mSensorListener,
				mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_UI);
		mDPM = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);

		demoDeviceAdmin = new ComponentName(this, MyAdminReceiver.class);
		mSensorListener.setOnShakeListener(new Shakeclass.OnShakeListener() {

			@Override
			public void onShake() {
				PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);

				// ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired, which
				// happens only on the unlock path. It is released at once, so the screen then
				// times out as usual.
				PowerManager.WakeLock wakeLock = powerManager.newWakeLock(
						PowerManager.SCREEN_BRIGHT_WAKE_LOCK
								| PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG");
				// With shakelock off, every shake is ignored whatever the lock state.
				boolean shakeLock = sharedPreferences.getBoolean("shakelock", false);
				if (shakeLock == true) {

					
					Log.v("SHAKE",
							""
									+ sharedPreferences.getBoolean("locked",
											false));
					// A missing "locked" key counts as unlocked, so the first shake locks.
					if (sharedPreferences.getBoolean("locked", false) == true) {
						editor.putBoolean("locked", false);
						editor.commit();
						wakeLock.acquire();
						wakeLock.release();

						Log.v("SHAKE", "unlock");
						if(TrainingActivity.getInstance() !=null){
							TrainingActivity.changes(TrainingActivity.getInstance());
						}

						long currrent_millis=System.currentTimeMillis();
						long last_millis= SharedPrefsClass.getActionShowed(context);


						// Same six-hour limit (21,600,000 ms) and the same stored time that
						// DoubleTapService uses, so an ad opened by either path delays the other.
						if(currrent_millis-last_millis >6*60*60*1000){

							SharedPrefsClass.setActionShowed(context,System.currentTimeMillis());

							Intent intent = new Intent();
							intent.setClass(context, AdsActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);

						}

					} else {
						// Without an active admin nothing is written, so "locked" stays false and
						// the next shake tries to lock again.
						boolean active = mDPM.isAdminActive(demoDeviceAdmin);
						if (active) {
							editor.putBoolean("locked", true);
							editor.commit();

							mDPM.lockNow();
							Log.v("SHAKE", "lock");

							if(TrainingActivity.getInstance() !=null){
								 TrainingActivity.changes(TrainingActivity.getInstance());
							}

						} else {
							Toast.makeText(context,
									getResources().getString(R.string.activate_msg),
									Toast.LENGTH_SHORT).show();
						}
					}

				}

			}
		});

	}
}
