/*
 * Continuation for DeviceIdProvider.syncProvider, which takes only the continuation. invokeSuspend
 * keeps the delivered value, sets the top bit of label and calls syncProvider(this) on the same
 * provider.
 */
package repository;

import device.DeviceIdProvider;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ProviderSyncContinuation extends ContinuationImpl
{
    public final DeviceIdProvider deviceIdProvider;


    public Object result;


    /**
     * Resume point, with 0x80000000 ORed in on each resume.
     */
    public int label;

    /**
    * Initializes the instance.
    */
    public ProviderSyncContinuation(final DeviceIdProvider deviceIdProvider, final ContinuationImpl completion)
    {
        super(completion);
        this.deviceIdProvider = deviceIdProvider;
    }

    @Override
    public final Object invokeSuspend(Object result)
    {
        this.result = result;
        // flag the state machine as resumed
        this.label |= 0x80000000;
        return this.deviceIdProvider.syncProvider(this);
    }
}
