package memory

/** Pressure on the app heap, from used/max: under 60 %, under 75 %, under 90 %, and above. */
enum class MemoryLevel { NORMAL, MODERATE, HIGH, CRITICAL }
