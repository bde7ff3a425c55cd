/*
 * Browser chrome hooks for the app's web view: grants extra storage quota and answers geolocation
 * prompts according to the owning website's setting.
 */
package com.mivorio.dev245803.app290191;

import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;

final class ChromeClient extends WebChromeClient {
	final Website165178 website;

	ChromeClient(Website165178 website) {
		this.website = website;
	}
	
	@Override
	public void onExceededDatabaseQuota(String url, String databaseIdentifier,
			long currentQuota, long estimatedSize, long totalUsedQuota,
			WebStorage.QuotaUpdater quotaUpdater) {
		// Grant twice the estimated size
		quotaUpdater.updateQuota(2*estimatedSize);
	}
	
	@Override
	public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
		// When geolocation is off the callback is never invoked, so the page gets no answer.
		if (website.geolocationEnabled) {
			// Automatically grant permission for geolocation API
			callback.invoke(origin, true, false);
		}
	}
}
