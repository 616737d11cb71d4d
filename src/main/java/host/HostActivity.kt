package host

import android.app.Activity

/** The activity a dialog of its own closes (DialogActionListener's last mode finishes it). */
class HostActivity(@JvmField val activity: Activity)
