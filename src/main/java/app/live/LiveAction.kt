package app.live

/** What the EPG state draws with: the classic list whose strip shows the focused channel's programmes. */
class LiveAction(val fragment: PlayerHolder)
