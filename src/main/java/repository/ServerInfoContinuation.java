/*
 * Continuation for DeviceIdProvider.fetchServerInfo. Each resume saves the delivered value, sets
 * the sign bit of label and calls fetchServerInfo on the same provider with a null argument and
 * this object.
 */
package repository;

import device.DeviceIdProvider;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ServerInfoContinuation extends ContinuationImpl
{
    public final DeviceIdProvider deviceIdProvider;


    public Object result;


    /**
     * Resume point, with the flag bit set on each resume.
     */
    public int label;

    /**
    * Initializes the instance.
    */
    public ServerInfoContinuation(final DeviceIdProvider deviceIdProvider, final ContinuationImpl completion)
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
        return this.deviceIdProvider.fetchServerInfo(null, this);
    }
}
