package app.series3

/** A row of the streams panel list: a category header (HeaderRow) or a stream option (OptionRow). */
interface HomeState
