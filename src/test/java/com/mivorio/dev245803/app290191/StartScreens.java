/*
 * Smoke-tests start-up. It finds every launcher activity of this package and builds each through
 * setup(), pumping one shared Host after each. It prints each screen's title with its visible text
 * and web URLs, and fails if none exist or any screen finishes itself.
 */
package com.mivorio.dev245803.app290191;

import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start: launches each launcher activity of the manifest in Robolectric and prints what it shows. */
@RunWith(RobolectricTestRunner.class)
public class StartScreens {
    @Test
    public void startEachLauncherScreen() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> screens = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0);
        // Without this check, an empty result would let the loop pass without starting anything.
        assertFalse(screens.isEmpty());
        Host host = new Host();
        for (ResolveInfo screen : screens) {
            Class<? extends Activity> type =
                    Class.forName(screen.activityInfo.name).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type).setup().get();
            host.pump();
            List<String> shown = new ArrayList<>();
            collect(activity.getWindow().getDecorView(), shown);
            System.out.println(type.getSimpleName() + ": " + activity.getTitle() + " " + shown);
            assertFalse(activity.isFinishing());
        }
    }

    private static void collect(View view, List<String> shown) {
        // An invisible view hides its whole subtree, so none of it is collected.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A TextView with empty text is neither recorded nor descended into.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            shown.add(((TextView) view).getText().toString());
        } else if (view instanceof WebView) {
            shown.add(String.valueOf(((WebView) view).getUrl()));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), shown);
            }
        }
    }
}
