package ru.talvezo.workreststar;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PathViewTest {

    /** The colour at the top of the drawn clock: red where the arc covers it, green where not. */
    static int topOfClock(PathView view) {
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(100, 10);
    }

    @Test
    public void demoClockWorksThirtySecondsThenRestsTwenty() {
        PathView view = new PathView(RuntimeEnvironment.getApplication());
        String working = view.getResources().getString(R.string.working);
        String rest = view.getResources().getString(R.string.rest);
        ShadowLooper.idleMainLooper();
        WorkRestActivityTest.passSeconds(29);
        assertEquals("00:29", view.clockText);
        assertEquals(working, view.statusText);
        assertEquals(Color.RED, topOfClock(view));

        WorkRestActivityTest.passSeconds(1);
        assertEquals("00:30", view.clockText);
        assertEquals(rest, view.statusText);
        WorkRestActivityTest.passSeconds(10);
        assertEquals("00:10", view.clockText);
        assertEquals(Color.GREEN, topOfClock(view));

        WorkRestActivityTest.passSeconds(10);
        assertEquals("00:20", view.clockText);
        assertEquals(working, view.statusText);
        WorkRestActivityTest.passSeconds(1);
        assertEquals("00:01", view.clockText);
    }
}
