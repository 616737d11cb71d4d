/*
 * Declares one read operation that takes a chunk source, a count, an untyped buffer and an offset,
 * and returns an int.
 */
package app.search;

import java.io.IOException;

public interface ChunkReader {
    public int read(ChunkSource source, int count, Object buffer, int offset) throws IOException;
}
