/*
 * Wraps one of two reads from the EPG repository as a suspending lambda that takes a scope.
 * Variant 0 returns the result of iptvRepository.readCacheFile, and any other variant returns
 * localSource.load. invoke builds a fresh copy through create and runs it with Unit. Because
 * invokeSuspend never returns the suspended marker, the read runs inline and its value becomes the
 * lambda's result.
 */
package repository;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class CacheRefreshLambda extends SuspendLambda implements Function2
{
    /**
     * Selects the read: 0 for the IPTV cache file, anything else for the local source. create
     * turns any non-zero value into 1, so variant 7 is copied as 1 and behaves the same.
     */
    public final int variant;

    public final EpgRepository epgRepository;

    /**
    * Initializes the instance.
    */
    public CacheRefreshLambda(final EpgRepository epgRepository, final Continuation continuation, final int variant)
    {
        // Arity 2 matches Function2: the scope and the continuation.
        super(2, continuation);
        this.variant = variant;
        this.epgRepository = epgRepository;
    }

    /**
    * Creates a copy of this lambda bound to the given continuation.
    */
    @Override
    public final Continuation create(final Object o, final Continuation continuation)
    {
        // The scope argument is ignored; only the repository, the variant and the new continuation
        // go into the copy.
        switch (this.variant) {
            case 0: {
                return new CacheRefreshLambda(this.epgRepository, continuation, 0);
            }
            default: {
                return new CacheRefreshLambda(this.epgRepository, continuation, 1);
            }
        }
    }

    @Override
    public final Object invoke(final Object arg, final Object arg1)
    {
        final int variant = this.variant;
        final CoroutineScope coroutineScope = (CoroutineScope) arg;
        final Continuation continuation = (Continuation) arg1;
        switch (variant) {
            case 0: {
                return ((CacheRefreshLambda) this.create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
            }
            default: {
                return ((CacheRefreshLambda) this.create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
            }
        }
    }

    @Override
    public final Object invokeSuspend(final Object o)
    {
        final int variant = this.variant;
        final EpgRepository epgRepository = this.epgRepository;
        switch (variant) {
            case 0: {
                final CoroutineSingletons coroutineSuspended = CoroutineSingletons.COROUTINE_SUSPENDED;
                // Rethrows if the value handed in is a failed Result, so an upstream error
                // surfaces before any read starts.
                ResultKt.throwOnFailure(o);
                return epgRepository.iptvRepository.readCacheFile();
            }
            default: {
                final CoroutineSingletons coroutineSuspended = CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultKt.throwOnFailure(o);
                return epgRepository.localSource.load();
            }
        }
    }
}
