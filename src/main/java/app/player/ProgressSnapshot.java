/*
 * An immutable record of playback progress: position, duration, a watched flag and a timestamp,
 * compared by value on all four fields.
 */
package app.player;



public final class ProgressSnapshot {
   public final long duration;
   public final long position;
   public final long timestamp;
   public final boolean watched;

   /**
    * Arguments come as position, duration, watched, timestamp, which differs from the field order
    * above, so check the order at each call.
    */
   public ProgressSnapshot(long position, long duration, boolean watched, long timestamp) {
      this.position = position;
      this.duration = duration;
      this.watched = watched;
      this.timestamp = timestamp;
   }

   @Override
   public final boolean equals(Object other) {
      if (this != other) {
         if (!(other instanceof ProgressSnapshot)) {
            return false;
         }

         ProgressSnapshot that = (ProgressSnapshot) other;
         if (this.position != that.position) {
            return false;
         }

         if (this.duration != that.duration) {
            return false;
         }

         if (this.watched != that.watched) {
            return false;
         }

         if (this.timestamp != that.timestamp) {
            return false;
         }
      }

      return true;
   }

   @Override
   public final int hashCode() {
      int positionHash = Long.hashCode(this.position);
      int durationHash = Long.hashCode(this.duration);
      // 1231 and 1237 are the values Boolean.hashCode gives for true and false. The four field
      // hashes are folded in the order position, duration, watched, timestamp, with multiplier 31.
      int watchedHash = this.watched ? 1231 : 1237;
      int result = (positionHash * 31 + durationHash) * 31 + watchedHash;
      int timestampHash = Long.hashCode(this.timestamp);
      return result * 31 + timestampHash;
   }

   @Override
   public final String toString() {
      // Prints, for example, ProgressSnapshot(pos=5000, dur=60000, isWatched=false,
      // timestamp=1000).
      StringBuilder builder = new StringBuilder("ProgressSnapshot(pos=").append(this.position).append(", dur=").append(this.duration).append(", isWatched=").append(this.watched).append(", timestamp=");
      builder.append(this.timestamp);
      builder.append(")");
      return builder.toString();
   }
}
