/*
 * A Drawable that paints a bitmap through a BitmapShader, so a circle drawn with the paint is
 * filled with the image. The constructor builds the shader once. onBoundsChange rescales the
 * shader whenever the drawable is sized, and draw then paints a circle centred in those bounds.
 * Until bounds are set the shader keeps the identity matrix and the image sits at its own size
 * from the origin.
 */
package com.cyvetia.photostars.utils.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Draws a bitmap cut to a circle. The bitmap is scaled to the drawable's bounds and the circle
 * fills the shorter side, centred. A null or recycled bitmap draws nothing.
 */
public class ImageCircular extends Drawable {

    private final Bitmap mBitmap;
    private final Paint mPaint;
    /**
     * Null exactly when the constructor got a null bitmap; onBoundsChange relies on this to skip
     * scaling.
     */
    private BitmapShader mShader;

    public ImageCircular(Bitmap bitmap) {
        mBitmap = bitmap;
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        if (bitmap != null) {
            mShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            mPaint.setShader(mShader);
        }
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // A non-null shader implies a non-null bitmap here. A zero width or height is skipped
        // because dividing by it would give an infinite scale.
        if (mShader != null && mBitmap.getWidth() > 0 && mBitmap.getHeight() > 0) {
            Matrix matrix = new Matrix();
            // Bounds of 100x50 over a 40x30 bitmap scale by 2.5 and about 1.67. The image is
            // stretched to fill the bounds, and its aspect ratio is not kept.
            matrix.setScale(bounds.width() / (float) mBitmap.getWidth(), bounds.height() / (float) mBitmap.getHeight());
            // Applied after the scale, this moves the scaled image to where the bounds start.
            matrix.postTranslate(bounds.left, bounds.top);
            mShader.setLocalMatrix(matrix);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (mBitmap == null || mBitmap.isRecycled()) {
            return;
        }
        Rect bounds = getBounds();
        // With bounds of 100x50 the radius is 25, so only the central part of the stretched image
        // shows.
        float radius = Math.min(bounds.width(), bounds.height()) / 2f;
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius, mPaint);
    }

    @Override
    public int getIntrinsicWidth() {
        return mBitmap == null ? -1 : mBitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return mBitmap == null ? -1 : mBitmap.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

}
