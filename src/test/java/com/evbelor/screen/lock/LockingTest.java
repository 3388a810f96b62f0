/*
 * Robolectric tests for locking: LockScreen with and without admin, DoubleTapService's overlay
 * taps, the boot receiver, the ad screen closing when no ad is filled, and StatsUtils' usage
 * access checks. Taps go straight to the first view the shadow window manager holds, which is the
 * overlay the service adds. Time is moved with SystemClock on Robolectric's clock, so tap gaps and
 * ad timing are exact. Lock state is read from the keyguard through Device.locked.
 */
package com.evbelor.screen.lock;

import static com.evbelor.screen.lock.Device.app;
import static com.evbelor.screen.lock.Device.grantAdmin;
import static com.evbelor.screen.lock.Device.locked;
import static com.evbelor.screen.lock.Device.started;
import static com.evbelor.screen.lock.Device.used;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

/** LockScreen, double tap to lock, the boot receiver, the ad screen and usage access. */
@RunWith(RobolectricTestRunner.class)
public class LockingTest {
    /**
     * One hour in milliseconds, used for the usage stats window and the ad timestamps.
     */
    private static final long HOUR = 3_600_000L;

    private static LockScreen lockScreen() {
        // Launched with ACTION_MAIN, as the shortcut intent in SettingsTest is. setup runs through
        // resume, so the lock attempt has happened before this returns.
        return Robolectric.buildActivity(LockScreen.class,
                new Intent(app(), LockScreen.class).setAction(Intent.ACTION_MAIN)).setup().get();
    }

