package com.rsa.transguip;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;

import java.util.Arrays;
import java.util.Date;

/**
 * Licence check of the main screen: licensed when the saved LCR names this device's id, else a
 * trial of 14 days from ActivityHelper.time; past it the registration server is asked, and without
 * a reply naming the device the trial-over dialog closes the app.
 */
public class LicenseGuard {
	private static final long TRIAL_SECONDS = 14L * 24 * 60 * 60;

	private final Activity activity;
	private final ActivityHelper helper;
	private final Resources resources;
	private AsyncTask<Void, Void, String> pending;

	public LicenseGuard(Activity activity, Resources resources) {
		this.activity = activity;
		this.resources = resources;
		helper = new ActivityHelper(activity, resources);
	}

	/**
	 * [0] the hash of the signing certificates (0 when none are reported), [1] -17, the offset
	 * that runTorrentAction's + 17 cancels.
	 */
	public static int[] getSignatureHash(Context context) {
		int hash = 0;
		try {
			Signature[] signatures = context.getPackageManager().getPackageInfo(context.getPackageName(),
					PackageManager.GET_SIGNATURES).signatures;
			if (signatures != null && signatures.length > 0) {
				hash = Arrays.hashCode(signatures);
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		return new int[] { hash, -17 };
	}

	private static boolean namesDevice(String lcr) {
		return lcr != null && lcr.contains(LicenseServer.getDeviceId2().toString());
	}

	public final void checkLicense() {
		final LicenseServer server = new LicenseServer(activity);
		if (namesDevice(server.getSavedLcr())) {
			return;
		}
		// Seconds since the first start; a start date in the future gives no trial.
		long age = new Date().getTime() / 1000 - ActivityHelper.time;
		if (age >= 0 && age < TRIAL_SECONDS) {
			return;
		}
		final String args = "&package=" + Uri.encode(activity.getPackageName()) + "&version="
				+ Uri.encode(ActivityHelper.packageInfo.versionName);
		pending = new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				return LicenseServer.sendRegistration(args);
			}

			@Override
			protected void onPostExecute(String lcr) {
				pending = null;
				if (namesDevice(lcr)) {
					server.setSavedLcr(lcr);
				} else {
					helper.showDialog(resources.getString(R.string.trial_over_title),
							resources.getString(R.string.trial_over), true);
				}
			}
		};
		pending.execute();
	}

	/**
	 * Drops a pending check, so that a late reply touches no destroyed activity.
	 */
	@Override
	public final void finalize() {
		if (pending != null) {
			pending.cancel(true);
			pending = null;
		}
	}
}
