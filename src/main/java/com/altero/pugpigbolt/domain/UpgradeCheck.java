/*
 * Checks a remote properties document after a delay and acts on two parts of it. A newer
 * configuration bundle version is downloaded, unzipped and activated once it validates, and a
 * minimum build version for this store can bring up a dialog asking the user to update.
 * schedulePropertiesUpdate is the entry point: it posts fetchProperties, whose download callback
 * calls updateConfigBundleIfNecessary and showUpdateMessage. The static isChecking flag is set
 * when a check is scheduled and cleared when the URL is empty or the properties callback ends, so
 * that checks do not overlap.
 */
package com.altero.pugpigbolt.domain;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.android.AppUtils;
import com.altero.pugpigbolt.util.IRunnableWith2;
import com.altero.pugpigbolt.util.JSONUtils;
import com.altero.pugpigbolt.util.StringUtils;
import com.altero.pugpigbolt.util.ZipUtils;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public class UpgradeCheck {
    /**
     * True from scheduling until the properties callback ends; while it is true, further schedule
     * calls are dropped.
     */
    private static boolean isChecking = false;

	public static void schedulePropertiesUpdate() {
		if (isChecking)
			return;
		
        isChecking = true;
        // Waits 1 second in configuration mode or debug builds and 15 seconds otherwise; the
        // no-argument Handler binds to the looper of the calling thread.
        new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				fetchProperties();
			}
		}, App.isConfigurationModeActive() || AppUtils.isDebugMode() ? 1000 : 15000);
	}
	
	// ==========================================================
	
	private static void fetchProperties() {
		String url = App.getBoltPropertiesUrl();
		// An empty or null URL ends the check at once and clears the flag, so a later schedule can
		// try again.
		if (TextUtils.isEmpty(url)) {
			App.getLog().w("Failed config update check: No properties URL at %s?", url);
			isChecking = false;
			return;
		}

		App.getDownloader().download(url, new IRunnableWith2<Response, Exception>() {
			@Override
			public void run(Response response, Exception exception) {
				if (response != null) {
					if (response.isSuccessful()) {
						ResponseBody body = response.body();
						if (body != null) {
							try {
								JSONObject properties = JSONUtils.parse(body.string());

								// Configuration mode follows latest_version and normal mode
								// follows active_version; optInt yields 0 when the key is missing
								// or not numeric, and that 0 is compared like any other version.
								updateConfigBundleIfNecessary(properties.optInt(App.isConfigurationModeActive() ? "latest_version" : "active_version"));

								JSONObject minBuildVersions = properties.optJSONObject("min_supported_build_versions");
								if (minBuildVersions != null) {
									final String targetOs = App.getContext().getString(R.string.app_target_os);
									// A target OS string equal to one specific value selects the
									// alternative store key; every other value selects the default
									// store key.
									final String internalKey = "min_build_version_" + (targetOs.equals("amazon") ? "amazonstore" : "googleplay");
									final String minVersion = JSONUtils.string(minBuildVersions, internalKey);
									// An empty minimum skips the check; otherwise the update
									// dialog is shown when versionCompare returns a negative value
									// for the installed version name against the minimum.
									if (!minVersion.isEmpty()) {
										final String version = App.getContext().getString(R.string.app_version_name);
										if (StringUtils.versionCompare(version, minVersion) < 0) {
											showUpdateMessage(version, minVersion);
										}
									}

								}
							} catch (IOException e) {
								App.getLog().w("Failed config update check: %s", e);
							}
						}
					}
					// Closed for successful and unsuccessful responses alike; a null response has
					// nothing to close.
					response.close();
				}
				// Reached whether or not a response arrived, which allows scheduling again.
				isChecking = false;
			}
		});
	}
	
	// ==========================================================

	private static void updateConfigBundleIfNecessary(final int prefetchVersion) {
		final int activeVersion = BoltBundle.activeBundle.version;
		// The baseline is the active bundle's version, or the built-in config version when no
		// bundle is active (version 0). Example: active 0, config 5, properties 7, so version 7 is
		// fetched; if the active version were already 7, nothing happens.
		if (prefetchVersion > (activeVersion != 0 ? activeVersion : App.getConfig().version)) {
			final String mode = App.isConfigurationModeActive() ? "latest" : "active";

			App.getLog().d("Configuration: updating %s to %d", mode, prefetchVersion);
			App.getDownloader().download(App.getConfigurationUrlForVersion(prefetchVersion), new IRunnableWith2<Response, Exception>() {
				@Override
				public void run(Response response, Exception exception) {
					// Starts as a failure text, so a null response, an unsuccessful status or a
					// missing body all end in the warning below; it becomes null only after the
					// unzip succeeds.
					String error = "malformed response";
					if (response != null) {
						try {
							if (response.isSuccessful()) {
								ResponseBody body = response.body();
								if (body != null) {
									// Unpacks the streamed zip into the container path for this
									// version number.
									if (!ZipUtils.unzip(body.byteStream(), BoltBundle.getLocalBundleContainerPathForVersion(prefetchVersion)))
										error = "bad zip";
									else {
										error = null;
										App.getLog().d("Configuration: fetched %s v.%d", mode, prefetchVersion);
										// Only a bundle that validates becomes active; a rejected
										// one is logged at debug level but not reported as a
										// failure, because error is already null.
										if (new BoltBundle(prefetchVersion).validate()) {
											App.getLog().d("Configuration: marked good %s v.%d", mode, prefetchVersion);
											App.setActiveConfigurationVersion(prefetchVersion);
										} else {
											App.getLog().d("Configuration: rejected %s v.%d", mode, prefetchVersion);
										}
									}
								}
							}
						} catch (Exception e) {
							// Any exception, including ones from unzip or validation, becomes the
							// warning text; finally still closes the response.
							error = e.toString();
						} finally {
							response.close();
						}
					}
					if (error != null) {
						App.getLog().w("Configuration: updating %s to %d FAILED: %s", mode, prefetchVersion, error);
					}
				}
			});
		}
	}
	
	// ==========================================================

    private static void showUpdateMessage(final String version, final String minimumVersion) {
        // A dialog needs an activity's window and theme: it is shown on the activity in the foreground.
        final Context context = App.foregroundActivity();

		// With no activity in the foreground, the message is skipped.
		if (context != null) {
			// Posts to the context's main looper so the dialog is built on the UI thread, whatever
			// thread the download callback used.
			new Handler(context.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					// Any error while building or showing the dialog is swallowed.
					try {
						new AlertDialog.Builder(context)
								.setTitle(StringUtils.getLocalisableString(R.string.version_nag_title))
								.setMessage(StringUtils.getLocalisableString(R.string.version_nag_message, version, minimumVersion))
								.setCancelable(true)
								.setPositiveButton(StringUtils.getLocalisableString(R.string.version_nag_update),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int id) {
												try {
													// Opens the store page for this app's id through the
													// market scheme; if that fails, the error is only
													// logged.
													context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getString(R.string.app_id))));
												} catch (Exception e) {
													App.getLog().w("Could not link to the store: %s", e.getLocalizedMessage());
												}
											}
										}
								)
								.setNegativeButton(StringUtils.getLocalisableString(R.string.version_nag_later),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int id) {
												// Do nothing
											}
										}
								)
								.show();
					} catch(Exception ignored){
					}
				}
			});
		}
	}
}
