/*
 * Runs a training screen whose header and subtext prompt the user, with a bottom bar of buttons
 * hidden until the static changes method reveals it alongside success text. The views and the live
 * instance sit in static fields so other code can reach them, and the instance field is cleared
 * when the screen is destroyed. An interstitial ad is requested on create and shown on back only
 * if loaded. "Got it" behaves like back; "try again" restores the prompt.
 */
package com.evbelor.screen.lock;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class TrainingActivity extends Activity {
	public static TextView txt_header;
	public static TextView txt_sub;
	private TextView txt_try_gain;
	private TextView got_it;
	/**
	 * Set in onCreate and nulled in onDestroy; getInstance hands this value out.
	 */
	public static Activity activity_training=null;
	public static RelativeLayout rel_btm;
	public static RelativeLayout rel_gotit;
	public static RelativeLayout rel_try_again;
	ImageView img;
	AdRequest adRequest1;
	AdRequest adRequest2;
	private InterstitialAd miInterstitialAd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity_training=this;
		setContentView(R.layout.training);
		adRequest1 = new AdRequest.Builder().build();
		
		miInterstitialAd = new InterstitialAd(this);
		miInterstitialAd.setAdUnitId(Constants.intrestialadmobID);
		// Loading is asynchronous, so the ad may not be ready until some time after onCreate
		// returns.
		miInterstitialAd.loadAd(adRequest1);
		init();
	}
	
	
	public  void displayInterstitial() {
		
		// Nothing is shown when no ad has finished loading yet.
		if (miInterstitialAd.isLoaded()) {
			
			miInterstitialAd.show();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The screen finishes first; the ad is then requested again with the same request and
		// shown only if one is already loaded.
		miInterstitialAd.loadAd(adRequest1);
		displayInterstitial();
		
	}

	private void init() {
		txt_header = (TextView) findViewById(R.id.txt_header);
		txt_sub = (TextView) findViewById(R.id.text_subtext);
		rel_btm= (RelativeLayout) findViewById(R.id.btm_layut);
		// Starts hidden so only the prompt appears until changes is called.
		rel_btm.setVisibility(View.GONE);
		txt_try_gain = (TextView) findViewById(R.id.tryit);
		got_it = (TextView) findViewById(R.id.gotit);
		rel_gotit= (RelativeLayout) findViewById(R.id.lay_done);
		rel_try_again= (RelativeLayout) findViewById(R.id.try_lay);
		
		Typeface tf = Typeface.createFromAsset(getApplicationContext()
				.getAssets(), "fonts/Roboto-Regular.ttf");
		txt_header.setTypeface(tf);
		txt_sub.setTypeface(tf);
		txt_try_gain.setTypeface(tf);
		got_it.setTypeface(tf);
		
		
		rel_gotit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Reuses the back path, so tapping it also gets the ad attempt.
				onBackPressed();
			}
		});
		// Resets the training prompt so the user can try the gesture again
		rel_try_again.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				rel_btm.setVisibility(View.GONE);
				txt_header.setText(getResources().getString(R.string.lean_txt2));
				txt_sub.setText(getResources().getString(R.string.learn_txt1));
				
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Cleared before the parent teardown, so getInstance reports no open screen from here on.
		activity_training=null;
		super.onDestroy();
	}
	
	/**
	 * Returns the open training screen, or null while none is open.
	 */
	public static Activity getInstance(){
		   return activity_training;
		}


	// Shows the success message and the bottom buttons
	public static void changes(Activity activity) {
		// Works on the views stored by the latest init, so a screen must have been created first.
		rel_btm.setVisibility(View.VISIBLE);
		txt_header.setText(activity.getResources().getString(R.string.didi_it));
		txt_sub.setText(activity.getResources().getString(R.string.didi_it_sub));
		
	}
	
}
