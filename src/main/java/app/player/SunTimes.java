/*
 * Fills setMillis, riseMillis and state for a position and a time j in one call. Nothing is
 * returned, so results are read from the fields after computeSunEvent. The method turns j into a
 * fractional day count from a fixed base time, solves for the two crossing times, and maps them
 * back to milliseconds. A cosine outside the open range (-1, 1) means no crossing, and both times
 * are then set to -1.
 */
package app.player;

/** Computes sunset and sunrise around the given time for a latitude and longitude; state is 0 by day, 1 by night. */
public final class SunTimes {
  public static SunTimes instance;
  public long setMillis;
  public long riseMillis;
  public int state;

  public void computeSunEvent(double d, double d2, long j) {
    // The offset from the fixed base time is divided by 8.64E7; the same factor converts the
    // results back further down.
    float f = ((float) (j - 946728000000L)) / 8.64E7f;
    float f3 = 0.01720197f * f + 6.24006f;
    double d4 = f3;
    double d5 = Math.sin(d4) * 0.03341960161924362d + d4;
    double sin3 = Math.sin(2.0f * f3) * 0.00034906598739326d + d5;
    double sin4 =
        Math.sin(f3 * 3.0f) * 5.236000106378924E-6d + sin3 + 1.796593063d + 3.141592653589793d;
    // d2 enters only through d8 = -d2/360, which shifts the rounded day index.
    double d8 = -d2 / 360.0d;
    double round = Math.round((f - 9.0E-4f) - d8) + 9.0E-4f + d8;
    double d9 = Math.sin(d4) * 0.0053d + round;
    double sin6 = Math.sin(2.0d * sin4) * (-0.0069d) + d9;
    double sin7 = Math.sin(sin4);
    double asin = Math.asin(Math.sin(0.4092797040939331d) * sin7);
    double d11 = 0.01745329238474369d * d;
    double sin8 = Math.sin(-0.10471975803375244d) - Math.sin(asin) * Math.sin(d11);
    double cos = sin8 / (Math.cos(asin) * Math.cos(d11));
    // At 1 or above, state becomes 1 with no times; at -1 or below, state becomes 0 with no times.
    if (cos >= 1.0d) {
      this.state = 1;
      this.setMillis = -1L;
      this.riseMillis = -1L;
    } else if (cos <= -1.0d) {
      this.state = 0;
      this.setMillis = -1L;
      this.riseMillis = -1L;
    } else {
      // acos is half the span between the two events, so set and rise sit symmetrically around
      // sin6.
      double acos = (float) (Math.acos(cos) / 6.283185307179586d);
      long round2 = 946728000000L + Math.round((sin6 + acos) * 8.64E7d);
      this.setMillis = round2;
      long round3 = 946728000000L + Math.round((sin6 - acos) * 8.64E7d);
      this.riseMillis = round3;
      // Example: with rise 1000 and set 5000, j = 3000 gives state 0, while j = 6000 or j = 500
      // gives state 1. Equality with either bound also counts as state 1.
      if (round3 >= j || round2 <= j) {
        this.state = 1;
      } else {
        this.state = 0;
      }
    }
  }
}
