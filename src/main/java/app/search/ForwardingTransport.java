/*
 * Implements the transport interface by sending shutdown, start, shutdownNow and getAttributes to
 * a delegate that a subclass supplies. The toString output tags the object with that delegate.
 */
package app.search;

import app.rpc.Attributes;
import app.rpc.Status;
import app.text.ToStringHelper;
import app.utils.AppHelpers;

public abstract class ForwardingTransport implements GradientShader {
    /**
     * Called again on every forwarded method, so a subclass may return a different delegate over
     * time.
     */
    public abstract GradientShader getDelegate();

    @Override
    public void shutdown(Status status) {
        getDelegate().shutdown(status);
    }

    @Override
    public final Runnable start(TransportListener listener) {
        return getDelegate().start(listener);
    }

    @Override
    public void shutdownNow(Status status) {
        getDelegate().shutdownNow(status);
    }

    @Override
    public final Attributes getAttributes() {
        return getDelegate().getAttributes();
    }

    @Override
    public final String toString() {
        ToStringHelper toStringHelper = AppHelpers.createTagFor(this);
        toStringHelper.add(getDelegate(), "delegate");
        return toStringHelper.toString();
    }
}
