package app.player

/** The recovery a delayed task of PlayerErrorRecovery stands for. */
enum class PendingRecovery { RECONNECT, RETRY, AUDIO_DEVICE_RETRY, UPMIX_ESCAPE }
