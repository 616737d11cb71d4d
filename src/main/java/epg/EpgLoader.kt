package epg

/**
 * The application-wide EPG loader handed to the series browse view model (DI binding 43, where
 * that view model names it its series sync scheduler). No member of it is called yet.
 */
class EpgLoader
