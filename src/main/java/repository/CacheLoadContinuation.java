/*
 * Saved state for EpgRepository.loadCache. Each resume records the value in result, flags label
 * and calls loadCache again on the owning repository, with this object as its continuation.
 */
package repository;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class CacheLoadContinuation extends ContinuationImpl
{
    public final EpgRepository epgRepository;


    public String key;


    public Object result;


    public int label;

    /**
    * Initializes the instance.
    */
    public CacheLoadContinuation(final EpgRepository epgRepository, final ContinuationImpl completion)
    {
        super(completion);
        this.epgRepository = epgRepository;
    }

    @Override
    public final Object invokeSuspend(Object result)
    {
        this.result = result;
        // flag the state machine as resumed
        this.label |= 0x80000000;
        // Passes null for the key, so on this path no key reaches loadCache through its parameter;
        // the key field is where a value can be kept.
        return this.epgRepository.loadCache(null, this);
    }
}
