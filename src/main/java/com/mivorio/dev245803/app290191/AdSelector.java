/*
 * Chooses an interstitial ad unit by a random draw against percentage cut-offs held in static
 * fields shared across calls. The AdMob share is forced to 100, so every draw from 0..99 falls
 * below its cut-off. The AdMob interstitial is therefore returned, created on first use and reused
 * afterwards. The lifecycle hooks do nothing.
 */
package com.mivorio.dev245803.app290191;

import java.util.Random;

public final class AdSelector {
	private static int tapgagePercentage = -1;
	private static int mobPartnerPercentage = -1;
	private static int appBrainPercentage = -1;
	private static int adMobPercentage = -1;
	private static int millennialPercentage = -1;
	private static int mobileCorePercentage = -1;

	private static int tapgageCutOff = -1;
	private static int mobPartnerCutOff = -1;
	private static int appBrainCutOff = -1;
	private static int adMobCutOff = -1;
	private static int millennialCutOff = -1;
	private static int mobileCoreCutOff = -1;

	private static boolean percentagesInitialized = false;

	private static SecondaryAdapter secondaryAdapter;

	private static NullInterstitialAd nullAd = null;
	private static AppBrainAdapter appBrainInterstitial = null;
	private static AdMobInterstitial adMobInterstitial = null;
	private static MobileCoreAdapter mobileCoreInterstitial = null;

	public static AdUnit pickInterstitial() {
		AdUnit result = null;
		// choose a random number between 0 and 100
		int adPercentage = new Random().nextInt(100);

		if(adMobPercentage != 100) {
			adMobPercentage = 100;
		}
		
		// While the flag is false, the cut-off is re-read from the share on every call.
		if (percentagesInitialized == false) {
			adMobCutOff = adMobPercentage;
		}

		if (adPercentage < adMobCutOff) {
			if (adMobInterstitial == null)
				adMobInterstitial = new AdMobInterstitial(
						"YOUR_ADMOB_INTERSTITIAL_UNIT_ID");
			result = adMobInterstitial;
		}
		// The unit is marked tried before it is handed out.
		if (result != null)
			result.tried = true;
		return result;
	}
	
	
	static void onStart() {
	}

	static void onStop() {
	}

	static void onResume() {
	}

	static void onPause() {
	}

	static void pauseSecondary() {
	}

	static void destroySecondary() {
	}

}
