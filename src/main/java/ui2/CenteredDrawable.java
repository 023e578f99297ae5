/*
 * Wraps another drawable, draws it shifted vertically by half the canvas and half its own height,
 * and reports the wrapped drawable's intrinsic size.
 */
package ui2;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;

public class CenteredDrawable extends Drawable {
    private final Drawable drawable;

    public CenteredDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    @Override
    public void draw(Canvas canvas) {
        int sy = canvas.getHeight() / 2;
        int dy = drawable.getIntrinsicHeight() / 2;
        canvas.save();
        // Example: canvas height 100 and drawable height 40 give sy 50 and dy 20, so drawing moves
        // up by 30; save and restore keep the shift out of later drawing.
        canvas.translate(0, -sy + dy);
        drawable.draw(canvas);
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return 0;
    }

    @Override
    public int getIntrinsicWidth() {
        return drawable.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return drawable.getIntrinsicHeight();
    }
}
