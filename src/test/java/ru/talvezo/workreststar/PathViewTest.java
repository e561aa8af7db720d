/*
 * Runs PathView's demo clock on the paused main looper, stepping time in seconds and reading the
 * view's clockText and statusText fields as well as one drawn pixel. From the assertions, the demo
 * works for 30 seconds, rests for 20, then counts work again from 00:01. Native graphics mode lets
 * a real bitmap be drawn and sampled. The second test checks that the demo stops when the view is
 * detached and that a saved state carries the rest count into a new view.
 */
package ru.talvezo.workreststar;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PathViewTest {

    /** The colour at the top of the drawn clock: red where the arc covers it, green where not. */
    static int topOfClock(PathView view) {
        // In a 200-pixel square, the point (100, 10) lies at the top centre.
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(100, 10);
    }

    @Test
    public void demoClockWorksThirtySecondsThenRestsTwenty() {
        PathView view = new PathView(RuntimeEnvironment.getApplication());
        String working = view.getResources().getString(R.string.working);
        String rest = view.getResources().getString(R.string.rest);
        // Idle first so that anything posted while the view was built runs before time is stepped.
        ShadowLooper.idleMainLooper();
        WorkRestActivityTest.passSeconds(29);
        assertEquals("00:29", view.clockText);
        assertEquals(working, view.statusText);
        assertEquals(Color.RED, topOfClock(view));

        WorkRestActivityTest.passSeconds(1);
        // At 30 seconds the text still reads 00:30, while the status already shows rest.
        assertEquals("00:30", view.clockText);
        assertEquals(rest, view.statusText);
        WorkRestActivityTest.passSeconds(10);
        // Ten seconds into the rest the count has restarted: 00:10.
        assertEquals("00:10", view.clockText);
        assertEquals(Color.GREEN, topOfClock(view));

        WorkRestActivityTest.passSeconds(10);
        // After 20 seconds of rest, work resumes, and one second later the count reads 00:01.
        assertEquals("00:20", view.clockText);
        assertEquals(working, view.statusText);
        WorkRestActivityTest.passSeconds(1);
        assertEquals("00:01", view.clockText);
    }

    @Test
    public void aRestoredDemoClockKeepsItsRestAndARemovedOneStops() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PathView view = new PathView(activity);
        view.setId(1);
        activity.setContentView(view);
        ShadowLooper.idleMainLooper();
        WorkRestActivityTest.passSeconds(35);
        // 35 seconds is 30 of work followed by 5 of rest.
        assertEquals("00:05", view.clockText);
        SparseArray<Parcelable> state = new SparseArray<>();
        view.saveHierarchyState(state);

        activity.setContentView(new View(activity));
        WorkRestActivityTest.passSeconds(5);
        // A detached view no longer ticks: it still reads 00:05 five seconds later.
        assertEquals("00:05", view.clockText);

        PathView restored = new PathView(activity);
        restored.setId(1);
        // Saved state is matched by view id, so the new view must also have id 1.
        restored.restoreHierarchyState(state);
        assertEquals(view.getResources().getString(R.string.rest), restored.statusText);
        ShadowLooper.idleMainLooper();
        WorkRestActivityTest.passSeconds(14);
        // 14 seconds is less than a full 20-second rest, so work returns here only if the restored
        // rest went on from its saved seconds.
        assertEquals(view.getResources().getString(R.string.working), restored.statusText);
    }
}
