/*
 * Gathers helpers shared across the app: starting a FirebaseAuth flow with reCAPTCHA, running
 * blocks on a database inside the right coroutine context, binding SQLite arguments, turning
 * SVG-style path data into nodes and a Path, reading Kotlin built-ins metadata, parsing content
 * types and loading posters into an ImageView. Most of it is static companion code that calls
 * other companion members, such as the transaction helpers that go through runWithConnection and
 * resolveContext, or the path parser that trims its buffer with resizeFloatArray. The abstract
 * class leaves runTask and the buffer-level decode to subclasses. The mutable logLevel field
 * controls both doLog and isDebugEnabled.
 */
package app.utils

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Path
import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import android.system.Os
import android.util.Log
import android.view.Display
import android.widget.ImageView

import com.debridxtream.tv.R
import com.google.android.gms.common.internal.h0_2
import com.google.android.gms.internal.firebase_auth_api.zzafn
import com.google.android.gms.tasks.Task
import com.google.android.recaptcha.RecaptchaAction
import com.google.firebase.auth.FirebaseAuth
import com.renvalor.debridxtreamiptv.data.debrid.model.TmdbImageUrl

import app.annotations.AnnotationEntry
import app.annotations.AnnotationSet
import app.binary.ClampUtil
import app.builtinnames.BuiltinNames
import app.builtins.BuiltInsFragment
import app.builtinsmeta.BuiltInsExtensions
import app.builtinsmeta.BuiltInsVersion
import app.cache.CachePolicies
import app.checks.Checks
import app.compat.ContextCompatChecks
import app.decoder.MetadataInput
import app.decoding.EntryDecoder
import app.descriptors.ClassRef
import app.descriptors.FilterState
import app.descriptors.ModuleRef
import app.display.CornerInfo
import app.enums.EnumEntryList
import app.http.ContentType
import app.images.getAbbreviatedImageUrl
import app.kmetadata.NameTable
import app.kmetadata.VersionNumber
import app.loglevel.LogLevels
import app.logtag.LogTag
import app.media.CodeUtils
import app.media.ImageLoadListener
import app.metadata.Notice
import app.naming.DescriptorNames
import app.names.ClassIdentifier
import app.names.QualifiedName
import app.names.SimpleName
import app.outcome.ResultError
import app.outcome.ResultSuccess
import app.parcel.ParcelableModel
import app.pathdata.EpisodeItem2
import app.proto.PosterRequest
import app.proto.ProtoChecks
import app.proto.ProtoExtensionRegistry
import app.proto.ProtoInputStream
import app.proto.ProtoMessage
import app.protos.PackageFragmentProto
import app.resolve.DescriptorChecks
import app.room.DetailFragment
import app.room.PlayerActivity2
import app.roomtx.StreamGrouper
import app.settings2.CredentialsPrefs
import app.sqlite.DbConnection
import app.sqlitebind.BindableStatement
import app.state.SharedState
import app.storage.StorageHandle
import app.summary.SummaryHolder
import app.tasks.TaskContinuation
import app.tracing.TraceScope
import app.tracing.TraceSinks
import app.transform.CenterCropping
import app.transform.GuideFragment
import app.transition.CrossFade
import app.types.TypeModel

import java.io.InputStream
import java.nio.ByteBuffer
import java.util.Locale
import java.util.concurrent.CancellationException

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext

import kotlinx.coroutines.withContext

/**
 * Subclasses supply runTask, which starts the token-less branch of callWithRecaptcha, and the
 * two-argument decode; the one-argument decode only checks the buffer layout before calling it.
 */
abstract class AppHelpers : EntryDecoder {

