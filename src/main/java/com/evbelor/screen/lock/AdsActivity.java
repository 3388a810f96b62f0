/*
 * Shows one full-screen interstitial ad and then closes itself. onCreate creates an InterstitialAd
 * with the unit id from Constants, starts loading it and attaches a listener. The listener shows
 * the ad as soon as it has loaded. It calls finish when loading fails, when the ad is closed, or
 * when the user leaves the app from the ad, so the activity lasts only as long as the ad.
 */
package com.evbelor.screen.lock;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AdsActivity extends Activity {
    InterstitialAd miInterstitialAd;
    AdRequest adRequest,adRequest2;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        miInterstitialAd = new InterstitialAd(this);
        miInterstitialAd.setAdUnitId(Constants.intrestialadmobID);

        // Create ad request.
         adRequest = new AdRequest.Builder().build();

        // Begin loading your interstitial.
        miInterstitialAd.loadAd(adRequest);

        miInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                miInterstitialAd.show();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                finish();
            }

            // Opening needs no action; the activity stays open until the ad is closed or left.
            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdClosed() {
                finish();
            }

            @Override
            public void onAdLeftApplication() {
                finish();

            }

        });
    }
}
