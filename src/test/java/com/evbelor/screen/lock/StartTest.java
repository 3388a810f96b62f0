/*
 * Checks that the activity a launcher resolves from the manifest is Home, and that once running it
 * shows each listed view and Admintxt1 reads admintxt1on.
 */
package com.evbelor.screen.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as a launcher would: the manifest's launcher activity, set up on this host. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherStartsHomeWithItsRowsAndSwitches() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // setPackage limits resolution to this app's own activities.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
        // Loading the resolved class by name, rather than Home directly, makes a wrong manifest
        // entry fail; setup drives create, start, resume and visible.
        Activity home = Robolectric.buildActivity(
                Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), main).setup().get();

        assertTrue(home instanceof Home);
        for (int id : new int[] {R.id.adminswitch, R.id.doubleTapswitch, R.id.rel2, R.id.shakelockrel,
                R.id.rel4, R.id.ratemerel, R.id.moreappsrel, R.id.feedbackrel, R.id.uninstallrel}) {
            // isShown fails if the view or any ancestor is hidden; a missing id gives null and
            // throws.
            assertTrue(home.findViewById(id).isShown());
        }
        assertEquals(app.getString(R.string.admintxt1on),
                ((TextView) home.findViewById(R.id.Admintxt1)).getText().toString());
    }
}
