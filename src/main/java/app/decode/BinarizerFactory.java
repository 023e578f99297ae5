/*
 * Declares binarizing and perspective-warping operations on a BitMatrix and hands out one shared
 * default instance through getInstance. The static clampPoints helper pulls coordinate pairs lying
 * one step outside an image back onto its edge, and throws a DecodeException for pairs further
 * out.
 */
package app.decode;

import barcode.DecodeException;

public abstract class BinarizerFactory {
    private static BinarizerFactory defaultFactory = new DefaultBinarizerFactory();

    public static BinarizerFactory getInstance() {
        return defaultFactory;
    }

    public abstract BitMatrix binarize(BitMatrix sourceMatrix, int startX, int startY, DecodeHints hints);
    public abstract BitMatrix warpPerspective(BitMatrix sourceMatrix, int imageWidth, int imageHeight, float srcX0, float srcY0, float srcX1, float srcY1, float srcX2, float srcY2, float srcX3, float srcY3, float dstX0, float dstY0, float dstX1, float dstY1, float dstX2, float dstY2, float dstX3, float dstY3);


    // Points may lie one step outside the image; clamp those onto the border,
    // scanning from both ends until a point needs no clamping.
    protected static void clampPoints(BitMatrix image, float[] points) throws DecodeException {
        int width = image.getWidth();
        int height = image.getHeight();
        boolean nudged = true;
        // points holds x,y pairs, so i steps by two; the loop stops after the first pair whose x
        // is in range and whose y needed no change, since a clamped y sets nudged again.
        for (int i = 0; i < points.length && nudged; i += 2) {
            int x = (int) points[i];
            int y = (int) points[i + 1];
            // Coordinates are truncated toward zero first: with width 100, x = 100.4 becomes 100
            // and is set to 99, x = -1.5 becomes -1 and is set to 0, x = -0.5 counts as 0 and is
            // left as is, and x = 101 throws.
            if (x < -1 || x > width || y < -1 || y > height) {
                throw DecodeException.create();
            }
            if (x == -1) {
                points[i] = 0.0f;
                nudged = true;
            } else if (x != width) {
                nudged = false;
            } else {
                points[i] = width - 1;
                nudged = true;
            }
            if (y == -1) {
                points[i + 1] = 0.0f;
                nudged = true;
            } else if (y == height) {
                points[i + 1] = height - 1;
                nudged = true;
            }
        }
        nudged = true;
        // The same test runs from the last pair backwards, with nudged reset so at least one pair
        // is checked.
        for (int i2 = points.length - 2; i2 >= 0 && nudged; i2 -= 2) {
            int x2 = (int) points[i2];
            int y2 = (int) points[i2 + 1];
            if (x2 < -1 || x2 > width || y2 < -1 || y2 > height) {
                throw DecodeException.create();
            }
            if (x2 == -1) {
                points[i2] = 0.0f;
                nudged = true;
            } else if (x2 != width) {
                nudged = false;
            } else {
                points[i2] = width - 1;
                nudged = true;
            }
            if (y2 == -1) {
                points[i2 + 1] = 0.0f;
                nudged = true;
            } else if (y2 == height) {
                points[i2 + 1] = height - 1;
                nudged = true;
            }
        }
    }
}
