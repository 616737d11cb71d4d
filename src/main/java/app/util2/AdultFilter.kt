package app.util2

import android.content.Context

/** The parental filter the repository is built with; its settings live in the context's prefs. */
class AdultFilter(val context: Context)
