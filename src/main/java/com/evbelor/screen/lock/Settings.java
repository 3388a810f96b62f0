/*
 * Runs the settings screen of a lock-screen app: it loads banner and interstitial ads, lets the
 * user place a home-screen shortcut that opens LockScreen with a chosen icon, and toggles an
 * ongoing notification that opens the same screen. init reads the saved notification flag and the
 * device-admin state, then wires each control to its handler. The notification switch only posts
 * when device admin is active; otherwise it reverts itself and asks for admin, and
 * onActivityResult updates isadmin, this switch and Home's static admin controls from the answer.
 * Shortcut and notification state are written back through SharedPrefsClass.
 */
package com.evbelor.screen.lock;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;

public class Settings extends Activity {
	RelativeLayout createshortcutrel, iconstylerel, notificationrel;
	Switch notificationonoff;
	TextView createshortcuttxt, createshortcuttxt1, iconstyletxt, iconstyletxt1, notificationtxt, notificationtxt1, settingstitletxt,
			doubleTaptxt, doubleTaptxt1;
	Switch doubleTapOnOff;
	ImageView back;
	NotificationManager mNotifyMgr;
	/**
	 * Shared by notify and cancel, so turning the switch off removes exactly the notification that
	 * turning it on posted.
	 */
	int mNotificationId = 1;
	Context c;
	/**
	 * Saved notification state read once in init, used only to set the switch's starting position.
	 */
	boolean notifstatus;
	/**
	 * Icon resource ids shown in the picker grid; grid position n maps straight to
	 * imagelist.get(n).
	 */
	List<Integer> imagelist;
	LinearLayout ads;
	private InterstitialAd miInterstitialAd;
	AdRequest adRequest1, adRequest2, adRequest3;
	AdView admobView;
	private DevicePolicyManager mDevicePolicyManager;
	private ComponentName mComponentName;
	/**
	 * Request code matched in onActivityResult to recognise the device-admin prompt's reply.
	 */
	private static final int ADMIN_INTENT = 1;
	/**
	 * Cached admin state; the notification switch consults it instead of asking
	 * DevicePolicyManager on every toggle, so onActivityResult must keep it current.
	 */
	boolean isadmin;
	private boolean is_usage_stats = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);

		adRequest1 = new AdRequest.Builder().build(); // interstitial request
		adRequest2 = new AdRequest.Builder().build(); // banner request
		miInterstitialAd = new InterstitialAd(this);
		miInterstitialAd.setAdUnitId(Constants.intrestialadmobID);
		miInterstitialAd.loadAd(adRequest1);

		ads = (LinearLayout) findViewById(R.id.adsLayout);
		// The banner is added to the layout before loading, then removed and re-added once an ad
		// arrives.
		final AdView adView = new AdView(this);
		adView.setAdUnitId(Constants.banadmobID);
		adView.setAdSize(AdSize.BANNER);
		ads.addView(adView);
		adView.loadAd(adRequest2);
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				ads.removeAllViews();
				ads.addView(adView);
			}
		});
		init();
	}

	// ======================================================================================================================
	// init
	// ======================================================================================================================

	public void init() {
		c = this;
		mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		mDevicePolicyManager = (DevicePolicyManager) getSystemService(DEVICE_POLICY_SERVICE);
		mComponentName = new ComponentName(this, MyAdminReceiver.class);
		notifstatus = SharedPrefsClass.getisNotifCreated(Settings.this);
		imagelist = new ArrayList<Integer>();

		// Read once here; later changes come only through onActivityResult.
		isadmin = mDevicePolicyManager.isAdminActive(mComponentName);
		is_usage_stats = StatsUtils.IsUsageStatsRequired(Settings.this);

		int[] _img_arr = { R.mipmap.lock9, R.mipmap.lock11, R.mipmap.lock22, R.mipmap.lock333, R.mipmap.lock111, R.mipmap.lock222, R.mipmap.lock2, R.mipmap.lock3, R.mipmap.lock4, R.mipmap.lock3, R.mipmap.lockd };
		// Copies the first nine of the eleven ids, so the grid shows lock9 through lock4 in that
		// order; position 0 yields lock9 and position 8 yields lock4.
		for (int i = 0; i < 9; i++) {
			imagelist.add(_img_arr[i]);
		}
		createshortcuttxt = (TextView) findViewById(R.id.createshortcuttxt);
		createshortcuttxt1 = (TextView) findViewById(R.id.createshortcuttxt1);
		iconstyletxt = (TextView) findViewById(R.id.iconstyletxt);
		iconstyletxt1 = (TextView) findViewById(R.id.iconstyletxt1);
		settingstitletxt = (TextView) findViewById(R.id.settingstitletxt);
		notificationtxt = (TextView) findViewById(R.id.notificationtxt);
		notificationtxt1 = (TextView) findViewById(R.id.notificationtxt1);

		Typeface tf = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/Roboto-Light.ttf");
		createshortcuttxt.setTypeface(tf);
		createshortcuttxt1.setTypeface(tf);
		iconstyletxt.setTypeface(tf);
		iconstyletxt1.setTypeface(tf);
		settingstitletxt.setTypeface(tf);
		notificationtxt.setTypeface(tf);
		notificationtxt1.setTypeface(tf);

		createshortcutrel = (RelativeLayout) findViewById(R.id.createshortcutrel);
		iconstylerel = (RelativeLayout) findViewById(R.id.iconstylerel);
		notificationrel = (RelativeLayout) findViewById(R.id.notificationrel);
		notificationonoff = (Switch) findViewById(R.id.notificationswitch);
		// Sets the switch before its listener is attached below, so restoring saved state does not
		// post or cancel a notification or prompt for admin.
		if (notifstatus) {
			notificationonoff.setChecked(true);
		} else {
			notificationonoff.setChecked(false);
		}
		back = (ImageView) findViewById(R.id.back);
		createshortcutrel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removing first means the launcher gets an uninstall for the current shortcut
				// before the new one is installed.
				removeShortcut();
				createShortcut(R.mipmap.lockicon);
			}
		});
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The ad can only be shown if an earlier load has already finished;
				// displayInterstitial does nothing otherwise, and the screen closes either way.
				miInterstitialAd.loadAd(adRequest1);
				displayInterstitial();
				finish();
			}
		});
		iconstylerel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAlertDialog();
			}
		});
		notificationrel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		notificationonoff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isadmin) {
					if (isChecked) {
						// Ongoing makes the notification non-dismissable by swipe, so it stays
						// until the switch is turned off.
						Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.lockicon);

						android.app.Notification.Builder mBuilder = new Notification.Builder(c).setSmallIcon(R.mipmap.lockicon).setLargeIcon(largeIcon).setContentTitle(getResources().getString(R.string.app_name)).setContentText(getResources().getString(R.string.notiftxt))
								.setOngoing(true);
						Intent resultIntent = new Intent(Settings.this, LockScreen.class);
						// CLEAR_TASK together with NEW_TASK opens LockScreen in a fresh task, with
						// no earlier activities behind it.
						resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
						resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

						// Request code 0 with FLAG_UPDATE_CURRENT means repeated toggles reuse one
						// PendingIntent and refresh its extras instead of creating new ones.
						PendingIntent resultPendingIntent = PendingIntent.getActivity(Settings.this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
						mBuilder.setContentIntent(resultPendingIntent);
						// mId allows you to update the notification later on.
						mNotifyMgr.notify(mNotificationId, mBuilder.build());
						// The saved flag follows the notification so the switch reopens in the
						// same position next time.
						SharedPrefsClass.setisNotifCreated(Settings.this, true);
					} else {
						mNotifyMgr.cancel(mNotificationId);
						SharedPrefsClass.setisNotifCreated(Settings.this, false);
					}
				} else {
					// Without admin rights the switch is forced back off, then the system admin
					// prompt is started; its reply arrives in onActivityResult.
					notificationonoff.setChecked(false);
					Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
					intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, mComponentName);
					intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, getResources().getString(R.string.description));
					startActivityForResult(intent, ADMIN_INTENT);
				}
			}
		});

	}

	// ======================================================================================================================
	// creating shortcut
	// ======================================================================================================================

	public void createShortcut(int resid) {
		// Both the install and uninstall broadcasts describe the shortcut by this same intent and
		// the app name, which is how the launcher matches the two.
		Intent shortcutIntent = new Intent(this, LockScreen.class);
		shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		shortcutIntent.setAction(Intent.ACTION_MAIN);

		Intent addIntent = new Intent();
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getResources().getString(R.string.app_name));
		// The icon comes from resid, either lockicon from the shortcut row or an id picked from
		// the grid.
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(getApplicationContext(), resid));
		addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
		// Asks the launcher not to add a second shortcut with the same name and intent.
		addIntent.putExtra("duplicate", false);
		sendBroadcast(addIntent);
		SharedPrefsClass.setisShortCutCreated(Settings.this, true);
		Toast.makeText(getApplicationContext(), getResources().getString(R.string.shortcutcreated), Toast.LENGTH_SHORT).show();
	}

	public void removeShortcut() {

		Intent shortcutIntent = new Intent(this, LockScreen.class);
		shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		shortcutIntent.setAction(Intent.ACTION_MAIN);

		Intent addIntent = new Intent();
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getResources().getString(R.string.app_name));
		// Same payload as createShortcut minus the icon, sent with the uninstall action.
		addIntent.setAction("com.android.launcher.action.UNINSTALL_SHORTCUT");
		addIntent.putExtra("duplicate", false);
		sendBroadcast(addIntent);
		SharedPrefsClass.setisShortCutCreated(Settings.this, false);

	}

	// ======================================================================================================================
	// Image Dialog
	// ======================================================================================================================

	private void showAlertDialog() {
		try {

			// Measures the activity's visible area so the dialog width can be set from it below.
			Rect displayRectangle = new Rect();
			Window window = getWindow();
			window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

			final Dialog customDialog = new Dialog(this);
			customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Transparent window background lets the inflated layout supply the dialog's look.
			customDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			customDialog.setCancelable(true);
			LayoutInflater inflater = LayoutInflater.from(this);
			final View v = inflater.inflate(R.layout.alertlayout, null);
			GridView grid = (GridView) v.findViewById(R.id.imagegrid);
			grid.setAdapter(new imageAdapter());
			grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					removeShortcut();
					// The chosen icon replaces the current shortcut, and the dialog closes after
					// one pick.
					createShortcut(imagelist.get(position));
					customDialog.dismiss();
				}
			});
			customDialog.setContentView(v);
			// Width is 90% of the visible frame, truncated to int; a 1080-pixel frame gives a
			// 972-pixel dialog, while height wraps the grid.
			customDialog.getWindow().setLayout((int) (displayRectangle.width() * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
			customDialog.show();

		} catch (Exception e) {
		}

	}

	/**
	 * Feeds the picker grid from imagelist; getItem and getItemId carry no data, so clicks read
	 * imagelist by position directly.
	 */
	public class imageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Nine, the number of ids copied into imagelist in init.
			return imagelist.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			View view;
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A new cell is inflated for every call, and the recycled view passed in as v is not
			// reused.
			view = inflater.inflate(R.layout.gridlayout, null);
			// Fixed 90 by 90 cell size in pixels, not density-scaled.
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(90, 90);
			view.setLayoutParams(params);
			ImageView iconimage = (ImageView) view.findViewById(R.id.iconimage);
			iconimage.setAdjustViewBounds(true);
			iconimage.setScaleType(ImageView.ScaleType.CENTER_CROP);
			iconimage.setPadding(8, 8, 8, 8);

			// The icon is drawn as the view's background rather than its image, so the padding and
			// scale type set above leave it unaffected.
			iconimage.setBackgroundResource(imagelist.get(position));
			Log.v("dsf", "sefasdfsaf");
			return view;
		}
	}

	@Override
	public void onBackPressed() {
		// super finishes the activity first; the interstitial is then shown only if an earlier
		// load already completed.
		super.onBackPressed();
		miInterstitialAd.loadAd(adRequest1);
		displayInterstitial();
	}

	// ======================================================================================================================
	// Show Interstitial Ad
	// ======================================================================================================================

	public void displayInterstitial() {
		// Calling show before a load has completed would display nothing, so the check gates it.
		if (miInterstitialAd.isLoaded()) {
			miInterstitialAd.show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case ADMIN_INTENT:
			if (resultCode == Activity.RESULT_OK) {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.enableadmin), Toast.LENGTH_SHORT).show();

				// isadmin is updated before the switch is set, so the checked-change listener
				// takes the admin branch and posts the notification right away.
				isadmin = true;
				notificationonoff.setChecked(true);
				// Home's static views are written without a null check, so Home must have assigned
				// them before this result arrives.
				Home.adminonoff.setChecked(true);
				Home.Admintxt1.setText(getResources().getString(R.string.admintxt1off));

			} else {
				// A declined or cancelled prompt leaves this screen's switch off, since the
				// listener already reset it, and turns Home's admin switch off to match.
				isadmin = false;
				Home.adminonoff.setChecked(false);
			}
			break;
		}
	}
}
