/*
 * Suspending lambda, taking a scope, that writes an IptvCache through the EPG repository's
 * iptvRepository. It is built with the repository, the cache and a variant. invoke makes a fresh
 * copy bound to the caller's continuation via create, runs it with Unit and returns Unit. In both
 * variants invokeSuspend makes the same writeCacheFile call directly and never returns the
 * suspended marker, so the write has finished when invoke returns.
 */
package repository;

import com.renvalor.debridxtreamiptv.data.model.IptvCache;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class IptvCacheSaveLambda extends SuspendLambda implements Function2
{
    /**
     * Kept through create: 0 stays 0 and any other value becomes 1, though both paths write the
     * cache the same way.
     */
    public final int variant;

    public final EpgRepository epgRepository;

    /**
     * The data to write, captured at construction and passed unchanged to each copy made by
     * create.
     */
    public final IptvCache cache;

    /**
    * Initializes the instance.
    */
    public IptvCacheSaveLambda(final EpgRepository epgRepository, final IptvCache cache, final Continuation continuation, final int variant)
    {
        // Arity 2: the scope plus the continuation supplied by the caller.
        super(2, continuation);
        this.variant = variant;
        this.epgRepository = epgRepository;
        this.cache = cache;
    }

    /**
    * Creates a copy of this lambda bound to the given continuation.
    */
    @Override
    public final Continuation create(final Object o, final Continuation continuation)
    {
        // Each copy must carry the cache, because invokeSuspend reads it from the field; the scope
        // argument is dropped.
        switch (this.variant) {
            case 0: {
                final IptvCache cache = this.cache;
                return new IptvCacheSaveLambda(this.epgRepository, cache, continuation, 0);
            }
            default: {
                final IptvCache cache = this.cache;
                return new IptvCacheSaveLambda(this.epgRepository, cache, continuation, 1);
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
                final IptvCacheSaveLambda iptvCacheSaveLambda = (IptvCacheSaveLambda) this.create(coroutineScope, continuation);
                final Unit instance = Unit.INSTANCE;
                // The return value of invokeSuspend is discarded; the lambda's result is Unit
                // either way.
                iptvCacheSaveLambda.invokeSuspend(instance);
                return instance;
            }
            default: {
                final IptvCacheSaveLambda iptvCacheSaveLambda = (IptvCacheSaveLambda) this.create(coroutineScope, continuation);
                final Unit instance = Unit.INSTANCE;
                iptvCacheSaveLambda.invokeSuspend(instance);
                return instance;
            }
        }
    }

    @Override
    public final Object invokeSuspend(final Object o)
    {
        final int variant = this.variant;
        final Unit instance = Unit.INSTANCE;
        final IptvCache cache = this.cache;
        final EpgRepository epgRepository = this.epgRepository;
        switch (variant) {
            case 0: {
                final CoroutineSingletons coroutineSuspended = CoroutineSingletons.COROUTINE_SUSPENDED;
                // Rethrows if the resume value is a failed Result, so no write happens after an
                // upstream failure.
                ResultKt.throwOnFailure(o);
                // An exception thrown by writeCacheFile is not caught here and reaches whoever
                // invoked the lambda.
                epgRepository.iptvRepository.writeCacheFile(cache);
                return instance;
            }
            default: {
                final CoroutineSingletons coroutineSuspended = CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultKt.throwOnFailure(o);
                epgRepository.iptvRepository.writeCacheFile(cache);
                return instance;
            }
        }
    }
}
