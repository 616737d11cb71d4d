/*
 * Immutable snapshot of total, used and available memory in megabytes together with a pressure
 * level. equals, hashCode and toString all cover the same four fields, so two snapshots with equal
 * figures and the same level compare equal and hash alike.
 */
package memory;

public final class MemoryUsage {
    public final long totalMemoryMB;

    public final long usedMemoryMB;

    public final long availableMemoryMB;

    public final MemoryLevel pressureLevel;

    public MemoryUsage(long totalMemoryMB, long usedMemoryMB, long availableMemoryMB, MemoryLevel pressureLevel) {
        this.totalMemoryMB = totalMemoryMB;
        this.usedMemoryMB = usedMemoryMB;
        this.availableMemoryMB = availableMemoryMB;
        this.pressureLevel = pressureLevel;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MemoryUsage)) return false;
        MemoryUsage that = (MemoryUsage) o;
        if (totalMemoryMB != that.totalMemoryMB) return false;
        if (usedMemoryMB != that.usedMemoryMB) return false;
        if (availableMemoryMB != that.availableMemoryMB) return false;
        // The level is compared by reference, so equal levels must be the same instance.
        return pressureLevel == that.pressureLevel;
    }

    @Override
    public int hashCode() {
        // Folds each long's upper 32 bits into its lower 32 bits before the usual 31-multiplier
        // combination.
        int result = (int) (totalMemoryMB ^ (totalMemoryMB >>> 32));
        result = 31 * result + (int) (usedMemoryMB ^ (usedMemoryMB >>> 32));
        result = 31 * result + (int) (availableMemoryMB ^ (availableMemoryMB >>> 32));
        // Throws NullPointerException if pressureLevel is null, although equals accepts a null
        // level.
        result = 31 * result + pressureLevel.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "MemoryUsage(totalMemoryMB=" + totalMemoryMB + ", usedMemoryMB=" + usedMemoryMB +
               ", availableMemoryMB=" + availableMemoryMB + ", pressureLevel=" + pressureLevel + ")";
    }
}
