/*
 * Runs in the background with a 2-by-2 pixel transparent overlay in the top-left corner, whose
 * touch listener hears touches on it and, through FLAG_WATCH_OUTSIDE_TOUCH, touches elsewhere.
 * onCreate builds the exclusion list and adds the overlay. Each event then goes from onTouch to
 * onTap, which counts taps and calls lockScreen when two arrive within TOUCH_DELAY milliseconds.
 * canHandleTouch decides whether a tap counts, based on the foreground package, when the
 * home-screen setting is on. onTap also opens AdsActivity at most once per six hours, tracked
 * through SharedPrefsClass, and onDestroy clears is_Enabled and removes the overlay.
 */
package com.evbelor.screen.lock;

import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Main Background Service to handle touches
 * 
 */
public class DoubleTapService extends Service implements OnTouchListener {

	// Objects
	private WindowManager wm;
	private ImageView hidden_View;
	private LayoutParams view_Params;

	/**
	 * Longest gap in milliseconds between two taps that still counts as a double tap.
	 */
	private static final int TOUCH_DELAY = 200;

	/**
	 * Filled once in onCreate; canHandleTouch tests the foreground package against it.
	 */
	private List<String> current_exclusion_sList;

	// Variables
	public static volatile boolean is_Enabled = false;
	/**
	 * 0 means no pending tap; 1 means one tap is waiting, since last_Touch_Time, for a second.
	 */
	private volatile int num_taps = 0;
	private volatile long last_Touch_Time = 0;

	private boolean is_Foreground;

	/**
	 * With the home-screen setting off, every tap counts. With it on, a tap counts only if the
	 * package StatsUtils reports for the last hour (1000*60*60 ms) is this app or a launcher; a
	 * null package makes the tap ignored.
	 */
	private boolean canHandleTouch() {


		if (SharedPrefsClass.getTapHomeFromScreen(this)) {
			if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.KITKAT_WATCH
					&& StatsUtils.IsUsageStatsRequired(this)) {
			}
			String runningPackage = StatsUtils.getPackageRunning(this,
					1000 * 60 * 60);

			
			System.out.println(runningPackage);
			if (runningPackage != null && current_exclusion_sList.contains(runningPackage)) {
				return true;
			} else
				return false;
		}
		return true;
	}

	/**
	 * Puts this app's own package first, then the package of every activity that answers a MAIN
	 * intent with the HOME category, which covers each installed launcher.
	 */
	private List<String> getExclusionsList() {
		List<String> sList = new ArrayList<String>();
		sList.add(getPackageName());

		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		List<ResolveInfo> resolveInfoList = getPackageManager()
				.queryIntentActivities(intent, 0);
		for (int i = 0; i < resolveInfoList.size(); i++) {
			sList.add(resolveInfoList.get(i).activityInfo.packageName);
		}
		return sList;
	}

	/**
	 * Called when hiding the view
	 */
	private void hideHidden_View() {
		hidden_View.setVisibility(View.GONE);
		// removeView needs the view to be attached; nulling the field afterwards makes the null
		// check in onDestroy skip a second removal.
		wm.removeView(hidden_View);
		hidden_View = null;
	}

	/**
	 * Locks the phone, if the app is still device admin; without it lockNow would throw
	 */
	private void lockScreen() {
		DevicePolicyManager dpm = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
		if (dpm.isAdminActive(new ComponentName(this, MyAdminReceiver.class))) {
			dpm.lockNow();
		}
	}

	/**
	 * Tracks count of Taps and determines if should lock phone
	 * 
	 * @param event
	 *            MotionEvent object received from system
	 */
	private void onTap(MotionEvent event) {

		long currrent_millis=System.currentTimeMillis();
		long last_millis= SharedPrefsClass.getActionShowed(this);


		// 6*60*60*1000 = 21,600,000 ms, six hours. The stored time is updated before the activity
		// starts, so later events within six hours skip this block; it runs for every event, not
		// just taps.
		if(currrent_millis-last_millis >6*60*60*1000){

			SharedPrefsClass.setActionShowed(DoubleTapService.this,System.currentTimeMillis());

			Intent intent = new Intent();
			intent.setClass(DoubleTapService.this, AdsActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);

		}

		// Only ACTION_DOWN, a touch on the overlay, and ACTION_OUTSIDE, a touch elsewhere, count,
		// so a move or lift of the same finger is not a second tap.
		boolean isTapEvent = false;
		if (event.getAction() == MotionEvent.ACTION_OUTSIDE
				|| event.getAction() == MotionEvent.ACTION_DOWN) {
			isTapEvent = true;
		}
		if (isTapEvent && canHandleTouch()) {
			if (num_taps == 0) {
				num_taps += 1;
				last_Touch_Time = System.currentTimeMillis();
			} else {
				long current_time = System.currentTimeMillis();
				// Example: a first tap at t=1000 and a second at 1150 give a gap of 150, which is
				// not above 200, so the count resets and the screen locks. A second tap at 1300
				// gives a gap of 300, which is above 200, so that tap becomes the new first tap.
				if ((current_time - last_Touch_Time) > TOUCH_DELAY) {
					num_taps = 1;
					last_Touch_Time = current_time;
				} else {
					num_taps = 0;
					last_Touch_Time = 0;
					lockScreen();
				}
			}
		}
	}

	/**
	 * Called to show the view
	 */
	private void showHiddenView() {
		// At 2 by 2 pixels with FLAG_NOT_TOUCH_MODAL, touches outside the view go on to other
		// windows, while FLAG_WATCH_OUTSIDE_TOUCH still reports them here as ACTION_OUTSIDE;
		// FLAG_NOT_FOCUSABLE keeps key input away from it.
		view_Params = new LayoutParams(2, 2, LayoutParams.TYPE_PRIORITY_PHONE,
				LayoutParams.FLAG_NOT_FOCUSABLE
						| LayoutParams.FLAG_NOT_TOUCH_MODAL
						| LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, PixelFormat.TRANSLUCENT);
		view_Params.gravity = Gravity.LEFT | Gravity.TOP;
		wm.addView(hidden_View, view_Params);
		hidden_View.setVisibility(View.VISIBLE);
	}

	/**
	 * Stop this service from running in foreground, if it is currently running
	 * as such
	 */
	private void stopForegroundService() {
		if (is_Foreground) {
			stopForeground(true);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// null, not bindable
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Marks the service as stopped for code that reads the static flag; onCreate set it to
		// true.
		is_Enabled = false;

		if (hidden_View != null) {
			hideHidden_View();
		}
		stopForegroundService();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		onTap(event);
		// Returning false leaves the event unconsumed; onTap has already done the counting either
		// way.
		return false;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		is_Enabled = true;

		wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

		current_exclusion_sList = getExclusionsList();


		// The view's onTouchEvent returns false so the view never consumes a touch; the listener
		// set below is called before onTouchEvent and still sees each event.
		hidden_View = new ImageView(this) {

			@Override
			public boolean onTouchEvent(MotionEvent event) {
				return false;
			}

		};
		hidden_View.setBackgroundColor(Color.TRANSPARENT);
		hidden_View.setOnTouchListener(this);
		// Needs wm, which is set above, because it adds the view through the window manager.
		showHiddenView();
	}
}
