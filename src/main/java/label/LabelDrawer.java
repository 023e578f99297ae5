package label;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.kidzoye.parentalcontrol.R;

/**
 * Draws a diagonal ribbon with a short text across one corner of a view (for example "PRO" on a
 * number picker). The view calls draw from its onDraw; each setter redraws the view it is given.
 * Sizes are in pixels. Orientation: 1 left top, 2 right top, 3 left bottom, 4 right bottom.
 */
public class LabelDrawer {

    public static final int LEFT_TOP = 1;
    public static final int RIGHT_TOP = 2;
    public static final int LEFT_BOTTOM = 3;
    public static final int RIGHT_BOTTOM = 4;

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    private String labelText;
    private int labelTextColor;
    private int labelTextSize;
    private int labelBackgroundColor;
    private int labelDistance;
    private int labelHeight;
    private int labelOrientation;
    private boolean labelVisual;

    public LabelDrawer(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LabelDrawer,
                defStyleAttr, 0);
        labelText = a.getString(R.styleable.LabelDrawer_label_text);
        labelTextColor = a.getColor(R.styleable.LabelDrawer_label_textColor, 0xFFFFFFFF);
        labelTextSize = a.getDimensionPixelSize(R.styleable.LabelDrawer_label_textSize,
                px(context, TypedValue.COMPLEX_UNIT_SP, 10));
        labelBackgroundColor = a.getColor(R.styleable.LabelDrawer_label_backgroundColor,
                ContextCompat.getColor(context, R.color.color_accent));
        labelDistance = a.getDimensionPixelSize(R.styleable.LabelDrawer_label_distance,
                px(context, TypedValue.COMPLEX_UNIT_DIP, 16));
        labelHeight = a.getDimensionPixelSize(R.styleable.LabelDrawer_label_height,
                px(context, TypedValue.COMPLEX_UNIT_DIP, 16));
        labelOrientation = a.getInt(R.styleable.LabelDrawer_label_orientation, RIGHT_TOP);
        labelVisual = a.getBoolean(R.styleable.LabelDrawer_label_visual, true);
        a.recycle();
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
    }

    private static int px(Context context, int unit, float value) {
        return Math.round(TypedValue.applyDimension(unit, value,
                context.getResources().getDisplayMetrics()));
    }

    public void draw(Canvas canvas, int measuredWidth, int measuredHeight) {
        if (!labelVisual || labelText == null || labelText.isEmpty()) {
            return;
        }
        boolean right = labelOrientation == RIGHT_TOP || labelOrientation == RIGHT_BOTTOM;
        boolean bottom = labelOrientation == LEFT_BOTTOM || labelOrientation == RIGHT_BOTTOM;
        float outer = labelDistance + labelHeight;

        // The band lies between the diagonals at distance and distance + height from the corner.
        canvas.save();
        canvas.translate(right ? measuredWidth : 0, bottom ? measuredHeight : 0);
        canvas.scale(right ? -1 : 1, bottom ? -1 : 1);
        path.reset();
        path.moveTo(0, labelDistance);
        path.lineTo(labelDistance, 0);
        path.lineTo(outer, 0);
        path.lineTo(0, outer);
        path.close();
        backgroundPaint.setColor(labelBackgroundColor);
        canvas.drawPath(path, backgroundPaint);
        canvas.restore();

        // The text is centred on the band's middle line, turned to run along it.
        float middle = (labelDistance + labelHeight / 2f) / 2f;
        float cx = right ? measuredWidth - middle : middle;
        float cy = bottom ? measuredHeight - middle : middle;
        textPaint.setColor(labelTextColor);
        textPaint.setTextSize(labelTextSize);
        canvas.save();
        canvas.rotate(right == bottom ? -45 : 45, cx, cy);
        float baseline = cy - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(labelText, cx, baseline, textPaint);
        canvas.restore();
    }

    public int getLabelBackgroundColor() {
        return labelBackgroundColor;
    }

    public int getLabelDistance() {
        return labelDistance;
    }

    public int getLabelHeight() {
        return labelHeight;
    }

    public int getLabelOrientation() {
        return labelOrientation;
    }

    public String getLabelText() {
        return labelText;
    }

    public int getLabelTextColor() {
        return labelTextColor;
    }

    public int getLabelTextSize() {
        return labelTextSize;
    }

    public void setLabelBackgroundColor(View view, int labelBackgroundColor) {
        this.labelBackgroundColor = labelBackgroundColor;
        view.invalidate();
    }

    public void setLabelDistance(View view, int labelDistance) {
        this.labelDistance = labelDistance;
        view.invalidate();
    }

    public void setLabelHeight(View view, int labelHeight) {
        this.labelHeight = labelHeight;
        view.invalidate();
    }

    public void setLabelOrientation(View view, int labelOrientation) {
        this.labelOrientation = labelOrientation;
        view.invalidate();
    }

    public void setLabelText(View view, String labelText) {
        this.labelText = labelText;
        view.invalidate();
    }

    public void setLabelTextColor(View view, int labelTextColor) {
        this.labelTextColor = labelTextColor;
        view.invalidate();
    }

    public void setLabelTextSize(View view, int labelTextSize) {
        this.labelTextSize = labelTextSize;
        view.invalidate();
    }

    public void setLabelVisual(View view, boolean labelVisual) {
        this.labelVisual = labelVisual;
        view.invalidate();
    }
}
