/*
 * Runs the home screen, which toggles device-admin access and a double-tap service, opens menu
 * entries, shows banner and interstitial ads, and asks for a rating when the user leaves. Turning
 * a switch on goes through a permission popup, then to system screens started with
 * startActivityForResult. onActivityResult, enable_Status and NavigationCheck keep asking for
 * whatever is still missing, and enable_Status1 starts DoubleTapService once admin is active and
 * usage access is no longer required. The service's on/off flag lives in SharedPrefsClass and is
 * kept in step with the switch. onResume rebuilds that state each time the screen returns.
 */
package com.evbelor.screen.lock;

import android.app.Activity;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.CompoundButton;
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

import java.lang.reflect.Field;

/**
 * One activity serves as the click listener for every menu row; onClick tells them apart by view
 * id.
 */
public class Home extends Activity implements View.OnClickListener {
	AdView admobView;
	/**
	 * Request code for the admin screen opened by the admin switch; NavigationCheck uses the
	 * literals 111 and 222 instead, so onActivityResult can tell the two paths apart.
	 */
	private static final int ADMIN_INTENT = 1;
	private DevicePolicyManager mDevicePolicyManager;
	/**
	 * Public static, so other code can reach the switches without a Home reference; each init call
	 * overwrites them with the current activity's views.
	 */
	public static Switch adminonoff, doubleTapOnOff;
	public static TextView Admintxt1;
	RelativeLayout settings, rate, share, moreappsrel, feedbackrel,
			shakelockrel, uninstallrel;
	TextView Admintxt, hometitletxt, changeskintxt1, changeskintxt,
			settingstxt, settingstxt1, ratetxt, ratetxt1, sharetxt, sharetxt1,
			feedbacktxt, feedbacktxt1, moreappstxt, moreappstxt1, shakelocktxt,
			shakelocktxt1, uninstalltxt, doubleTaptxt, uninstalltxt1,
			doubleTaptxt1;
	RelativeLayout ads;
	private InterstitialAd miInterstitialAd;
	private ComponentName mComponentName;
	/**
	 * Copy of the stored back-press count, which cycles through 0 to 5.
	 */
	int rateCount = 0;
	AdRequest adRequest1, adRequest2, adRequest3;
	/**
	 * Cached admin state, re-read from DevicePolicyManager just before each use rather than
	 * trusted between calls.
	 */
	boolean isadmin;
	/**
	 * True means usage access is still required; NavigationCheck opens the usage-access settings
	 * whenever this is true.
	 */
	private boolean is_usage_stats = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		// adRequest1 is kept for the interstitial and used again when the user quits from the
		// rating dialog.
		adRequest1 = new AdRequest.Builder().build();
		adRequest2 = new AdRequest.Builder().build();
		miInterstitialAd = new InterstitialAd(this);
		miInterstitialAd.setAdUnitId(Constants.intrestialadmobID);
		miInterstitialAd.loadAd(adRequest1);
		ads = (RelativeLayout) findViewById(R.id.adsLayout);
		final AdView adView = new AdView(this);
		adView.setAdUnitId(Constants.banadmobID);
		adView.setAdSize(AdSize.BANNER);
		ads.addView(adView);
		// The banner container stays hidden until the first ad arrives; onAdLoaded then shows it
		// and attaches the same AdView again.
		ads.setVisibility(View.GONE);
		adView.loadAd(adRequest2);
		adView.setAdListener(new AdListener(){
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				ads.setVisibility(View.VISIBLE);
				ads.removeAllViews();
				ads.addView(adView);
			}
		});
		// Must run after setContentView, because init looks up every view in the inflated layout.
		init();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result of the admin screen opened by onTapadminOnOff, which the permission popup's grant
		// button reaches after the admin switch is turned on.
		if (requestCode == ADMIN_INTENT) {
			if (resultCode == Activity.RESULT_OK) {
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.enableadmin),
						Toast.LENGTH_SHORT).show();
				Admintxt1.setText(getResources().getString(R.string.admintxt1off));
				// The listener is detached around setChecked so the change made in code does not
				// re-enter checkListenerAdminOnOff; for false that listener would call
				// onTapadminOnOff(false) and revoke admin again.
				adminonoff.setOnCheckedChangeListener(null);
				adminonoff.setChecked(true);
				adminonoff.setOnCheckedChangeListener(checkListenerAdminOnOff);
			} else {
				adminonoff.setOnCheckedChangeListener(null);
				adminonoff.setChecked(false);
				adminonoff.setOnCheckedChangeListener(checkListenerAdminOnOff);
			}
		}
		// 111 is the device-admin request started from NavigationCheck. On success, enable_Status
		// syncs the double-tap switch and then asks for whatever permission is still missing.
		if(requestCode==111){
			if (resultCode == Activity.RESULT_OK) {
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.enableadmin), Toast.LENGTH_SHORT).show();
				enable_Status();
			}
		}
		// Result of the usage-access settings screen opened by NavigationCheck.
		if (requestCode == 222) {
			if (resultCode == Activity.RESULT_OK) {
				enable_Status();
			} else {
				// When the result is not OK, the real admin and usage-access states are read again
				// rather than trusting resultCode, and the switches are updated from them.
				boolean isAdmin = mDevicePolicyManager.isAdminActive(mComponentName);
				boolean is_usage_stats = StatsUtils.IsUsageStatsRequired(Home.this);
				if (isAdmin) {
					adminonoff.setOnCheckedChangeListener(null);
					adminonoff.setChecked(true);
					adminonoff.setOnCheckedChangeListener(checkListenerAdminOnOff);
				}
				// Admin is active and usage access is no longer required, so the double-tap
				// service is switched on, saved, and started.
				if (isAdmin && !is_usage_stats) {
					doubleTapOnOff.setOnCheckedChangeListener(null);
					doubleTapOnOff.setChecked(true);
					doubleTapOnOff.setOnCheckedChangeListener(checkListenerDoubletapOnOff);
					SharedPrefsClass.setTapServiceStatus(Home.this, true);
					startService(new Intent(Home.this, DoubleTapService.class));
					adminonoff.setOnCheckedChangeListener(null);
					adminonoff.setChecked(true);
					adminonoff.setOnCheckedChangeListener(checkListenerAdminOnOff);
				}
			}
		}
	}
	
	/**
	 * Binds the views, applies one font, wires the menu rows and sets the admin switch from the
	 * real admin state. The double-tap switch is left for onResume, which always follows onCreate,
	 * to set.
	 */
	public void init() {
		mDevicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
		mComponentName = new ComponentName(this, MyAdminReceiver.class);
		Admintxt = (TextView) findViewById(R.id.Admintxt);
		Admintxt1 = (TextView) findViewById(R.id.Admintxt1);
		settingstxt = (TextView) findViewById(R.id.settingstxt);
		settingstxt1 = (TextView) findViewById(R.id.settingstxt1);
		ratetxt = (TextView) findViewById(R.id.ratetxt);
		ratetxt1 = (TextView) findViewById(R.id.ratetxt1);
		sharetxt = (TextView) findViewById(R.id.sharetxt);
		sharetxt1 = (TextView) findViewById(R.id.sharetxt1);
		moreappstxt = (TextView) findViewById(R.id.moreappstxt);
		moreappstxt1 = (TextView) findViewById(R.id.moreappstxt1);
		changeskintxt = (TextView) findViewById(R.id.changeskintxt);
		changeskintxt1 = (TextView) findViewById(R.id.changeskintxt1);
		feedbacktxt = (TextView) findViewById(R.id.feedbacktxt);
		feedbacktxt1 = (TextView) findViewById(R.id.feedbacktxt1);
		hometitletxt = (TextView) findViewById(R.id.hometitletxt);
		shakelocktxt = (TextView) findViewById(R.id.shakelocktxt);
		shakelocktxt1 = (TextView) findViewById(R.id.shakelocktxt1);
		uninstalltxt = (TextView) findViewById(R.id.uninstalltxt);
		uninstalltxt1 = (TextView) findViewById(R.id.uninstalltxt1);
		doubleTaptxt = (TextView) findViewById(R.id.doubleTaptxt);
		doubleTaptxt1 = (TextView) findViewById(R.id.doubleTaptxt1);
		// One Typeface is loaded from assets and shared by every label, not loaded once per view.
		Typeface tf = Typeface.createFromAsset(getApplicationContext()
				.getAssets(), "fonts/Roboto-Light.ttf");
		Admintxt.setTypeface(tf);
		Admintxt1.setTypeface(tf);
		settingstxt.setTypeface(tf);
		settingstxt1.setTypeface(tf);
		ratetxt.setTypeface(tf);
		ratetxt1.setTypeface(tf);
		sharetxt.setTypeface(tf);
		sharetxt1.setTypeface(tf);
		moreappstxt.setTypeface(tf);
		moreappstxt1.setTypeface(tf);
		changeskintxt.setTypeface(tf);
		changeskintxt1.setTypeface(tf);
		feedbacktxt.setTypeface(tf);
		feedbacktxt1.setTypeface(tf);
		hometitletxt.setTypeface(tf);
		shakelocktxt.setTypeface(tf);
		shakelocktxt1.setTypeface(tf);
		uninstalltxt.setTypeface(tf);
		uninstalltxt1.setTypeface(tf);
		doubleTaptxt.setTypeface(tf);
		doubleTaptxt1.setTypeface(tf);
		adminonoff = (Switch) findViewById(R.id.adminswitch);
		settings = (RelativeLayout) findViewById(R.id.rel2);
		rate = (RelativeLayout) findViewById(R.id.ratemerel);
		share = (RelativeLayout) findViewById(R.id.rel4);
		moreappsrel = (RelativeLayout) findViewById(R.id.moreappsrel);
		feedbackrel = (RelativeLayout) findViewById(R.id.feedbackrel);
		shakelockrel = (RelativeLayout) findViewById(R.id.shakelockrel);
		uninstallrel = (RelativeLayout) findViewById(R.id.uninstallrel);
		doubleTapOnOff = (Switch) findViewById(R.id.doubleTapswitch);
		settings.setOnClickListener(this);
		rate.setOnClickListener(this);
		share.setOnClickListener(this);
		moreappsrel.setOnClickListener(this);
		feedbackrel.setOnClickListener(this);
		shakelockrel.setOnClickListener(this);
		uninstallrel.setOnClickListener(this);
		// The admin switch and its caption follow DevicePolicyManager, not a saved preference, so
		// the switch is correct even if admin was changed in system settings.
		boolean isAdmin = mDevicePolicyManager.isAdminActive(mComponentName);
		if (isAdmin) {
			adminonoff.setOnCheckedChangeListener(null);
			adminonoff.setChecked(true);
			adminonoff.setOnCheckedChangeListener(checkListenerAdminOnOff);
			Admintxt1.setText(getResources().getString(R.string.admintxt1off));
		} else {
			adminonoff.setOnCheckedChangeListener(null);
			adminonoff.setChecked(false);
			adminonoff.setOnCheckedChangeListener(checkListenerAdminOnOff);
			Admintxt1.setText(getResources().getString(R.string.admintxt1on));
		}
		doubleTapOnOff.setOnCheckedChangeListener(checkListenerDoubletapOnOff);
		adminonoff.setOnCheckedChangeListener(checkListenerAdminOnOff);
	}

	/**
	 * Turning the switch on when admin is already active just confirms it; when admin is inactive
	 * it shows the permission popup with num 1. Turning it off always revokes admin through
	 * onTapadminOnOff(false).
	 */
	CompoundButton.OnCheckedChangeListener checkListenerAdminOnOff = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			if(isChecked){
				isadmin = mDevicePolicyManager.isAdminActive(mComponentName);
				if(isadmin){
					adminonoff.setOnCheckedChangeListener(null);
					adminonoff.setChecked(true);
					adminonoff.setOnCheckedChangeListener(checkListenerAdminOnOff);
					Admintxt1.setText(getResources().getString(R.string.admintxt1off));
				}else{
					// The popup's grant button calls onTapadminOnOff(true), which opens the system
					// add-admin screen with ADMIN_INTENT.
					show_PopUp_PermissionAccess(Home.this,1,isChecked);
				}
			}else{
				onTapadminOnOff(false);
			}
		}
	};

	/**
	 * Turning the switch on starts the service at once only if admin is active, usage access is
	 * not required and the stored flag is already true. Any other case shows popup 2, whose grant
	 * button runs NavigationCheck. For example, admin on, usage access granted and flag false
	 * leads to the popup, then NavigationCheck, then enable_Status1, which sets the flag and
	 * starts the service.
	 */
	CompoundButton.OnCheckedChangeListener checkListenerDoubletapOnOff = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			if(isChecked){
				isadmin = mDevicePolicyManager.isAdminActive(mComponentName);
				is_usage_stats = StatsUtils.IsUsageStatsRequired(Home.this);
				if (isadmin && !is_usage_stats) {
					if (SharedPrefsClass.getTapServiceStatus(Home.this)) {
						doubleTapOnOff.setOnCheckedChangeListener(null);
						doubleTapOnOff.setChecked(true);
						doubleTapOnOff.setOnCheckedChangeListener(checkListenerDoubletapOnOff);
						SharedPrefsClass.setTapServiceStatus(Home.this, true);
						startService(new Intent(Home.this, DoubleTapService.class));
					}else{
						show_PopUp_PermissionAccess(Home.this,2,isChecked);
					}
				}else{
					show_PopUp_PermissionAccess(Home.this,2,isChecked);
				}
			}else{
				onTapDoubleTapOnOff(false);
			}
		}
	};

	/**
	 * Passing true runs NavigationCheck, which may open the device-admin screen, the usage-access
	 * screen, or both in turn. setChecked(false) notifies the listener only if the switch was
	 * checked, since CompoundButton reports only real changes.
	 */
	private void onTapDoubleTapOnOff(boolean isChecked) {
		if (isChecked) {
			NavigationCheck();			
		} else {
			doubleTapOnOff.setChecked(false);
			SharedPrefsClass.setTapServiceStatus(Home.this, false);
			stopService(new Intent(Home.this, DoubleTapService.class));
		}
	}

	/**
	 * true opens the system screen to add this app's admin receiver, with an explanation string.
	 * false revokes admin and also turns the double-tap service off, because every path that turns
	 * the service on requires an active admin.
	 */
	private void onTapadminOnOff(boolean isChecked) {
		if (isChecked) {
			Intent intent = new Intent(
					DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
			intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN,
					mComponentName);
			intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,
					getResources().getString(R.string.description));
			startActivityForResult(intent, ADMIN_INTENT);
		} else {
			mDevicePolicyManager.removeActiveAdmin(mComponentName);
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.disableadmin), Toast.LENGTH_SHORT).show();
			Admintxt1.setText(getResources().getString(R.string.admintxt1on));
			// Each programmatic setChecked is wrapped in detach and re-attach so neither switch
			// listener fires and repeats this work.
			doubleTapOnOff.setOnCheckedChangeListener(null);
			doubleTapOnOff.setChecked(false);
			doubleTapOnOff.setOnCheckedChangeListener(checkListenerDoubletapOnOff);
			adminonoff.setOnCheckedChangeListener(null);
			adminonoff.setChecked(false);
			adminonoff.setOnCheckedChangeListener(checkListenerAdminOnOff);
			SharedPrefsClass.setTapServiceStatus(Home.this, false);
			stopService(new Intent(Home.this, DoubleTapService.class));
		}
	}

	/**
	 * Runs every time the screen comes back, for example after a system settings screen closes. It
	 * matches the double-tap switch, the stored flag and the service to the real admin and
	 * usage-access state. The flag stays true only if both conditions hold; if admin was revoked
	 * elsewhere while the flag was true, the else branch turns the switch off, clears the flag and
	 * stops the service.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		isadmin = mDevicePolicyManager.isAdminActive(mComponentName);		
		is_usage_stats = StatsUtils.IsUsageStatsRequired(Home.this);
		if (isadmin && !is_usage_stats) {
			if (SharedPrefsClass.getTapServiceStatus(Home.this)) {
				doubleTapOnOff.setOnCheckedChangeListener(null);
				doubleTapOnOff.setChecked(true);
				doubleTapOnOff.setOnCheckedChangeListener(checkListenerDoubletapOnOff);
				SharedPrefsClass.setTapServiceStatus(Home.this, true);
				startService(new Intent(Home.this, DoubleTapService.class));
			}else{
				doubleTapOnOff.setOnCheckedChangeListener(null);
				doubleTapOnOff.setChecked(false);
				doubleTapOnOff.setOnCheckedChangeListener(checkListenerDoubletapOnOff);
				SharedPrefsClass.setTapServiceStatus(Home.this, false);
				stopService(new Intent(Home.this, DoubleTapService.class));
			}
		}else{
			doubleTapOnOff.setOnCheckedChangeListener(null);
			doubleTapOnOff.setChecked(false);
			doubleTapOnOff.setOnCheckedChangeListener(checkListenerDoubletapOnOff);
			SharedPrefsClass.setTapServiceStatus(Home.this, false);
			stopService(new Intent(Home.this, DoubleTapService.class));
		}		
	}
	
	@Override
	public void onClick(View v) {
		// Ids not listed here are ignored; the admin switch and the double-tap switch use their
		// own listeners.
		switch (v.getId()) {
		case R.id.rel2:
			Intent setttings = new Intent(Home.this, Settings.class);
			startActivity(setttings);
			break;
		case R.id.shakelockrel:
			Intent shake = new Intent(Home.this, ShakeLock.class);
			startActivity(shake);
			break;
		case R.id.rel4:
			// Shares a fixed plain-text message through the system chooser.
			Intent intentt = new Intent(Intent.ACTION_SEND);
			intentt.setType("text/plain");
			intentt.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			intentt.putExtra(Intent.EXTRA_TEXT,
					"Install this lock app:https://play.google.com/store/apps/details?id=com.evbelor.screen.lock&hl=en");
			startActivity(Intent.createChooser(intentt,"How do you want to share?"));

			break;
		case R.id.ratemerel:
			// Opens the app's store page as a web URL with ACTION_VIEW.
			Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("https://play.google.com/store/apps/details?id=com.evbelor.screen.lock&hl=en"));
			startActivity(intent);
			break;
		case R.id.moreappsrel:
			// Uses the market: scheme to search the store for the publisher's apps.
			Intent more = new Intent(Intent.ACTION_VIEW, Uri
					.parse("market://search?q=pub:Sample Studio"));
			startActivity(more);
			break;
		// Leads to a confirmation dialog that revokes admin; Android will not uninstall an app
		// while it is an active device admin.
		case R.id.uninstallrel:
			show_PopUp_Uninstall(Home.this);
			break;
		case R.id.feedbackrel:
			SendEmail();
			break;
		}
	}

	/**
	 * Called after the device-admin request (111) or usage access (222) returns OK. It then calls
	 * NavigationCheck to request whatever is still missing.
	 */
	void enable_Status() {
		boolean isAdmin = mDevicePolicyManager.isAdminActive(mComponentName);
		boolean is_usage_stats = StatsUtils.IsUsageStatsRequired(Home.this);
		if (isAdmin && !is_usage_stats) {
			SharedPrefsClass.setTapServiceStatus(Home.this, true);
			startService(new Intent(Home.this, DoubleTapService.class));
			doubleTapOnOff.setOnCheckedChangeListener(null);
			doubleTapOnOff.setChecked(true);
			doubleTapOnOff.setOnCheckedChangeListener(checkListenerDoubletapOnOff);
		} else {
			SharedPrefsClass.setTapServiceStatus(Home.this, false);
			stopService(new Intent(Home.this, DoubleTapService.class));
			doubleTapOnOff.setOnCheckedChangeListener(null);
			doubleTapOnOff.setChecked(false);
			doubleTapOnOff.setOnCheckedChangeListener(checkListenerDoubletapOnOff);
		}
		// Whatever is still missing is requested next; when nothing is, NavigationCheck calls
		// enable_Status1, which checks the same conditions again.
		NavigationCheck();	
	}
	
	// Requests whichever of device admin and usage access is still missing
	private void NavigationCheck(){
		isadmin = mDevicePolicyManager.isAdminActive(mComponentName);
		is_usage_stats = StatsUtils.IsUsageStatsRequired(Home.this);
		// When admin and usage access are both missing, both screens are started one after the
		// other, and each result comes back on its own through onActivityResult.
		if (!isadmin) {
			Intent intent = new Intent(
					DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
			intent.putExtra(
					DevicePolicyManager.EXTRA_DEVICE_ADMIN,
					mComponentName);
			intent.putExtra(
					DevicePolicyManager.EXTRA_ADD_EXPLANATION,
					getResources()
							    .getString(
								R.string.description));
			// 111 rather than ADMIN_INTENT, so the result takes the enable_Status path rather than
			// the admin-switch path.
			startActivityForResult(intent, 111);
		}
		if (is_usage_stats) {
			Intent intent1 = new Intent(
					"android.settings.USAGE_ACCESS_SETTINGS");
			startActivityForResult(intent1, 222);
		}
		// Reached only when nothing needs to be requested, which ends the chain of requests.
		if (isadmin&&!is_usage_stats) {
			enable_Status1();
		}
	}
	
	
	/**
	 * Final step of the request chain. Besides turning on the service and the double-tap switch,
	 * it forces the admin switch on, since admin has just been confirmed active.
	 */
	void enable_Status1() {
		boolean isAdmin = mDevicePolicyManager.isAdminActive(mComponentName);
		boolean is_usage_stats = StatsUtils.IsUsageStatsRequired(Home.this);
		if (isAdmin&&!is_usage_stats) {
			SharedPrefsClass.setTapServiceStatus(Home.this, true);
			startService(new Intent(Home.this, DoubleTapService.class));
			doubleTapOnOff.setOnCheckedChangeListener(null);
			doubleTapOnOff.setChecked(true);
			doubleTapOnOff.setOnCheckedChangeListener(checkListenerDoubletapOnOff);
			adminonoff.setOnCheckedChangeListener(null);
			adminonoff.setChecked(true);
			adminonoff.setOnCheckedChangeListener(checkListenerAdminOnOff);
		} else {
			SharedPrefsClass.setTapServiceStatus(Home.this, false);
			stopService(new Intent(Home.this, DoubleTapService.class));
			doubleTapOnOff.setOnCheckedChangeListener(null);
			doubleTapOnOff.setChecked(false);
			doubleTapOnOff.setOnCheckedChangeListener(checkListenerDoubletapOnOff);
		}
	}

	/**
	 * Confirmation dialog for the uninstall row, built on the upgrade_account_popup layout.
	 * Confirming revokes admin, clears the double-tap flag and stops the service; cancelling only
	 * closes the dialog.
	 */
	private void show_PopUp_Uninstall(final Context context) {
		try {
			// The visible display frame gives the dialog width further down: 90% of a
			// 1080-pixel-wide frame is 972 pixels.
			Rect displayRectangle = new Rect();
			Window window = ((Activity) context).getWindow();
			window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
			final Dialog customDialog = new Dialog(context);
			customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			customDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			customDialog.setCancelable(true);
			Typeface Font_Medium = Typeface
					.createFromAsset(
							getApplicationContext().getAssets(),
							"fonts/Roboto-Medium.ttf");
			Typeface Font_Regular = Typeface
					.createFromAsset(
							getApplicationContext().getAssets(),
							"fonts/Roboto-Regular.ttf");
			View view = LayoutInflater.from(context).inflate(R.layout.upgrade_account_popup, null);
			TextView tv_upgrade_account = (TextView) view.findViewById(R.id.tv_upgrade_account);
			TextView btn_cancel = (TextView) view.findViewById(R.id.btn_cancel);
			TextView btn_upgrade = (TextView) view.findViewById(R.id.btn_upgrade);
			LinearLayout btns_layout = (LinearLayout) view
					.findViewById(R.id.buttons_layout);
			// The padding values are raw pixels, not dp.
			btns_layout.setPadding(20, 0, 20, 25);
			btn_cancel.setTypeface(Font_Medium);
			btn_upgrade.setTypeface(Font_Medium);
			tv_upgrade_account.setTypeface(Font_Regular);
			btn_cancel.setOnClickListener(new View.OnClickListener()
					{
				@Override
				public void onClick(View v) 
				{
					customDialog.dismiss();
				}
					});
			btn_upgrade.setOnClickListener(new View.OnClickListener()
					{
				@Override
				public void onClick(View v) 
				{
					mDevicePolicyManager.removeActiveAdmin(mComponentName);
					Toast.makeText(getApplicationContext(), 
							getResources().getString(R.string.disableadmin),
							Toast.LENGTH_SHORT).show();
					adminonoff.setChecked(false);
					Admintxt1.setText(
							getResources().getString(
									R.string.admintxt1on));
					doubleTapOnOff.setChecked(false);
					SharedPrefsClass.setTapServiceStatus(Home.this, false);
					stopService(new Intent(Home.this, DoubleTapService.class));
					customDialog.dismiss();
				}
					});
			customDialog.setContentView(view);
			// Width is 90% of the visible frame; height wraps the content.
			customDialog.getWindow().setLayout((int) (displayRectangle.width() * .9),LayoutParams.WRAP_CONTENT);
			customDialog.show();
		} catch (Exception e) {
		}
	}

	/**
	 * Shows the interstitial only if it has already loaded; otherwise nothing happens.
	 */
	public void displayInterstitial() {
		if (miInterstitialAd.isLoaded()) {
			miInterstitialAd.show();
		}
	}

	/**
	 * Opens a mail chooser with a mailto URI whose subject holds the Android release, the matching
	 * version codename, the SDK level and the app's versionName.
	 */
	private void SendEmail() {
		Intent send = new Intent(Intent.ACTION_SENDTO);
		PackageInfo pInfo = null;
		try {
			pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		String Appversion = pInfo.versionName;
		StringBuilder builder = new StringBuilder();
		builder.append("android : " + Build.VERSION.RELEASE);
		// Find the codename whose value matches the running SDK level
		Field[] fields = Build.VERSION_CODES.class.getFields();
		// Build.VERSION_CODES holds only static int constants, so getInt ignores the object passed
		// in. For example, on API 26 the field O matches and " , O , sdk=26" is appended.
		for (Field field : fields) {
			String fieldName = field.getName();
			// -1 never equals a real SDK level, so a field that cannot be read adds nothing.
			int fieldValue = -1;
			try {
				fieldValue = field.getInt(new Object());
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
			if (fieldValue == Build.VERSION.SDK_INT) {
				builder.append(" , ").append(fieldName).append(" , ")
						.append("sdk=").append(fieldValue);
			}
		}
		builder.append(" ; App Version : " + Appversion);
		String uriText = "mailto:" + Uri.encode("support@mail.example");
		// Both the address and the subject are percent-encoded so spaces and symbols survive in
		// the URI.
		uriText += "?subject=" + Uri.encode(builder.toString());
		Uri uri = Uri.parse(uriText);
		send.setData(uri);
		startActivity(Intent.createChooser(send, "Send mail..."));
	}

	/**
	 * Back press counts exits from 0 to 5 in SharedPrefsClass. Below 5 it adds one and finishes;
	 * for example, 4 becomes 5. At 5, if the user has not rated, the rating dialog appears
	 * instead. If the user has already rated, the screen finishes without changing the count, so
	 * the count stays at 5 from then on.
	 */
	@Override
	public void onBackPressed() {
		boolean isRated = SharedPrefsClass.getAppRateStatus(Home.this);
		rateCount = SharedPrefsClass.getAppRateCount(Home.this);
		if (rateCount == 5) {
			if (!isRated) {
				Rect displayRectangle = new Rect();
				Window window = getWindow();
				window.getDecorView()
						.getWindowVisibleDisplayFrame(displayRectangle);
				final Dialog customDialog = new Dialog(this);
				customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				customDialog.getWindow().setBackgroundDrawable(
						new ColorDrawable(Color.TRANSPARENT));
				customDialog.setCancelable(true);
				View view = LayoutInflater.from(this).inflate(
						R.layout.upgrade_account_popup, null);
				TextView tv_upgrade_account = (TextView) view
						.findViewById(R.id.tv_upgrade_account);
				TextView btn_cancel = (TextView) view
						.findViewById(R.id.btn_cancel);
				TextView btn_upgrade = (TextView) view
						.findViewById(R.id.btn_upgrade);
				btn_cancel.setText(getResources().getString(R.string.Quit));
				btn_upgrade.setText(getResources().getString(R.string.RateUs));
				tv_upgrade_account.setText(getResources().getString(
						R.string.ratetxt1));
				LinearLayout btns_layout = (LinearLayout) view
						.findViewById(R.id.buttons_layout);
				btns_layout.setPadding(20, 0, 20, 25);
				btn_cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						customDialog.dismiss();
						// Quit moves the count past 5, and 6 wraps to 0, so the dialog comes back
						// only after five more exits.
						rateCount += 1;
						if (rateCount > 5) {
							rateCount = 0;
						}
						SharedPrefsClass.setAppRateCount(Home.this, rateCount);
						miInterstitialAd.loadAd(adRequest1);
						// The interstitial is shown only if it is ready at this moment; finish
						// runs either way.
						if (miInterstitialAd.isLoaded()) {
							miInterstitialAd.show();
						}
						Home.this.finish();
					}

				});

				// Rating saves the rated flag, so later back presses at count 5 exit directly;
				// this button does not finish the activity.
				btn_upgrade.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(
								Intent.ACTION_VIEW,
								Uri.parse("https://play.google.com/store/apps/details?id=com.evbelor.screen.lock&hl=en"));
						startActivity(intent);
						SharedPrefsClass.setAppRateStatus(Home.this, true);
						customDialog.dismiss();
					}
				});
				customDialog.setContentView(view);
				customDialog.getWindow().setLayout(
						(int) (displayRectangle.width() * .9),
						LayoutParams.WRAP_CONTENT);
				customDialog.show();
			} else {
				this.finish();
			}
		} else {
			rateCount += 1;
			if (rateCount > 5) {
				rateCount = 0;
			}
			SharedPrefsClass.setAppRateCount(Home.this, rateCount);
			this.finish();
		}
	}
	
	/**
	 * num 1 means the request came from the admin switch; any other value means the double-tap
	 * switch. The dialog cannot be cancelled, so the user must press one of its two buttons.
	 */
	private void show_PopUp_PermissionAccess(final Context context,final int num,final boolean isChecked){
		try{
			Rect displayRectangle = new Rect();
			Window window = ((Activity) context).getWindow();
			window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
			final Dialog customDialog = new Dialog(context);
			customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			customDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			customDialog.setCancelable(false);
			View view = LayoutInflater.from(context).inflate(R.layout.permission_dialog,null);
			TextView tv_msg = (TextView) view.findViewById(R.id.tv_upgrade_account);
			String dev_header = getResources().getString(R.string.device_admin_header);
			String dev_header_msg = getResources().getString(R.string.msg_device_admin);
			String usage_header = getResources().getString(R.string.usage_access);
			String usage_msg = getResources().getString(R.string.usage_access_msg);
			String finalString = dev_header+dev_header_msg+usage_header+usage_msg;
			// The bold ranges sit in the joined string. If dev_header has 12 characters and
			// dev_header_msg has 40, bold covers 0 to 12 and then starts at 52 for usage_header's
			// length.
			int boldspanStart = dev_header.length()+dev_header_msg.length();
			Spannable sb = new SpannableString(finalString);
			sb.setSpan(new StyleSpan(Typeface.BOLD),0,dev_header.length(),0);
			sb.setSpan(new StyleSpan(Typeface.BOLD),boldspanStart,boldspanStart+usage_header.length(),0);
			tv_msg.setText(sb);
			TextView tv_header = (TextView) view.findViewById(R.id.tv_header);
			tv_header.setVisibility(View.VISIBLE);			
			TextView btn_cancel = (TextView) view.findViewById(R.id.btn_cancel);
			TextView btn_upgrade = (TextView) view.findViewById(R.id.btn_upgrade);
			TextView tv_battery_usage = (TextView) view.findViewById(R.id.tv_battery);
			btn_upgrade.setText(getResources().getString(R.string.grant));
			LinearLayout btns_layout = (LinearLayout) view.findViewById(R.id.buttons_layout);
			btns_layout.setPadding(20, 0, 20, 25);
			tv_battery_usage.setVisibility(View.GONE);
			btn_cancel.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v){
					// Both listeners are detached while the switch is unchecked in code. Otherwise
					// setChecked(false) inside onTapDoubleTapOnOff would call
					// checkListenerDoubletapOnOff, which would call onTapDoubleTapOnOff(false)
					// again.
					doubleTapOnOff.setOnCheckedChangeListener(null);
					adminonoff.setOnCheckedChangeListener(null);
					if(num==1){
						onTapadminOnOff(false);
					}else{
						onTapDoubleTapOnOff(false);
					}
					customDialog.dismiss();
					doubleTapOnOff.setOnCheckedChangeListener(checkListenerDoubletapOnOff);
					adminonoff.setOnCheckedChangeListener(checkListenerAdminOnOff);
				}
			});
			btn_upgrade.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v){
					customDialog.dismiss();
					if(num==1){
						// isChecked is the value the listener passed in, which is true, because
						// the popup is shown only when a switch is turned on.
						onTapadminOnOff(isChecked);
					}else{
						onTapDoubleTapOnOff(isChecked);
					}
				}
			});
			customDialog.setContentView(view);
			// The permission dialog takes 95% of the visible width and 85% of the visible height.
			customDialog.getWindow().setLayout((int)(displayRectangle.width()*.95),(int)(displayRectangle.height()*.85));
			customDialog.show();
		}catch (Exception e){			
		}
	}
}