    /**
     * Chooses one of two task chains. If auth.h() returns a user whose c value, read as zzafn,
     * passes the "EMAIL_PASSWORD_PROVIDER" check, it starts user.F0 and chains the shared
     * continuation and then a SummaryHolder that holds the user. In every other case it starts
     * runTask(null) and chains a SummaryHolder whose action, auth, email and continuation are set
     * field by field. The shared continuation always has this instance as its owner.
     */
    fun callWithRecaptcha(auth: FirebaseAuth, email: String?, action: RecaptchaAction): Task<*> {
        val fallback = TaskContinuation(24, false)
        fallback.owner = this
        val user = auth.h()
        if (user != null) {
            // A null c becomes null here and leads to the token-less branch; a non-null value of
            // any other type throws ClassCastException.
            val response = user.c as zzafn?
            if (response != null && response.zzb("EMAIL_PASSWORD_PROVIDER")) {
                val task = user.F0(email, false, action)
                val next = SummaryHolder(email, user, action, fallback, 14)
                // The order is fixed: the continuation gets the result of F0 before the
                // SummaryHolder sees it.
                return task.continueWithTask(fallback).continueWithTask(next)
            }
        }
        // No email/password provider: run without a token first
        val task = runTask(null)
        // This holder is made without a user, so the fields it needs are set below before it goes
        // into the chain.
        val next = SummaryHolder('\u0000', 13)
        next.action = action
        next.auth = auth
        next.email = email
        next.continuation = fallback
        return task.continueWithTask(next)
    }

    /**
     * The buffer must be at position 0 and backed by an accessible array with offset 0, or
     * Checks.checkArgument fails before the subclass decode runs; a null data value throws
     * NullPointerException at the !! first.
     */
    override fun decode(inputBuffer: MetadataInput): Notice? {
        val buffer = inputBuffer.data!!
        Checks.checkArgument(buffer.position() == 0 && buffer.hasArray() && buffer.arrayOffset() == 0)
        return decode(inputBuffer, buffer)
    }

    abstract fun runTask(token: String?): Task<*>

    abstract fun decode(inputBuffer: MetadataInput, buffer: ByteBuffer): Notice?

