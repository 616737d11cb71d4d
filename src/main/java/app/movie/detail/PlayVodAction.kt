package app.movie.detail

import repository.Stream
import app.media.CodeUtils
import app.player.buildPlayerIntent
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.data.model.ContentType
import com.renvalor.debridxtreamiptv.data.model.XtreamVodInfo

class PlayVodAction(private val holder: VodPlaybackContext, private val vodInfo: XtreamVodInfo?, private val details: Stream?, private val streamUrl: String, private val streamId: String, private val options: MoviePlaybackFlags) : () -> Unit {
    override fun invoke() {
        val context = holder.context
        val idHint = holder.numericIdHint()
        // The hint is passed only if it parses as a Long, so "12a" gives null.
        val numericId = if (idHint != null && idHint.toLongOrNull() != null) idHint else null
        // Launch diagnostics whose results are not used.
        options.source?.name
        emptyMap<String, String>() + emptyMap() + emptyMap() + mapOf("launchPath" to "direct_or_iptv")
        val b2 = options
        context.startActivity(buildPlayerIntent(
            context = context,
            url = streamUrl,
            title = vodInfo?.name ?: holder.titleHint() ?: context.getString(R.string.movie_detail_unknown_movie),
            contentId = vodInfo?.stream_id ?: streamId,
            contentType = ContentType.MOVIE,
            iconUrl = CodeUtils.normalizeUrl(vodInfo?.stream_icon) ?: holder.iconHint(),
            posterUrl = vodInfo?.cover ?: holder.coverHint(),
            metadata = details?.metadata,
            numericId = numericId,
            providerTitleLabel = holder.providerLabel(),
            directStreamId = if (b2.directPlay && vodInfo != null) vodInfo.stream_id else null,
            directSource = if (b2.directPlay && vodInfo != null) vodInfo.direct_source else null,
            bingeNext = b2.bingeNext,
            externalId = details?.externalId,
            externalIdType = details?.externalIdType,
            externalLookupTitle = details?.externalLookupTitle,
            genres = details?.genres,
            categoryName = details?.categoryName,
            xtreamStreamId = details?.vodInfo?.stream_id,
            lookupText = details?.lookupText,
            lookupNumber = details?.lookupNumber,
            requestedSource = b2.source,
            startPositionMs = holder.resumePosition()))
    }
}
