/*
 * nextInt shifts the five state words down one place and mixes the oldest and newest into a new
 * last word. It then adds a counter that advances by 362437 on every call. The state words are
 * seeded from ThreadLocalRandom, while the counter starts at 0.
 */
package util.random;

import java.io.Serializable;
import java.util.concurrent.ThreadLocalRandom;

// Xorshift generator over five words of state plus a Weyl counter.
public final class XorShiftRandom extends BaseRandom implements Serializable {

  public int counter;

  public int state0;

  public int state1;

  public int state2;

  public int state3;

  public int state4;

  @Override
  public final int nextBits(int bits) {
    int next = this.nextInt();
    int shift = 32 - bits;
    // (-bits) >> 31 is all ones for positive bits and 0 otherwise, so nextBits(0) returns 0 even
    // though the shift of 32 wraps to 0. Example: bits 8 gives shift 24, which keeps the top 8
    // bits of nextInt.
    return next >>> shift & (-bits) >> 31;
  }

  @Override
  public final int nextInt() {
    int first = this.state0;
    int mixed = first ^ first >>> 2;
    this.state0 = this.state1;
    this.state1 = this.state2;
    this.state2 = this.state3;
    int last = this.state4;
    this.state3 = last;
    int next = mixed ^ mixed << 1 ^ last ^ last << 4;
    this.state4 = next;
    // The counter wraps on int overflow, which is harmless for its role as an added offset.
    int count = this.counter + 362437;
    this.counter = count;
    return count + next;
  }

  public XorShiftRandom() {
    super(0);
    ThreadLocalRandom seeder = ThreadLocalRandom.current();
    this.state0 = seeder.nextInt();
    this.state1 = seeder.nextInt();
    this.state2 = seeder.nextInt();
    this.state3 = seeder.nextInt();
    this.state4 = seeder.nextInt();
  }
}
