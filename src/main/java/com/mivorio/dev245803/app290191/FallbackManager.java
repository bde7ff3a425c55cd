package com.mivorio.dev245803.app290191;

import android.app.Activity;
import android.view.View;

/**
 * Keeps the fallback ad networks, forwards activity lifecycle calls to them and picks the next
 * fallback network.
 */
public final class FallbackManager implements AdNetworkLifecycle {
    private static AdMobAdapter adMobNetwork;
    private static MillennialAdapter millennialNetwork;
    private static MobPartnerAdapter mobPartnerNetwork;
    private static EmptyAdNetwork emptyNetwork;
    private static LeadBoltAdapter leadBoltNetwork;
    private static NullAdNetwork nullNetwork;
    private static DisabledAdNetwork disabledNetwork;
    private static StaticAdNetwork fallbackNetwork;
    /**
     * Index of the last fallback tried; loadNextFallback starts its search one above it.
     */
    private static int currentFallbackIndex;

    /**
     * Always false, so the LeadBolt branch in getNextFallbackNetwork can never run.
     */
    private static final boolean leadBoltEnabled = false;
    private static final boolean testMode = false;

    /**
     * Fallback index of each kind of ad network; -1 means the network is not used.
     */
    private static int bannerIndex = -1;
    @SuppressWarnings("UnusedDeclaration")
    private static int interstitialIndex = -1;
    @SuppressWarnings("UnusedDeclaration")
    private static int nativeIndex = -1;
    @SuppressWarnings("UnusedDeclaration")
    private static int videoIndex = -1;
    private static int offerwallIndex = 0;
    @SuppressWarnings("UnusedDeclaration")
    private static int rewardIndex = -1;
    @SuppressWarnings("UnusedDeclaration")
    private static int leadBoltIndex = -1;
    @SuppressWarnings("UnusedDeclaration")
    private static int appWallIndex = -1;
    @SuppressWarnings("UnusedDeclaration")
    private static int smartWallIndex = -1;
    @SuppressWarnings("UnusedDeclaration")
    private static int mopubIndex = -1;
    @SuppressWarnings("UnusedDeclaration")
    private static int admobIndex = -1;
    @SuppressWarnings("UnusedDeclaration")
    private static int facebookIndex = -1;
    @SuppressWarnings("UnusedDeclaration")
    private static int adColonyIndex = -1;
    @SuppressWarnings("UnusedDeclaration")
    private static int vungleIndex = -1;
    @SuppressWarnings("UnusedDeclaration")
    private static int chartboostIndex = -1;
    @SuppressWarnings("UnusedDeclaration")
    private static int unityIndex = -1;

    private static boolean sessionStarted = false;
    /**
     * Always 7 here, since leadBoltEnabled is false and max(0, 7) is 7.
     */
    private static final int maxFallbackIndex = Math.max (leadBoltEnabled ? 1 : 0, 7 );

    /**
     * Forwards onActivityCreated to every ad network that exists.
     */
    static void onActivityCreated(Activity activity) {
        // Each network is null-checked because any of them may not have been created yet.
        if (adMobNetwork != null) {
            adMobNetwork.onActivityCreated (activity);
        }

        if (millennialNetwork != null) {
            millennialNetwork.onActivityCreated (activity);
        }

        if (mobPartnerNetwork != null) {
            mobPartnerNetwork.onActivityCreated (activity);
        }

        if (emptyNetwork != null) {
            emptyNetwork.onActivityCreated (activity);
        }

        if (leadBoltNetwork != null) {
            leadBoltNetwork.onActivityCreated (activity);
        }

        if (nullNetwork != null) {
            nullNetwork.onActivityCreated (activity);
        }

        if (disabledNetwork != null) {
            disabledNetwork.onActivityCreated (activity);
        }

        if (fallbackNetwork != null) {
            fallbackNetwork.onActivityCreated (activity);
        }
    }

