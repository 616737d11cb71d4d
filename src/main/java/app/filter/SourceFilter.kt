/*
 * Narrows a list of streams by the user's filter choices, then orders the remaining streams by
 * rank. applyFilters runs the cache, size, quality, language and type checks in turn, and each
 * check works on the previous result. filterSources calls applyFilters, fills four per-stream rank
 * maps in a SummaryHolder (language, cache state, score and dub language), and then sorts with
 * comparators built over those maps. The option tables and formatCode supply labels for these
 * choices.
 */
package app.filter

import app.flow2.SortComparator
import app.priority.PriorityPair
import quality.VideoQuality
import repository.CacheState
import repository.Stream
import state.SummaryHolder

object SourceFilter {

    val QUALITY_OPTIONS =
        arrayOf(
            "All",
            "4K",
            "1080p",
            "720p",
            "SD"
        )

    /**
     * Caps use binary gigabytes, so "2 GB" is 2 × 1024³ = 2,147,483,648 bytes. The Long literal
     * keeps that product from overflowing Int.
     */
    val SIZE_OPTIONS =
        listOf(
            SizeFilterOption(
                "No cap",
                null
            ),
            SizeFilterOption(
                "2 GB",
                2L * 1024 * 1024 * 1024
            ),
            SizeFilterOption(
                "5 GB",
                5L * 1024 * 1024 * 1024
            ),
            SizeFilterOption(
                "10 GB",
                10L * 1024 * 1024 * 1024
            ),
            SizeFilterOption(
                "25 GB",
                25L * 1024 * 1024 * 1024
            )
        )

    fun isCachedSource(source: Stream): Boolean =
        source.cacheState == CacheState.VERIFIED_CACHED

    /**
     * The IPTV provider check wins over any name. Otherwise a blank or null displayName falls back
     * to hostName, and then to "Other".
     */
    fun getSourceName(source: Stream): String {
        if (source.provider == "IPTV") return "IPTV"
        return source.displayName?.takeIf(String::isNotBlank)
            ?: source.hostName?.takeIf(String::isNotBlank)
            ?: "Other"
    }

    fun applyFilters(
        sources: List<Stream>,
        filters: SourceFilterState
    ): List<Stream> {
        var filtered = sources

        if (filters.cachedOnly) {
            filtered = filtered.filter(::isCachedSource)
        }
        // Streams with no known size pass the cap rather than being dropped.
        filters.maxSizeBytes?.let { maxSize ->
            filtered = filtered.filter { stream ->
                stream.sizeBytes?.let { it <= maxSize } ?: true
            }
        }
        // The value "All" switches a filter off. Quality compares parsed values, so both sides go
        // through VideoQuality.parse.
        filters.preferredQuality?.takeIf { it != "All" }?.let { quality ->
            val target = VideoQuality.parse(quality)
            filtered =
                filtered.filter { VideoQuality.parse(it.resolution) == target }
        }
        filters.preferredLanguage?.takeIf { it != "All" }?.let { language ->
            val targetLanguage = Timestamp.parse(language)
            filtered =
                filtered.filter { stream ->
                    val languages =
                        stream.languages
                            ?.map(Timestamp::parse)
                            .orEmpty()
                    // A MULTI target keeps only MULTI-tagged streams. An UNKNOWN target keeps
                    // streams whose tags all parse to UNKNOWN, which includes streams with no
                    // tags, because all is true on an empty list. Any other target also lets MULTI
                    // streams through.
                    when (targetLanguage) {
                        Timestamp.MULTI ->
                            languages.contains(Timestamp.MULTI)
                        Timestamp.UNKNOWN ->
                            languages.all { it == Timestamp.UNKNOWN }
                        else ->
                            languages.contains(targetLanguage) ||
                                languages.contains(Timestamp.MULTI)
                    }
                }
        }
        filters.preferredType?.takeIf { it != "All" }?.let { type ->
            filtered =
                filtered.filter { stream ->
                    if (type == "RD Cached") {
                        stream.cacheState == CacheState.VERIFIED_CACHED
                    } else {
                        getSourceName(stream).equals(type, ignoreCase = true)
                    }
                }
        }

        return filtered
    }

