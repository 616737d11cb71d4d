package app.live

/** The live screen's view model under the name its callers use. */
typealias LiveViewModel = channels.ChannelsViewModel
