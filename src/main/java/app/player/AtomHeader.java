/*
 * Holds an atom header's 4-byte type and its size, built either with a non-negative size check or,
 * by read, straight from eight bytes of input.
 */
package app.player;

import app.io.ByteInput;
import app.io.Checks;
import app.io.Sink;

public final class AtomHeader {
   public int type;
   public long size;

   public AtomHeader(int type, long size) {
      Checks.checkArgument(size >= 0L);
      this.type = type;
      this.size = size;
   }

   /**
    * Stores both values as given and skips the size check above; the boolean is not read, and read
    * uses this constructor.
    */
   public AtomHeader(int type, long size, boolean unchecked) {
      this.type = type;
      this.size = size;
   }

   // Reads an 8-byte header: a 4-byte type followed by a 4-byte size.
   public static AtomHeader read(ByteInput input, Sink scratch) {
      input.readFully(scratch.data, 0, 8);
      scratch.setPosition(0);
      int type = scratch.readInt();
      long size = scratch.readInt();
      return new AtomHeader(type, size, false);
   }

   public AtomHeader() {
   }
}
