package com.evbelor.screen.lock;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * Turns a stream of three-value sensor events into shake callbacks. A listener must be set before
 * events arrive, or onShake throws a NullPointerException.
 */
public class Shakeclass implements SensorEventListener {
	/*
	 * The change in summed acceleration that is necessary to register as
	 * part of a shake.
	 */
	private static final int MIN_FORCE = 20;

	/*
	 * The minimum number of changes in direction that need to happen before we
	 * determine if it is a shake or not.
	 */
	private static final int MIN_DIRECTION_CHANGE = 3;

	/*
	 * The maximum amount of time in which all shake motions need to happen in
	 * order for us to consider them a shake and not just random motion
	 * (putting it in your pocket or whatever).
	 */
	private static final int MAX_TOTAL_DURATION_OF_SHAKE = 400;

	/*
	 * The maximum amount of time to wait between movements.
	 */
	private static final int MAX_PAUSE_BETHWEEN_DIRECTION_CHANGE = 200;

	private long mFirstDirectionChangeTime = 0L;
	private int mDirectionChangeCount = 0;
	private long mLastDirectionChangeTime;
	private float lastX = 0;
	private float lastY = 0;
	private float lastZ = 0;
	private OnShakeListener mShakeListener;

	/**
	 * Interface for shake gesture
	 */
	public interface OnShakeListener {
		/**
		 * Called when the shake gesture is detected
		 */
		void onShake();
	}

	/**
	 * Sets the shake listener
	 * 
	 * @param listener
	 *            the listener notified when a shake is detected
	 */
	public void setOnShakeListener(OnShakeListener listener) {
		this.mShakeListener = listener;
	}

	@Override
	public void onSensorChanged(SensorEvent se) {
		float x = se.values[0];
		float y = se.values[1];
		float z = se.values[2];

		// This compares the sums of the axes, not each axis. A reading of x+5, y-5 therefore
		// counts as zero movement. After a reset the stored values are zero, so the next reading
		// is measured against zero.
		float totalMovement = Math.abs(x + y + z - lastX - lastY - lastZ);

		if (totalMovement > MIN_FORCE) {
			long now = System.currentTimeMillis();

			// The first strong event opens the window. Setting both times makes its own pause
			// zero, so it counts as change 1.
			if (mFirstDirectionChangeTime == 0) {
				mFirstDirectionChangeTime = now;
				mLastDirectionChangeTime = now;
			}

			long lastChangeWasAgo = now - mLastDirectionChangeTime;
			if (lastChangeWasAgo < MAX_PAUSE_BETHWEEN_DIRECTION_CHANGE) {

				mLastDirectionChangeTime = now;
				mDirectionChangeCount++;

				lastX = x;
				lastY = y;
				lastZ = z;

				// Example: events at 0, 150 and 300 ms reach 3 changes within 300 ms and fire. If
				// the window passes 400 ms, nothing fires until a pause of 200 ms or more resets
				// the count.
				if (mDirectionChangeCount >= MIN_DIRECTION_CHANGE) {
					long totalDuration = now - mFirstDirectionChangeTime;
					if (totalDuration < MAX_TOTAL_DURATION_OF_SHAKE) {
						mShakeListener.onShake();
						resetShakeParameters();
					}
				}

			} else {
				resetShakeParameters();
			}
		}
	}

	private void resetShakeParameters() {
		mFirstDirectionChangeTime = 0;
		mDirectionChangeCount = 0;
		mLastDirectionChangeTime = 0;
		lastX = 0;
		lastY = 0;
		lastZ = 0;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		// ignore			
	}
}