    fun filterSources(
        sources: List<Stream>,
        filters: SourceFilterState
    ): List<Stream> {
        val filtered = applyFilters(sources, filters)
        val preferredLanguageCode = filters.preferredLanguage
        // An explicit preferred language sets single mode with just that language. Otherwise the
        // two sort languages are used, and each one is dropped when it parses to ALL or UNKNOWN.
        val priority: PriorityPair  = 
            when {
                preferredLanguageCode != null && preferredLanguageCode != "All" ->
                    PriorityPair(
                        first = Timestamp.parse(preferredLanguageCode),
                        singleMode = true
                        )
                else -> {
                    val firstPrioritizedLanguage =
                        filters.sortLanguage
                            ?.let(Timestamp::parse)
                            ?.takeUnless { it == Timestamp.ALL || it == Timestamp.UNKNOWN }
                    val secondPrioritizedLanguage =
                        filters.sortLanguage2
                            ?.let(Timestamp::parse)
                            ?.takeUnless { it == Timestamp.ALL || it == Timestamp.UNKNOWN }
                    PriorityPair(
                        first = firstPrioritizedLanguage,
                        second = secondPrioritizedLanguage,
                        singleMode = false
                    )
                }
            }
        val firstPrioritizedLanguage = priority.first
        val secondPrioritizedLanguage  = priority.second
        val ranks = SummaryHolder(filtered.size)
        
        for (stream in filtered) {
            val languages = stream.languages?.map(Timestamp::parse).orEmpty()
            val isPreferredLanguageSource = stream.primary
            // Cache rank: verified cached gets 4, pending 3, unknown 1, and uncached or not cached
            // 0.
            ranks.secondRanks[stream] =
                when (stream.cacheState) {
                    CacheState.VERIFIED_CACHED -> 4
                    CacheState.PENDING -> 3
                    CacheState.UNCACHED, CacheState.NOT_CACHED -> 0
                    CacheState.UNKNOWN -> 1
                }
            // Language rank for a tagged stream: the first language gives 6 if primary, else 5;
            // the second gives 4 or 3; MULTI gives 1; anything else gives 0. For example, with
            // first A and second B, a stream tagged [B] with primary false gets 3. Untagged
            // streams, or a missing first language, give 0.
            ranks.firstRanks[stream] =
                if (firstPrioritizedLanguage != null && languages.isNotEmpty()) {
                    when {
                        firstPrioritizedLanguage in languages ->
                            if (isPreferredLanguageSource) 6 else 5
                        secondPrioritizedLanguage != null &&
                            secondPrioritizedLanguage in languages ->
                            if (isPreferredLanguageSource) 4 else 3
                        Timestamp.MULTI in languages -> 1
                        else -> 0
                    }
                } else {
                    0
                }
            val scoreKey =
                SourceScores.matchKey(
                    stream.displayName ?: stream.hostName,
                    stream.provider,
                    stream.languages,
                    stream.resolution,
                    stream.source.direct_source
                )
            // Base score of the matched key plus the score recorded for its entry
            ranks.thirdRanks[stream] =
                if (scoreKey == null) {
                    0
                } else {
                    // A key with no base score counts as 0, and a missing learned score counts as
                    // 0 too.
                    val baseScore = SourceScores.baseScores[scoreKey] ?: 0
                    // The learned-score lookup builds ScoreEntry with languageTags moved to the
                    // end, so its component order differs from the destructured key.
                    val (title, provider, languageTags, quality, origin, variant) = scoreKey
                    val learnedScore =
                        SourceScores.learnedScores[
                            ScoreEntry(title, provider, quality, origin, variant, languageTags)
                        ] ?: 0
                    learnedScore + baseScore
                }
            // Dub rank: HINDI or GERMAN tags give 2, MULTI alone gives 1, and other or untagged
            // streams give 0.
            ranks.fourthRanks[stream] =
                if (languages.isNotEmpty()) {
                    when {
                        Timestamp.HINDI in languages ||
                            Timestamp.GERMAN in languages ->
                            2
                        Timestamp.MULTI in languages -> 1
                        else -> 0
                    }
                } else {
                    0
                }
        }
        // singleMode picks the RankComparator index: 0 for an explicit preferred language and 1
        // for the sort-language pair.
        val orderByLanguage =
            if (priority.singleMode) {
                ChainedComparator(
                    0,
                    RankComparator(
                        ranks,
                        0
                    ),
                    ranks
                )
            } else {
                ChainedComparator(
                    1,
                    RankComparator(
                        ranks,
                        1
                    ),
                    ranks
                )
            }
        // The language comparator is nested inside the cache-level chain, and that chain is nested
        // inside the dub-level one.
        val orderByCache =
            ChainedComparator(
                2,
                orderByLanguage,
                ranks
            )

        val orderByDub =
            ChainedComparator(
                3,
                orderByCache,
                ranks
            )

        // sortedWith is stable, so streams that compare equal keep their filtered order.
        return filtered.sortedWith(
            SortComparator(
                orderByDub,
                9
            )
        )
    }

    /**
     * Recognized codes show their displayName. An unrecognized code keeps its text with the first
     * character uppercased, so "abc" becomes "Abc".
     */
    fun formatCode(code: String): String {
        val timestamp = Timestamp.parse(code)
        return if (timestamp != Timestamp.UNKNOWN) {
            timestamp.displayName
        } else {
            code.replaceFirstChar { it.uppercase() }
        }
    }
}
