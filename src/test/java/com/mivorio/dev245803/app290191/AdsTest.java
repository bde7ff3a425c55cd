package com.mivorio.dev245803.app290191;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.widget.FrameLayout;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** The banner pick with its fallback and the interstitial, on the stand-in ads SDK. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private static int fallbackIndex() {
        return ReflectionHelpers.<Integer>getStaticField(AdFallbackManager.class, "fallbackIndex");
    }

    /** Every lifecycle step of each radio screen goes through AdController; onCreate asks AdMob. */
    @Test
    public void radioScreensLifecycle() {
        Application app = RuntimeEnvironment.getApplication();
        Host.bind(app, Robolectric.setupService(AudioService.class), Robolectric.setupService(AudioCacheService.class));
        for (Class<? extends Activity> screen : Arrays.asList(Radio40246.class, Radio40247.class, Radio40248.class)) {
            ReflectionHelpers.setStaticField(AdFallbackManager.class, "fallbackIndex", 0);
            ActivityController<? extends Activity> c = Robolectric.buildActivity(screen).setup();
            assertEquals(screen.getSimpleName(), 1, fallbackIndex());
            c.pause().stop().restart().resume();
            c.get().onBackPressed();
            c.pause().stop().destroy();
        }
    }

    /**
     * Weighted pick and fallback order: with AdMob disabled nothing is picked; enabled again it
     * takes the whole share, its failed banner hands the container to fallback 1 (AdMob again),
     * whose failure finds nothing from index 2 on.
     */
    @Test
    public void pickAndFallbackOrder() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        FrameLayout container = new FrameLayout(activity);
        container.layout(0, 0, 1000, 100);
        assertFalse(AdController.showBannerAdWithOptions(activity, container, AdContainer.NONE, true));
        assertEquals(0, container.getChildCount());

        assertFalse(AdController.showBannerAd(activity, container));
        assertEquals(2, container.getChildCount());
        assertEquals(2, fallbackIndex());
    }

    /** loadAds loads the AdMob interstitial; its listener ends the load on "no ad". */
    @Test
    public void loadAds() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        AdMobInterstitial unit = (AdMobInterstitial) AdSelector.pickInterstitial();
        AdController.loadAds();
        assertNotNull(unit.interstitial);
        assertFalse(unit.loading);
        assertFalse(AdController.isBannerReady(activity));
    }
}
