package com.melvera.cookiecutter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * The app's crop view: shows an image under a fixed square crop window in the middle of the
 * view; the user moves the image with one finger and scales it with two. getCroppedBitmap
 * returns the part of the image under the window.
 */
public class CookieCutterImageView extends ImageView {

    private final Matrix imageMatrix = new Matrix();
    private final Paint windowPaint = new Paint();
    private final ScaleGestureDetector scaleDetector;
    private float lastX, lastY;

    public CookieCutterImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        windowPaint.setStyle(Paint.Style.STROKE);
        windowPaint.setStrokeWidth(4);
        windowPaint.setColor(Color.WHITE);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                imageMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                setImageMatrix(imageMatrix);
                return true;
            }
        });
    }

    /** The crop window: the centred square of four fifths of the shorter side. */
    private RectF getCropWindow() {
        float side = Math.min(getWidth(), getHeight()) * 0.8f;
        return new RectF((getWidth() - side) / 2, (getHeight() - side) / 2, (getWidth() + side) / 2, (getHeight() + side) / 2);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImageToWindow();
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        fitImageToWindow();
    }

    /** Scales the image to cover the crop window and centres it there; the user moves on from that. */
    private void fitImageToWindow() {
        Drawable drawable = getDrawable();
        // The ImageView constructor may set an image before this class's fields exist.
        if (imageMatrix == null || drawable == null || getWidth() == 0 || getHeight() == 0) return;
        RectF window = getCropWindow();
        float width = Math.max(drawable.getIntrinsicWidth(), 1), height = Math.max(drawable.getIntrinsicHeight(), 1);
        float scale = Math.max(window.width() / width, window.height() / height);
        imageMatrix.setScale(scale, scale);
        imageMatrix.postTranslate(window.centerX() - width * scale / 2, window.centerY() - height * scale / 2);
        setImageMatrix(imageMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
            imageMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
            setImageMatrix(imageMatrix);
        }
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(getCropWindow(), windowPaint);
    }

    /**
     * The part of the image under the crop window, at screen size; before the view is laid out,
     * the centred square of the image. Null when no image is set.
     */
    public Bitmap getCroppedBitmap() {
        Drawable drawable = getDrawable();
        if (drawable == null) return null;
        int width = Math.max(drawable.getIntrinsicWidth(), 1), height = Math.max(drawable.getIntrinsicHeight(), 1);
        drawable.setBounds(0, 0, width, height);
        RectF window = getWidth() > 0 && getHeight() > 0 ? getCropWindow() : null;
        int side = window == null ? Math.min(width, height) : Math.max(Math.round(window.width()), 1);
        Bitmap bitmap = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (window == null) {
            canvas.translate(-(width - side) / 2f, -(height - side) / 2f);
        } else {
            canvas.translate(-window.left, -window.top);
            canvas.concat(getImageMatrix());
        }
        drawable.draw(canvas);
        return bitmap;
    }
}
