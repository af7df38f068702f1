/*
 * Takes a source bitmap and returns a new, smaller bitmap that has been blurred and darkened. It
 * does this in three steps: scale the image, run the RenderScript blur from one allocation into
 * another, then paint the overlay.
 */
package com.solvalor.barcelona.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import com.solvalor.barcelona.BarcelonaApplication;

/**
 * The blurred, darkened backdrop behind small tabloid cells: the image is scaled down, blurred
 * with the application's RenderScript and covered with {@link #OVERLAY_COLOR}.
 */
public class VibrantBlurEffect {

    /** Half-transparent black, so light text stays readable on the backdrop. */
    public static final int OVERLAY_COLOR = Color.argb(128, 0, 0, 0);

    /**
     * Both sides are cut to a quarter. For example, a 400x300 image is blurred at 100x75.
     */
    private static final float SCALE = 0.25f;
    /**
     * This lies within the (0, 25] range that ScriptIntrinsicBlur accepts.
     */
    private static final float RADIUS = 20f;

    public static Bitmap doBlur(Context context, Bitmap image) {
        // Math.max keeps a very thin image from rounding to zero, which createScaledBitmap would
        // reject. For example, a width of 1 gives round(0.25)=0, which becomes 1.
        final int width = Math.max(1, Math.round(image.getWidth() * SCALE));
        final int height = Math.max(1, Math.round(image.getHeight() * SCALE));
        // The copy gives a mutable ARGB_8888 bitmap, matching the U8_4 element the blur script is
        // created with.
        final Bitmap input = Bitmap.createScaledBitmap(image, width, height, true).copy(Bitmap.Config.ARGB_8888, true);
        final Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        final RenderScript renderScript = BarcelonaApplication.getApplication().getRenderScript();
        final ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        final Allocation in = Allocation.createFromBitmap(renderScript, input);
        final Allocation out = Allocation.createFromBitmap(renderScript, output);
        blur.setRadius(RADIUS);
        blur.setInput(in);
        blur.forEach(out);
        out.copyTo(output);

        // The overlay is drawn on the blurred result, not on the source.
        new Canvas(output).drawColor(OVERLAY_COLOR);
        return output;
    }
}
