/*
 * Continuation for loadPlaylist on the owning repository. A resume stores the value in result,
 * sets the sign bit of label and calls loadPlaylist with two nulls and this object.
 */
package repository;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class PlaylistContinuation extends ContinuationImpl
{
    /**
     * Fixed at construction; every resume goes back to this instance.
     */
    public final XtreamRepository xtreamRepository;


    public Object result;


    public int label;

    /**
    * Initializes the instance.
    */
    public PlaylistContinuation(final XtreamRepository xtreamRepository, final ContinuationImpl completion)
    {
        super(completion);
        this.xtreamRepository = xtreamRepository;
    }

    @Override
    public final Object invokeSuspend(Object result)
    {
        this.result = result;
        // flag the state machine as resumed
        this.label |= 0x80000000;
        return this.xtreamRepository.loadPlaylist(null, null, this);
    }
}
