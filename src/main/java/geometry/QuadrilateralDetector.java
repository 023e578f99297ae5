package geometry;

import app.decode.b_2;
import z9.i_2;
import z9.o_2;

public final class QuadrilateralDetector {

  private final b_2 image;
  private final int height;
  private final int width;
  private final int left;
  private final int right;
  private final int top;
  private final int bottom;

  public QuadrilateralDetector(b_2 image) throws i_2 {
    // The default start is a box of size 10 centred in the image, with m() used as width and i()
    // as height.
    this(image, 10, (image.m()) / 2, (image.i()) / 2);
  }

  public QuadrilateralDetector(b_2 image, int size, int x, int y) throws i_2 {
    this.image = image;
    height = image.i();
    width = image.m();
    // Odd sizes round down. Size 10 gives halfsize 5, a box from x-5 to x+5, 11 pixels across.
    int halfsize = size / 2;
    left = x - halfsize;
    right = x + halfsize;
    top = y - halfsize;
    bottom = y + halfsize;

    // The starting box must lie fully inside the image; otherwise i_2.a() is thrown.
    if (top < 0 || left < 0 || bottom >= height || right >= width) {
      throw i_2.a();
    }
  }

  /**
   * Grows a square around the start point until its borders hold no black points,
   * then returns the four corner points of the region inside it.
   */
  public o_2[] detect() throws i_2 {
    // These are working copies, so each detect call starts again from the constructor's box.
    int left = this.left;
    int right = this.right;
    int top = this.top;
    int bottom = this.bottom;

    boolean sizeExceeded = false;
    boolean outsideBorder = true;
    boolean foundBorder = false;
    boolean rightFound = false;
    boolean bottomFound = false;
    boolean leftFound = false;
    boolean topFound = false;

    // All four sides are repeated because growing one side lengthens the lines the others scan.
    // The loop ends after a round in which no side moved over black.
    while (outsideBorder) {
      outsideBorder = false;

      // Extend right until we no longer see black pixels on that scan line
      boolean rightBorderNotFound = true;
      // Steps on until the first black line is seen, then keeps going while the line stays black.
      // The edge thus passes any leading white gap and stops just past the black.
      while ((rightBorderNotFound || !rightFound) && right < width) {
        rightBorderNotFound = hasBlackLine(top, bottom, right, false);
        if (rightBorderNotFound) {
          ++right;
          outsideBorder = true;
          rightFound = true;
        } else if (!rightFound) {
          ++right;
        }
      }

      // Reaching the image edge means the region is not enclosed, and detection fails.
      if (right >= width) {
        sizeExceeded = true;
        break;
      }

      // Extend bottom until we no longer see black pixels on that scan line
      boolean bottomBorderNotFound = true;
      while ((bottomBorderNotFound || !bottomFound) && bottom < height) {
        bottomBorderNotFound = hasBlackLine(left, right, bottom, true);
        if (bottomBorderNotFound) {
          ++bottom;
          outsideBorder = true;
          bottomFound = true;
        } else if (!bottomFound) {
          ++bottom;
        }
      }

      if (bottom >= height) {
        sizeExceeded = true;
        break;
      }

      // Extend left until we no longer see black pixels on that scan line
      boolean leftBorderNotFound = true;
      while ((leftBorderNotFound || !leftFound) && left >= 0) {
        leftBorderNotFound = hasBlackLine(top, bottom, left, false);
        if (leftBorderNotFound) {
          --left;
          outsideBorder = true;
          leftFound = true;
        } else if (!leftFound) {
          --left;
        }
      }

      if (left < 0) {
        sizeExceeded = true;
        break;
      }

      // Extend top until we no longer see black pixels on that scan line
      boolean topBorderNotFound = true;
      while ((topBorderNotFound || !topFound) && top >= 0) {
        topBorderNotFound = hasBlackLine(left, right, top, true);
        if (topBorderNotFound) {
          --top;
          outsideBorder = true;
          topFound = true;
        } else if (!topFound) {
          --top;
        }
      }

      if (top < 0) {
        sizeExceeded = true;
        break;
      }

      if (outsideBorder) {
        foundBorder = true;
      }
    }

    if (sizeExceeded || !foundBorder) {
      throw i_2.a();
    }

    // The final box width bounds the diagonal scans from each corner.
    int maxSize = right - left;

    o_2 z = null;
    // Diagonals of growing length cut across the bottom-left corner, so the first hit is the black
    // point nearest that corner.
    for (int i = 1; z == null && i < maxSize; i++) {
      z = findBlackPoint(left, bottom - i, left + i, bottom);
    }

    if (z == null) {
      throw i_2.a();
    }

    o_2 t = null;
    for (int i = 1; (t == null) && (i < maxSize); i++) {
      t = findBlackPoint(left, top + i, left + i, top);
    }

    if (t == null) {
      throw i_2.a();
    }

    o_2 x = null;
    for (int i = 1; x == null && i < maxSize; i++) {
      x = findBlackPoint(right, top + i, right - i, top);
    }

    if (x == null) {
      throw i_2.a();
    }

    o_2 y = null;
    for (int i = 1; y == null && i < maxSize; i++) {
      y = findBlackPoint(right, bottom - i, right - i, bottom);
    }

    if (y == null) {
      throw i_2.a();
    }

    // buildCorners receives bottom-right as z, bottom-left as t, top-right as x and top-left as y.
    return buildCorners(y, z, x, t);
  }

