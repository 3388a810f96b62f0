/*
 * Robolectric tests of ShakeLock, MyService, Shakeclass and TrainingActivity. setUp adds an
 * accelerometer to the shadow SensorManager. move() then advances Robolectric's clock and feeds
 * one reading to every listener registered there, so the service and a bare Shakeclass see the
 * same events. shake() sends a pattern the app treats as a shake and then waits a second. State
 * passes through the lockapp preferences, which tests set before starting a screen or service and
 * read afterwards.
 */
package com.evbelor.screen.lock;

import static com.evbelor.screen.lock.Device.app;
import static com.evbelor.screen.lock.Device.grantAdmin;
import static com.evbelor.screen.lock.Device.locked;
import static com.evbelor.screen.lock.Device.started;
import static com.evbelor.screen.lock.Device.stopped;
import static com.evbelor.screen.lock.Device.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Switch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

/** ShakeLock's screen, the shake service it starts, Shakeclass's rules and the training screen. */
@RunWith(RobolectricTestRunner.class)
public class ShakeLockTest {
    /**
     * One hour in milliseconds, used to place the clock for the ad timing.
     */
    private static final long HOURS = 3_600_000L;

    /**
     * The same preference file the app reads for the isadmin, shakelock, locked and sensitivity
     * keys.
     */
    private final SharedPreferences lockapp = app().getSharedPreferences("lockapp", 0);
    private final SensorManager sensorManager =
            (SensorManager) app().getSystemService(android.content.Context.SENSOR_SERVICE);
    private final ShadowSensorManager sensors = shadowOf(sensorManager);
    /**
     * Only known to the sensor manager after setUp adds it, so no listener can be fed before then.
     */
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    /**
     * Raised by the listener that the detector test installs.
     */
    private int shakes;

    @Before
    public void setUp() {
        sensors.addSensor(accelerometer);
    }

    private static ShakeLock start() {
        return Robolectric.buildActivity(ShakeLock.class).setup().get();
    }

    private static ServiceController<MyService> shakeService() {
        // Creates the service, then sends one start command with start id 1; a later startCommand
        // acts as a restart.
        return Robolectric.buildService(MyService.class).create().startCommand(0, 1);
    }

