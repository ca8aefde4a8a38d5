/*
 * Draws an image through its own Matrix so that it can be pinch-zoomed and panned with one finger.
 * fit resets the matrix whenever the drawable or the view size changes. The scale listener and the
 * move handler each change the matrix and then call fixBounds to clamp it. canMove reads the
 * mapped bounds so a parent can tell whether a horizontal drag still pans the image. The field
 * scale is the zoom relative to the fitted size.
 */
package cn.sollarix.widget.pickimage.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Shows its image fitted and centred; two fingers zoom it (1x to 4x) and one finger pans it while
 * zoomed. GalleryPager asks canMove before it turns the page.
 */
public class ScaleImageView extends ImageView {
    /**
     * The limit is relative to the fitted size, not to the image's own pixels.
     */
    private static final float MAX_SCALE = 4f;
    /**
     * Holds the fit scale, the zoom and the pan together. fit checks it for null because
     * ImageView's constructor can call setImageDrawable before this constructor's body runs.
     */
    private Matrix matrix;
    private float scale = 1f;
    private float lastX, lastY;
    private ScaleGestureDetector detector;

    public ScaleImageView(Context context) {
        this(context, null);
    }

    public ScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        matrix = new Matrix();
        // MATRIX makes ImageView draw with whatever setImageMatrix supplies instead of fitting the
        // image itself.
        setScaleType(ScaleType.MATRIX);
        detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                // Clamps this step so the running zoom stays within 1 and MAX_SCALE. At scale 3 a
                // pinch factor of 2 is cut to 4/3, giving exactly 4; at scale 1 a factor of 0.8
                // becomes 1.
                float f = Math.max(1f / scale, Math.min(d.getScaleFactor(), MAX_SCALE / scale));
                scale *= f;
                matrix.postScale(f, f, d.getFocusX(), d.getFocusY());
                fixBounds();
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    /** Fits the whole image into the view, centred, at zoom 1. */
    private void fit() {
        Drawable d = getDrawable();
        if (matrix == null || d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0) {
            return;
        }
        // Uses one scale that fits both sides. A 2000x1000 image in a 1000x1000 view gets min(0.5,
        // 1) = 0.5, is drawn 1000x500, and is shifted down by 250 to centre it.
        float base = Math.min((float) getWidth() / d.getIntrinsicWidth(), (float) getHeight() / d.getIntrinsicHeight());
        matrix.setScale(base, base);
        matrix.postTranslate((getWidth() - d.getIntrinsicWidth() * base) / 2, (getHeight() - d.getIntrinsicHeight() * base) / 2);
        scale = 1f;
        setImageMatrix(matrix);
    }

    private RectF bounds() {
        Drawable d = getDrawable();
        // The drawable's intrinsic rectangle mapped through the current matrix, which is where the
        // image sits in view coordinates.
        RectF r = new RectF(0, 0, d == null ? 0 : d.getIntrinsicWidth(), d == null ? 0 : d.getIntrinsicHeight());
        matrix.mapRect(r);
        return r;
    }

    /** Keeps the image over the view: centred where it is smaller, edge to edge where larger. */
    private void fixBounds() {
        RectF r = bounds();
        // For each axis: an image that fits is centred; a larger one has a gap at its leading edge
        // closed first, otherwise at its trailing edge. For example, view width 1000 and an image
        // spanning 50..2050 give dx = -50.
        float dx = r.width() <= getWidth() ? (getWidth() - r.width()) / 2 - r.left
                : r.left > 0 ? -r.left : r.right < getWidth() ? getWidth() - r.right : 0;
        float dy = r.height() <= getHeight() ? (getHeight() - r.height()) / 2 - r.top
                : r.top > 0 ? -r.top : r.bottom < getHeight() ? getHeight() - r.bottom : 0;
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
    }

    /**
     * True while the zoomed image can still pan by dx (finger moving right is positive), so the
     * move belongs to the image and not to the pager.
     */
    public boolean canMove(float dx) {
        if (scale <= 1f || getDrawable() == null) {
            return false;
        }
        RectF r = bounds();
        // A finger moving right needs image hidden beyond the left edge to reveal, and a finger
        // moving left needs image hidden beyond the right edge.
        return dx > 0 ? r.left < 0 : r.right > getWidth();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event reaches the detector first, so pinch steps apply whatever the switch below
        // does.
        detector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Pans only while zoomed and with a single pointer, so a pinch does not also drag
                // the image.
                if (scale > 1f && event.getPointerCount() == 1) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    fixBounds();
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // When a finger lifts, the last position moves to the pointer that stays, so the
                // next one-finger move does not jump by the gap between fingers.
                int keep = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(keep);
                lastY = event.getY(keep);
                break;
            default:
                break;
        }
        // While zoomed, the view claims the gesture even when ImageView would not, so later move
        // events keep arriving here.
        return super.onTouchEvent(event) || scale > 1f;
    }
}
