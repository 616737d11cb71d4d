package app.player;

/** What a session is configured with besides its activity (DependencyFactory 0 hands the audio-track picker). */
public interface PlaybackConfig {
}
