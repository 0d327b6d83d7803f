/*
 * Robolectric tests, run with native graphics, that apply PositionedCropTransformation to
 * two-coloured bitmaps. Each reads single pixels to see which part of the source survives the crop
 * to 50x50.
 */
package com.garvonor.arservice.view.transformations;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PositionedCropTransformationTest {

    /** width x height, left half red and right half blue; top half, bottom half when tall. */
    private static Bitmap halves(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                boolean first = width > height ? x < width / 2 : y < height / 2;
                bitmap.setPixel(x, y, first ? Color.RED : Color.BLUE);
            }
        }
        return bitmap;
    }

    private static Bitmap crop(float x, float y, Bitmap source) {
        Context context = RuntimeEnvironment.getApplication();
        // transform is called directly with Glide's BitmapPoolAdapter, which keeps no bitmaps, so
        // a new bitmap is created each time.
        return new PositionedCropTransformation(context, x, y).transform(new BitmapPoolAdapter(), source, 50, 50);
    }

    @Test
    public void cropWindowSitsAtTheGivenFractionOfTheOverflow() {
        Bitmap wide = halves(200, 100);
        // A 200x100 source scales by 0.5 to 100x50, leaving 50 pixels of overflow. x = 1 shifts it
        // by -50 so the blue right half fills the window, while x = 0 keeps the red left half.
        assertEquals(Color.BLUE, crop(1, 0, wide).getPixel(10, 25));
        assertEquals(Color.RED, crop(0, 0, wide).getPixel(40, 25));
        Bitmap tall = halves(100, 200);
        // A 100x200 source becomes 50x100, so only y matters: 0 keeps the red top and 1 keeps the
        // blue bottom.
        assertEquals(Color.RED, crop(1, 0, tall).getPixel(25, 40));
        assertEquals(Color.BLUE, crop(1, 1, tall).getPixel(25, 10));
        assertEquals(50, crop(1, 0, tall).getWidth());
    }
}
