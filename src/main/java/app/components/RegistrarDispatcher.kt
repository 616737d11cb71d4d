/*
 * Creates one of several kinds of object, chosen by the integer kind fixed at construction.
 * createComponents maps kind to a registrar call or to a new SubscriberRegistry.
 * findExtractorConstructor maps kind 3 to the FLAC path and any other kind to the MIDI path. apply
 * encodes a session event to UTF-8 bytes the same way for every kind.
 */
package app.components

import android.util.Log

import androidx.lifecycle.ComponentLookup

import factory.ComponentCreator

import com.google.firebase.datatransport.TransportRegistrar
import com.google.firebase.sessions.FirebaseSessionsRegistrar

import config.Configuration

import transport.EventEncoder

import java.lang.reflect.Constructor
import java.lang.reflect.InvocationTargetException

import extractor.MediaExtractor2

import registry.PlaylistSource
import registry.Subscriber
import registry.SubscriberRegistry

import sessions.SessionEvent
import sessions.SessionEvents

/** Encodes session events, looks up optional extractors and creates components selected by [kind]. */
class RegistrarDispatcher(val kind: Int) : EventEncoder,
    ComponentCreator {
    /**
     * The configuration argument is ignored and kind is fixed at 9, which takes the else branch of
     * both when blocks.
     */
    constructor(configuration: Configuration) : this(9)

    /** Looks up the FLAC (kind 3) or MIDI extractor constructor by reflection. */
    @Throws(
        ClassNotFoundException::class,
        IllegalAccessException::class,
        NoSuchMethodException::class,
        InvocationTargetException::class
    )
    /**
     * A missing class or method is not caught here; the exception reaches the caller.
     */
    fun findExtractorConstructor(): Constructor<out MediaExtractor2>? {
        when (this.kind) {
            3 -> {
                val flacLibrary =
                    Class.forName("androidx.media3.decoder.flac.FlacLibrary")
                val method = flacLibrary.getMethod("isAvailable")
                // The method is invoked with a null receiver, so it must be static, and the result
                // arrives as Any?.
                val available = method.invoke(null)
                // Comparing against true means a false, null or non-Boolean result all fall
                // through to returning null.
                if (true == available) {
                    return Class.forName("androidx.media3.decoder.flac.FlacExtractor")
                        .asSubclass(
                            MediaExtractor2::class.java
                        )
                        .getConstructor(Int::class.javaPrimitiveType)
                }
                return null
            }

            else -> {
                return Class.forName("androidx.media3.decoder.midi.MidiExtractor")
                    .asSubclass(
                        MediaExtractor2::class.java
                    )
                    .getConstructor()
            }
        }
    }

    /**
     * The cast throws ClassCastException for anything that is not a SessionEvent. The event is
     * encoded to a string, logged and returned as UTF-8 bytes.
     */
    override fun apply(obj: Any?): Any? {
        val sessionEvent = obj as SessionEvent
        val encoded = SessionEvents.SESSION_EVENT_ENCODER.encode(sessionEvent)
        Log.d("EventGDTLogger", "Session Event: $encoded")
        val bytes = encoded.toByteArray(Charsets.UTF_8)
        return bytes
    }

    override fun createComponents(container: ComponentLookup?): Any? {
        when (this.kind) {
            0 -> {
                return TransportRegistrar.b(container)
            }

            1 -> {
                return TransportRegistrar.a(container)
            }

            2 -> {
                // Only this branch requires a non-null container; `!!` throws NullPointerException
                // when it is null.
                val subscribers =
                    container!!.getSetOf(Subscriber::class.java)
                // Lazily creates the shared instance with double-checked locking.
                var sharedSource = PlaylistSource.instance
                if (sharedSource == null) {
                    synchronized(PlaylistSource::class.java) {
                        // The instance is re-read under the lock because another thread may have
                        // set it between the first check and taking the lock.
                        sharedSource = PlaylistSource.instance
                        if (sharedSource == null) {
                            sharedSource = PlaylistSource(0)
                            PlaylistSource.instance = sharedSource
                        }
                    }
                }
                // Every registry built by kind 2 shares the single PlaylistSource instance.
                return SubscriberRegistry(subscribers, sharedSource)
            }

            10 -> {
                return FirebaseSessionsRegistrar.f(container)
            }

            11 -> {
                return FirebaseSessionsRegistrar.e(container)
            }

            12 -> {
                return FirebaseSessionsRegistrar.d(container)
            }

            13 -> {
                return FirebaseSessionsRegistrar.c(container)
            }

            14 -> {
                return FirebaseSessionsRegistrar.a(container)
            }

            else -> {
                // This branch also covers kinds 3 through 9 and any unlisted value.
                return FirebaseSessionsRegistrar.b(container)
            }
        }
    }
}
