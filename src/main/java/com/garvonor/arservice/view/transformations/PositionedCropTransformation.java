/*
 * Glide bitmap transformation that scales a source so one side fits the requested size exactly and
 * the other overflows. It then shifts the image so a chosen part of that overflow stays in view.
 * transform picks the scale, turns the fractions into a pixel offset and draws into a pooled or
 * new bitmap. getId keys Glide's cache on both fractions, so different positions are cached apart.
 */
package com.garvonor.arservice.view.transformations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Scales the image to fill the target size and crops it. The crop window sits at the fractions
 * x and y of the overflow: (0, 0) keeps the left and top edges, (1, 0) the right and top edges.
 */
public class PositionedCropTransformation extends BitmapTransformation {
    private final float xPercentage;
    private final float yPercentage;

    public PositionedCropTransformation(Context context, float xPercentage, float yPercentage) {
        super(context);
        this.xPercentage = xPercentage;
        this.yPercentage = yPercentage;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // A source already at the target size is returned as it is, with no new bitmap drawn.
        if (toTransform.getWidth() == outWidth && toTransform.getHeight() == outHeight) {
            return toTransform;
        }
        float scale;
        float dx = 0, dy = 0;
        // The aspect ratios are compared by cross-multiplying, with no division. A 200x100 source
        // going into 50x50 gives 10000 > 5000, so it counts as wider. Its height then decides the
        // scale, 0.5, and x = 1 shifts it by (50 - 100) * 1 = -50, which shows the right half.
        if (toTransform.getWidth() * outHeight > outWidth * toTransform.getHeight()) {
            scale = (float) outHeight / toTransform.getHeight();
            dx = (outWidth - toTransform.getWidth() * scale) * xPercentage;
        } else {
            scale = (float) outWidth / toTransform.getWidth();
            dy = (outHeight - toTransform.getHeight() * scale) * yPercentage;
        }
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));

        // A source whose config is null falls back to ARGB_8888, so the pool and createBitmap
        // always get a real config.
        Bitmap.Config config = toTransform.getConfig() != null ? toTransform.getConfig() : Bitmap.Config.ARGB_8888;
        Bitmap result = pool.get(outWidth, outHeight, config);
        if (result == null) {
            result = Bitmap.createBitmap(outWidth, outHeight, config);
        }
        new Canvas(result).drawBitmap(toTransform, matrix, new Paint(Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    @Override
    public String getId() {
        return "PositionedCropTransformation(x=" + xPercentage + ", y=" + yPercentage + ")";
    }
}
