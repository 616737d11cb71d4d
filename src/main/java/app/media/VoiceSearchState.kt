package app.media

/** What a voice search ended with: the recognised phrases, best first, or the recogniser's error. */
sealed class VoiceSearchState

data class VoiceSearchSuccess(val results: List<String>) : VoiceSearchState()

data class VoiceSearchError(val error: String) : VoiceSearchState()
