/*
 * Holds the AdMob ad unit ids; AdsActivity loads its interstitial with intrestialadmobID.
 */
package com.evbelor.screen.lock;

public class Constants {

    public static String intrestialadmobID = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    public static String banadmobID = "YOUR_BANNER_AD_UNIT_ID";

}
