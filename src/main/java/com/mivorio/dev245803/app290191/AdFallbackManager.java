/*
 * Picks a banner ad network by a weighted random draw, and walks a fixed order of fallback indexes
 * when asked for the next network. All state is static: lazily created adapters, per-network
 * percentages, cumulative cut-offs, the AdMob switch and the current fallback index, so every
 * instance shares it. chooseRandomAdapter attaches the chosen network to this manager and sets the
 * index to 0. Each loadNextFallback call then moves the index on by one, and resetFallback returns
 * it to 0. The static notify methods pass activity lifecycle events to whichever adapters exist.
 */
package com.mivorio.dev245803.app290191;

import android.app.Activity;
import android.view.View;

import java.util.Random;

public final class AdFallbackManager implements AdNetworkLifecycle {
	// private static final var switches
	private static final boolean leadBoltEnabled = false;
	/**
	 * When false, chooseRandomAdapter skips the draw and returns null.
	 */
	private static final boolean percentagesEnabled = true;

	/**
	 * Ad adapters, in the same order as the ad networks are listed below
	 */
	private static AdMobAdapter adMobAdapter;
	private static MillennialAdapter millennialAdapter;
	private static MobPartnerAdapter mobPartnerAdapter;
	private static EmptyAdNetwork adZerkAdapter;
	private static LeadBoltAdapter leadBoltAdapter;
	private static NullAdNetwork adIQuityAdapter;
	private static DisabledAdNetwork amazonAdapter;
	private static StaticAdNetwork staticAdapter;

	/**
	 * Read by every selection step; setAdMobDisabled also clears the cut-offs when it changes
	 * this.
	 */
	private static boolean adMobDisabled = false;

	/**
	 * Highest fallback index that is tried. Indexes are relative to the
	 * fallback order, so AdMob = 1 . . . LeadBolt = 4.
	 */
	private static final int maxFallbackIndex = Math.max(countEnabledNetworks(), 7);

	/**
	 * Set to 0 after a random choice or a reset; each loadNextFallback call with a view raises it
	 * by one.
	 */
	private static int fallbackIndex;
	
	/**
	 * Ad percentages and cut offs.
	 */
	private static int adMobPercentage = -1;
	private static int millennialPercentage = -1;
	private static int mobPartnerPercentage = -1;
	private static int adZerkPercentage = -1;
	private static int leadBoltPercentage = -1;
	private static int adIQuityPercentage = -1;
	private static int amazonPercentage = -1;
	private static int staticPercentage = -1;

	/**
	 * Cut-offs are cumulative upper bounds for a draw in 0..99: a network is picked when the draw
	 * is below its cut-off and not below an earlier one. A value of -1 is never reached by any
	 * draw.
	 */
	private static int adMobCutOff = -1;
	private static int millennialCutOff = -1;
	private static int mobPartnerCutOff = -1;
	private static int adZerkCutOff = -1;
	private static int leadBoltCutOff = -1;
	private static int adIQuityCutOff = -1;
	private static int amazonCutOff = -1;
	private static int staticCutOff = -1;

	/**
	 * While false, chooseRandomAdapter rebuilds the cut-offs from the percentages on every call.
	 */
	private static boolean percentagesInitialized = false;

	public AdFallbackManager() {
	}

	/**
	 * Null checks skip adapters that have not been created yet; the same holds for pause and
	 * destroy below.
	 */
	static void notifyResume(Activity activity) {
		if (adMobAdapter != null)
			adMobAdapter.onResume(activity);
		if (millennialAdapter != null)
			millennialAdapter.onResume(activity);
		if (mobPartnerAdapter != null)
			mobPartnerAdapter.onResume(activity);
		if (adZerkAdapter != null)
			adZerkAdapter.onResume(activity);
		if (leadBoltAdapter != null)
			leadBoltAdapter.onResume(activity);
		if (adIQuityAdapter != null)
			adIQuityAdapter.onResume(activity);
		if (amazonAdapter != null)
			amazonAdapter.onResume(activity);
		if (staticAdapter != null)
			staticAdapter.onResume(activity);
	}
	static void notifyPause(Activity activity) {
		if (adMobAdapter != null)
			adMobAdapter.onPause(activity);
		if (millennialAdapter != null)
			millennialAdapter.onPause(activity);
		if (mobPartnerAdapter != null)
			mobPartnerAdapter.onPause(activity);
		if (adZerkAdapter != null)
			adZerkAdapter.onPause(activity);
		if (leadBoltAdapter != null)
			leadBoltAdapter.onPause(activity);
		if (adIQuityAdapter != null)
			adIQuityAdapter.onPause(activity);
		if (amazonAdapter != null)
			amazonAdapter.onPause(activity);
		if (staticAdapter != null)
			staticAdapter.onPause(activity);
	}
	
