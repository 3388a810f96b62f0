/*
 * Static helpers that set up and read the simulated device for the app's tests. They mark the
 * app's admin receiver active, seed usage stats and read the keyguard state. They also drain the
 * recorded service starts and stops and read text from views. Every helper goes through the
 * application from RuntimeEnvironment, so it acts on the same system services the code under test
 * sees. The start and stop checks consume the shadow's queue, so a later call only sees starts or
 * stops recorded after the earlier one.
 */
package com.evbelor.screen.lock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.util.function.Supplier;

/** The device that the tests stand the app on: admin, usage access, lock state and views. */
final class Device {
    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private Device() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static ComponentName adminComponent() {
        return new ComponentName(app(), MyAdminReceiver.class);
    }

    /**
     * Sets the admin on the shadow DevicePolicyManager, so a later isAdminActive for
     * adminComponent() returns true, which is what adminActive() reads back.
     */
    static void grantAdmin() {
        shadowOf((DevicePolicyManager) app().getSystemService(Context.DEVICE_POLICY_SERVICE))
                .setActiveAdmin(adminComponent());
    }

    static boolean adminActive() {
        return ((DevicePolicyManager) app().getSystemService(Context.DEVICE_POLICY_SERVICE))
                .isAdminActive(adminComponent());
    }

    /** Usage access shows as stats for the past hour, last used by the given package. */
    static void used(String packageName) {
        // Times are relative to the current time at the call. With now at 10 000 000 ms, the entry
        // spans 9 940 000 to 9 999 000 and was last used at 9 999 000, so it lies inside a window
        // of the past hour.
        long now = System.currentTimeMillis();
        shadowOf((UsageStatsManager) app().getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(
                UsageStatsManager.INTERVAL_BEST, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                        .setPackageName(packageName).setFirstTimeStamp(now - 60_000)
                        .setLastTimeStamp(now - 1_000).setLastTimeUsed(now - 1_000).build());
    }

    static boolean locked() {
        return ((KeyguardManager) app().getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked();
    }

    /** Whether the service is among the starts recorded since the last look; they are used up. */
    static boolean started(Class<?> service) {
        return used(shadowOf(app())::getNextStartedService, service);
    }

    static boolean stopped(Class<?> service) {
        return used(shadowOf(app())::getNextStoppedService, service);
    }

    /**
     * Pulls intents from the given queue until one's component class equals the service name or
     * the queue returns null. Every intent pulled is discarded, the match included. When nothing
     * matches, the whole queue is used up and the result is false.
     */
    private static boolean used(Supplier<Intent> next, Class<?> service) {
        for (Intent intent; (intent = next.get()) != null; ) {
            if (intent.getComponent().getClassName().equals(service.getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The id must name a TextView in the activity's layout, or the cast fails.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
