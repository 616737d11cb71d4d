/*
 * Continuation for EpgRepository.login. invokeSuspend keeps the value, flags label and calls login
 * again on the same repository with a null first argument and this object.
 */
package repository;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class LoginContinuation extends ContinuationImpl
{
    public final EpgRepository epgRepository;


    /**
     * Unassigned here; a string slot the resumed call can keep.
     */
    public String key;


    public Object result;


    public int label;

    /**
    * Initializes the instance.
    */
    public LoginContinuation(final EpgRepository epgRepository, final ContinuationImpl completion)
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
        return this.epgRepository.login(null, this);
    }
}
