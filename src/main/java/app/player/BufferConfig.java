/*
 * Immutable value of four buffer thresholds, with field-by-field equality, a matching hash and a
 * readable text form. copy builds a new instance in which a bitmask picks which fields come from
 * an existing config.
 */
package app.player;

public final class BufferConfig {
  public final int maxBufferMs;
  public final int minBufferMs;
  public final int rebufferPlaybackMs;
  public final int startPlaybackMs;

  /**
   * Arguments go in the order min, max, start, rebuffer, which is not the order the fields are
   * declared in; keep callers to this order.
   */
  public BufferConfig(int i, int i2, int i3, int i4) {
    this.minBufferMs = i;
    this.maxBufferMs = i2;
    this.startPlaybackMs = i3;
    this.rebufferPlaybackMs = i4;
  }

  /** Bits set in i5 take the matching value from bufferConfig instead of the argument. */
  public static BufferConfig copy(
      BufferConfig bufferConfig, int i, int i2, int i3, int i4, int i5) {
    // Example: copy(c, 0, 0, 500, 0, 11) sets bits 1, 2 and 8, so min, max and rebuffer come from
    // c, while bit 4 is clear and startPlaybackMs becomes 500.
    if ((i5 & 1) != 0) {
      i = bufferConfig.minBufferMs;
    }
    if ((i5 & 2) != 0) {
      i2 = bufferConfig.maxBufferMs;
    }
    if ((i5 & 4) != 0) {
      i3 = bufferConfig.startPlaybackMs;
    }
    if ((i5 & 8) != 0) {
      i4 = bufferConfig.rebufferPlaybackMs;
    }
    return new BufferConfig(i, i2, i3, i4);
  }

  @Override
  public final boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof BufferConfig)) {
      return false;
    }
    BufferConfig bufferConfig = (BufferConfig) obj;
    if (this.minBufferMs != bufferConfig.minBufferMs) {
      return false;
    }
    if (this.maxBufferMs != bufferConfig.maxBufferMs) {
      return false;
    }
    if (this.startPlaybackMs != bufferConfig.startPlaybackMs) {
      return false;
    }
    return this.rebufferPlaybackMs == bufferConfig.rebufferPlaybackMs;
  }

  @Override
  public final int hashCode() {
    // Folds the fields in constructor order with multiplier 31, so configs that are equal hash
    // alike; int overflow simply wraps.
    return ((this.minBufferMs * 31 + this.maxBufferMs) * 31 + this.startPlaybackMs) * 31
        + this.rebufferPlaybackMs;
  }

  @Override
  public final String toString() {
    StringBuilder sb = new StringBuilder("BufferConfig(minBufferMs=");
    sb.append(this.minBufferMs);
    sb.append(", maxBufferMs=");
    sb.append(this.maxBufferMs);
    sb.append(", startPlaybackMs=");
    sb.append(this.startPlaybackMs);
    sb.append(", rebufferPlaybackMs=");
    sb.append(this.rebufferPlaybackMs);
    sb.append(")");
    return sb.toString();
  }
}
