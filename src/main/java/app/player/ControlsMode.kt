package app.player

/** Which panes of the live surf overlay are open: none, the channel list, or it with the categories. */
enum class ControlsMode { NONE, CHANNELS, BOTH }
