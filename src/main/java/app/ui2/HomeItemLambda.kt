package app.ui2

import app.content.DebridContentItem

/**
 * The debrid home's item actions (those roles of `app.dispatch.DispatchLambda`, moved): 12 a
 * top-10 entry opens its title, 13 the hero's button opens the slide's title.
 */
class HomeItemLambda(@JvmField val caseId: Int, @JvmField val receiver: Any?, @JvmField val argument: Any?) : () -> Unit {
	override fun invoke() = when (caseId) {
		12 -> { val screen = receiver as DiscoverScreenHolder; val item = argument as DebridContentItem
		screen.itemListener.onItemClick(item) }
		13 -> { val home = receiver as LiveFragment; val item = argument as DebridContentItem
			home.openItem(item) }
		else -> Unit
	}
}
