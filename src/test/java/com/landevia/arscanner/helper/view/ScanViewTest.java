package com.landevia.arscanner.helper.view;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScanViewTest {
    private final List<String> drawn = new ArrayList<>();

    /** Draws one frame of the view and lists what it drew. */
    private List<String> frame(ScanView view) {
        drawn.clear();
        view.draw(new Canvas(Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.add(text);
            }

            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                drawn.add("circle " + (int) cx + "," + (int) cy + " r" + (int) radius);
            }
        });
        return new ArrayList<>(drawn);
    }

    @Test
    public void drawsScanningReadyWithPercentageAndNothingWhenDone() {
        ScanView view = new ScanView(RuntimeEnvironment.getApplication(), null);
        view.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 600, 800);

        // scanning: the white circle, then the scan circle widening with the steps
        List<String> scanning = frame(view);
        assertEquals("circle 300,400 r265", scanning.get(0));
        assertEquals("circle 300,400 r156", scanning.get(1));

        view.setState(ScanView.STATE_READY);
        view.totalLengh = 1200;
        view.downloadLengh = 300;
        assertEquals("Loading 25%", frame(view).get(2));
        view.downloadLengh = 5000;
        assertEquals("Loading 100%", frame(view).get(2));

        view.setState(ScanView.STATE_SUCCESS);
        assertEquals(0, frame(view).size());
    }
}
