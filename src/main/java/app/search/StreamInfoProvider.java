/*
 * Factory that creates, on each call, a new ApiSource holding OK status and the stream source
 * given at construction.
 */
package app.search;

import app.home.ApiSource;
import app.rpc.Status;
import app.rpc.StreamInfoFactory;

public final class StreamInfoProvider extends StreamInfoFactory {
    public final StreamSource source;
    public StreamInfoProvider(StreamSource source) {
        this.source = source;
    }

    @Override
    public final ApiSource newStreamInfo() {
        return new ApiSource(Status.OK, source);
    }
}