    /** Moves the summed axes to the given values after the given pause on Robolectric's clock. */
    private void move(long afterMs, float... xyz) {
        // The pause comes first, so the gap from the previous reading is exactly afterMs; values
        // are raw x, y and z.
        SystemClock.sleep(afterMs);
        sensors.sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(xyz).build());
    }

    private void shake() {
        // Swings the summed axes between 30 and 0 at 100 ms gaps. The trailing second keeps the
        // next shake's readings apart from this one.
        move(100, 30, 0, 0);
        move(100, 0, 0, 0);
        move(100, 30, 0, 0);
        SystemClock.sleep(1000);
    }

    @Test
    public void shakeSwitchStartsFromTheStoredStateAndTurnsTheServiceOnAndOff() {
        // Both flags are stored before start, so the screen comes up checked, shows the on text
        // and starts MyService.
        lockapp.edit().putBoolean("isadmin", true).putBoolean("shakelock", true).commit();
        ShakeLock screen = start();
        Switch lock = screen.findViewById(R.id.lockswitch);
        assertTrue(lock.isChecked());
        assertEquals(app().getString(R.string.shake_on), text(screen, R.id.shake_txt));
        assertTrue(started(MyService.class));

        // Tapping the row toggles the switch: off stores shakelock false and stops the service.
        screen.findViewById(R.id.shake_switch_layout).performClick();
        assertFalse(lock.isChecked());
        assertFalse(lockapp.getBoolean("shakelock", true));
        assertEquals(app().getString(R.string.shake_off), text(screen, R.id.shake_txt));
        assertTrue(stopped(MyService.class));

        lock.setChecked(true);
        assertTrue(lockapp.getBoolean("shakelock", false));
        assertEquals(app().getString(R.string.shake_on), text(screen, R.id.shake_txt));
        assertTrue(started(MyService.class));
    }

    @Test
    public void shakeSwitchWithoutAdminStopsTheServiceAsksForAdminAndGoesOnWhenGranted() {
        // A Home is open so the admin grant can be seen reaching its switch and label.
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        // The shake service already runs, so forcing the switch off records a stop.
        shakeService();
        ShakeLock screen = start();
        Switch lock = screen.findViewById(R.id.lockswitch);
        lock.setChecked(true);

        // Without admin, the switch is forced back off, shakelock is stored false, MyService is
        // stopped and admin is requested with code 1.
        assertFalse(lock.isChecked());
        assertFalse(lockapp.getBoolean("shakelock", true));
        assertTrue(stopped(MyService.class));
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.intent.getAction());
        assertEquals(1, request.requestCode);

        grantAdmin();
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertTrue(lockapp.getBoolean("isadmin", false));
        assertTrue(lock.isChecked());
        assertTrue(lockapp.getBoolean("shakelock", false));
        assertTrue(started(MyService.class));
        assertTrue(home.<Switch>findViewById(R.id.adminswitch).isChecked());
        assertEquals(app().getString(R.string.admintxt1off), text(home, R.id.Admintxt1));
    }

    @Test
    public void rowOrLearnMoreWithTheSwitchOnButNoAdminAsksOnce() {
        // Each row is tried on a fresh screen with shakelock stored on and no admin; each click
        // must make exactly one request.
        for (int row : new int[] {R.id.shake_switch_layout, R.id.btm_layout}) {
            lockapp.edit().putBoolean("shakelock", true).commit();
            ShakeLock screen = start();
            screen.findViewById(row).performClick();
            assertEquals(1, shadowOf(screen).getNextStartedActivityForResult().requestCode);
            assertNull(shadowOf(screen).getNextStartedActivityForResult());
        }
    }

    @Test
    public void refusedAdminStoresItAndTurnsHomesAdminSwitchOff() {
        grantAdmin();
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        ShakeLock screen = start();
        // RESULT_CANCELED for code 1 stores isadmin false, shows the off text and unchecks Home's
        // admin switch, though admin is active on the device.
        shadowOf(screen).callOnActivityResult(1, Activity.RESULT_CANCELED, null);

        assertFalse(lockapp.getBoolean("isadmin", true));
        assertEquals(app().getString(R.string.shake_off), text(screen, R.id.shake_txt));
        assertFalse(home.<Switch>findViewById(R.id.adminswitch).isChecked());
    }

    @Test
    public void learnMoreOpensTrainingOnceAdminIsGranted() {
        // Home is only set up so that it is open during the flow; its state is not checked here.
        Robolectric.buildActivity(Home.class).setup();
        ShakeLock screen = start();
        screen.findViewById(R.id.btm_layout).performClick();
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.intent.getAction());

        grantAdmin();
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertEquals(TrainingActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // Once admin holds, learn more opens training directly, with no request.
        screen.findViewById(R.id.btm_layout).performClick();
        assertEquals(TrainingActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sensitivityIsStoredOnlyByOk() {
        // A stored 7 shows on the seek bar. Moving it to 30 stores nothing until OK is tapped.
        lockapp.edit().putInt("sensitivity", 7).commit();
        start().findViewById(R.id.sensitivitytxt).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        SeekBar seek = dialog.findViewById(R.id.sensitivity_seek);
        assertEquals(7, seek.getProgress());

        seek.setProgress(30);
        assertEquals(7, lockapp.getInt("sensitivity", 0));
        dialog.findViewById(R.id.btn_ok).performClick();
        assertEquals(30, lockapp.getInt("sensitivity", 0));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void backByImageOrKeyFinishes() {
        ShakeLock screen = start();
        screen.findViewById(R.id.back).performClick();
        assertTrue(screen.isFinishing());
        ShakeLock again = start();
        again.onBackPressed();
        assertTrue(again.isFinishing());
    }

    @Test
    public void shakeLocksThenWakesAndShowsAnAdOncePerSixHours() {
        grantAdmin();
        lockapp.edit().putBoolean("shakelock", true).commit();
        // The clock is set to 7 hours so that the ad is due on the first wake.
        SystemClock.setCurrentTimeMillis(7 * HOURS);
        shakeService();

        // The first shake locks and stores locked true.
        shake();
        assertTrue(locked());
        assertTrue(lockapp.getBoolean("locked", false));

        // With locked stored true, the second shake wakes instead: locked is stored false, a wake
        // lock is held once and released, and the ad starts. The stored time is 7 hours + 1600 ms:
        // the first shake took 100+100+100+1000 = 1300 ms, and the second's third reading comes
        // 300 ms later.
        shake();
        assertFalse(lockapp.getBoolean("locked", true));
        PowerManager.WakeLock wake = ShadowPowerManager.getLatestWakeLock();
        assertEquals("the screen is woken", 1, shadowOf(wake).getTimesHeld());
        assertFalse("and left to time out", wake.isHeld());
        Intent ad = shadowOf(app()).getNextStartedActivity();
        assertEquals(AdsActivity.class.getName(), ad.getComponent().getClassName());
        assertTrue((ad.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals(7 * HOURS + 1600, SharedPrefsClass.getActionShowed(app()));

        // Further shakes within six hours start no ad.
        shake();
        shake();
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void shakeWithoutAdminOnlyToastsAndWithShakeLockOffDoesNothing() {
        lockapp.edit().putBoolean("shakelock", true).commit();
        // Shakelock is on but admin is missing, so the shake only shows the activate_msg toast.
        shakeService();
        shake();
        assertEquals(app().getString(R.string.activate_msg), ShadowToast.getTextOfLatestToast());
        assertFalse(locked());

        // With admin granted but shakelock off, a shake neither locks nor toasts, so the toast
        // count stays at the earlier one.
        grantAdmin();
        lockapp.edit().putBoolean("shakelock", false).commit();
        shake();
        assertFalse(locked());
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void restartKeepsOneListenerAndStopRemovesIt() {
        grantAdmin();
        lockapp.edit().putBoolean("shakelock", true).commit();
        ServiceController<MyService> service = shakeService();
        // A second start command must not register a second listener.
        service.startCommand(0, 2);
        assertEquals(1, sensors.getListeners().size());

        shake();
        assertTrue(lockapp.getBoolean("locked", false));

        // Destroy must unregister the listener and clear the instance flag.
        service.destroy();
        assertTrue(sensors.getListeners().isEmpty());
        assertFalse(MyService.isInstanceCreated());
    }

    @Test
    public void shakeclassCountsThreeStrongQuickChangesOfTheSummedAxes() {
        // A bare detector registered on the shadow manager gets the same events that move() sends,
        // with no service involved.
        Shakeclass detector = new Shakeclass();
        detector.setOnShakeListener(() -> shakes++);
        sensorManager.registerListener(detector, accelerometer, SensorManager.SENSOR_DELAY_UI);

        // Swings of 20 at 100 ms gaps (20, 0, 20) must not count.
        move(0, 20, 0, 0);
        move(100, 0, 0, 0);
        move(100, 20, 0, 0);
        assertEquals("a change of 20 is too weak", 0, shakes);

        // After a 1 s pause, swings of 21 at 199 ms gaps (21, 0, 21) count one shake.
        move(1000, 21, 0, 0);
        move(199, 0, 0, 0);
        move(199, 21, 0, 0);
        assertEquals(1, shakes);

        // The same swings with a final gap of 200 ms must not count a new shake.
        move(1000, 21, 0, 0);
        move(100, 0, 0, 0);
        move(200, 21, 0, 0);
        assertEquals("a pause of 200 ms starts over", 1, shakes);

        // The detector works on x+y+z: both 25 + -25 and 25 + -25 sum to 0, so every reading is 0
        // and nothing counts.
        move(1000, 25, -25, 0);
        move(100, 0, 0, 0);
        move(100, 0, 25, -25);
        move(100, 0, 0, 0);
        assertEquals("opposite axes cancel out", 1, shakes);
    }

    @Test
    public void trainingShowsTheShakeThenTryAgainAndGotIt() {
        grantAdmin();
        lockapp.edit().putBoolean("shakelock", true).commit();
        // The service runs with admin and shakelock on, so a shake reaches the training screen,
        // whose header the test expects to change.
        shakeService();
        ActivityController<TrainingActivity> controller = Robolectric.buildActivity(TrainingActivity.class).setup();
        TrainingActivity training = controller.get();
        assertEquals(app().getString(R.string.lean_txt2), text(training, R.id.txt_header));
        assertEquals(View.GONE, training.findViewById(R.id.btm_layut).getVisibility());

        shake();
        assertEquals(app().getString(R.string.didi_it), text(training, R.id.txt_header));
        assertEquals(app().getString(R.string.didi_it_sub), text(training, R.id.text_subtext));
        assertEquals(View.VISIBLE, training.findViewById(R.id.btm_layut).getVisibility());

        // Try again hides the bottom bar and puts learn_txt1 back as the subtext.
        training.findViewById(R.id.try_lay).performClick();
        assertEquals(View.GONE, training.findViewById(R.id.btm_layut).getVisibility());
        assertEquals(app().getString(R.string.learn_txt1), text(training, R.id.text_subtext));

        // Got it finishes the screen; after destroy, the static instance must be null.
        training.findViewById(R.id.lay_done).performClick();
        assertTrue(training.isFinishing());
        controller.destroy();
        assertNull(TrainingActivity.getInstance());
    }
}
