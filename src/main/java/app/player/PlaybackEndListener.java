/*
 * A one-shot player listener that waits for playback to end, then unregisters itself from the
 * player and runs onFinished. It implements every Visitor callback, but all except onPlaybackEnded
 * ignore their event, so errors, state changes and track changes never trigger onFinished.
 */
package app.player;

import app.dispatch.DispatchLambda;
import app.media.AudioSettings;
import app.media.CommandSet;
import app.media.DeviceDetails;
import app.media.DiscontinuityReason;
import app.media.Element;
import app.media.Event;
import app.media.MediaMeta;
import app.media.PlaybackError;
import app.media.PlaybackParameters;
import app.media.PlayerRef;
import app.media.TrackSet;
import app.media.Update;
import app.media.VideoSize;
import app.media.Visitor;
import app.media.exo.Player;
import app.media.text.Notice;
import java.util.List;

public final class PlaybackEndListener implements Visitor {

    /**
     * Must be the Player this listener was added to. onPlaybackEnded casts it to Player to remove
     * the listener, and any other type throws ClassCastException.
     */
    public final PlayerRef player;
    /**
     * Runs after the listener has already removed itself from the player.
     */
    public final DispatchLambda onFinished;

    public PlaybackEndListener(PlayerRef player, DispatchLambda onFinished) {
        this.player = player;
        this.onFinished = onFinished;
    }

    @Override
    public final void onMediaItemTransition(Element mediaItem, int reason) {
    }

    @Override
    public final void onTracksChanged(TrackSet trackGroups) {
    }

    @Override
    public final void onMediaMetadataChanged(MediaMeta mediaMetadata) {
    }

    @Override
    public final void onIsLoadingChanged(boolean isLoading) {
    }

    @Override
    public final void onAvailableCommandsChanged(CommandSet availableCommands) {
    }

    /**
     * Ignored; the end of playback is seen only through onPlaybackEnded below.
     */
    @Override
    public final void onPlaybackStateChanged(int state) {
    }

    @Override
    public final void onPlayWhenReadyChanged(int reason, boolean playWhenReady) {
    }

    @Override
    public final void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {
    }

    @Override
    public final void onIsPlayingChanged(boolean isPlaying) {
    }

    @Override
    public final void onRepeatModeChanged(int repeatMode) {
    }

    @Override
    public final void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
    }

    /**
     * Errors are ignored too, so a failed stream never runs onFinished through this listener.
     */
    @Override
    public final void onPlayerError(PlaybackError error) {
    }

    @Override
    public final void onPlayerErrorChanged(PlaybackError error) {
    }

    @Override
    public final void onPositionDiscontinuity(int reason, DiscontinuityReason oldPosition, DiscontinuityReason newPosition) {
    }

    @Override
    public final void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
    }

    @Override
    public final void onPlaybackEnded() {
        ((Player) this.player).removeListener(this);
        this.onFinished.invoke();
    }

    @Override
    public final void onVideoSizeChanged(VideoSize videoSize) {
    }

    @Override
    public final void onSurfaceSizeChanged(int width, int height) {
    }

    @Override
    public final void onAudioSessionIdChanged(int audioSessionId) {
    }

    @Override
    public final void onAudioAttributesChanged(AudioSettings audioAttributes) {
    }

    @Override
    public final void onVolumeChanged(float volume) {
    }

    @Override
    public final void onDeviceInfoChanged(DeviceDetails deviceInfo) {
    }

    @Override
    public final void onDeviceVolumeChanged(int volume, boolean isMuted) {
    }

    @Override
    public final void onSkipSilenceChanged(boolean skipSilenceEnabled) {
    }

    @Override
    public final void onMetadataUpdated(Update metadata) {
    }

    @Override
    public final void onCueListChanged(List cues) {
    }

    @Override
    public final void onCuesChanged(Notice cueGroup) {
    }

    /**
     * The combined event callback is ignored as well; nothing here reads the events set.
     */
    @Override
    public final void onEvents(Player player, Event events) {
    }
}
