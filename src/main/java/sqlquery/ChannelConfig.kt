package sqlquery

/** A query of the series v2 core for ObservedQuery: its [sql] and [bind], which binds the arguments on a statement. */
class ChannelConfig(val sql: String, val bind: (Any?) -> Any?)
