package app.epg

/** A screen that shows programmes of the EPG cache. */
interface EpgConsumer
