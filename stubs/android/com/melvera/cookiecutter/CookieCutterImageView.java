/* Replacement for the cookie-cutter image cropper library (not served): only the members the app calls, on Android's own ImageView. */
package com.melvera.cookiecutter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/** Shows an image and cuts the largest centred square out of it. */
public class CookieCutterImageView extends ImageView {

    public CookieCutterImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The centred square of the image at its own size; null when no image is set. */
    public Bitmap getCroppedBitmap() {
        Drawable drawable = getDrawable();
        if (drawable == null) return null;
        int width = Math.max(drawable.getIntrinsicWidth(), 1), height = Math.max(drawable.getIntrinsicHeight(), 1);
        int side = Math.min(width, height);
        Bitmap bitmap = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.translate(-(width - side) / 2f, -(height - side) / 2f);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
