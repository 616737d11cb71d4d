/*
 * Saved state for DeviceIdProvider.openSession. It resumes by recording the value, flagging label
 * and calling openSession with a null argument and this continuation.
 */
package repository;

import device.DeviceIdProvider;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SessionContinuation extends ContinuationImpl
{
    public final DeviceIdProvider deviceIdProvider;


    /**
     * Unassigned here; lets the resumed call keep a string across a suspension.
     */
    public String key;


    public Object result;


    public int label;

    /**
    * Initializes the instance.
    */
    public SessionContinuation(final DeviceIdProvider deviceIdProvider, final ContinuationImpl completion)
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
        return this.deviceIdProvider.openSession(null, this);
    }
}