    companion object {

        const val NONE = 0

        // LogLevels.ordinal compares this against each call in doLog, so calls whose level has a
        // lower ordinal are dropped, and isDebugEnabled reads it too.
        @JvmField
        var logLevel = 2

        @JvmField
        var thread: Thread? = null

        @JvmField
        var sharedState: SharedState? = null

        // Builds the identifier from the qualified name at index together with the table's flag
        // saying whether that name is local.
        @JvmStatic
        fun NameTable.getClassId(index: Int): ClassIdentifier {
            return ClassIdentifier.fromString(getQualifiedClassName(index), isLocalClassName(index))
        }

        // Picks the coroutine context for database work. In compatibility mode, a PlayerActivity2
        // element already in the caller's context takes priority and its dispatcher is added to
        // the database scope's context. If there is none, inTransaction selects
        // db.transactionContext, and otherwise the plain scope context is used. Outside
        // compatibility mode the current scope's context is always returned and inTransaction has
        // no effect.
        @JvmStatic
        suspend fun resolveContext(db: DetailFragment, inTransaction: Boolean): CoroutineContext {
            if (db.inCompatibilityMode()) {
                val element = coroutineContext[PlayerActivity2]
                if (element != null) {
                    return db.coroutineScope.coroutineContext.plus(element.dispatcher)
                }
                if (inTransaction) {
                    return db.transactionContext
                }
                return db.coroutineScope.coroutineContext
            }
            return db.currentCoroutineScope().coroutineContext
        }

        // Reads the string at index and lets SimpleName.guessByFirstCharacter classify it.
        @JvmStatic
        fun NameTable.readFqName(index: Int): SimpleName {
            return SimpleName.guessByFirstCharacter(getString(index))
        }

        // Returns null below API 31, where Display.getRoundedCorner does not exist, and also when
        // the display reports no corner for that position.
        @JvmStatic
        fun getRoundedCorner(display: Display, position: Int): CornerInfo? {
            if (Build.VERSION.SDK_INT >= 31) {
                val roundedCorner = display.getRoundedCorner(position)
                if (roundedCorner != null) {
                    // Positions 0 to 3 pass through unchanged; the when only rejects other values,
                    // so for example a raw 4 throws IllegalArgumentException.
                    val cornerPosition = when (val rawPosition = roundedCorner.position) {
                        0 -> 0
                        1 -> 1
                        2 -> 2
                        3 -> 3
                        else -> throw IllegalArgumentException("Invalid position: $rawPosition")
                    }
                    val radius = roundedCorner.radius
                    val center = roundedCorner.center
                    return CornerInfo(cornerPosition, radius, center)
                }
            }
            return null
        }

        // Uses the set's own findAnnotation member rather than the companion function of the same
        // name below.
        @JvmStatic
        fun hasAnnotation(annotations: AnnotationSet, fqName: QualifiedName): Boolean {
            return annotations.findAnnotation(fqName) != null
        }

        // Returns true only when logLevel's ordinal is 0 or lower, which is also the ordinal that
        // doLog sends to Log.i.
        @JvmStatic
        fun isDebugEnabled(): Boolean {
            return LogLevels.ordinal(logLevel) <= 0
        }

        // On API 24 and above this returns ContextCompatChecks.isUserUnlocked(context); on older
        // releases it always returns true.
        @JvmStatic
        fun isMeteredConnection(context: Context): Boolean {
            if (Build.VERSION.SDK_INT >= 24) {
                return ContextCompatChecks.isUserUnlocked(context)
            }
            return true
        }

        @JvmStatic
        fun ImageView.loadPosterImage(posterPath: String?) {
            // A null result from resolveImageUrl becomes an empty string, and an empty final URL
            // later shows the placeholder instead of making a request.
            val resolvedUrl = CodeUtils.resolveImageUrl(posterPath) ?: ""
            // Relative TMDB paths are expanded unless a server is configured to serve them
            val finalTmdbImageUrl = if (resolvedUrl.startsWith("http") ||
                !resolvedUrl.startsWith("/") ||
                (posterPath == null || !posterPath.contains("tmdb", true)) &&
                (posterPath == null || !posterPath.startsWith("/") ||
                        CodeUtils.baseUrl.length > 0 && CodeUtils.username.length > 0 && CodeUtils.password.length > 0)
            ) {
                resolvedUrl
            } else {
                // Only a resolved URL that starts with "/" and not with "http" reaches this
                // branch, and only when posterPath contains "tmdb" or starts with "/" while base
                // URL, username or password is empty. Example: "/p.jpg" with an empty username
                // becomes the w500 poster URL, but with all three credentials set it stays
                // "/p.jpg".
                TmdbImageUrl.getPosterUrl(resolvedUrl, "w500")
            }

            Log.d("GlideDiagnostics", "Loading image: input=${posterPath.getAbbreviatedImageUrl()}, resolved=${resolvedUrl.getAbbreviatedImageUrl()}, final=${finalTmdbImageUrl.getAbbreviatedImageUrl()}, base=${CodeUtils.baseUrl.getAbbreviatedImageUrl()}")

            // The null check covers a null return from getPosterUrl, and the length check covers
            // the empty string produced when resolution failed.
            if (finalTmdbImageUrl != null && finalTmdbImageUrl.length != 0) {
                // Create a rounded corner transformation
                val cornerRadius = (12 * resources.displayMetrics.density).toInt()

                // The radius above is 12 dp in pixels, truncated by toInt: 24 at density 2.0 and
                // 31 at 2.625 (from 31.5).
                com.bumptech.glide.c_2.e(context)
                    .n(finalTmdbImageUrl)
                    .e(CachePolicies.standard)
                    .p(R.drawable.tv_card_placeholder) // loading
                    .i(R.drawable.tv_card_placeholder) // error - placeholder
                    .B(CenterCropping(), GuideFragment(cornerRadius)) // apply rounded corners
                    .N(CrossFade.withCrossFade()) // smooth fade between images
                    .L(ImageLoadListener(finalTmdbImageUrl, 2)) // track diagnostics
                    .J(this)
                // Returning here stops the placeholder below from replacing the image view's
                // content after the request has started.
                return
            }
            setImageResource(R.drawable.tv_card_placeholder)
        }

        /**
         * Runs [block] on a database connection, blocking the calling thread.
         */
        @JvmStatic
        fun <R> performInTransaction(
            db: DetailFragment,
            isReadOnly: Boolean,
            inTransaction: Boolean,
            block: (DbConnection) -> R
        ): R {
            // The main-thread assertion runs before any transaction state is read, so a blocking
            // call from the UI thread fails first.
            db.assertNotMainThread()
            // This only throws in compatibility mode, when no transaction is open from this
            // caller's view but a suspending transaction id is still set.
            if (db.inCompatibilityMode() && !db.inTransaction() && db.suspendingTransactionId.get() != null) {
                // The open transaction was inherited by a different coroutine so accessing the
                // database is no longer allowed.
                throw IllegalStateException("Cannot access database on a different coroutine context inherited from a suspending transaction.")
            }
            return com.bumptech.glide.d_2.D { runWithConnection(db, isReadOnly, inTransaction, block) }
        }

        // In compatibility mode the block runs through StreamGrouper.runInTransactionContext;
        // otherwise it just runs under withContext in the current scope's context.
        @JvmStatic
        suspend fun <R> runInTransaction(db: DetailFragment, block: suspend () -> R): R {
            if (db.inCompatibilityMode()) {
                return StreamGrouper.runInTransactionContext(db) { block() }
            }
            return withContext(db.currentCoroutineScope().coroutineContext) { block() }
        }

        // Shared by performInTransaction and other callers to get a connection and run a block on
        // it.
        @JvmStatic
        suspend fun <R> runWithConnection(
            db: DetailFragment,
            isReadOnly: Boolean,
            inTransaction: Boolean,
            block: (DbConnection) -> R
        ): R {
            // When a compatibility-mode database is open and already inside a transaction, the
            // block runs on the caller's context with no context switch.
            if (db.inCompatibilityMode() && db.isOpen() && db.inTransaction()) {
                return db.useConnection(isReadOnly) { connection -> block(connection) }
            }
            // inTransaction only changes the chosen context in compatibility mode, and only when
            // the caller's context has no PlayerActivity2 element.
            val context = resolveContext(db, inTransaction)
            return withContext(context) {
                db.useConnection(isReadOnly) { connection -> block(connection) }
            }
        }

        /**
         * Writes the stack trace of [error] to the current thread's trace track and rethrows it.
         */
        @JvmStatic
        @Throws(Throwable::class)
        fun traceException(scope: TraceScope, error: Throwable) {
            // Always ends by throwing error, so it never returns normally and a caller using it in
            // a catch block still propagates the original exception.
            val tracer = scope.tracer
            val currentThread = Thread.currentThread()
            val id = currentThread.id
            var track = tracer.currentTrack
            val previousTrack = tracer.previousTrack
            // The current track is reused if it belongs to this thread, otherwise the previous
            // track if that one does. Only when neither matches is a new track made from the
            // thread name, its Java id and the kernel id from Os.gettid; the old current track
            // then moves into previousTrack. Reusing previousTrack does not change currentTrack.
            if (track == null || track.threadId != id) {
                if (previousTrack != null && previousTrack.threadId == id) {
                    track = previousTrack
                } else {
                    val tid = Os.gettid().toLong()
                    track = tracer.newThreadTrack(currentThread.name, id, tid)
                    tracer.previousTrack = tracer.currentTrack
                    tracer.currentTrack = track
                }
            }
            // Each frame is recorded as "ClassName.methodName" with its line number and a file
            // name that may be null, in stack order, and the sink is flushed once after the loop.
            val holder = TraceSinks.frameSinkHolder
            val sink = holder.value as StackTraceSink
            for (element in error.stackTrace) {
                val frameName = element.className + "." + element.methodName
                val fileName = element.fileName
                sink.addFrame(frameName, element.lineNumber, fileName)
            }
            (holder.value as StackTraceSink).flush()
            throw error
        }

        // Returns true when the type's declaration is class-like and its fqName equals
        // BuiltinNames.anyFqName. Otherwise the declaration must be a FilterState, and the result
        // comes from recursing on the TypeModel that e_2.M returns for it. A declaration that is
        // class-like but not Any and is not a FilterState returns false.
        @JvmStatic
        fun isAnyType(type: TypeModel): Boolean {
            val descriptor = type.typeConstructor.declarationDescriptor
            if (descriptor == null || !DescriptorChecks.isClassLike(descriptor) ||
                DescriptorNames.fqNameOf(descriptor as ClassRef) != BuiltinNames.anyFqName
            ) {
                val alias = type.typeConstructor.declarationDescriptor as? FilterState
                if (alias == null || !isAnyType(com.bumptech.glide.e_2.M(alias))) {
                    return false
                }
            }
            return true
        }

        // The return type is Any, so callers must check whether they got a ResultSuccess or a
        // ResultError. CancellationException is rethrown so coroutine cancellation still
        // propagates, and Throwables that are not Exceptions are not caught.
        @JvmStatic
        suspend fun <T> runCatchingSuspend(block: suspend () -> T): Any {
            return try {
                ResultSuccess(block())
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                ResultError(e)
            }
        }

        @JvmStatic
        fun createTagFor(value: Any): LogTag {
            return LogTag(value.javaClass.simpleName)
        }

        // Passing false loads the class without running its static initializers. Only
        // ClassNotFoundException becomes null; other linkage errors still propagate.
        @JvmStatic
        fun tryLoadClass(loader: ClassLoader?, fqName: String): Class<*>? {
            return try {
                Class.forName(fqName, false, loader)
            } catch (e: ClassNotFoundException) {
                null
            }
        }

        /**
         * Binds [args] to [statement] using 1-based indexes.
         */
        @JvmStatic
        fun bindArgs(statement: BindableStatement, args: Array<Any?>?) {
            // A null array binds nothing and leaves the statement unchanged.
            if (args != null) {
                for (i in args.indices) {
                    val arg = args[i]
                    val index = i + 1
                    // Indexes are 1-based, so arrayOf(5, "x", true, null) binds long 5 at 1, text
                    // "x" at 2, long 1 at 3 and null at 4. Floats become doubles and Int, Short
                    // and Byte become longs. An unsupported value throws after the arguments
                    // before it have been bound.
                    when (arg) {
                        null -> statement.bindNull(index)
                        is ByteArray -> statement.bindBlob(index, arg)
                        is Float -> statement.bindDouble(index, arg.toDouble())
                        is Double -> statement.bindDouble(index, arg)
                        is Long -> statement.bindLong(index, arg)
                        is Int -> statement.bindLong(index, arg.toLong())
                        is Short -> statement.bindLong(index, arg.toLong())
                        is Byte -> statement.bindLong(index, arg.toLong())
                        is String -> statement.bindText(index, arg)
                        is Boolean -> statement.bindLong(index, if (arg) 1L else 0L)
                        else -> throw IllegalArgumentException(
                            "Cannot bind " + arg + " at index " + index +
                                    " Supported types: Null, ByteArray, Float, Double, Long, Int, Short, Byte, String"
                        )
                    }
                }
            }
        }

        /**
         * Two node lists can morph into each other when every node has the same type and
         * parameter count.
         */
        @JvmStatic
        fun canMorph(nodesFrom: Array<EpisodeItem2>?, nodesTo: Array<EpisodeItem2>?): Boolean {
            // A null array on either side always returns false, while two empty arrays return
            // true. Only types and parameter counts are compared, never the parameter values.
            if (nodesFrom != null && nodesTo != null) {
                if (nodesFrom.size != nodesTo.size) {
                    return false
                }
                for (i in nodesFrom.indices) {
                    val from = nodesFrom[i]
                    val to = nodesTo[i]
                    if (from.type != to.type || from.params.size != to.params.size) {
                        return false
                    }
                }
                return true
            }
            return false
        }

        // The message may be null, and then the exception has none.
        @JvmStatic
        fun checkArgument(message: String?, expression: Boolean) {
            if (!expression) {
                throw IllegalArgumentException(message)
            }
        }

        @JvmStatic
        fun checkNonNegative(value: Int) {
            if (value < 0) {
                throw IllegalArgumentException()
            }
        }

        @JvmStatic
        fun checkNotNull(reference: Any?, message: String?) {
            if (reference == null) {
                throw NullPointerException(message)
            }
        }
        // Returns a new array of length newLen holding the first min(newLen, source.size) values,
        // with the rest left at zero: [1,2,3] resized to 2 gives [1,2], and resized to 5 gives
        // [1,2,3,0,0].
        @JvmStatic
        fun resizeFloatArray(source: FloatArray, newLen: Int): FloatArray {
            if (newLen < 0) {
                throw IllegalArgumentException()
            }
            val srcLen = source.size
            if (srcLen < 0) {
                throw ArrayIndexOutOfBoundsException()
            }
            val copyLen = Math.min(newLen, srcLen)
            val dest = FloatArray(newLen)
            System.arraycopy(source, 0, dest, 0, copyLen)
            return dest
        }

        /**
         * Reads a built-ins package fragment from [stream], failing when its format version
         * is not compatible with the supported one.
         */
        @JvmStatic
        fun createBuiltInsFragment(
            fqName: QualifiedName,
            storageManager: StorageHandle,
            module: ModuleRef,
            stream: InputStream
        ): BuiltInsFragment {
            // Checks the stream's version before parsing, so an incompatible file is never parsed
            // and causes UnsupportedOperationException with both versions in the message.
            val ourVersion: VersionNumber = BuiltInsVersion.INSTANCE
            // use closes the stream whether parsing succeeds or throws, and the whole parse
            // happens inside it.
            val (version, proto) = stream.use { input ->
                val readVersion = ClampUtil.readVersion(input)
                // A major version of 0 needs an exact minor match with a supported version that is
                // also major 0. Otherwise majors must be equal and the file's minor may not be
                // greater: against a supported 1.4, a file at 1.2 passes while 1.5 or 2.0 does
                // not.
                val compatible = if (readVersion.major == 0) {
                    ourVersion.major == 0 && readVersion.minor == ourVersion.minor
                } else {
                    readVersion.major == ourVersion.major && readVersion.minor <= ourVersion.minor
                }
                val parsed = if (compatible) {
                    val registry = ProtoExtensionRegistry()
                    BuiltInsExtensions.registerAll(registry)
                    val parser = PackageFragmentProto.PARSER
                    val codedInput = ProtoInputStream(input)
                    // parsePartialFrom does not enforce required fields. checkLastTagWas(0) then
                    // requires that the input ended cleanly, and checkInitialized checks required
                    // fields afterwards.
                    val message = parser.parsePartialFrom(codedInput, registry) as ProtoMessage
                    try {
                        codedInput.checkLastTagWas(0)
                    } catch (e: PosterRequest) {
                        // The partly parsed message is attached to the exception before it is
                        // rethrown, so callers can inspect what was read.
                        e.unfinishedMessage = message
                        throw e
                    }
                    ProtoChecks.checkInitialized(message)
                    message as PackageFragmentProto
                } else {
                    null
                }
                readVersion to parsed
            }
            if (proto == null) {
                throw UnsupportedOperationException(
                    "Kotlin built-in definition format version is not supported: expected " +
                            ourVersion + ", actual " + version + ". Please update Kotlin"
                )
            }
            return BuiltInsFragment(fqName, storageManager, module, proto, version)
        }

        // Splits path data into segments that start at a command letter, takes that letter as the
        // node type and parses the numbers after it as the node's params. Example: "M10,20L30-5z"
        // gives M [10,20], L [30,-5] and z []. A segment with no numbers still produces a node
        // with an empty array.
        @JvmStatic
        fun parsePathNodes(pathData: String): Array<EpisodeItem2> {
            val list = ArrayList<EpisodeItem2>()
            var start = 0
            var end = 1
            while (end < pathData.length) {
                // Advance to the next command letter; 'e'/'E' belong to exponents
                while (end < pathData.length) {
                    val c = pathData[end]
                    // (c-'Z')*(c-'A') <= 0 is true only for c between 'A' and 'Z' inclusive, and
                    // the same test is used for lowercase. 'e' and 'E' are excluded because they
                    // mark exponents, so "1e5" stays inside one segment.
                    if (((c - 'Z') * (c - 'A') <= 0 || (c - 'z') * (c - 'a') <= 0) && c != 'e' && c != 'E') {
                        break
                    }
                    end++
                }
                // Whitespace around a segment is trimmed, and a segment that is only whitespace is
                // skipped.
                val `val` = pathData.substring(start, end).trim()
                if (!`val`.isEmpty()) {
                    val p: FloatArray = if (`val`[0] != 'z' && `val`[0] != 'Z') {
                        try {
                            // The buffer has one slot per character, which is enough because every
                            // number takes at least one character. It is cut to the real count at
                            // the end.
                            val buffer = FloatArray(`val`.length)
                            val length = `val`.length
                            var currentIndex = 0
                            var startPosition = 1
                            while (startPosition < length) {
                                var isExponential = false
                                var seenDot = false
                                var isComplete = false
                                var isNextStart = false
                                var currentChar = startPosition
                                // Scans one number. A space or comma ends it and is skipped. A '-'
                                // ends it unless it is the number's first character or follows
                                // 'e'/'E', so "3-5" splits but "1e-5" does not. A second '.' also
                                // ends it, so "M.5.5" gives [0.5, 0.5]; in these two cases the '-'
                                // or '.' stays as the first character of the next number.
                                while (currentChar < `val`.length) {
                                    val lastChar = `val`[currentChar]
                                    if (lastChar != ' ') {
                                        if (lastChar != 'E' && lastChar != 'e') {
                                            when (lastChar) {
                                                ',' -> {
                                                    isExponential = false
                                                    isComplete = true
                                                }
                                                '-' -> if (currentChar != startPosition && !isExponential) {
                                                    isExponential = false
                                                    isComplete = true
                                                    isNextStart = true
                                                } else {
                                                    isExponential = false
                                                }
                                                '.' -> if (!seenDot) {
                                                    isExponential = false
                                                    seenDot = true
                                                } else {
                                                    isExponential = false
                                                    isComplete = true
                                                    isNextStart = true
                                                }
                                                else -> isExponential = false
                                            }
                                        } else {
                                            isExponential = true
                                        }
                                    } else {
                                        isExponential = false
                                        isComplete = true
                                    }
                                    if (isComplete) {
                                        break
                                    }
                                    currentChar++
                                }
                                // An empty span, such as the one between ", " or two commas, adds
                                // no value.
                                if (startPosition < currentChar) {
                                    buffer[currentIndex] = `val`.substring(startPosition, currentChar).toFloat()
                                    currentIndex++
                                }
                                // When the ending character belongs to the next number it is not
                                // skipped; a separator is skipped.
                                startPosition = if (isNextStart) currentChar else currentChar + 1
                            }
                            resizeFloatArray(buffer, currentIndex)
                        } catch (e: NumberFormatException) {
                            throw RuntimeException("error in parsing \"" + `val` + "\"", e)
                        }
                    } else {
                        FloatArray(0)
                    }
                    list.add(EpisodeItem2(`val`[0], p))
                }
                // start moves to the command letter that ended this segment, and end moves one
                // past it to begin the next search.
                start = end
                end++
            }
            // A single command letter at the very end, like the trailing z in the example, leaves
            // the loop before it is handled and gets its node here. Input of just "z" is handled
            // here too.
            if (end - start == 1 && start < pathData.length) {
                val p = FloatArray(0)
                list.add(EpisodeItem2(pathData[start], p))
            }
            return list.toTypedArray()
        }

        @JvmStatic
        fun createPathFromPathData(pathData: String): Path {
            val path = Path()
            val nodes = parsePathNodes(pathData)
            // Errors from parsePathNodes propagate unchanged; only errors thrown by nodesToPath
            // are wrapped with the full path data.
            try {
                EpisodeItem2.nodesToPath(nodes, path)
                return path
            } catch (e: RuntimeException) {
                throw RuntimeException("Error in parsing " + pathData, e)
            }
        }

        // Builds a new array the same size as source, passing each element through EpisodeItem2's
        // copy constructor.
        @JvmStatic
        fun deepCopyNodes(source: Array<EpisodeItem2>): Array<EpisodeItem2> {
            return Array(source.size) { i -> EpisodeItem2(source[i]) }
        }

        @JvmStatic
        fun deserializeFromBytes(bytes: ByteArray, creator: Parcelable.Creator<*>): ParcelableModel {
            h0_2.i(creator)
            val parcel = Parcel.obtain()
            parcel.unmarshall(bytes, 0, bytes.size)
            // unmarshall leaves the read position at the end of the data, so it is reset to 0
            // before the creator reads.
            parcel.setDataPosition(0)
            val model = creator.createFromParcel(parcel) as ParcelableModel
            parcel.recycle()
            return model
        }

        // Formats the message only after the level check, so dropped calls never run
        // String.format. Messages that pass go to Log.i when the level's ordinal is 0 and to Log.w
        // when it is 1, with a fixed prefix and the tag in brackets. Ordinal 2 throws
        // IllegalStateException, and any higher ordinal is ignored. Example: with logLevel at
        // ordinal 1, a level-0 call is dropped.
        @JvmStatic
        fun doLog(level: Int, tag: String, format: String, vararg args: Any?) {
            if (LogLevels.ordinal(level) >= LogLevels.ordinal(logLevel)) {
                val message = "(25.0.0) [" + tag + "]: " + String.format(format, *args)
                val ordinal = LogLevels.ordinal(level)
                if (ordinal != 0) {
                    if (ordinal == 1) {
                        Log.w("Firestore", message)
                        return
                    }
                    if (ordinal == 2) {
                        throw IllegalStateException("Trying to log something on level NONE")
                    }
                } else {
                    Log.i("Firestore", message)
                }
            }
        }

        // Collects every trigger name and closes the query before building any DROP TRIGGER text.
        // Only names starting with "room_fts_content_sync_" are used, and IF EXISTS means a
        // trigger that has already gone causes no error.
        @JvmStatic
        fun dropFtsSyncTriggers(connection: DbConnection) {
            val existingTriggers = buildList {
                connection.prepare("SELECT name FROM sqlite_master WHERE type = 'trigger'").use { statement ->
                    while (statement.step()) {
                        add(statement.getText(0))
                    }
                }
            }
            for (trigger in existingTriggers) {
                if (trigger.startsWith("room_fts_content_sync_")) {
                    android.support.v4.media.session.b_2.o(connection, "DROP TRIGGER IF EXISTS " + trigger)
                }
            }
        }

        @JvmStatic
        fun createEnumEntries(entries: Array<Enum<*>>): EnumEntryList {
            return EnumEntryList(entries)
        }

        // Checks entries in iteration order, so if several share fqName the first one is returned;
        // null means no match.
        @JvmStatic
        fun findAnnotation(annotations: AnnotationSet, fqName: QualifiedName): AnnotationEntry? {
            for (annotation in annotations) {
                if (annotation.fqName == fqName) {
                    return annotation
                }
            }
            return null
        }

        /**
         * Parses a content type such as `text/plain; charset=utf-8`.
         */
        @JvmStatic
        fun String.toContentType(): ContentType {
            val typeSubtype = ContentType.TYPE_SUBTYPE.matcher(this)
            require(typeSubtype.lookingAt()) { "No subtype found for: \"" + this + '"' }
            val type = typeSubtype.group(1).lowercase(Locale.US)
            typeSubtype.group(2).lowercase(Locale.US)

            val parameterNamesAndValues = ArrayList<String?>()
            val parameter = ContentType.PARAMETER.matcher(this)
            var position = typeSubtype.end()
            // region makes lookingAt match at the current position, so any leftover text that is
            // not a valid parameter throws with that text in the message.
            while (position < length) {
                parameter.region(position, length)
                require(parameter.lookingAt()) {
                    "Parameter is not formatted correctly: \"" + substring(position) + "\" for: \"" + this + '"'
                }

                val name = parameter.group(1)
                // A match without a name only moves the position forward and adds nothing.
                if (name == null) {
                    position = parameter.end()
                    continue
                }

                // If the token is empty the value comes from group 3. A token wrapped in single
                // quotes with at least one character inside is unwrapped, so 'utf-8' becomes
                // utf-8, while '' stays as it is.
                val token = parameter.group(2)
                val value = when {
                    token == null -> parameter.group(3)
                    token.startsWith("'") && token.endsWith("'") && token.length > 2 ->
                        token.substring(1, token.length - 1)
                    else -> token
                }

                // Names and values are stored alternately in one flat array, so each name's value
                // is the entry right after it.
                parameterNamesAndValues.add(name)
                parameterNamesAndValues.add(value)
                position = parameter.end()
            }
            return ContentType(this, type, parameterNamesAndValues.toTypedArray())
        }
    }
}