  private o_2[] buildCorners(
      o_2 z,
      o_2 t,
      o_2 x,
      o_2 y) {
    float zX = z.c();
    float zY = z.d();
    float tX = t.c();
    float tY = t.d();
    float xX = x.c();
    float xY = x.d();
    float yX = y.c();
    float yY = y.d();

    // Each point is shifted by one pixel in x and y. The signs depend on whether z lies left of
    // the image's horizontal centre.
    if (zX < width / 2.0f) {
      return new o_2[] {
              new o_2(yX - 1, yY + 1),
              new o_2(tX + 1, tY + 1),
              new o_2(xX - 1, xY - 1),
              new o_2(zX + 1, zY - 1)
      };
    } else {
      return new o_2[] {
              new o_2(yX + 1, yY + 1),
              new o_2(tX + 1, tY - 1),
              new o_2(xX - 1, xY + 1),
              new o_2(zX - 1, zY - 1)
      };
    }
  }

  /**
   * Determines whether a segment contains a black point
   *
   * @param startY y to start reading pixels at
   * @param endY y to stop reading pixels at
   * @param x the fixed coordinate of the segment
   * @param startEnd if true, we're scanning left-right, instead of up-down
   * @return true if the segment does contain a black point
   */
  private boolean hasBlackLine(int startY, int endY, int x, boolean startEnd) {
    // The loop variable is the first argument of e when startEnd is true and the second when
    // false. Both ends are inclusive.
    if (startEnd) {
      for (int y = startY; y <= endY; y++) {
        if (image.e(y, x)) {
          return true;
        }
      }
    } else {
      for (int xx = startY; xx <= endY; xx++) {
        if (image.e(x, xx)) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Walks from the first point toward the second one and returns the first black point met.
   *
   * @param ax coordinate of first point
   * @param ay coordinate of first point
   * @param bx coordinate of second point
   * @param by coordinate of second point
   * @return the black point, or null if there is none.
   */
  private o_2 findBlackPoint(float ax, float ay, float bx, float by) {
    // The step count is the rounded length, so each step advances about one pixel. Example: (0,5)
    // to (5,0) has length 7.07, giving 7 steps of about (0.71, -0.71).
    int distance = MathUtils.round(MathUtils.distance(ax, ay, bx, by));
    float distX = (bx - ax) / distance;
    float distY = (by - ay) / distance;
    // The end point itself is never tested. A zero length gives no steps and returns null.
    for (int i = 0; i < distance; i++) {
      int xx = MathUtils.round(ax + i * distX);
      int yy = MathUtils.round(ay + i * distY);
      if (image.e(xx, yy)) {
        return new o_2(xx, yy);
      }
    }
    return null;
  }
}
