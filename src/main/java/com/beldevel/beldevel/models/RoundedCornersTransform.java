/*
 * Draws the source bitmap through a clamped shader into a new ARGB bitmap of the same size,
 * clipped to a rounded rectangle. It then recycles the source and returns the new bitmap.
 */
package com.beldevel.beldevel.models;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that rounds the corners of a thumbnail; the radius is an eighth of the
 * shorter side.
 */
public class RoundedCornersTransform implements Transformation {
    @Override
    public Bitmap transform(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        // For a 160x120 thumbnail the radius is 120 / 8 = 15 pixels; the float division keeps
        // fractions, e.g. 100 / 8f = 12.5.
        float radius = Math.min(width, height) / 8f;

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(output).drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);

        // Picasso requires the source to be recycled when a new bitmap is returned.
        source.recycle();
        return output;
    }

    @Override
    public String key() {
        // A constant works here because the transform takes no parameters; Picasso uses this key
        // to tell cached results of this transform apart.
        return "roundedcorners";
    }
}
