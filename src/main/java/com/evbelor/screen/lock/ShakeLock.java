/*
 * Shows and saves the shake-to-lock setting, the device-admin grant it depends on, and a shake
 * sensitivity value, all kept in the "lockapp" preferences. onCreate restores the switch from the
 * stored "shakelock" flag and starts MyService if it was on, then wires the listeners. Taps on the
 * row and the switch both go through the switch's change listener. That listener starts or stops
 * MyService only while the cached isadmin flag is true, and otherwise launches the admin request.
 * onActivityResult records the admin answer, updates the static views on Home and may open
 * TrainingActivity. Banner and interstitial ads load alongside.
 */
package com.evbelor.screen.lock;

import android.app.Activity;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class ShakeLock extends Activity {
	ImageView back;
	TextView titletxt;
	TextView shakelocktext;
	TextView txt_learn_more, txt_shake_status;
	RelativeLayout layout_learn_more, layout_shake_status;
	TextView sensitivitytxt;
	Switch lockswitch;
	SharedPreferences sharedPreferences;
	/**
	 * Request code for the device-admin prompt; onActivityResult only handles this code.
	 */
	private static final int ADMIN_INTENT = 1;
	private DevicePolicyManager mDevicePolicyManager;
	private ComponentName mComponentName;
	/**
	 * In-memory copy of the stored "isadmin" flag: read once in onCreate and changed only in
	 * onActivityResult, it decides which branch every switch, row and learn-more handler takes.
	 */
	boolean isadmin;
	/**
	 * One editor is shared by all handlers; every put is followed by commit, so each change is
	 * written at once.
	 */
	SharedPreferences.Editor editor;
	AdRequest adRequest1, adRequest2, adRequest3;
	/**
	 * Holds the slider value between onProgressChanged and the OK click; it is reloaded from
	 * "sensitivity" each time the dialog opens.
	 */
	int progressChanged = 0;
	LinearLayout ads;
	AdView admobView;
	private InterstitialAd miInterstitialAd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shake_lock_new_screen);

		// adRequest1 is reused for every interstitial load, including the ones on leaving the
		// screen.
		adRequest1 = new AdRequest.Builder().build();

		adRequest2 = new AdRequest.Builder().build();

		miInterstitialAd = new InterstitialAd(this);
		miInterstitialAd.setAdUnitId(Constants.intrestialadmobID);
		miInterstitialAd.loadAd(adRequest1);

		ads = (LinearLayout) findViewById(R.id.adsLayout);
		final AdView adView = new AdView(this);
		adView.setAdUnitId(Constants.banadmobID);
		adView.setAdSize(AdSize.BANNER);
		ads.addView(adView);
		adView.loadAd(adRequest2);
		// On load the same adView is removed and added again, so the ads layout ends up holding
		// only this banner.
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				ads.removeAllViews();
				ads.addView(adView);
			}
		});
		mDevicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
		// Names MyAdminReceiver as the admin component passed with EXTRA_DEVICE_ADMIN in each
		// admin request.
		mComponentName = new ComponentName(this, MyAdminReceiver.class);

		// The "lockapp" file holds "isadmin", "shakelock" and "sensitivity", and is a different
		// file from the one SharedPrefsClass uses.
		sharedPreferences = getSharedPreferences("lockapp", Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();

		back = (ImageView) findViewById(R.id.back);
		titletxt = (TextView) findViewById(R.id.shaketitletxt);
		shakelocktext = (TextView) findViewById(R.id.shakelocktxt);
		sensitivitytxt = (TextView) findViewById(R.id.sensitivitytxt);
		txt_learn_more = (TextView) findViewById(R.id.learn_more);
		txt_shake_status = (TextView) findViewById(R.id.shake_txt);
		layout_learn_more = (RelativeLayout) findViewById(R.id.btm_layout);
		layout_shake_status = (RelativeLayout) findViewById(R.id.shake_switch_layout);
		final Typeface tf = Typeface.createFromAsset(getApplicationContext()
				.getAssets(), "fonts/Roboto-Light.ttf");
		Typeface tf1 = Typeface.createFromAsset(getApplicationContext()
				.getAssets(), "fonts/Roboto-Medium.ttf");
		titletxt.setTypeface(tf);
		shakelocktext.setTypeface(tf);
		sensitivitytxt.setTypeface(tf);
		txt_learn_more.setTypeface(tf1);
		txt_shake_status.setTypeface(tf);
		lockswitch = (Switch) findViewById(R.id.lockswitch);

		isadmin = sharedPreferences.getBoolean("isadmin", false);
		Log.v("sdgasgafgrg", "" + isadmin);

		// The switch is set here before its listener is attached, so these setChecked calls
		// trigger nothing and the service has to be started directly.
		boolean shakeLock = sharedPreferences.getBoolean("shakelock", false);
		if (shakeLock) {
			lockswitch.setChecked(true);
			txt_shake_status.setText(getResources().getString(R.string.shake_on));
			startService(new Intent(ShakeLock.this, MyService.class));
		} else {
			lockswitch.setChecked(false);
			txt_shake_status.setText(getResources().getString(R.string.shake_off));
		}

		sensitivitytxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				show_seekpopup(ShakeLock.this);
			}
		});

		// Every change to the switch goes through this listener, including the setChecked calls
		// from the row tap and from onActivityResult. Without admin the switch is forced off and
		// the stored flag is cleared. A running service is stopped, and if the switch was turned
		// on the admin request is launched with its answer handled in onActivityResult.
		lockswitch
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
												 boolean isChecked) {
						Log.v("sdgasgafgrg", "" + isadmin);
						if (isadmin) {
							if (isChecked) {
								startService(new Intent(ShakeLock.this,
										MyService.class));
								Log.v("szdvcsdavd", "DSVsdvsdvdsv");

								editor.putBoolean("shakelock", true);
								editor.commit();
								txt_shake_status
										.setText(getResources().getString(R.string.shake_on));

							} else {
								txt_shake_status
										.setText(getResources().getString(R.string.shake_off));
								editor.putBoolean("shakelock", false);
								editor.commit();
								stopService(new Intent(ShakeLock.this,
										MyService.class));
							}
						} else {
							// Switch only reports real changes, so this call re-enters the
							// listener only when the switch was on; the nested call, with
							// isChecked false, clears the flag and returns early, and this outer
							// call then asks for admin.
							lockswitch.setChecked(false);
							txt_shake_status
									.setText(getResources().getString(R.string.shake_off));
							editor.putBoolean("shakelock", false);
							editor.commit();
							if (MyService.isInstanceCreated()) {
								stopService(new Intent(ShakeLock.this,
										MyService.class));
							}
							// Turned off by the row or learn-more, which ask for admin themselves.
							if (!isChecked) {
								return;
							}

							Intent intent = new Intent(
									DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
							intent.putExtra(
									DevicePolicyManager.EXTRA_DEVICE_ADMIN,
									mComponentName);
							intent.putExtra(
									DevicePolicyManager.EXTRA_ADD_EXPLANATION,
									getResources().getString(R.string.description));
							startActivityForResult(intent, ADMIN_INTENT);
						}
					}
				});
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// A fresh load is started, but the ad is shown only if an earlier load has already
				// finished; the screen closes either way.
				miInterstitialAd.loadAd(adRequest1);
				displayInterstitial();
				finish();

			}
		});
		// With admin, the tap flips the switch and the listener does the rest, so the service and
		// the stored flag change in one place.
		layout_shake_status.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isadmin) {
					if (lockswitch.isChecked()) {
						lockswitch.setChecked(false);
					} else {
						lockswitch.setChecked(true);
					}
				} else {
					// If the switch was on, this fires the listener, which returns before asking
					// for admin, so this handler launches the only request.
					lockswitch.setChecked(false);
					txt_shake_status
							.setText(getResources().getString(R.string.shake_off));
					Intent intent = new Intent(
							DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
					intent.putExtra(
							DevicePolicyManager.EXTRA_DEVICE_ADMIN,
							mComponentName);
					intent.putExtra(
							DevicePolicyManager.EXTRA_ADD_EXPLANATION,
							getResources().getString(R.string.description));
					startActivityForResult(intent, ADMIN_INTENT);
				}

			}
		});
		layout_learn_more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isadmin) {
					Intent i = new Intent(ShakeLock.this, TrainingActivity.class);
					startActivity(i);
				} else {
					lockswitch.setChecked(false);
					txt_shake_status
							.setText(getResources().getString(R.string.shake_off));
					// Marks that the request came from learn-more, so that after a grant
					// onActivityResult goes on to TrainingActivity.
					is_check = true;
					Intent intent = new Intent(
							DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
					intent.putExtra(
							DevicePolicyManager.EXTRA_DEVICE_ADMIN,
							mComponentName);
					intent.putExtra(
							DevicePolicyManager.EXTRA_ADD_EXPLANATION,
							getResources().getString(R.string.description));
					startActivityForResult(intent, ADMIN_INTENT);
				}
			}
		});

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// super.onBackPressed finishes the activity first; the interstitial is shown only if it
		// had already loaded.
		miInterstitialAd.loadAd(adRequest1);
		displayInterstitial();
	}

	public void displayInterstitial() {
		if (miInterstitialAd.isLoaded()) {
			miInterstitialAd.show();
		}
	}

	/**
	 * True only between a learn-more admin request and its result; both result branches reset it.
	 */
	private boolean is_check = false;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
			// Any result other than RESULT_OK, including cancel, is treated as refused.
			case ADMIN_INTENT: {
				if (resultCode == Activity.RESULT_OK) {
					Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.enableadmin), Toast.LENGTH_SHORT)
							.show();
					editor.putBoolean("isadmin", true);
					editor.commit();
					// isadmin must be true before setChecked(true) runs: the listener then takes
					// the admin branch, starting MyService and storing "shakelock" true. Set in
					// the other order, it would force the switch off and ask for admin again.
					isadmin = true;
					lockswitch.setChecked(true);
					txt_shake_status.setText(getResources().getString(R.string.shake_on));
					// Writes straight to Home's static switch and text, so Home's admin row
					// matches without reloading.
					Home.adminonoff.setChecked(true);
					Home.Admintxt1.setText(getResources().getString(R.string.admintxt1off));
					if (is_check) {
						is_check = false;
						Intent i = new Intent(ShakeLock.this, TrainingActivity.class);
						startActivity(i);
					}
				} else {
					// The switch was already forced off before the request was made, so only the
					// text and the admin flags change here.
					isadmin = false;
					is_check = false;
					txt_shake_status.setText(getResources().getString(R.string.shake_off));
					Home.adminonoff.setChecked(false);
					editor.putBoolean("isadmin", false);
					editor.commit();
				}
				return;
			}
		}

	}

	/**
	 * Opens a sensitivity dialog sized to 90% of the visible frame width; for a 1080 px frame that
	 * is 972 px. Only OK writes the value, stored as "sensitivity" with a default of 0. Any
	 * exception thrown while the dialog is built ends the method without showing it.
	 */
	private void show_seekpopup(final Context context) {
		try {
			final Rect displayRectangle = new Rect();
			final Window window = ((Activity) context).getWindow();
			window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
			final Dialog customDialog = new Dialog(context);
			customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			customDialog.getWindow().setBackgroundDrawable(
					new ColorDrawable(Color.TRANSPARENT));
			// Not cancelable, so back or an outside tap leaves it open; OK is the only way to
			// close it.
			customDialog.setCancelable(false);

			Typeface Font_Medium = Typeface.createFromAsset(getApplicationContext()
					.getAssets(), "fonts/Roboto-Medium.ttf");

			final View view = LayoutInflater.from(context).inflate(
					R.layout.sensitivity, null);

			SeekBar sensitivityseek = (SeekBar) view
					.findViewById(R.id.sensitivity_seek);
			TextView btn_ok = (TextView) view.findViewById(R.id.btn_ok);
			LinearLayout menuLayout = (LinearLayout) view
					.findViewById(R.id.buttons_layout);
			menuLayout.setPadding(20, 0, 20, 25);
			progressChanged = sharedPreferences.getInt("sensitivity", 0);
			// The listener is attached after this call, so setting the starting value fires no
			// callback.
			sensitivityseek.setProgress(progressChanged);

			btn_ok.setTypeface(Font_Medium);
			sensitivityseek
					.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

						@Override
						public void onProgressChanged(SeekBar seekBar,
													  int progress, boolean fromUser) {
							// fromUser is ignored; every change, by touch or by code, updates the
							// pending value.
							progressChanged = progress;
						}

						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {

						}

						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {
							Toast.makeText(
									ShakeLock.this,
									"seek bar progress:" + progressChanged,
									Toast.LENGTH_SHORT).show();

						}
					});
			btn_ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Moving the slider alone stores nothing; the value is saved only here.
					editor.putInt("sensitivity", progressChanged);
					editor.commit();
					customDialog.dismiss();

				}
			});

			customDialog.setContentView(view);
			customDialog.getWindow().setLayout(
					(int) (displayRectangle.width() * 0.9),
					LayoutParams.WRAP_CONTENT);
			customDialog.show();
		} catch (Exception e) {

		}

	}

}
