/*
 * Robolectric tests of the Settings screen: the shortcut row and icon picker, the ongoing lock
 * notification switch, the admin request it makes and how the reply reaches an open Home, and the
 * back actions. shortcutInstalled reads every broadcast the app sent and checks for the
 * remove-then-install pair, so each test may send the shortcut only once. icon pulls the icon
 * resource name from the install intent. notification reads back the notification posted with id
 * 1.
 */
package com.evbelor.screen.lock;

import static com.evbelor.screen.lock.Device.app;
import static com.evbelor.screen.lock.Device.grantAdmin;
import static com.evbelor.screen.lock.Device.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.widget.GridView;
import android.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Returns a new Settings on each call; tests call it twice to check that a fresh screen reads
     * the stored switch state.
     */
    private static Settings start() {
        return Robolectric.buildActivity(Settings.class).setup().get();
    }

    /**
     * Returns null once the notification with id 1 has been cancelled.
     */
    private static Notification notification() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(1);
    }

    /** The two shortcut broadcasts: remove, then install, both for LockScreen under app_name. */
    private static Intent shortcutInstalled() {
        // Covers all broadcasts since the test began; exactly two must exist, so any other
        // broadcast sent earlier fails the check.
        List<Intent> sent = shadowOf(app()).getBroadcastIntents();
        assertEquals(2, sent.size());
        assertEquals("com.android.launcher.action.UNINSTALL_SHORTCUT", sent.get(0).getAction());
        Intent install = sent.get(1);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
        // Both intents must name the same LockScreen launch with exactly NEW_TASK and CLEAR_TASK,
        // so the remove targets the same shortcut the install adds.
        for (Intent shortcut : sent) {
            assertEquals(app().getString(R.string.app_name), shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
            Intent lock = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
            assertEquals(LockScreen.class.getName(), lock.getComponent().getClassName());
            assertEquals(Intent.ACTION_MAIN, lock.getAction());
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, lock.getFlags());
        }
        // The default of true means the extra must be present and set to false.
        assertFalse(install.getBooleanExtra("duplicate", true));
        return install;
    }

    private static String icon(Intent install) {
        // The icon is passed as a resource reference and compared by its full resource name.
        Intent.ShortcutIconResource icon = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
        return icon.resourceName;
    }

    @Test
    public void createShortcutInstallsTheLockShortcut() {
        Settings settings = start();
        settings.findViewById(R.id.createshortcutrel).performClick();

        // The plain create row uses the lockicon resource, stores the created flag and toasts.
        assertEquals(app().getResources().getResourceName(R.mipmap.lockicon), icon(shortcutInstalled()));
        assertTrue(SharedPrefsClass.getisShortCutCreated(settings));
        assertEquals(app().getString(R.string.shortcutcreated), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void iconStyleMakesTheShortcutWithThePickedIcon() {
        Settings settings = start();
        settings.findViewById(R.id.iconstylerel).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        GridView grid = dialog.findViewById(R.id.imagegrid);
        // The picker offers 9 icons. Clicking position 3 must install the shortcut with lock333
        // and close the dialog.
        assertEquals(9, grid.getAdapter().getCount());

        grid.performItemClick(null, 3, 0);

        assertEquals(app().getResources().getResourceName(R.mipmap.lock333), icon(shortcutInstalled()));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void notificationSwitchPostsAndCancelsTheLockNotification() {
        grantAdmin();
        Settings settings = start();
        Switch notify = settings.findViewById(R.id.notificationswitch);
        // Admin is held, so checking the switch posts the notification at once.
        notify.setChecked(true);

        Notification posted = notification();
        assertTrue((posted.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(app().getString(R.string.app_name), posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app().getString(R.string.notiftxt), posted.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.mipmap.lockicon, posted.getSmallIcon().getResId());
        // The content intent is read back from the shadow PendingIntent and must launch LockScreen
        // in a new task.
        Intent lock = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(LockScreen.class.getName(), lock.getComponent().getClassName());
        assertTrue((lock.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(SharedPrefsClass.getisNotifCreated(settings));

        // A second Settings must show the switch on, read from the stored flag.
        assertTrue(start().<Switch>findViewById(R.id.notificationswitch).isChecked());

        notify.setChecked(false);
        assertNull(notification());
        assertFalse(SharedPrefsClass.getisNotifCreated(settings));
    }

    @Test
    public void notificationSwitchWithoutAdminAsksForItOnceAndGoesOnWhenGranted() {
        // A Home is opened first so the test can see a grant made from Settings update Home's
        // switch and label.
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        Settings settings = start();
        Switch notify = settings.findViewById(R.id.notificationswitch);
        notify.setChecked(true);

        // Without admin, the switch springs back off and exactly one request with code 1 is made.
        assertFalse(notify.isChecked());
        ShadowActivity.IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.intent.getAction());
        assertEquals(1, request.requestCode);
        assertNull(shadowOf(settings).getNextStartedActivityForResult());

        grantAdmin();
        // Admin is granted before the RESULT_OK reply; the reply must turn the switch on and post
        // the notification.
        shadowOf(settings).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertTrue(notify.isChecked());
        assertNotNull(notification());
        assertTrue(home.<Switch>findViewById(R.id.adminswitch).isChecked());
        assertEquals(app().getString(R.string.admintxt1off), text(home, R.id.Admintxt1));
    }

    @Test
    public void refusedAdminTurnsHomesAdminSwitchOff() {
        grantAdmin();
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        Settings settings = start();
        // Delivers a reply with no request made first. RESULT_CANCELED for code 1 must uncheck
        // Home's admin switch even though admin is still active.
        shadowOf(settings).callOnActivityResult(1, Activity.RESULT_CANCELED, null);
        assertFalse(home.<Switch>findViewById(R.id.adminswitch).isChecked());
    }

    @Test
    public void backByImageOrKeyFinishes() {
        Settings settings = start();
        settings.findViewById(R.id.back).performClick();
        assertTrue(settings.isFinishing());

        Settings again = start();
        // The key path must finish without starting any other activity.
        again.onBackPressed();
        assertTrue(again.isFinishing());
        assertNull(shadowOf(again).getNextStartedActivity());
    }
}
