/*
 * Base activity that, while the static providerChecked flag is false, checks Google Play services
 * availability in onCreate and asynchronously installs the security provider through
 * ProviderInstaller only when services are current. Success and the failure paths both end by
 * sending the security-checked broadcast via App.getSecurity(). A user-resolvable install failure
 * shows the Play services error dialog, and the first dialog result schedules one retry, run later
 * in onPostResume. The flag is static, so once it is set, later activities skip the check.
 */
package com.altero.pugpigbolt.ui.util;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.security.ProviderInstaller;
import com.altero.pugpigbolt.App;

import java.util.List;

public abstract class GooglePlayServicesUpdateBaseActivity extends AppCompatActivity
        implements ProviderInstaller.ProviderInstallListener {

    private static final int ERROR_DIALOG_REQUEST_CODE = 1;

    /**
     * Null means no error-dialog result has arrived yet, true means a retry is due at the next
     * onPostResume, and false means that retry has started. A further result while it is non-null
     * gives up.
     */
    private Boolean mRetryProviderInstall = null;
    /**
     * Shared by every instance and subclass for the life of the process. It is set only by a
     * successful install or by availability codes treated as final.
     */
    private static boolean providerChecked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the flag is set, this activity neither checks nor sends a broadcast.
        if (!providerChecked) {
            boolean doInstallNow = false;

            int availability = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
            switch (availability) {
                case ConnectionResult.SUCCESS:
                    doInstallNow = true;
                    App.getLog().i("Google Play services SUCCESS (is available and up to date)");
                    break;
                case ConnectionResult.SERVICE_MISSING:
                    providerChecked = true;
                    App.getLog().i("Google Play services SERVICE_MISSING");
                    break;
                // Update-required and updating leave providerChecked false, so the next activity's
                // onCreate checks again, though a broadcast is still sent now.
                case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                    App.getLog().i("Google Play services SERVICE_VERSION_UPDATE_REQUIRED");
                    break;
                case ConnectionResult.SERVICE_DISABLED:
                    providerChecked = true;
                    App.getLog().i("Google Play services SERVICE_DISABLED");
                    break;
                case ConnectionResult.SERVICE_INVALID:
                    providerChecked = true;
                    App.getLog().i("Google Play services SERVICE_INVALID");
                    break;
                case ConnectionResult.SERVICE_UPDATING:
                    App.getLog().i("Google Play services SERVICE_UPDATING");
                    break;
                default:
                    providerChecked = true;
                    App.getLog().i("Google Play services ???" + availability);
            }

            // Every code other than SUCCESS reports the provider as unavailable straight away.
            if(doInstallNow)
            {
                ProviderInstaller.installIfNeededAsync(this, this);
            }
            else
            {
                onProviderInstallerNotAvailable();
            }
        }
    }

    @Override
    public void onProviderInstalled() {
        App.getLog().i("Google Play services updated and security provider installed.");
        App.getSecurity().sendSecurityCheckedBroadcast();
        providerChecked = true;
    }

    /**
     * Called when the security provider could not be installed. Shows the Google Play services
     * error dialog if the error is user resolvable.
     */
    @Override
    public void onProviderInstallFailed(int errorCode, Intent recoveryIntent) {
        // The cancel listener covers the user backing out of the dialog. An accepted resolution
        // returns through onActivityResult with ERROR_DIALOG_REQUEST_CODE instead.
        if (GoogleApiAvailability.getInstance().isUserResolvableError(errorCode)) {
            GoogleApiAvailability.getInstance().showErrorDialogFragment(this, errorCode, ERROR_DIALOG_REQUEST_CODE, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    onProviderInstallerNotAvailable();
                }
            });
        } else {
            onProviderInstallerNotAvailable();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ERROR_DIALOG_REQUEST_CODE) {
            // The first result schedules a single retry, and any later result with this request
            // code stops retrying.
            if (mRetryProviderInstall == null) {
                mRetryProviderInstall = true;
            } else {
                App.getLog().i("Google Play services not updated and security provider could not be installed. Need to use DeprecatedTLSSocketFactory.");
                onProviderInstallerNotAvailable();
            }
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        if (mRetryProviderInstall != null && mRetryProviderInstall) {
            // We can now safely retry installation.
            mRetryProviderInstall = false;
            ProviderInstaller.installIfNeededAsync(this, this);
        }
    }

    /**
     * Does not set providerChecked, so a later activity's onCreate can try again.
     */
    private void onProviderInstallerNotAvailable() {
        App.getLog().i("Google Play services security provider could not be installed.");
        App.getSecurity().sendSecurityCheckedBroadcast();
    }

    /**
     * Removes every fragment the support manager lists in one transaction, committed immediately
     * even after state has been saved. Does nothing when there are none.
     */
    protected void clearFragments() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (!fragments.isEmpty()) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            for (Fragment f : fragments) {
                ft.remove(f);
            }
            ft.commitNowAllowingStateLoss();
        }
    }
}
