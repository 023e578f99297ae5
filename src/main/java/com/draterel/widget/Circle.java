/*
 * Draws a countdown dial and optionally pops up warnings as the time runs out. The dial is a white
 * disc with a primary-colour ring, an accent arc that sweeps clockwise from twelve o'clock, and
 * one or two centred text lines. startCountdown runs a one-second CountDownTimer whose ticks
 * update the arc and the remaining-time text through setProgressText. When notifications are on,
 * the same ticks show the CircleController during three short windows and hide it otherwise, so
 * attachController must be called first. Detaching the view cancels the timer.
 */
package com.draterel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.kidzoye.parentalcontrol.R;

import app.util.ResetTimeFormatter;

import app.ui.BlockSettings;

import overlay.CircleController;

public class Circle extends View {
    private final Rect topTextBounds;
    private final Rect bottomTextBounds;
    private final Paint ringPaint;
    private final RectF arcBounds;
    private final Paint fillPaint;
    private final Paint accentArcPaint;
    private final Paint textPaint;
    // Warning windows (in remaining milliseconds) during which the controller is shown
    private final long firstWarnStart = 10 * 60 * 1000;
    private final long firstWarnEnd = 10 * 60 * 1000 - 5 * 1000;
    private final long secondWarnStart = 5 * 60 * 1000;
    private final long secondWarnEnd = 5 * 60 * 1000 - 5 * 1000;
    private final long thirdWarnStart = 1 * 60 * 1000;
    private final long thirdWarnEnd = 1 * 60 * 1000 - 5 * 1000;
    private CountDownTimer timer;
    private float sweepAngle = 0;
    private String topText = "", bottomText = "";
    private float centerX, centerY, radius;
    private CircleController controller;

    public Circle(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Kept as a field but unused in the shown code; onTick calls the static formatDuration
        // instead.
        timeHelper = ResetTimeFormatter.getInstance(context);
        float density = getResources().getDisplayMetrics().density;
        topTextBounds = new Rect();
        bottomTextBounds = new Rect();

        ringPaint = new Paint();
        ringPaint.setAntiAlias(true);
        ringPaint.setStyle(Paint.Style.STROKE);
        // The int cast truncates to whole pixels: density 2.625 gives 10.5, stored as 10.
        float lineThickness = (int) (4 * density);
        ringPaint.setStrokeWidth(lineThickness);
        ringPaint.setColor(ContextCompat.getColor(context, R.color.color_primary));

        accentArcPaint = new Paint();
        accentArcPaint.setAntiAlias(true);
        accentArcPaint.setStyle(Paint.Style.STROKE);
        accentArcPaint.setStrokeWidth((int) (5.5 * density));
        arcBounds = new RectF();
        accentArcPaint.setColor(ContextCompat.getColor(context, R.color.color_accent));

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setStrokeWidth(lineThickness);
        fillPaint.setColor(ContextCompat.getColor(context, android.R.color.white));

        textPaint = new Paint();
        textPaint.setColor(ContextCompat.getColor(context, R.color.color_primary));
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize((int) (12 * density));
    }

    ResetTimeFormatter timeHelper;

    public void setProgressText(float sweepAngle, String bottomText) {
        this.sweepAngle = sweepAngle;
        this.bottomText = bottomText;
        invalidate();
    }

    public void attachController(Context context, BlockSettings settings) {
        controller = CircleController.getInstance(context, settings);
    }