	/**
	 * Returns null when percentages are off, no network is enabled, or the draw lands past every
	 * cut-off.
	 */
	public AdNetwork chooseRandomAdapter() {
		AdNetwork network = null;
		if (percentagesEnabled) {
			// choose a random number between 0 and 100
			Random generator = new Random();
			// Yields 0..99 inclusive, so a cut-off of 100 catches every draw.
			int adPercentage = generator.nextInt(100);
			// count the number of enabled ad networks
			int enabledAds = countEnabledNetworks();
			// get the total percentage of the enabled ads
			int totalPercentage = 0;
			// Only enabled networks add to the total, so a disabled network's stale share can't
			// hide a gap.
			if (adMobDisabled == false) {
				totalPercentage += adMobPercentage;
			}
			if (leadBoltEnabled == true) {
				totalPercentage += leadBoltPercentage;
			}

			// Redistributes whenever the shares don't sum to 100, as on the first call when
			// AdMob's share is still -1. Each enabled network gets 100 / enabledAds, and the first
			// enabled one also takes 100 % enabledAds. With AdMob alone that is 100; with both
			// networks it is 50 and 50.
			if (totalPercentage != 100 && enabledAds > 0) {
				int remainder = 100 % enabledAds;
				int networkPercentage;
				if (enabledAds == 1) {
					networkPercentage = 100;
				} else {
					networkPercentage = 100 / enabledAds;
				}
				if (!adMobDisabled) {
					adMobPercentage = networkPercentage + remainder;
					remainder = 0;
				}
				if (leadBoltEnabled) {
					leadBoltPercentage = networkPercentage + remainder;
				}
			}

			// Cut-offs stack in order: with both at 50, AdMob's is 50 and LeadBolt's 100, so draws
			// 0..49 pick AdMob and 50..99 LeadBolt.
			if (percentagesInitialized == false) {
				int cutOff = 0;
				if (adMobDisabled == false) {
					adMobCutOff = adMobPercentage + 0;
					cutOff = adMobPercentage + 0;
				}

				if (leadBoltEnabled == true) {
					leadBoltCutOff = leadBoltPercentage + cutOff;
					cutOff = leadBoltPercentage + cutOff;
				}
			}

			if (adMobDisabled == false && adPercentage < adMobCutOff) {
				network = getAdMobAdapter();
			} else if (leadBoltEnabled == true && adPercentage < leadBoltCutOff) {
				network = getLeadBoltAdapter();
			} 
		}

		// attach the ad network to this manager
		if (network != null) {
			// Records this manager as the network's fallback owner, clears tried and restarts the
			// fallback walk at index 0.
			network.fallbackOwner = this;
			network.tried = false;
			fallbackIndex = 0;
		}

		return network;
	}
	
	@Override
	public void loadNextFallback(View view) {
		// A null view does nothing and leaves the index unchanged.
		if (view != null) {
			// The stored index is where this scan starts, one past the previous start, so the
			// first call after chooseRandomAdapter starts at 1.
			int i = fallbackIndex + 1;
			fallbackIndex = i;
			AdNetwork network = null;
			// Index 1 means AdMob and index 4 means LeadBolt. Other indexes up to maxFallbackIndex
			// match nothing, so when neither applies the scan ends with no network and nothing is
			// shown.
			for (; i <= maxFallbackIndex; i++) {
				if (adMobDisabled == false && i == 1) {
					network = getAdMobAdapter();
					break;
				} else if (leadBoltEnabled == true && i == 4) {
					network = getLeadBoltAdapter();
					break;
				}
			}

			if (network != null) {
				network.fallbackOwner = this;
				network.tried = false;
			}

			if (network != null) {
				// The ad view is the given view or the nearest parent as wide as the network's ad.
				View adView = ViewFinder.findView(view, network.getAdWidth());
				// If no view of the network's width is found, nothing is shown.
				if (adView != null)
					network.showInView(adView);
			}
		}
	}

	/**
	 * Resets the current fallback index to 0
	 */
	@Override
	public void resetFallback() {
		fallbackIndex = 0;
	}

	/**
	 * Only AdMob and LeadBolt are counted, and this count drives both the share split and
	 * maxFallbackIndex.
	 */
	private static int countEnabledNetworks() {
		int count = 0;
		if (adMobDisabled == false)
			count++;

		if (leadBoltEnabled == true)
			count++;

		return count;
	}

	/**
	 * Creates the adapter on first use and reuses it afterwards, so lifecycle notifications reach
	 * it from then on.
	 */
	private static AdNetwork getAdMobAdapter() {
		if (adMobAdapter == null) {
			adMobAdapter = new AdMobAdapter();
		}
		return adMobAdapter;
	}	

	private static AdNetwork getLeadBoltAdapter() {
		if (leadBoltAdapter == null) {
			leadBoltAdapter = new LeadBoltAdapter();
		}
		return leadBoltAdapter;
	}

	static void touchAdapters() {
	}
	
	static void setAdMobDisabled(boolean disabled) {
		// If switching from enabled to disabled or vice versa, we need to reset
		// the ad percentages
		if (disabled != adMobDisabled) {
			// The percentages themselves are kept; chooseRandomAdapter recomputes them only when
			// the enabled shares stop adding to 100.
			percentagesInitialized = false;
			adMobCutOff = -1;
			millennialCutOff = -1;
			mobPartnerCutOff = -1;
			adZerkCutOff = -1;
			leadBoltCutOff = -1;
			adIQuityCutOff = -1;
			amazonCutOff = -1;
			staticCutOff = -1;
		}
		adMobDisabled = disabled;
	}

	static void notifyDestroy(Activity activity) {
		if (adMobAdapter != null)
			adMobAdapter.onDestroy(activity);
		if (millennialAdapter != null)
			millennialAdapter.onDestroy(activity);
		if (mobPartnerAdapter != null)
			mobPartnerAdapter.onDestroy(activity);
		if (adZerkAdapter != null)
			adZerkAdapter.onDestroy(activity);
		if (leadBoltAdapter != null)
			leadBoltAdapter.onDestroy(activity);
		if (adIQuityAdapter != null)
			adIQuityAdapter.onDestroy(activity);
		if (amazonAdapter != null)
			amazonAdapter.onDestroy(activity);
		if (staticAdapter != null)
			staticAdapter.onDestroy(activity);
	}
}
