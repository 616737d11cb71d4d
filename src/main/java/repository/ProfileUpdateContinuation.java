/*
 * Suspension state for DeviceIdProvider.updateProfile. On every resume the value is saved, label
 * is flagged, and updateProfile is called again with five null arguments and this object.
 */
package repository;

import device.DeviceIdProvider;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ProfileUpdateContinuation extends ContinuationImpl
{
    public final DeviceIdProvider deviceIdProvider;


    /**
     * key, secondKey and thirdKey are not assigned in this class; they give the resumed call three
     * string slots that survive a suspension.
     */
    public String key;


    public String secondKey;


    public String thirdKey;


    public Object result;


    public int label;

    /**
    * Initializes the instance.
    */
    public ProfileUpdateContinuation(final DeviceIdProvider deviceIdProvider, final ContinuationImpl completion)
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
        return this.deviceIdProvider.updateProfile(null, null, null, null, null, this);
    }
}
