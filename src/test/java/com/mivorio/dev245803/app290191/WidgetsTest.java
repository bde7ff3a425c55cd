/*
 * Robolectric tests of the app's custom views and helpers, fed with hand-built MotionEvents,
 * parcels and parser input. touch() builds each event from the shared time field, so every event
 * lands 60 ms after the previous one and tests add 1000 ms where separate gestures must not merge
 * into taps or double taps. Each test creates its own objects; only the time counter carries over
 * between events within a test.
 */
package com.mivorio.dev245803.app290191;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.util.Xml;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import java.io.StringReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    /**
     * Event time in ms; touch() adds 60 before each event, so it only grows while a test runs.
     */
    long time = 1000;

    /** A touch of one pointer per x given, all at y 200. */
    MotionEvent touch(int action, float... xs) {
        MotionEvent.PointerProperties[] p = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] c = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            p[i] = new MotionEvent.PointerProperties();
            p[i].id = i;
            p[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            c[i] = new MotionEvent.PointerCoords();
            c[i].x = xs[i];
            c[i].y = 200;
            c[i].pressure = 1;
        }
        // The down time stays at 1000 while the event time advances; pointer ids equal their
        // index, so a pointer's id matches its place in xs.
        return MotionEvent.obtain(1000, time += 60, action, xs.length, p, c, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    /**
     * Puts pointer index 1 into the action bits, so the event reports that the second finger went
     * down.
     */
    static final int SECOND_DOWN = MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;

    @Test
    public void pinchAndDoubleTapZoomWithinLimits() {
        ImageViewTouch view = new ImageViewTouch(RuntimeEnvironment.getApplication(), null);
        view.setImageBitmap(Bitmap.createBitmap(800, 800, Bitmap.Config.ARGB_8888));
        view.layout(0, 0, 800, 800);
        // The stub's fit() gives max(1, max(800/800, 800/800) × 4) = 4 for an 800-px bitmap in an
        // 800-px view.
        assertEquals(4f, view.getMaxZoom(), 0);
        // Finger spans 400, 600 start the pinch; 900 zooms by 1.5; past the maximum and below 1 it stops at the limit.
        float[][] spans = {{200, 600}, {100, 700}, {0, 900}, {-1000, 2600}, {200, 500}};
        // Span 3600 over the starting 600 asks for 6, which is held at the maximum of 4; span 300
        // asks for 0.5, which is held at 1.
        float[] scales = {1, 1, 1.5f, 4, 1};
        view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 200));
        for (int i = 0; i < spans.length; i++) {
            view.onTouchEvent(touch(i == 0 ? SECOND_DOWN : MotionEvent.ACTION_MOVE, spans[i]));
            assertEquals("step " + i, scales[i], view.getScale(), 0.001f);
        }
        // Index 1 lifting ends the pinch before the first finger leaves at the next line.
        view.onTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 200, 500));
        view.onTouchEvent(touch(MotionEvent.ACTION_UP, 200));
        // Double taps step up by a third of the maximum zoom, stop at the maximum, then go back to 1.
        for (float expected : new float[] {1 + 4 / 3f, 4, 1}) {
            // Down, up, down, up at one point is a double tap, each event 60 ms after the last.
            for (int k = 0; k < 4; k++) {
                view.onTouchEvent(touch(k % 2 == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, 400));
            }
            assertEquals(expected, view.getScale(), 0.001f);
            // Moving the clock a second on keeps the next taps from pairing with these, and idling
            // runs any zoom steps posted to the main looper.
            time += 1000;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            if (expected == 4) {
                // Zoomed in, a one-finger drag pans the image with the finger.
                float[] before = new float[9], after = new float[9];
                view.getImageMatrix().getValues(before);
                // The finger moves from 400 to 300, 100 px left in all.
                for (float x : new float[] {400, 350, 300}) {
                    view.onTouchEvent(touch(x == 400 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x));
                }
                view.onTouchEvent(touch(MotionEvent.ACTION_UP, 300));
                view.getImageMatrix().getValues(after);
                // At scale 4 the image is 3200 px wide against an 800-px view, so the shift
                // uncovers no edge and the stub's center() adds no correction.
                assertEquals(before[Matrix.MTRANS_X] - 100, after[Matrix.MTRANS_X], 0.001f);
                time += 1000;
            }
        }
    }

    @Test
    public void dragHandlerScalesAndWaitsOutEdgeTouches() {
        DragGestureHandler handler = new DragGestureHandler(RuntimeEnvironment.getApplication());
        List<Float> seen = new ArrayList<>();
        // addAll returns a boolean, and the || true makes the callback report the event as handled
        // whatever addAll returned.
        handler.callback = (factor, x, y) -> seen.addAll(Arrays.asList(factor, x)) || true;
        handler.onTouch(touch(SECOND_DOWN, 100, 200));
        assertTrue(handler.isInProgress());
        handler.onTouch(touch(MotionEvent.ACTION_MOVE, 50, 250));
        // The span grows from 200 − 100 = 100 to 250 − 50 = 200, giving factor 2, and the focus x
        // is the midpoint (50 + 250) / 2 = 150.
        assertEquals(Arrays.asList(2f, 150f), seen);
        // With no index in the action bits the lifted finger is index 0, and the gesture ends.
        handler.onTouch(touch(MotionEvent.ACTION_POINTER_UP, 50, 250));
        assertFalse(handler.isInProgress());
        // A finger in the screen-edge band holds the gesture back until it moves out.
        handler.onTouch(touch(SECOND_DOWN, 2, 200));
        assertFalse(handler.isInProgress());
        handler.onTouch(touch(MotionEvent.ACTION_MOVE, 100, 200));
        assertTrue(handler.isInProgress());
        handler.onTouch(touch(MotionEvent.ACTION_POINTER_UP, 100, 200));
        // An edge gesture ends when one of its fingers lifts; the other finger moving alone starts nothing.
        handler.onTouch(touch(SECOND_DOWN, 2, 200));
        handler.onTouch(touch(MotionEvent.ACTION_POINTER_UP, 2, 200));
        // A single pointer moving after the lift must not start the held-back gesture.
        handler.onTouch(touch(MotionEvent.ACTION_MOVE, 200));
        assertFalse(handler.isInProgress());
    }

    @Test
    public void slidingPanelHidesAfterItsAnimationAndRestores() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The panel goes into an activity's content so that it is attached to a window while its
        // animation runs.
        SlidingPanel panel = new SlidingPanel(activity, null);
        activity.setContentView(panel);
        // The panel starts open; after toggling it reports closed at once but stays visible until
        // the animation finishes in the next second of looper time.
        panel.toggle();
        assertFalse(panel.isOpen());
        assertEquals(View.VISIBLE, panel.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, panel.getVisibility());

        Parcel parcel = Parcel.obtain();
        // This round-trips the state through a Parcel as the system would; setDataPosition(0)
        // rewinds so createFromParcel reads from the start and not from the end of what was
        // written.
        panel.onSaveInstanceState().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        SlidingPanel restored = new SlidingPanel(activity, null);
        restored.onRestoreInstanceState(SlidingPanel.SavedState.CREATOR.createFromParcel(parcel));
        assertFalse(restored.isOpen());
        // The restored panel is hidden straight away, with no animation to wait for.
        assertEquals(View.GONE, restored.getVisibility());
        restored.toggle();
        assertEquals(View.VISIBLE, restored.getVisibility());
    }

    static AppScore app(String pkg) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        // Only the package name is filled in; the ranking below matches records to apps by
        // package.
        return new AppScore(null, info);
    }

    static UsageRecord use(String pkg, float weight) {
        return new UsageRecord(new ComponentName(pkg, pkg + ".Main"), weight);
    }

    @Test
    public void sorterRanksByDecayedUsage() {
        AppScore a = app("a"), b = app("b"), c = app("c");
        List<AppScore> apps = new ArrayList<>(Arrays.asList(a, b, c));
        // b: 1 (last record, full weight); c: 0.95 + 0.9025; unknown packages do not decay the factor.
        new PackageRankSorter(null, (byte) 0).onParsed(apps,
                Arrays.asList(use("c", 1), use("x", 9), use("c", 1), use("b", 1)));
        // Sorting is by descending weight: c 1.8525, b 1, then a 0, since a has no records.
        assertEquals(Arrays.asList(c, b, a), apps);
        assertEquals(1.8525f, c.weight, 1e-5);
        assertEquals(0f, a.weight, 0);
    }

    @Test
    public void xmlUtilsReadsTextAndAttributes() throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader("<a Href='h' x=''><b>text</b></a>"));
        parser.nextTag();
        // The attribute is written Href, so this expects the lookup of "href" to ignore case.
        assertEquals("h", XmlUtils.readAttribute(parser, "href"));
        assertEquals("", XmlUtils.readAttribute(parser, "missing"));
        // A missing attribute and a null name both give an empty string, not null.
        assertEquals("", XmlUtils.readAttribute(parser, null));
        parser.nextTag();
        assertEquals("text", XmlUtils.readText(parser));
        // readText leaves the parser on the end tag of b, not on the text or on the next tag.
        assertEquals(XmlPullParser.END_TAG, parser.getEventType());
        assertEquals("b", parser.getName());
    }

    @Test
    public void webViewScrollsHorizontallyWithinItsRange() {
        final int[] offset = {0};
        // The overrides fix the range at 150 and the extent at 50, so the offset can run from 0 to
        // 150 − 50 = 100.
        ExtendedWebView web = new ExtendedWebView(RuntimeEnvironment.getApplication()) {
            @Override protected int computeHorizontalScrollOffset() { return offset[0]; }
            @Override protected int computeHorizontalScrollRange() { return 150; }
            @Override protected int computeHorizontalScrollExtent() { return 50; }
        };
        assertFalse(web.canScrollHorizontallyCompat(-1));
        assertTrue(web.canScrollHorizontallyCompat(1));
        offset[0] = 99;
        assertTrue(web.canScrollHorizontallyCompat(-1));
        // At 99 the right edge already counts as reached, one short of 100; at 0 only the left
        // does.
        assertFalse(web.canScrollHorizontallyCompat(1));
    }

    @Test
    public void headerScrollsToItsTarget() throws Exception {
        PullToRefreshListView list = new PullToRefreshListView(RuntimeEnvironment.getApplication(), null);
        Handler handler = new Handler(Looper.getMainLooper());
        // Scrolls the header from 0 to −200, posting each next step on the given handler.
        HeaderScrollRunnable scroll = new HeaderScrollRunnable(list, handler, 0, -200);
        handler.post(scroll);
        shadowOf(Looper.getMainLooper()).idle();
        // The first run still sits at the start value of 0.
        assertEquals(0, list.getScrollY());
        // The runnable times itself by the wall clock, so the test lets real time pass.
        for (int i = 0; i < 100 && list.getScrollY() != -200; i++) {
            Thread.sleep(16);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        assertEquals(-200, list.getScrollY());
        // Once at the target the runnable no longer posts itself again.
        assertFalse(handler.hasCallbacks(scroll));
        // The inner list hands its empty view to the wrapper, which makes the list show it.
        View empty = new View(RuntimeEnvironment.getApplication());
        list.listView.setEmptyView(empty);
        assertSame(empty, list.listView.getEmptyView());
        assertSame(list, empty.getParent());
    }
}