    @SuppressWarnings ("UnusedDeclaration")
    static void checkNetworks() {
        if (adMobNetwork != null) {
        }

        if (millennialNetwork != null) {
        }

        if (mobPartnerNetwork != null) {
        }

        if (emptyNetwork != null) {
        }

        if (leadBoltNetwork != null) {
        }

        if (nullNetwork != null) {
        }

        if (disabledNetwork != null) {
        }

        if (fallbackNetwork != null) {
        }
    }

    /**
     * Forwards onActivityResumed to every ad network that exists.
     */
    static void onActivityResumed(Activity activity) {
        if (adMobNetwork != null) {
            adMobNetwork.onActivityResumed (activity);
        }

        if (millennialNetwork != null) {
            millennialNetwork.onActivityResumed (activity);
        }

        if (mobPartnerNetwork != null) {
            mobPartnerNetwork.onActivityResumed (activity);
        }

        if (emptyNetwork != null) {
            emptyNetwork.onActivityResumed (activity);
        }

        if (leadBoltNetwork != null) {
            leadBoltNetwork.onActivityResumed (activity);
        }

        if (nullNetwork != null) {
            nullNetwork.onActivityResumed (activity);
        }

        if (disabledNetwork != null) {
            disabledNetwork.onActivityResumed (activity);
        }

        if (fallbackNetwork != null) {
            fallbackNetwork.onActivityResumed (activity);
        }
    }

    /**
     * Forwards onActivityPaused to every ad network that exists.
     */
    static void onActivityPaused(Activity activity) {
        if (adMobNetwork != null) {
            adMobNetwork.onActivityPaused (activity);
        }

        if (millennialNetwork != null) {
            millennialNetwork.onActivityPaused (activity);
        }

        if (mobPartnerNetwork != null) {
            mobPartnerNetwork.onActivityPaused (activity);
        }

        if (emptyNetwork != null) {
            emptyNetwork.onActivityPaused (activity);
        }

        if (leadBoltNetwork != null) {
            leadBoltNetwork.onActivityPaused (activity);
        }

        if (nullNetwork != null) {
            nullNetwork.onActivityPaused (activity);
        }

        if (disabledNetwork != null) {
            disabledNetwork.onActivityPaused (activity);
        }

        if (fallbackNetwork != null) {
            fallbackNetwork.onActivityPaused (activity);
        }
    }

    @Override
    public void resetFallback() {
        currentFallbackIndex = 0;
    }

    @Override
    public void loadNextFallback(View view) {
        // A null View means there is nowhere to place an ad, so the index is left unchanged.
        if (view != null) {
            // The search starts one past the current index. For example, from index 2 it checks 3
            // to 7.
            AdNetwork bestNetwork = getNextFallbackNetwork (currentFallbackIndex + 1);
            if (bestNetwork != null) {
                // The chosen network keeps this manager as its owner and is marked tried before
                // its View is checked.
                bestNetwork.fallbackOwner = this;
                bestNetwork.tried = true;

                // Finds view or a parent as wide as the network's ad. A null result shows
                // nothing.
                View adView = ViewFinder.findView (view, bestNetwork.getAdWidth ());
                if (adView != null) {
                    // The result of showInView is not used here.
                    bestNetwork.showInView (adView);
                }
            }
        }
    }

    /**
     * Moves the fallback index to the given one and returns the first enabled network found from
     * there up to the last index, or null if there is none.
     */
    private AdNetwork getNextFallbackNetwork(int index) {
        // The index moves to the starting point even when no network is found. Repeated calls keep
        // moving it forward, and resetFallback sets it back to 0.
        currentFallbackIndex = index;
        // The bound is inclusive, so the loop covers every index from index up to 7.
        for (int find = index; find <= maxFallbackIndex; find++) {
            // Only LeadBolt can be returned, and only when leadBoltEnabled is true and
            // leadBoltIndex matches; with the fields as set, the loop always falls through.
            if (leadBoltEnabled && find == leadBoltIndex) {
                if (leadBoltNetwork == null) {
                    // The adapter is created on first selection and reused after that.
                    leadBoltNetwork = new LeadBoltAdapter ();
                }
                return leadBoltNetwork;
            }
        }
        return null;
    }
}
