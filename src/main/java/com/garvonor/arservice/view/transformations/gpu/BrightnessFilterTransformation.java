/*
 * Glide transformation that shifts every colour channel by the same amount. It does this through a
 * ColorMatrix colour filter while drawing into a new bitmap the size of the source, so outWidth
 * and outHeight play no part. getId keys the cache on the brightness.
 */
package com.garvonor.arservice.view.transformations.gpu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Adds the brightness (-1 to 1) to each colour channel: -0.1 darkens slightly. Done on the CPU
 * with a ColorMatrix.
 */
public class BrightnessFilterTransformation extends BitmapTransformation {
    private final float brightness;

    public BrightnessFilterTransformation(Context context, float brightness) {
        super(context);
        this.brightness = brightness;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        // The brightness is scaled to channel units and placed in the offset column. For example,
        // -0.1 gives -25.5, so a blue of 0xC0 (192) comes out at about 166. Results clamp to
        // 0..255, and alpha keeps an offset of 0.
        float shift = brightness * 255;
        ColorMatrix colorMatrix = new ColorMatrix(new float[]{
                1, 0, 0, 0, shift,
                0, 1, 0, 0, shift,
                0, 0, 1, 0, shift,
                0, 0, 0, 1, 0});
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        new Canvas(result).drawBitmap(toTransform, 0, 0, paint);
        return result;
    }

    @Override
    public String getId() {
        return "BrightnessFilterTransformation(brightness=" + brightness + ")";
    }
}
