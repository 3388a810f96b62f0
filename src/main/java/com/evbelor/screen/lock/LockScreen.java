/*
 * Locks the device at once when MyAdminReceiver is an active device admin. Before calling lockNow
 * it records locked=true in the shared "lockapp" preferences, then closes. Without admin it shows
 * a toast and opens the system screen that asks the user to enable the admin, and onActivityResult
 * stores the answer as isadmin before closing. No content view is set, so each launch does only
 * one of these two things.
 */
package com.evbelor.screen.lock;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

public class LockScreen extends Activity {

    private static final String description = "To lock/unlock device click"
            + "Activate"
            + "bellow";
    /**
     * Request code that onActivityResult matches to find the answer to the admin request.
     */
    private static final int ADMIN_INTENT = 1;

    SharedPreferences sharedPreferences;
    private ComponentName mComponentName;
    private DevicePolicyManager mDevicePolicyManager;
    SharedPreferences.Editor editor;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mDevicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        mComponentName = new ComponentName(this, MyAdminReceiver.class);
        // MyService reads the same "lockapp" file.
        sharedPreferences = getSharedPreferences("lockapp", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        boolean active = mDevicePolicyManager.isAdminActive(mComponentName);
        if (active) {
            // Written before lockNow so that MyService, which reads "locked" to choose between
            // unlocking and locking on a shake, treats the next shake as an unlock.
            editor.putBoolean("locked", true);
            editor.commit();
            mDevicePolicyManager.lockNow();
            finish();
        } else {

            Toast.makeText(getApplicationContext(), "Not Registered as admin",
                    Toast.LENGTH_SHORT).show();
            // Launch the activity to have the user enable our admin.
            Intent intent = new Intent(
                    DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
            intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN,
                    mComponentName);
            intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,
                    getResources().getString(R.string.description));
            startActivityForResult(intent, ADMIN_INTENT);
        }
        // Without admin it finishes in onActivityResult, once the answer has come.
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any other request code is ignored and leaves the activity open.
        switch (requestCode) {
            case ADMIN_INTENT: {
                // RESULT_OK means the user activated the admin; a cancel or any other code stores
                // isadmin=false.
                if (resultCode == Activity.RESULT_OK) {
                    Toast.makeText(getApplicationContext(),
                            "Device administration enabled", Toast.LENGTH_SHORT)
                            .show();
                    editor.putBoolean("isadmin", true);
                    editor.commit();

                } else {

                    editor.putBoolean("isadmin", false);
                    editor.commit();
                }
                finish();

                break;
            }

        }
    }
}