    private static List<View> overlays() {
        return ((ShadowWindowManagerImpl) Shadow.extract(app().getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    /**
     * Advances the clock first, then sends one event with the given action to the overlay. The
     * event's own down and event times are both 0, so any gap between taps can only be measured
     * from the clock.
     */
    private static void tap(long afterMs, int action) {
        SystemClock.sleep(afterMs);
        overlays().get(0).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    @Test
    public void lockScreenLocksWithAdmin() {
        grantAdmin();
        LockScreen screen = lockScreen();
        // With admin, the lock screen stores locked true in lockapp, locks the keyguard and
        // finishes.
        assertTrue(app().getSharedPreferences("lockapp", 0).getBoolean("locked", false));
        assertTrue(locked());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void lockScreenWithoutAdminAsksForIt() {
        LockScreen screen = lockScreen();
        // Without admin it toasts, requests admin with the receiver and description, and stays
        // open without locking.
        assertEquals("Not Registered as admin", ShadowToast.getTextOfLatestToast());
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.intent.getAction());
        assertEquals(Device.adminComponent(), request.intent.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        assertEquals(app().getString(R.string.description),
                request.intent.getStringExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION));
        assertFalse(locked());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void doubleTapOnTheHomeScreenLocksAndAnAdShowsOncePerSixHours() {
        grantAdmin();
        ServiceController<DoubleTapService> service = Robolectric.buildService(DoubleTapService.class).create();
        // The service's overlay is 2 by 2 pixels.
        assertEquals(2, overlays().get(0).getLayoutParams().width);
        assertEquals(2, overlays().get(0).getLayoutParams().height);
        // The clock is set to 7 hours, so the first tap, with no earlier showing stored, opens
        // AdsActivity in a new task and stores 7 hours as the time shown.
        SystemClock.setCurrentTimeMillis(7 * HOUR);
        used(app().getPackageName());

        tap(0, MotionEvent.ACTION_DOWN);
        Intent ad = shadowOf(app()).getNextStartedActivity();
        assertEquals(AdsActivity.class.getName(), ad.getComponent().getClassName());
        assertTrue((ad.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals(7 * HOUR, SharedPrefsClass.getActionShowed(app()));
        // A second touch 200 ms later locks; ACTION_OUTSIDE counts as a tap here. No second ad
        // starts, since under six hours have passed since the one shown at 7 hours.
        tap(200, MotionEvent.ACTION_OUTSIDE);
        assertTrue(locked());
        assertNull(shadowOf(app()).getNextStartedActivity());

        service.destroy();
        // Destroying the service must remove the overlay.
        assertTrue(overlays().isEmpty());
    }

    @Test
    public void doubleTapWithoutAdminDoesNotLock() {
        // Usage points at this app but admin is missing, so two quick taps leave the keyguard
        // unlocked.
        used(app().getPackageName());
        Robolectric.buildService(DoubleTapService.class).create();
        tap(0, MotionEvent.ACTION_DOWN);
        tap(100, MotionEvent.ACTION_DOWN);
        assertFalse(locked());
    }

    @Test
    public void tapsLockOnlyWhenQuickAndOverALauncher() {
        // A resolver entry makes com.example.launcher the package that answers the home intent.
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.example.launcher";
        launcher.activityInfo.name = "Launcher";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), launcher);
        grantAdmin();
        // The app in front is not the launcher, so quick taps must not lock.
        used("com.example.other");
        Robolectric.buildService(DoubleTapService.class).create();
        tap(0, MotionEvent.ACTION_DOWN);
        tap(100, MotionEvent.ACTION_DOWN);
        assertFalse("another app is in front", locked());

        // The 5 s pause plus 1 s before the next tap keep the new pair far from the earlier taps.
        SystemClock.sleep(5000);
        used("com.example.launcher");
        tap(1000, MotionEvent.ACTION_DOWN);
        // A 201 ms gap is one over the 200 ms gap that locked in the ad test, so this pair does
        // not lock.
        tap(201, MotionEvent.ACTION_DOWN);
        assertFalse("taps 201 ms apart", locked());
        // The UP 150 ms later is ignored. The DOWN right after it comes 150 ms after the previous
        // DOWN, so that pair locks.
        tap(150, MotionEvent.ACTION_UP);
        assertFalse("a lift is no tap", locked());
        tap(0, MotionEvent.ACTION_DOWN);
        assertTrue(locked());
    }

    @Test
    public void bootStartsDoubleTapOnlyWhenItsFlagIsOn() {
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        // Idling the main looper delivers the boot broadcast; with the tap flag unset, nothing may
        // start.
        app().sendBroadcast(boot);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(started(DoubleTapService.class));

        SharedPrefsClass.setTapServiceStatus(app(), true);
        app().sendBroadcast(boot);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(started(DoubleTapService.class));
    }

    @Test
    public void adScreenFinishesOnNoFill() {
        // With no ad served in the test, AdsActivity finishes once the looper runs the failed
        // load.
        AdsActivity ad = Robolectric.buildActivity(AdsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ad.isFinishing());
    }

    @Test
    public void usageAccessNeedsStatsFromThePastHourAndGivesTheLastUsedPackage() {
        // With no stats at all, access reads as required and the running package is empty.
        assertTrue(StatsUtils.IsUsageStatsRequired(app()));
        assertEquals("", StatsUtils.getPackageRunning(app(), HOUR));

        used("com.example.first");
        // The 10 ms pause gives the second entry the later last-used time, so it is the package
        // returned.
        SystemClock.sleep(10);
        used("com.example.last");
        assertFalse(StatsUtils.IsUsageStatsRequired(app()));
        assertEquals("com.example.last", StatsUtils.getPackageRunning(app(), HOUR));

        // After two hours, no entry lies within the past hour, so access reads as required again.
        SystemClock.sleep(2 * HOUR);
        assertTrue(StatsUtils.IsUsageStatsRequired(app()));
    }

    @Test
    public void usageAccessCheckFollowsTheAppOp() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // IGNORED, then ALLOWED: only ALLOWED must make usageStatsCheckAllowed true.
        for (int mode : new int[] {AppOpsManager.MODE_IGNORED, AppOpsManager.MODE_ALLOWED}) {
            shadowOf((AppOpsManager) app().getSystemService(Context.APP_OPS_SERVICE)).setMode(
                    AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app().getPackageName(), mode);
            assertEquals(mode == AppOpsManager.MODE_ALLOWED, StatsUtils.usageStatsCheckAllowed(activity));
        }
    }
}
