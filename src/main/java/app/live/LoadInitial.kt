package app.live

import common.ClampUtil

/** The live screen opened: its categories load unless they are there. */
object LoadInitial : ClampUtil(25)
