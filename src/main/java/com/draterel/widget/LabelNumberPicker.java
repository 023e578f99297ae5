/*
 * A NumberPicker that draws an extra label over itself. Every label property is read from or
 * written to a LabelDrawer built from the same XML attributes as the picker. Each setter passes
 * this view to the drawer along with the new value.
 */
package com.draterel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import label.LabelDrawer;

public class LabelNumberPicker extends NumberPicker {

    LabelDrawer labelDrawer;

    public LabelNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Created in the constructor, so every getter and setter can rely on it being non-null.
        labelDrawer = new LabelDrawer(context, attrs, -1);
    }

    public int getLabelBackgroundColor() {
        return labelDrawer.getLabelBackgroundColor();
    }

    public int getLabelDistance() {
        return labelDrawer.getLabelDistance();
    }

    public int getLabelHeight() {
        return labelDrawer.getLabelHeight();
    }

    public int getLabelOrientation() {
        return labelDrawer.getLabelOrientation();
    }

    public String getLabelText() {
        return labelDrawer.getLabelText();
    }

    public int getLabelTextColor() {
        return labelDrawer.getLabelTextColor();
    }

    public int getLabelTextSize() {
        return labelDrawer.getLabelTextSize();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Runs after the picker has drawn itself, so the label is painted on top. It is sized from
        // the measured width and height.
        labelDrawer.draw(canvas, getMeasuredWidth(), getMeasuredHeight());
    }

    public void setLabelBackgroundColor(int labelBackgroundColor) {
        labelDrawer.setLabelBackgroundColor(this, labelBackgroundColor);
    }

    public void setLabelDistance(int labelDistance) {
        labelDrawer.setLabelDistance(this, labelDistance);
    }

    public void setLabelHeight(int labelHeight) {
        labelDrawer.setLabelHeight(this, labelHeight);
    }

    public void setLabelOrientation(int labelOrientation) {
        labelDrawer.setLabelOrientation(this, labelOrientation);
    }

    public void setLabelText(String labelText) {
        labelDrawer.setLabelText(this, labelText);
    }

    public void setLabelTextColor(int labelTextColor) {
        labelDrawer.setLabelTextColor(this, labelTextColor);
    }

    public void setLabelTextSize(int labelTextSize) {
        labelDrawer.setLabelTextSize(this, labelTextSize);
    }

    public void setLabelVisual(boolean labelVisual) {
        // Unlike the other label properties, this one has no matching getter here.
        labelDrawer.setLabelVisual(this, labelVisual);
    }
}
