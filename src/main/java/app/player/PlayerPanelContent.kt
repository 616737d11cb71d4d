package app.player

/** What the player's side panel shows. */
internal sealed interface PlayerPanelContent