    /**
     * A totalSessions of -1 leaves the top text unchanged. Otherwise it shows completed sessions,
     * for example session 3 of 5 gives "2/5". A blockTime of -1 starts no timer and clears the arc
     * and bottom text.
     */
    public void startCountdown(final long millisInFuture, final long blockTime, final int sessionNumber, final int totalSessions, final boolean showNotifications) {
        if (totalSessions != -1) {
            topText = (sessionNumber - 1) + "/" + totalSessions;
        }

        if (blockTime == -1) {
            setProgressText(0, "");
        } else {
            // millisInFuture sets how long the timer runs, while blockTime is the full span used
            // for the arc fraction, so a block resumed partway starts with part of the arc already
            // drawn.
            timer = new CountDownTimer(millisInFuture, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (showNotifications) {
                        if ((millisUntilFinished <= firstWarnStart && millisUntilFinished >= firstWarnEnd) ||
                                (millisUntilFinished <= secondWarnStart && millisUntilFinished >= secondWarnEnd) ||
                                (millisUntilFinished <= thirdWarnStart && millisUntilFinished >= thirdWarnEnd)) {
                            // The controller is only told to show when it is not already showing,
                            // but its text is refreshed on every tick inside a window.
                            if (!controller.isShowing()) {
                                controller.show();
                            }
                            controller.setText(ResetTimeFormatter.formatDuration(millisUntilFinished));
                        } else {
                            // Called on every tick outside the windows, whether or not the
                            // controller is currently showing.
                            controller.hide();
                        }
                    }
                    // Warnings above run even while the dial is hidden; only the drawing work is
                    // skipped.
                    if (getVisibility() == VISIBLE) {
                        // Example: 3725000 ms gives sec 3725, hrs 1, min 2, remSec 5, so
                        // "01:02:05". 65000 ms has no hours and gives "01 : 05".
                        long sec = millisUntilFinished / 1000;
                        long hrs = sec / 3600;
                        long min = (sec % 3600) / 60;
                        long remSec = sec % 60;
                        String timer;
                        if (hrs > 0)
                            timer = String.format("%02d:%02d:%02d", hrs, min, remSec);
                        else
                            timer = String.format("%02d : %02d", min, remSec);
                        // The arc grows as time runs down. With blockTime 600000 and 150000 ms
                        // left, 360 - 360 × 0.25 gives 270 degrees.
                        setProgressText(360 - 360 * ((float) millisUntilFinished / (float) blockTime), timer);
                    }
                }

                @Override
                public void onFinish() {
                }
            }.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A non-null timer is the sign that startCountdown took its timed path, so only then is
        // the controller hidden as well.
        if (timer != null) {
            timer.cancel();
            controller.hide();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        centerX = getWidth() / 2;
        centerY = getHeight() / 2;
        // The radius comes from the width alone, 10 px less than half of it. The same disc, ring
        // and arc bounds therefore assume a roughly square view.
        radius = centerX - 10;
        canvas.drawCircle(centerX, centerY, radius, fillPaint);
        canvas.drawCircle(centerX, centerY, radius, ringPaint);
        arcBounds.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        canvas.drawArc(arcBounds, -90, sweepAngle, false, accentArcPaint);
        boolean topTextEmpty = topText.equals(""), bottomTextEmpty = bottomText.equals("");
        // With both texts present, the time (bottomText) sits with its baseline 5 px above centre,
        // and the session count (topText) sits just below centre.
        if (!topTextEmpty && !bottomTextEmpty) {
            textPaint.getTextBounds(topText, 0, topText.length(), topTextBounds);
            textPaint.getTextBounds(bottomText, 0, bottomText.length(), bottomTextBounds);
            int xPos = (int) centerX - topTextBounds.width() / 2;
            int yPos = (int) centerY + topTextBounds.height() + 5;
            canvas.drawText(topText, xPos, yPos, textPaint);
            xPos = (int) centerX - bottomTextBounds.width() / 2;
            yPos = (int) centerY - 5;
            canvas.drawText(bottomText, xPos, yPos, textPaint);
        } else {
            // With one text empty, the other is centred vertically using half of its bounds
            // height.
            String text = topTextEmpty ? bottomText : topText;
            textPaint.getTextBounds(text, 0, text.length(), topTextBounds);
            int xPos = (int) centerX - topTextBounds.width() / 2;
            int yPos = (int) centerY + (topTextBounds.height() / 2);
            canvas.drawText(text, xPos, yPos, textPaint);
        }
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldW, int oldH) {
        // Caches the same geometry that onDraw recomputes on each draw.
        centerX = width / 2;
        centerY = height / 2;
        radius = centerX - 10;
        super.onSizeChanged(width, height, oldW, oldH);
    }
}
