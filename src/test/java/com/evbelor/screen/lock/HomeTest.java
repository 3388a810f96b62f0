/*
 * Robolectric tests of the Home activity: its admin and double-tap switches, the permission dialog
 * flow, the rows that start other screens, the uninstall dialog and the back-press rating counter.
 * Each test seeds device state through Device and SharedPrefsClass before building Home with the
 * shared controller. It then drives views and dialogs and checks started intents, toasts, stored
 * flags and recorded service starts or stops. Dialog buttons are reached through the latest shown
 * dialog, so each click acts on whatever dialog the previous step opened.
 */
package com.evbelor.screen.lock;

import static com.evbelor.screen.lock.Device.adminActive;
import static com.evbelor.screen.lock.Device.app;
import static com.evbelor.screen.lock.Device.grantAdmin;
import static com.evbelor.screen.lock.Device.started;
import static com.evbelor.screen.lock.Device.stopped;
import static com.evbelor.screen.lock.Device.text;
import static com.evbelor.screen.lock.Device.used;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * The share text must end with this store page, and the rate rows must open it as their data.
     */
    private static final String STORE =
            "https://play.google.com/store/apps/details?id=com.evbelor.screen.lock&hl=en";

    /**
     * JUnit makes a new test instance per test, so each test gets its own controller; resume tests
     * pause and resume the same Home that start() built.
     */
    private final ActivityController<Home> controller = Robolectric.buildActivity(Home.class);

    /**
     * setup() runs create, start, resume and makes the view visible, so the returned Home has
     * already read the stored and device state.
     */
    private Home start() {
        return controller.setup().get();
    }

    /** Home over a device that holds both permissions, with double tap stored as on. */
    private Home startWithDoubleTapOn() {
        // Admin, usage stats and the stored flag are all in place before setup, so Home reads them
        // as it starts and comes up with the tap switch checked.
        grantAdmin();
        used(app().getPackageName());
        SharedPrefsClass.setTapServiceStatus(app(), true);
        return start();
    }

    private static Switch adminSwitch(Activity home) {
        return home.findViewById(R.id.adminswitch);
    }

    private static Switch tapSwitch(Activity home) {
        return home.findViewById(R.id.doubleTapswitch);
    }

    /**
     * Acts only on the most recent dialog; if no dialog has been shown, getLatestDialog returns
     * null and this throws.
     */
    private static void click(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    @Test
    public void adminSwitchGrantsAdminThroughThePermissionDialog() {
        Home home = start();
        // Checking the switch opens the permission dialog instead of granting at once.
        adminSwitch(home).setChecked(true);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        Spanned message = (Spanned) ((TextView) dialog.findViewById(R.id.tv_upgrade_account)).getText();
        String header = app().getString(R.string.device_admin_header);
        // The message is checked through its style spans. The first must be bold and end exactly
        // where the device_admin_header text ends, so the header leads the message. The second
        // must cover exactly the usage_access text.
        StyleSpan[] bold = message.getSpans(0, message.length(), StyleSpan.class);
        assertEquals(Typeface.BOLD, bold[0].getStyle());
        assertEquals(header.length(), message.getSpanEnd(bold[0]));
        assertEquals(app().getString(R.string.usage_access), message.subSequence(
                message.getSpanStart(bold[1]), message.getSpanEnd(bold[1])).toString());
        assertEquals(app().getString(R.string.grant), text(dialog, R.id.btn_upgrade));
        click(R.id.btn_upgrade);

        // Grant must start the system add-admin screen for a result with request code 1, carrying
        // this app's receiver and the description string.
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.intent.getAction());
        assertEquals(Device.adminComponent(),
                request.intent.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        assertEquals(app().getString(R.string.description),
                request.intent.getStringExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION));
        assertEquals(1, request.requestCode);

        // Admin was never granted on the device here, so the toast, the label and the checked
        // switch follow from the RESULT_OK reply alone.
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertEquals(app().getString(R.string.enableadmin), ShadowToast.getTextOfLatestToast());
        assertEquals(app().getString(R.string.admintxt1off), text(home, R.id.Admintxt1));
        assertTrue(adminSwitch(home).isChecked());
    }

    @Test
    public void adminSwitchStaysOffWhenAdminIsRefusedOrTheDialogCancelled() {
        Home home = start();
        adminSwitch(home).setChecked(true);
        // First path: grant is tapped but the system screen replies RESULT_CANCELED, which must
        // leave the switch unchecked.
        click(R.id.btn_upgrade);
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        assertFalse(adminSwitch(home).isChecked());

        adminSwitch(home).setChecked(true);
        // Second path: cancel must uncheck the switch and close the dialog without starting
        // anything, which the null from the result queue shows.
        click(R.id.btn_cancel);
        assertFalse(adminSwitch(home).isChecked());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(home).getNextStartedActivityForResult());
    }

    @Test
    public void adminSwitchOffRemovesAdminAndStopsDoubleTap() {
        Home home = startWithDoubleTapOn();
        assertTrue(tapSwitch(home).isChecked());

        // Unchecking admin must also tear down double tap: stored flag false, tap switch unchecked
        // and a stop of DoubleTapService recorded.
        adminSwitch(home).setChecked(false);

        assertFalse(adminActive());
        assertEquals(app().getString(R.string.disableadmin), ShadowToast.getTextOfLatestToast());
        assertEquals(app().getString(R.string.admintxt1on), text(home, R.id.Admintxt1));
        assertFalse(tapSwitch(home).isChecked());
        assertFalse(SharedPrefsClass.getTapServiceStatus(app()));
        assertTrue(stopped(DoubleTapService.class));
    }

    @Test
    public void doubleTapAsksForWhatIsMissingThenStartsTheService() {
        Home home = start();
        // With neither permission held, the dialog leads to two requests in this order: usage
        // access settings with code 222, then add-admin with code 111.
        tapSwitch(home).setChecked(true);
        click(R.id.btn_upgrade);

        ShadowActivity.IntentForResult usage = shadowOf(home).getNextStartedActivityForResult();
        assertEquals("android.settings.USAGE_ACCESS_SETTINGS", usage.intent.getAction());
        assertEquals(222, usage.requestCode);
        ShadowActivity.IntentForResult admin = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, admin.intent.getAction());
        assertEquals(111, admin.requestCode);

        // Both permissions are made real before any reply arrives. The reply is RESULT_CANCELED to
        // the usage request, yet the test expects the service to start and both switches to be on,
        // because both permissions now hold.
        grantAdmin();
        used(app().getPackageName());
        shadowOf(home).receiveResult(usage.intent, Activity.RESULT_CANCELED, null);

        assertTrue(started(DoubleTapService.class));
        assertTrue(SharedPrefsClass.getTapServiceStatus(app()));
        assertTrue(tapSwitch(home).isChecked());
        assertTrue(adminSwitch(home).isChecked());
    }

    @Test
    public void doubleTapGoesOnOnceAdminIsGrantedWithUsageAccessHeld() {
        // Usage access is held before start, so the dialog asks only for admin; the null right
        // after the first request shows that no usage request was made.
        used(app().getPackageName());
        Home home = start();
        tapSwitch(home).setChecked(true);
        click(R.id.btn_upgrade);
        ShadowActivity.IntentForResult admin = shadowOf(home).getNextStartedActivityForResult();
        assertNull(shadowOf(home).getNextStartedActivityForResult());

        grantAdmin();
        shadowOf(home).receiveResult(admin.intent, Activity.RESULT_OK, null);

        assertEquals(app().getString(R.string.enableadmin), ShadowToast.getTextOfLatestToast());
        assertTrue(started(DoubleTapService.class));
        assertTrue(SharedPrefsClass.getTapServiceStatus(app()));
        assertTrue(tapSwitch(home).isChecked());
        assertTrue(adminSwitch(home).isChecked());
    }

    @Test
    public void doubleTapOffStoresTheFlagAndStopsTheService() {
        Home home = startWithDoubleTapOn();

        tapSwitch(home).setChecked(false);

        assertFalse(SharedPrefsClass.getTapServiceStatus(app()));
        assertTrue(stopped(DoubleTapService.class));
    }

    @Test
    public void resumeTurnsDoubleTapOffWhenAPermissionWasRevokedElsewhere() {
        Home home = startWithDoubleTapOn();
        // Admin is removed while Home is paused and outside Home, so the test expects only the
        // resume step to notice it and turn double tap off.
        controller.pause();
        ((DevicePolicyManager) app().getSystemService(android.content.Context.DEVICE_POLICY_SERVICE))
                .removeActiveAdmin(Device.adminComponent());

        controller.resume();

        assertFalse(tapSwitch(home).isChecked());
        assertFalse(SharedPrefsClass.getTapServiceStatus(app()));
        assertTrue(stopped(DoubleTapService.class));
    }

    @Test
    public void rowsOpenTheirScreensAndTheStore() {
        Home home = start();
        ShadowActivity shadow = shadowOf(home);
        // Each click is followed at once by a read of the next started activity, so the queue
        // stays in step with the clicks.
        home.findViewById(R.id.rel2).performClick();
        assertEquals(Settings.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.shakelockrel).performClick();
        assertEquals(ShakeLock.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        home.findViewById(R.id.rel4).performClick();
        // The started intent carries the real send intent in EXTRA_INTENT, as a chooser does.
        Intent share = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(STORE));

        home.findViewById(R.id.ratemerel).performClick();
        // Rate opens the same store page as its data.
        assertEquals(Uri.parse(STORE), shadow.getNextStartedActivity().getData());
        home.findViewById(R.id.moreappsrel).performClick();
        // More apps must open a market-scheme view whose q parameter names a publisher search.
        Intent more = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        assertEquals("market", more.getData().getScheme());
        assertEquals("pub:Sample Studio", more.getData().getQueryParameter("q"));
    }

    @Test
    public void feedbackMailsSupportWithTheDeviceAndAppVersion() {
        Home home = start();
        home.findViewById(R.id.feedbackrel).performClick();

        // The feedback mail is wrapped like the share intent. Its mailto part is split at
        // "?subject=" into the address and a subject line built from the OS release, the build
        // codename, the SDK level and app version 1.0, in exactly this punctuation.
        Intent mail = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        String[] parts = mail.getData().getSchemeSpecificPart().split("\\?subject=");
        assertEquals("support@mail.example", parts[0]);
        assertEquals("android : " + Build.VERSION.RELEASE + " , VANILLA_ICE_CREAM , sdk="
                + Build.VERSION.SDK_INT + " ; App Version : 1.0", parts[1]);
    }

    @Test
    public void uninstallRemovesAdminAndTurnsEverythingOff() {
        Home home = startWithDoubleTapOn();
        home.findViewById(R.id.uninstallrel).performClick();
        // The uninstall confirmation's positive button uses the btn_upgrade id, like the
        // permission dialog. Confirming must remove admin, turn both switches and the stored flag
        // off, stop the service and close the dialog.
        click(R.id.btn_upgrade);

        assertFalse(adminActive());
        assertFalse(adminSwitch(home).isChecked());
        assertFalse(tapSwitch(home).isChecked());
        assertFalse(SharedPrefsClass.getTapServiceStatus(app()));
        assertTrue(stopped(DoubleTapService.class));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void uninstallCancelChangesNothing() {
        grantAdmin();
        Home home = start();
        home.findViewById(R.id.uninstallrel).performClick();
        // Cancel must leave admin active and the admin switch checked.
        click(R.id.btn_cancel);

        assertTrue(adminActive());
        assertTrue(adminSwitch(home).isChecked());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void backCountsUpToFiveThenAsksForARating() {
        // The count starts at 4: the first back raises it to 5 and simply finishes.
        SharedPrefsClass.setAppRateCount(app(), 4);
        Home first = start();
        first.onBackPressed();
        assertTrue(first.isFinishing());
        assertEquals(5, SharedPrefsClass.getAppRateCount(first));

        // A fresh Home sees 5 and shows the rating dialog instead of finishing. The first Home is
        // finishing, so a new controller is built.
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        home.onBackPressed();
        assertFalse(home.isFinishing());
        assertEquals(app().getString(R.string.Quit), text(ShadowDialog.getLatestDialog(), R.id.btn_cancel));
        // Rating opens the store and stores the rate status. The next back press then finishes,
        // and the count stays at 5.
        click(R.id.btn_upgrade);
        assertEquals(Uri.parse(STORE), shadowOf(home).getNextStartedActivity().getData());
        assertTrue(SharedPrefsClass.getAppRateStatus(home));

        home.onBackPressed();
        assertTrue(home.isFinishing());
        assertEquals(5, SharedPrefsClass.getAppRateCount(home));
    }

    @Test
    public void quitOnTheRatingDialogWrapsTheCounterAndFinishes() {
        // With the count already at 5, the first back shows the rating dialog. Quit resets the
        // count to 0 and finishes.
        SharedPrefsClass.setAppRateCount(app(), 5);
        Home home = start();
        home.onBackPressed();
        assertEquals(app().getString(R.string.RateUs), text(ShadowDialog.getLatestDialog(), R.id.btn_upgrade));
        click(R.id.btn_cancel);

        assertEquals(0, SharedPrefsClass.getAppRateCount(home));
        assertTrue(home.isFinishing());
    }

    @Test
    public void bannerSlotStaysHiddenWithoutAnAd() {
        Home home = start();
        // The main looper is idled so any posted ad-load outcome is handled before the check.
        // Without an ad, the slot stays GONE and no activity starts.
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, home.findViewById(R.id.adsLayout).getVisibility());
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
