package geometry;

public final class MathUtils {

  /**
   * Returns the float distance between two points.
   *
   * @param aX the x coordinate of the first point
   * @param aY the y coordinate of the first point
   * @param bX the x coordinate of the second point
   * @param bY the y coordinate of the second point
   * @return the euclidean distance between the 2 provided points
   */
  public static float distance(float aX, float aY, float bX, float bY) {
    float xDist = aX - bX;
    float yDist = aY - bY;
    return (float) Math.sqrt(xDist * xDist + yDist * yDist);
  }

  /**
   * Returns the int distance between two points.
   *
   * @param aX the x coordinate of the first point
   * @param aY the y coordinate of the first point
   * @param bX the x coordinate of the second point
   * @param bY the y coordinate of the second point
   * @return the euclidean distance between the 2 provided points
   */
  public static float distance(int aX, int aY, int bX, int bY) {
    int xDist = aX - bX;
    int yDist = aY - bY;
    // The squared sum is computed in int and overflows past Integer.MAX_VALUE, e.g. when both
    // differences are 32768.
    return (float) Math.sqrt(xDist * xDist + yDist * yDist);
  }

  public static int round(float d) {
    // Rounds half away from zero: 2.5 gives 3 and -2.5 gives -3, where Math.round gives -2.
    return (int) (d + (d < 0.0f ? -0.5f : 0.5f));
  }

  public static int sum(int[] values) {
    int result = 0;
    for (int value : values) {
      result += value;
    }
    return result;
  }
}
